/*
 * Screen for writing a comment on an answer, or a reply to an existing comment, and posting it to
 * the server. onCreate reads the answer id from the launch extras, along with an optional comment
 * id and the commented user's nickname, then builds the input form. The @ icon opens a user-search
 * screen; when it returns with code 1119, the chosen name is appended to the text. The publish
 * button copies the text and the anonymous flag into fields and calls publishcomment. That posts
 * them and, on success, returns result code 1000 to the caller and closes.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.CommonTask.TaskListener;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

/***
 * 添加评论页面
 *
 */
public class QaAnswerCommentActivity extends MainFrameActivity{
	/**
	 * Id of the comment being replied to. It stays empty when the launcher passes no commentid, as
	 * the list screen's write-comment button does, and is sent as commentId either way.
	 */
	private String commentid="";
	private String commentdetail;
	private boolean ischeck;
	private String answerid;
	/**
	 * Nickname of the commented user; when empty, the plain title is shown instead of the reply
	 * title.
	 */
	private String commentusername="";
	private LayoutInflater mInflater;
	private View contextView;
	private ImageView qa_user_at_iv;
	private CheckBox qa_recommand_res_anonymous_checkbox;
	private EditText qa_comment_input_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no answer id to post against, so the page shows a toast and
		// closes before any views are built.
		if (bundle == null) {
			DialogUtil.showToast(ContextUtil.getContext(), "数据请求异常");
			finish();
			return;
		}
		if (bundle.containsKey("answerid")) {
			answerid = bundle.getString("answerid");
		}
		if (bundle.containsKey("commentid")) {
			commentid = bundle.getString("commentid");
		}
		if (bundle.containsKey("commentusername")) {
			commentusername = bundle.getString("commentusername");
		}
		OpenPageDataTracer.getInstance().enterPage("添加评论", answerid);
		initComponent();
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// The error page is opened on top, but this activity stays alive with its form already
		// built.
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
	}
	private void initComponent(){
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setText("发布");
		getBtnOption().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ViewUtils.preventViewMultipleClick(arg0, 1000);
				OpenPageDataTracer.getInstance().endEvent("发布按钮 ");
				// The checkbox state and text are read into fields at click time because
				// publishcomment builds its request from these fields. Appending an empty string
				// turns the Editable into a String.
				ischeck=qa_recommand_res_anonymous_checkbox.isChecked();
				commentdetail=qa_comment_input_et.getText()+"";
				publishcomment();
			}
		});
		if("".equals(commentusername)){
			getTvTitle().setText("添加评论");
		}else{
			getTvTitle().setText("回复"+commentusername+"的评论");
		}
		
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent and then added to the frame's main layout, filling
		// it.
		contextView=mInflater.inflate(R.layout.qa_answer_comment, null);

		qa_user_at_iv=(ImageView)contextView.findViewById(R.id.qa_user_at_iv);
		qa_comment_input_et=(EditText)contextView.findViewById(R.id.qa_comment_input_et);
		qa_recommand_res_anonymous_checkbox=(CheckBox)contextView.findViewById(R.id.qa_recommand_res_anonymous_checkbox);
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		
		
		// Opens the user search page with an empty bundle; the picked name comes back through
		// onActivityResult.
		qa_user_at_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ViewUtils.preventViewMultipleClick(arg0, 1000);
				OpenPageDataTracer.getInstance().endEvent("@按钮 ");
				Bundle bundle = new Bundle();
				ActivityUtil.jump(QaAnswerCommentActivity.this, QaAnswerCommentUsersearchActivity.class, 0, bundle);
				
			}
		});
		
	}
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Tracing re-enters this page each time a child screen returns, before the result is
    	// inspected.
    	OpenPageDataTracer.getInstance().enterPage("添加评论", answerid);
    	// Only result code 1119 carries a picked name. It is appended to what is already typed and
    	// the cursor is moved to the end; e.g. text "ab" plus name "cd" gives "abcd" with the
    	// cursor at 4.
    	if(resultCode==1119){
    		qa_comment_input_et.setText(qa_comment_input_et.getText()+data.getStringExtra("selectedname"));
    		qa_comment_input_et.setSelection(qa_comment_input_et.getText().length());
    	}
    }
    /**
     * 发布评论
     */
	private void publishcomment(){
		OpenPageDataTracer.getInstance().addEvent(" 评论发布 ");
		ServiceRequest request = new ServiceRequest(API.qaPostAnswerComment);
		request.addData("answerId", answerid);
		request.addData("commentId", commentid);
		request.addData("detail", commentdetail);
		// anonymousTag is the checkbox boolean; detail is sent exactly as typed, including when
		// empty.
		request.addData("anonymousTag", ischeck);
		CommonTask.request(request, "正在发布...", new TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				OpenPageDataTracer.getInstance().endEvent("发布按钮 ");
				DialogUtil.showToast(QaAnswerCommentActivity.this, "发布成功!");
				Intent intent = new Intent(QaAnswerCommentActivity.this,  QaAnswerCommentListActivity.class);
				// Result code 1000 is the code the list screen's onActivityResult checks before
				// reloading its comments; the intent carries no extras.
				setResult(1000, intent);
				
				finish();
			}

			@Override
			protected void onError(int code, String message) {
				super.onError(code, message);
				OpenPageDataTracer.getInstance().endEvent("发布失败");
				DialogUtil.showToast(QaAnswerCommentActivity.this,message);
			}

		});
	}
	
	protected void onResume() {
		super.onResume();
		//友盟数据统计
		MobclickAgent.onPageStart("添加评论");
	}
	protected void onPause() {
		super.onPause();
		//友盟数据统计
		MobclickAgent.onPageEnd("添加评论");
	}


}
