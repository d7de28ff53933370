/*
 * Holds a restaurant's id and name as a serializable pair with plain getters and setters. Neither
 * field has a default, so both read null until set.
 */
package com.fg114.main.service.dto;

import java.io.Serializable;

/**
 * A restaurant mentioned ("@name") in a text. Lists of it travel in a Bundle, so it is
 * Serializable.
 */
public class ResInfo2Data implements Serializable {
    /**
     * Fixed serialization id; change it only if old serialized instances must stop loading.
     */
    private static final long serialVersionUID = 1L;

    // Restaurant id
    private String uuid;

    // Restaurant name
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
