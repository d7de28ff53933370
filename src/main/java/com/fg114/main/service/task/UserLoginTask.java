package com.fg114.main.service.task;

// Login task type kept by the login screens as a field; logins now go through CommonTask.
public class UserLoginTask {
}
