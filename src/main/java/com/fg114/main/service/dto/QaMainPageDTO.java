/*
 * Q&A main page data that holds only the question list.
 */
package com.fg114.main.service.dto;

/**
     * 问答分类
     * 
     */
public class QaMainPageDTO {
    public QaQuestionListDTO questionDTO;
}
