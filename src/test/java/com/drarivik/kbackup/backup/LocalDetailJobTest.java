package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.engine.EngineConnection;
import com.drarivik.kbackup.utils.ActivityUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/** Job 10: from the main page, a category's tile opens its detail screen, which lists the phone's items. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalDetailJobTest {
    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        // a second alarm at five past seven
        new PhoneData().clock.add("alarm", "hour", 7, "minutes", 5, "daysofweek", 0, "alarmtime", 0, "enabled", 1,
                "vibrate", 0, "type", 0);
    }

    /** Taps the main page's tile with the name; false while no tile has it. */
    private static boolean tapTile(GridView tiles, String name) {
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            if (AppRun.texts(tile).contains(name)) {
                return tiles.performItemClick(tile, i, tiles.getItemIdAtPosition(i));
            }
        }
        return false;
    }

    @Test
    public void theContactsTileOpensTheListOfThePhonesContacts() throws Exception {
        MainActivity main = run.startSignedIn();
        // The engine runs in its own process: the screens read copies of its lists.
        EngineConnection.acrossProcesses();
        GridView tiles = (GridView) main.findViewById(R.id.grid_root);
        assertTrue(run.waitUntil(() -> tapTile(tiles, "Contacts")));
        Intent next = run.waitForNextScreen();
        assertNotNull(next);
        Activity detail = run.launch(next);
        View list = detail.getWindow().getDecorView();
        run.waitUntil(() -> AppRun.texts(list).contains("Ann Lee"));
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).containsAll(Arrays.asList("Ann Lee", "Bob Ray")));
        // the alarms' screen shows both times with two-digit minutes
        ActivityUtils.openLocalDetail(main, 9, true, 1);
        View alarms = run.launch(run.waitForNextScreen()).getWindow().getDecorView();
        assertTrue(run.waitUntil(() -> AppRun.texts(alarms).contains("7 : 30")));
        assertTrue(AppRun.texts(alarms).toString(), AppRun.texts(alarms).contains("7 : 05"));
        // the pictures' screen lists the camera picture rather than its "no data" note
        ActivityUtils.openLocalDetail(main, 12, true, 1);
        Activity pictures = run.launch(run.waitForNextScreen());
        assertEquals(View.GONE, pictures.findViewById(R.id.detail_activity_no_data_layout).getVisibility());
        // its folder, then the picture: the preview's bars show its position, file name and size
        ExpandableListView dirs = pictures.findViewById(R.id.list_detail);
        dirs.performItemClick(dirs.getExpandableListAdapter().getChildView(0, 0, false, null, dirs), 1, 0);
        Activity folder = run.launch(run.waitForNextScreen());
        ExpandableListView grid = folder.findViewById(R.id.list_view);
        assertTrue(run.waitUntil(() -> grid.getExpandableListAdapter().getGroupCount() == 1));
        grid.getExpandableListAdapter().getChildView(0, 0, false, null, grid).findViewById(R.id.picture_left).performClick();
        Activity preview = run.launch(run.waitForNextScreen());
        assertTrue(run.waitUntil(() -> AppRun.texts(preview.getWindow().getDecorView())
                .containsAll(Arrays.asList("1/1", "a.jpg", "2.0KB"))));
    }
}
