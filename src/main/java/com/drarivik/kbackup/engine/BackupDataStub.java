/*
 * Answers a remote data-manager interface by passing each call to one of eleven per-category
 * managers, which the constructor fetches once from the engine's service locator. Many methods
 * switch on an integer category code: 1 contacts, 2 SMS, 3 call log, 4 calendarManager, 7
 * dictionary, 9 alarm clock, 10 browser, 12 pictures, 13 app downloads, 14 music and 15 video.
 * They return that manager's counts, id arrays or key lists, or forward a state change to it.
 * Map-returning methods hand out large collections in pages. Seven of them keep the full map in a
 * cache field that is loaded at start position 0 and read by later calls with higher positions, so
 * a caller must begin each pass at 0.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.aidl.AlarmclockItem;
import com.drarivik.kbackup.aidl.BrowserItem;
import com.drarivik.kbackup.aidl.CalendarItem;
import com.drarivik.kbackup.aidl.CalllogItem;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.DictionaryItem;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.SmsItem;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.backup.AlarmBackup;
import com.drarivik.kbackup.backup.AppDownloadManager;
import com.drarivik.kbackup.backup.BookmarkManager;
import com.drarivik.kbackup.backup.AlarmManager2;
import com.drarivik.kbackup.backup.CallLogSync;
import com.drarivik.kbackup.backup.ContactsSyncManager;
import com.drarivik.kbackup.backup.DictionarySyncManager;
import com.drarivik.kbackup.backup.MusicBackupManager;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.backup.VideoDbItem;
import com.drarivik.kbackup.backup.VideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-category cache fields live on the instance between calls. A paged read therefore assumes a
 * single pass per category, walking upward from position 0. A second position-0 call for the same
 * category clears and reloads the map, and the pass in progress then continues on the new
 * contents.
 */
public final class BackupDataStub extends com.drarivik.kbackup.aidl.DataManagerStub {
    /**
     * Caps the entries in one page for the fixed-size range methods and pageCalendarItems. A map
     * smaller than this, requested at position 0, is returned whole instead of being copied into a
     * page.
     */
    private static final int MAX_PAGE_SIZE = 500;
    /**
     * Each cache holds the full map its range method loads at position 0, and later nonzero
     * positions page through it. A position past its size empties the map and sets the field back
     * to null, ending that pass.
     */
    private Map<String, ContactsItem> contactsCache = null;
    private Map<String, SmsItem> smsCache = null;
    private Map<String, CalllogItem> callLogCache = null;
    private Map<String, AlarmclockItem> alarmCache = null;
    private Map<String, BrowserItem> browserCache = null;
    private Map<String, DictionaryItem> dictionaryCache = null;

    /**
     * These manager fields are assigned only in the constructor and only read afterwards. Each
     * category code in the dispatch switches selects one of them, and code 13's appDownloadManager
     * is also used directly by getCountByKey and getCountByName.
     */
    private ContactsSyncManager contactsManager = null;

    private SmsBackupTask smsManager = null;

    private CallLogSync calllogManager = null;

    private AlarmManager2 calendarManager = null;

    private AlarmBackup alarmclockManager = null;

    private BookmarkManager browserManager = null;

    private BackupPicture pictureManager = null;

    private DictionarySyncManager dictionaryManager = null;

    private AppDownloadManager appDownloadManager = null;

    private MusicBackupManager musicManager = null;

    private VideoManager videoManager = null;

    /**
     * Filled by getMapByPairJ at position 0. Unlike the other caches, it is left in place when a
     * position past its size is requested, so later calls can still page it.
     */
    private Map<String, ContactsEmailItem> emailCache = null;

    /**
     * Fetches each manager once from the EngineServiceLocator singleton and keeps it for the life
     * of this stub. The field's type, not the locator getter's name, shows which manager each
     * field holds.
     */
    public BackupDataStub() {
        EngineServiceLocator engineServiceLocator = EngineServiceLocator.getInstance();
        contactsManager = engineServiceLocator.getSyncRecordDao();
        smsManager = engineServiceLocator.getFileDao();
        calllogManager = engineServiceLocator.getPhotoDao();
        calendarManager = engineServiceLocator.getContactDao();
        alarmclockManager = engineServiceLocator.getFileStateDao();
        browserManager = engineServiceLocator.getLogDao();
        pictureManager = engineServiceLocator.getRestoreManager();
        dictionaryManager = engineServiceLocator.getSettingsDao();
        appDownloadManager = engineServiceLocator.getHistoryDao();
        musicManager = engineServiceLocator.getSyncService();
        videoManager = engineServiceLocator.getShareManager();
    }

    /**
     * Returns up to i2 contact e-mail entries starting at position i; position 0 reloads the cache.
     */
    @Override
    public final Map getMapByPairJ(int i, int i2) throws RemoteException {
        // Reloading first empties the old map. When that map was handed out whole by an earlier
        // position-0 call, the caller's map object is emptied as well.
        if (i == 0) {
            if (this.emailCache != null) {
                this.emailCache.clear();
            }
            this.emailCache = this.contactsManager.getLocalEmailContacts();
        }
        int size = this.emailCache.size();
        Map hashMap;
        // Whole-map shortcut, using <= where the other range methods use <. At position 0 with 40
        // entries and i2 = 50, the cache object itself is returned with all 40 entries and no
        // copy.
        if (size <= i2 && i == 0) {
            hashMap = this.emailCache;
        } else if (i > size) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (i <= size) {
                int count = 0;
                int position = 0;
                // Positions are 1-based. The pre-increment skips entries whose position is below
                // i, so i = 0 and i = 1 both start at the first entry, and i = 51 with i2 = 50
                // returns entries 51 to 100 in the cache's iteration order.
                for (Map.Entry entry : this.emailCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    count++;
                    if (count >= i2) {
                        break;
                    }
                }
                return hashMap;
            }
            this.emailCache.clear();
            this.emailCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Returns a page of at most 500 contacts starting at position i; position 0 reloads the cache.
     */
    @Override
    public final Map getMapByRange(int i, int i2) throws RemoteException {
        // Mode and flag passed to getLocalContacts, read only when i is 0. i2 = 1 gives mode 2
        // without the flag, i2 = 2 gives mode 2 with it, and 0 or any other value gives mode 1
        // without it.
        int mode = 2;
        boolean bSPBackup = true;
        int count = 0;
        if (i == 0) {
            if (this.contactsCache != null) {
                this.contactsCache.clear();
            }
            switch (i2) {
                case 0:
                    mode = 1;
                    bSPBackup = false;
                    break;
                case 1:
                    bSPBackup = false;
                    break;
                case 2:
                    break;
                default:
                    mode = 1;
                    bSPBackup = false;
                    break;
            }
            // The loaded map becomes the single source for every later page of this pass. Nonzero
            // positions never reload it.
            this.contactsCache = this.contactsManager.getLocalContacts(mode, bSPBackup);
        }
        // Requires a loaded cache. A nonzero position before any position-0 call, or after a
        // past-the-end call has dropped the cache, dereferences null here.
        int size = this.contactsCache.size();
        Map hashMap;
        // Below 500 entries, a position-0 call returns the cache object itself. At 500 or more,
        // position 0 copies only the first 500. Example: 1200 contacts give pages at 0 (entries 1
        // to 500), 501 (501 to 1000) and 1001 (1001 to 1200).
        if (size < MAX_PAGE_SIZE && i == 0) {
            hashMap = this.contactsCache;
        } else {
            hashMap = new HashMap<>();
            if (i <= size) {
                int position = 0;
                // Paging across calls depends on the cache's iteration order staying the same,
                // which holds while nothing modifies the cached map between calls.
                for (Map.Entry entry : this.contactsCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    if (++count >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return hashMap;
            }
            // A start past the size ends the pass: with 1200 entries, start 1201 empties and drops
            // the cache and returns null. Start 1200 still returns the last entry alone.
            this.contactsCache.clear();
            this.contactsCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Pages the SMS map from smsManager.getSmsItems by the same rules as getMapByRange. i2 picks
     * mode and flag only at position 0, pages hold at most 500 entries from 1-based position i,
     * and a position past the end clears smsCache and returns null.
     */
    @Override
    public final Map getMapByRangeB(int i, int i2) throws RemoteException {
        int mode = 2;
        boolean bSPBackup = true;
        int count = 0;
        if (i == 0) {
            if (this.smsCache != null) {
                this.smsCache.clear();
            }
            switch (i2) {
                case 0:
                    mode = 1;
                    bSPBackup = false;
                    break;
                case 1:
                    bSPBackup = false;
                    break;
                case 2:
                    break;
                default:
                    mode = 1;
                    bSPBackup = false;
                    break;
            }
            // Loaded only at position 0. Later positions read this map, so a reload mid-pass
            // restarts from fresh data.
            this.smsCache = this.smsManager.getSmsItems(mode, bSPBackup);
        }
        int size = this.smsCache.size();
        Map hashMap;
        if (size < MAX_PAGE_SIZE && i == 0) {
            hashMap = this.smsCache;
        } else {
            hashMap = new HashMap<>();
            // Example: with 750 messages, position 501 skips 500 entries and returns the last 250.
            if (i <= size) {
                int position = 0;
                for (Map.Entry entry : this.smsCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    if (++count >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return hashMap;
            }
            // Dropping the cache here means the next call must use position 0 again, or the size()
            // call above dereferences null.
            this.smsCache.clear();
            this.smsCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Pages the call-log map from calllogManager.loadCallLogs, keeping it in callLogCache. It
     * follows the mode mapping, 500-entry pages, 1-based start and past-the-end reset of the
     * contacts method.
     */
    @Override
    public final Map getMapByPairC(int i, int i2) throws RemoteException {
        int mode = 2;
        boolean bSPBackup = true;
        int count = 0;
        if (i == 0) {
            if (this.callLogCache != null) {
                this.callLogCache.clear();
            }
            switch (i2) {
                case 0:
                    mode = 1;
                    bSPBackup = false;
                    break;
                case 1:
                    bSPBackup = false;
                    break;
                case 2:
                    break;
                default:
                    mode = 1;
                    bSPBackup = false;
                    break;
            }
            // Replaces the call-log cache only at position 0. The old map was already emptied
            // above.
            this.callLogCache = this.calllogManager.loadCallLogs(mode, bSPBackup);
        }
        int size = this.callLogCache.size();
        Map hashMap;
        if (size < MAX_PAGE_SIZE && i == 0) {
            hashMap = this.callLogCache;
        } else {
            hashMap = new HashMap<>();
            if (i <= size) {
                int position = 0;
                for (Map.Entry entry : this.callLogCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    if (++count >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return hashMap;
            }
            // Past the end: the call log cache is emptied and nulled, and null is returned to mark
            // the end.
            this.callLogCache.clear();
            this.callLogCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Unlike the cached range methods, each call reloads the calendar map, with the loader chosen
     * by i2: 0 loadBackupItems, 1 loadRestoreItems, 2 loadAllItems. Any other i2 returns null
     * without loading. Paging across calls therefore depends on every reload yielding entries in
     * the same order.
     */
    @Override
    public final Map getMapByPairD(int i, int i2) throws RemoteException {
        Map hashMap = null;
        switch (i2) {
            case 0:
                hashMap = pageCalendarItems(i, this.calendarManager.loadBackupItems());
                break;
            case 1:
                hashMap = pageCalendarItems(i, this.calendarManager.loadRestoreItems());
                break;
            case 2:
                hashMap = pageCalendarItems(i, this.calendarManager.loadAllItems());
                break;
            default:
                break;
        }
        return hashMap;
    }

    /**
     * Returns at most 500 calendar entries starting at position start, or null if start is past the end.
     */
    private static Map pageCalendarItems(int start, Map<String, CalendarItem> map) {
        // A map under 500 entries at start 0 is returned as given. Otherwise a new map receives up
        // to 500 entries from 1-based position start; start 501 of 800 yields entries 501 to 800.
        // A start beyond the size returns null.
        int size = map.size();
        if (size >= MAX_PAGE_SIZE || start != 0) {
            Map result = new HashMap<>();
            if (start <= size) {
                int length = 0;
                int position = 0;
                for (Map.Entry entry : map.entrySet()) {
                    if (++position < start) {
                        continue;
                    }
                    result.put(entry.getKey(), entry.getValue());
                    length++;
                    if (length >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                map = result;
                return map;
            }
            map = null;
        }
        return map;
    }

    /**
     * Pages the alarm map from alarmclockManager.getAlarms through alarmCache, with the same mode
     * choice from i2 at position 0, 500-entry pages and null past the end.
     */
    @Override
    public final Map getMapByPairE(int i, int i2) throws RemoteException {
        int mode = 2;
        boolean bSPBackup = true;
        int count = 0;
        if (i == 0) {
            if (this.alarmCache != null) {
                this.alarmCache.clear();
            }
            switch (i2) {
                case 0:
                    mode = 1;
                    bSPBackup = false;
                    break;
                case 1:
                    bSPBackup = false;
                    break;
                case 2:
                    break;
                default:
                    mode = 1;
                    bSPBackup = false;
                    break;
            }
            // Alarm cache reload, done only for a position-0 request.
            this.alarmCache = this.alarmclockManager.getAlarms(mode, bSPBackup);
        }
        int size = this.alarmCache.size();
        Map hashMap;
        if (size < MAX_PAGE_SIZE && i == 0) {
            hashMap = this.alarmCache;
        } else {
            hashMap = new HashMap<>();
            if (i <= size) {
                int position = 0;
                for (Map.Entry entry : this.alarmCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    if (++count >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return hashMap;
            }
            // Ends the alarm pass: a further nonzero position would fail on the null cache until
            // position 0 reloads it.
            this.alarmCache.clear();
            this.alarmCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Pages the String-to-String map from the static ContactsSyncManager.getPhonePhotoMap, fetched
     * again on every call with no cache. A map under 500 at position 0 is returned whole, up to
     * 500 entries are returned from a 1-based position otherwise, and a position past the end
     * gives null.
     */
    @Override
    public final Map getMapByType(int i) throws RemoteException {
        ContactsSyncManager contacts = this.contactsManager;
        Map<String, String> map = ContactsSyncManager.getPhonePhotoMap();
        int size = map.size();
        if (size >= MAX_PAGE_SIZE || i != 0) {
            Map result = new HashMap<>();
            if (i <= size) {
                int length = 0;
                int position = 0;
                for (Map.Entry entry : map.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    result.put(entry.getKey(), entry.getValue());
                    length++;
                    if (length >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return result;
            }
            map = null;
        }
        return map;
    }

    /**
     * Pages the String-to-Integer map from calllogManager.getStatusCodes, fetched fresh each call,
     * by the same whole-map, 500-entry and past-the-end rules as getMapByType.
     */
    @Override
    public final Map getMapByTypeB(int i) {
        Map<String, Integer> map = this.calllogManager.getStatusCodes();
        int size = map.size();
        if (size >= MAX_PAGE_SIZE || i != 0) {
            Map result = new HashMap<>();
            if (i <= size) {
                int length = 0;
                int position = 0;
                for (Map.Entry entry : map.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    result.put(entry.getKey(), entry.getValue());
                    length++;
                    if (length >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return result;
            }
            map = null;
        }
        return map;
    }

    /**
     * Pages the browser map from browserManager.loadBrowserItems through browserCache. Position 0
     * picks mode and flag from i2 and reloads, pages hold at most 500 entries, and a position past
     * the end clears the cache and returns null.
     */
    @Override
    public final Map getMapByPairF(int i, int i2) throws RemoteException {
        int mode = 2;
        boolean bSPBackup = true;
        int count = 0;
        if (i == 0) {
            if (this.browserCache != null) {
                this.browserCache.clear();
            }
            switch (i2) {
                case 0:
                    mode = 1;
                    bSPBackup = false;
                    break;
                case 1:
                    bSPBackup = false;
                    break;
                case 2:
                    break;
                default:
                    mode = 1;
                    bSPBackup = false;
                    break;
            }
            // Browser cache reload at position 0 only.
            this.browserCache = this.browserManager.loadBrowserItems(mode, bSPBackup);
        }
        int size = this.browserCache.size();
        Map hashMap;
        if (size < MAX_PAGE_SIZE && i == 0) {
            hashMap = this.browserCache;
        } else {
            hashMap = new HashMap<>();
            if (i <= size) {
                int position = 0;
                for (Map.Entry entry : this.browserCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    if (++count >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return hashMap;
            }
            // Past the end of the browser map: the cache is dropped and null is returned.
            this.browserCache.clear();
            this.browserCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    /**
     * Pages the dictionary map from dictionaryManager.loadItems through dictionaryCache, using the
     * shared mode mapping, 1-based start, 500-entry pages and null past the end.
     */
    @Override
    public final Map getMapByPairG(int i, int i2) throws RemoteException {
        int mode = 2;
        boolean bSPBackup = true;
        int count = 0;
        if (i == 0) {
            if (this.dictionaryCache != null) {
                this.dictionaryCache.clear();
            }
            switch (i2) {
                case 0:
                    mode = 1;
                    bSPBackup = false;
                    break;
                case 1:
                    bSPBackup = false;
                    break;
                case 2:
                    break;
                default:
                    mode = 1;
                    bSPBackup = false;
                    break;
            }
            // Dictionary cache reload at position 0 only. Later positions read the same map
            // object.
            this.dictionaryCache = this.dictionaryManager.loadItems(mode, bSPBackup);
        }
        int size = this.dictionaryCache.size();
        Map hashMap;
        if (size < MAX_PAGE_SIZE && i == 0) {
            hashMap = this.dictionaryCache;
        } else {
            hashMap = new HashMap<>();
            if (i <= size) {
                int position = 0;
                for (Map.Entry entry : this.dictionaryCache.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                    if (++count >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return hashMap;
            }
            // Past the end of the dictionary map: the cache is dropped, so the next pass must
            // begin at 0.
            this.dictionaryCache.clear();
            this.dictionaryCache = null;
            hashMap = null;
        }
        return hashMap;
    }

    @Override
    public final Map getMapByPairH(int i, int i2) throws RemoteException {
        AppDownloadManager downloadManager = this.appDownloadManager;
        Map map = new HashMap<>();
        int size = map.size();
        if (size >= MAX_PAGE_SIZE || i != 0) {
            Map result = new HashMap<>();
            if (i <= size) {
                int length = 0;
                int position = 0;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (++position < i) {
                        continue;
                    }
                    result.put(entry.getKey(), entry.getValue());
                    length++;
                    if (length >= MAX_PAGE_SIZE) {
                        break;
                    }
                }
                return result;
            }
            map.clear();
            map = null;
        }
        return map;
    }

    /**
     * Returns the long array reported by the category's manager for codes 1, 2, 3, 4, 7, 9, 10,
     * 12, 14 and 15. Code 13 and any unlisted code, such as 5, give an array of two zeros.
     */
    @Override
    public final long[] getIdsByType(int i) throws RemoteException {
        System.currentTimeMillis();
        // Starts as two zeros so that unlisted codes, which fall to the empty default, still
        // return an array rather than null.
        long[] result = new long[2];
        switch (i) {
            case 1:
                result = this.contactsManager.getBackupLimits();
                break;
            case 2:
                result = this.smsManager.getBackupSizes();
                break;
            case 3:
                result = this.calllogManager.getBackupSizes();
                break;
            case 4:
                result = this.calendarManager.getBackupStats();
                break;
            case 7:
                result = this.dictionaryManager.getBackupSizes();
                break;
            case 9:
                result = this.alarmclockManager.getLocalStats();
                break;
            case 10:
                result = this.browserManager.getBackupStats();
                break;
            case 12:
                result = this.pictureManager.getLocalUsage();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    result = new long[2];
                    break;
                }
            case 14:
                result = this.musicManager.getUnsyncedStats();
                break;
            case 15:
                result = this.videoManager.getRestoreIds();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Same category dispatch as getIdsByType, but using each manager's counterpart call:
     * getRestoreLimits for contacts, getCloudStats for alarms, getCloudUsage for pictures,
     * getBackupIds for video. The default branch builds the zero pair itself.
     */
    @Override
    public final long[] getIdsByKind(int i) throws RemoteException {
        long[] result;
        switch (i) {
            case 1:
                result = this.contactsManager.getRestoreLimits();
                break;
            case 2:
                result = this.smsManager.getRestoreSizes();
                break;
            case 3:
                result = this.calllogManager.getRestoreSizes();
                break;
            case 4:
                result = this.calendarManager.getRestoreStats();
                break;
            case 7:
                result = this.dictionaryManager.getRestoreSizes();
                break;
            case 9:
                result = this.alarmclockManager.getCloudStats();
                break;
            case 10:
                result = this.browserManager.getRestoreStats();
                break;
            case 12:
                result = this.pictureManager.getCloudUsage();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    result = new long[2];
                    break;
                }
            case 14:
                result = this.musicManager.getSyncedStats();
                break;
            case 15:
                result = this.videoManager.getBackupIds();
                break;
            default:
                result = new long[2];
                break;
        }
        return result;
    }

    /**
     * Returns one count from the category's manager, or 0 for code 13 and unlisted codes.
     * getStatusM returns the same value for codes 1 to 10 and 15, and getStatusK adds getStatusD's
     * count to it for codes 1 to 10.
     */
    @Override
    public final int getCountById(int i) {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getBackupCount();
                break;
            case 2:
                result = this.smsManager.countAddedSms();
                break;
            case 3:
                result = this.calllogManager.getBackupCount();
                break;
            case 4:
                result = this.calendarManager.getBackupCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingBackupCount();
                break;
            case 9:
                result = this.alarmclockManager.getLocalPendingCount();
                break;
            case 10:
                result = this.browserManager.countPendingBackup();
                break;
            case 12:
                result = this.pictureManager.countQueued();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                result = this.musicManager.getRecordCount();
                break;
            case 15:
                result = this.videoManager.getLocalCount();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * A second per-category count, 0 for code 13 and unlisted codes. For codes 1 to 10 it is the
     * term that getStatusJ adds to getStatusE and getStatusK adds to getCountById.
     */
    @Override
    public final int getStatusD(int i) {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getSyncedCount();
                break;
            case 2:
                result = this.smsManager.countDeletedSms();
                break;
            case 3:
                result = this.calllogManager.getSyncedCount();
                break;
            case 4:
                result = this.calendarManager.getSyncedCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingDeleteCount();
                break;
            case 9:
                result = this.alarmclockManager.getDeletePendingCount();
                break;
            case 10:
                result = this.browserManager.getDeleteFailCount();
                break;
            case 12:
                result = this.pictureManager.getSyncedCount();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                result = this.musicManager.getFailedCount();
                break;
            case 15:
                result = this.videoManager.getPendingCount();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * A third per-category count. getStatusL makes the same call for every code except 14, where
     * this method uses getDeletedCount and getStatusL uses getHiddenCount.
     */
    @Override
    public final int getStatusE(int i) {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getRestoreCount();
                break;
            case 2:
                result = this.smsManager.countModifiedSms();
                break;
            case 3:
                result = this.calllogManager.getRestoreCount();
                break;
            case 4:
                result = this.calendarManager.getRestoreCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingRestoreCount();
                break;
            case 9:
                result = this.alarmclockManager.getCloudPendingCount();
                break;
            case 10:
                result = this.browserManager.countPendingRestore();
                break;
            case 12:
                result = this.pictureManager.countUploaded();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                // The songs only in the cloud (getCloudCount counts those waiting for backup).
                result = this.musicManager.getDeletedCount();
                break;
            case 15:
                result = this.videoManager.getCloudCount();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns the manager's key or id list for codes 1, 2, 3, 4, 7, 9 and 10. Every other code,
     * including 12, 14 and 15 which have managers, returns null, so callers must handle null.
     */
    @Override
    public final List getListByType(int i) throws RemoteException {
        List<String> result = null;
        switch (i) {
            case 1:
                result = this.contactsManager.getPendingBackupIds();
                break;
            case 2:
                result = this.smsManager.getUploadedSmsIds();
                break;
            case 3:
                result = this.calllogManager.getPendingBackupKeys();
                break;
            case 4:
                result = this.calendarManager.getBackupKeys();
                break;
            case 7:
                result = this.dictionaryManager.getPendingBackupKeys();
                break;
            case 9:
                result = this.alarmclockManager.getLocalIds();
                break;
            case 10:
                result = this.browserManager.getPendingBackupIds();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Counterpart list for the same seven codes, from each manager's restore-named getter. Codes
     * 12, 13, 14, 15 and unlisted codes return null.
     */
    @Override
    public final List getListByKind(int i) throws RemoteException {
        List<String> result = null;
        switch (i) {
            case 1:
                result = this.contactsManager.getPendingRestoreIds();
                break;
            case 2:
                result = this.smsManager.getRestoredSmsIds();
                break;
            case 3:
                result = this.calllogManager.getPendingRestoreKeys();
                break;
            case 4:
                result = this.calendarManager.getRestoreKeys();
                break;
            case 7:
                result = this.dictionaryManager.getPendingRestoreKeys();
                break;
            case 9:
                result = this.alarmclockManager.getCloudIds();
                break;
            case 10:
                result = this.browserManager.getPendingRestoreIds();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * For codes 1 to 10 the result is getStatusE plus getStatusD for that code; 5 modified and 3
     * deleted SMS give 8 for code 2. Codes 12, 14 and 15 return one manager count each instead of
     * a sum.
     */
    @Override
    public final int getStatusJ(int i) throws RemoteException {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getRestoreCount() + this.contactsManager.getSyncedCount();
                break;
            case 2:
                result = this.smsManager.countModifiedSms() + this.smsManager.countDeletedSms();
                break;
            case 3:
                result = this.calllogManager.getRestoreCount() + this.calllogManager.getSyncedCount();
                break;
            case 4:
                result = this.calendarManager.getRestoreCount() + this.calendarManager.getSyncedCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingRestoreCount() + this.dictionaryManager.getPendingDeleteCount();
                break;
            case 9:
                result = this.alarmclockManager.getCloudPendingCount() + this.alarmclockManager.getDeletePendingCount();
                break;
            case 10:
                result = this.browserManager.countPendingRestore() + this.browserManager.getDeleteFailCount();
                break;
            case 12:
                result = this.pictureManager.getCompressedCount();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    AppDownloadManager otherDownloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                result = this.musicManager.getSyncedCount();
                break;
            case 15:
                result = this.videoManager.getDeletedCount();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * For codes 1 to 10 it sums getCountById and getStatusD; 12 from getBackupCount and 4 from
     * getSyncedCount give 16 for contacts. Pictures, music and video return a single count each.
     */
    @Override
    public final int getStatusK(int i) throws RemoteException {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getBackupCount() + this.contactsManager.getSyncedCount();
                break;
            case 2:
                result = this.smsManager.countAddedSms() + this.smsManager.countDeletedSms();
                break;
            case 3:
                result = this.calllogManager.getBackupCount() + this.calllogManager.getSyncedCount();
                break;
            case 4:
                result = this.calendarManager.getBackupCount() + this.calendarManager.getSyncedCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingBackupCount() + this.dictionaryManager.getPendingDeleteCount();
                break;
            case 9:
                result = this.alarmclockManager.getLocalPendingCount() + this.alarmclockManager.getDeletePendingCount();
                break;
            case 10:
                result = this.browserManager.countPendingBackup() + this.browserManager.getDeleteFailCount();
                break;
            case 12:
                result = this.pictureManager.getBackedUpCount();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    AppDownloadManager otherDownloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                result = this.musicManager.getUnsyncedCount();
                break;
            case 15:
                result = this.videoManager.getRestoredCount();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns 0 for code 13 and unlisted codes. Music (14) reads getHiddenCount here.
     */
    @Override
    public final int getStatusL(int i) throws RemoteException {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getRestoreCount();
                break;
            case 2:
                result = this.smsManager.countModifiedSms();
                break;
            case 3:
                result = this.calllogManager.getRestoreCount();
                break;
            case 4:
                result = this.calendarManager.getRestoreCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingRestoreCount();
                break;
            case 9:
                result = this.alarmclockManager.getCloudPendingCount();
                break;
            case 10:
                result = this.browserManager.countPendingRestore();
                break;
            case 12:
                result = this.pictureManager.countUploaded();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                result = this.musicManager.getHiddenCount();
                break;
            case 15:
                result = this.videoManager.getCloudCount();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Matches getCountById on codes 1 to 10 and 15. Pictures read countUncompressed and music
     * reads getCloudCount here, where getCountById reads countQueued and getRecordCount.
     */
    @Override
    public final int getStatusM(int i) throws RemoteException {
        int result = 0;
        switch (i) {
            case 1:
                result = this.contactsManager.getBackupCount();
                break;
            case 2:
                result = this.smsManager.countAddedSms();
                break;
            case 3:
                result = this.calllogManager.getBackupCount();
                break;
            case 4:
                result = this.calendarManager.getBackupCount();
                break;
            case 7:
                result = this.dictionaryManager.getPendingBackupCount();
                break;
            case 9:
                result = this.alarmclockManager.getLocalPendingCount();
                break;
            case 10:
                result = this.browserManager.countPendingBackup();
                break;
            case 12:
                result = this.pictureManager.countUncompressed();
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                result = this.musicManager.getCloudCount();
                break;
            case 15:
                result = this.videoManager.getLocalCount();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public final int getCountByPath(String path) throws RemoteException {
        // The path is passed unchanged, and the count comes entirely from pictureManager.
        return this.pictureManager.countUploadingFor(path);
    }

    @Override
    public final List<PackageRule> getPackageRules() throws RemoteException {
        return this.pictureManager.getPackageRules();
    }

    /**
     * Same PackageRule list type as getPackageRules, but taken from musicManager.getRules.
     */
    @Override
    public final List<PackageRule> getPackageRulesB() throws RemoteException {
        return this.musicManager.getRules();
    }

    @Override
    public final long[] getIdsByName(String name) throws RemoteException {
        return this.pictureManager.getBackedUpCountAndSize(name);
    }

    @Override
    public final long[] getIdsByPath(String path, int i2) throws RemoteException {
        // i2 is forwarded as given alongside the path. Its range is checked, if at all, by
        // pictureManager.
        return this.pictureManager.getSizeByStatus(path, i2);
    }

    @Override
    public final long[] getIdsByPaths(String[] paths, int i2) throws RemoteException {
        return this.pictureManager.getUsageByType(paths, i2);
    }

    @Override
    public final int getCount() {
        // The events the cloud holds: those only there and those also on the phone.
        return this.calendarManager.getItemCount() + this.calendarManager.getSyncedCount();
    }

    /**
     * Passes the parallel keys and list arrays to the category manager's backup-named update, and
     * always returns 0, whatever the update did. Codes 12, 13, 14 and unlisted codes change
     * nothing.
     */
    @Override
    public final int getCountByPathPairs(String[] keys, String[] list, int i2) throws RemoteException {
        switch (i2) {
            case 1:
                this.contactsManager.updateBackupFlags(keys, list);
                break;
            case 2:
                this.smsManager.setBackupState(keys, list);
                break;
            case 3:
                this.calllogManager.updateBackupFlags(keys, list);
                break;
            case 4:
                this.calendarManager.updateBackupState(keys, list);
                break;
            case 7:
                this.dictionaryManager.markBackup(keys, list);
                break;
            case 9:
                this.alarmclockManager.updateLocalFlags(keys, list);
                break;
            case 10:
                this.browserManager.recordBackupResult(keys, list);
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 15:
                this.videoManager.setLocalPaths(keys, list);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Counterpart of getCountByPathPairs using each manager's restore-named update, also always
     * returning 0. For video the order is fixed: setChargingOnly(false) runs before setCloudPaths.
     */
    @Override
    public final int getCountByPathPairsB(String[] keys, String[] i2, int i3) throws RemoteException {
        switch (i3) {
            case 1:
                this.contactsManager.updateRestoreFlags(keys, i2);
                break;
            case 2:
                this.smsManager.setRestoreState(keys, i2);
                break;
            case 3:
                this.calllogManager.updateRestoreFlags(keys, i2);
                break;
            case 4:
                this.calendarManager.updateRestoreState(keys, i2);
                break;
            case 9:
                this.alarmclockManager.updateCloudFlags(keys, i2);
                break;
            case 7:
                this.dictionaryManager.markRestore(keys, i2);
                break;
            case 10:
                this.browserManager.recordRestoreResult(keys, i2);
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 15:
                this.videoManager.setChargingOnly(false);
                this.videoManager.setCloudPaths(keys, i2);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Passes only the key array to the category's manager. Codes 12, 13, 14 and unlisted codes do
     * nothing, and 0 is always returned.
     */
    @Override
    public final int getCountByPathsB(String[] keys, int i2) throws RemoteException {
        switch (i2) {
            case 1:
                this.contactsManager.resetDeletedFlags(keys);
                break;
            case 2:
                this.smsManager.markSelected(keys);
                break;
            case 3:
                this.calllogManager.resetDeleteFlags(keys);
                break;
            case 4:
                this.calendarManager.removeItems(keys);
                break;
            case 7:
                this.dictionaryManager.clearAndMark(keys);
                break;
            case 9:
                this.alarmclockManager.resetFlags(keys);
                break;
            case 10:
                this.browserManager.markDeleted(keys);
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 15:
                this.videoManager.setExcludedPaths(keys);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Forwards i2 as the argument of a per-category call chosen by i. Only codes 1, 2, 3, 4, 7, 9
     * and 10 reach a manager, and the return value is always 0.
     */
    @Override
    public final int getCountByPairI(int i, int i2) throws RemoteException {
        switch (i) {
            case 1:
                this.contactsManager.clearLocalState(i2);
                break;
            case 2:
                this.smsManager.clearState(i2);
                break;
            case 3:
                this.calllogManager.clearPending(i2);
                break;
            case 4:
                this.calendarManager.setStatus(i2);
                break;
            case 7:
                this.dictionaryManager.applyFlag(i2);
                break;
            case 9:
                this.alarmclockManager.finishStage(i2);
                break;
            case 10:
                this.browserManager.clearPending(i2);
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            default:
                break;
        }
        return 0;
    }

    /**
     * Forwards z to the category manager's boolean setter. Code 15 reaches the same
     * videoManager.setChargingOnly that getCountByPathPairsB calls with false.
     */
    @Override
    public final void setFlagById(int i, boolean z) throws RemoteException {
        switch (i) {
            case 1:
                this.contactsManager.setSyncFlag(z);
                break;
            case 2:
                this.smsManager.enableSync(z);
                break;
            case 3:
                this.calllogManager.setThrottled(z);
                break;
            case 4:
                this.calendarManager.setEnabled(z);
                break;
            case 7:
                this.dictionaryManager.setAutoSync(z);
                break;
            case 9:
                this.alarmclockManager.setEnabled(z);
                break;
            case 10:
                this.browserManager.setStoreEnabled(z);
                break;
            case 12:
                this.pictureManager.setAllChecked(z);
                break;
            case 13:
                {
                    AppDownloadManager downloadManager = this.appDownloadManager;
                    break;
                }
            case 14:
                this.musicManager.toggleAll(z);
                break;
            case 15:
                this.videoManager.setChargingOnly(z);
                break;
            default:
                break;
        }
    }

    @Override
    public final List<Picture> getPictureListFiltered(boolean z, boolean z2, String path, int pageSize, int pageNo) throws RemoteException {
        // Both booleans and the paging values are passed through unchanged. Page bounds are
        // interpreted by pictureManager.
        return this.pictureManager.queryPicturesFiltered(z, z2, path, pageSize, pageNo);
    }

    @Override
    public final List<Picture> getPictureListPaged(String path, int pageSize, int pageNo, int pageMax) throws RemoteException {
        return this.pictureManager.queryPictures(path, pageSize, pageNo, pageMax);
    }

    @Override
    public final List<Picture> getPictureListB(String path, int pageSize, int pageNo) throws RemoteException {
        return this.pictureManager.queryLargeForPackage(path, pageSize, pageNo);
    }

    @Override
    public final boolean checkIds(boolean z, long[] ids, boolean z2) throws RemoteException {
        return this.pictureManager.setCheckedByIds(z, ids, z2);
    }

    @Override
    public final void setPathFlags(String[] path, boolean z, boolean z2) throws RemoteException {
        this.pictureManager.setCheckedForPaths(path, z, z2);
    }

    @Override
    public final void setEnabledForPath(boolean z, String str) throws RemoteException {
        this.pictureManager.setPackageChecked(z, str);
    }

    @Override
    public final void setEnabledForPathB(boolean z, String str) throws RemoteException {
        this.pictureManager.setPackageCheckedFlag(z, str);
    }

    @Override
    public final List<Picture> getPictureList(String path, int pageSize, int pageNo) throws RemoteException {
        return this.pictureManager.queryPackageSorted(path, pageSize, pageNo);
    }

    @Override
    public final long getLongByPath(String path) throws RemoteException {
        return this.pictureManager.countForPackage(path);
    }

    @Override
    public final long getSizeByPath(String path) throws RemoteException {
        return this.pictureManager.sumSizeForPackage(path);
    }

    @Override
    public final long getSizeByName(String name) throws RemoteException {
        return this.pictureManager.sumBackedUpSizeFor(name);
    }

    /**
     * Type 0, 1 or 2 selects one of three musicManager queries with the same pageIndex and
     * pageSize. An unknown type, or a query returning null, yields a new empty list, so the result
     * is never null.
     */
    @Override
    public final List<Music> getMusicList(int pageIndex, int pageSize, int type) throws RemoteException {
        List<Music> list = null;
        switch (type) {
            case 0:
                list = this.musicManager.queryMusicRange(pageIndex, pageSize);
                break;
            case 1:
                list = this.musicManager.queryMusicPage(pageIndex, pageSize);
                break;
            case 2:
                list = this.musicManager.queryMusicBatch(pageIndex, pageSize);
                break;
            default:
                break;
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Sets musicManager's flag to true for list and then to false for list2. Because list2 goes
     * second, an item in both lists receives the false call last. Always returns 0.
     */
    @Override
    public final int getCountByItemPairs(List list, List list2) throws RemoteException {
        this.musicManager.setFlag(list, true);
        this.musicManager.setFlag(list2, false);
        return 0;
    }

    /**
     * Same two-list pattern with clearFlag: true for list first, then false for list2, returning
     * 0.
     */
    @Override
    public final int getCountByListPairB(List list, List list2) throws RemoteException {
        this.musicManager.clearFlag(list, true);
        this.musicManager.clearFlag(list2, false);
        return 0;
    }

    /**
     * Starts a download for key str through appDownloadManager and returns 0 regardless of the
     * outcome.
     */
    @Override
    public final int getCountByKey(String str) {
        this.appDownloadManager.startDownload(str);
        return 0;
    }

    /**
     * Cancels through appDownloadManager and, like the start call, always reports 0.
     */
    @Override
    public final int getCountByName(String str) {
        this.appDownloadManager.cancelDownload(str);
        return 0;
    }

    @Override
    public final int getCountByItems(List list) throws RemoteException {
        // Hands the whole list to musicManager and returns 0.
        this.musicManager.setPendingIds(list);
        return 0;
    }

    @Override
    public final int getCountByListB(List list) throws RemoteException {
        this.videoManager.setSelectedIds(list);
        return 0;
    }

    @Override
    public final String getStringValue(String path, String b) throws RemoteException {
        // Static helper on BackupPicture. No manager held by this stub is involved.
        return BackupPicture.getRulePath(path, b);
    }

    @Override
    public final Map getMapByIds(long[] ids) throws RemoteException {
        return this.pictureManager.mapPicturesById(ids);
    }

    @Override
    public final Map getMapByIdsB(long[] ids) throws RemoteException {
        return this.musicManager.getMusicMap(ids);
    }

    /**
     * Builds a map keyed by each returned item's cloud id, wrapping each VideoDbItem in a new
     * Video. A null or empty ids array returns an empty map without querying. Two items sharing a
     * cloud id leave only the later one in the map.
     */
    @Override
    public final Map getMapByIdsC(long[] ids) throws RemoteException {
        Map hashMap = new HashMap<>();
        if (ids != null && ids.length != 0) {
            // Boxes the ids because getVideosByIds takes a List of Long; ids {7, 9} become the
            // list [7, 9]. Capacity is preset to the array length.
            List<Long> arrayList = new ArrayList<>(ids.length);
            for (long id : ids) {
                arrayList.add(Long.valueOf(id));
            }
            for (VideoDbItem videoDbItem : this.videoManager.getVideosByIds(arrayList)) {
                hashMap.put(videoDbItem.getCloudId(), new Video(videoDbItem));
            }
        }
        return hashMap;
    }

    @Override
    public final long getTotalSize() throws RemoteException {
        return this.pictureManager.getTotalSize();
    }

    @Override
    public final List<Video> getVideoList(int refType, boolean z, int pageSize, int pageNo) throws RemoteException {
        return this.videoManager.getVideos(refType, z, pageSize, pageNo);
    }

    @Override
    public final long[] getIdsByCode(int i) throws RemoteException {
        // Only code 15 reaches a manager, videoManager.getLocalKeys. Every other code gets a new
        // array of two zeros.
        return i == 15 ? this.videoManager.getLocalKeys() : new long[]{0L, 0L};
    }
}
