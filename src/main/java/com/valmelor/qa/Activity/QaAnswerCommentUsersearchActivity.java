/*
 * Lets the user search for people to mention in a comment and hands the chosen name back to the
 * screen that opened it. Every edit of the input field builds a new paged adapter for the list
 * view, and that adapter asks the getQaUserList service for pages that match the current text.
 * Each row shows a user's picture, action name and action time. Tapping a row returns " @nickname
 * " in the extra "selectedname" with result code 1119 and closes the screen. The cancel button
 * closes it with no result, and Umeng page statistics run from onResume to onPause.
 */
package com.valmelor.qa.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.adapter.common.ListViewAdapter;
import com.fg114.main.app.adapter.common.ViewHolder;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.QaUserActionData;
import com.fg114.main.service.dto.QaUserListDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

public class QaAnswerCommentUsersearchActivity extends Activity{
	
	
	
	private EditText qa_comment_inputuser;
	private TextView cancel;
	private ListView user_search_listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_commentuser_search);
		
		Fg114Application.getInstance().addActivity(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			DialogUtil.showToast(ContextUtil.getContext(), "数据请求异常");
			finish();
		}
		
			
		// When there is no network, ShowErrorActivity is opened with the unavailable message, but
		// this screen still goes on to build its views.
		boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(getApplicationContext());
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		
		initComponent();
	}
	
	/**
	 * 初始化页面
	 */
	private void initComponent() {
		
		qa_comment_inputuser = (EditText) findViewById(R.id.qa_comment_inputuser);
		cancel = (TextView) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().endEvent("返回按钮 ");
				finish();
			}
		});
		
		user_search_listview = (ListView) findViewById(R.id.user_search_listview);
		// onTextChanged fires on every insertion or deletion, so each edit starts a new search
		// with the whole current text, including an empty string once the field is cleared.
		qa_comment_inputuser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				userincludekeywords(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		
	}
	
	/**
	 * 初始化 搜索用户
	 */
	private void userincludekeywords(final String keywords) {
		
		// A new adapter is created on every call and bound to the same list view; keywords is
		// final and captured, so every later page load of this adapter keeps the text it was built
		// with.
		ListViewAdapter<QaUserActionData> adapter = new ListViewAdapter<QaUserActionData>(R.layout.qa_home_list_item2, new ListViewAdapter.OnAdapterListener<QaUserActionData>() {

			@Override
			public void onRenderItem(ListViewAdapter<QaUserActionData> adapter, ViewHolder holder,final QaUserActionData qaUserActionData) {
				MyImageView user_img = holder.$myIv(R.id.user_img);
				TextView tv_user_name_title = holder.$tv(R.id.tv_user_name_title);
				TextView tv_home_time = holder.$tv(R.id.tv_home_time);
				tv_home_time.setText(qaUserActionData.actionTime);

				LinearLayout ty_home_date = (LinearLayout)holder.$(R.id.ty_home_date);
				// This list reuses the home item layout but never shows its date block.
				ty_home_date.setVisibility(View.GONE);//隐藏
				
				
				LinearLayout lyout_main = (LinearLayout)holder.$(R.id.lyout_main);
				lyout_main.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Blocks repeat clicks on the row for 1000 ms so one tap cannot return a
						// result twice.
						ViewUtils.preventViewMultipleClick(v, 1000);
						OpenPageDataTracer.getInstance().endEvent(" @人完成 ");
						// The nickname is wrapped with a leading " @" and a trailing space; for
						// example, nickname "Lin" gives " @Lin ", and a null nickname gives "
						// @null ".
						String selectedname=" @"+ qaUserActionData.nickName+" ";
						Intent intent = new Intent();
						intent.putExtra("selectedname", selectedname);
						// The opener must check for result code 1119 and read "selectedname" from
						// the returned intent.
						QaAnswerCommentUsersearchActivity.this.setResult(1119, intent);
						finish();
					}
				});

				
				// The click listener is attached above this check, so a row without userId still
				// shows its time and can still be picked; only its picture and title are left empty.
				if (qaUserActionData == null || null == qaUserActionData.userId) {
					user_img.setImageByUrl(null, true, 0, ImageView.ScaleType.FIT_XY);
					tv_user_name_title.setText("");
					return;
				}
				
				user_img.setImageByUrl(qaUserActionData.userPicUrl,true,0, ImageView.ScaleType.FIT_XY);
				
				// actionName is parsed as HTML, so markup in it styles the title; an empty name
				// sets empty text rather than leaving the title as it was.
				if (!CheckUtil.isEmpty(qaUserActionData.actionName)) {
					tv_user_name_title.setText(Html.fromHtml(qaUserActionData.actionName));
				} else {
					tv_user_name_title.setText("");
				}
				
			}

			@Override
			public void onLoadPage(ListViewAdapter<QaUserActionData> adapter,
					int startIndex, int pageSize) {
				// The adapter calls onLoadPage with the start index and page size of the page it
				// needs, and both are sent with the keyword.
				ServiceRequest request = new ServiceRequest(
						ServiceRequest.API.getQaUserList);
				request.addData("keywords", keywords);
				request.addData("pageSize", pageSize);
				request.addData("startIndex", startIndex);
				OpenPageDataTracer.getInstance().addEvent("页面查询");
				CommonTask.request(request, "正在查询",
						new CommonTask.TaskListener<QaUserListDTO>() {

							@Override
							protected void onSuccess(QaUserListDTO dto) {
								OpenPageDataTracer.getInstance().endEvent("页面查询");
								// Wraps the returned list and paging info so the adapter can
								// append the rows and know whether more pages exist.
								ListViewAdapter.AdapterDto<QaUserActionData> adapterDto = new ListViewAdapter.AdapterDto<QaUserActionData>();
								adapterDto.setList(dto.list);
								adapterDto.setPageInfo(dto.pgInfo);
								adapter.onTaskSucceed(adapterDto);
							}

							@Override
							protected void onError(int code, String message) {
								// On failure only a toast is shown, and the adapter is not told
								// about the error.
								OpenPageDataTracer.getInstance().endEvent("页面查询");
								DialogUtil.showToast(ContextUtil.getContext(), message);
							}

						});
			}

		});
		adapter.setExistPage(true);
		adapter.setmCtx(this);
		adapter.setListView(user_search_listview);
	}
	
	/**
	 * 友盟前台统计用,开启应用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name "添加评论".
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("添加评论");
	}
	
	/**
	 * 友盟前台统计用,后退应用
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("添加评论");
	}
}
