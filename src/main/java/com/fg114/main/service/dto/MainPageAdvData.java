package com.fg114.main.service.dto;

/**
 * Home page advertisement (element of MainPageMsgListDTO.advList; no member is used yet).
 */
public class MainPageAdvData {
}
