/*
 * Wraps one picture list, which stays null until a caller assigns it.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * QA: pictures chosen or uploaded for an answer. Callers assign an ArrayList and may cast back to
 * it.
 */
public class QaUploadPicResultListDTO {

    public List<CommonPicData> list;
}
