/*
 * Holds the current user's profile and account-binding flags. A new instance, whose uuid is empty,
 * stands for nobody logged in.
 */
package com.fg114.main.service.dto;

/**
 * Information on the current user. Most values are read through getters; the two
 * "need complete" flags are public fields.
 */
public class UserInfoDTO {

    // User id ("" when nobody is logged in)
    private String uuid = "";

    // Nick name
    private String nickName;

    // Avatar URL
    private String picUrl;

    // Whether a Sina Weibo account is bound
    private boolean sinaBindTag;

    // Whether the Sina Weibo authorisation has expired
    private boolean sinaWeiboExpired;

    // Whether a QQ (Tencent Weibo) account is bound
    private boolean qqBindTag;

    // Whether the QQ (Tencent Weibo) authorisation has expired
    private boolean qqWeiboExpired;

    // The user still has to fill in a nick name
    public boolean needCompleteNickNameTag;

    // The user still has to fill in a phone number and a nick name
    public boolean needCompleteTelAndNickNameTag;

    /**
     * CommonTask sends no token when this is empty, and it resets the session to a new instance on
     * logout, which makes it empty again.
     */
    public String getUuid() {
        return uuid;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * The only setter; the other private values come from a server answer's userInfo object.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public boolean isSinaBindTag() {
        return sinaBindTag;
    }

    public boolean isSinaWeiboExpired() {
        return sinaWeiboExpired;
    }

    public boolean isQqBindTag() {
        return qqBindTag;
    }

    public boolean isQQWeiboExpired() {
        return qqWeiboExpired;
    }
}
