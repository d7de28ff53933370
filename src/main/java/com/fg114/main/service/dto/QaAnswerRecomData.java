package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答详情－－－回答层－－回答(推荐/广告层)
 * 
 * 
 */
public class QaAnswerRecomData {

    //推荐餐厅ID
    public String restId;

    //推荐餐厅名称
    public String restName;

    //详情（推荐理由）
    public String detail;

    //餐厅名称（广告）
    public String restNameForAd;

    //详情（广告）
    public String detailForAd;

    //图片
    public List<CommonPicData> picList;
}
