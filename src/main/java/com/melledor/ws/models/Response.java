package com.melledor.ws.models;

/**
 * The backend's plain reply, as to storeGCM: status is the text "true" on success.
 */
public class Response {
    private String status;

    public String getStatus() {
        return status;
    }
}
