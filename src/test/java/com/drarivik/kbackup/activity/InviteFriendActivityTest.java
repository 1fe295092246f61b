/*
 * Fills the engine with contacts through PhoneContacts and builds the invite screen on them. After
 * each tap, the test reads the list, the space gain label, the ticked count in the title and the
 * effect of the title's tick-all box. A second test checks the screen when no contact has an
 * e-mail. The engine link is connected before each test and dropped after it.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.backup.PhoneContacts;
import com.drarivik.kbackup.engine.ScreenClientLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The invite screen of the free-space missions lists the phone's contacts that have an e-mail,
 * and counts 50MB for each friend ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @Before
    public void connectEngine() {
        ScreenClientLink.connectData();
    }

    @After
    public void disconnectEngine() {
        ScreenClientLink.disconnect();
    }

    @Test
    public void contactsWithAnEmailAreOfferedAndEachTickedOneCounts() {
        // The arguments are name and e-mail pairs; the pair with a null e-mail and the one with a
        // malformed address are left out, which leaves 2 rows.
        PhoneContacts.scanIntoEngine("Bob Ray", "bob@example.com", "Ann Lee", "ann@example.com",
                "No Mail", null, "Bad Mail", "not-an-address");
        InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        ListView friends = (ListView) screen.findViewById(R.id.friend_list);
        TextView gain = (TextView) screen.findViewById(R.id.gain_space);

        assertEquals(2, friends.getAdapter().getCount());
        // The second pair scanned comes first in the list.
        assertRow(friends, 0, "Ann Lee", "ann@example.com");
        assertRow(friends, 1, "Bob Ray", "bob@example.com");
        // every friend starts ticked
        assertEquals("You will get 100MB of free space", gain.getText().toString());

        // Clicking the first row unticks it: 1 friend × 50MB = 50MB, and the count reads 1 of 2.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        assertEquals("You will get 50MB of free space", gain.getText().toString());

        TextView count = (TextView) screen.findViewById(R.id.title_text_count);
        assertEquals("1/2", count.getText().toString());

        // the box in the title ticks them all again, then unticks them all (sending: MissionsTest)
        View all = screen.findViewById(R.id.title_check_box);
        // From 1 of 2 ticked, the first tap gives 2 × 50MB = 100MB; the second gives 0MB and 0/2.
        all.performClick();
        assertEquals("You will get 100MB of free space", gain.getText().toString());
        all.performClick();
        assertEquals("You will get 0MB of free space", gain.getText().toString());
        assertEquals("0/2", count.getText().toString());
    }

    @Test
    public void withoutFriendsTheButtonGoesBack() {
        // The only contact has no e-mail, so the list is hidden and the empty layout is shown.
        PhoneContacts.scanIntoEngine("No Mail", null);
        InviteFriendActivity screen = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.friend_list).getVisibility());
        Button button = (Button) screen.findViewById(R.id.send_invite);
        assertEquals(screen.getString(R.string.invite_friend_btn_back), button.getText().toString());

        // With nothing to send, the button finishes the screen with RESULT_CANCELED.
        button.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private static void assertRow(ListView list, int position, String name, String email) {
        // A fresh row is built for the position, not read from the list on screen.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(email, ((TextView) row.findViewById(R.id.tv_email)).getText().toString());
    }
}
