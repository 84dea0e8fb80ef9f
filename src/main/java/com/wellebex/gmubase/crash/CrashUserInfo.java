/*
 * Plain mutable holder of build and user details that is handed to
 * HLCrashServiceInterface.setUserInfo. Every field starts as null and has a matching getter and
 * setter with no checks or copying. The same instance can be changed after it is handed over, and
 * whoever holds it sees the change.
 */
package com.wellebex.gmubase.crash;

/**
 * Description: crash上报时附带的用户信息
 */
public class CrashUserInfo {

    private String FWVersion;
    private String UDID;
    private String userName;
    private String userId;
    private String tag;
    private String channel;

    public String getFWVersion() {
        return FWVersion;
    }

    public void setFWVersion(String FWVersion) {
        this.FWVersion = FWVersion;
    }

    public String getUDID() {
        return UDID;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
