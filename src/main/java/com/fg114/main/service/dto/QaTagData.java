package com.fg114.main.service.dto;

/**
 * QA: question tag.
 */
public class QaTagData {

    // Tag name
    public String name;

    // Tag id
    public String uuid;
}
