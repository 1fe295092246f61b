/*
 * Keeps one process-wide locator that builds each backup component on first request and hands back
 * the cached object on later calls. Most components are built around the same CloudTransferEngine
 * and BackupEngineEventDispatcher, which they get through the getters, so they share one of each
 * until reset. Every getter is synchronized on the locator. A getter that calls other getters
 * while building re-enters the same monitor, which Java allows, so building a component and its
 * dependencies happens as one step that no other thread can interleave. reset drops most cached
 * references so that later calls build new objects with new shared dependencies.
 */
package com.drarivik.kbackup.engine;

import android.content.Context;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BackupBatchReporter;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.BackupSettingsSync;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsMergeDbOperator;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.PackageRuleManager2;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.VideoManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.SyncStateStore;
import com.drarivik.kbackup.database.ConfigTable;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.net.CalendarCloudTransferEngine;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.MusicSyncManager;
import com.drarivik.kbackup.net.PictureBackupEngine;
import com.drarivik.kbackup.upload.PictureUploader;
import com.drarivik.user.core.sdk.usermanager.UserManager;

public final class EngineServiceLocator {

    /**
     * Created lazily by getInstance under the class lock and never cleared, so the locator and its
     * context last for the life of the process.
     */
    private static EngineServiceLocator instance = null;
    private Context context ;
    private CloudTransferEngine transferEngine;
    private BackupEngineEventDispatcher taskScheduler;
    private CompressProgressTracker configManager;
    private PictureBackupEngine cloudSessionManager;
    private CalendarCloudTransferEngine networkClient;
    private MusicSyncManager uploadManager;
    private ContactsSyncManager syncRecordDao;
    private SmsBackupTask fileDao;
    private CallLogSync photoDao;
    private AlarmManager2 contactDao;
    private AlarmBackup fileStateDao;
    private BookmarkManager logDao;
    private BackupPicture restoreManager;
    private DictionarySyncManager settingsDao;
    private AppDownloadManager historyDao;
    private VideoManager shareManager;
    private BackupSettingsSync ticketStore;
    private ContactsMergeDbOperator sessionStore;
    private PictureDAO storageHelper;
    private ConfigTable fileHelper;
    private PackageRuleManager2 preferenceStore;
    private MusicBackupManager syncService;
    private SyncStateStore bindingHelper;
    private BackupBatchReporter mediaDao;
    private PictureUploader imageCache;
    private UserManager userManager;

    /**
     * All fields already start as null in Java, so only the final context assignment changes
     * state. Every component is created later by its getter.
     */
    private EngineServiceLocator(Context applicationContext) {
        this.context = null;
        this.transferEngine = null;
        this.taskScheduler = null;
        this.configManager = null;
        this.cloudSessionManager = null;
        this.networkClient = null;
        this.uploadManager = null;
        this.syncRecordDao = null;
        this.fileDao = null;
        this.photoDao = null;
        this.contactDao = null;
        this.fileStateDao = null;
        this.logDao = null;
        this.restoreManager = null;
        this.settingsDao = null;
        this.historyDao = null;
        this.shareManager = null;
        this.ticketStore = null;
        this.sessionStore = null;
        this.storageHelper = null;
        this.fileHelper = null;
        this.preferenceStore = null;
        this.syncService = null;
        this.bindingHelper = null;
        this.mediaDao = null;
        this.imageCache = null;
        this.userManager = null;
        this.context = applicationContext;
    }

    /**
     * Static synchronized locks the class object, which is a separate lock from the instance lock
     * that the getters and reset use.
     */
    public static synchronized EngineServiceLocator getInstance() {
        if (instance == null) {
            // The context comes from KBackupApplication.getInstance() at the first call and is
            // passed to every component that takes a context.
            instance = new EngineServiceLocator(KBackupApplication.getInstance());
        }

        return instance;
    }

    /**
     * Shared dependency: the next component getters pass this same object in, so they all use one
     * engine until reset clears it.
     */
    public final synchronized CloudTransferEngine getTransferEngine() {
        if (transferEngine == null) {
            transferEngine = new CloudTransferEngine(context);
        }
        return transferEngine;
    }

    public final synchronized PictureUploader getImageCache() {
        if (imageCache == null) {
            imageCache = new PictureUploader(context);
        }
        return imageCache;
    }

    public final synchronized BackupEngineEventDispatcher getTaskScheduler() {
        if (taskScheduler == null) {
            taskScheduler = new BackupEngineEventDispatcher();
        }
        return taskScheduler;
    }

    public final synchronized CompressProgressTracker getConfigManager() {
        if (configManager == null) {
            configManager = new CompressProgressTracker();
        }
        return configManager;
    }

    /**
     * Private because only getRestoreManager uses it, as a constructor argument.
     */
    private synchronized PictureBackupEngine getCloudSessionManager() {
        if (cloudSessionManager == null) {
            cloudSessionManager = new PictureBackupEngine(context);
        }
        return cloudSessionManager;
    }

    public final synchronized CalendarCloudTransferEngine getNetworkClient() {
        if (networkClient == null) {
            networkClient = new CalendarCloudTransferEngine(context);
        }
        return networkClient;
    }

    /**
     * Private because only getSyncService uses it.
     */
    private synchronized MusicSyncManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new MusicSyncManager(context);
        }
        return uploadManager;
    }

    public final synchronized ContactsSyncManager getSyncRecordDao() {
        if (syncRecordDao == null) {
            // The nested getTransferEngine and getTaskScheduler calls may create those
            // dependencies first. The same pattern repeats in most getters below.
            syncRecordDao = new ContactsSyncManager(context, getTransferEngine(), getTaskScheduler());
        }
        return syncRecordDao;
    }

    public final synchronized SmsBackupTask getFileDao() {
        if (fileDao == null) {
            fileDao = new SmsBackupTask(context, getTransferEngine(), getTaskScheduler());
        }
        return fileDao;
    }

    public final synchronized CallLogSync getPhotoDao() {
        if (photoDao == null) {
            photoDao = new CallLogSync(context, getTransferEngine(), getTaskScheduler());
        }
        return photoDao;
    }

    public final synchronized AlarmManager2 getContactDao() {
        if (contactDao == null) {
            // Takes arguments in a different order from its neighbours: scheduler, calendar
            // engine, then transfer engine.
            contactDao = new AlarmManager2(context, getTaskScheduler(), getNetworkClient(), getTransferEngine());
        }
        return contactDao;
    }

    public final synchronized AlarmBackup getFileStateDao() {
        if (fileStateDao == null) {
            fileStateDao = new AlarmBackup(context, getTransferEngine(), getTaskScheduler());
        }
        return fileStateDao;
    }

    public final synchronized BookmarkManager getLogDao() {
        if (logDao == null) {
            logDao = new BookmarkManager(context, getTransferEngine(), getTaskScheduler());
        }
        return logDao;
    }

    public final synchronized BackupPicture getRestoreManager() {
        if (restoreManager == null) {
            // Needs four other locator-managed objects, and two of them come from private getters,
            // so this is the only way callers reach the picture engine and settings store.
            restoreManager = new BackupPicture(context, getTaskScheduler(), getCloudSessionManager(), getConfigManager(), getBackupDeviceStore());
        }
        return restoreManager;
    }

    public final synchronized DictionarySyncManager getSettingsDao() {
        if (settingsDao == null) {
            settingsDao = new DictionarySyncManager(context, getTransferEngine(), getTaskScheduler());
        }
        return settingsDao;
    }

    public final synchronized AppDownloadManager getHistoryDao() {
        if (historyDao == null) {
            historyDao = new AppDownloadManager(context, getTransferEngine(), getTaskScheduler());
        }
        return historyDao;
    }

    public final synchronized VideoManager getShareManager() {
        if (shareManager == null) {
            // Uses the settings store from getBackupDeviceStore and does not use the transfer
            // engine.
            shareManager = new VideoManager(context, getTaskScheduler(), getBackupDeviceStore());
        }
        return shareManager;
    }

    public final synchronized MusicBackupManager getSyncService() {
        if (syncService == null) {
            syncService = new MusicBackupManager(context, getTransferEngine(), getUploadManager(), getTaskScheduler());
            // init runs only on the call that creates the object. Cached returns skip it, and
            // after reset the next call builds a new object and runs init again.
            syncService.init();
        }
        return syncService;
    }

    public final synchronized BackupSettingsSync getTicketStore() {
        if (ticketStore == null) {
            ticketStore = new BackupSettingsSync(context, getTransferEngine());
        }
        return ticketStore;
    }

    public final synchronized PictureDAO getStorageHelper() {
        if (storageHelper == null) {
            // PictureDAO, ConfigTable, PackageRuleManager2 and UserManager come from their own
            // getInstance methods. The locator only caches the reference it gets back.
            storageHelper = PictureDAO.getInstance(context);
        }
        return storageHelper;
    }

    public final synchronized ConfigTable getFileHelper() {
        if (fileHelper == null) {
            fileHelper = ConfigTable.getInstance(context);
        }
        return fileHelper;
    }

    public final synchronized PackageRuleManager2 getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = PackageRuleManager2.getInstance(context);
        }
        return preferenceStore;
    }

    private synchronized SyncStateStore getBackupDeviceStore() {
        if (bindingHelper == null) {
            // The field is typed as SyncStateStore but filled from BackupSettings.getInstance, so
            // callers here see BackupSettings only through that interface.
            bindingHelper = BackupSettings.getInstance(context);
        }
        return bindingHelper;
    }

    public final synchronized BackupBatchReporter getMediaDao() {
        if (mediaDao == null) {
            mediaDao = new BackupBatchReporter(context, getTransferEngine(), getTaskScheduler());
        }
        return mediaDao;
    }

    public final synchronized ContactsMergeDbOperator getSessionStore() {
        if (sessionStore == null) {
            // Built from the context alone, with no shared engine.
            sessionStore = new ContactsMergeDbOperator(context);
        }
        return sessionStore;
    }

    public final synchronized UserManager getUserManager() {
        if (userManager == null) {
            userManager = UserManager.getInstance(context);
        }
        return userManager;
    }

    /**
     * The next getter calls build fresh objects. ticketStore, sessionStore, bindingHelper and
     * imageCache are not cleared. ticketStore keeps the transfer engine it was built with, while
     * components built after this call get new ones.
     */
    public final synchronized void reset() {
        // Because reset is synchronized on the same lock as the getters, it cannot run while a
        // getter is partly through building a component. Objects that were handed out earlier keep
        // the dependencies they were built with.
        transferEngine = null;
        taskScheduler = null;
        configManager = null;
        cloudSessionManager = null;
        networkClient = null;
        uploadManager = null;
        syncRecordDao = null;
        fileDao = null;
        photoDao = null;
        contactDao = null;
        fileStateDao = null;
        logDao = null;
        restoreManager = null;
        settingsDao = null;
        historyDao = null;
        shareManager = null;
        mediaDao = null;
        // Clearing this makes the next getSyncService build a new MusicBackupManager and call init
        // on it again.
        syncService = null;
        // These four are fetched again through their getInstance methods on the next call.
        storageHelper = null;
        fileHelper = null;
        preferenceStore = null;
        userManager = null;
    }
}
