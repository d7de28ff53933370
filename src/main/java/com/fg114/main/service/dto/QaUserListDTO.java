package com.fg114.main.service.dto;

import java.util.List;

/**
 * QA: one page of a user list; paging comes from BaseDTO.pgInfo.
 */
public class QaUserListDTO extends BaseDTO {

    // Users
    public List<QaUserActionData> list;
}
