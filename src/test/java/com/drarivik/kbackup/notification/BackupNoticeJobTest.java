package com.drarivik.kbackup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;
import com.drarivik.kbackup.backup.PhoneData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Job 25: Quick backup's tray notice while the app is away, and a round that the loss of Wi-Fi
 * holds: the warning's Wait for Wi-Fi keeps it until Wi-Fi is back, its Continue lets it go on
 * over mobile data.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackupNoticeJobTest {
    @Rule
    public final AppRun run = new AppRun();

    private long quota;

    /** The network turns to the given type, as the connectivity manager tells it. */
    private void network(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The title of the engine's notice in the tray. */
    private String notice() {
        Notification notice = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10);
        return notice == null ? "" : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The bytes the stand-in holds for the account. */
    private long stored() {
        return quota - run.account.leftSize();
    }

    /**
     * Waits longer: after a pause the picture transfers it cut end first, which takes seconds of
     * real time.
     */
    private boolean waitLong(BooleanSupplier condition) throws InterruptedException {
        boolean held = false;
        for (int i = 0; i < 6 && !held; i++) {
            held = run.waitUntil(condition);
        }
        return held;
    }

    /** Once more than the given bytes went up, mobile data: the warning opens. */
    private View mobileDataAfter(long before) throws Exception {
        assertTrue(waitLong(() -> stored() > before));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        run.launch(run.waitForNextScreen());
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(warning).contains("Back up with mobile data?"));
        return warning;
    }

    @Test
    public void theNoticeNamesTheRoundAndAHeldRoundGoesOnWhenWifiIsBackOrTheUserContinues() throws Exception {
        PhoneData phone = new PhoneData();
        long now = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < 24; i++) {
            phone.media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + i + ".jpg"),
                    500000 + i, now - i);
        }
        // what the 24 pictures and the phone's own picture hold: the stand-in has it all at the end
        long pictures = 24 * 500000 + 276 + 2048;
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity main = run.startSignedIn();
        View page = main.getWindow().getDecorView();
        quota = run.account.quota();
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2));
        // every category the phone holds is chosen
        PhotoSlimTest.choose(run, main, "Bookmarks", "Dictionary", "Pictures");

        // Home once the pictures go up: the tray names the round (10 records and 25 pictures).
        assertTrue(run.waitUntil(() -> AppRun.find(page, "Quick backup") != null));
        AppRun.find(page, "Quick backup").performClick();
        assertTrue(run.waitUntil(() -> stored() > 0));
        Instrumentation home = InstrumentationRegistry.getInstrumentation();
        home.callActivityOnPause(main);
        home.callActivityOnStop(main);
        assertEquals("Backing up 35 items", notice());

        // Mobile data mid-round: Wait for Wi-Fi holds the round until Wi-Fi is back.
        AppRun.find(mobileDataAfter(0), "Wait for Wi-Fi").performClick();
        long held = stored();
        for (int i = 0; i < 30; i++) {
            AppRun.step();
        }
        assertEquals(held, stored());
        network(ConnectivityManager.TYPE_WIFI, 0);

        // Mobile data again as it goes on: Continue lets the rest go up, and the tray tells the result.
        AppRun.find(mobileDataAfter(held), "Continue").performClick();
        assertTrue(waitLong(() -> stored() >= pictures));
        assertTrue(run.waitUntil(() -> notice().endsWith(" items backed up")));
    }
}
