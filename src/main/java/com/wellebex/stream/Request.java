/*
 * Data holder for a call to IHttpAdapter.sendRequest; its fields are public, and the constructor
 * only sets timeoutMs to the 30-second default.
 */
package com.wellebex.stream;

import java.util.Map;

/**
 * 请求
 *
 */
public class Request {
    public String instanceId;

    public String method;

    public String url;

    public Map<String, String> paramMap;

    public String body;

    public int timeoutMs;

    /**
     * Default timeout for HTTP requests
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    public Request() {
        this.timeoutMs = DEFAULT_TIMEOUT_MS;
    }
}
