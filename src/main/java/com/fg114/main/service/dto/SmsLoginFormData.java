package com.fg114.main.service.dto;

import java.util.List;

/**
 * SMS login form.
 */
public class SmsLoginFormData {

    // Carrier hint, HTML
    public String hint;

    // Description
    public String detail;

    // Carriers
    public List<CarrierData> carrierList;

    // Seconds to wait before the first check
    public int beginReqDelaySec;

    // Seconds between checks
    public int reqIntervalSec;
}
