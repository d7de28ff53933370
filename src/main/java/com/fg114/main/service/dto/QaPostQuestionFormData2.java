/*
 * Holds the data for a question's detail page in public fields: the question's id, title, text and
 * anonymity, plus flags and a delay in seconds for the shake prompt.
 */
package com.fg114.main.service.dto;

/**
 * 晒图提问的问题详细页
 * 
 * 
 */
public class QaPostQuestionFormData2 {

	public boolean directEnterEasyAskQuestionPageTag;

	public boolean questionAnonymousTag;

	public String questionDetail;

	public String questionId;

	public String questionTitle;

	/**
	 * 晃一晃提问 --返回晃一晃图片或者显示晃一晃
	 */
	public boolean showShakeTag;

	/**
	 * 晃一晃提问 --控制其在晃一晃图片消失的时间
	 */
	public int shakeDelayHideSec;

}
