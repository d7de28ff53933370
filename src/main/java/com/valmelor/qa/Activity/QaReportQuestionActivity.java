/*
 * Builds the screen for reporting a question and follows the same flow as the answer report
 * screen. The question id comes from the launching intent, the form is built, and an error page
 * opens if the network is unavailable. Pressing submit with empty report text shows a prompt.
 * Otherwise the question id, report text and contact field go out in one CommonTask request, and
 * success shows the server's message and closes the screen. The submit event is ended in both the
 * success and error callbacks.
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

public class QaReportQuestionActivity extends MainFrameActivity {
	private LayoutInflater mInflater;
	private View contextView;
	private EditText qa_report_memo;
	private EditText qa_report_email;
	private Button qa_report_sumbit;
	/**
	 * Id of the question under report, taken from the "questionId" extra and sent with each
	 * submission.
	 */
	private String questionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(QaReportQuestionActivity.this);
		OpenPageDataTracer.getInstance().enterPage("问题举报","");
		// Read after page tracking starts but before initComponent attaches the submit listener
		// that uses it.
		questionId=this.getIntent().getExtras().getString("questionId");
		initComponent();

		// 判断是否启用网络
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// The layout is already in place here; a missing network sends the user to the error page
		// with the unavailable-network text as "content".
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
		// Records page entry again when the user comes back, since onCreate is skipped on restart.
		OpenPageDataTracer.getInstance().enterPage("问题举报","");
	}
    // 初始化界面
	private void initComponent() {
		// 首先设上顶部标题
		getTvTitle().setText("问题举报");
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
				// The report text must not be empty; the contact field is optional and is sent
				// unchecked.
				if(CheckUtil.isEmpty(qa_report_memo.getText().toString())){
					DialogUtil.showToast(QaReportQuestionActivity.this, "请输入举报内容");
				}else{
					 executePostErrorReportTask();
				}
			}
		});
		
		// The inflated form is added to the frame's main layout, filling it in both width and
		// height.
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
	}
	/**
	    * 异步提交举报
	    */
	private void executePostErrorReportTask() {
				// Values come from the fields at click time.
				ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaReportQuestion);
				request.addData("questionId", questionId);
				request.addData("detail", qa_report_memo.getText().toString());
				request.addData("contact", qa_report_email.getText().toString());
				// Here the event is opened with only a name, and the callbacks close it under that
				// same name.
				OpenPageDataTracer.getInstance().addEvent("提交按钮");
				// Both callbacks end the event, so it is closed whether the request succeeds or
				// fails.
				CommonTask.request(request, "", new CommonTask.TaskListener<SimpleData>() {

					@Override
					protected void onSuccess(SimpleData dto) {
						DialogUtil.showToast(QaReportQuestionActivity.this, dto.getMsg());
						OpenPageDataTracer.getInstance().endEvent("提交按钮");
						// The screen is finished only on success; after an error it remains open
						// with the input kept.
						finish();
					}

					@Override
					protected void onError(int errorCode, String errorMessage) {
						super.onError(errorCode, errorMessage);
						// The default error handling runs first, then the submit event is closed.
						OpenPageDataTracer.getInstance().endEvent("提交按钮");
					}

				});
	}
}
