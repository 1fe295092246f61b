package com.drarivik.kbackup.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;

/**
 * The cross-process event lock the engine marks a running backup with while no external storage
 * is mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class EventProviderTest {

    @Test
    public void anEventIsHeldByOneLiveProcess() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        RunningAppProcessInfo ui = new RunningAppProcessInfo("com.drarivik.kbackup", Process.myPid(), null);
        RunningAppProcessInfo service = new RunningAppProcessInfo("com.drarivik.KBackupCoreService", Process.myPid() + 1, null);
        shadowOf(am).setProcesses(Arrays.asList(ui, service));
        String event = "backupdoing_test";

        // This process takes the event; its own record does not lock it out.
        assertEquals(240, EventProvider.createEvent(app, event));
        assertEquals(240, EventProvider.queryEvent(app, event));

        // The record another running process leaves: the event is busy, and only its owner may
        // close it.
        app.getSharedPreferences(app.getPackageName() + "_event", 0).edit()
                .putString(event, service.pid + "&" + service.processName).commit();
        assertEquals(241, EventProvider.queryEvent(app, event));
        assertEquals(241, EventProvider.createEvent(app, event));
        assertEquals(243, EventProvider.closeEvent(app, event));

        // Once that process is gone, the event is free again and this process can take and close it.
        shadowOf(am).setProcesses(Arrays.asList(ui));
        assertEquals(240, EventProvider.createEvent(app, event));
        assertEquals(240, EventProvider.closeEvent(app, event));
        assertEquals(240, EventProvider.queryEvent(app, event));

        assertEquals(242, EventProvider.createEvent(app, ""));
    }

    @Test
    public void anEventTheProvidersOwnProcessHoldsIsBusyForTheOthers() {
        Context app = RuntimeEnvironment.getApplication();
        int servicePid = Process.myPid() + 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new RunningAppProcessInfo("com.drarivik.kbackup", Process.myPid(), null),
                new RunningAppProcessInfo("com.drarivik.KBackupCoreService", servicePid, null)));

        // The provider runs in the app's process, which takes the event; the service process then
        // asks through the provider and finds it busy.
        assertEquals(240, EventProvider.createEvent(app, "backupdoing_test"));
        ShadowBinder.setCallingPid(servicePid);
        assertEquals(241, EventProvider.queryEvent(app, "backupdoing_test"));
        assertEquals(241, EventProvider.createEvent(app, "backupdoing_test"));
    }
}
