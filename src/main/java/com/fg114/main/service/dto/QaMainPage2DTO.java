/*
 * Q&A main page data: navigation buttons, a question list and an unread-message bubble.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答分类
 * 
 * 
 */
public class QaMainPage2DTO {

    public List<QaMainPageNavBtnData> navList;

    public QaQuestionList2DTO questionDTO;

    //气泡
    public QaBubbleData bubbleData;
}
