package com.fg114.main.service.dto;

/**
 * Texts and links used when sharing.
 */
public class ShareInfoData {

    // SMS text
    public String shareSmsDetail;

    // E-mail text
    public String shareEmailDetail;

    // Weibo text
    public String shareWeiboDetail;

    // WeChat text
    public String shareWeixinDetail;

    // WeChat icon URL
    public String shareWeixinIconUrl;

    // WeChat link URL
    public String shareWeixinDetailUrl;

    // WeChat title
    public String shareWeixinName;

    // Weibo uuid
    public String shareWeiboUuid;
}
