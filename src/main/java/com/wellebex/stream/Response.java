/*
 * Plain data holder for a stream response: status, raw bytes, error details and extra parameters.
 */
package com.wellebex.stream;

import java.util.Map;

/**
 * 响应
 *
 */
public class Response {
    public String statusCode;

    public byte[] originalData;

    public String errorCode;

    public String errorMsg;

    public Map<String, Object> extendParams;
}
