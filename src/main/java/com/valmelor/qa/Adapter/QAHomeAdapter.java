/*
 * Turns a list of question entries into rows of a Q&A home feed. setList and addList pass each
 * batch through createMsgDataToList, which may append a sentinel entry whose questionId is "-1"
 * and whose detail holds a status message. getView renders that sentinel as a hint row instead of
 * a question. Rows are recycled through a ViewHolder stored as the view tag. Because of that,
 * every bind must reset the visibility and text a previous row may have left behind. Taps on the
 * row, the avatar, the tags and the last-answer panel log an event through OpenPageDataTracer and
 * then open another screen.
 */
package com.valmelor.qa.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Settings;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.QaQuestionListData2;
import com.fg114.main.service.dto.QaUserActionData;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.valmelor.qa.Activity.QAShareActivity;
import com.valmelor.qa.Activity.QaQusetionDetailActivity;
import com.valmelor.qa.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class QAHomeAdapter extends BaseAdapter {

	/**
	 * Holds the question rows plus an optional trailing status sentinel; stays null until setList
	 * is first called.
	 */
	private List<QaQuestionListData2> list;
	private Context context;
	private int tag;

	public QAHomeAdapter(Context c, int tag) {
		this.context = c;
		this.tag = tag;
	}

	public int getCount() {

		// Returns 0 before setList has run, so the list can be attached to a ListView before any
		// data arrives.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Positions include the trailing sentinel, so callers may receive an entry whose
		// questionId is "-1".
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.qa_home_list_item, null);
			holder.user_img = (MyImageView) convertView.findViewById(R.id.user_img);
			holder.tv_home_time = (TextView) convertView.findViewById(R.id.tv_home_time);
			holder.tv_user_name_title = (TextView) convertView.findViewById(R.id.tv_user_name_title);
			holder.tv_home_detail = (TextView) convertView.findViewById(R.id.tv_home_detail);

			holder.ly_home_like_num = (LinearLayout) convertView.findViewById(R.id.ly_home_like_num);
			holder.tv_home_like_num = (TextView) convertView.findViewById(R.id.tv_home_like_num);
			holder.ly_qa_home_item_answer = (LinearLayout) convertView.findViewById(R.id.ly_qa_home_item_answer);
			holder.tv_answer_num = (TextView) convertView.findViewById(R.id.tv_answer_num);
			holder.ly_qa_home_item_fav = (LinearLayout) convertView.findViewById(R.id.ly_qa_home_item_fav);
			holder.tv_fav_num = (TextView) convertView.findViewById(R.id.tv_fav_num);
			holder.iv_qa_home_tag = (ImageView) convertView.findViewById(R.id.iv_qa_home_tag);
			
			holder.ly_qa_home_tag = (LinearLayout) convertView.findViewById(R.id.ly_qa_home_tag);
			holder.lyout_other = (LinearLayout) convertView.findViewById(R.id.lyout_other);
			holder.rl_user = (RelativeLayout) convertView.findViewById(R.id.rl_user);
			holder.lyout_main = (LinearLayout) convertView.findViewById(R.id.lyout_main);

			holder.home_hint = (TextView) convertView.findViewById(R.id.home_hint);
			holder.ly_show_last_answer_layout = (LinearLayout) convertView.findViewById(R.id.ly_show_last_answer_layout);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		final QaQuestionListData2 qaQuestionListData = list.get(position);

		//绑定事件
		holder.lyout_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		    // Logged as "questionId;answerId", so question 12 with answer 34 becomes "12;34".
		    String params=qaQuestionListData.questionId+";"+qaQuestionListData.answerId;
			OpenPageDataTracer.getInstance().addEvent("选择行 ", params);

				Bundle bundle = new Bundle();
				bundle.putString("questionId", qaQuestionListData.questionId);
				bundle.putString("keywords", "");
				// The detail screen receives the row's own answerId, so it opens on that answer.
				bundle.putString("answerId", qaQuestionListData.answerId);

				ActivityUtil.jump(context, QaQusetionDetailActivity.class,0,bundle);

			}
		});

		// The like counter is shown only when the user data exists and its showLikeNumTag is set;
		// in all other cases it is hidden, because this row may be reused.
		if (qaQuestionListData.userActionData != null) {

			if (qaQuestionListData.userActionData.showLikeNumTag) {
				holder.ly_home_like_num.setVisibility(View.VISIBLE);
				holder.tv_home_like_num.setText(qaQuestionListData.userActionData.likeNum);
			} else {
				holder.ly_home_like_num.setVisibility(View.GONE);
			}
			} else {
				holder.ly_home_like_num.setVisibility(View.GONE);
			}
			if (qaQuestionListData != null && qaQuestionListData.userActionData != null) {

				//头像
				holder.user_img.setImageByUrl(qaQuestionListData.userActionData.userPicUrl, true, 0, ImageView.ScaleType.FIT_XY);
				holder.user_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

					// Avatar taps do nothing when there is no userId; otherwise they open a web
					// page at the WAP base URL plus "qaUserCenter/" plus the userId.
					if(!CheckUtil.isEmpty(qaQuestionListData.userActionData.userId)){
							OpenPageDataTracer.getInstance().addEvent("头像按钮", qaQuestionListData.userActionData.userId);
							String tags[] = {"showtopbar","takeovertopbar","hidebottombar","plusparams"};	
							ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+"qaUserCenter/"+qaQuestionListData.userActionData.userId, "用户信息", tags, new NameValuePair[0]);
							}

					}
				});
				
				//添加用户名 
				if (!CheckUtil.isEmpty(qaQuestionListData.userActionData.actionName)) {
					holder.tv_user_name_title.setText(Html.fromHtml(qaQuestionListData.userActionData.actionName));
				} else {
					holder.tv_user_name_title.setText("");
				}
				//添加时间 
				holder.tv_home_time.setText(qaQuestionListData.userActionData.actionTime);
			} else {
				// Clears the image, click handler and name a recycled row may still show from an
				// entry that had user data.
				holder.user_img.setImageByUrl(null, true, 0, ImageView.ScaleType.FIT_XY);
				holder.user_img.setOnClickListener(null);
				holder.tv_user_name_title.setText("");
			}

			 //详情
			String  detail= qaQuestionListData.detail;
			if (!CheckUtil.isEmpty(detail)) {
				// Windows line breaks become <br> because Html.fromHtml treats raw newlines as
				// ordinary whitespace.
				detail = detail.replace("\r\n", "<br>");
				holder.tv_home_detail.setText(Html.fromHtml(detail));
			} else {
				holder.tv_home_detail.setText("");
			}

			// The answer and fav blocks are first made visible together, then each is hidden on
			// its own if its count is missing.
			if (qaQuestionListData.showAnswerAndFavTag) {
				holder.ly_qa_home_item_answer.setVisibility(View.VISIBLE);
				holder.ly_qa_home_item_fav.setVisibility(View.VISIBLE);

				if (!CheckUtil.isEmpty(qaQuestionListData.answerNum)) {
					holder.tv_answer_num.setVisibility(View.VISIBLE);
					holder.tv_answer_num.setText(qaQuestionListData.answerNum);
					} else {
						// The answer block stays visible even for answerNum "0". It is hidden only
						// when the count is empty.
						holder.ly_qa_home_item_answer.setVisibility(View.GONE);
					}

				// A favNum of "0" hides the fav block, as an empty value does. "5" shows it.
				if (!CheckUtil.isEmpty(qaQuestionListData.favNum) && !"0".equals(qaQuestionListData.favNum)) {
					holder.tv_fav_num.setVisibility(View.VISIBLE);
					holder.tv_fav_num.setText(qaQuestionListData.favNum);
					} else {
					holder.ly_qa_home_item_fav.setVisibility(View.GONE);
					}
				} else {
					holder.ly_qa_home_item_answer.setVisibility(View.GONE);
					holder.ly_qa_home_item_fav.setVisibility(View.GONE);
					}

        //显示标签信息

		if (qaQuestionListData != null && qaQuestionListData.tagList != null && qaQuestionListData.tagList.size() != 0) {
			// Recycled rows still hold the previous entry's tag labels, so they are cleared before
			// one label is inflated per tag.
			if (holder.ly_qa_home_tag.getChildCount() > 0) {
				holder.ly_qa_home_tag.removeAllViews();
			}
			for (int i = 0; i < qaQuestionListData.tagList.size(); i++) {
				View tagView = View.inflate(context, R.layout.qa_question_detail_label_layout, null);
				TextView qa_question_detail_label_tv = (TextView) tagView.findViewById(R.id.qa_question_detail_label_tv);
				qa_question_detail_label_tv.setText(qaQuestionListData.tagList.get(i).name);
 
				// A final copy of the loop index, so each listener opens its own tag rather than
				// the index's last value.
				final int n = i;
				qa_question_detail_label_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					OpenPageDataTracer.getInstance().addEvent("标签按钮 ", qaQuestionListData.tagList.get(n).uuid);
					Bundle bundle = new Bundle();
					bundle.putInt("TAG", 6);
					// The tapped tag's uuid is passed as typeId to QAShareActivity.
					bundle.putString("typeId", qaQuestionListData.tagList.get(n).uuid);
					ActivityUtil.jump(context, QAShareActivity.class, 0, bundle);

					}
				});

				holder.ly_qa_home_tag.addView(tagView);

				}
			holder.ly_qa_home_tag.setVisibility(View.VISIBLE);
			holder.iv_qa_home_tag.setVisibility(View.VISIBLE);

		} else {
				// With no tags, both the tag container and its icon are hidden, so stale labels
				// from reuse are not shown.
				holder.ly_qa_home_tag.setVisibility(View.GONE);	
				holder.iv_qa_home_tag.setVisibility(View.GONE);
				}

		//设置加载更多
        if (qaQuestionListData.questionId.equals("-1")) {
			// This is the sentinel row from createMsgDataToList: the question body is hidden and
			// its status message appears as the hint text.
			holder.lyout_main.setVisibility(View.GONE);
			holder.home_hint.setVisibility(View.VISIBLE);
			holder.home_hint.setText(qaQuestionListData.detail);
		} else {
		// Real rows must undo the sentinel layout, because the view may last have displayed a
		// status message.
		holder.lyout_main.setVisibility(View.VISIBLE);
		holder.home_hint.setVisibility(View.GONE);
		}



            //显示最后一个回答信息
			if (qaQuestionListData != null) {
				if (qaQuestionListData.showLastAnswerPanelTag) {
					holder.ly_show_last_answer_layout.setVisibility(View.VISIBLE);
					//先判断是否有用户背景信息，如果有则进行显示
					if (qaQuestionListData.lastAnswerUserActionData !=null) {
						QaUserActionData lastAnswerUserActionData=qaQuestionListData.lastAnswerUserActionData;
						// A new last-answer view is inflated on every bind rather than kept in the
						// holder.
						LayoutInflater infater= LayoutInflater.from(context);
						//new出布局
						View lastAnswerView = infater.inflate(R.layout.qa_home_list_item_last_answer, null); 
						//last_answer_user_img
						MyImageView last_answer_user_img=(MyImageView) lastAnswerView.findViewById(R.id.last_answer_user_img);
						//tv_last_answer_user_name_title
						TextView tv_last_answer_user_name_title=(TextView) lastAnswerView.findViewById(R.id.tv_last_answer_user_name_title);
						//tv_last_answer_home_time
						TextView tv_last_answer_home_time=(TextView) lastAnswerView.findViewById(R.id.tv_last_answer_home_time);	
						//tv_last_answer_home_like_num
						TextView tv_last_answer_home_like_num=(TextView) lastAnswerView.findViewById(R.id.tv_last_answer_home_like_num);
						//tv_last_answer_home_detail
						TextView tv_last_answer_home_detail=(TextView) lastAnswerView.findViewById(R.id.tv_last_answer_home_detail);
						//*************************************************************************************************************
						// 1.头像
						last_answer_user_img.setImageByUrl(lastAnswerUserActionData.userPicUrl, true, 0, ImageView.ScaleType.FIT_XY);
						// 2.用户名
						if (!CheckUtil.isEmpty(lastAnswerUserActionData.actionName)) {
							// Name, time, like count and detail are each filled only when present,
							// otherwise the inflated layout's defaults stay.
							tv_last_answer_user_name_title.setText(Html.fromHtml(lastAnswerUserActionData.actionName));
						}
						// 3.时间
						if (!CheckUtil.isEmpty(lastAnswerUserActionData.actionTime)) {
							tv_last_answer_home_time.setText(lastAnswerUserActionData.actionTime);
						}
						// 4.赞的数量
						if (lastAnswerUserActionData.showLikeNumTag) {
							if (!CheckUtil.isEmpty(lastAnswerUserActionData.likeNum)) {
								tv_last_answer_home_like_num.setText(lastAnswerUserActionData.likeNum);
							}else{
								// The like count is hidden only when showLikeNumTag is set but
								// likeNum is empty; when the flag is unset the view is left as
								// inflated.
								tv_last_answer_home_like_num.setVisibility(View.GONE);
							}	
						}
						// 5.回答的详情
						if(!CheckUtil.isEmpty(qaQuestionListData.lastAnswerDetail)){
							// Only "\n" is converted here, unlike the question detail above, which
							// converts "\r\n".
							tv_last_answer_home_detail.setText(Html.fromHtml(qaQuestionListData.lastAnswerDetail.replace("\n", "<br>")));
						}
						
						//*************************************************************************************************************
						if (holder.ly_show_last_answer_layout.getChildCount() > 0) {
							holder.ly_show_last_answer_layout.removeAllViews();
						}
						holder.ly_show_last_answer_layout.addView(lastAnswerView);
						
						//点击事件,问题最后一个回答，跳转该回答详情
				holder.ly_show_last_answer_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					// The event is logged as "questionId;lastAnswerId". The detail screen then
					// opens on the last answer instead of the row's answerId.
					String params=qaQuestionListData.questionId+";"+qaQuestionListData.lastAnswerId;
					OpenPageDataTracer.getInstance().addEvent("选择行最后一个回答 ", params);

					Bundle bundle = new Bundle();
					bundle.putString("questionId", qaQuestionListData.questionId);
					bundle.putString("keywords", "");
					bundle.putString("answerId", qaQuestionListData.lastAnswerId);

					ActivityUtil.jump(context, QaQusetionDetailActivity.class,0,bundle);

						}
					});
					
						
					} else {
						holder.ly_show_last_answer_layout.setVisibility(View.GONE);
					}
					
				} else {
					holder.ly_show_last_answer_layout.setVisibility(View.GONE);
					}
				
			}



		// The holder is tagged on every bind, which also covers freshly inflated rows whose holder
		// was just built.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Returns the internal list itself, including any trailing sentinel.
	 */
	public List<QaQuestionListData2> getList() {
		return list;
	}
	public void setList(List<QaQuestionListData2> list, boolean endPageTag) {
		// A null batch is treated as empty, so createMsgDataToList can still add an empty-feed or
		// offline message.
		if (list == null) {
			list = new ArrayList<QaQuestionListData2>();
		}
		// Replaces the whole content and redraws.
		this.list = createMsgDataToList(list, endPageTag);
		this.notifyDataSetChanged();

	}
	/**
	 * Drops the current last element, then appends the new batch with its own status entry. This
	 * relies on setList having run first, since the list must exist.
	 */
	public void addList(List<QaQuestionListData2> list, boolean endPageTag) {
		this.list.remove(this.list.size() - 1);
		this.list.addAll(createMsgDataToList(list, endPageTag));
		this.notifyDataSetChanged();

	}

	/*
	 * 
	 * 根据加载状态，添加提示信息
	 */
	private List<QaQuestionListData2> createMsgDataToList(List<QaQuestionListData2> list, boolean endPageTag) {
		
		// Marked with questionId "-1", which getView checks to render it as a hint row.
		QaQuestionListData2 msgData = new QaQuestionListData2();
	   	msgData.questionId = "-1";
		String msg = "";
		if (list.size() == 0 && endPageTag) {
			// Chooses between the offline and empty-feed messages by checking the network on the
			// application context.
			boolean connectedFag = ActivityUtil.isNetWorkAvailable(context.getApplicationContext());
			if (!connectedFag) {
				// network unavailable
				msg = context.getString(R.string.text_info_net_unavailable);
			} else {
				// network avilable,but empty data
				msg = "暂无首页信息";
				if (list.size() > 0) {
					msg = null;
				}
			}
		} else if (!endPageTag) {
			// loading data
			msg = context.getString(R.string.text_info_loading);

		} else if (list.size() > 0 && endPageTag) {
			msg = "";
		}

		// 加载完毕不在增加信息
		msgData.detail = msg;
		// Only an exact "" skips the sentinel; all other messages are appended as the last entry.
		if (!"".equals(msg)) {
			list.add(msgData);
		}
		return list;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		MyImageView user_img;
		TextView tv_home_time;
		RelativeLayout rl_user;
		TextView tv_user_name_title;
		TextView tv_home_detail;
		LinearLayout lyout_main, ly_home_like_num;
		LinearLayout lyout_other, ly_qa_home_tag;
		LinearLayout ly_qa_home_item_answer;
		TextView tv_home_like_num;
		TextView home_hint;
		TextView tv_answer_num;

		LinearLayout ly_qa_home_item_fav;
		TextView tv_fav_num;
		//是否有标签
		ImageView iv_qa_home_tag;
		
		 //最后一个回答区域
		LinearLayout ly_show_last_answer_layout;

	}

}
