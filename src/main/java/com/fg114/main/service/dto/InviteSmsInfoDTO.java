package com.fg114.main.service.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Only templetList is pre-initialised; the other strings stay null and the numbers zero until set.
 */
public class InviteSmsInfoDTO {

	//饭局地址
	public String placeKey;

	//饭局半径
	public int placeRadius;

	//邀请人数
	public int placeNum;

	//饭局时间
	public String dinnerDate;

	//邀请人名字
	public String inviterName;

	//餐厅名字
	public String restName;

	//餐厅地址
	public String restAddress;

	//经度
	public double longitude;

	//纬度
	public double latitude;

	//短信邀请模板列表
	public List<InviteSmsTempletData> templetList = new ArrayList<InviteSmsTempletData>();

}
