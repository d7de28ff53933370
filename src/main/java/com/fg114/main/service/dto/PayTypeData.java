package com.fg114.main.service.dto;

/**
 * typeTag defaults to 0, which is none of the listed codes.
 */
public class PayTypeData {

	/**
	 * 支付类型id：<br>
	 * 1 支付适用的银行<br>
	 * 2 安全提示<br>
	 * 3 支付失败<br>
	 * 4 微信支付<br>
	 * 
	 */
	public int typeTag;

	//页面标题
	public String title;

	//页面提示
	public String hint;


}
