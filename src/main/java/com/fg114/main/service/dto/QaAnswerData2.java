package com.fg114.main.service.dto;

import java.util.List;

/**
 * 问答详情－－－－回答层
 * 
 * 
 */
public class QaAnswerData2 {

    /**
     * Unlike QaAnswerData, badgeIconTitle and pageTitle start null here, so all strings and lists
     * need null checks. This class adds commentNum and two button names but drops collapseTag,
     * detailForCollapse and bestAnswerTag.
     */
    public String uuid;

    //回答的图片和字
    public List<QaAnswerRecomData2> recomList;

    //点赞数
    public int likeNum;

    //点赞状态
    public boolean likedTag;

    //踩数
    public int dislikeNum;

    //踩状态
    public boolean dislikedTag;

    //评论数
    public int commentNum;

    //分享数据
    public ShareInfoData shareInfo;

    //用户操作数据
    public QaUserActionData userActionData;

    //勋章图标是否显示
    public boolean showBadgeIconTag;

    //勋章图标颜色
    public String badgeIconColor;

    //勋章图标名称
    public String badgeIconTitle;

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
    public String pageTitle;

    //回答的按钮
    public String recomInQuestionBtnName;
    
//回答的按钮
    public String recomByUserBtnName;

    //是否显示三个统计按钮
    public boolean showStatPanelTag;
}
