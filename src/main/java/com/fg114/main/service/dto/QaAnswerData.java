/*
 * One answer in the question detail view: its recommendation items, like and dislike counts with
 * the viewer's own state, share data, and best-answer and badge display. It also holds visible and
 * enabled flags for the best-answer, delete and report buttons. The badge title and page title
 * start as empty strings rather than null.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答详情－－－回答层
 * 
 */
public class QaAnswerData {

    public String uuid;

    //是否收缩（太长）
    public boolean collapseTag;

    //收缩详情
    public String detailForCollapse;

    //回答的图片和字
    public List<QaAnswerRecomData> recomList;

    //点赞数
    public int likeNum;

    //点赞状态
    public boolean likedTag;

    //踩数
    public int dislikeNum;

    //踩状态
    public boolean dislikedTag;

    //分享数据
    public ShareInfoData shareInfo;

    //是否最佳答案
    public boolean bestAnswerTag;

    //用户操作数据
    public QaUserActionData userActionData;

    //勋章图标是否显示
    public boolean showBadgeIconTag;

    //勋章图标颜色
    public String badgeIconColor;

    //勋章图标名称
    public String badgeIconTitle = "";
    
    //最优回答按钮是否显示
    public boolean bestAnswerBtnVisibleTag;
    
    //最优回答按钮是否可以点击
    public boolean bestAnswerBtnEnableTag;
    
    //删除回答按钮是否显示
    public boolean delAnswerBtnVisibleTag;
    
    //删除回答按钮是否可以点击
    public boolean delAnswerBtnEnableTag;
    
    //举报按钮是否可以点击
    public boolean reportBtnEnableTag;
    
    //是否设置了最优回答
    public boolean isSetBestAnswerTag;
    
    //页面标题
    public String pageTitle = "";
}
