package com.fg114.main.service.dto;

/**
 * Common software settings kept by SessionManager.getSoftwareCommonData().
 */
public class SoftwareCommonData {

    // Whether the user may post questions
    public boolean canQuestionTag;
}
