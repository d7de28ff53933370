package com.fg114.main.service.dto;

/**
 * Restaurant list item.
 */
public class RestListData {

    // Restaurant id
    public String restId;

    // Restaurant name
    public String restName;

    // Restaurant picture URL
    public String picUrl;

    // Promotion icon: 1 coupon, 2 discount, 3 and 4 two kinds of mibi, 5 black-gold; others none
    public int iconTag;

    // Promotion icon text
    public String iconTitle;

    // Overall rating (stars)
    public double overallNum;

    // Average price, display text
    public String avgPrice;

    // Short description (dish type)
    public String describe;

    // Distance, display text
    public String distance;

    // Nested list data
    public TopRestListDTO dto;
}
