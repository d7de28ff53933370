/*
 * Questions matching typed keywords, used for auto-complete suggestions.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 *  自动补全获取相关问题
 * 
 * 
 */
public class QaKeywordsSearchQuestionListDTO {

    public List<QaKeywordsSearchQuestionListData> list;

}
