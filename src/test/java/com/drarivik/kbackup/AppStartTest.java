package com.drarivik.kbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivik.kbackup.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * The app's start as Android runs it: the manifest's application, the launcher screen, and each
 * screen that the flow opens, until the main page shows. Run alone, it prints what opened and the
 * main page's visible texts: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void startReachesTheMainPage() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KBackupApplication);
        assertEquals(run.filesDir, run.app.getExternalFilesDir(null));

        MainActivity main = run.startSignedIn();
        List<String> texts = AppRun.texts(main.getWindow().getDecorView());
        System.out.println("Opened: " + run.opened);
        System.out.println("Main page shows: " + texts);

        assertEquals("StartActivity", run.opened.get(0));
        assertTrue(!texts.isEmpty());
    }
}
