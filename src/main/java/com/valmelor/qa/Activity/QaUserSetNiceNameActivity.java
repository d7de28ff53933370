/*
 * Lets the user view and change their nickname, then return to QAHomeActivity. refreshUI fills the
 * label from SessionManager's UserInfoDTO on every resume. Tapping the name row opens a popup
 * editor, and a changed, non-empty entry goes to the server through executeSendNikeNameNumber,
 * whose onSuccess updates infoDTO, reloads the label and sets isNikeNameSuccess. The header back
 * button and the hardware back key set the session's login flag to false, while 完成 sets it to true
 * unless a nickname change has already succeeded.
 */
package com.valmelor.qa.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

public class QaUserSetNiceNameActivity extends MainFrameActivity {
	
	private static final String TAG ="QaUserSetNiceNameActivity";
	private boolean debug = false;
	
	private LayoutInflater  mInflater;
	private View            contextView;
	private RelativeLayout userNameLayout;	//用户名
	private TextView userName;
	
	private UserInfoDTO infoDTO;
	/**
	 * Holds the value of the fromSmsLoginActivity extra when that key is present, and null
	 * otherwise.
	 */
	private String fromtag;
	
	/**
	 * Set by the server callbacks in executeSendNikeNameNumber. 完成 checks it to decide whether the
	 * nickname still has to be sent.
	 */
	boolean isNikeNameSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		OpenPageDataTracer.getInstance().enterPage("账户设置", "");
		// getExtras must not return null here, because containsKey is called on it directly.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("fromSmsLoginActivity")) {
		    fromtag   = bundle.getString("fromSmsLoginActivity");
		}
		// Loaded before initComponent, and reloaded through refreshUI on every resume.
		infoDTO = SessionManager.getInstance().getUserInfo(this);
		initComponent();
	}
	
	@Override
	public void onRestart() {
	    super.onRestart();
	}

	private void initComponent() {
	    	
	    getTvTitle().setText("修改昵称");
		getBtnGoBack().setText("返回");
		getBtnOption().setText("完成");
		getBtnOption().setVisibility(View.VISIBLE);
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contextView = mInflater.inflate(R.layout.qa_set_nickname, null);
		
		userNameLayout   = (RelativeLayout)contextView.findViewById(R.id.user_name_layout);
		userName      = (TextView)contextView.findViewById(R.id.user_name);
	    
	    getMainLayout().addView(contextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	     
	    
	    // The whole name row opens the editor seeded with the label's current text, and type 0
	    // selects the nickname case in showDialog.
	    userNameLayout.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            ViewUtils.preventViewMultipleClick(v, 1000);
	            showDialog("添加昵称",QaUserSetNiceNameActivity.this.userName, 0);
	        }
	    });
	    
	    
	    getBtnGoBack().setOnClickListener(new View.OnClickListener() {

	    	@Override    
	    	public void onClick(View arg0) {
	    	    
	    	    // Leaving by the header back button marks the user as not logged in before going
	    	    // home.
	    	    SessionManager.getInstance().setIsUserLogin(ContextUtil.getContext(), false);
	    	    finish();
	    	    returnToActivity(QAHomeActivity.class);
                
	    	}
	    });
	    
	    
	    getBtnOption().setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View arg0) {
                
                // After a confirmed change it just goes home. Otherwise it marks the user as
                // logged in and sends the nickname held in infoDTO, which may be unchanged, before
                // leaving.
                if(isNikeNameSuccess){
                    finish();
                    returnToActivity(QAHomeActivity.class);
                }else{
                    SessionManager.getInstance().setIsUserLogin(ContextUtil.getContext(), true);
                    executeSendNikeNameNumber(infoDTO.getNickName());
                    finish();
                    returnToActivity(QAHomeActivity.class);    
                }
                
            }
        });

	    
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Re-reading on each resume keeps the label in step with SessionManager when other screens
	    // change the user data.
	    refreshUI();
	}
	private void refreshUI(){
	    infoDTO = SessionManager.getInstance().getUserInfo(this);
        userName.setText(infoDTO.getNickName());
	}
	
	/**
     * 展现编辑用户信息dialog
     * @param title
     */
    public void showDialog(final String title, final TextView textView, final int type){
        
        // type picks the field to change. Only 0, the nickname, has a case, so any other value
        // just closes the dialog after the input checks.
        DialogUtil.showDialog(QaUserSetNiceNameActivity.this, R.layout.person_name_dialog_layout, new DialogUtil.DialogEventListener() {
            
            @Override
            public void onInit(View contentView, final PopupWindow dialog) {
                TextView person_title   = (TextView)contentView.findViewById(R.id.person_title);
                final EditText person_content = (EditText)contentView.findViewById(R.id.person_content);
                Button person_ok        = (Button)contentView.findViewById(R.id.person_ok);
                Button person_no        = (Button)contentView.findViewById(R.id.person_no);
                
                person_title.setText(title);
                person_content.setText(textView.getText().toString());
                
                person_ok.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ViewUtils.preventViewMultipleClick(v, 1000);
                        final String input_message = person_content.getText().toString();
                        // Empty input shows a toast and keeps the dialog open. Input equal to the
                        // current label counts as no change and closes the dialog without a
                        // request.
                        if(TextUtils.isEmpty(input_message)){
                            DialogUtil.showToast(QaUserSetNiceNameActivity.this, "输入的信息不能为空");
                        }else{
                            if(textView.getText().toString().equals(person_content.getText().toString())){
                                DialogUtil.showToast(QaUserSetNiceNameActivity.this, "您没有修改信息");
                                dialog.dismiss();
                            }else{
                                switch (type) {
                                    case 0:
                                        // 昵称: the label follows in onSuccess, once the server has taken it
                                        executeSendNikeNameNumber(input_message);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }
                    }
                });
                person_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.showToast(QaUserSetNiceNameActivity.this, "您取消了操作");
                        dialog.dismiss();
                    }
                });
            }
        });
    }  
    
    
    /**
     * Sends nickName with the changeUserNickName API. onSuccess stores it in infoDTO and reloads
     * the label, onError shows the server's message, and both callbacks update isNikeNameSuccess.
     */
    public boolean executeSendNikeNameNumber(final String nickName) {
        ServiceRequest request = new ServiceRequest(ServiceRequest.API.changeUserNickName);
        request.addData("nickName", nickName);

        CommonTask.request(request, "正在提交...", new CommonTask.TaskListener<Void>() {

            @Override
            protected void onSuccess(Void dto) {
                
                infoDTO.setNickName(nickName);
                refreshUI();
                isNikeNameSuccess = true; 
            }

            @Override
            protected void onError(int code, String message) {
                DialogUtil.showToast(QaUserSetNiceNameActivity.this, message);
                isNikeNameSuccess = false; 
            }
        });
        return isNikeNameSuccess;
    }
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only clears the login flag here. Returning true without calling super stops the
        // default back handling, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            SessionManager.getInstance().setIsUserLogin(ContextUtil.getContext(), false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
