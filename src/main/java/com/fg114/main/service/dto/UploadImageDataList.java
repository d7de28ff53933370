/*
 * Wraps the upload details in one serializable object so the whole ordered list travels as a
 * single extra.
 */
package com.fg114.main.service.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of all pictures to upload, one per picture in order. Passed between activities as an
 * Intent extra, so it is Serializable. The list starts empty, not null.
 */
public class UploadImageDataList implements Serializable {
    /**
     * Fixed serialization id; change it only if old serialized instances must stop loading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initialised at construction so callers can add without a null check.
     */
    public List<UploadImageData> list = new ArrayList<UploadImageData>();
}
