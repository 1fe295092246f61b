/*
 * Drives the more-space flow against the server that the AppRun rule runs. Two missions are
 * registered and their total offered space is checked. The plan page's select bridge call opens a
 * dialog whose right button starts the missions screen for a result. The invite screen is started
 * the same way and driven twice, first with no friend chosen and then with one. Its result is
 * handed back to the missions screen with receiveResult, and the server's quota, the recorded mail
 * list and the app's cached quota are then compared.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.backup.PhoneContacts;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The missions that the more-space page offers, against the stand-in server: their list, and
 * inviting friends, which completes the invite mission and adds its space.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MissionsTest {

    /**
     * 2^20 bytes, so the listed totals read in whole MB: 700 * MB plus 500 * MB shows as 1200MB.
     */
    private static final long MB = 1L << 20;

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void missionsAreListedAndInvitingTheChosenFriendsAddsItsSpace() throws Exception {
        // Mission 3 is the one the invite completes: its data is read back under key 3 and the
        // quota grows by its 500 MB. Mission 2 only adds its 700 MB to the offered total.
        run.server.accountPart.addMission(2, 700 * MB);
        run.server.accountPart.addMission(3, 500 * MB);
        // Read before sign-in, as the baseline for the later check that the quota grew by exactly
        // 500 MB.
        long quota = run.account.quota();
        MainActivity main = run.startSignedIn();
        // The contacts go into the engine before the invite screen opens, so its friend list has
        // two rows; the order of the rows is not assumed later.
        PhoneContacts.scanIntoEngine("Bob Ray", "bob@example.com", "Ann Lee", "ann@example.com");

        // the plan page's select call offers the missions
        main.findViewById(R.id.expand_space_layout).performClick();
        ExpandSpaceWebActivity page = (ExpandSpaceWebActivity) run.launch(run.waitForNextScreen());
        WebView view = page.currentWebView();
        // True means the page's client took the bridge URL itself; the step lets the dialog it
        // posts appear.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jsbridge://select"));
        AppRun.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_mission_dialog_right).performClick();
        Intent toMissions = shadowOf(page).getNextStartedActivityForResult().intent;
        final MissionActivity missions = (MissionActivity) run.launch(toMissions);
        // 0MB of 1200MB: no mission is done yet, and 700 + 500 MB are offered.
        assertTrue(run.waitUntil(() -> AppRun.texts(missions.getWindow().getDecorView()).contains("0MB/1200MB")));

        // invite friends: with none chosen nothing is sent
        missions.findViewById(R.id.btn_invite_friends).performClick();
        Intent toInvite = shadowOf(missions).getNextStartedActivityForResult().intent;
        final InviteFriendActivity invite = (InviteFriendActivity) run.launch(toInvite);
        // Clicking the header box leaves no friend chosen, as the toast that follows shows.
        invite.findViewById(R.id.title_check_box).performClick();
        invite.findViewById(R.id.send_invite).performClick();
        assertEquals(invite.getString(R.string.invite_friend_toast_no_checked), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());

        // one chosen: the invite mission is done and its space added
        ListView friends = (ListView) invite.findViewById(R.id.friend_list);
        // Row 0 is whichever of the two contacts the list puts first, so the address check below
        // accepts either one.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        invite.findViewById(R.id.send_invite).performClick();
        assertTrue(run.waitUntil(invite::isFinishing));
        assertEquals(quota + 500 * MB, run.account.quota());
        org.json.JSONArray sent = new org.json.JSONObject(run.account.missionData.get(3)).getJSONArray("mail_list");
        assertEquals(1, sent.length());
        assertTrue(sent.getString(0).equals("ann@example.com") || sent.getString(0).equals("bob@example.com"));

        // back on the missions, the space shows, in the app's account too
        shadowOf(missions).receiveResult(toInvite, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        AppRun.step();
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("+500MB"));
        assertTrue(AppRun.texts(missions.getWindow().getDecorView()).contains("500MB/1200MB"));
        assertEquals(run.account.quota(), UserInfo.getInstance(missions).getSpaceQuota());
    }
}
