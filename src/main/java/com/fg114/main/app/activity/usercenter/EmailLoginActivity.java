/*
 * Shows an email-and-password login form inside the shared main frame and sends the entered values
 * to the email login API. onCreate checks the network and builds the form. A tap on submit runs
 * executeSubmit, which checks both fields and sends the request. On success the user is marked as
 * logged in, this screen closes and the QA home activity is returned to, while the forgot-password
 * link opens a web page instead.
 */
package com.fg114.main.app.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Settings;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

import org.apache.http.NameValuePair;

public class EmailLoginActivity extends MainFrameActivity {
    
    private LayoutInflater mInflater;
    /**
     * Root of the inflated form; the field lookups in initComponent search it, and it is added to
     * the main layout at the end of that method.
     */
    private View contextView;
    private EditText email_login_name,email_login_password;
    private Button email_login_submit_bnt;
    private TextView forget_login_password;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records entry to this page for analytics; onRestart repeats it because onCreate does not
        // run again when the screen comes back.
        OpenPageDataTracer.getInstance().enterPage("邮箱登录","");
        Bundle bund = this.getIntent().getExtras();
        // 判断网络是否可用
        boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(getApplicationContext());
        // When offline, the incoming extras are replaced by a fresh bundle holding only the
        // message for the error screen; onCreate still goes on to build the form afterwards.
        if (isNetAvailable == false) {
            bund = new Bundle();
            bund.putString("content", this.getString(R.string.text_info_net_unavailable));
            ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
        }
        initComponent();
    }
    
	@Override
	public void onRestart() {
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("邮箱登录","");
	}
    private void initComponent (){
    	getTvTitle().setText("邮箱登录");
    	getBtnGoBack().setVisibility(View.VISIBLE);
    	getBtnOption().setVisibility(View.INVISIBLE);
    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's XML layout params are dropped; the size is set
		// to fill the parent when it is added.
		contextView = mInflater.inflate(R.layout.email_login_activity, null);
		email_login_name = (EditText)contextView.findViewById(R.id.email_login_name);
		email_login_password = (EditText)contextView.findViewById(R.id.email_login_password);
		email_login_submit_bnt = (Button)contextView.findViewById(R.id.email_login_submit_bnt);        
		forget_login_password = (TextView)contextView.findViewById(R.id.forget_login_password);
		email_login_submit_bnt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Blocks repeat taps for 1000 ms, so one quick double tap sends a single login
				// request.
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("登录按钮");
				executeSubmit();
			}
			
		});
		forget_login_password.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				OpenPageDataTracer.getInstance().addEvent("忘记密码按钮");
				// The forgot-password web page is built from the WAP base URL plus this path, and
				// opened with these option flags, a title and an empty parameter array.
				String[] options = new String[] { "showtopbar", "takeovertopbar", "hidebottombar", "plusparams" };
				String path = "login/forgetpwd";
	            String title = "忘记密码";

	            ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL+path, title, options, new NameValuePair[0]);
			}
			
		});      
		// The form fills the frame's main layout in both directions.
		getMainLayout().addView(contextView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }
    //提交信息
    private void executeSubmit(){
    	String email = email_login_name.getText().toString();
    	String password = email_login_password.getText().toString();
    	if (CheckUtil.isEmpty(email)) {
			DialogUtil.showToast(this, "请输入邮箱");
			return;
		}
    	
		if (CheckUtil.isEmpty(password)) {
			DialogUtil.showToast(this, "请输入密码");
			return;
		}
		// The entered values go out under the keys "email" and "pwd".
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.loginByEmail);
        request.addData("email", email);
        request.addData("pwd", password);
        // "正在提交" is the progress text shown while the task runs; the listener is typed Void, so
        // success carries no data.
        CommonTask.request(request, "正在提交", new CommonTask.TaskListener<Void>() {
            @Override
            protected void onSuccess(Void dto) {
            	//登录成功后
            	SessionManager.getInstance().setIsUserLogin(ContextUtil.getContext(), true);
            	EmailLoginActivity.this.finish();
            	returnToActivity(QAHomeActivity.class);
            }
            @Override
            protected void onError(int code, String message) {
                // Failures go only to the base listener; nothing here is cleared, so the form
                // stays filled for another try.
                super.onError(code, message);
            }
        });
    }
}
