/*
 * Holds one shared WeiboUtil per provider. getWeiboUtil maps kind 1 to Sina and every other value
 * to Tencent.
 */
package com.fg114.main.weibo;

/**
 * Gives the WeiboUtil of a provider: 1 = Sina Weibo, 2 = Tencent QQ.
 */
public class WeiboUtilFactory {

	private static final WeiboUtil SINA = new WeiboUtil("新浪微博", "com.sina.weibo");
	private static final WeiboUtil TENCENT = new WeiboUtil("QQ", "com.tencent.mobileqq");

	public static WeiboUtil getWeiboUtil(int kind) {
		return kind == 1 ? SINA : TENCENT;
	}
}
