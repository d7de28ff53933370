package com.fg114.main.service.dto;

/**
 * Result of checking an SMS login.
 */
public class SmsLoginChkData {

    // True when the login succeeded
    public boolean succTag;

    // Hint, HTML
    public String hint;
}
