/*
 * A null list means no albums have been assigned.
 */
package com.fg114.main.service.dto;

import java.util.List;

/**
 * QA: restaurant pictures grouped by album. The list starts null.
 */
public class QaRestPicListPack {

    public List<QaRestPicAlbumData> list;
}
