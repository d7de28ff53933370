package com.fg114.main.service.dto;

/**
 * 选择优惠券页面
 * 
 * 
 */
public class CouponPanelData {

    //优惠券说明
    public String couponName;

    //优惠券提示
    public String couponHint;

    //倒计时按钮名字
    public String countDownHint;

    //优惠券唯一标识，提交时使用
    public String uuid;

    //是否有倒计时器显示的页面，true显示倒计时按钮
    public boolean countDownTag;

    //该数值递减到0时，业务完成
    public long remainSeconds;
}
