package com.drarivik.kbackup.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.kbackup.aidl.BackupEngineStub;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.aidl.IgnoreManager;
import com.drarivik.kbackup.aidl.InterfaceFactoryStub;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.backup.PhoneData;
import com.drarivik.kbackup.database.SubTaskDao;
import com.drarivik.kbackup.database.TaskDao;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.service.KBackupCoreService;
import com.drarivik.kbackup.service.ServiceActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The backup engine as the screens drive it: the screens' client (BackupEngineClient) binds to the
 * core service, which runs in this process as the host's part, and reaches the engine, its config
 * and its task list through the service's binders.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupEngineClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackupEngineClient client = BackupEngineClient.getInstance();
    private ServiceController<KBackupCoreService> service;
    /** The what of every message the engine sends the screen, in order. */
    private final List<Integer> messages = Collections.synchronizedList(new ArrayList<Integer>());
    private final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    /**
     * The client is one per process, while Robolectric gives every test an application of its own:
     * it starts unbound. The host's part: the core service that the app binds runs in this process.
     */
    @Before
    public void startTheCoreService() {
        client.release();
        // The app keeps one database open for the whole process: the engine's task list starts
        // from empty tables.
        new TaskDao(app).deleteAll();
        new SubTaskDao(app).deleteAll();
        service = Robolectric.buildService(KBackupCoreService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KBackupCoreService.class),
                service.get().onBind(new Intent(app, KBackupCoreService.class)));
    }

    /** Unbound, the service stops its engine, as when the system ends it. */
    @After
    public void stopTheCoreService() {
        client.release();
        client.attachUiHandler(null);
        service.destroy();
    }

    private void bind() {
        client.bindToService(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls the start route as the start screen does, until the engine is up. */
    private int waitForInitStatus() throws InterruptedException {
        int status = client.getInitStatus();
        for (int i = 0; i < 100 && (status == 0 || status == -1); i++) {
            Thread.sleep(50);
            status = client.getInitStatus();
        }
        return status;
    }

    /** Waits until the engine's task list has loaded what it keeps, as it does once at start. */
    private void waitForTaskList() throws InterruptedException {
        for (int i = 0; i < 100 && !client.isTaskIdle(); i++) {
            Thread.sleep(50);
        }
        assertTrue(client.isTaskIdle());
    }

    /** Lets the client's queue run what was handed to it (a single thread, in order). */
    private void awaitClientQueue() throws Exception {
        Field field = BackupEngineClient.class.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(client)).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /** Each listed task as its data type and its run status. */
    private String taskList() {
        List<String> tasks = new ArrayList<String>();
        for (TaskDetail task : client.getTaskData()) {
            tasks.add(task.getTotalCount() + ":" + task.getFailCount());
        }
        return String.join(" ", tasks);
    }

    @Test
    public void theClientBindsToTheCoreServiceAndReadsTheEnginesStartRoute() throws Exception {
        bind();

        assertTrue(client.isServiceBound());
        assertEquals(7011, (int) messages.get(0));
        // No one has signed in on this phone, nor can sign in with another app's account: the
        // start screen goes on to sign-in.
        assertEquals(2, waitForInitStatus());
        assertFalse(client.isEnabled());

        // An account signed in before and left: the start screen offers to sign in to it again.
        UserInfo user = UserInfo.getInstance(app);
        String kept = user.getPreEmail();
        user.setPreEmail("reader@example.com");
        try {
            assertEquals(4, client.getInitStatus());
        } finally {
            user.setPreEmail(kept);
        }
    }

    @Test
    public void theAutoBackupItemsTheUserSavesAreWhatTheEngineKeeps() throws Exception {
        bind();
        int anyNetwork = Integer.MIN_VALUE;
        int wifiOnly = 0x40000000;

        // What the auto backup item screen saves: each item's group, and its own bit when checked.
        assertEquals(0, client.setContactsMask(anyNetwork | 1));
        assertEquals(0, client.setSmsMask(wifiOnly | 2));
        assertEquals(0, client.setCalllogMask(anyNetwork));
        assertEquals(0, client.setCalendarMask(wifiOnly | 16384));
        assertEquals(0, client.setAlarmsMask(anyNetwork | 4096));
        assertEquals(0, client.setBookmarksMask(wifiOnly));
        assertEquals(0, client.setDictionaryMask(anyNetwork | 256));
        assertEquals(0, client.setPictureMask(wifiOnly | 64));
        assertEquals(0, client.setMusicMask(anyNetwork | 0x200000));

        // What the screen reads back when it opens again, each item from its own value.
        assertEquals(anyNetwork | 1, client.getCloudSpaceState());
        assertEquals(wifiOnly | 2, client.getCloudSpaceUsed());
        assertEquals(anyNetwork, client.getCloudSpaceTotal());
        assertEquals(wifiOnly | 16384, client.getCloudSyncState());
        assertEquals(anyNetwork | 4096, client.getCloudBackupState());
        assertEquals(wifiOnly, client.getCloudUploadState());
        assertEquals(anyNetwork | 256, client.getCloudRestoreState());
        assertEquals(wifiOnly | 64, client.getCloudDownloadState());
        assertEquals(anyNetwork | 0x200000, client.getCloudQuotaState());
    }

    @Test
    public void theCloudSpaceTheEngineGivesTheMainPageIsUsedOfTotal() throws Exception {
        bind();
        UserInfo user = UserInfo.getInstance(app);
        long quota = user.getSpaceQuota();
        long left = user.getSpaceLeftSize();
        user.setSpaceQuota(100L);
        user.setSpaceLeftSize(30L);
        try {
            CloudSpaceInfo info = new CloudSpaceInfo();
            assertEquals(0, client.fillCloudSpaceInfo(info));
            assertEquals(70L, info.getUsedSpace());
            assertEquals(100L, info.getTotalSpace());
        } finally {
            user.setSpaceQuota(quota);
            user.setSpaceLeftSize(left);
        }
    }

    @Test
    public void theLocalScansCountsListNoTaskAndCancelTellsTheScreenThatNothingRan() throws Exception {
        bind();
        waitForTaskList();
        // The engine's managers report what the local scan counted: with no backup or restore
        // round running, the task list stays empty (a round's counts are listed, job 13).
        TaskListener reports = EngineServiceLocator.getInstance().getTaskScheduler();
        reports.onBatchSize(1, 3, 300L);
        reports.onBatchSize(1, 3, 300L);
        reports.onBatchSize(2, 5, 500L);
        assertEquals("", taskList());
        assertEquals(0, client.getTaskStateA());
        messages.clear();

        // Cancel all: the screen is told that nothing was running (among what the engine's own
        // scans tell it meanwhile).
        assertEquals(0, client.getTaskManagerState());
        shadowOf(Looper.getMainLooper()).idle();
        messages.retainAll(Arrays.asList(50005, 50006));
        assertEquals(Arrays.asList(50005, 50006), messages);
    }

    @Test
    public void thePhonesAlarmsAreAllListedWhenTheyFillMoreThanOnePage() throws Exception {
        bind();
        waitForTaskList();
        // The phone's own alarm and 500 more: the alarm screen reads them in pages of 500.
        new PhoneData();
        for (int i = 0; i < 500; i++) {
            ContentValues alarm = new ContentValues();
            alarm.put("hour", String.valueOf(i / 60));
            alarm.put("minutes", String.format("%02d", i % 60));
            alarm.put("daysofweek", "0");
            alarm.put("enabled", "1");
            app.getContentResolver().insert(Uri.parse("content://com.android.deskclock/alarm"), alarm);
        }
        EngineServiceLocator.getInstance().getFileStateDao().scanAlarms(0x1000, true);
        EngineConnection.scanVideosAndConnect();

        assertEquals(501, client.getAllItems(9, 0).size());
    }

    @Test
    public void aPathTakenOffTheIgnoreListIsNoLongerIgnored() throws Exception {
        bind();
        // the engine's ignore lists, as the app's processes reach them through the core service
        IgnoreManager ignores = (IgnoreManager) BackupEngineStub.asInterface(InterfaceFactoryStub
                .asInterface(service.get().onBind(new Intent(app, KBackupCoreService.class)))
                .getService("KBackupEngine")).getNotifyBinder()
                .queryLocalInterface("com.drarivik.kbackup.aidl.IIgnoreManager");
        ignores.addIgnore(7, "DCIM/Screenshots");
        ignores.addIgnore(7, "DCIM/Camera");

        ignores.removeIgnore(7, "DCIM/Screenshots");

        assertFalse(ignores.isIgnored(7, "DCIM/Screenshots"));
        assertEquals(Collections.singletonList("DCIM/Camera"), ignores.getIgnoreList(7));
        assertTrue(ignores.getExcludeList(7).isEmpty());
    }

    @Test
    public void callsWhileTheServiceIsNotBoundTakeTheirFallbacks() throws Exception {
        for (int round = 0; round < 2; round++) {
            assertFalse(client.isServiceBound());
            // The start screen keeps polling, the main page shows every category it knows.
            assertEquals(-1, client.getInitStatus());
            assertTrue(client.isItemEnabled(1));
            assertTrue(client.isTypeSupported(9));
            assertArrayEquals(new long[] {0, 0}, client.getIdsByType(1));
            // The main button starts a new backup; the task list is empty and deletes nothing.
            assertEquals(-1, client.getTaskStateA());
            assertTrue(client.getTaskData().isEmpty());
            assertFalse(client.addTasks(Collections.singletonList(1L)));
            // Nothing is saved.
            assertEquals(-1, client.setContactsMask(Integer.MIN_VALUE | 1));
            assertEquals(-1, client.getCloudSpaceState());
            client.pauseTasks(true);
            client.resumeTask(true);
            awaitClientQueue();

            // Bound once and released, the client drops what the service handed it.
            bind();
            assertTrue(client.isServiceBound());
            client.release();
        }
    }

    @Test
    public void whenTheServiceDiesTheScreenIsToldAndTheServiceStartsAgain() throws Exception {
        bind();
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, connections.size());
        messages.clear();

        connections.get(0).onServiceDisconnected(new ComponentName(app, KBackupCoreService.class));
        shadowOf(Looper.getMainLooper()).idle();

        messages.retainAll(Collections.singletonList(7003));
        assertEquals(Collections.singletonList(7003), messages);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(KBackupCoreService.class.getName(), restart.getComponent().getClassName());
        assertEquals(ServiceActions.coreServiceAction, restart.getAction());
    }
}
