package com.fg114.main.service.dto;

/**
 * 最上方订单信息的包装类
 * 
 * 
 */
public class OrderHintPackData extends BaseDTO {

    //订单ID，存订单ID，或为""（如果未完成）或"null"（如果没有订单）
    public String orderId;

    //是否有等待评价的订单
    public boolean haveOrderHintTag;
}
