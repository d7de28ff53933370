package com.fg114.main.service.dto;

/**
 * Home page advertisement (element of MainPageMsgListDTO.advList), shown by AdvertisementImgAdapter.
 */
public class MainPageAdvData {

    // Unique id
    public String uuid;

    // Picture URL
    public String picUrl;

    // Link opened by a tap (URLExecutor); empty for none
    public String actionXmsUrl;
}
