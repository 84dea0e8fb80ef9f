/*
 * Mutable bean holding the fields of one app update offer. Every field has a plain getter and
 * setter with no checks, so unset ints read as 0 and unset strings as null.
 */
package com.wellebex.update;

/**
 * 应用升级信息
 */
public class UpdateInfo {
    private int updateType;
    private String downloadUrl;
    /**
     * Kept separate from downloadUrl; nothing in this class chooses between the two.
     */
    private String downloadNewUrl;
    private String newVersion;
    private String desInfo;
    /**
     * Stored as an int rather than a boolean; the class itself gives no meaning to its values.
     */
    private int ignoreNotify;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadNewUrl() {
        return downloadNewUrl;
    }

    public void setDownloadNewUrl(String downloadNewUrl) {
        this.downloadNewUrl = downloadNewUrl;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getDesInfo() {
        return desInfo;
    }

    public void setDesInfo(String desInfo) {
        this.desInfo = desInfo;
    }

    public int getIgnoreNotify() {
        return ignoreNotify;
    }

    public void setIgnoreNotify(int ignoreNotify) {
        this.ignoreNotify = ignoreNotify;
    }
}
