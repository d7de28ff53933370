package com.fg114.main.service.dto;

/**
 * Paging information carried by BaseDTO.pgInfo.
 */
public class PageInfo {

    // True when this page is the last one
    public boolean lastTag;

    // Start index to request for the next page
    public int nextStartIndex;
}
