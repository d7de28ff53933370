package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答详情－－－回答层－－回答(推荐/广告层)
 * 
 * 
 */
public class QaAnswerRecomData2 {

    //餐厅列表项的数据
    public RestListData restData;

    //推荐菜名
    public String detail;

    //餐厅名称（广告）
    public String restNameForAd;

    //详情（广告）
    public String detailForAd;

    //图片
    public List<CommonPicData> picList;

    //忽略以上数据，使用HTML文本
    public boolean onlyShowHtmDetailTag;

    //推荐餐厅ID
    public String restId;

    //推荐餐厅名称
    public String restName;
}
