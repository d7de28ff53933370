package com.fg114.main.service.dto;

/**
 * 气泡气泡
 * 
 * 
 */
public class QaBubbleData {

    //未读消息数，0表示没有，不显示气泡
    public int mailNum;
}
