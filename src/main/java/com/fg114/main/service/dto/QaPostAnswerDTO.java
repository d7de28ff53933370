package com.fg114.main.service.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑回答
 * 
 * 
 */
public class QaPostAnswerDTO {

    //问题ID
    public String questionId = "";

    //回答列表
    public List<QaPostAnswerData> answerList = new ArrayList<QaPostAnswerData>();
}
