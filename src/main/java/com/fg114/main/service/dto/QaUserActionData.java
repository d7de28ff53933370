package com.fg114.main.service.dto;

/**
 * QA: user action area (who did what, and when).
 */
public class QaUserActionData {

    // User id
    public String userId;

    // Avatar URL
    public String userPicUrl;

    // Action text, HTML (user name plus verb)
    public String actionName;

    // Action time, display text
    public String actionTime;

    // Nick name
    public String nickName;

    // Whether the like count is shown
    public boolean showLikeNumTag;

    // Like count, display text (a number or a whole phrase)
    public String likeNum;
}
