/*
 * Fills a media store with two camera photos, signs in, then walks the profile page's photo share
 * screen by screen. The path runs through the bridge call, the tips screen, the picker dialog's
 * gallery item and a gallery answer that points at the second photo. It then goes through the
 * preview and ends on the send screen. Each screen is built from the intent the one before
 * started, while the gallery's answer is delivered by hand with receiveResult. The server's file
 * part records the shared moment, so the test compares its user, text and image bytes with what
 * was picked.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.WebUrlHelper;
import com.drarivik.kbackup.backup.MediaStoreProvider;
import com.drarivik.stubserver.FilePart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 19, from the start against the stand-in: the profile page's photo share picks a photo from
 * the gallery, and the photo picked with its text (cut at 140 characters) is shared.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MomentShareTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aPickedPhotoWithItsTextIsShared() throws Exception {
        // External storage must read as mounted before the photo files under it are used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the "media" authority, which MediaStore's content URIs use,
        // so the app's gallery queries reach these two images.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A first photo, so the share must follow the picked id and not merely take the only
        // image. Sizes are in bytes and the date is in seconds.
        media.addImage(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/hill.jpg"), 1024,
                System.currentTimeMillis() / 1000L);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sea.jpg");
        // The returned id is what the gallery answer below points at.
        long id = media.addImage(photo, 2048, System.currentTimeMillis() / 1000L);
        MainActivity main = run.startSignedIn();

        // the profile page's share call, its tip, the picker's gallery item; the second of two photos picked
        main.findViewById(R.id.main_drawer_top_layout).performClick();
        BrowserActivity profile = (BrowserActivity) run.launch(run.waitForNextScreen());
        WebView view = profile.currentWebView();
        // The page's address, as its scripts' loads leave Robolectric's WebView on "javascript:".
        view.loadUrl(WebUrlHelper.getBaseUrl());
        // True means the page's client handled the bridge call and started the next screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jsbridge://open/photoShare"));
        Activity tips = run.launch(run.waitForNextScreen());
        tips.findViewById(R.id.bottom_btn_ok).performClick();
        Activity entry = run.launch(run.waitForNextScreen());
        // Item 0 of the picker dialog is the gallery entry.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = run.waitForNextScreen();
        // The answer a gallery gives: RESULT_OK with the content URI of sea.jpg built from its id.
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
        Activity preview = run.launch(run.waitForNextScreen());
        preview.findViewById(R.id.custom_title_btn_right_normal).performClick();
        MomentSendActivity send = (MomentSendActivity) run.launch(run.waitForNextScreen());

        // past 140 characters the text is cut, with its message
        EditText text = send.findViewById(R.id.edit_content);
        // Fourteen copies of the 10-character "Sunny day " make exactly 140 characters.
        String long140 = new String(new char[14]).replace("\0", "Sunny day ");
        text.setText(long140);
        // The 141st character is refused: the text stays at 140 and the over-limit toast shows.
        text.append("!");
        assertEquals(long140, text.getText().toString());
        assertEquals(send.getString(R.string.moment_send_tips_over_140), ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.custom_title_btn_right_normal).performClick();
        assertTrue(run.waitUntil(send::isFinishing));
        assertEquals(send.getString(R.string.moment_send_tips_ok), ShadowToast.getTextOfLatestToast());
        // Entry 0 is the one moment this test shares.
        FilePart.Moment moment = run.server.filePart.moments.get(0);
        assertEquals(AppRun.EMAIL, moment.user);
        assertEquals(long140, moment.content);
        // The bytes stored match the file on disk, so the photo is sent as it is.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), moment.image);
    }
}
