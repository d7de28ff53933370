package com.fg114.main.service.dto;

/**
 * Restaurant list (only referenced by RestListData.dto; no member is used).
 */
public class TopRestListDTO {
}
