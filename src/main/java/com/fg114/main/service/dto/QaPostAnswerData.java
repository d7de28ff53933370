package com.fg114.main.service.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑回答
 * 
 * 
 */
public class QaPostAnswerData {

    //推荐餐厅ID
    public String restId = "";

    //详情
    public String detail = "";

    //图片ID
    public List<String> picIdList = new ArrayList<String>();

    //推荐餐厅名称
    public String restName = "";

    //图片信息（与图片ID对应上）
    public List<CommonPicData> list = new ArrayList<CommonPicData>();
}
