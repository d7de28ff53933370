package com.fg114.main.service.task;

// Restaurant picture task type kept by the picture screen as a field; pictures are loaded through CommonTask.
public class GetNewResPicTask {
}
