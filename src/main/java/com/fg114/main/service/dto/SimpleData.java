/*
 * Exposes four values through getters only. With no setters or constructor, the values keep what
 * parsing wrote, or null and false.
 */
package com.fg114.main.service.dto;

/**
 * Generic result of a simple request: a message, an optional uuid and picture URL, and a success
 * flag. Read-only from outside; values come from JSON.
 */
public class SimpleData {

    // Message to show to the user
    private String msg;

    // Uuid of the created object (for example a question or an uploaded picture)
    private String uuid;

    // URL of an uploaded picture
    private String picUrl;

    // Success flag
    private boolean succTag;

    public String getMsg() {
        return msg;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * False when the answer carries no flag, so a missing flag reads as failure.
     */
    public boolean isSuccTag() {
        return succTag;
    }
}
