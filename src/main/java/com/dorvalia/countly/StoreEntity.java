/*
 * One queued record. The store sets id on insert and on read, time is fixed at construction, and
 * event carries the record text.
 */
package com.dorvalia.countly;

/**
 * 待发送的一条记录（NetworksCountlyStore 中的一行）
 */
public class StoreEntity {
    /**
     * Stays 0 until NetworksCountlyStore.insert or query sets it; the send service deletes rows by
     * this value.
     */
    private long id;
    private final long time;
    private String event;
    // 0 打开, 1 关闭, 2 其他
    private int type;
    // 0 事件, 1 崩溃
    private int countlyType;
    private String session;

    public StoreEntity(long time) {
        this.time = time;
    }

    public long getId() {
        return id;
    }

    /**
     * Package-private, so only code in this package, such as the store, can assign the id.
     */
    void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCountlyType() {
        return countlyType;
    }

    public void setCountlyType(int countlyType) {
        this.countlyType = countlyType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
