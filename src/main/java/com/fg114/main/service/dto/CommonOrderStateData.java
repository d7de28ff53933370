/*
 * Order status prompt: title, message, button text, icon, order detail page link and a success
 * flag.
 */
package com.fg114.main.service.dto;

/**
 * 订单状态数据
 * 
 */
public class CommonOrderStateData {

    //提示title
    public String title;

    public String msg;

    //评论状态按钮上的文字
    public String btnName;

    //评论状态图标
    public String iconUrl;

    //订单详情URL
    public String orderDetailWapUrl;

    //操作成功标记
    public boolean succTag;
}
