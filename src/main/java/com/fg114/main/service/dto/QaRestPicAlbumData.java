package com.fg114.main.service.dto;

import java.util.List;

/**
 * QA: one album of restaurant pictures (element of QaRestPicListPack.list).
 */
public class QaRestPicAlbumData {

    // Album name
    public String name;

    // Pictures
    public List<CommonPicData> list;
}
