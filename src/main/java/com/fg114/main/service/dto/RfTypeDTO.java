/*
 * Pairs a display name n with an id u; the selection flag can only be set from outside.
 */
package com.fg114.main.service.dto;

/**
 * One row of a selection drop-down: a name, a uuid and a selection flag.
 */
public class RfTypeDTO {

    // Name
    public String n;

    // Uuid
    public String u;

    // Selected flag
    private boolean selectTag;

    public void setSelectTag(boolean selectTag) {
        this.selectTag = selectTag;
    }
}
