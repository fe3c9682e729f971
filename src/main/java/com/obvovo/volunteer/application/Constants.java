package com.obvovo.volunteer.application;

public class Constants {

    public static final String SPLIT = "_";
    public static final String USER_SHAREPREFERENCE = "user_info";
    public static final String TASK_SHAREPREFERENCE = "task";
    public static final String CONTENT_SHAREPREFERENCE = "content";
    // -Dvolunteer.host points the app at another server, e.g. a local one.
    public static final String HOST = System.getProperty("volunteer.host", "http://203.0.113.10/volunteer");
}
