/*
 * Home page ad list built on BaseDTO; the list starts empty.
 */
package com.fg114.main.service.dto;

import java.util.ArrayList;
import java.util.List;

public class MainPageMsgListDTO extends BaseDTO {

	//广告列表
	public List<MainPageAdvData> advList = new ArrayList<MainPageAdvData>();


}
