package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.PhotoSlimTest;
import com.drarivik.kbackup.activity.UserRegisterActivity;
import com.drarivik.kbackup.activity.UserRegisterOptionsActivity;
import com.drarivik.kbackup.adapter.ListItem;
import com.drarivik.kbackup.adapter.MainItemAdapter;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.stubserver.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Job 8: from the start, with data on the phone, a new user chooses categories with the add tile;
 * the main page's backup button backs only those up to the stand-in and the done page lists them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackupJobTest {
    private static final String NEW_EMAIL = "new.reader@example.com";
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        new PhoneData().media.addSong(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 200 * 1024,
                System.currentTimeMillis() / 1000L - 3600L, 180000, "Cy Park");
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
    public void onlyTheChosenCategoriesAreBackedUp() throws Exception {
        // a new user signs up: the chooser then starts from its defaults, with music marked new
        MainActivity main = run.startUntil(MainActivity.class, shown -> {
            if (shown instanceof UserRegisterOptionsActivity) {
                shown.findViewById(R.id.btn_email_sign_up).performClick();
            } else if (shown instanceof UserRegisterActivity) {
                ((EditText) shown.findViewById(R.id.et_email)).setText(NEW_EMAIL);
                ((EditText) shown.findViewById(R.id.et_password)).setText(AppRun.PASSWORD);
                shown.findViewById(R.id.btn_sign_up).performClick();
            } else {
                AppRun.actAsUser(shown);
            }
        });
        Account account = run.server.account(NEW_EMAIL);
        View page = main.getWindow().getDecorView();
        // the user goes on once the tiles have counted the phone's contacts and the song
        assertTrue(run.waitUntil(() -> PhotoSlimTest.tileCount(main, 1) == 2
                && BackupEngineClient.getInstance().getCountById(14) == 1));

        // nothing chosen: the backup asks for a choice
        PhotoSlimTest.choose(run, main, "Contacts", "Messages", "Call logs", "Calendar", "Alarms");
        assertTrue(run.waitUntil(() -> click(page, "Quick backup")));
        assertEquals("Please select the data to back up.", ShadowToast.getTextOfLatestToast());

        // only contacts, messages and pictures chosen: the stand-in gets those and nothing else
        PhotoSlimTest.choose(run, main, "Contacts", "Messages", "Pictures");
        assertTrue(run.waitUntil(() -> click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> AppRun.texts(page).contains("Backup result")));
        run.waitUntil(() -> AppRun.texts(page).contains("5 items backed up"));
        List<String> done = AppRun.texts(page);
        assertTrue(done.toString(), done.containsAll(Arrays.asList("5 items backed up", "Contacts", "Messages", "Pictures")));
        // each category with its size (the picture's 2 KB), and the rate-us prompt with the size backed up
        assertEquals(Arrays.asList("Pictures", "(1)", "2.0KB"), done.subList(done.indexOf("Pictures"), done.indexOf("Pictures") + 3));
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("KBackup has kept 5.0KB of your data safe. Do you like it?"));
        assertEquals(new TreeSet<>(Arrays.asList("contact", "sms")), run.server.recordPart.typesHeld(account));
        assertEquals(Collections.singleton("picture"), run.server.filePart.categoriesHeld(account));
        page.findViewById(R.id.main_title_btn_left).performClick();
        assertTrue(run.waitUntil(() -> page.findViewById(R.id.grid_root) != null));

        // music and alarms chosen: both are backed up
        PhotoSlimTest.choose(run, main, "Music", "Alarms");
        assertTrue(run.waitUntil(() -> click(page, "Quick backup")));
        assertTrue(run.waitUntil(() -> run.server.filePart.categoriesHeld(account).contains("audio")
                && run.server.recordPart.typesHeld(account).contains("clock")));

        // a running tile shows its count also in a tile view that a waiting tile used before
        ListItem waiting = new ListItem();
        waiting.type = 1;
        waiting.status = 2;
        ListItem running = new ListItem();
        running.type = 2;
        running.status = 4;
        running.count = 7;
        MainItemAdapter adapter = new MainItemAdapter(main, Arrays.asList(waiting, running), 0);
        GridView grid = (GridView) page.findViewById(R.id.grid_root);
        TextView count = (TextView) adapter.getView(1, adapter.getView(0, null, grid), grid).findViewById(R.id.tv_tips);
        assertEquals("7", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
    }
}
