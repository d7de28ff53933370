package com.fg114.main.service.dto;

/**
 * QA: question list, first version (only referenced by QaMainPageDTO; no member is used).
 */
public class QaQuestionListDTO {
}
