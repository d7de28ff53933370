/*
 * Short order summary: id, status text and icon, reservation info and restaurant.
 */
package com.fg114.main.service.dto;

public class OrderHintData2 {

    public String orderId;

    public String statusName;

    public String statusIconUrl;

    public String reserveInfo;

    public String restName;

    public String restId;
}
