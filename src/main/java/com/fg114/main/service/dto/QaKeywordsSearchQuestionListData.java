/*
 * One auto-complete suggestion: a question's id and title.
 */
package com.fg114.main.service.dto;

/**
 *  自动补全获取相关问题 
 * 
 * 
 */
public class QaKeywordsSearchQuestionListData {

    public String uuid;

    public String title;
    
}
