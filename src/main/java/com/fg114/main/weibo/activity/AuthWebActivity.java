/*
 * Calls currentWeiboUtil.authorize with itself as the activity, then finishes at once.
 * currentWeiboUtil must be set before the screen starts, or onCreate throws.
 */
package com.fg114.main.weibo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fg114.main.weibo.WeiboUtil;

/**
 * QQ sign-in (the provider's authorization). The caller sets currentWeiboUtil first; the outcome goes
 * through CommonObservable to CommonObserver.WeiboAuthResultObserver, and the screen closes.
 */
public class AuthWebActivity extends Activity {
	public static WeiboUtil currentWeiboUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentWeiboUtil.authorize(this);
		finish();
	}
}
