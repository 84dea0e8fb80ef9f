/*
 * Mutable value object for one log-upload task: ids plus the same time window in three forms,
 * epoch milliseconds, two-digit hours and yyyy-MM-dd dates. The forms are stored separately and
 * nothing here keeps them consistent, so whoever fills the bean must set all of them from the same
 * window.
 */
package com.wellebex.servicegmu;

/**
 * 日志上传任务
 */
public class LogTaskBean {
    /**
     * appId and userId can be set but have no getters in this class.
     */
    private String appId;
    private String userId;
    private long taskId;
    /** 开始时间(毫秒) */
    private long starTime;
    /** 结束时间(毫秒) */
    private long endTime;
    /** 开始小时 HH */
    private String startHour;
    /** 结束小时 HH */
    private String endHour;
    /** 开始日期 yyyy-MM-dd */
    private String startYMD;
    /** 结束日期 yyyy-MM-dd */
    private String endYMD;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getStartYMD() {
        return startYMD;
    }

    public void setStartYMD(String startYMD) {
        this.startYMD = startYMD;
    }

    public String getEndYMD() {
        return endYMD;
    }

    public void setEndYMD(String endYMD) {
        this.endYMD = endYMD;
    }
}
