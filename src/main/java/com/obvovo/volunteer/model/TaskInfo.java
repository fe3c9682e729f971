/*
 * Holds one task's fields as strings. The two-argument constructor fills only the name and id and
 * leaves the rest null, which is enough for TaskAdapter's rows. The full constructor sets all nine
 * fields, and status is the only one a setter can change afterwards.
 */
package com.obvovo.volunteer.model;

public class TaskInfo {
    private String taskName;
    private String taskId;
    /**
     * Has no getter, so it is only stored.
     */
    private String taskType;
    private String beginTime;
    private String endTime;
    private String status;
    /**
     * Coordinates are strings that a caller must parse before using them as numbers, and they are
     * null after the short constructor.
     */
    private String longitude;
    private String latitude;
    private String content;

    public TaskInfo(String taskName, String taskId) {
        this.taskName = taskName;
        this.taskId = taskId;
    }

    public TaskInfo(String taskName, String taskId, String taskType, String beginTime, String endTime, String status,
                    String longitude, String latitude, String content) {
        this.taskName = taskName;
        this.taskId = taskId;
        this.taskType = taskType;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.status = status;
        this.longitude = longitude;
        this.latitude = latitude;
        this.content = content;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getContent() {
        return content;
    }
}
