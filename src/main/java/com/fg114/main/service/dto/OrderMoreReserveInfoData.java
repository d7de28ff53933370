package com.fg114.main.service.dto;

/**
 * 更多预定信息
 * 
 * 
 */
public class OrderMoreReserveInfoData {

    //名字
    public String name;

    //描述
    public String detail;
}
