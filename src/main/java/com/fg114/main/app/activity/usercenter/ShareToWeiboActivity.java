/*
 * Builds the Sina Weibo share screen. The text from the "weiboDetail" extra goes into an editable
 * field, and the send button hands the edited text to the weibo helper returned by
 * WeiboUtilFactory. The screen closes only when that share call returns true.
 */
package com.fg114.main.app.activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.util.ViewUtils;
import com.fg114.main.weibo.WeiboUtilFactory;
import com.valmelor.qa.R;

/**
 * Share to Sina Weibo. Shows the text to publish ("weiboDetail", editable) and hands it to the
 * Sina Weibo app; without that app the screen says so.
 */
public class ShareToWeiboActivity extends MainFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		getTvTitle().setText("分享到新浪微博");
		getBtnGoBack().setVisibility(View.VISIBLE);

		View contextView = getLayoutInflater().inflate(R.layout.share_weibo, null);
		final EditText detail = (EditText) contextView.findViewById(R.id.share_detail);
		final TextView notice = (TextView) contextView.findViewById(R.id.share_notice);
		Bundle bundle = getIntent().getExtras();
		// When the screen is opened without extras, the field simply starts empty.
		if (bundle != null) {
			detail.setText(bundle.getString("weiboDetail"));
		}
		getBtnOption().setText("发送");
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				// A false result keeps the screen open with the notice shown, so the user's edited
				// text stays in the field.
				if (WeiboUtilFactory.getWeiboUtil(1).share(ShareToWeiboActivity.this, detail.getText().toString())) {
					finish();
				} else {
					notice.setText("未安装新浪微博客户端，无法分享");
					notice.setVisibility(View.VISIBLE);
				}
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
