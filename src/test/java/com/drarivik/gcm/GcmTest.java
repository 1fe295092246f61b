package com.drarivik.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message reaches the push receiver, which hands it to the service that checks whom it is
 * meant for; without Play services the app keeps no registration for pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageIsHandedToTheCheckingService() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("msg", "{\"id\":11,\"title\":\"t\",\"content\":\"c\"}");
        new GCMRecevier().onReceive(app, push);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", started.getAction());
        assertEquals("{\"id\":11,\"title\":\"t\",\"content\":\"c\"}", started.getStringExtra("msg"));
    }

    @Test
    public void pushTargetFlagsMatchTheUserState() {
        // 1: everyone; 2: users in that state; 3: users not in it; anything else: no one
        assertTrue(GcmIntentService.checkFlag(1, false));
        assertTrue(GcmIntentService.checkFlag(2, true));
        assertFalse(GcmIntentService.checkFlag(2, false));
        assertFalse(GcmIntentService.checkFlag(3, true));
        assertTrue(GcmIntentService.checkFlag(3, false));
        assertFalse(GcmIntentService.checkFlag(0, true));
        assertFalse(GcmIntentService.checkFlag(4, true));
    }

    @Test
    public void withoutPlayServicesASavedRegistrationIsNotUsed() {
        app.getSharedPreferences("GCM_config", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "reg-from-before")
                .putInt("appVersion", GcmRegistrar.getAppVersion(app))
                .commit();
        GcmRegistrar.regId = "reg-from-before";

        GcmRegistrar.getInstance().register(app);
        assertEquals("", GcmRegistrar.regId);
    }
}
