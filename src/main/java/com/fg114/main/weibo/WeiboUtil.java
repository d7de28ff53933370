/*
 * Wraps one provider by display name and app package; the instances come from WeiboUtilFactory.
 * isClientInstalled asks PackageManager whether the package exists. authorize always ends by
 * reporting failure to CommonObserver.WeiboAuthResultObserver, after a toast whose text depends on
 * whether the app is present. requestWeiboShare routes to authorize with the top screen. share
 * sends a plain-text ACTION_SEND intent aimed at the provider's package.
 */
package com.fg114.main.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.util.CommonObserver;
import com.fg114.main.util.DialogUtil;

/**
 * Sina Weibo (kind 1) or Tencent QQ (kind 2), services of the provider's own app. Sharing hands
 * the text to that app. Authorization (sign-in, or binding for sharing) needs the provider's SDK,
 * which this build does not have: it is reported as failed through CommonObservable
 * (CommonObserver.WeiboAuthResultObserver gets onComplete(false)), with a toast that says why.
 */
public class WeiboUtil {

	private final String name;
	private final String packageName;

	/**
	 * Package-private, so only classes in this package such as WeiboUtilFactory create instances.
	 */
	WeiboUtil(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	private boolean isClientInstalled(Activity activity) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, and that is
			// turned into false.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Authorizes the app with the provider: the work of the sign-in screens SinaSSOAuthActivity
	 * and AuthWebActivity, and of requestWeiboShare.
	 */
	public void authorize(Activity activity) {
		if (isClientInstalled(activity)) {
			DialogUtil.showToast(activity, "当前版本暂不支持" + name + "授权");
		} else {
			DialogUtil.showToast(activity, "请先安装" + name + "客户端");
		}
		// The result is sent after the toast on both branches, so a listener hears back once per
		// call.
		CommonObserver.WeiboAuthResultObserver.notifyResult(false);
	}

	/**
	 * Binds the account for sharing, from the screen on top. extras are not needed.
	 */
	public void requestWeiboShare(Bundle extras) {
		// extras is unused; getCurrentTopActivity supplies the activity for the toast and the
		// install check.
		authorize(MainFrameActivity.getCurrentTopActivity());
	}

	/**
	 * Hands text to the provider's app to publish (ShareToWeiboActivity); without the app, a toast
	 * says so. Returns whether the app was opened.
	 */
	public boolean share(Activity activity, String text) {
		if (!isClientInstalled(activity)) {
			DialogUtil.showToast(activity, "请先安装" + name + "客户端");
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage sends the intent only to the provider's app instead of offering a chooser.
		// The install check above turns an absent app into a toast.
		intent.setPackage(packageName);
		activity.startActivity(intent);
		return true;
	}
}
