package com.fg114.main.service.dto;

import java.io.Serializable;

/**
 * Details the user enters for one picture to upload. Travels in an Intent inside
 * UploadImageDataList, so it is Serializable.
 */
public class UploadImageData implements Serializable {
    /**
     * Fixed serialization id; change it only if old serialized instances must stop loading.
     */
    private static final long serialVersionUID = 1L;

    // Picture type: 0 none chosen, 1 dish, 2 environment, 3 other
    public int typeTag;

    // Name (dish name or description)
    public String name;

    // Dish price; -1 means not set
    public double price = -1;
}
