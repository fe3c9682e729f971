package com.obvovo.volunteer.application;

public class Constants {

    public static final String SPLIT = "_";
    public static final String USER_SHAREPREFERENCE = "user_info";
    public static final String TASK_SHAREPREFERENCE = "task";
    public static final String CONTENT_SHAREPREFERENCE = "content";
    public static final String HOST = "http://203.0.113.10/volunteer";
}
