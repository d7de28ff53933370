package com.fg114.main.service.dto;

/**
 * 下方按钮信息
 * 
 * 
 */
public class OrderHintBtnData {

    public String name;

    /**
     * Each Javadoc here trails its field, so tools attach it to the next field.
     */
    public int typeTag;/**
     * 1: 转转发 2: 点击后跳转到饭约详情页面 3: 点击后跳转到订单详情页面 4: 确认小票 5: 获取二维码
     */

    public String hint;/**
     * 如：邀请好友帮你砍，约到1桌，该金额全退
     */

    public String iconUrl;

    public String btnActionUrl;

    public boolean needFlashTag;/**
     * 是否需要闪烁标志
     */

    public boolean enableTag;/**
     * 是否可用
     */
}
