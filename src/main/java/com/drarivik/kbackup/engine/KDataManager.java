/*
 * Answers remote IDataManager calls by forwarding each one to one of eleven per-category managers,
 * which the constructor takes from the KBackupEngine2 singleton. Most methods take an integer code
 * that picks a manager through a switch. The codes 1, 2, 3, 4, 7, 9, 10, 12, 13, 14 and 15 recur,
 * and an unmatched code falls to a zero, null, empty or no-op default. Record listings are loaded
 * into a per-category cache map when page is 0, and later calls copy slices out of that cache, so
 * a page-0 call must come first. Size, count, rule, picture and path queries pass straight through
 * to a manager.
 */
package com.drarivik.kbackup.engine;

import android.os.RemoteException;

import com.drarivik.kbackup.aidl.AlarmclockItem;
import com.drarivik.kbackup.aidl.AppsItem;
import com.drarivik.kbackup.aidl.BrowserItem;
import com.drarivik.kbackup.aidl.CalendarItem;
import com.drarivik.kbackup.aidl.CalllogItem;
import com.drarivik.kbackup.aidl.ContactsEmailItem;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.aidl.DictionaryItem;
import com.drarivik.kbackup.aidl.IDataManager;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.SmsItem;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.manager.AlarmClockManager;
import com.drarivik.kbackup.manager.AppsManager;
import com.drarivik.kbackup.manager.BrowserManager;
import com.drarivik.kbackup.manager.CalendarManager;
import com.drarivik.kbackup.manager.CallLogManager;
import com.drarivik.kbackup.manager.ContactsManager;
import com.drarivik.kbackup.manager.DictionaryManager;
import com.drarivik.kbackup.manager.FileBackupManager;
import com.drarivik.kbackup.manager.FileManager;
import com.drarivik.kbackup.manager.SmsManager;
import com.drarivik.kbackup.manager.VideoEntry;
import com.drarivik.kbackup.manager.VideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KDataManager extends IDataManager.Stub {
    /**
     * Manager fields are assigned only in the constructor, so every call goes to the objects the
     * engine returned at that moment. A manager the engine hands out later is never picked up
     * here.
     */
    private AlarmClockManager alarmClockManager;
    private BrowserManager browserManager;
    private CalendarManager calendarManager;
    private CallLogManager callLogManager;
    private ContactsManager contactsManager;
    private SmsManager smsManager;
    private FileManager fileManager = null;
    private AppsManager appsManager = null;
    /**
     * Declared as FileBackupManager, this field serves code 14 wherever a switch handles that
     * code. It also backs the music listing, the paired add and remove list calls, the music-by-id
     * lookup and getBackupPackageRules.
     */
    private FileBackupManager musicManager = null;
    private VideoManager videoManager = null;
    /**
     * Each cache stays null until its listing's first page-0 call fills it. Every later page-0
     * call clears the old map in place and then replaces it with a fresh load. Non-zero pages only
     * read the cache, so they rely on an earlier page-0 call having filled it.
     */
    private Map<String, ContactsItem> contactsCache = null;
    private Map<String, SmsItem> smsCache = null;
    private Map<String, CalllogItem> callLogCache = null;
    private Map<String, AlarmclockItem> alarmClockCache = null;
    private Map<String, BrowserItem> browserCache = null;
    private Map<String, DictionaryItem> dictionaryCache = null;
    private Map<String, ContactsEmailItem> contactsEmailCache = null;
    private DictionaryManager dictionaryManager = null;

    /**
     * Reads every manager from KBackupEngine2.getInstance() exactly once, so the engine must be
     * able to hand out its managers by the time this stub is built. If a getter returns null, the
     * matching code fails only later, when a method dereferences that field.
     */
    public KDataManager() {
        KBackupEngine2 engine = KBackupEngine2.getInstance();
        this.contactsManager = engine.getContactsManager();
        this.smsManager = engine.getSmsManager();
        this.callLogManager = engine.getCallLogManager();
        this.calendarManager = engine.getCalendarManager();
        this.alarmClockManager = engine.getAlarmClockManager();
        this.browserManager = engine.getBrowserManager();
        this.fileManager = engine.getFileManager();
        this.dictionaryManager = engine.getDictionaryManager();
        this.appsManager = engine.getAppsManager();
        this.musicManager = engine.getMusicManager();
        this.videoManager = engine.getVideoManager();
    }

    /**
     * Page 0 reloads the cache with loadContactsEmails(1, true); any other page reuses what that
     * call loaded. Unlike the other cached listings, the slice length comes from pageContentCount
     * instead of a fixed 500. The whole cache is returned for page 0 when it holds no more than
     * pageContentCount entries, using <= where the others use <.
     */
    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getContactsEmail(int page, int pageContentCount) throws RemoteException {
        Map map;
        if (page == 0) {
            if (this.contactsEmailCache != null) {
                this.contactsEmailCache.clear();
            }
            this.contactsEmailCache = this.contactsManager.loadContactsEmails(1, true);
        }
        int size = this.contactsEmailCache.size();
        // Example with 120 cached e-mails and pageContentCount 50: 120 > 50, so page 0 skips this
        // shortcut and enters the slice loop, where every index is >= 0, and entries 1-50 come
        // back. Page 51 then returns 51-100, page 101 returns 101-120, and page 121 exceeds the
        // size and gets null.
        if (size <= pageContentCount && page == 0) {
            map = this.contactsEmailCache;
        } else if (page > size) {
            // A start past the last entry ends the sequence with null. The cache itself is kept as
            // it is until the next page-0 call replaces it.
            map = null;
        } else {
            Map map2 = new HashMap();
            if (page <= size) {
                int cnt = 0;
                int index = 0;
                // page is the 1-based position of the first entry to return
                Iterator<Map.Entry<String, ContactsEmailItem>> itr = this.contactsEmailCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, ContactsEmailItem> entry = itr.next();
                    index++;
                    // Entries before the start position are still walked and skipped, so the cost
                    // of a call grows with page as well as with the page length.
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        cnt++;
                        // The walk stops once cnt reaches the page length. If pageContentCount is
                        // 0 or negative, the first matched entry already passes this test, so a
                        // one-entry map is returned.
                        if (cnt >= pageContentCount) {
                            return map2;
                        }
                    }
                }
                // Reached when fewer than pageContentCount entries remain from the start position,
                // so the last slice can be shorter than the rest.
                return map2;
            }
            this.contactsEmailCache.clear();
            this.contactsEmailCache = null;
            map = null;
        }
        return map;
    }

    /**
     * Page 0 reloads the contacts into contactsCache, and filter only matters on that call. Every
     * non-zero page slices the map loaded by the most recent page-0 call, whatever filter it
     * passes now. The same load-then-slice flow, with the same filter table, repeats below for
     * SMS, call logs, alarm clocks, browser bookmarks and dictionary entries.
     */
    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getContacts(int page, int filter) throws RemoteException {
        Map map;
        int itemCount = 0;
        boolean mobileFirst = true;
        int contactType = 2;
        if (page == 0) {
            if (this.contactsCache != null) {
                this.contactsCache.clear();
            }
            // The filter sets two loader arguments: 0 and any unlisted value give (1, false), 1
            // gives (2, false), and 2 keeps the initial (2, true). A caller that wants the (2,
            // true) load must pass exactly 2.
            switch (filter) {
                case 0:
                    contactType = 1;
                    mobileFirst = false;
                    break;
                case 1:
                    mobileFirst = false;
                    break;
                case 2:
                    break;
                default:
                    contactType = 1;
                    mobileFirst = false;
                    break;
            }
            this.contactsCache = this.contactsManager.loadContacts(contactType, mobileFirst);
        }
        int size = this.contactsCache.size();
        // up to 500 entries per call, starting at the 1-based position page
        if (size < 500 && page == 0) {
            // The caller receives the live cache object. The next page-0 call clears that same
            // object in place before loading a new one.
            map = this.contactsCache;
        } else {
            Map map2 = new HashMap();
            // Example with 1200 contacts: page 0 fails the shortcut above and, since every index
            // is >= 0, returns entries 1-500. Page 501 returns 501-1000, page 1001 returns
            // 1001-1200, and page 1201 fails this test. Page 1 also starts at the first entry, so
            // it repeats the slice that page 0 gave.
            if (page <= size) {
                int index = 0;
                // Each call walks the cache from its first entry and skips entries until index
                // reaches page. Successive slices therefore line up only while nothing changes the
                // cache between calls.
                Iterator<Map.Entry<String, ContactsItem>> itr = this.contactsCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, ContactsItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // Past the end, the cache is emptied and dropped, so after this null result a new
            // page-0 call is required before any further page can be read.
            this.contactsCache.clear();
            this.contactsCache = null;
            map = null;
        }
        return map;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getSmsMessages(int page, int filter) throws RemoteException {
        Map map;
        int itemCount = 0;
        boolean mobileFirst = true;
        int contactType = 2;
        if (page == 0) {
            if (this.smsCache != null) {
                this.smsCache.clear();
            }
            switch (filter) {
                case 0:
                    contactType = 1;
                    mobileFirst = false;
                    break;
                case 1:
                    mobileFirst = false;
                    break;
                case 2:
                    break;
                default:
                    contactType = 1;
                    mobileFirst = false;
                    break;
            }
            this.smsCache = this.smsManager.loadSmsMessages(contactType, mobileFirst);
        }
        int size = this.smsCache.size();
        // As with contacts, an SMS set under 500 entries comes back whole for page 0, and the
        // caller then holds the cache object itself.
        if (size < 500 && page == 0) {
            map = this.smsCache;
        } else {
            Map map2 = new HashMap();
            if (page <= size) {
                int index = 0;
                Iterator<Map.Entry<String, SmsItem>> itr = this.smsCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, SmsItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // Once a start position exceeds the SMS count, the cache is released here, and the
            // next read has to be page 0.
            this.smsCache.clear();
            this.smsCache = null;
            map = null;
        }
        return map;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getCallLogs(int page, int filter) throws RemoteException {
        Map map;
        int itemCount = 0;
        boolean mobileFirst = true;
        int contactType = 2;
        if (page == 0) {
            if (this.callLogCache != null) {
                this.callLogCache.clear();
            }
            switch (filter) {
                case 0:
                    contactType = 1;
                    mobileFirst = false;
                    break;
                case 1:
                    mobileFirst = false;
                    break;
                case 2:
                    break;
                default:
                    contactType = 1;
                    mobileFirst = false;
                    break;
            }
            this.callLogCache = this.callLogManager.loadCallLogs(contactType, mobileFirst);
        }
        int size = this.callLogCache.size();
        // Example: 300 cached call logs and page 0 return the whole cache in one call. The same
        // 300 entries read from page 1 come back as a newly built copy instead.
        if (size < 500 && page == 0) {
            map = this.callLogCache;
        } else {
            Map map2 = new HashMap();
            if (page <= size) {
                int index = 0;
                Iterator<Map.Entry<String, CalllogItem>> itr = this.callLogCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, CalllogItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // A start past the last call log clears and nulls callLogCache, so later non-zero
            // pages depend on a fresh page-0 load.
            this.callLogCache.clear();
            this.callLogCache = null;
            map = null;
        }
        return map;
    }

    /**
     * kind 0, 1 and 2 select one of three calendar sources. Any other kind returns null without
     * asking the manager for anything.
     */
    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getCalendarsByKind(int page, int kind) throws RemoteException {
        switch (kind) {
            case 0:
                return getCalendarsKind0(page);
            case 1:
                return getCalendarsKind1(page);
            case 2:
                return getCalendarsKind2(page);
            default:
                return null;
        }
    }

    /**
     * Asks the manager for the kind-0 map on every call instead of keeping a cache in this class.
     * Non-zero pages therefore do not depend on an earlier page-0 call.
     */
    public Map getCalendarsKind0(int page) throws RemoteException {
        return paginateCalendars(page, this.calendarManager.getCalendarsKind0());
    }

    /**
     * Same as the kind-0 path, fed by calendarManager.getCalendarsKind2().
     */
    public Map getCalendarsKind2(int page) throws RemoteException {
        return paginateCalendars(page, this.calendarManager.getCalendarsKind2());
    }

    /**
     * Same as the kind-0 path, fed by calendarManager.getCalendarsKind1().
     */
    public Map getCalendarsKind1(int page) throws RemoteException {
        return paginateCalendars(page, this.calendarManager.getCalendarsKind1());
    }

    /**
     * Returns the source map itself when it has fewer than 500 entries and page is 0. Otherwise it
     * copies up to 500 entries starting at the 1-based position page, and returns null once page
     * exceeds the size. Example with 700 calendars: page 0 gives 1-500, page 501 gives 501-700,
     * and page 701 gives null. No state is kept, so a null result needs no reset.
     */
    private Map paginateCalendars(int page, Map<String, CalendarItem> calendars) {
        int size = calendars.size();
        if (size >= 500 || page != 0) {
            Map map = new HashMap();
            if (page <= size) {
                int itemCount = 0;
                int index = 0;
                Iterator<Map.Entry<String, CalendarItem>> itr = calendars.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, CalendarItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map;
                        }
                    }
                }
                return map;
            }
            return null;
        }
        return calendars;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getAlarmClocks(int page, int filter) throws RemoteException {
        Map map;
        int itemCount = 0;
        boolean mobileFirst = true;
        int contactType = 2;
        if (page == 0) {
            if (this.alarmClockCache != null) {
                this.alarmClockCache.clear();
            }
            switch (filter) {
                case 0:
                    contactType = 1;
                    mobileFirst = false;
                    break;
                case 1:
                    mobileFirst = false;
                    break;
                case 2:
                    break;
                default:
                    contactType = 1;
                    mobileFirst = false;
                    break;
            }
            // The filter table above decides the two loader arguments only here on page 0. Later
            // pages slice this map unchanged.
            this.alarmClockCache = this.alarmClockManager.loadAlarmClocks(contactType, mobileFirst);
        }
        int size = this.alarmClockCache.size();
        if (size < 500 && page == 0) {
            map = this.alarmClockCache;
        } else {
            Map map2 = new HashMap();
            if (page <= size) {
                int index = 0;
                Iterator<Map.Entry<String, AlarmclockItem>> itr = this.alarmClockCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, AlarmclockItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // Past the end, alarmClockCache is released, and the next read has to be page 0.
            this.alarmClockCache.clear();
            this.alarmClockCache = null;
            map = null;
        }
        return map;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getStringMap(int page) throws RemoteException {
        Map<String, String> sm = this.contactsManager.getStringMap();
        int size = sm.size();
        if (size >= 500 || page != 0) {
            Map map2 = new HashMap();
            if (page <= size) {
                int iteCnt = 0;
                int index = 0;
                Iterator<Map.Entry<String, String>> itr = sm.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, String> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        iteCnt++;
                        if (iteCnt >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            return null;
        }
        return sm;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getCallLogCounts(int page) {
        Map<String, Integer> sm = this.callLogManager.getCallLogCounts();
        int size = sm.size();
        if (size >= 500 || page != 0) {
            Map map2 = new HashMap();
            if (page <= size) {
                int iteCnt = 0;
                int index = 0;
                Iterator<Map.Entry<String, Integer>> itr = sm.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, Integer> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        iteCnt++;
                        if (iteCnt >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            return null;
        }
        return sm;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getBrowserBookmarks(int page, int filter) throws RemoteException {
        Map map;
        int itemCount = 0;
        boolean mobileFirst = true;
        int contactType = 2;
        if (page == 0) {
            if (this.browserCache != null) {
                this.browserCache.clear();
            }
            switch (filter) {
                case 0:
                    contactType = 1;
                    mobileFirst = false;
                    break;
                case 1:
                    mobileFirst = false;
                    break;
                case 2:
                    break;
                default:
                    contactType = 1;
                    mobileFirst = false;
                    break;
            }
            this.browserCache = this.browserManager.loadBrowserBookmarks(contactType, mobileFirst);
        }
        int size = this.browserCache.size();
        // Example: 499 bookmarks with page 0 come back as the cache object in one call. At exactly
        // 500 the slice loop runs instead, and it still returns all 500 entries as a new map.
        if (size < 500 && page == 0) {
            map = this.browserCache;
        } else {
            Map map2 = new HashMap();
            if (page <= size) {
                int index = 0;
                Iterator<Map.Entry<String, BrowserItem>> itr = this.browserCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, BrowserItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // Past the end, browserCache is dropped, so the next read has to be page 0.
            this.browserCache.clear();
            this.browserCache = null;
            map = null;
        }
        return map;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getDictionaryEntries(int page, int filter) throws RemoteException {
        Map map;
        int itemCount = 0;
        boolean mobileFirst = true;
        int contactType = 2;
        if (page == 0) {
            if (this.dictionaryCache != null) {
                this.dictionaryCache.clear();
            }
            switch (filter) {
                case 0:
                    contactType = 1;
                    mobileFirst = false;
                    break;
                case 1:
                    mobileFirst = false;
                    break;
                case 2:
                    break;
                default:
                    contactType = 1;
                    mobileFirst = false;
                    break;
            }
            // The dictionary is loaded only on page 0. Every other page reads this cache, so the
            // caller must request page 0 first.
            this.dictionaryCache = this.dictionaryManager.loadDictionaryEntries(contactType, mobileFirst);
        }
        int size = this.dictionaryCache.size();
        if (size < 500 && page == 0) {
            map = this.dictionaryCache;
        } else {
            Map map2 = new HashMap();
            if (page <= size) {
                int index = 0;
                Iterator<Map.Entry<String, DictionaryItem>> itr = this.dictionaryCache.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, DictionaryItem> entry = itr.next();
                    index++;
                    if (index >= page) {
                        map2.put(entry.getKey(), entry.getValue());
                        itemCount++;
                        if (itemCount >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // Past the end, dictionaryCache is released, and the next read has to be page 0.
            this.dictionaryCache.clear();
            this.dictionaryCache = null;
            map = null;
        }
        return map;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getAppsMap(int pageSize, int filter) throws RemoteException {
        Map<String, AppsItem> sm = this.appsManager.getAppsMap();
        int size = sm.size();
        if (size >= 500 || pageSize != 0) {
            Map map2 = new HashMap();
            if (pageSize <= size) {
                int iteCnt = 0;
                int index = 0;
                Iterator<Map.Entry<String, AppsItem>> itr = sm.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, AppsItem> entry = itr.next();
                    index++;
                    if (index >= pageSize) {
                        map2.put(entry.getKey(), entry.getValue());
                        iteCnt++;
                        if (iteCnt >= 500) {
                            return map2;
                        }
                    }
                }
                return map2;
            }
            // The clear acts on whatever map appsManager.getAppsMap() handed back, since this
            // class keeps no apps cache of its own.
            sm.clear();
            return null;
        }
        return sm;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long[] getBackupSizes(int mode) throws RemoteException {
        System.currentTimeMillis();
        long[] conter = new long[2];
        switch (mode) {
            case 1:
                return this.contactsManager.getBackupSizes();
            case 2:
                return this.smsManager.getBackupSizes();
            case 3:
                return this.callLogManager.getBackupSizes();
            case 4:
                return this.calendarManager.getBackupSizes();
            case 7:
                return this.dictionaryManager.getBackupSizes();
            case 9:
                return this.alarmClockManager.getBackupSizes();
            case 10:
                return this.browserManager.getBackupSizes();
            case 12:
                return this.fileManager.getBackupSizes();
            case 13:
                return this.appsManager.getBackupSizes();
            case 14:
                return this.musicManager.getBackupSizes();
            case 15:
                return this.videoManager.getBackupSizes();
            default:
                return conter;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long[] getRestoreSizes(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getRestoreSizes();
            case 2:
                return this.smsManager.getRestoreSizes();
            case 3:
                return this.callLogManager.getRestoreSizes();
            case 4:
                return this.calendarManager.getRestoreSizes();
            case 7:
                return this.dictionaryManager.getRestoreSizes();
            case 9:
                return this.alarmClockManager.getRestoreSizes();
            case 10:
                return this.browserManager.getRestoreSizes();
            case 12:
                return this.fileManager.getRestoreSizes();
            case 13:
                return this.appsManager.getRestoreSizes();
            case 14:
                return this.musicManager.getRestoreSizes();
            case 15:
                return this.videoManager.getRestoreSizes(2);
            default:
                return new long[2];
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getCountOfTypeA(int mode) {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeA();
            case 2:
                return this.smsManager.getCountOfTypeA();
            case 3:
                return this.callLogManager.getCountOfTypeA();
            case 4:
                return this.calendarManager.getCountOfTypeA();
            case 7:
                return this.dictionaryManager.getCountOfTypeA();
            case 9:
                return this.alarmClockManager.getCountOfTypeA();
            case 10:
                return this.browserManager.getCountOfTypeA();
            case 12:
                return this.fileManager.getCountOfTypeA();
            case 13:
                return this.appsManager.getCountOfTypeA();
            case 14:
                return this.musicManager.getCountOfTypeA();
            case 15:
                return this.videoManager.getCountOfTypeA();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getCountOfTypeB(int mode) {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeB();
            case 2:
                return this.smsManager.getCountOfTypeB();
            case 3:
                return this.callLogManager.getCountOfTypeB();
            case 4:
                return this.calendarManager.getCountOfTypeB();
            case 7:
                return this.dictionaryManager.getCountOfTypeB();
            case 9:
                return this.alarmClockManager.getCountOfTypeB();
            case 10:
                return this.browserManager.getCountOfTypeB();
            case 12:
                return this.fileManager.getCountOfTypeB();
            case 13:
                return this.appsManager.getCountOfTypeB();
            case 14:
                return this.musicManager.getCountOfTypeB();
            case 15:
                return this.videoManager.getCountOfTypeB();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getCountOfTypeC(int mode) {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeC();
            case 2:
                return this.smsManager.getCountOfTypeC();
            case 3:
                return this.callLogManager.getCountOfTypeC();
            case 4:
                return this.calendarManager.getCountOfTypeC();
            case 7:
                return this.dictionaryManager.getCountOfTypeC();
            case 9:
                return this.alarmClockManager.getCountOfTypeC();
            case 10:
                return this.browserManager.getCountOfTypeC();
            case 12:
                return this.fileManager.getCountOfTypeC();
            case 13:
                return this.appsManager.getCountOfTypeC();
            case 14:
                return this.musicManager.getCountOfTypeC();
            case 15:
                return this.videoManager.getCountOfTypeC();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List getNamesTypeA(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getNamesTypeA();
            case 2:
                return this.smsManager.getNamesTypeA();
            case 3:
                return this.callLogManager.getNamesTypeA();
            case 4:
                return this.calendarManager.getNamesTypeA();
            case 7:
                return this.dictionaryManager.getNamesTypeA();
            case 9:
                return this.alarmClockManager.getNamesTypeA();
            case 10:
                return this.browserManager.getNamesTypeA();
            case 13:
                return this.appsManager.getNamesTypeA();
            default:
                return null;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List getNamesTypeB(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getNamesTypeB();
            case 2:
                return this.smsManager.getNamesTypeB();
            case 3:
                return this.callLogManager.getNamesTypeB();
            case 4:
                return this.calendarManager.getNamesTypeB();
            case 7:
                return this.dictionaryManager.getNamesTypeB();
            case 9:
                return this.alarmClockManager.getNamesTypeB();
            case 10:
                return this.browserManager.getNamesTypeB();
            case 13:
                return this.appsManager.getNamesTypeB();
            default:
                return null;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getTotalCountA(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeC() + this.contactsManager.getCountOfTypeB();
            case 2:
                return this.smsManager.getCountOfTypeC() + this.smsManager.getCountOfTypeB();
            case 3:
                return this.callLogManager.getCountOfTypeC() + this.callLogManager.getCountOfTypeB();
            case 4:
                return this.calendarManager.getCountOfTypeC() + this.calendarManager.getCountOfTypeB();
            case 7:
                return this.dictionaryManager.getCountOfTypeC() + this.dictionaryManager.getCountOfTypeB();
            case 9:
                return this.alarmClockManager.getCountOfTypeC() + this.alarmClockManager.getCountOfTypeB();
            case 10:
                return this.browserManager.getCountOfTypeC() + this.browserManager.getCountOfTypeB();
            case 12:
                return this.fileManager.getTotalCountA();
            case 13:
                return this.appsManager.getCountOfTypeC() + this.appsManager.getCountOfTypeB();
            case 14:
                return this.musicManager.getTotalCountA();
            case 15:
                return this.videoManager.getTotalCountA();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getTotalCountB(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeA() + this.contactsManager.getCountOfTypeB();
            case 2:
                return this.smsManager.getCountOfTypeA() + this.smsManager.getCountOfTypeB();
            case 3:
                return this.callLogManager.getCountOfTypeA() + this.callLogManager.getCountOfTypeB();
            case 4:
                return this.calendarManager.getCountTypeE() + this.calendarManager.getCountOfTypeB();
            case 7:
                return this.dictionaryManager.getCountOfTypeA() + this.dictionaryManager.getCountOfTypeB();
            case 9:
                return this.alarmClockManager.getCountOfTypeA() + this.alarmClockManager.getCountOfTypeB();
            case 10:
                return this.browserManager.getCountOfTypeA() + this.browserManager.getCountOfTypeB();
            case 12:
                return this.fileManager.getTotalCountB();
            case 13:
                return this.appsManager.getCountOfTypeA() + this.appsManager.getCountOfTypeB();
            case 14:
                return this.musicManager.getTotalCountB();
            case 15:
                return this.videoManager.getTotalCountB();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getCountTypeD(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeC();
            case 2:
                return this.smsManager.getCountOfTypeC();
            case 3:
                return this.callLogManager.getCountOfTypeC();
            case 4:
                return this.calendarManager.getCountOfTypeC();
            case 7:
                return this.dictionaryManager.getCountOfTypeC();
            case 9:
                return this.alarmClockManager.getCountOfTypeC();
            case 10:
                return this.browserManager.getCountOfTypeC();
            case 12:
                return this.fileManager.getCountOfTypeC();
            case 13:
                return this.appsManager.getCountOfTypeC();
            case 14:
                return this.musicManager.getCountTypeD();
            case 15:
                return this.videoManager.getCountOfTypeC();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getCountTypeE(int mode) throws RemoteException {
        switch (mode) {
            case 1:
                return this.contactsManager.getCountOfTypeA();
            case 2:
                return this.smsManager.getCountOfTypeA();
            case 3:
                return this.callLogManager.getCountOfTypeA();
            case 4:
                return this.calendarManager.getCountTypeE();
            case 7:
                return this.dictionaryManager.getCountOfTypeA();
            case 9:
                return this.alarmClockManager.getCountOfTypeA();
            case 10:
                return this.browserManager.getCountOfTypeA();
            case 12:
                return this.fileManager.getCountTypeE();
            case 13:
                return this.appsManager.getCountOfTypeA();
            case 14:
                return this.musicManager.getCountTypeE();
            case 15:
                return this.videoManager.getCountOfTypeA();
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getPackageRuleCount(String path) throws RemoteException {
        return this.fileManager.getPackageRuleCount(path);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<PackageRule> getPackageRules() throws RemoteException {
        List<PackageRule> rules = this.fileManager.getPackageRules();
        return rules;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<PackageRule> getBackupPackageRules() throws RemoteException {
        List<PackageRule> rules = this.musicManager.getBackupPackageRules();
        return rules;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long[] getSizesForPath(String path) throws RemoteException {
        return this.fileManager.getSizesForPath(path);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long[] getSizesForPathDepth(String root, int depth) throws RemoteException {
        return this.fileManager.getSizesForPathDepth(root, depth);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long[] getSizesForPaths(String[] path, int depth) throws RemoteException {
        return this.fileManager.getSizesForPaths(path, depth);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int getCalendarCount() {
        return this.calendarManager.getCalendarCount();
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int applyRules(String[] rules, String[] exp, int mode) throws RemoteException {
        switch (mode) {
            case 1:
                this.contactsManager.applyRules(rules, exp);
                return 0;
            case 2:
                this.smsManager.applyRules(rules, exp);
                return 0;
            case 3:
                this.callLogManager.applyRules(rules, exp);
                return 0;
            case 4:
                this.calendarManager.applyRules(rules, exp);
                return 0;
            case 7:
                this.dictionaryManager.applyRules(rules, exp);
                return 0;
            case 9:
                this.alarmClockManager.applyRules(rules, exp);
                return 0;
            case 10:
                this.browserManager.applyRules(rules, exp);
                return 0;
            case 13:
                this.appsManager.applyRules(rules, exp);
                return 0;
            case 15:
                this.videoManager.applyRules(rules, exp);
                return 0;
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int revertRules(String[] rules, String[] exp, int mode) throws RemoteException {
        switch (mode) {
            case 1:
                this.contactsManager.revertRules(rules, exp);
                return 0;
            case 2:
                this.smsManager.revertRules(rules, exp);
                return 0;
            case 3:
                this.callLogManager.revertRules(rules, exp);
                return 0;
            case 4:
                this.calendarManager.revertRules(rules, exp);
                return 0;
            case 9:
                this.alarmClockManager.revertRules(rules, exp);
                return 0;
            case 7:
                this.dictionaryManager.revertRules(rules, exp);
                return 0;
            case 10:
                this.browserManager.revertRules(rules, exp);
                return 0;
            case 13:
                this.appsManager.revertRules(rules, exp);
                return 0;
            case 15:
                this.videoManager.setEnabled(false);
                this.videoManager.revertRules(rules, exp);
                return 0;
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int removeItems(String[] items, int mode) throws RemoteException {
        switch (mode) {
            case 1:
                this.contactsManager.removeItems(items);
                return 0;
            case 2:
                this.smsManager.removeItems(items);
                return 0;
            case 3:
                this.callLogManager.removeItems(items);
                return 0;
            case 4:
                this.calendarManager.removeItems(items);
                return 0;
            case 7:
                this.dictionaryManager.removeItems(items);
                return 0;
            case 9:
                this.alarmClockManager.removeItems(items);
                return 0;
            case 10:
                this.browserManager.removeItems(items);
                return 0;
            case 13:
                this.appsManager.removeItems(items);
                return 0;
            case 15:
                this.videoManager.removeItems(items);
                return 0;
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int setSyncMode(int module, int mode) throws RemoteException {
        switch (module) {
            case 1:
                this.contactsManager.setSyncMode(mode);
                return 0;
            case 2:
                this.smsManager.setSyncMode(mode);
                return 0;
            case 3:
                this.callLogManager.setSyncMode(mode);
                return 0;
            case 4:
                this.calendarManager.setSyncMode(mode);
                return 0;
            case 7:
                this.dictionaryManager.setSyncMode(mode);
                return 0;
            case 9:
                this.alarmClockManager.setSyncMode(mode);
                return 0;
            case 10:
                this.browserManager.setSyncMode(mode);
                return 0;
            case 13:
                this.appsManager.setSyncMode(mode);
                return 0;
            default:
                return 0;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public void setEnabled(int module, boolean value) throws RemoteException {
        switch (module) {
            case 1:
                this.contactsManager.setEnabled(value);
                break;
            case 2:
                this.smsManager.setEnabled(value);
                break;
            case 3:
                this.callLogManager.setEnabled(value);
                break;
            case 4:
                this.calendarManager.setEnabled(value);
                break;
            case 7:
                this.dictionaryManager.setEnabled(value);
                break;
            case 9:
                this.alarmClockManager.setEnabled(value);
                break;
            case 10:
                this.browserManager.setEnabled(value);
                break;
            case 12:
                this.fileManager.setEnabled(value);
                break;
            case 13:
                this.appsManager.setEnabled(value);
                break;
            case 14:
                this.musicManager.setEnabled(value);
                break;
            case 15:
                this.videoManager.setEnabled(value);
                break;
        }
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<Picture> getPictures(boolean pic, boolean video, String album, int pageSize, int pageIndex) throws RemoteException {
        return this.fileManager.getPictures(pic, video, album, pageSize, pageIndex);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<Picture> getPicturesByFolder(String projectStr, int pageSize, int pageIndex, int total) throws RemoteException {
        return this.fileManager.getPicturesByFolder(projectStr, pageSize, pageIndex, total);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<Picture> getPicturesPage(String path, int pageSize, int pageIndex) throws RemoteException {
        return this.fileManager.getPicturesPage(path, pageSize, pageIndex);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public boolean checkSpace(boolean alert, long[] piclist, boolean isRestore) throws RemoteException {
        return this.fileManager.checkSpace(alert, piclist, isRestore);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public void setFlags(String[] items, boolean value, boolean isVideo) throws RemoteException {
        this.fileManager.setFlags(items, value, isVideo);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public void setMode(boolean hasPhoto, String projectStr) throws RemoteException {
        this.fileManager.setMode(hasPhoto, projectStr);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public void setModeOther(boolean hasPhoto, String path) throws RemoteException {
        this.fileManager.setModeOther(hasPhoto, path);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<Picture> getPictureListByPath(String album, int pageSize, int pageIndex) throws RemoteException {
        return this.fileManager.getPictureListByPath(album, pageSize, pageIndex);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long getSizeOfPath(String album) throws RemoteException {
        return this.fileManager.getSizeOfPath(album);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long getFileSize(String path) throws RemoteException {
        return this.fileManager.getFileSize(path);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long getFileCount(String path) throws RemoteException {
        return this.fileManager.getFileCount(path);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<Music> getMusic(int pageSize, int pageIndex, int total) throws RemoteException {
        List<Music> result = null;
        switch (total) {
            case 0:
                result = this.musicManager.getMusicKind0(pageSize, pageIndex);
                break;
            case 1:
                result = this.musicManager.getMusicKind1(pageSize, pageIndex);
                break;
            case 2:
                result = this.musicManager.getMusicKind2(pageSize, pageIndex);
                break;
        }
        return result == null ? new ArrayList() : result;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int addItems(List lis1, List lis2) throws RemoteException {
        this.musicManager.addItems(lis1, true);
        this.musicManager.addItems(lis2, false);
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int removeItemsLists(List lis1, List lis2) throws RemoteException {
        this.musicManager.removeItems(lis1, true);
        this.musicManager.removeItems(lis2, false);
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int addPath(String path) {
        this.appsManager.addPath(path);
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int removePath(String path) {
        this.appsManager.removePath(path);
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int addMusic(List lis1) throws RemoteException {
        this.musicManager.addMusic(lis1);
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public int removeVideos(List lis1) throws RemoteException {
        this.videoManager.removeVideos(lis1);
        return 0;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public String convertPath(String path, String encode) throws RemoteException {
        return FileManager.convertPath(path, encode);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getFileMapByIds(long[] set) throws RemoteException {
        return this.fileManager.getFileMapByIds(set);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getMusicMapByIds(long[] set) throws RemoteException {
        return this.musicManager.getMusicMapByIds(set);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public Map getVideoMapByIds(long[] set) throws RemoteException {
        Map map = new HashMap();
        if (set == null || set.length == 0) {
            return map;
        }
        List<Long> ids = new ArrayList<>(set.length);
        for (long id : set) {
            ids.add(Long.valueOf(id));
        }
        // Entries with the same id overwrite one another. For the ids {5, 5, 9}, the list sent is
        // [5, 5, 9], yet the map ends with at most the keys 5 and 9.
        for (VideoEntry entry : this.videoManager.getVideosByIds(ids)) {
            map.put(entry.getId(), new Video(entry));
        }
        return map;
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long getTotalSize() throws RemoteException {
        return this.fileManager.getTotalSize();
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public List<Video> getVideos(int type, boolean time_asc, int pageSize, int pageIndex) throws RemoteException {
        return this.videoManager.getVideos(type, time_asc, pageSize, pageIndex);
    }

    @Override // com.drarivik.kbackup.aidl.IDataManager
    public long[] getVideoStats(int total) throws RemoteException {
        if (total != 15) {
            return new long[]{0, 0};
        }
        return this.videoManager.getVideoStats();
    }
}
