package com.fg114.main.service.dto;

/**
 * Carrier entry; the string fields default to null and selTag to false.
 */
public class CarrierData {

	// 运营商名称
	public String name ;

	//运营商图标
	public String iconUrl;

	//短信内容
	public String smsMsg ;

	//电话，用来比较和上一次使用的运营商
	public String tel;

	//选中标志
	public boolean selTag;

	//UUID
	public String uuid;


}
