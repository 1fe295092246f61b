/*
 * Robolectric tests of push handling. One test runs the whole app signed in through AppRun,
 * delivers two push broadcasts, then checks the notices, the screens their taps open, and the
 * stats posted to the server. The other two tests call GcmIntentService.checkFlag and GcmRegistrar
 * directly. LazyApplication keeps the application from starting until AppRun has written its host
 * setting.
 */
package com.drarivik.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.activity.StartActivity;
import com.drarivik.stubserver.Exchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Push messages, from the start against the stand-in server: the push receiver hands each to the
 * service that checks whom it is meant for, which shows it as a notice; without Play services the
 * app keeps no registration for pushes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GcmTest {

    @Test
    public void twoPushesShownAtOnceEachOpenTheirOwnTarget() throws Exception {
        // Built per test rather than as a @Rule, so the finally block stops its server.
        AppRun run = new AppRun();
        try {
            run.startSignedIn();
            push(run, "{\"id\":15,\"title\":\"Back up today\",\"content\":\"c\",\"pushid\":\"p-15\"}");
            push(run, "{\"id\":16,\"title\":\"Your profile\",\"content\":\"c\",\"pushid\":\"p-16\"}");
            final ShadowNotificationManager notices =
                    shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE));
            // push 16 shows as notice 13
            assertTrue(run.waitUntil(() -> notices.getNotification(15) != null && notices.getNotification(13) != null));

            // Tapping push 16's notice first opens StartActivity with extra_intent 19; the later
            // tap on push 15's notice carries no such extra.
            notices.getNotification(13).contentIntent.send();
            Intent profile = run.waitForNextScreen();
            assertEquals(StartActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(19, profile.getByteExtra("extra_intent", (byte) 0));
            notices.getNotification(15).contentIntent.send();
            Intent start = run.waitForNextScreen();
            assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
            assertFalse(start.hasExtra("extra_intent"));

            // each shown and each tap is counted for its own push
            assertTrue(run.waitUntil(() -> run.server.reportPart.received("/rpc/gcm/stats").size() == 4));
            List<String> counted = new ArrayList<String>();
            for (Exchange stat : run.server.reportPart.received("/rpc/gcm/stats")) {
                counted.add(stat.get("pushid") + ":" + stat.get("action"));
            }
            assertTrue(counted.toString(), counted.containsAll(Arrays.asList("p-15:1", "p-16:1", "p-16:2", "p-15:2")));
        } finally {
            run.stop();
        }
    }

    /** A push message arrives, and the push receiver hands it to the service that checks it. */
    private static void push(AppRun run, String message) throws InterruptedException {
        // Setting the package limits the broadcast to this app's receivers.
        run.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(run.app.getPackageName())
                .putExtra("msg", message));
        // One clock step lets the receiver run. Then any other started services are skipped until
        // the GcmIntentService intent is found.
        AppRun.step();
        Intent started = shadowOf(run.app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
            started = shadowOf(run.app).getNextStartedService();
        }
        // Robolectric only records started services, so the test builds the service from that
        // intent and runs its command itself.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void pushTargetFlagsMatchTheUserState() {
        // 1: everyone; 2: users in that state; 3: users not in it; anything else: no one
        assertTrue(GcmIntentService.checkFlag(1, false));
        assertTrue(GcmIntentService.checkFlag(2, true));
        assertFalse(GcmIntentService.checkFlag(2, false));
        assertFalse(GcmIntentService.checkFlag(3, true));
        assertTrue(GcmIntentService.checkFlag(3, false));
        // Flags 0 and 4 fall outside 1 to 3, so they match no one even when the user is in the
        // state.
        assertFalse(GcmIntentService.checkFlag(0, true));
        assertFalse(GcmIntentService.checkFlag(4, true));
    }

    @Test
    public void withoutPlayServicesASavedRegistrationIsNotUsed() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a registration under the current app version, as a successful earlier
        // registration would.
        app.getSharedPreferences("GCM_config", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "reg-from-before")
                .putInt("appVersion", GcmRegistrar.getAppVersion(app))
                .commit();
        GcmRegistrar.regId = "reg-from-before";

        GcmRegistrar.getInstance().register(app);
        // After register, regId is empty although a registration was saved.
        assertEquals("", GcmRegistrar.regId);
    }
}
