/*
 * Runs the login screen: a phone number plus SMS code login, and handoffs to Weibo, QQ, WeChat,
 * email and an alternate SMS screen. onCreate builds the layout and wires every click handler in
 * initComponent. The code button calls executeSendMsm, which starts a 60-second lockout on
 * success, and the submit button calls executeSubmit to verify the code. Each successful path, SMS
 * or third-party, flags the session as logged in and then calls setnickname, which routes the user
 * on. typeTag is shared by both server requests and starts at 1.
 */
package com.fg114.main.app.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.CommonTask.TaskListener;
import com.fg114.main.service.task.UserLoginTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.CommonObservable;
import com.fg114.main.util.CommonObserver.WeiXinResultObserver;
import com.fg114.main.util.CommonObserver.WeiboAuthResultObserver;
import com.fg114.main.util.CommonObserver.WeiboAuthResultObserver.WeiboAuthResultListener;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.fg114.main.weibo.WeiboUtilFactory;
import com.fg114.main.weibo.activity.AuthWebActivity;
import com.fg114.main.weibo.activity.SinaSSOAuthActivity;
import com.umeng.analytics.MobclickAgent;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QaUserSetNiceNameAndPhoneActivity;
import com.valmelor.qa.R;
import com.valmelor.qa.wxapi.WeixinUtils;

import org.apache.http.NameValuePair;

/**
 * 用户登录主页面
 * 
 */
public class UserLoginActivity extends MainFrameActivity {
	

	// 是否开启调试模式
	private boolean debug = false;
	/**
	 * The inflater and the root view built from the login layout; every widget field below is
	 * looked up from contextView, so initComponent must run before any handler touches them.
	 */
	private LayoutInflater mInflater;
	private View contextView;

	// 用户手机号
	private EditText userPhoneNumber;
	// 用户输入的验证码
	private EditText inputValidateNumber;

	// 短信验证登录按钮
	private Button submitBnt;
	// 获取验证码
	private TextView countDowmNumber;

	// 新浪微博登录
	private LinearLayout loginBySinablog;
	// QQ登录
	private LinearLayout loginByTencent;
	// 微信登陆
	private LinearLayout login_by_weixin;
	// 邮箱登录
	private TextView email_login;
	// 收不到验证码 短信登陆
	private TextView sms_login;
	// 用户登录的逻辑任务
	private UserLoginTask userLoginTask;
	// 用户登录标识
	private boolean hasLogined;
	public static UserLoginActivity instance;
	/**
	 * Cached session user, reloaded in onResume and again by setnickname right before it routes.
	 */
	private UserInfoDTO infoDTO;
	private String phoneNumber;
	/**
	 * Type flag sent with both the send-code and the verify-code requests; it becomes 3 when the
	 * user confirms the dialog after a refused send, and stays 3 for every later request from this
	 * screen.
	 */
	private long typeTag = 1;
	/**
	 * Number most recently sent by executeSendMsm; unlike the local tel in executeSubmit, it is
	 * not trimmed.
	 */
	private String tel;
	/**
	 * Set true by the send-code success branch and false by its error branch; executeSendMsm
	 * returns it.
	 */
	boolean isSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		// The static reference points at the most recently created instance of this screen, until it is destroyed.
		instance = this;
		// Records page entry with the analytics tracer; onRestart repeats this so a return to the
		// screen counts as a new visit.
		OpenPageDataTracer.getInstance().enterPage("登录","");
		
		// 接受前页面传过来的参数数据
		getIntent().getExtras();
		// 如果网络不可用
		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		// When offline, the error screen is opened but setup below still runs, so the login views
		// exist when the user comes back.
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		// 初始化组件数据
		initComponent();
	}
	
	
	@Override
	public void onRestart() {
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("登录","");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads the session user each time the screen becomes visible, so a login finished on
		// another screen is picked up.
		infoDTO = SessionManager.getInstance().getUserInfo(this);
		// Umeng page timing: onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("登录");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only when it still points at this instance, so a newer login
		// screen created meanwhile keeps its own.
		if (instance == this) {
			instance = null;
		}
	}
	
	
	/**
	 * 初始化所有组件
	 */
	private void initComponent() {
		getTvTitle().setText(R.string.text_title_login);
		getBtnGoBack().setText(R.string.text_button_back);
		// INVISIBLE rather than GONE, so the option button still takes its space in the title bar.
		getBtnOption().setVisibility(View.INVISIBLE);

		getBtnGoBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//埋点
				OpenPageDataTracer.getInstance().addEvent("返回按钮");
				UserLoginActivity.this.finish();
			}
		});
		/* 加载用户登录首界面 */
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it is attached below to the frame's main layout, filling both
		// dimensions.
		contextView = mInflater.inflate(R.layout.user_login, null);

		userPhoneNumber = (EditText) contextView
				.findViewById(R.id.user_phone_number);
		inputValidateNumber = (EditText) contextView
				.findViewById(R.id.input_validate_number);
		submitBnt = (Button) contextView.findViewById(R.id.submit_bnt);
		countDowmNumber = (TextView) contextView
				.findViewById(R.id.count_dowm_number);
		loginBySinablog = (LinearLayout) contextView
				.findViewById(R.id.login_by_sinablog);
		loginByTencent = (LinearLayout) contextView
				.findViewById(R.id.login_by_tencent);
		login_by_weixin = (LinearLayout) contextView
				.findViewById(R.id.login_by_weixin);
		email_login = (TextView) contextView.findViewById(R.id.email_login);
		
		//收不到短信显示下面
		sms_login = (TextView) contextView.findViewById(R.id.sms_login);

		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// 新浪微博事件响应
		loginBySinablog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防止一秒内多次点击
				ViewUtils.preventViewMultipleClick(v, 1000);
				
				OpenPageDataTracer.getInstance().addEvent("微博登录按钮");
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_KEY_IS_LOGIN", true);
				// The observer is registered before the auth screen is launched, so the result
				// posted when that screen completes reaches this callback; on success the session
				// is flagged as logged in and setnickname picks the next screen, while a failed
				// result is silently ignored.
				CommonObservable.getInstance()
						.addObserver(
								new WeiboAuthResultObserver(
										new WeiboAuthResultListener() {
											@Override
											public void onComplete(
													boolean isSuccessful) {
												if (isSuccessful) {
													SessionManager
													.getInstance()
													.setIsUserLogin(
															ContextUtil
																	.getContext(),
															true);
													setnickname();
												}
											}
										}));
				// The SSO activity reads its helper from this static field, so it must be set
				// before the jump; here it is the helper built for id 1.
				SinaSSOAuthActivity.currentWeiboUtil = WeiboUtilFactory
						.getWeiboUtil(1);
				ActivityUtil.jump(UserLoginActivity.this,
						SinaSSOAuthActivity.class, 0, bundle);
			}
		});
		// QQ登录事件响应
		loginByTencent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防止一秒内多次点击
				ViewUtils.preventViewMultipleClick(v, 1000);
				
				OpenPageDataTracer.getInstance().addEvent("QQ登录按钮");
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_KEY_IS_LOGIN", true);
				CommonObservable.getInstance()
						.addObserver(
								new WeiboAuthResultObserver(
										new WeiboAuthResultListener() {
											@Override
											public void onComplete(
													boolean isSuccessful) {
												if (isSuccessful) {
													SessionManager
													.getInstance()
													.setIsUserLogin(
															ContextUtil
																	.getContext(),
															true);
													setnickname();
												}
											}
										}));
				// Same flow as the Weibo button, but through the web auth activity with the helper
				// built for id 2.
				AuthWebActivity.currentWeiboUtil = WeiboUtilFactory
						.getWeiboUtil(2);
				ActivityUtil.jump(UserLoginActivity.this,
						AuthWebActivity.class, 0, bundle);
			}
		});
		
		//email 登陆按钮
		email_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewUtils.preventViewMultipleClick(arg0, 1000);
				OpenPageDataTracer.getInstance().addEvent("邮箱按钮");
				ActivityUtil.jump(UserLoginActivity.this, EmailLoginActivity.class,
						0, new Bundle());
			}
		});
		
		sms_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewUtils.preventViewMultipleClick(arg0, 1000);
				OpenPageDataTracer.getInstance().addEvent("收不到验证码按钮");
				// Only emptiness is checked here, not format; the trimmed number goes to the SMS
				// login screen under the key phoneNum.
				String tel=userPhoneNumber.getText().toString().trim();
				if(CheckUtil.isEmpty(tel)){
					DialogUtil.showToast(UserLoginActivity.this, "请输入电话号码");
				}else {
					Bundle bundle = new Bundle();
					bundle.putString("phoneNum",tel);
					ActivityUtil.jump(UserLoginActivity.this, SmsLoginActivity.class,
							0, bundle);
				}
				
			}
		});
		// 微信登陆响应
		login_by_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防止一秒内多次点击
				ViewUtils.preventViewMultipleClick(v, 1000);
				
				OpenPageDataTracer.getInstance().addEvent("微信登录按钮");
				
				// Unlike the Weibo and QQ paths, a failed WeChat result shows a toast instead of
				// being ignored.
				CommonObservable.getInstance().addObserver(
						new WeiXinResultObserver(
								new WeiXinResultObserver.WeiXinResultListener() {
									@Override
									public void onComplete(boolean isSuccessful) {
										if (isSuccessful) {
											SessionManager
											.getInstance()
											.setIsUserLogin(
													ContextUtil
															.getContext(),
													true);
											setnickname();
										} else {
											DialogUtil.showToast(
													UserLoginActivity.this,
													"登录失败");
										}
									}
								}));
				// Starts WeChat login; its outcome comes back only through the observer registered
				// just above.
				WeixinUtils.WeixinLogin(UserLoginActivity.this);
			}
		});
		// 获取验证码
		countDowmNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防止一秒内多次点击
				ViewUtils.preventViewMultipleClick(v, 1000);
				
				OpenPageDataTracer.getInstance().addEvent("获取验证码按钮");
				
				// The untrimmed text is validated here, so a number with leading or trailing
				// spaces is rejected.
				phoneNumber = userPhoneNumber.getText().toString();
				if (CheckUtil.isPhone(phoneNumber)) {
					executeSendMsm();
				} else {
					DialogUtil.showToast(UserLoginActivity.this, "输入错误，请重新输入");
				}
			}
		});
		// 提交按钮事件响应
		submitBnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 防止一秒内多次点击
				ViewUtils.preventViewMultipleClick(v, 1000);
				
				OpenPageDataTracer.getInstance().addEvent("登录按钮");

				String inputValidateNumberText = inputValidateNumber.getText()
						.toString();
				// Only the code field is checked here; the phone number is read in executeSubmit
				// without any format check.
				if (!CheckUtil.isEmpty(inputValidateNumberText)) {
					executeSubmit();
				} else {
					DialogUtil.showToast(UserLoginActivity.this, "请输入手机号或是验证码");
				}
			}
		});
		

	}

	/**
	 * Sends the trimmed phone number and code, along with the current typeTag, to verifyTelCode.
	 * The response carries no body; success flags the session as logged in and routes through
	 * setnickname, and an error shows the server's message as a toast.
	 */
	private void executeSubmit() {
		
		OpenPageDataTracer.getInstance().addEvent("验证手机号");
		
		String tel = userPhoneNumber.getText().toString().trim();
		String code = inputValidateNumber.getText().toString().trim();
		ServiceRequest request = new ServiceRequest(API.verifyTelCode);
		request.addData("typeTag", typeTag);
		request.addData("tel", tel);
		request.addData("code", code);

		CommonTask.request(request, "正在提交",
				new TaskListener<Void>() {
					protected void onSuccess(Void dto) {
						
						OpenPageDataTracer.getInstance().endEvent("确认验证码按钮");
						
						SessionManager.getInstance().setIsUserLogin(
								ContextUtil.getContext(), true);
						setnickname();
					}

					protected void onError(int code, String message) {

						OpenPageDataTracer.getInstance().endEvent("确认验证码按钮");
						
						DialogUtil.showToast(UserLoginActivity.this, message);
					}
				});

	}
	
	private boolean executeSendMsm(){

		// The click handler also adds this event before calling here; both callbacks below end it.
		OpenPageDataTracer.getInstance().addEvent("获取验证码按钮");
		
		ServiceRequest request = new ServiceRequest(API.sendVerifyCodeToTel);
		// Re-read from the field on every call, including the retry made from the confirm dialog.
		tel = userPhoneNumber.getText().toString();
		request.addData("typeTag", typeTag);
		request.addData("tel", tel);
		CommonTask.request(request, "正在获取验证码",
				new TaskListener<SimpleData>() {

					protected void onSuccess(SimpleData dto) {

						
						OpenPageDataTracer.getInstance().endEvent("获取验证码按钮");

						// When the server reports failure, the user gets a confirm dialog with
						// the server's message; choosing OK switches typeTag to 3 and sends the
						// request again, and cancelling does nothing.
						if (!dto.isSuccTag()) {
								// The retry switches typeTag to 3 first, so the repeated request
								// and any later verification are sent with the new type.
								Runnable runnableOK = new Runnable() {
									@Override
									public void run() {
										typeTag = 3;
										executeSendMsm();
									}
								};
								Runnable runnableCancel = new Runnable() {
									@Override
									public void run() {
										
									}
								};
								DialogUtil
										.showComfire(UserLoginActivity.this,"提示",
													dto.getMsg(), 
													new String[] { "确定", "取消" }, 
													runnableOK, 
													runnableCancel);
							
						} else {
							// The server's message is shown even on success, before the lockout
							// starts.
							isSuccess=true;
							DialogUtil.showToast(UserLoginActivity.this,
									dto.getMsg());

							/**
							 * 60s重新获取!!
							 */
							new CountDownTimer(60000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									// Locking the phone field keeps the number from changing while
									// the code just sent is pending; both controls are disabled on
									// each tick, and the first tick comes right after start.
									userPhoneNumber.setEnabled(false);
									countDowmNumber.setEnabled(false);
									countDowmNumber.setText("获取验证码 "
											+ millisUntilFinished / 1000);

								}

								@Override
								public void onFinish() {
									// When the countdown ends, both controls are unlocked and the
									// button label returns to its plain text so a new code can be
									// requested.
									userPhoneNumber.setEnabled(true);
									countDowmNumber.setEnabled(true);
									countDowmNumber.setText("获取验证码");
								}
							}.start();
						}

					}

					// On a request error the controls are re-enabled and the button shows a
					// failure label, leaving the user free to edit the number and try again.
					protected void onError(int code, String message) {

						OpenPageDataTracer.getInstance().endEvent("获取验证码按钮");
						
						DialogUtil.showToast(UserLoginActivity.this, message);
						userPhoneNumber.setEnabled(true);
						countDowmNumber.setEnabled(true);
						countDowmNumber.setText("获取验证码失败");
						isSuccess=false;
					}
				});
		return isSuccess;

	}
	
	/**
	 * 登录后根据是否需要完善昵称跳转到相应页面
	 */
	private void setnickname() {
		// Read fresh from the session, since the login callbacks have just updated it.
		infoDTO = SessionManager.getInstance().getUserInfo(UserLoginActivity.this);
		// Users who still need a nickname are marked as non-real users and sent to the web page
		// that completes their info. All other users are marked real and go to QAHomeActivity.
		if (infoDTO.needCompleteNickNameTag == true) {
			
			OpenPageDataTracer.getInstance().endEvent("进入信息完善页面");
			
			/**
			 * 信息未完善，标记为非正式用户登录
			 */
			SessionManager.getInstance().setIsRealUserLogin(UserLoginActivity.this,
					false);
			
			String title = "完善个人信息";
			// Page flags for the web helper; the URL is the WAP base, then the completion path,
			// then the user's uuid.
			String[] s = {"showtopbar","takeovertopbar","hidebottombar","plusparams"};
			ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL + "qaCompleteUserInfo/"+infoDTO.getUuid(), title, s, new NameValuePair[0]);
			 
		} else {
			
			OpenPageDataTracer.getInstance().endEvent("进入主页面");
			
			/**
			 * 标记为正式用户登录
			 */
			SessionManager.getInstance().setIsRealUserLogin(UserLoginActivity.this,
					true);
			Bundle bundle = new Bundle();
			// Opens the home screen with an empty bundle; this screen is not finished here.
			ActivityUtil.jump(UserLoginActivity.this, QAHomeActivity.class, 0, bundle);
		}
	}
	
	/**
	 * Reloads the session user and opens the nickname-and-phone screen only when
	 * needCompleteTelAndNickNameTag is set; otherwise it does nothing.
	 */
	private void setNicknameAndPhone() {
		infoDTO = SessionManager.getInstance().getUserInfo(UserLoginActivity.this);
		if (infoDTO.needCompleteTelAndNickNameTag == true) {

			Bundle bundle = new Bundle();
			ActivityUtil.jump(UserLoginActivity.this, QaUserSetNiceNameAndPhoneActivity.class, 0, bundle);
		} 
	}

}
