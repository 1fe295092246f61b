/*
 * Tests the feedback form three ways. A bare form is walked through each wrong input; a full run
 * from a signed-in start has its form and then its crash prompt post to the server's report path;
 * and the log trimmer is run on an over-long file. chooseTheFirstType and assertToast serve the
 * first two tests. assertToast clears the recorded toast after each check, so a later check can
 * only pass on a new message.
 */
package com.drarivik.kbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.BmKInfoc.FeedbackLogger;
import com.drarivik.kbackup.ProcessEndShadow;
import com.drarivik.kbackup.R;
import com.drarivik.stubserver.Exchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

/**
 * The feedback form checks what the user entered before it sends anything, in order: the
 * problem, the e-mail to reply to, its form, the problem type, then the network. Sent from the
 * start, it reaches the stand-in server, as does the report that the crash prompt sends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedBackActivityTest {

    @Test
    public void formIsCheckedBeforeAnythingIsSent() {
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = (EditText) form.findViewById(R.id.edit_des);
        EditText contact = (EditText) form.findViewById(R.id.edit_connect);
        View send = form.findViewById(R.id.bottom_button);

        // Each tap leaves exactly one check failing, and the expected toast shows which check
        // stopped the send.
        content.setText("");
        contact.setText("");
        send.performClick();
        assertToast(form, R.string.feedback_no_content);

        content.setText("The backup stops at 40%.");
        send.performClick();
        assertToast(form, R.string.feedback_no_contact);

        contact.setText("someone@");
        send.performClick();
        // "someone@" fails the e-mail check even though the contact field is no longer empty.
        assertToast(form, R.string.user_error_email_format_incorrect);

        contact.setText("someone@example.com");
        send.performClick();
        assertToast(form, R.string.feedback_nochoose_quetype);

        // With the type chosen, every check except the network one passes.
        chooseTheFirstType(form);
        assertEquals(form.getString(R.string.feedback_type_backup_issue),
                ((TextView) form.findViewById(R.id.feedback_quetypeid)).getText().toString());

        // offline the form is not sent: no sending box shows and the screen stays
        ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the form see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send.performClick();
        assertToast(form, R.string.user_error_no_connection);
        assertFalse(form.dialog.isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    @Config(shadows = ProcessEndShadow.class)
    public void feedbackAndTheCrashPromptReachTheServerAndSayThanks() throws Exception {
        // The app run is made here, not as a rule, and stopped in finally even when an assertion
        // fails.
        AppRun run = new AppRun();
        try {
            MainActivity main = run.startSignedIn();
            main.findViewById(R.id.feedback_layout).performClick();
            final FeedBackActivity form = (FeedBackActivity) run.launch(run.waitForNextScreen());
            ((EditText) form.findViewById(R.id.edit_des)).setText("The backup stops at 40%.");
            ((EditText) form.findViewById(R.id.edit_connect)).setText("someone@example.com");
            chooseTheFirstType(form);
            form.findViewById(R.id.bottom_button).performClick();
            // The form closes after a successful send, so its finishing marks the end of the
            // request.
            assertTrue(run.waitUntil(form::isFinishing));
            assertEquals(form.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
            List<Exchange> sent = run.server.reportPart.received("/report");
            // Exactly one report has arrived, carrying the description and the contact as they
            // were typed.
            assertEquals(1, sent.size());
            assertEquals("The backup stops at 40%.", sent.get(0).get("content"));
            assertEquals("someone@example.com", sent.get(0).get("contact"));

            // after a crash the app offers to send its report, which goes the same way
            PackageInfo gmail = new PackageInfo();
            gmail.packageName = "com.google.android.gm";
            shadowOf(run.app.getPackageManager()).installPackage(gmail);
            // An uncaught exception on a fresh thread; joining it makes sure the thread has ended
            // before the prompt screen is waited for.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();
            Activity prompt = run.launch(run.waitForNextScreen());
            // The button is found by its text inside the latest dialog's window.
            AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    prompt.getString(R.string.feedback_commit_now)).performClick();
            assertTrue(run.waitUntil(prompt::isFinishing));
            // The crash report is the second exchange on the same path; it is marked as coming
            // from a crash and carries the exception's message.
            assertTrue(run.waitUntil(() -> run.server.reportPart.received("/report").size() == 2));
            Exchange crash = run.server.reportPart.received("/report").get(1);
            assertEquals("crash", crash.get("entry_from"));
            assertTrue(crash.get("content").contains("boom"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void anOverLongLogKeepsItsNewestLinesForTheUpload() throws Exception {
        File log = File.createTempFile("android", ".log");
        log.deleteOnExit();
        FileWriter out = new FileWriter(log);
        // 12000 lines of 46 fixed characters plus the number's digits: 552000 + 48890 = 600890
        // characters in all.
        for (int i = 0; i < 12000; i++) {
            out.write("I/backup: step " + i + " of the backup went as planned\n");
        }
        out.close();

        FeedbackLogger.trimLogFile(log.getPath());
        String kept = new String(Files.readAllBytes(log.toPath()));
        // After trimming, the file must still hold over 500000 characters, and the last line
        // written, step 11999, must survive.
        assertTrue(kept.length() > 500000);
        assertTrue(kept.contains("step 11999 of"));
    }

    /** The user picks the first problem type in its dialog. */
    private static void chooseTheFirstType(FeedBackActivity form) {
        // The type dialog's first row is built from its adapter and clicked, then OK is found by
        // its label.
        form.findViewById(R.id.feedback_common_question_layoutid).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = (ListView) types.findViewById(R.id.listviewid);
        list.getAdapter().getView(0, null, list).performClick();
        AppRun.find(types.getWindow().getDecorView(), form.getString(R.string.feedback_dialog_btn_ok)).performClick();
        // Idling the main looper runs whatever was posted to the main thread, so the chosen type's
        // label is set before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After checking the latest toast, it resets the record and proves it is empty.
     */
    private static void assertToast(FeedBackActivity form, int message) {
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
