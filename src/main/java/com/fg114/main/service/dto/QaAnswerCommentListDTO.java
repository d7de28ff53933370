/*
 * Comments on one answer plus a total count, built on BaseDTO.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答详情－－－回答评论层
 * 
 */
public class QaAnswerCommentListDTO extends BaseDTO {

    public int totalNum;

    //评论
    public List<QaAnswerCommentData> list;

}
