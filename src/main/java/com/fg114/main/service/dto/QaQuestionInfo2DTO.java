/*
 * Question detail with title, thread, text, type tag, tag list, share data and QaAnswerData2
 * answers. It also holds favourite and comment counts and the viewer's flags for the close,
 * report, nickname and reply controls.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答详情〈Activity〉－－第二代
 * 
 * 
 */
public class QaQuestionInfo2DTO {

    public String questionId;

    //问题标题
    public String questionTitle;

    //问题线索
    public String questionThread;

    //问题详情
    public String questionDetail;

    //类型标记
    public int questionTypeTag;

    //标签列表
    public List<QaTagData> tagList;

    /**
     * Share data for the question itself; each answer carries its own shareInfo.
     */
    public ShareInfoData shareInfo;

    //回答列表/详情
    public List<QaAnswerData2> answerList;

    //问题收藏数
    public int favNum;

    //页面标题
    public String pageTitle;

    //关闭按钮是否显示
    public boolean closeBtnVisibleTag;

    //关闭按钮是否可用
    public boolean closeBtnEnableTag;

    //举报按钮是否可用
    public boolean reportBtnEnableTag;

    //是否显示昵称窗
    public boolean nickNameVisibleTag;

    //昵称窗是否可用
    public boolean nickNameEnableTag;

    //是否默认使用昵称
    public boolean isUseNickNameTag;

    //回复按钮是否可用
    public boolean answerBtnEnableTag;

    //是否已经收藏
    public boolean favTag;

    //评论数
    public int commentNum;
}
