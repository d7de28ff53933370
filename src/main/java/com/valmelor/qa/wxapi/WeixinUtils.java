/*
 * isWeixinInstalled asks PackageManager for the WeChat package, and WeixinLogin uses it only to
 * choose whether to show a toast. The login result is then always reported as a failure to
 * CommonObserver.WeiXinResultObserver.
 */
package com.valmelor.qa.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fg114.main.util.CommonObserver;
import com.fg114.main.util.DialogUtil;

/**
 * WeChat sign-in. It is done by the WeChat app, which this build does not talk to: the result is
 * always reported as a failure through CommonObservable (CommonObserver.WeiXinResultObserver
 * gets onComplete(false)); a missing WeChat app is also told by a toast.
 */
public class WeixinUtils {

	/** Whether the WeChat app is installed. */
	public static boolean isWeixinInstalled(Context ctx) {
		try {
			ctx.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void WeixinLogin(Activity activity) {
		if (!isWeixinInstalled(activity)) {
			DialogUtil.showToast(activity, "请先安装微信客户端");
		}
		// Reported on both paths, so a waiting sign-in screen always gets an answer.
		CommonObserver.WeiXinResultObserver.notifyResult(false);
	}
}
