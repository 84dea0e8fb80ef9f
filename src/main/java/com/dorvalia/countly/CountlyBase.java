/*
 * Common record fields, with one type tag per subclass fixed through the constructor. getEvent
 * serialises the whole object, including subclass fields, to JSON with a new Gson on each call.
 * Field names are the JSON keys, so renaming a field renames its key.
 */
package com.dorvalia.countly;

import com.google.gson.Gson;

/**
 * Shared shape of the event records (page, client, runtime, user, incident). Gson turns the fields
 * into the JSON that DataUtil reads by the names of CountlyInfo.EVENT_LIST, so every field starts
 * non-null: Gson drops nulls and a missing key cuts the record short.
 */
public abstract class CountlyBase {
    /**
     * Time and duration are plain longs; their unit is whatever the caller passes.
     */
    private long time = 0;
    /**
     * Protected so that CountlyEvent can replace the tag the constructor set.
     */
    protected String type;
    private String eventId = "";
    private long duration = 0;
    private String sourcedomain = "";
    private String ipaddr = "";
    private String userId = "";
    private String gender = "";
    /**
     * Numeric fields start at 0 and are never null, so they always appear in the JSON.
     */
    private int age = 0;
    private String username = "";
    private String other = "";
    private String mode = "";
    private String sessionId = "";
    private String deviceId = "";
    private String consumerId = "";

    protected CountlyBase(String type) {
        this.type = type;
    }

    /**
     * Serialises the current field values; later setter calls do not change a string already
     * returned.
     */
    public String getEvent() {
        return new Gson().toJson(this);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEventId(String eventId) {
        // Every string setter maps null to "", so the no-null rule holds after any call.
        this.eventId = eventId == null ? "" : eventId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSourcedomain(String sourcedomain) {
        this.sourcedomain = sourcedomain == null ? "" : sourcedomain;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr == null ? "" : ipaddr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public void setGender(String gender) {
        this.gender = gender == null ? "" : gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public void setOther(String other) {
        this.other = other == null ? "" : other;
    }

    public void setMode(String mode) {
        this.mode = mode == null ? "" : mode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId == null ? "" : consumerId;
    }
}
