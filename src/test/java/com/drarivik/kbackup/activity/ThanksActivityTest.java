/*
 * Checks that the thanks screen builds one list row per language from its asset, with each
 * language's translator names in a single text ending in CRLF. It also checks that the bottom
 * button opens the volunteer web page with a VIEW intent, and that tapping the title closes the
 * screen.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The thanks screen lists the app's translators from the thanks.xml asset, one row a language.
 */
@RunWith(RobolectricTestRunner.class)
public class ThanksActivityTest {

    @Test
    public void translatorsAreListedPerLanguage() {
        ThanksActivity screen = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_thanks_names);
        ListAdapter rows = list.getAdapter();

        // The test asset holds two languages, so there are two rows. Names sharing a language stay
        // in one row.
        assertEquals(2, rows.getCount());
        // getView with a null convertView inflates a fresh row, so each row can be checked without
        // the list being laid out.
        assertRow(rows.getView(0, null, list), "English", "Volunteer One\r\nVolunteer Two\r\n");
        assertRow(rows.getView(1, null, list), "Español", "Voluntario Uno\r\n");

        // the button asks for more volunteers on the project's page
        screen.findViewById(R.id.btn_bottom_btn).performClick();
        // getNextStartedActivity takes the intent the click started, and its data string must be
        // the volunteer URL resource.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(screen.getString(R.string.volunter_url), page.getDataString());

        screen.findViewById(R.id.custom_title_label).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Compares one row's language label and names text as exact strings, including their line
     * endings.
     */
    private static void assertRow(View row, String language, String names) {
        assertEquals(language, ((TextView) row.findViewById(R.id.tv_contry)).getText().toString());
        assertEquals(names, ((TextView) row.findViewById(R.id.tv_names)).getText().toString());
    }
}
