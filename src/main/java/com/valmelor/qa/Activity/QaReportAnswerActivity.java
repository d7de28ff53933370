/*
 * Builds the screen for reporting an answer. onCreate reads the answer id from the launching
 * intent, builds the form and opens an error page if no network is found. The submit button
 * requires non-empty report text, then sends the answer id, that text and the contact field in one
 * request through CommonTask. On success the server's message is shown and the screen closes; on
 * error the listener's default handling runs. Page entry is tracked on create and on restart, and
 * the submit event is opened before the request and closed in both callbacks.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

public class QaReportAnswerActivity extends MainFrameActivity {
	private LayoutInflater mInflater;
	private View contextView;
	private EditText qa_report_memo;
	private EditText qa_report_email;
	private Button qa_report_sumbit;
	/**
	 * Id of the answer under report, taken from the "answerId" extra and sent with every
	 * submission.
	 */
	private String answerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(QaReportAnswerActivity.this);
		// Read before initComponent, so the id is already set when the submit listener exists.
		answerId=this.getIntent().getExtras().getString("answerId");
		OpenPageDataTracer.getInstance().enterPage("答案举报","");
		initComponent();

		// 判断是否启用网络
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// The form is already built at this point; without a network the error page is opened with
		// the unavailable-network text under the "content" key.
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(
					R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onCreate does not run again on return, so page entry is recorded here as well.
		OpenPageDataTracer.getInstance().enterPage("答案举报","");
	}
    // 初始化界面
	private void initComponent() {
		// 首先设上顶部标题
		getTvTitle().setText("答案举报");
		getBtnGoBack().setVisibility(View.VISIBLE);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contextView =  mInflater.inflate(R.layout.qa_report_act,
				null);
		qa_report_memo=(EditText) contextView.findViewById(R.id.qa_report_memo);
		qa_report_email=(EditText) contextView.findViewById(R.id.qa_report_email);
		qa_report_sumbit=(Button)contextView.findViewById(R.id.qa_report_sumbit);
		qa_report_sumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止双击
				ViewUtils.preventViewMultipleClick(v, 1000);
				// Only the report text is checked; the contact field may be empty and is sent as
				// it stands.
				if(CheckUtil.isEmpty(qa_report_memo.getText().toString())){
					DialogUtil.showToast(QaReportAnswerActivity.this, "请输入举报内容");
				}else{
					 executePostErrorReportTask();
				}
			}
		});
		
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}
	/**
	    * 异步提交举报
	    */
	private void executePostErrorReportTask() {
				// Field values are read when the button is pressed, so any edits made up to that
				// moment are sent.
				ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaReportAnswer);
				request.addData("answerId", answerId);
				request.addData("detail", qa_report_memo.getText().toString());
				request.addData("contact", qa_report_email.getText().toString());
				OpenPageDataTracer.getInstance().addEvent("提交按钮", "");
				// The request runs asynchronously, and each callback ends the submit event opened
				// just above, so each addEvent is matched by one endEvent however the request
				// ends.
				CommonTask.request(request, "", new CommonTask.TaskListener<SimpleData>() {

					@Override
					protected void onSuccess(SimpleData dto) {
						OpenPageDataTracer.getInstance().endEvent("提交按钮");
						DialogUtil.showToast(QaReportAnswerActivity.this, dto.getMsg());
						// The screen closes only after success; on error it stays open with the
						// typed text kept for another try.
						finish();
					}

					@Override
					protected void onError(int errorCode, String errorMessage) {
						OpenPageDataTracer.getInstance().endEvent("提交按钮");
						// The event is closed first, then the default TaskListener error handling
						// runs.
						super.onError(errorCode, errorMessage);
					}

				});
	}
}
