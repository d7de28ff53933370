/*
 * One action button on an order detail page, with its icon, link, type, receipt hint, forwarding
 * flag, share data and enabled flag.
 */
package com.fg114.main.service.dto;

/**
 * 订单详情拉力赛-操作按钮
 * 
 * 
 */
public class OrderFuncBtnData {

    public String name;

    //图标URL
    public String iconUrl;

    //点击操作链接（类似广告页地址）
    public String actionXmsUrl;

    //类型标记1
    public int typeTag;

    //特殊标记1：上传小票需要工作人员确认（圈热）
    public String uploadReceiptHint;

    //特殊标记2：需要转发
    public boolean needFlashTag;
    public ShareInfoData shareInfoData;

    //按钮可用标记
    public boolean enableTag;
}
