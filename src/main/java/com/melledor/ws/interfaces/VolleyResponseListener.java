package com.melledor.ws.interfaces;

import com.android.volley.VolleyError;

/**
 * Receives the replies of VolleyService on the main thread. The code is the request URL; on
 * success the response is the parsed model and the error null, on failure the response is null.
 */
public interface VolleyResponseListener {
    void onResponse(Object response, String code, boolean isSuccess, VolleyError error);
}
