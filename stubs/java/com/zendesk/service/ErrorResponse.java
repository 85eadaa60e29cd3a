/*
 * A small stand-in for the Zendesk SDK 1.x type ErrorResponse, which is not served here: why a
 * call failed, with an HTTP-like status (-1 for a local failure) and a body.
 */
package com.zendesk.service;

public class ErrorResponse {

    private final String reason;
    private final int status;
    private final String responseBody;

    public ErrorResponse(String reason, int status, String responseBody) {
        this.reason = reason;
        this.status = status;
        this.responseBody = responseBody;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
