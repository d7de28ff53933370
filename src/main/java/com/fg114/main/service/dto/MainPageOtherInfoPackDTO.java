package com.fg114.main.service.dto;

/**
 * 首页其他信息
 */
public class MainPageOtherInfoPackDTO {

    //订单状态
    public OrderHintPackData orderHintPackData;

    //气泡提示
    public BubbleHintData bubbleHintData;
}
