/*
 * One home page response: three button lists, a daily shop list and ad messages.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 每日一店
 */
public class MainPageInfoPack5DTO {
    public List<MainPageBtnData> mainFuncBtnList; // 主要功能区按钮
    public List<MainPageBtnData> extFuncBtnList; // 活动扩展功能区按钮
    public List<MainPageBtnData> secFuncBtnList; // 二级功能区按钮
    public List<RestListData> restList; // 每日一店列表
    /**
     * Seconds the client waits before requesting this data again.
     */
    public int nextQueryInterval;// 每隔多少秒请求一次
    public MainPageMsgListDTO mainPageMsgListDTO;   //广告信息
}
