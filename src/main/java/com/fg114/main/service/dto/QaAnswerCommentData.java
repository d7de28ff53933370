/*
 * One comment on an answer: id, text and the commenting user's data.
 */
package com.fg114.main.service.dto;

/**
 * 回答评论
 * 
 * 
 */
public class QaAnswerCommentData {

    public String uuid;

    //回答评论内容（文字）
    public String detail;

    //用户操作数据
    public QaUserActionData userActionData;
}
