/*
 * Holds the fields of one crash or event record and turns them into JSON with Gson in getEvent.
 * Most setters are protected, so only subclasses and classes in this package can fill those
 * fields, and getEvent then reads every field at once.
 */
package com.dorvalia.countly;

import com.google.gson.Gson;

public class CrashBase {
	private String AppVersion;
	private int BuildNo;
	private String SysInfo;
	private String FWVersion;
	private long CrashTime;
	private String CrashType;
	private String Component;
	private String Channel;
	private String UserID;
	private long StartTime;
	private String CrashFile;
	private String Type;
	private String BUserID;
	private String UserName;
	private String SessionID;

	private String CrashSource;

	/**
	 * Protected, so instances come only from subclasses or this package; every String field starts
	 * null and the numeric fields start at 0 until a setter runs.
	 */
	protected CrashBase() {
	}

	protected String getAppVersion() {
		return AppVersion;
	}

	protected void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	protected int getBuildNo() {
		return BuildNo;
	}

	protected void setBuildNo(int buildNo) {
		BuildNo = buildNo;
	}

	protected String getSysInfo() {
		return SysInfo;
	}

	protected void setSysInfo(String sysInfo) {
		SysInfo = sysInfo;
	}

	public String getFWVersion() {
		return FWVersion;
	}

	protected void setFWVersion(String FWVersion) {
		this.FWVersion = FWVersion;
	}

	protected long getCrashTime() {
		return CrashTime;
	}

	protected void setCrashTime(long crashTime) {
		CrashTime = crashTime;
	}

	protected String getCrashType() {
		return CrashType;
	}

	protected void setCrashType(String crashType) {
		CrashType = crashType;
	}

	protected String getComponent() {
		return Component;
	}

	protected void setComponent(String component) {
		Component = component;
	}

	protected String getChannel() {
		return Channel;
	}

	protected void setChannel(String channel) {
		Channel = channel;
	}

	protected String getUserID() {
		return UserID;
	}

	protected void setUserID(String userID) {
		UserID = userID;
	}

	protected long getStartTime() {
		return StartTime;
	}

	protected void setStartTime(long startTime) {
		StartTime = startTime;
	}

	protected String getCrashFile() {
		return CrashFile;
	}

	protected void setCrashFile(String crashFile) {
		CrashFile = crashFile;
	}

	/**
	 * Gson names each key after the field as declared, so the keys are the capitalized names such
	 * as AppVersion and CrashTime; with a default Gson, String fields still null are left out,
	 * while BuildNo, CrashTime and StartTime always appear, as 0 if never set.
	 */
	public String getEvent() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getBUserID() {
		return BUserID;
	}

	public void setBUserID(String BUserID) {
		this.BUserID = BUserID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}


	public String getCrashSource() {
		return CrashSource;
	}

	public void setCrashSource(String crashSource) {
		CrashSource = crashSource;
	}

}
