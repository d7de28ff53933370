package com.fg114.main.service.dto;

/**
 * 各种按钮上的小气泡的个数 ，0表示没有
 * 
 */
public class BubbleHintData {

    // ---------我的订桌
    /**
     * 我的订桌，其中订桌芙蓉券及可用券数字显示在这里
     */
    public int orderNum;

    // ---------我的评论(推荐）
    // ---------我的留言（推荐）
    /**
     * 推荐评论未读消息数
     */
    public int recomCommentNum;

    /**
     * 未读消息数
     */
    public int mailNum;

    // 今日达订单数
    public int todayRewardNum;

    // 外卖订单数目
    public int takeoutOrderNum;

}
