package com.fg114.main.service.dto;

/**
 * SMS invitation template (element of InviteSmsInfoDTO.templetList; no member is used).
 */
public class InviteSmsTempletData {
}
