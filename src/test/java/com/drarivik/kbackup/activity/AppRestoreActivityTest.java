/*
 * Builds the restore screen on its own, with no sign-in and no server, and checks its title, one
 * row of its list, and that tapping the title closes it.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app-restore screen: its list of apps, and the title bar that closes it. */
@RunWith(RobolectricTestRunner.class)
public class AppRestoreActivityTest {

    @Test
    public void appRestoreScreenListsTheAppsAndItsTitleClosesIt() {
        // setup runs the screen through create, start and resume, so its views and adapter are in
        // place.
        AppRestoreActivity screen = Robolectric.buildActivity(AppRestoreActivity.class).setup().get();

        assertEquals(screen.getString(R.string.app_restore_view_title),
                ((TextView) screen.findViewById(R.id.custom_title_label)).getText().toString());
        ListView list = screen.findViewById(R.id.app_list_detail);
        ListAdapter apps = list.getAdapter();
        // The adapter reports 1000 rows without any app data being given to the screen.
        assertEquals(1000, apps.getCount());
        // Row 42 is built straight from the adapter, with no recycled view, so that its texts can
        // be read.
        View row = apps.getView(42, null, list);
        assertEquals("QQ42", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("V 1.2.1", ((TextView) row.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.percent_view).getVisibility());

        // The screen is not finishing before the tap, so it is the tap, not setup, that ends it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.custom_title_label).performClick();
        assertTrue(screen.isFinishing());
    }
}
