/*
 * Collects a phone number, an SMS verification code and a nickname, then submits them to complete
 * the user's profile. Tapping the count-down label requests a code for a valid phone number and
 * starts a 60-second lockout. The option button checks all three fields and sends them together,
 * and success marks the user as logged in. Leaving the page, by the title back button or the
 * hardware back key, first calls the logout API and clears the local session before closing. The
 * fields typeTag, tel and isSuccess are shared between the code request and its callbacks.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.UserLoginTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

/**
 * 完善个人信息
 */
public class QaUserSetNiceNameAndPhoneActivity extends MainFrameActivity {

	// Debug
	@SuppressWarnings("unused")
  private boolean debug = false;

	private LayoutInflater mInflater;
	
	/**
	 * Raw, untrimmed text read when the count-down label is tapped; it is only used for the
	 * CheckUtil.isPhone test.
	 */
	private String phoneNumber;
	
	private EditText user_nick_name;		//昵称
	private EditText userPhoneNumber;		//手机号码
	private EditText inputValidateNumber;	//输入验证码码
	private TextView countDowmNumber;		//倒计时
	
	private View contextView;
	private UserInfoDTO infoDTO;
	
	/**
	 * Overwritten by executeSendMsm with the untrimmed phone text; executeSubmit declares its own
	 * local tel, which hides this field.
	 */
	private String tel;		//用户电话号码
	@SuppressWarnings("unused")
  private long typeTag = 1L;	//验证码请求类型
	
	/**
	 * Set once in onCreate from SessionManager.isRealUserLogin.
	 */
	private boolean hasLogined ;//用户是否登录
  private UserLoginTask userLoginTask;
  /**
   * Written by the code-request callbacks: true on a shown success message, false on error.
   */
  boolean isSuccess = false;
  /**
   * Kept in a field so onDestroy can cancel a running count-down.
   */
  private CountDownTimer countDownTimer;	//验证码倒计时

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
//		fg114应用程序
		Fg114Application.getInstance().addActivity(this);
//		获取Bundle对象以便接收intent参数
		Bundle bund = this.getIntent().getExtras();
		// When the network is unavailable, ShowErrorActivity is opened with the message under the
		// key "content".
		boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(this.getApplicationContext());// 判断网络是否可用
		if (!isNetAvailable) {
			Bundle bundle = new Bundle();
			bundle.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bundle);
		}
		
		hasLogined = SessionManager.getInstance().isRealUserLogin(this);
		
		initComponent();		
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching this page's views after it is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
  @Override
  protected void onResume() {
  	super.onResume();  	
  	// Reloaded on every resume, so it follows session changes made while the page was in the
  	// background.
  	infoDTO = SessionManager.getInstance().getUserInfo(this);
  }

	private void initComponent() {
		getTvTitle().setText("完善个人信息");
		getBtnGoBack().setText(R.string.text_button_back);
		getBtnOption().setText("完成");
		getBtnOption().setVisibility(View.VISIBLE);
		
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added to the frame's main layout so that it fills it.
		contextView = mInflater.inflate(R.layout.qa_user_set_nicename_and_phone_activity, null);
		userPhoneNumber = (EditText) contextView.findViewById(R.id.user_phone_number);
		inputValidateNumber = (EditText) contextView.findViewById(R.id.input_validate_number);
		countDowmNumber = (TextView) contextView.findViewById(R.id.count_dowm_number);
		user_nick_name = (EditText) contextView.findViewById(R.id.user_nick_name);
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// Going back first asks the server to log out; only when that succeeds is the local
		// session cleared and the page closed, so on an error the page shows it and stays open.
		getBtnGoBack().setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ServiceRequest request = new ServiceRequest(ServiceRequest.API.logout);
				CommonTask
						.requestMutely(request, new CommonTask.TaskListener<Void>() {
							protected void onError(int code, String message) {
								DialogUtil.showToast(QaUserSetNiceNameAndPhoneActivity.this, message);
							}
							protected void onSuccess(Void dto) {
								// 注销
								SessionManager.getInstance().setIsUserLogin(QaUserSetNiceNameAndPhoneActivity.this, false);
								SessionManager.getInstance().setUserInfo(QaUserSetNiceNameAndPhoneActivity.this, new UserInfoDTO());
								QaUserSetNiceNameAndPhoneActivity.this.finish();
							}
						});
			}
		});
		// Submitting sends the trimmed phone, code and nickname together; an empty field shows a
		// toast and nothing is sent.
		getBtnOption().setOnClickListener(new OnClickListener() {
      public void onClick(View arg0) {
        //提交
        executeSubmit();
      }
    });
		countDowmNumber.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
      	// Ignores repeat taps for 1000 ms, so a quick double tap does not send two code requests.
      	ViewUtils.preventViewMultipleClick(v, 1000);
      	OpenPageDataTracer.getInstance().addEvent("获取验证码按钮");
        //点击获取验证码
      	phoneNumber = userPhoneNumber.getText().toString();
      	// Only a number accepted by CheckUtil.isPhone sends a request; anything else shows a toast
      	// and sends nothing.
      	if(CheckUtil.isPhone(phoneNumber)){
      		executeSendMsm();
      	}else{
      		DialogUtil.showToast(QaUserSetNiceNameAndPhoneActivity.this, "输入错误，请重新输入");
      	}
      }
    });
	}
	
	private void executeSubmit(){
	  // Trimming happens before the empty checks, so a field holding only spaces counts as empty.
	  // The checks run phone, then code, then nickname, so only the first missing field gets a
	  // toast.
	  String tel = userPhoneNumber.getText().toString().trim();
    String code = inputValidateNumber.getText().toString().trim();
    String nickName = user_nick_name.getText().toString().trim();
    if (CheckUtil.isEmpty(tel)) {
          DialogUtil.showToast(this, "请输入电话号码");
          return;
        }
   if(CheckUtil.isEmpty(code)){
          DialogUtil.showToast(this, "请输入验证码");
          return;
        }
    if(CheckUtil.isEmpty(nickName)){
      DialogUtil.showToast(this, "请输入昵称");
      return;
     }
	  
	  ServiceRequest request = new ServiceRequest(ServiceRequest.API.verifyTelCodeAndNickName);
    // 参数
    request.addData("code", code);
    request.addData("tel", tel);
    request.addData("nickName", nickName);
    // Shows "正在提交" while the request runs. On success the login flag is set through the
    // application context and the page closes; on error the server message is shown and the page
    // stays.
    CommonTask.request(request, "正在提交", new CommonTask.TaskListener<Void>() {
          @Override
          protected void onSuccess(Void dto) {
              SessionManager.getInstance().setIsUserLogin(ContextUtil.getContext(), true);
              finish();
          }

          @Override
          protected void onError(int code, String message) {
              DialogUtil.showToast(QaUserSetNiceNameAndPhoneActivity.this, message);
          }
    });
	}
	
	//发送验证码
    private boolean executeSendMsm() {
    	// The tracer event is closed with endEvent in both the success and the error callback.
    	OpenPageDataTracer.getInstance().addEvent("获取验证码按钮");
        ServiceRequest request = new ServiceRequest(ServiceRequest.API.sendVerifyCodeToTel);
        // Unlike executeSubmit, the phone text is sent here without trimming.
        tel = userPhoneNumber.getText().toString();
        request.addData("typeTag", typeTag);
        request.addData("tel", tel);
        CommonTask.request(request, "正在获取验证码", new CommonTask.TaskListener<SimpleData>() {
                @Override
                protected void onSuccess(SimpleData dto) {
                	OpenPageDataTracer.getInstance().endEvent("获取验证码按钮");
                	
                    // When typeTag is 2 and the server reports failure, a confirm dialog shows the
                    // server message. Confirming sets typeTag to 3 and requests again, and
                    // cancelling does nothing. Every other reply counts as success.
                    if (typeTag == 2 && !dto.isSuccTag()) {
                        DialogUtil.showComfire(QaUserSetNiceNameAndPhoneActivity.this, "提示", dto
                                .getMsg(), new String[] {"确定", "取消"}, new Runnable() {
                            @Override
                            public void run() {
                                typeTag = 3L;
                                executeSendMsm();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                    	isSuccess = true;
                        DialogUtil.showToast(QaUserSetNiceNameAndPhoneActivity.this, dto.getMsg());
                        // Runs for 60000 ms with a tick every 1000 ms. While it runs, the phone
                        // field and the label are disabled and the label shows the whole seconds
                        // left; for example, 45300 ms left shows "获取验证码 45". onFinish enables both
                        // again and restores the plain label.
                        countDownTimer = new CountDownTimer(60000, 1000) {                            
                            public void onTick(long millisUntilFinished) {                              
                              userPhoneNumber.setEnabled(false);
                              countDowmNumber.setEnabled(false);
                              countDowmNumber.setText("获取验证码 " + millisUntilFinished / 1000);
                            }
                            
                            public void onFinish() {                              
                              userPhoneNumber.setEnabled(true);
                              countDowmNumber.setEnabled(true);
                              countDowmNumber.setText("获取验证码");
                            }
                          }.start();
                          
                    }
                }

                @Override
                protected void onError(int code, String message) {
                	OpenPageDataTracer.getInstance().endEvent("获取验证码按钮");
                	
                    DialogUtil.showToast(QaUserSetNiceNameAndPhoneActivity.this, message);
                    // On failure, the phone field and the label are enabled again and show a
                    // failure text, so the user can edit the number and try again.
                    userPhoneNumber.setEnabled(true);
                    countDowmNumber.setEnabled(true);
                    countDowmNumber.setText("获取验证码失败");
                    
                    isSuccess = false;
                }
            });
            return isSuccess;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
		// The back key does the same as the title back button: it calls the logout API and closes
		// the page only on success. It returns true whatever the outcome, so the default back
		// handling never runs and a failed logout leaves the page open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ServiceRequest request = new ServiceRequest(ServiceRequest.API.logout);
			CommonTask
			.requestMutely(request, new CommonTask.TaskListener<Void>() {
				protected void onError(int code, String message) {
					DialogUtil.showToast(QaUserSetNiceNameAndPhoneActivity.this, message);
				}
				protected void onSuccess(Void dto) {
					// 注销
					SessionManager.getInstance().setIsUserLogin(QaUserSetNiceNameAndPhoneActivity.this, false);
					SessionManager.getInstance().setUserInfo(QaUserSetNiceNameAndPhoneActivity.this, new UserInfoDTO());
					QaUserSetNiceNameAndPhoneActivity.this.finish();
				}
			});
			result = true;
		} else {
			// Every other key goes to the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
