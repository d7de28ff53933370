/*
 * Holds the form data for editing an answer in public fields: the question and answer text, the
 * recommended restaurant, its pictures, and whether the answer is anonymous.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * 编辑回答
 * 
 */
public class QaEditAnswerFormData {

	/*
	 * 问题描述
	 */
	public String questionThread;

	/*
	 * 回答描述
	 */
	public String answerDetail;

	/*
	 * 回答推荐内容图片列表
	 */
	public List<CommonPicData> answerRecomPiclist;

	/**
	 * 回答推荐内容: 餐厅id
	 */
	public String answerRecomRestId;
	

    public String answerRecomRestName;
	
	

	public boolean answerAnonymousTag;

}
