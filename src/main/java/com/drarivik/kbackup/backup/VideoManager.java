/*
 * Keeps a local video database in step with the device's media store and with a versioned cloud
 * list, and runs video backup, restore and cloud deletion against that database. scanVideos fills
 * the database, tagging rows with state 1 when found on the device, 2 when known only from the
 * cloud, and 3 when a scanned local file matches a cloud-only row. Backup and restore each take
 * two calls: prepareBackup or prepareRestore picks rows into backupList or restoreMap, then
 * backupVideos or restoreVideos submits one task per item to a single-thread executor, waits for
 * every future and reports the totals to the TaskListener. The task objects receive this manager,
 * and the package-visible counters are where a run's successes and bytes are read back from.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.common.utils.SparseLongArray;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.RestoreVideoStats;
import com.drarivik.kbackup.BmKInfoc.VideoTaskResultStat;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.SyncStateStore;
import com.drarivik.kbackup.database.VideoDao;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudVersion;
import com.drarivik.kbackup.net.VideoCloudManager;
import com.drarivik.kbackup.openapi.Entry;
import com.drarivik.kbackup.openapi.RecordHelper;
import com.drarivik.kbackup.openapi.Scorer;
import com.drarivik.kbackup.utils.StoragePathFinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class VideoManager {

    private final int kind = 1;
    private Context context = null;
    /**
     * Client and database singletons are fetched once in the constructor; they are package-visible
     * so the task classes handed this manager can reach them.
     */
    VideoCloudManager cloudClient;
    VideoDao videoDatabase;
    /**
     * Storage roots ordered by loadStoragePaths, each ending in a separator; they are used to cut
     * the root off scanned paths and as a fallback when building restore paths.
     */
    private List<String> storagePaths = null;
    private StoragePathFinder storageFinder = null;
    /**
     * A single worker thread, so backup and restore tasks run one at a time in submission order.
     */
    private ExecutorService executor = null;
    /**
     * Guards pause and resume only; the scanning flag and the futures list use this object's own
     * monitor instead.
     */
    private Object lock = null;
    /**
     * Futures submitted but not yet waited for, always touched under the monitor of this.
     */
    private List<Future<?>> futures = null;
    private CloudVersion cloudVersion;
    /**
     * May be null for the backup and restore runs, which check it, but prepareBackup,
     * prepareRestore, deleteCloudVideos and getSelectedCount's callers use it directly, so those
     * need a listener.
     */
    final TaskListener reporter;
    /**
     * Set by pauseBackup and cleared by resumeBackup; while set, prepareBackup and prepareRestore
     * select nothing and backupVideos leaves the settings store disabled.
     */
    boolean paused = false;
    /**
     * Filled by setSelectedIds and read by deleteCloudVideos, which removes the ids it deleted so
     * only failed ones remain; it must be set before either that method or getSelectedCount runs.
     */
    private List<Long> selectedIds = null;
    private boolean scanning;
    /**
     * Set by prepareBackup, then replaced inside backupVideos by the subset that could be hashed.
     */
    private List<VideoDbItem> backupList = null;
    /**
     * Backup result fields below are reset at the start of every backupVideos call.
     */
    int backupResultCode;
    int backupSuccessCount = 0;
    long backupTotalBytes = 0;
    long backupBytesDone = 0;
    int restoreResultCode;
    int restoreSuccessCount = 0;
    private long restoreTotalBytes = 0;
    long restoreBytesStart = 0;
    /**
     * Restore root shared by every instance; computed on first use and kept for the life of the
     * process, always ending in a separator.
     */
    private static String cachedSdPath = null;
    /**
     * Items to restore keyed by md5, so a later item with the same md5 replaces the earlier entry.
     */
    Map<String, VideoDbItem> restoreMap = new HashMap();
    /**
     * Per-kind counters; only key 15 is ever written, the same kind id passed to every reporter
     * call.
     */
    SparseIntArray backupCounts = new SparseIntArray();
    private SparseIntArray restoreCounts = new SparseIntArray();
    SparseLongArray backupSizes = new SparseLongArray();
    private SparseLongArray restoreSizes = new SparseLongArray();
    private SyncStateStore settings = null;

    // Records a finished backup item in the database and in the per-type counters.
    static void onVideoBackedUp(VideoManager manager, VideoDbItem item) {
        // Cloud info is written before the key is marked cloud-only. SparseIntArray and the long
        // array return 0 for a missing key, so the first success stores count 1 and the item's
        // size.
        manager.videoDatabase.updateCloudInfo(item);
        manager.videoDatabase.markCloudOnly(item.getKey());
        manager.backupCounts.put(15, manager.backupCounts.get(15) + 1);
        manager.backupSizes.put(15, manager.backupSizes.get(15) + item.getSize());
    }

    // true while the local file is still the one that was uploaded: same md5 as the item.
    static boolean isVerified(VideoDbItem item) {
        // Hashes the whole file on each call; a null item, an empty path or an empty stored md5
        // gives false, and the hash comparison ignores case.
        return item != null && !TextUtils.isEmpty(item.getPath()) && !TextUtils.isEmpty(item.getMd5())
                && item.getMd5().equalsIgnoreCase(RecordHelper.getFileHash(new File(item.getPath())));
    }

    // Deletes the local copy of a video after it has been backed up.
    static boolean deleteFile(File file) {
        // File.delete reports failure by returning false rather than throwing, so a missing file
        // just logs false.
        boolean deleted = file.delete();
        KLog.info(KLog.KLogFeature.backup, "backup succeed , save space " + deleted + " : " + file.getPath());
        return deleted;
    }

    /**
     * Field order matters: storageFinder is created before loadStoragePaths reads it.
     */
    public VideoManager(Context context, TaskListener reporter, SyncStateStore settings) {
        this.context = context;
        this.cloudVersion = new CloudVersion(this.context);
        this.cloudClient = VideoCloudManager.getInstance(this.context);
        this.videoDatabase = VideoDao.getInstance(this.context);
        this.reporter = reporter;
        this.settings = settings;
        // One worker thread keeps tasks strictly sequential.
        if(executor == null)
            executor = Executors.newFixedThreadPool(1);
        lock = new Object();
        futures = new ArrayList<Future<?>>();
        storageFinder = new StoragePathFinder();
        loadStoragePaths();
    }

    /**
     * Builds the root list used by getRelativeFolder, whose first matching prefix wins, so a root
     * nested inside the default root must come before it. Example: default /sd, finder gives [/sd,
     * /mnt/card, /sd/ext]; /sd is removed, longest-first gives [/mnt/card, /sd/ext], /sd/ext
     * starts with /sd so the default goes last, and the result is [/mnt/card/, /sd/ext/, /sd/].
     */
    private synchronized void loadStoragePaths() {
        List<String> path = new ArrayList();
        String defPath = Environment.getExternalStorageDirectory().getPath();
        try {
            List<String> paths = storageFinder.getStoragePaths();
            if(paths != null && !paths.isEmpty()) {
                // Removes the default from the finder's list so it appears once, placed explicitly
                // below.
                paths.remove(defPath);
                // longest paths first
                Collections.sort(paths, new Comparator<String>() {
                    @Override
                    public final int compare(String o1, String o2) {
                        // Longer strings sort first; equal lengths keep their relative order
                        // because Collections.sort is stable.
                        return o1.length() > o2.length() ? -1 : (o1.length() < o2.length() ? 1 : 0);
                    }
                });
                Iterator iterator = paths.iterator();
                boolean isFirst = false;
                while(iterator.hasNext()) {
                    String p = (String) iterator.next();
                    // Any root that starts with the default path means the default must go last so
                    // the nested root is matched first.
                    if(p.startsWith(defPath)) {
                        isFirst = true;
                        break;
                    }
                }
                if(isFirst) {
                    path.addAll(paths);
                    path.add(defPath);
                } else {
                    path.add(defPath);
                    path.addAll(paths);
                }
            } else {
                path.add(defPath);
            }
            List<String> filteredPath = new ArrayList();
            String p;
            for(Iterator temp$iterator = path.iterator(); temp$iterator.hasNext();) {
                p = (String) temp$iterator.next();
                // Empty entries are dropped and a trailing separator is added, so a stripped
                // prefix always ends at a folder boundary.
                if(!TextUtils.isEmpty(p))
                    if(!p.endsWith(File.separator))
                        filteredPath.add(p.concat(File.separator));
                    else
                        filteredPath.add(p);
            }
            path = filteredPath;
        } catch(Exception ex) {
            // On any failure the list falls back to the default root alone, with its separator.
            path.clear();
            path.add(defPath.concat(File.separator));
        }
        storagePaths = path;
    }

    public final void pauseBackup()
    {
        synchronized(lock)
        {
            // Releasing the client and setting the flag happen under one lock so resumeBackup
            // cannot interleave between them.
            cloudClient.release();
            paused = true;
        }
    }

    public final int resumeBackup()
    {
        synchronized(lock)
        {
            cloudClient.flush();
            paused = false;
        }
        // Always returns 0.
        return 0;
    }

    public final void cancelTasks()
    {
        // Resets the client without touching the paused flag or the futures list.
        cloudClient.resetClient();
    }

    public final int scanVideos(int scanCmd)
        throws Exception
    {
        // The check and set of scanning share one monitor block, so a second concurrent call logs
        // and returns 0 straight away instead of scanning twice.
        synchronized(this)
        {
            if(scanning)
            {
                KLog.info(KLog.KLogFeature.scan, "scanning video, can not start new task.");
                return 0;
            }
            scanning = true;
        }
        try
        {
        // Bit flags pick the work: 0x2000000 scans local files, 0x4000000 the cloud, and 0x6000000
        // runs both, local first, so cloud matching sees freshly inserted local rows.
        if((scanCmd & 0x2000000) == 0x2000000)
        {
            KLog.debug(KLog.KLogFeature.scan, "扫描本地视频开始");
            scanLocalVideos();
            KLog.debug(KLog.KLogFeature.scan, "扫描本地视频完成");
        }
        if((scanCmd & 0x4000000) == 0x4000000)
        {
            KLog.debug(KLog.KLogFeature.scan, "扫描云端视频开始");
            scanCloudVideos();
            KLog.debug(KLog.KLogFeature.scan, "扫描云端视频完成");
        }
        }
        finally
        {
            // Cleared in finally so an exception from either scan does not block every later scan.
            synchronized(this)
            {
                scanning = false;
            }
        }
        return 0;
    }

    private int scanLocalVideos() {
        String[] projection = {"_id", "_data", "_size", "date_modified", "bucket_display_name", "datetaken",
                "duration", "resolution", "title", "mime_type"};
        Cursor cursor = null;
        try {
            cursor = MediaStore.Video.query(context.getContentResolver(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection);
            // System ids already in the database; each match is removed so the set shrinks as the
            // cursor advances.
            Set sysIds = videoDatabase.keysRemote();
            // Unsynced rows, used by updateVideoRecords to decide between insert and update.
            List dbItems = videoDatabase.getUnsynced();
            List videoItems = new ArrayList(100);
            List syncedSysItems = new ArrayList(100);
            List syncedKeys = new ArrayList(100);
            // All stored rows: localKeys answers lookups, and dbLocal is trimmed to the rows that
            // were not seen on the device in this scan.
            List existedItems = this.videoDatabase.getAll();
            // Maps a modified time to the last path seen with it; a later row with the same time
            // and the same path, ignoring case, is skipped as a repeat.
            LongSparseArray sysIdMap = new LongSparseArray();
            Set localKeys = new HashSet();
            Map dbLocal = new HashMap();
            for(Object item : existedItems) {
                localKeys.add(((VideoDbItem) item).getKey());
                dbLocal.put(((VideoDbItem) item).getKey(), item);
            }
            // A null cursor throws here and is only logged by the catch below; an empty cursor
            // skips all database writes.
            if(cursor.moveToFirst()) {
                do {
                    VideoDbItem dbItem = null;
                    // Column indexes follow the projection: 0 id, 1 path, 2 size, 3 modified time,
                    // 4 bucket, 5 date taken, 6 duration, 7 resolution, 8 title, 9 mime type.
                    String path = cursor.getString(1);
                    if(path != null && path.length() > 1) {
                        if(!(new File(path)).exists()) {
                            videoDatabase.queryCountAndSize(path);
                        } else {
                            int sep = path.lastIndexOf(File.separator);
                            if(sep != -1) {
                                dbItem = new VideoDbItem();
                                if(path.length() > sep + 1) {
                                    String name = path.substring(sep + 1, path.length());
                                    if(!TextUtils.isEmpty(name)) {
                                        dbItem.setName9(name);
                                        // The cloud folder is the file's folder with its storage
                                        // root cut off; a null or empty result drops the file.
                                        String relativePath = getRelativeFolder(path, storagePaths);
                                        if(!TextUtils.isEmpty(relativePath)) {
                                            dbItem.setCloudDir(relativePath);
                                            dbItem.setPath(path);
                                            long fileSize = cursor.getLong(2);
                                            // A media store size of 0 falls back to the file
                                            // length; if that is also 0 the file is dropped.
                                            if(fileSize == 0L) {
                                                File f = new File(path);
                                                if(f.exists() && f.isFile())
                                                    fileSize = f.length();
                                            }
                                            if(fileSize == 0L) {
                                                videoDatabase.queryCountAndSize(path);
                                                dbItem = null;
                                            } else {
                                                // 0x40000000 is 1,073,741,824 bytes (1 GiB); files
                                                // of that size or larger are logged and never
                                                // stored.
                                                if(fileSize >= 0x40000000L) {
                                                    KLog.info(KLog.KLogFeature.scan,
                                                            (new StringBuilder())
                                                                .append("File size is larger than limit, path: ")
                                                                .append(path)
                                                                .toString());
                                                    dbItem = null;
                                                } else {
                                                    long dateModified = cursor.getLong(3);
                                                    String oldPath = (String) sysIdMap.get(dateModified);
                                                    if(oldPath == null || !oldPath.equalsIgnoreCase(path)) {
                                                        sysIdMap.put(dateModified, path);
                                                        dbItem.setModifiedTime(dateModified);
                                                        dbItem.setSize(fileSize);
                                                        long duration = cursor.getLong(6);
                                                        // Only a positive duration is taken as a playable
                                                        // video; 0 or negative drops the row.
                                                        if(duration > 0L) {
                                                            dbItem.setDuration(duration);
                                                            dbItem.setSystemId(cursor.getLong(0));
                                                            dbItem.setDateTaken(cursor.getLong(5));
                                                            dbItem.setResolution(cursor.getString(7));
                                                            dbItem.setTitle(cursor.getString(8));
                                                            dbItem.setBucketDisplayName(cursor.getString(4));
                                                            dbItem.setState(1);
                                                            dbItem.setMimeType(cursor.getString(9));
                                                            // The key depends only on folder and name, so the
                                                            // same relative file on two roots gets the same key.
                                                            dbItem.setKey(buildLocalKey(dbItem));
                                                        } else {
                                                            KLog.error(KLog.KLogFeature.scan,
                                                                    (new StringBuilder())
                                                                        .append("Not a valid video file, path: ")
                                                                        .append(path).toString());
                                                            dbItem = null;
                                                        }
                                                    } else {
                                                        dbItem = null;
                                                    }
                                                }
                                            }
                                        } else {
                                            dbItem = null;
                                        }
                                    } else {
                                        dbItem = null;
                                    }
                                } else {
                                    dbItem = null;
                                }
                            } else {
                                dbItem = null;
                            }
                        }
                    } else {
                        dbItem = null;
                    }
                    // A file matching a stored system id updates by system id; otherwise a known
                    // key updates by key; otherwise it is new unless a stored row has the same
                    // key, duration and size. New rows are also appended to existedItems so a
                    // repeat later in this cursor is caught.
                    if(dbItem != null) {
                        if(sysIds.contains(Long.valueOf(dbItem.getSystemId()))) {
                            syncedSysItems.add(dbItem);
                            sysIds.remove(Long.valueOf(dbItem.getSystemId()));
                            dbLocal.remove(dbItem.getKey());
                        } else if(localKeys.contains(dbItem.getKey())) {
                            syncedKeys.add(dbItem);
                            dbLocal.remove(dbItem.getKey());
                        } else if(!isDuplicate(existedItems, dbItem)) {
                            dbItem.setDone(1);
                            videoItems.add(dbItem);
                            existedItems.add(dbItem);
                        }
                        // Each list is written in batches of 100 to keep memory bounded on large
                        // libraries.
                        if(videoItems.size() >= 100) {
                            updateVideoRecords(videoItems, dbItems);
                            videoItems.clear();
                        }
                        if(syncedSysItems.size() >= 100) {
                            videoDatabase.updateSysIds(syncedSysItems);
                            syncedSysItems.clear();
                        }
                        if(syncedKeys.size() >= 100) {
                            videoDatabase.updateByKeys(syncedKeys);
                            syncedKeys.clear();
                        }
                    }
                } while (cursor.moveToNext());

                // Flushes whatever is left below the batch size once the cursor is exhausted.
                updateVideoRecords(videoItems, dbItems);
                videoItems.clear();
                videoDatabase.updateSysIds(syncedSysItems);
                syncedSysItems.clear();
                videoDatabase.updateByKeys(syncedKeys);
                syncedKeys.clear();
                // dbLocal now holds rows not found on the device: state 1 rows are deleted, state
                // 3 keys are passed to countWhere2, and rows in any other state are left as they
                // are.
                Set keys = dbLocal.keySet();
                List oldKeys = new ArrayList();
                List otherKeys = new ArrayList();
                for(Object key : keys) {
                    VideoDbItem dbItem = (VideoDbItem) dbLocal.get(key);
                    if(dbItem.getState() == 1) {
                        oldKeys.add(dbItem.getKey());
                    } else if(dbItem.getState() == 3) {
                        otherKeys.add(dbItem.getKey());
                    } else {
                        dbItem.getState();
                    }
                }

                videoDatabase.deleteByKeys(oldKeys);
                for(Object k : otherKeys) {
                    videoDatabase.countWhere2((String)k);
                }
                // keys is the map's key-set view, so clearing it also empties dbLocal.
                keys.clear();
                sysIds.clear();
                existedItems.clear();
            }
        } catch(Exception e) {
            KLog.error(KLog.KLogFeature.scan, "video scan exception " + e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // Returns 0 whether or not the scan failed; failures show only in the log.
        return 0;
    }

    /**
     * md5 hex of the folder, a bar and the name; for folder DCIM/ and name a.mp4 the hashed text
     * is DCIM/|a.mp4.
     */
    public static String buildLocalKey(VideoDbItem item) {
        return Md5Utils.md5Hex((new StringBuffer()).append(item.getCloudDir())
                .append("|").append(item.getName11()).toString());
    }

    /**
     * Adds the md5 to the local key's fields, so the same file name with changed content gets a
     * different cloud key.
     */
    private static String buildCloudKey(VideoDbItem item) {
        return Md5Utils.md5Hex((new StringBuffer()).append(item.getCloudDir())
                .append("|").append(item.getName11()).append("|").append(item.getMd5())
                .toString());
    }

    /**
     * Returns the folder part of a path with the first matching root removed. Example:
     * /sd/DCIM/a.mp4 with roots [/sd/] gives DCIM/; /sd/a.mp4 gives an empty string, which becomes
     * the separator; a path with no matching root keeps its absolute folder; a path with no
     * separator gives null.
     */
    public static String getRelativeFolder(String filePath, List<String> roots) {
        int pos = filePath.lastIndexOf(File.separator);
        String relativeFolder;
        if(pos < 0 || filePath.length() < pos + 1)
            relativeFolder = null;
        else
            relativeFolder = filePath.substring(0, pos + 1);
        if(!TextUtils.isEmpty(relativeFolder) && roots != null && !roots.isEmpty()) {
            for(Object rp : roots) {
                String rootPath = (String) rp;
                if(relativeFolder.startsWith(rootPath)) {
                    relativeFolder = relativeFolder.replace(rootPath, "");
                    break;
                }
            }

            // A file directly in a root is stored with the separator rather than an empty folder,
            // and prepareRestore maps the separator back to the root.
            if("".equals(relativeFolder))
                relativeFolder = File.separator;
        }
        return relativeFolder;
    }

    private void updateVideoRecords(List<VideoDbItem> list1, List<VideoDbItem> list2) {
        // With no unsynced rows every scanned item is inserted; otherwise each item is matched by
        // key in a nested loop, at most 100 items against the whole unsynced list.
        if(list2 != null && list2.size() != 0) {
            List insertList = new ArrayList();
            List updateList = new ArrayList();
            for(Object item1 : list1) {
                boolean matched = false;
                for(Object item2 : list2) {
                    if(TextUtils.equals(((VideoDbItem) item2).getKey(), ((VideoDbItem) item1).getKey())) {
                        // A scanned file whose stored row is cloud-only (state 2) becomes state 3
                        // with done 0, since it now exists in both places.
                        if(((VideoDbItem) item2).getState() == 2) {
                            ((VideoDbItem) item1).setState(3);
                            ((VideoDbItem) item1).setDone(0);
                        }
                        updateList.add(item1);
                        matched = true;
                        break;
                    }
                }

                // Items with no matching unsynced row are inserted, and matched ones are updated
                // by key.
                if(!matched)
                    insertList.add(item1);
            }

            videoDatabase.insertAll(insertList);
            videoDatabase.updateByKeys(updateList);
        } else {
            videoDatabase.insertAll(list1);
        }
    }

    private int scanCloudVideos()
    {
        // An unparsable stored version is logged and replaced by 0, so the fetch starts from
        // version 0.
        long longVersion = 0L;
        try
        {
            longVersion = Long.parseLong(cloudVersion.getLocalVersion(CloudVersion.DataType.TYPE_VIDEO));
        }
        catch(NumberFormatException e)
        {
            KLog.error(KLog.KLogFeature.scan, (new StringBuilder()).append("error ").append(e.getMessage()).toString());
        }
        List videoItems = new ArrayList();
        // Fills videoItems with cloud entries changed since the version and returns the version to
        // store once this scan has been applied.
        long nextVersion = cloudClient.fetchVideoList(longVersion, videoItems);
        List cloudDeletes = new ArrayList();
        List updateToBoth = new ArrayList();
        List unchangedItems = new ArrayList();
        List insertNew = new ArrayList();
        for(Iterator iterator = videoItems.iterator(); iterator.hasNext(); ) {
            VideoDbItem item = (VideoDbItem)iterator.next();
            // Entries without a cloud key cannot be matched or deleted by key, so they are
            // skipped.
            if(TextUtils.isEmpty(item.getCloudUniqueKey()))
            {
                KLog.error(KLog.KLogFeature.scan, " video meta data has no cloud key ");
                continue;
            }
            // The cloud name becomes the local name so the local key built next matches what a
            // local scan of the same file produces.
            item.setName9(item.getCloudName());
            item.setKey(buildLocalKey(item));
            VideoDbItem old = findExistingVideo(item);
            // An unknown entry is inserted as cloud-only with error code 1 unless the cloud
            // already reports it deleted.
            if(old == null)
            {
                if(!item.isCloudDeleted())
                {
                    item.setState(2);
                    item.setErrorCode(1);
                    insertNew.add(item);
                }
                continue;
            }
            // A cloud delete drops a cloud-only row entirely but only resets the location of a row
            // that also exists locally (state 3); other states are logged.
            if(item.isCloudDeleted())
            {
                if(old.getState() == 2)
                    cloudDeletes.add(item);
                else
                if(old.getState() == 3)
                    updateToBoth.add(item);
                else
                    KLog.error(KLog.KLogFeature.scan, "scanCloud : invalid location");
            } else
            {
                unchangedItems.add(item);
            }
        }

        List keys = new ArrayList();
        // The loop's update clause collects each key; updateLocationByKeys then sets location 1
        // for those keys.
        for(Iterator iterator = updateToBoth.iterator(); iterator.hasNext(); keys.add(((VideoDbItem)iterator.next()).getKey()));
        videoDatabase.updateLocationByKeys(keys, 1, false);
        updateToBoth.clear();
        keys.clear();
        // Cloud-only rows are deleted by cloud key, not by local key.
        for(Iterator iterator2 = cloudDeletes.iterator(); iterator2.hasNext(); keys.add(((VideoDbItem)iterator2.next()).getCloudUniqueKey()));

        videoDatabase.deleteByCloudUniqueKeys(keys);
        List localAndCloudItems = new ArrayList();
        for(Iterator iterator = unchangedItems.iterator(); iterator.hasNext();) {
            VideoDbItem item = (VideoDbItem)iterator.next();
            // The filter reads the state of the fetched entry, not of the stored row; only state 1
            // entries reach updateLocalCopies.
            if(item.getState() == 1)
                localAndCloudItems.add(item);
            else
            if(item.getState() != 2)
                item.getState();
        }

        videoDatabase.updateLocalCopies(localAndCloudItems);
        videoDatabase.insertAll(insertNew);
        // The version is stored last, so an exception from an earlier step leaves it unchanged and
        // the next scan asks from the same version.
        cloudVersion.setLocalVersion(String.valueOf(nextVersion), CloudVersion.DataType.TYPE_VIDEO);
        return 0;
    }

    private VideoDbItem findExistingVideo(VideoDbItem videoItem) {
        VideoDbItem videoItem1 = null;
        // Looks up by cloud key first and falls back to the local key only when nothing matches;
        // among several matches the first with the same size wins, otherwise the first row.
        // Returns null when neither lookup matches or the local key is empty.
        List existingByKey = videoDatabase.getByCloudUniqueKey(videoItem.getCloudUniqueKey());
        if(existingByKey.size() > 0) {
            if(existingByKey.size() > 1) {
                KLog.error(KLog.KLogFeature.scan, "duplicated cloud key.");
                for(Object item : existingByKey) {
                    if(((VideoDbItem) item).getSize() == videoItem.getSize()) {
                        videoItem1 = (VideoDbItem) item;
                        return videoItem1;
                    }
                }
            }
            videoItem1 = (VideoDbItem) existingByKey.get(0);
        } else {
            if(TextUtils.isEmpty(videoItem.getKey())) {
                KLog.error(KLog.KLogFeature.scan, "cloud video doesn't have local key ");
            } else {
                List existingByPath = videoDatabase.getByKey(videoItem.getKey());
                if(existingByPath.size() > 0) {
                    if(existingByPath.size() > 1) {
                        KLog.error(KLog.KLogFeature.scan, "duplicated local key.");
                        for(Object item : existingByPath) {
                            if(((VideoDbItem) item).getSize() == videoItem.getSize()) {
                                videoItem1 = (VideoDbItem) item;
                                return videoItem1;
                            }
                        }
                    }
                    videoItem1 = (VideoDbItem) existingByPath.get(0);
                }
            }
        }
        return videoItem1;
    }

    private static String getRestorePath()
    {
        // Computed once per process, so a card mounted or removed later does not change the
        // restore root.
        if(cachedSdPath == null)
        {
            List list = (new StoragePathFinder()).getStoragePaths();
            String path = "";
            if(list != null && list.size() > 0)
            {
                for(Iterator iterator = list.iterator(); iterator.hasNext(); )
                {
                    String s = (String)iterator.next();
                    KLog.info(KLog.KLogFeature.restore, (new StringBuilder()).append("还原时遍历到的sd卡路径:").append(s).toString());
                    // The first storage path that is writable, with a separator appended, is
                    // chosen.
                    if(KPictureDef.isPathWritable(PathUtils.appendSeparator(s)))
                    {
                        path = s;
                        break;
                    }
                }

            }
            if(path.isEmpty())
            {
                path = Environment.getExternalStorageDirectory().getPath();
                KLog.info(KLog.KLogFeature.restore, (new StringBuilder()).append("还原时无法遍历到sd路径采用android默认路径:").append(path).toString());
                // Even when the default root is not writable, the failure is reported under code
                // 10014 and the path is still cached and used.
                if(!KPictureDef.isPathWritable(PathUtils.appendSeparator(path)))
                {
                    KLog.error(KLog.KLogFeature.restore, (new StringBuilder()).append("还原时获取到的路径依然不可写:").append(path).toString());
                    (new PictureRestoreFailReport()).reportPictureFail(10014, "\u83B7\u53D6\u4E0D\u5230\u53EF\u5199\u7684sd\u8DEF\u5F84", path);
                }
            }
            // The cached root always ends in a separator, so a folder can be concatenated straight
            // onto it.
            cachedSdPath = PathUtils.appendSeparator(path);
            KLog.info(KLog.KLogFeature.restore, (new StringBuilder()).append("还原时最终获取到的sd卡路径为:").append(cachedSdPath).toString());
        }
        return cachedSdPath;
    }

    public final List<Video> getVideos(int location, boolean checked, int start, int limit)
    {
        // Rows are wrapped in Video objects in the order the query returns them; start and limit
        // are passed through for paging.
        List<VideoDbItem> videoItems = this.videoDatabase.queryByLocation(location, checked, start, limit);
        List<Video> videoList = new ArrayList();
        for(Iterator iterator = videoItems.iterator(); iterator.hasNext(); videoList.add(new Video((VideoDbItem)iterator.next())));
        return videoList;
    }

    public final int getLocalCount() {
        return videoDatabase.countLocal();
    }

    public final int getCloudCount() {
        return videoDatabase.countCloudOnly();
    }

    public final int getPendingCount() {
        return videoDatabase.countRestored();
    }

    public final int getDeletedCount() {
        return videoDatabase.countCloudOrRestored();
    }

    public final int getRestoredCount() {
        return videoDatabase.countLocalOrRestored();
    }

    public final long[] getLocalKeys() {
        // Returns the database's count and size pair for backupable videos.
        return videoDatabase.countAndSizeBackupable();
    }

    /**
     * {count, size} of the videos checked for backup, those a video move has chosen.
     */
    public final long[] getBackupTotals() {
        return videoDatabase.countAndSizeChecked(1);
    }

    public final void setLocalKeys(long[] ids) {
        // Marks the given row ids with flag value 1 set to true.
        videoDatabase.updateCheckedByIds(ids, 1, true);
    }

    public final void setWifiOnly(boolean includeCloud) {
        videoDatabase.setBackupChecked(includeCloud);
    }

    public final void setChargingOnly(boolean includeCloud) {
        videoDatabase.setRestoreChecked(includeCloud);
    }

    public final long[] getBackupIds() {
        return videoDatabase.countAndSizeChecked(2);
    }

    public final long[] getRestoreIds() {
        return videoDatabase.countAndSizeChecked(1);
    }

    public final int getBackupCountValue() {
        return (int) videoDatabase.countAndSizeChecked(2)[0];
    }

    public final long getRestoreCountValue() {
        return videoDatabase.countAndSizeChecked(2)[1];
    }

    public final List<VideoDbItem> getVideosByIds(List<Long> ids) {
        return videoDatabase.getByIds(ids);
    }

    public final void setLocalPaths(String[] keys, String[] idKeys) {
        // The first array sets flag 1 and the second clears it; either may be null and is then
        // skipped.
        if(keys != null) {
            videoDatabase.updateFlagsByKeys(keys, 1, true);
        }

        if(idKeys != null) {
            videoDatabase.updateFlagsByKeys(idKeys, 1, false);
        }
    }

    public final void setCloudPaths(String[] keys, String[] idKeys) {
        // Same as setLocalPaths but for flag 2.
        if(keys != null) {
            videoDatabase.updateFlagsByKeys(keys, 2, true);
        }

        if(idKeys != null) {
            videoDatabase.updateFlagsByKeys(idKeys, 2, false);
        }
    }

    public final void setExcludedPaths(String[] keys) {
        // With a non-null array all delete flags are cleared first and flag 4 is set for the given
        // keys; a null array leaves existing flags alone.
        if(keys != null) {
            videoDatabase.clearDeleteFlags();
            videoDatabase.updateFlagsByKeys(keys, 4, true);
        }
    }

    private void waitForTasks(List<Future<?>> futureList) {
        List futures = new ArrayList();
        // Copies and clears the shared list under the same monitor submitTask uses; tasks
        // submitted after this point are not waited for here.
        synchronized(this) {
            futures.addAll(futureList);
            futureList.clear();
        }
        // Walks from the end so remove(i) never shifts an entry still to be visited.
        int i = futures.size() - 1;
        while(i >= 0) {
            Future f = (Future)futures.get(i);
            if(f.isDone())
                futures.remove(i);
            else
                try {
                    // Blocks until the task ends; any exception, interruption included, is
                    // swallowed, so a task's outcome shows only through the counters it updates.
                    f.get();
                    futures.remove(i);
                } catch(Exception exception) {
                    futures.remove(i);
                }
            i--;
        }
    }

    private Future<?> submitTask(Runnable backupTask) {
        Future future = executor.submit(backupTask);
        // Added under the monitor that waitForTasks uses to copy and clear the list.
        synchronized(this) {
            futures.add(future);
        }
        return future;
    }

    public final int backupVideos(int pauseFlag) {
        backupResultCode = 0;
        backupTotalBytes = 0L;
        backupSuccessCount = 0;
        backupBytesDone = 0L;
        long startTime = System.currentTimeMillis();
        // backupList must be set by prepareBackup first; a null list throws here. This count and
        // the byte total are taken before unhashable items are filtered out.
        int total = backupList.size();
        List<VideoDbItem> items = backupList;
        long totalSize = 0L;
        if(items != null && !items.isEmpty()) {
            for(VideoDbItem item : items) {
                totalSize += item.getSize();
            }
        }
        backupTotalBytes = totalSize;
        if(reporter != null) {
            reporter.onBatchComplete(15, total);
        }
        KLog.info(KLog.KLogFeature.backup, "\u672C\u6B21\u9700\u8981\u5907\u4EFD\u7684\u89C6\u9891\u4E2A\u6570:" + total + ",\u5907\u4EFD\u7C7B\u578B:" + pauseFlag);
        // Replaces backupList with the items that exist and could be hashed, so total is
        // recomputed just below and the tasks only see hashed items.
        prepareBackupList();
        total = backupList.size();
        // The settings store is disabled for the run and re-enabled afterwards unless a pause
        // arrived meanwhile.
        settings.setEnabled(false);

        for(int i = 0; i < total; i++) {
            // Each item gets its own FileBackupTask, run one after another by the single worker
            // thread.
            submitTask(new FileBackupTask(this, backupList.get(i)));
        }

        waitForTasks(futures);
        KLog.info(KLog.KLogFeature.backup, "\u672C\u6B21\u89C6\u9891\u5907\u4EFD\u5B8C\u6210, \u8FD4\u56DE\u503C:" + backupResultCode + "\u6210\u529F\u6570:" + backupSuccessCount + "\u5931\u8D25\u6570:" + (total - backupSuccessCount));
        if(reporter != null) {
            // Failures and remaining bytes are derived from the counters: with total 5 and 3
            // successes the listener gets 3 and 2.
            reporter.onBatchItem(15, backupSuccessCount, total - backupSuccessCount,
                    backupBytesDone, backupTotalBytes - backupBytesDone, backupResultCode);
        }
        // Adds this run's uploaded bytes to the stored running total.
        settings.setPeriod(settings.getPeriod() + backupBytesDone);
        if(!paused) {
            settings.setEnabled(true);
        }
        long backupTime = System.currentTimeMillis() - startTime;
        // The flag is read before it is set, so the first run ever reports false to the stat and
        // every later run true.
        boolean video_sync_flag = settings.isEnabledFor("video_key_has_tried_backing_up", false);
        if(!video_sync_flag) {
            settings.setEnabledFor("video_key_has_tried_backing_up", true);
        }
        int task_result = 0;
        // Result 1 when every item succeeded, 2 when none did, 3 otherwise; an empty run has 0
        // successes equal to total 0 and so reports 1.
        if(backupSuccessCount == total) {
            task_result = 1; // 全部成功
        } else if(backupSuccessCount == 0) {
            task_result = 2; // 全部失败
        } else {
            task_result = 3; // 部分成功
        }
        VideoTaskResultStat stat = new VideoTaskResultStat();
        stat.setBackupTime(backupTime)
            .setMoved(video_sync_flag)
            .setTaskResult(task_result)
            .report();
        return backupResultCode;
    }

    private void markPathFailed(String path)
    {
        if(reporter != null) {
            // Reports size 0 and status -20 for the named item so the listener can count it as
            // failed.
            reporter.onMessageSize(15, path, 0L);
            reporter.onBatchMessage(15, path, -20);
        }
    }

    public final void deleteMediaRecord(String path)
    {
        try
        {
            ContentResolver resolver = context.getContentResolver();
            // The second argument is the lower-cased path, which LOWER(_data) matches against rows
            // stored in any letter case.
            String args[] = new String[2];
            args[0] = path;
            args[1] = path.toLowerCase(Locale.US);
            resolver.delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=? OR LOWER(_data)=?", args);
        }
        catch(Exception exception) { }
    }

    private void prepareBackupList()
    {
        // Three outcomes per item: no size or path means failed and countWhere2; a missing file
        // also removes its media store row and asks for a rescan; a file that cannot be hashed is
        // only reported failed. Items that pass are kept.
        List videoList = new ArrayList();
        for(int i = 0; i < backupList.size(); i++)
        {
            VideoDbItem file = backupList.get(i);
            if(file.getSize() == 0L || TextUtils.isEmpty(file.getPath()))
            {
                KLog.error(KLog.KLogFeature.backup, "Video size is 0 or path is empty.");
                markPathFailed(file.getName());
                videoDatabase.countWhere2(file.getKey());
            } else
            {
                File videoFile = new File(file.getPath());
                if(!videoFile.exists())
                {
                    KLog.error(KLog.KLogFeature.backup, (new StringBuilder()).append("Backup video file not exist. path:").append(file.getPath()).toString());
                    markPathFailed(file.getName());
                    videoDatabase.countWhere2(file.getKey());
                    deleteMediaRecord(file.getPath());
                    scanMediaFile(videoFile);
                } else
                {
                    String md5 = RecordHelper.getFileHash(videoFile);
                    String checksum = RecordHelper.getFileChecksum(videoFile);
                    if(TextUtils.isEmpty(md5) || TextUtils.isEmpty(checksum))
                    {
                        KLog.error(KLog.KLogFeature.backup, "Calc video file md5 error");
                        markPathFailed(file.getName());
                    } else
                    {
                        // A missing name is taken from the path so the cloud name and keys are
                        // never built from an empty name.
                        if(TextUtils.isEmpty(file.getName11()))
                            file.setName9(PathUtils.getFileName(file.getPath()));
                        file.setCloudName(file.getName11());
                        file.setMd5(md5);
                        file.setTag(checksum);
                        // Must follow setMd5, because buildCloudKey reads the md5 just stored.
                        file.setCloudUniqueKey(buildCloudKey(file));
                        videoList.add(file);
                    }
                }
            }
        }

        backupList = (List)videoList;
    }

    private static void scanMediaFile(File videoFile) {
        Uri uri = Uri.fromFile(videoFile);
        // The scan broadcast goes through the application instance, not the manager's context.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        KBackupApplication.getInstance().sendBroadcast(intent);
    }

    public final int restoreVideos() {
        long beginTime = System.currentTimeMillis();
        restoreResultCode = 0;
        // restoreMap must be filled by prepareRestore first; this count includes only items whose
        // restore path passed the checks.
        int totalSize = restoreMap.size();
        if(reporter != null) {
            reporter.onProgress(15, totalSize);
        }
        // Records in the stats whether this is the first video restore ever.
        if(BackupSettings.getInstance(context).isFirstTimeRestoreVideo()) {
            BackupSettings.getInstance(context).markFirstTimeRestoreVideoDone();
            RestoreVideoStats.getInstance().setFirstTime(true);
        } else {
            RestoreVideoStats.getInstance().setFirstTime(false);
        }
        KLog.info(KLog.KLogFeature.restore, "\u672C\u6B21\u9700\u8981\u8FD8\u539F\u7684\u89C6\u9891\u4E2A\u6570:" + totalSize);
        RestoreVideoStats.getInstance().setRestore1Num(totalSize);
        List checkedCloud = videoDatabase.listByChecked(2);
        VideoDbItem video;
        // The update clause submits one FileHashTask per map entry after the body has looked up
        // its item.
        for(Iterator iter = restoreMap.keySet().iterator(); iter.hasNext(); submitTask(new FileHashTask(this, video))) {
            String key = (String) iter.next();
            video = restoreMap.get(key);
        }

        checkedCloud.clear();
        waitForTasks(futures);
        KLog.info(KLog.KLogFeature.restore, "\u672C\u6B21\u89C6\u9891\u8FD8\u539F\u5B8C\u6210, \u8FD4\u56DE\u503C:" + restoreResultCode + "\u6210\u529F\u6570:" + restoreSuccessCount + "\u5931\u8D25\u6570:" + (totalSize - restoreSuccessCount));
        if(reporter != null) {
            reporter.onItemStatus(15, restoreSuccessCount, totalSize - restoreSuccessCount,
                    restoreBytesStart, restoreTotalBytes - restoreBytesStart, restoreResultCode);
            long currTime = System.currentTimeMillis();
            RestoreVideoStats.getInstance().setRestoreTime(currTime - beginTime);
            int failCount = restoreMap.size() - restoreSuccessCount;
            // Result 1 when nothing failed (also for an empty map), 2 when some failed while
            // paused, 3 when all failed, 4 otherwise; with 4 items, 2 successes and no pause the
            // result is 4.
            if(failCount == 0) {
                RestoreVideoStats.getInstance().setRestoreResult(1);
            } else if(paused) {
                RestoreVideoStats.getInstance().setRestoreResult(2);
            } else {
                if(failCount == restoreMap.size()) {
                    RestoreVideoStats.getInstance().setRestoreResult(3);
                } else {
                    RestoreVideoStats.getInstance().setRestoreResult(4);
                }
            }
            RestoreVideoStats.getInstance().setRestore2Num(restoreSuccessCount);
            RestoreVideoStats.getInstance().report();
        }
        return restoreResultCode;
    }

    public final int processVideo(Video video) {
        // Delegates directly to the cloud client and returns its code.
        return cloudClient.uploadVideoThumbnail(video);
    }

    public final int deleteCloudVideos() {
        int deleteCode = 0;
        List selectedList = selectedIds;
        // Uses selectedIds, so setSelectedIds must be called first.
        List removedMedia = videoDatabase.getByIds(selectedList);

        for(Iterator iter = removedMedia.iterator(); iter.hasNext();) {
            VideoDbItem video = (VideoDbItem) iter.next();
            // Rows with no stored cloud key get one built from folder, name and md5 so they can be
            // deleted by key.
            if(TextUtils.isEmpty(video.getCloudUniqueKey())) {
                video.setCloudUniqueKey(buildCloudKey(video));
            }
        }

        List selectedVideos = new ArrayList();
        if(removedMedia != null && removedMedia.size() > 0) {
            for(int i = 0; i < removedMedia.size(); i++) {
                selectedVideos.add(new Video((VideoDbItem) removedMedia.get(i)));
            }
        }

        int total = selectedVideos.size();
        KLog.info(KLog.KLogFeature.delete, "\u672C\u6B21\u9700\u8981\u5220\u9664\u7684\u4E91\u7AEF\u89C6\u9891\u4E2A\u6570:" + total);
        if(selectedVideos.size() != 0) {
            final List deletedVideos = new ArrayList();
            // The listener is told how many deletions are starting before the cloud call.
            reporter.onStop(15, selectedVideos.size());
            deleteCode = cloudClient.deleteVideos(selectedVideos, new Scorer() {
                @Override
                public final int score(Entry item, int progress) {
                    // Progress 0 marks an entry as deleted; the entry's getMimeType value is
                    // recorded, and collectDeletedIds only counts it where that value equals a
                    // selected Video's cloud key.
                    if(progress == 0) {
                        deletedVideos.add(item.getMimeType());
                    }
                    return 1;
                }
            });
            List deletedIds = new ArrayList();
            collectDeletedIds(selectedVideos, deletedVideos, deletedIds);
            if(deletedIds.size() != 0) {
                // Deleted ids leave selectedIds, so after the call it holds only the ones that
                // failed.
                selectedIds.removeAll(deletedIds);
            }
            reporter.onCount(15, 0, 0);
            KLog.info(KLog.KLogFeature.delete, "\u672C\u6B21\u5220\u9664\u4E91\u7AEF\u89C6\u9891\u5B8C\u6210, \u8FD4\u56DE\u503C:" + deleteCode + "\u6210\u529F\u6570:" + deletedVideos.size() + "\u5931\u8D25\u6570:" + (total - deletedVideos.size()));
        }
        return deleteCode;
    }

    private void collectDeletedIds(List<Video> selectedVideos, List<String> deletedVideos, List<Long> deletedIds) {
        // Linear contains per video, so cost grows with selected times deleted.
        Iterator iter = selectedVideos.iterator();

        while(iter.hasNext()) {
            Video v = (Video) iter.next();
            if(deletedVideos.contains(v.getCloudKey())) {
                deletedIds.add(Long.valueOf(v.getId()));
            }
        }

        if(deletedIds.size() > 0) {
            // Deleted rows are first marked local, then cloud-only rows among them are removed.
            videoDatabase.markLocalByIds(deletedIds);
            videoDatabase.deleteCloudOnlyByIds(deletedIds);
        }
    }

    public final int prepareBackup(String[] ids) {
        int selectedCount = 0;
        // While paused nothing is selected, backupList keeps its old value, and 0 is returned.
        if(!paused) {
            List items;
            if(ids != null && ids.length > 0) {
                // Explicit ids win; with none given, rows checked with flag 1 are used.
                items = videoDatabase.queryByIds(ids);
            } else {
                items = videoDatabase.listByChecked(1);
            }
            backupList = items;
            selectedCount = backupList.size();
            reporter.onStopItems(15, selectedCount, backupList);
        }
        return selectedCount;
    }

    public final int prepareRestore(String[] ids) {
        if(!paused) {
            // Counters are reset here rather than in restoreVideos, so progress starts from zero
            // for each prepared batch.
            restoreSuccessCount = 0;
            restoreBytesStart = 0L;
            restoreTotalBytes = 0L;
            List items;
            if(ids != null && ids.length > 0) {
                items = videoDatabase.queryByIds(ids);
            } else {
                // With no ids, rows checked with flag 2 are restored.
                items = videoDatabase.listByChecked(2);
            }
            restoreMap.clear();

            for(Iterator iter = items.iterator(); iter.hasNext();) {
                VideoDbItem item = (VideoDbItem) iter.next();
                String dir = item.getCloudDir();
                String restorePath;
                String restoreRoot = getRestorePath();
                // An empty folder or the separator alone restores into the root. Example: root
                // /sd/, folder DCIM/, name a.mp4 gives /sd/DCIM/a.mp4.
                if(TextUtils.isEmpty(dir) || File.separator.equals(dir)) {
                    restorePath = getRestorePath();
                } else {
                    restorePath = getRestorePath().concat(dir);
                }

                // Only when the computed path is empty is the first storage root is tried where
                // root plus folder already exists on disk, and that root becomes the containment
                // base.
                if(TextUtils.isEmpty(restorePath) && storagePaths != null && storagePaths.size() != 0) {
                    String storagePath;
                    for(Iterator iterator = storagePaths.iterator(); iterator.hasNext();)
                    {
                        storagePath = (String)iterator.next();
                        File file = new File(storagePath.concat(dir));
                        if(!file.exists())
                            continue;
                        restorePath = storagePath.concat(dir);
                        restoreRoot = storagePath;
                        break;
                    }
                }

                // The folder and cloud name both come from cloud data; the check that follows
                // keeps the final path inside the chosen root, so a name or folder such as ../x is
                // logged and skipped.
                String path = new File(restorePath, item.getCloudName()).getAbsolutePath();
                if(TextUtils.isEmpty(path))
                {
                    KLog.error(KLog.KLogFeature.restore, (new StringBuilder()).append("buildRestoneFolderPath error ").append(item.toString()).toString());
                } else if(!isInsideFolder(restoreRoot, path))
                {
                    KLog.error(KLog.KLogFeature.restore, (new StringBuilder()).append("restore path outside storage ").append(item.toString()).toString());
                } else
                {
                    // Accepted items get their target path and add to the byte total; rejected
                    // ones stay out of restoreMap.
                    item.setPath(path);
                    restoreTotalBytes += item.getSize();
                    restoreMap.put(item.getMd5(), item);
                }
            }

            // The listener receives every selected item, including those skipped above.
            reporter.onBatchItems(15, items.size(), items);
        }
        return 0;
    }

    private static boolean isInsideFolder(String base, String path) {
        try {
            // Canonical paths resolve .. segments and symbolic links before comparing.
            String root = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A trailing separator stops /sd from accepting /sdx/a; the root itself is not
            // accepted because it lacks that separator. An IOException counts as outside.
            String prefix = root.endsWith(File.separator) ? root : root.concat(File.separator);
            return target.startsWith(prefix);
        } catch(IOException e) {
            return false;
        }
    }

    public static void reset() {
    }

    public final int getSelectedCount() {
        // selectedIds must have been set; the size is also sent to the listener through onRetry.
        int size = selectedIds.size();
        if(reporter != null) {
            reporter.onRetry(15, size);
        }
        return size;
    }

    public final boolean setSelectedIds(List<Long> idList) {
        selectedIds = idList;
        return true;
    }

    public final void clearCache() {
        videoDatabase.resetLocations();
    }

    private static boolean isDuplicate(List<VideoDbItem> list, VideoDbItem item) {
        boolean isDuplicated = false;
        // A duplicate has the same non-empty key, duration and size; an item with an empty key
        // never counts as one.
        if(list != null && item != null && list.size() != 0 && !TextUtils.isEmpty(item.getKey())) {
            Iterator iter = list.iterator();

            while(iter.hasNext()) {
                VideoDbItem tmp = (VideoDbItem) iter.next();
                if(!TextUtils.isEmpty(tmp.getKey()) && tmp.getKey().equals(item.getKey()) &&
                   tmp.getDuration() == item.getDuration() && tmp.getSize() == item.getSize()) {
                    isDuplicated = true;
                    break;
                }
            }
        }
        return isDuplicated;
    }

    public final void resetBackupCount(int kind, int value) {
        // Writes only key 15; the getters read whatever kind is passed, so any kind other than 15
        // returns the default 0.
        backupCounts.put(15, 0);
    }

    public final int getBackupCount(int kind) {
        return backupCounts.get(kind);
    }

    public final void setRestoreCount(int kind, int value) {
        restoreCounts.put(15, value);
    }

    public final int getRestoreCount(int kind) {
        return restoreCounts.get(kind);
    }

    public final void resetBackupSize(int kind, long value) {
        backupSizes.put(15, 0L);
    }

    public final long getBackupSize(int kind) {
        return backupSizes.get(kind);
    }

    public final void setRestoreSize(int kind, long value) {
        restoreSizes.put(15, value);
    }

    public final long getRestoreSize(int kind) {
        return restoreSizes.get(kind);
    }

    /**
     * Sums the sizes of local or restored rows in the database.
     */
    public final long getTotalBytes() { return videoDatabase.sumSizeLocalOrRestored(); }


}
