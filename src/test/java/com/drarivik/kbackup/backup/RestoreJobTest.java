package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.CategoryManager;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;
import com.drarivik.kbackup.adapter.CategoryItem;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: the phone's data backed up through the app; from the main page's user icon the cloud page
 * shows the cloud's counts, restore finds nothing to do on the unchanged phone, and once the phone
 * has lost its data, restore writes the items back into the providers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RestoreJobTest {
    @Rule
    public final AppRun run = new AppRun();
    private PhoneData phone;

    @Before
    public void setUp() throws Exception {
        phone = new PhoneData();
    }

    @Test
    public void theCloudPageShowsTheCloudCountsAndRestoreWritesTheItemsBack() throws Exception {
        MainActivity main = run.startSignedIn();
        View page = main.getWindow().getDecorView();
        // the user taps once the contacts' tile has counted the phone's two contacts
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2));
        // every category the phone holds is chosen
        PhotoSlimTest.choose(run, main, "Bookmarks", "Dictionary", "Pictures");
        assertTrue(run.waitUntil(() -> BackupJobTest.click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));
        assertTrue(BackupJobTest.click(page, "Done"));
        assertTrue(run.waitUntil(() -> page.findViewById(R.id.iv_user_icon).isShown()));
        page.findViewById(R.id.iv_user_icon).performClick();
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Cloud: 2")));
        assertTrue(AppRun.texts(page).toString(), AppRun.texts(page).contains("Phone: 2"));
        // a cloud detail screen opened from the page's first row and left
        ListView categories = main.findViewById(R.id.cloud_info_list);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Intent opened = run.waitForNextScreen();
        run.launch(opened);
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // the camera picture and the event backed up are counted once in the cloud and once on the phone
        for (int type : new int[] {12, 4}) {
            CategoryItem item = CategoryManager.getInstance().getItem(CategoryManager.getInstance().indexOfId(type));
            assertEquals("type " + type, Arrays.asList(1, 1), Arrays.asList(item.cloudCount, item.phoneCount));
        }
        // restore on the unchanged phone: it has what the cloud has
        page.findViewById(R.id.bottom_btn_to_restore).performClick();
        assertEquals("Your phone already has the same data as the cloud.", ShadowToast.getTextOfLatestToast());
        // a new event on the phone is one to back up
        phone.calendar.add("events", "calendar_id", 1, "title", "Gym", "dtstart", 1700100000000L,
                "dtend", 1700103600000L, "eventTimezone", "UTC", "allDay", 0);
        run.app.getContentResolver().notifyChange(Uri.parse("content://com.android.calendar/events"), null);
        BackupEngineClient engine = BackupEngineClient.getInstance();
        assertTrue(run.waitUntil(() -> engine.getCountById(4) == 1));

        phone.clear();
        // The user has made the app the phone's SMS app, as restoring messages asks.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(run.app.getPackageName());
        // The engine rescans the phone a moment after its providers change.
        assertTrue(run.waitUntil(() -> engine.getSyncedCount(1) + engine.getSyncedCount(2) + engine.getSyncedCount(3) == 0));

        page.findViewById(R.id.bottom_btn_to_restore).performClick();
        View restore = page.findViewById(R.id.bottom_btn_restore);
        assertTrue(run.waitUntil(restore::isShown));
        restore.performClick();
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Restore result")));
        assertTrue(AppRun.texts(page).toString(), AppRun.texts(page).contains("6 items restored"));
        assertEquals(2, DatabaseUtils.queryNumEntries(phone.contacts.db, "raw_contacts"));
        assertEquals(2, DatabaseUtils.queryNumEntries(phone.sms.db, "sms"));
        assertEquals(2, DatabaseUtils.queryNumEntries(phone.callLog.db, "calls"));
    }
}
