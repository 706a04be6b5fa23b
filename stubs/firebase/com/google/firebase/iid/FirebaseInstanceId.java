package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which no repository here serves and
 * whose servers can't be reached; it is compiled with the app. getToken() gives this install's
 * token: made once, at random, and kept in the app's preferences. The context comes from
 * FirebaseInstanceIdService when it is created.
 */
public class FirebaseInstanceId {

    static Context context;
    private static FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
