/*
 * Shows the paged comments on one answer and the actions available on each. onCreate reads the
 * answer id and a TAG value from the launch extras; TAG 5 turns the top-right button into a login
 * link, and any other value makes it a write-comment button. commentlayout builds a list adapter
 * whose page loader fetches comments by answerId, startIndex and pageSize. Tapping a row remembers
 * that comment's id and author and opens an action overlay: delete for the user's own comments,
 * reply for other users' comments. After a delete succeeds, or a child screen returns result 1000,
 * commentlayout runs again to reload the list; pressing back returns result 1000 with the comment
 * total.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.activity.usercenter.UserLoginActivity;
import com.fg114.main.app.adapter.common.ListViewAdapter;
import com.fg114.main.app.adapter.common.ListViewAdapter.OnAdapterListener;
import com.fg114.main.app.adapter.common.ViewHolder;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.QaAnswerCommentData;
import com.fg114.main.service.dto.QaAnswerCommentListDTO;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.CommonTask.TaskListener;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

import org.apache.http.NameValuePair;

/***
 * 回答评论列表页面
 * 
 */
public class QaAnswerCommentListActivity extends MainFrameActivity{

	/**
	 * Launch flag; only the value 5 is checked, and it switches the option button to login.
	 */
	private int tag;
	private ListView qa_answer_detail_comment;
	private LayoutInflater mInflater;
	private View contextView;
	private String answerid;
	private LinearLayout qa_commentlist_background,qa_comment_none;
	private TextView qa_commentlist_reply_tv,qa_commentlist_delete_tv,qa_commentlist_cancel_tv;
	/**
	 * Set when a row is tapped and read by the overlay's reply and delete handlers, so both act on
	 * the last tapped comment. commentusername is only updated when the tapped comment belongs to
	 * another user.
	 */
	private String commentuserid,commentid,commentusername;
	/**
	 * Total comment count from the last page response; it drives the empty view and is sent back
	 * on back press.
	 */
	private int total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no answer id to load comments for, so the page shows a toast and
		// closes before building views.
		if (bundle == null) {
			DialogUtil.showToast(ContextUtil.getContext(), "数据请求异常");
			finish();
			return;
		}
		if (bundle.containsKey("answerid")) {
			answerid = bundle.getString("answerid");
		}
		if (bundle.containsKey("TAG")) {
			tag = bundle.getInt("TAG");
		}

		
		OpenPageDataTracer.getInstance().enterPage("评论", answerid);
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// The network check runs before the views are built, and initComponent still runs
		// afterwards.
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		initComponent();

	}
	private void initComponent() {
		getBtnGoBack().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                // Routes the top back button through onBackPressed so that it also sends the total
                // back to the caller.
                onBackPressed();
				
			}
		});
		
		getBtnOption().setVisibility(View.VISIBLE);
		if(tag==5){
			getBtnOption().setText("登录");
		}else{
			getBtnOption().setText("写评论");
		}
		// The overlay and its three action views come from getters not defined in this class, not
		// from this page's own layout.
		qa_commentlist_background=getQa_commentlist_background();
		qa_commentlist_reply_tv=getQa_commentlist_reply_tv();
		qa_commentlist_delete_tv=getQa_commentlist_delete_tv();
		qa_commentlist_cancel_tv=getQa_commentlist_cancel_tv();
		
		qa_commentlist_cancel_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				qa_commentlist_background.setVisibility(View.GONE);
			}
		});
		// Tapping anywhere on the overlay background dismisses it, the same as cancel.
		qa_commentlist_background.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				qa_commentlist_background.setVisibility(View.GONE);
			}
		});
		
		// Reply opens the comment page with the selected comment's id and author nickname, so that
		// page posts a reply and uses the reply title.
		qa_commentlist_reply_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ViewUtils.preventViewMultipleClick(arg0, 1000);
				OpenPageDataTracer.getInstance().addEvent("回复按钮");
				Bundle bundle = new Bundle();
				bundle.putString("answerid", answerid);
				bundle.putString("commentid", commentid);
				bundle.putString("commentusername", commentusername);
				ActivityUtil.jump(QaAnswerCommentListActivity.this, QaAnswerCommentActivity.class, 0, bundle);
				qa_commentlist_background.setVisibility(View.GONE);
			}
		});
		// Delete acts on the commentid of the last tapped row; the overlay is hidden right away
		// while the request runs.
		qa_commentlist_delete_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ViewUtils.preventViewMultipleClick(arg0, 1000);
				OpenPageDataTracer.getInstance().addEvent("删除按钮");
				deletecomment();
				qa_commentlist_background.setVisibility(View.GONE);
			}
		});
		getBtnOption().setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				if(tag==5){

					ActivityUtil.jump(QaAnswerCommentListActivity.this,
							UserLoginActivity.class, 0, new Bundle());
				}else{
					OpenPageDataTracer.getInstance().endEvent("写评论按钮");
					Bundle bundle=new Bundle();
					bundle.putString("answerid", answerid);
					// Only answerid is passed, so the comment page keeps an empty commentId and
					// shows the plain title.
					ActivityUtil.jump(QaAnswerCommentListActivity.this, QaAnswerCommentActivity.class, 0, bundle);
				}
				
			}
		});

		getTvTitle().setText("评论");
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contextView = mInflater.inflate(R.layout.qa_answer_commentlist, null);
		
		qa_answer_detail_comment=(ListView)contextView.findViewById(R.id.qa_answer_detail_comment);
		qa_comment_none=(LinearLayout)contextView.findViewById(R.id.qa_comment_none);
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		commentlayout();

	}
	/**
	 * 点评列表内容
	 */
	private void commentlayout(){
		// Each call builds a new adapter and attaches it to the same ListView. deletecomment and
		// onActivityResult call this method again to reload the list.
		final ListViewAdapter<QaAnswerCommentData> adapter = new ListViewAdapter<QaAnswerCommentData>(R.layout.qa_home_list_item3, new OnAdapterListener<QaAnswerCommentData>() {
			@Override
			public void onRenderItem(final ListViewAdapter<QaAnswerCommentData> adapter, ViewHolder holder, final QaAnswerCommentData qaAnswerCommentData) {
				MyImageView user_img=holder.$myIv(R.id.user_img);
				TextView tv_home_time=holder.$tv(R.id.tv_home_time);
				tv_home_time.setText(qaAnswerCommentData.userActionData.actionTime);

				final TextView tv_user_name_title=holder.$tv(R.id.tv_user_name_title);
				TextView tv_home_detail=holder.$tv(R.id.tv_home_detail);
				LinearLayout lyout_main=(LinearLayout)holder.$(R.id.lyout_main);
				lyout_main.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						commentuserid=qaAnswerCommentData.userActionData.userId;
						commentid=qaAnswerCommentData.uuid;
						qa_commentlist_background.setVisibility(View.VISIBLE);
						// Ownership is tested by comparing the logged-in user's uuid with the
						// comment author's id. If they match, only delete and cancel are shown;
						// otherwise reply and cancel are shown, and the nickname is kept for the
						// reply title.
						String sessionId=SessionManager.getInstance().getUserInfo(getCurrentActivity()).getUuid();
						if(sessionId.equals(commentuserid)){
							qa_commentlist_reply_tv.setVisibility(View.GONE);
							qa_commentlist_delete_tv.setVisibility(View.VISIBLE);
							qa_commentlist_cancel_tv.setVisibility(View.VISIBLE);
						}else{
							qa_commentlist_reply_tv.setVisibility(View.VISIBLE);
							qa_commentlist_delete_tv.setVisibility(View.GONE);
							qa_commentlist_cancel_tv.setVisibility(View.VISIBLE);
							commentusername=qaAnswerCommentData.userActionData.nickName;
						}
					}
				});
				if(qaAnswerCommentData!=null){
					if(qaAnswerCommentData.userActionData!=null){
						user_img.setImageByUrl(qaAnswerCommentData.userActionData.userPicUrl, true, 0, ImageView.ScaleType.FIT_XY);
						user_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Avatar taps do nothing when the comment has no author id or its
								// title reads as anonymous. Otherwise they open the user's profile
								// web page at APP_WAP_BASE_URL + "qaUserCenter/" + userId with the
								// listed bar options.
								if(CheckUtil.isEmpty(qaAnswerCommentData.userActionData.userId)||tv_user_name_title.getText().toString().equals("匿名的评论")){
									return;
								}

								OpenPageDataTracer.getInstance().addEvent("头像按钮", qaAnswerCommentData.userActionData.userId);
								String[] s={"showtopbar","takeovertopbar","hidebottombar","plusparams"};
								ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+ "qaUserCenter/" +qaAnswerCommentData.userActionData.userId, "用户信息", s, new NameValuePair[0]);

							}
						});
						if(!CheckUtil.isEmpty(qaAnswerCommentData.userActionData.actionName)){
							// actionName is rendered as HTML, so markup in it is styled rather
							// than shown as text.
							tv_user_name_title.setText(Html.fromHtml(qaAnswerCommentData.userActionData.actionName));
						}else{
							tv_user_name_title.setText("");
						}
					}
				}
				if(!CheckUtil.isEmpty(qaAnswerCommentData.detail)){
					// Html.fromHtml treats raw line breaks as spaces, so each \n and \r becomes
					// <br>; a Windows line end in "a\r\nb" becomes "a<br><br>b", giving two
					// breaks.
					String detailHtml=qaAnswerCommentData.detail.replace("\n", "<br>").replace("\r", "<br>");
					tv_home_detail.setText(Html.fromHtml(detailHtml));
				}else{
					tv_home_detail.setText("");
				}

			}

			@Override
			public void onLoadPage(final ListViewAdapter<QaAnswerCommentData> adapter, int startIndex, int pageSize) {
				ServiceRequest request = new ServiceRequest(API.getQaAnswerCommentList);
				request.addData("answerId", answerid);
				request.addData("pageSize",pageSize);
				request.addData("startIndex",startIndex);
				OpenPageDataTracer.getInstance().addEvent("页面查询");
				CommonTask.request(request, "正在查询", new TaskListener<QaAnswerCommentListDTO>() {

					@Override
					protected void onSuccess(QaAnswerCommentListDTO dto) {
						OpenPageDataTracer.getInstance().endEvent("页面查询");
						ListViewAdapter.AdapterDto<QaAnswerCommentData> adapterDto = new ListViewAdapter.AdapterDto<QaAnswerCommentData>();
						adapterDto.setList(dto.list);
						adapterDto.setPageInfo(dto.pgInfo);
						// The server's totalNum, not the size of this page, decides whether the
						// no-comments view shows; totalNum 0 shows it.
						total=dto.totalNum;
						if(total==0){
							qa_comment_none.setVisibility(View.VISIBLE);
						}else{
							qa_comment_none.setVisibility(View.GONE);
						}
						// The empty view is updated first, then the page list and paging info are
						// handed to the adapter.
						adapter.onTaskSucceed(adapterDto);
					}

					@Override
					protected void onError(int code, String message) {
						OpenPageDataTracer.getInstance().endEvent("页面查询");
						DialogUtil.showToast(ContextUtil.getContext(), message);
					}
				});
			}
		});

		// The adapter is configured for paging and given this activity as context before being
		// attached to the list view.
		adapter.setExistPage(true);
		adapter.setmCtx(this);
		adapter.setListView(qa_answer_detail_comment);
	
	}
	/**
	 * 删除评论
	 */
	private void deletecomment(){
		OpenPageDataTracer.getInstance().addEvent("删除评论 ");
		ServiceRequest request = new ServiceRequest(API.qaDelAnswerComment);
		request.addData("commentId", commentid);
		CommonTask.request(request, "正在删除...", new TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				OpenPageDataTracer.getInstance().endEvent("删除按钮 ");
				DialogUtil.showToast(QaAnswerCommentListActivity.this, "删除成功!");
				// Rebuilds the list after a successful delete so the removed comment disappears.
				commentlayout();
			}

			@Override
			protected void onError(int code, String message) {
				super.onError(code, message);
				OpenPageDataTracer.getInstance().endEvent("删除按钮 ");
				DialogUtil.showToast(QaAnswerCommentListActivity.this,message);
			}

		});
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		OpenPageDataTracer.getInstance().enterPage("评论", answerid);
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the code the comment page returns after a successful post, so the list reloads
		// to show the new comment.
		if (resultCode == 1000) {
			commentlayout();
		} 
	
	}
	public void onBackPressed() {
		OpenPageDataTracer.getInstance().endEvent("返回按钮 ");
		// The caller receives result 1000 with a "total" extra holding the count as a string, e.g.
		// 12 becomes "12"; total is still 0 if no page has loaded.
		Intent intent = new Intent(QaAnswerCommentListActivity.this, QaAnswerDetailActivity.class);
		setResult(1000, intent);
		intent.putExtra("total", total+"");
		finish();
		super.onBackPressed();
	}

	protected void onResume() {
		super.onResume();
		//友盟数据统计
		MobclickAgent.onPageStart("评论");
	}
	protected void onPause() {
		super.onPause();
		//友盟数据统计
		MobclickAgent.onPageEnd("评论");
	}

}
