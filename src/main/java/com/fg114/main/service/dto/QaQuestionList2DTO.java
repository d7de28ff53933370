package com.fg114.main.service.dto;

import java.util.List;

/**
 * QA: one page of a question list; paging comes from BaseDTO.pgInfo.
 */
public class QaQuestionList2DTO extends BaseDTO {

    // Page title
    public String pageTitle;

    // Questions
    public List<QaQuestionListData2> list;
}
