package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid), which no repository here
 * serves and whose servers can't be reached; it is compiled with the app. Firebase starts this
 * service with the action com.google.firebase.INSTANCE_ID_EVENT when the install's token is made
 * or rotated, and the service calls onTokenRefresh; this does the same. It also lets
 * FirebaseInstanceId keep the token in the app's preferences.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.context = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
