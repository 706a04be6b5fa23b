/*
 * Handles Firebase token refreshes: the new token is read from FirebaseInstanceId, logged, and
 * posted together with an app id to a storeGCM web endpoint through VolleyService.PostMethod. The
 * service passes itself as the response listener, so each reply comes back to onResponse, whose
 * switch has no cases and so takes no action on any response type.
 */
package com.melledor.application;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melledor.ws.VolleyService;
import com.melledor.ws.interfaces.VolleyResponseListener;
import com.melledor.ws.models.Response;

import java.util.HashMap;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService implements VolleyResponseListener {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("ContentValues", "Refreshed token: " + refreshedToken);
        callWSToStoreToken(refreshedToken);
    }

    public void callWSToStoreToken(String device_token) {

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("device_token", device_token);
        VolleyService.PostMethod("http://api.example/admin/service/storeGCM", Response.class, params, this);
    }

    @Override
    public void onResponse(Object response, String responseType, boolean isSuccess, VolleyError volleyError) {
        switch (responseType) {

        }
    }

}
