package com.melledor.ws.models;

import java.util.List;

/**
 * The backend's reply to app_link: status is the text "true" on success, then the apps of the
 * exit screen's three sections.
 */
public class ExitScreenResponse {
    private String status;
    private List<Result_A> result_a;
    private List<Result_B> result_b;
    private List<Result_C> result_c;

    public String getStatus() {
        return status;
    }

    public List<Result_A> getResult_a() {
        return result_a;
    }

    public List<Result_B> getResult_b() {
        return result_b;
    }

    public List<Result_C> getResult_c() {
        return result_c;
    }
}
