package com.drarivik.kbackup;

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
import com.drarivik.kbackup.activity.UserSpaceTipActivity;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.stubserver.Account;
import com.drarivik.stubserver.AccountServerStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app run as Android runs it, for the jobs' tests: the stand-in servers on this machine with
 * one account, init.xml's host setting pointing the app at them, the core service in this
 * process, and the launcher's flow, signing in by e-mail, up to the main page. Each test class
 * that uses it runs in a process of its own (surefire forks per class): the app's singletons
 * live as long as the process. Such a class carries @LazyApplication(LazyLoad.ON), so that the
 * app starts after init.xml is written: the servers' addresses are read when their classes load.
 */
public final class AppRun extends ExternalResource {

    public static final String EMAIL = "reader@example.com";
    public static final String PASSWORD = "secret123";

    public final AccountServerStandIn server;
    public final Account account;
    public final Application app;
    public final File filesDir;
    /** The screens that opened, in order. */
    public final List<String> opened = new ArrayList<String>();
    public KBackupCoreService service;

    /**
     * The host's part, before the app's process starts. As a test's @Rule field, it stops the
     * stand-in after each test.
     */
    public AppRun() {
        try {
            server = new AccountServerStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        account = server.addAccount(EMAIL, PASSWORD, 5L << 30);
        filesDir = new File(Environment.getExternalStoragePublicDirectory(null), "Android/data/com.drarivik.kbackup");
        filesDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(filesDir, "init.xml"))) {
            writer.write("<map><string name=\"host\">" + server.getHost() + "</string></map>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        app = RuntimeEnvironment.getApplication();
    }

    /** The host's part: the core service that the app starts and binds runs in this process. */
    public KBackupCoreService bindCoreService() {
        service = Robolectric.buildService(KBackupCoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KBackupCoreService.class),
                service.onBind(new Intent(app, KBackupCoreService.class)));
        return service;
    }

    /** From the launcher to the main page, signing in by e-mail where the flow asks. */
    public MainActivity startSignedIn() throws Exception {
        return startUntil(MainActivity.class, AppRun::actAsUser);
    }

    /** From the launcher until a screen of the class shows, the user acting on the screens that wait. */
    public <T extends Activity> T startUntil(Class<T> last, User user) throws Exception {
        return walk(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, StartActivity.class), last, user);
    }

    /** Opens the screen that the intent names, and each that follows, until a screen of the class shows. */
    public <T extends Activity> T walk(Intent next, Class<T> last, User user) throws Exception {
        if (service == null) {
            bindCoreService();
        }
        Activity shown = null;
        for (int i = 0; i < 8 && next != null && !last.isInstance(shown); i++) {
            shown = launch(next);
            next = waitForNextScreen();
            if (next == null && !last.isInstance(shown)) {
                // The screen waits for the user.
                user.act(shown);
                next = waitForNextScreen();
            }
        }
        if (!last.isInstance(shown)) {
            throw new AssertionError("the start stopped at " + opened);
        }
        return last.cast(shown);
    }

    /** Opens the screen that the intent names, as Android would. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        opened.add(cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** What a user does on a screen that waits for one. */
    public interface User {
        void act(Activity shown) throws Exception;
    }

    /** What a user does on the screens that wait for one: go on, and sign in with e-mail. */
    public static void actAsUser(Activity shown) {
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
        } else if (shown instanceof UserSpaceTipActivity) {
            View confirm = shown.findViewById(R.id.confirm_button);
            (confirm != null ? confirm : shown.findViewById(R.id.btn_confirm)).performClick();
        }
    }

    /** Lets the app's threads and delayed messages run, as the device's clock would, until a screen opens. */
    public Intent waitForNextScreen() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            step();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /** Steps the clock until the condition holds; false when it never did. */
    public boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** One step of the device's clock: 200 ms of the main looper, and a moment for the workers. */
    public static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(20);
    }

    /** The shown view whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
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

    public void stop() {
        server.stop();
    }

    @Override
    protected void after() {
        stop();
    }
}
