package com.fg114.main.service.dto;

/**
 * 发送订单后返回的结果
 * 
 * 
 */
public class CommonPostPayResultData {

    //付款方式
    public String kqInfo;

    //订单号
    public String orderId;

    //支付宝信息
    public String aliPayInfo;

    //支付宝网页支付地址
    public String wapAliPayUrl;

    //支付宝信用卡网页支付地址
    public String wapAliPayCreditCardUrl;

    //微信支付信息
    public String weixinInfo;

    //通用网页支付地址
    public String wapUrl;

    //银联支付XML数据
    public String unionPayXml;

    //下订单消息提示框
    public String errorHint;

    //特殊操作密码校验是否通过
    public boolean chkPassTag;
}
