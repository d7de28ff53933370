/*
 * Calls currentWeiboUtil.authorize with itself as the activity and finishes immediately. The
 * static currentWeiboUtil must be assigned before this screen starts, or onCreate throws.
 */
package com.fg114.main.weibo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.fg114.main.weibo.WeiboUtil;

/**
 * Sina Weibo sign-in (single sign-on through the Sina Weibo app). The caller sets currentWeiboUtil first; the outcome goes
 * through CommonObservable to CommonObserver.WeiboAuthResultObserver, and the screen closes.
 */
public class SinaSSOAuthActivity extends Activity {
	public static WeiboUtil currentWeiboUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentWeiboUtil.authorize(this);
		finish();
	}
}
