/*
 * Checks that a token refresh event reaches the app's MyFirebaseInstanceIdService and that the
 * service posts the instance token to the backend. StandInBackend runs the backend as a separate
 * process and points the JVM's HTTP proxy at it. printed() waits for the line the backend logs for
 * each storeGCM request. tearDown stops that process and clears the proxy properties, even when
 * the test fails or start() never ran.
 */
package com.melledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melledor.application.MyFirebaseInstanceIdService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private StandInBackend backend;

    @After
    public void tearDown() throws InterruptedException {
        StandInBackend.stop(backend);
    }

    @Test
    public void tokenRefreshStoresTheTokenWithTheBackend() throws Exception {
        backend = StandInBackend.start();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("com.melledor");
        // The manifest must register exactly one service for this action in the app's package, and
        // it must be MyFirebaseInstanceIdService.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseInstanceIdService.class.getName(), services.get(0).serviceInfo.name);

        Robolectric.buildService(MyFirebaseInstanceIdService.class, event).create().startCommand(0, 1);
        // getToken returns the token kept in the app's preferences and creates one only if none is
        // stored, so a token created while the service ran is the one read here.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(backend.printed("storeGCM app_id=YOUR_APP_ID device_token=" + token));
    }
}
