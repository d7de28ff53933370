/*
 * Lets the user write and publish a new question. onCreate reads the optional "Keyword" and
 * "detail" extras, puts the form into the frame's main layout, and asks the server for form info
 * that carries a new questionId. The description and clue buttons are wired only after that
 * request succeeds, and a server flag can send the user straight to a web beginner page. Screens
 * opened from here send data back through result codes 302, 303 and 304. Publishing posts the id,
 * trimmed title, detail and anonymous flag, then finishes and opens the detail page for the new
 * question.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaPostQuestionFormData;
import com.fg114.main.service.dto.ResInfo2Data;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * 添加问题页面
 * 
 */
@SuppressWarnings("unchecked")
public class QaQusetionAddActivity extends MainFrameActivity {
	private static final String TAG = "QaQusetionAddActivity";
	/**
	 * Static reference to the most recently created instance; it is set in onCreate and cleared
	 * in onDestroy.
	 */
	public static QaQusetionAddActivity instacne = null;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private LinearLayout qa_question_add_shake;
	private EditText qa_question_add_input_et;
	private CheckBox qa_question_hidden_name_radbtn;
	private LinearLayout qa_question_add_desc_ly;
	private LinearLayout qa_question_add_clue_ly;
	
	/**
	 * Taken from the "Keyword" extra and placed in the input field as its starting text.
	 */
	private String questionkey;
	/**
	 * Starts from the "detail" extra, is replaced by each 302 result, and is sent as "detail" on
	 * publish.
	 */
	private String detail;
	/**
	 * Comes only from a 302 result; an empty string marks the description as removed.
	 */
	private String detailStr;
	private String webdetail;
	private Button fabubt;
	/**
	 * Copied from the checkbox when publish is pressed, not when the box is toggled.
	 */
	private boolean anonymousTag = false;

	/**
	 * These three lists travel to the description screen and come back from it through result code
	 * 302.
	 */
	private ArrayList<ResInfo2Data> resSubmitList = new ArrayList<ResInfo2Data>();
	private ArrayList<CommonPicData> picSubmitList = new ArrayList<CommonPicData>();
	private ArrayList<String> picTagList = new ArrayList<String>();
	/**
	 * True once a 302 result carries a detailStr other than ""; only then are the stored values
	 * passed back to the description screen.
	 */
	private boolean isAddDesc;

	private LayoutInflater mInflater;

	private View contextView;
	/**
	 * Null until executeGetQusetionID succeeds; used in the clue and beginner URLs and in the
	 * publish request.
	 */
	private String questionId;
	private QaPostQuestionFormData qaPostQuestionFormData;
	private boolean directEnterEasyAskQuestionPageTag;
	private boolean hasLogined;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fg114Application.getInstance().addActivity(this);
		
		instacne = this;
		Bundle bundle = this.getIntent().getExtras();

		// Each extra is read only when it is present, so a missing bundle leaves both fields null.
		if (bundle != null && bundle.containsKey("Keyword")) {
			questionkey = bundle.getString("Keyword");
		}
		if (bundle != null && bundle.containsKey("detail")) {
			detail = bundle.getString("detail");
		}
		OpenPageDataTracer.getInstance().enterPage("添加问题页","");
		// 获取传感器管理器的实例

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		//震动
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// The form is built before the network check, and the id request is sent whether or not
		// the network is available.
		initComponent();
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());

		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content",
					getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		executeGetQusetionID();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("添加问题页");
		// Refreshed on every resume, so a login done on another screen is seen when the user comes
		// back.
		this.hasLogined = SessionManager.getInstance().isRealUserLogin(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加问题页");
	}

	private void initComponent() {
		// title
		this.getTvTitle().setText("添加问题");
				
		// 后退按钮
		this.getBtnGoBack().setText(R.string.text_button_back);
		// 发布按钮
		this.getBtnOption().setVisibility(View.VISIBLE);
		this.getBtnOption().setText("发布");
		fabubt = this.getBtnOption();
		
		// 返回按钮事件处理
		this.getBtnGoBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent(
						"返回按钮");
				QaQusetionAddActivity.this.finish();
			}
		});
		// 发布按钮事件处理
		fabubt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("发布按钮");
				// An empty question shows a toast and sends nothing.
				if (CheckUtil.isEmpty(qa_question_add_input_et.getText()
						.toString())) {
					DialogUtil.showToast(QaQusetionAddActivity.this,"请输入问题");
				} else {
					if (qa_question_hidden_name_radbtn.isChecked()) {
						anonymousTag = true;
					} else {
						anonymousTag = false;
					}
					executePublishTask();
				}
			}
		});
		mInflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added to the frame's main layout filling its width and
		// height.
		contextView = mInflater
		.inflate(R.layout.qa_question_add, null);
		qa_question_add_shake = (LinearLayout) contextView
				.findViewById(R.id.qa_question_add_shake);
		qa_question_add_input_et = (EditText) contextView
				.findViewById(R.id.qa_question_add_input_et);
		// Puts the cursor after the prefilled keyword; for example, "abc" puts it at index 3.
		qa_question_add_input_et.setText(questionkey);
		qa_question_add_input_et
				.setSelection(qa_question_add_input_et.getText().toString()
						.length());
		qa_question_hidden_name_radbtn = (CheckBox) contextView
				.findViewById(R.id.qa_question_add_hidden_name_radbtn);

		qa_question_add_clue_ly = (LinearLayout) contextView
				.findViewById(R.id.qa_question_add_clue_ly);
		qa_question_add_desc_ly = (LinearLayout) contextView
				.findViewById(R.id.qa_question_add_desc_ly);
		this.getMainLayout().addView(contextView, LayoutParams.FILL_PARENT,
		LayoutParams.FILL_PARENT);
	}

	/**
	 * Called only from the success path of executeGetQusetionID, so the description and clue areas
	 * do nothing until a questionId exists.
	 */
	private void setView() {

		qa_question_add_desc_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("添加描述按钮");
				Bundle bund = new Bundle();
				// With no saved description the bundle is empty and the editor opens blank;
				// otherwise it gets the previous text, tags and lists.
				if (isAddDesc) {
					bund.putInt("threadAnswer", 1);
					bund.putString("detail", detail);
					bund.putString("detailStr", detailStr);

					bund.putStringArrayList("picTagList", picTagList);
					bund.putSerializable("resSubmitList", resSubmitList);
					bund.putSerializable("picSubmitList", picSubmitList);
				}

				ActivityUtil.jump(QaQusetionAddActivity.this,
						QARecommandRestaurantSubmitActivity2.class, 0, bund);
			}
		});

		qa_question_add_clue_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("添加线索按钮");
				String[] options = new String[] { "showtopbar",
						"takeovertopbar", "hidebottombar", "plusparams" };
				// Builds the web address from the base URL; for example, questionId "42" gives
				// base + "qaEditThread/42".
				ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
						+ "qaEditThread" + "/" + questionId, "添加线索",
						options, new NameValuePair[0]);
			}
		});

	}
	/**
	 * 执行获取问题id请求
	 */
	private void executeGetQusetionID() {
		OpenPageDataTracer.getInstance().addEvent("获取问题的id");
		ServiceRequest request = new ServiceRequest(
				ServiceRequest.API.getQaPostQuestionFormInfo);
		CommonTask.request(request, "正在查询",
				new CommonTask.TaskListener<QaPostQuestionFormData>() {

					@Override
					protected void onSuccess(QaPostQuestionFormData dto) {
						OpenPageDataTracer.getInstance().endEvent("生成问题id");
						questionId=dto.questionId;
						qaPostQuestionFormData = dto;
						// When the server sets this flag, the beginner web page opens at once, and
						// setView still runs under it.
						directEnterEasyAskQuestionPageTag = dto.directEnterEasyAskQuestionPageTag;
						if(directEnterEasyAskQuestionPageTag){
							OpenPageDataTracer.getInstance().addEvent("新手模式按钮");
							//服务端要求直接进入新手模式
							String[] options = new String[] { "showtopbar","takeovertopbar", "hidebottombar", "plusparams" };
							ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+ "qaEasyAskQuestion2" + "/" + questionId, "新手模式",options, new NameValuePair[0]);
						}
						setView();
					}

					@Override
					protected void onError(int code, String message) {
						// The screen cannot build a question without an id, so it closes on
						// failure.
						OpenPageDataTracer.getInstance().endEvent("生成问题id");
						DialogUtil.showToast(ContextUtil.getContext(),message);
						QaQusetionAddActivity.this.finish();
					}

				});
	}
	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only when it still points to this instance, so a newer
		// instance keeps its entry.
		if (instacne == this) {
			instacne = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 302 replaces all description state from the extras; "" selects the plain background
		// and clears isAddDesc, while any other value, null included, marks it as added.
		if (302 == resultCode) {
			detail = data.getExtras().getString("detail");
			detailStr = data.getExtras().getString("detailStr");
			picTagList = data.getExtras().getStringArrayList("picTagList");
			picSubmitList = (ArrayList<CommonPicData>) data.getExtras()
					.getSerializable("picSubmitList");
			resSubmitList = (ArrayList<ResInfo2Data>) data.getExtras()
					.getSerializable("resSubmitList");
			if ("".equals(detailStr)) {
				qa_question_add_desc_ly.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.qa_question_add_foot));
				isAddDesc = false;
			} else {
				isAddDesc = true;
				qa_question_add_desc_ly.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.qa_question_add_select));
			}
		}

		// Code 303 only changes the clue area's background, based on "isHavingThread".
		if (303 == resultCode) {
			boolean isHavingThread = data.getExtras()
					.getBoolean("isHavingThread");
			if (isHavingThread) {
				qa_question_add_clue_ly.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.qa_question_add_select));
			} else {
				qa_question_add_clue_ly.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.qa_question_add_foot));
			}
		}

		// Code 304 URL-decodes the text as UTF-8 and puts it in the question field; for example,
		// "a%20b" becomes "a b", and on an encoding error the raw text is kept.
		if (304 == resultCode) {
			webdetail = data.getStringExtra("webdetail");
			try {
				webdetail = URLDecoder.decode(webdetail, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			qa_question_add_input_et.setText(webdetail);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the screen at once and reports the key as handled; every other key goes to
		// the parent class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * 执行发布信息任务
	 */
	private void executePublishTask() {
		ServiceRequest request = new ServiceRequest(
				ServiceRequest.API.qaPostQuestion);
		// Sent as a POST request.
		request.setCanUsePost(true);
		// String concatenation turns a null id into the text "null".
		request.addData("questionId", questionId + "");
		request.addData("title", qa_question_add_input_et.getText().toString()
				.trim());
		request.addData("detail", detail);
		request.addData("anonymousTag", anonymousTag);
		request.addData("typeTag", 1L);
		CommonTask.request(request, "",new CommonTask.TaskListener<SimpleData>() {
					@Override
					protected void onSuccess(SimpleData dto) {
						// Makes the publish button unclickable once the post succeeds.
						fabubt.setClickable(false);
						DialogUtil.showToast(QaQusetionAddActivity.this, dto.getMsg());
						finish();
		
		
						// The detail page gets the new question's uuid as "questionId", TAG 1 and
						// empty keyword and answer ids.
						final Bundle bundle = new Bundle();
						bundle.putInt("TAG", 1);
						bundle.putString("questionId", dto.getUuid());
						bundle.putString("keywords", "");
						bundle.putString("answerId", "");
						// The jump runs on the Timer's own thread 500 ms after finish(), and
						// cancel ends that thread after the one run.
						final Timer timer = new Timer();
						TimerTask tast = new TimerTask() {
		
							@Override
							public void run() {
								ActivityUtil.jump(QaQusetionAddActivity.this,
										QaQusetionDetailActivity.class, 0, bundle);
								timer.cancel();
							}
						};
						timer.schedule(tast, 500);
		
					}
					@Override
					protected void onError(int code, String message) {
						// Errors are left to the default handling of TaskListener.
						super.onError(code, message);
		
					}

				});
	}

}
