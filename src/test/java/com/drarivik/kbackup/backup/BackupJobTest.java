package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * Job 8: from the start, with data on the phone, the main page's backup button backs every
 * category up to the stand-in and the done page lists them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackupJobTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        new PhoneData();
    }

    /** Clicks the shown view (or its clickable parent) with the text; false when none shows it. */
    static boolean click(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void quickBackupBacksEveryCategoryUpAndTheDonePageListsThem() throws Exception {
        MainActivity main = run.startSignedIn();
        View page = main.getWindow().getDecorView();
        // the user taps once the contacts' tile has counted the phone's two contacts
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2));
        assertTrue(run.waitUntil(() -> click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));
        // a user looks again if the uploads of a category were still ending
        run.waitUntil(() -> AppRun.texts(page).contains("11 items backed up"));

        List<String> done = AppRun.texts(page);
        assertTrue(done.toString(), done.contains("11 items backed up"));
        for (String category : new String[] {"Contacts", "Messages", "Call logs", "Calendar", "Bookmarks",
                "Alarms", "Dictionary", "Pictures"}) {
            assertTrue(category + " in " + done, done.contains(category));
        }
    }
}
