package com.drarivik.kbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.NewFeatureActivity;
import com.drarivik.kbackup.activity.StartActivity;
import com.drarivik.kbackup.activity.UserLoginActivity;
import com.drarivik.kbackup.activity.UserRegisterOptionsActivity;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.stubserver.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as Android runs it: the manifest's application, the launcher screen, and each
 * screen that the flow opens, until the main page shows. Run alone, it prints what opened and the
 * main page's visible texts: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// A sandbox of its own: the servers' addresses are read once, when their classes load.
@Config(instrumentedPackages = "com.drarivik.stubserver")
public class AppStartTest {

    private static final String EMAIL = "reader@example.com";
    private static final String PASSWORD = "secret123";

    private AccountServerStandIn server;
    private File filesDir;

    /**
     * The host's part, before the app's process starts: the account server stand-in runs on this
     * machine with one account, made as an operator would, and init.xml in the app's external
     * files dir points the app at it with its host setting.
     */
    @Before
    public void startServer() throws IOException {
        server = new AccountServerStandIn();
        server.addAccount(EMAIL, PASSWORD, 5L << 30);
        filesDir = new File(Environment.getExternalStoragePublicDirectory(null), "Android/data/com.drarivik.kbackup");
        filesDir.mkdirs();
        FileWriter writer = new FileWriter(new File(filesDir, "init.xml"));
        writer.write("<map><string name=\"host\">" + server.getHost() + "</string></map>");
        writer.close();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startReachesTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KBackupApplication);
        assertEquals(filesDir, app.getExternalFilesDir(null));

        // The host's part: the core service that the app starts and binds runs in this process.
        KBackupCoreService service = Robolectric.buildService(KBackupCoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KBackupCoreService.class),
                service.onBind(new Intent(app, KBackupCoreService.class)));

        List<String> opened = new ArrayList<String>();
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class);
        Activity shown = null;
        for (int i = 0; i < 8 && next != null && !(shown instanceof MainActivity); i++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, next).setup().get();
            opened.add(cls.getSimpleName());
            next = waitForNextScreen(app);
            if (next == null) {
                // The screen waits for the user.
                actAsUser(shown);
                next = waitForNextScreen(app);
            }
        }

        List<String> texts = new ArrayList<String>();
        collectTexts(shown.getWindow().getDecorView(), texts);
        System.out.println("Opened: " + opened);
        System.out.println("Main page shows: " + texts);

        assertEquals("StartActivity", opened.get(0));
        assertTrue(shown instanceof MainActivity);
        assertTrue(!texts.isEmpty());
    }

    /** What a user does on the screens that wait for one: go on, and sign in with e-mail. */
    private static void actAsUser(Activity shown) {
        if (shown instanceof NewFeatureActivity) {
            shown.findViewById(R.id.new_feature_btn).performClick();
        } else if (shown instanceof UserRegisterOptionsActivity) {
            if (!shown.findViewById(R.id.btn_log_in).isShown()) {
                shown.findViewById(R.id.tv_bottom_other_login).performClick();
            }
            shown.findViewById(R.id.btn_log_in).performClick();
        } else if (shown instanceof UserLoginActivity) {
            ((EditText) shown.findViewById(R.id.et_email)).setText(EMAIL);
            ((EditText) shown.findViewById(R.id.et_password)).setText(PASSWORD);
            shown.findViewById(R.id.tv_login).performClick();
        }
    }

    /** Lets the screen's threads and delayed messages run, as the device's clock would. */
    private static Intent waitForNextScreen(Application app) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
