/*
 * Order summary shown at the top: diner, time, party size, restaurant, status and action buttons.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 最上方订单信息
 * 
 * 
 */
public class OrderHintData {

    public String orderId;

    public String restId;

    public String eaterName;

    public String eaterTel;

    public String reserveTime;

    /**
     * Party size is kept as text, not as a number.
     */
    public String peopleNum;

    public String restName;

    public String restAddress;

    public String iconUrl;

    public String statusName;

    /**
     * Codes per the comment below, for example 1 unconfirmed, 2 restaurant confirmed, 6 failed, 9
     * cancelled.
     */
    public int statusTag;/**
     * 1: 未确认 2: 餐厅确认 3: 全款已提交 4: 收到订金 5: 等待定餐（现等同3） 6: 订单失败 7: 谢绝 8: 订单过期 9: 撤销 10:
     * 是否抽奖
     */

    public String roomTypeName;

    public String cashCouponId;

    public List<OrderHintBtnData> btnList;
}
