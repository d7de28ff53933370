package com.fg114.main.service.dto;

/**
 * Common base of list and page DTOs: paging information and a server timestamp.
 */
public class BaseDTO {

    // Paging information of a list response; null when the server sends none
    public PageInfo pgInfo;

    // Server timestamp, sent back as "advTimestamp" on the next home-page request
    public long timestamp;
}
