/*
 * Result of posting a question: new question id, a shake animation switch with its duration in
 * seconds, and a direct-entry flag.
 */
package com.fg114.main.service.dto;

public class QaPostQuestionFormData {

    //发完问题后的问题ID
    public String questionId;

    //提示用户动画开关,true显示动画效果
    public boolean showShakeTag;

    //上面动画左右摆动持续的时间，动画完成后，把动画view隐藏，单位为秒
    public int shakeDelayHideSec;

    //直接进入提交问题页，无回答，true不用跳回问题列表页
    public boolean directEnterEasyAskQuestionPageTag;
}
