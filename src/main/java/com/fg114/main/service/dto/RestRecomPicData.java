/*
 * Carries one picture's URLs, text and size; every field is public and defaults to null or zero.
 */
package com.fg114.main.service.dto;

import java.io.Serializable;

/**
 * Picture handed to the gallery screen; lists of it travel in a Bundle, so it is Serializable.
 */
public class RestRecomPicData implements Serializable {
    /**
     * Fixed serialization id; change it only if old serialized instances must stop loading.
     */
    private static final long serialVersionUID = 1L;

    // Thumbnail URL
    public String picUrl;

    // Large picture URL
    public String bigPicUrl;

    // Description
    public String detail;

    /**
     * Zero until set.
     */
    public int picWidth;

    public int picHeight;
}
