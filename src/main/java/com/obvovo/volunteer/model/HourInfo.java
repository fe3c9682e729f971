/*
 * Immutable pair of a time label and an hours value, both kept as the strings they arrive as.
 */
package com.obvovo.volunteer.model;

public class HourInfo {
    private String time;
    private String hours;

    public HourInfo(String time, String hours) {
        this.time = time;
        this.hours = hours;
    }

    public String getTime() {
        return time;
    }

    public String getHours() {
        return hours;
    }
}
