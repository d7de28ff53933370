/*
 * Builds the settings screen inside the frame layout inherited from MainFrameActivity and connects
 * its logout row to logout(). Logging out is a single server call through CommonTask. Only a
 * successful call clears the local session and restarts the app at the guide screen. A failed call
 * leaves the user logged in and shows the server's message.
 */
package com.fg114.main.app.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.NewFeaturesLoginActivity;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

/**
 * Settings, opened from the home drawer. Logging out tells the server, clears the session and
 * starts over at the guide screen.
 */
public class APPSettingActivity extends MainFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		getTvTitle().setText("系统设置");
		getBtnGoBack().setVisibility(View.VISIBLE);
		// The layout is inflated without a parent and added to the main layout at the end, filling
		// it in both directions.
		View contextView = getLayoutInflater().inflate(R.layout.app_settings, null);
		contextView.findViewById(R.id.app_settings_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				logout();
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void logout() {
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.logout);
		CommonTask.request(request, "正在退出...", new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				// The login flag and user info are reset before the guide screen starts, so that
				// screen already finds the session logged out. An empty UserInfoDTO replaces the
				// old user info rather than null.
				SessionManager.getInstance().setIsUserLogin(APPSettingActivity.this, false);
				SessionManager.getInstance().setUserInfo(APPSettingActivity.this, new UserInfoDTO());
				// The screens of the logged-in user are dropped; the guide starts a new task.
				Intent intent = new Intent(APPSettingActivity.this, NewFeaturesLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}

			@Override
			protected void onError(int code, String message) {
				// On failure nothing local changes: the user stays logged in and only the server's
				// message is shown.
				DialogUtil.showToast(APPSettingActivity.this, message);
			}
		});
	}
}
