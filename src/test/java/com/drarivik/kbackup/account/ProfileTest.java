/*
 * Drives the profile web page through its jsbridge URLs and answers the native screens those calls
 * open: the nickname dialog, the image chooser, the gallery pick and the crop screen. The
 * gallery's answer is faked with a PNG that picture writes, and the crop screen is launched from
 * the intent the profile starts. Each change is checked on the server, in the app's own user info
 * and in the last URL loaded into the page's web view, which lastScript reads.
 */
package com.drarivik.kbackup.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BrowserActivity;
import com.drarivik.kbackup.activity.UserAvatarClipActivity;
import com.drarivik.kbackup.net.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 7 from the profile page: a new nickname and an avatar picked from the gallery and cropped
 * reach the server, and the page hears of each.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileTest extends AccountJobTest {


    @Before
    public void onThePhone() throws Exception {
        // Any code that checks the external storage state sees it as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void nicknameAndAvatarReachTheServer() throws Exception {
        PhoneSteps steps = new PhoneSteps(run);
        BrowserActivity profile = steps.openProfile();

        steps.callPage("jsbridge://userProfileActivity/changeNickName");
        // waitUntil returns false if the dialog never shows, so the assertion fails here instead
        // of the next line getting null.
        assertTrue(run.waitUntil(() -> dialogWith(R.id.et_new_nickname) != null));
        Dialog nickname = dialogWith(R.id.et_new_nickname);
        ((EditText) nickname.findViewById(R.id.et_new_nickname)).setText("Reader Two");
        nickname.findViewById(R.id.btn_change_nickname_ok).performClick();
        // The new nickname must reach both the server's account and the app's own user info, and
        // each is polled.
        assertTrue(run.waitUntil(() -> "Reader Two".equals(run.account.nickname)));
        assertTrue(run.waitUntil(() -> "Reader Two".equals(UserInfo.getInstance(profile).getDisplayName())));
        // The page is told of the change through a load on its web view, so the most recent URL
        // must name the call.
        assertTrue(lastScript(profile).contains("changeNickName"));

        steps.callPage("jsbridge://userProfileActivity/setUserAvatar");
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's first item is the one that starts the gallery pick, as the next assertion
        // checks.
        shadowOf(choose).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer is a file Uri to the PNG that picture writes, sent back as if the
        // user had picked it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        ShadowActivity.IntentForResult clip = shadowOf(profile).getNextStartedActivityForResult();
        // After the pick, the profile starts the crop screen for a result; running it here lets
        // its OK button be tapped.
        UserAvatarClipActivity crop = (UserAvatarClipActivity) run.launch(clip.intent);
        crop.findViewById(R.id.ok).performClick();
        assertTrue(run.waitUntil(() -> run.server.filePart.stored(run.account, "avatar", "face") != null));
        // The crop screen's own result code and intent go back to the profile, which then tells
        // the page.
        shadowOf(profile).receiveResult(clip.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(lastScript(profile).contains("setUserAvatar"));
    }

    /** The dialog on screen that holds the view. */
    static Dialog dialogWith(int viewId) {
        // Returns the first shown dialog that holds the view, or null if there is none, so
        // waitUntil can poll it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String lastScript(BrowserActivity profile) {
        return shadowOf(profile.currentWebView()).getLastLoadedUrl();
    }

    /** A photo in the gallery. */
    private File picture() throws Exception {
        File file = new File(run.filesDir, "photo.png");
        // A 120 by 90 bitmap in one opaque colour, written as PNG; the stream is closed before
        // returning, so the file is whole when its Uri is sent.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
