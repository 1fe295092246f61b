package com.drarivik.kbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
        long start = System.currentTimeMillis();
        assertTrue(RuntimeEnvironment.getApplication() instanceof KBackupApplication);
        assertEquals(run.filesDir, run.app.getExternalFilesDir(null));

        MainActivity main = run.startSignedIn();
        List<String> texts = AppRun.texts(main.getWindow().getDecorView());
        System.out.println("Opened: " + run.opened);
        System.out.println("Main page shows: " + texts);

        assertEquals("StartActivity", run.opened.get(0));
        assertTrue(!texts.isEmpty());

        // The main page's loading on the first start is reported as the first loading; a process
        // starts the app once, so this start is the first.
        assertTrue(run.waitUntil(() -> !loadingReports(start).isEmpty()));
        assertEquals("1", loadingReports(start).get(0).data.get("first_loading"));
    }

    /** The loading reports queued since start, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<InfocInitializer.Record> loadingReports(long start) {
        List<InfocInitializer.Record> result = new ArrayList<InfocInitializer.Record>();
        try {
            Field field = InfocInitializer.class.getDeclaredField("records");
            field.setAccessible(true);
            synchronized (InfocInitializer.class) {
                for (InfocInitializer.Record record : (List<InfocInitializer.Record>) field.get(null)) {
                    if (record.table.equals("cmb_loading_count") && record.time >= start) {
                        result.add(record);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return result;
    }
}
