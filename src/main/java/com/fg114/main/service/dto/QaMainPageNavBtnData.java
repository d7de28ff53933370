/*
 * One Q&A navigation button: icon, label and the link it opens.
 */
package com.fg114.main.service.dto;

/**
 * 问答主页－－－导航按钮
 * 
 * 
 */
public class QaMainPageNavBtnData {

    public String iconUrl;

    public String name;

    public String actionXmsUrl;
}
