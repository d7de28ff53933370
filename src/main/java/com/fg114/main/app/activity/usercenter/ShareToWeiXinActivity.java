/*
 * Builds the WeChat share screen from the intent's extras: the name, an editable text, the link
 * and an optional picture. When the WeChat app is missing, the screen shows a notice and never
 * adds the send button. Otherwise the send button puts the name in the subject and the edited text
 * plus the link in the body of an ACTION_SEND intent aimed at that app, then closes the screen.
 */
package com.fg114.main.app.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;
import com.valmelor.qa.wxapi.WeixinUtils;

/**
 * Share to WeChat: "BUNDLE_KEY_IS_LOGIN" 1 = a chat, 2 = moments. Shows the name ("restName"),
 * picture ("BUNDLE_REST_IMAGE_URL"), text ("BUNDLE_KEY_SHARE_DETAIL") and link
 * ("BUNDLE_REST_LINK_URL") and hands them to the WeChat app; without that app the screen says so.
 */
public class ShareToWeiXinActivity extends MainFrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// Only the title depends on the share kind. A value of 2 gives the moments title, and any
		// other value, including a missing key read as 0, gives the chat title. The sent intent is
		// the same for both.
		getTvTitle().setText(bundle.getInt("BUNDLE_KEY_IS_LOGIN") == 2 ? "分享到朋友圈" : "分享给微信好友");
		getBtnGoBack().setVisibility(View.VISIBLE);

		View contextView = getLayoutInflater().inflate(R.layout.share_weibo, null);
		final String name = bundle.getString("restName");
		final String link = bundle.getString("BUNDLE_REST_LINK_URL");
		String imageUrl = bundle.getString("BUNDLE_REST_IMAGE_URL");
		((TextView) contextView.findViewById(R.id.share_title)).setText(name);
		final EditText detail = (EditText) contextView.findViewById(R.id.share_detail);
		detail.setText(bundle.getString("BUNDLE_KEY_SHARE_DETAIL"));
		((TextView) contextView.findViewById(R.id.share_link)).setText(link);
		// The picture view is shown and loaded with center crop only when a non-empty URL is
		// given.
		if (!CheckUtil.isEmpty(imageUrl)) {
			MyImageView image = (MyImageView) contextView.findViewById(R.id.share_image);
			image.setVisibility(View.VISIBLE);
			image.setImageByUrl(imageUrl, true, 0, ScaleType.CENTER_CROP);
		}
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// This check runs before the send button is set up, so the return leaves a phone without
		// WeChat with no way to send.
		if (!WeixinUtils.isWeixinInstalled(this)) {
			TextView notice = (TextView) contextView.findViewById(R.id.share_notice);
			notice.setText("未安装微信客户端，无法分享");
			notice.setVisibility(View.VISIBLE);
			return;
		}
		getBtnOption().setText("发送");
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				// The WeChat app takes the text and lets the user pick the chat or moments.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("com.tencent.mm");
				intent.putExtra(Intent.EXTRA_SUBJECT, name);
				// The text is read at send time, so the user's edits are included. A null link
				// adds nothing; otherwise the link follows the text after one space, e.g. text
				// "hi" and link "L" give "hi L".
				intent.putExtra(Intent.EXTRA_TEXT, detail.getText() + (link == null ? "" : " " + link));
				startActivity(intent);
				finish();
			}
		});
	}
}
