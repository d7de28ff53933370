/*
 * One home page button: label, colours, icon, bubble count and style, and the action a tap
 * triggers.
 */
package com.fg114.main.service.dto;

public class MainPageBtnData {
    
    public String name;
    
    public String nameColor;

    public String hint;/**
     * 小气泡上的提示
     */

    public String bgColor;/**
     * 背景色
     */

    public String iconUrl;

    /**
     * Values per the comment below: 1 opens a built-in page, 2 places a call, 3 opens the external
     * URI held in actionXmsUrl.
     */
    public int actionTypeTag;/**
     * 操作类型，1为内置页面（actionXmsUrl为空），2为拨打电话（iconUrl为电话），3为外部URI
     */

    public String actionXmsUrl;// 当actionTypeTag=1时，为空，=3时为外部URI

    //拨打的电话号码
    public String tel;

    //唯一标识
    public String uuid;
    
    public int bubbleNum;//气泡次数
    
    public boolean bubbleDotStyleTag;//气泡是否小圆点样式

}
