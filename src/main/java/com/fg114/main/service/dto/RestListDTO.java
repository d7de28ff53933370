package com.fg114.main.service.dto;

import java.util.List;

/**
 * Answer of getRestListByKeywords: one page of restaurants (paging in pgInfo).
 */
public class RestListDTO extends BaseDTO {
    // Restaurants of this page; null when the server sends none
    public List<RestListData> list;
}
