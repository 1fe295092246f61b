/*
 * Keeps a local picture table in step with the device media store and with the cloud picture list,
 * and drives backup, restore, cloud deletion and the space-saving step that swaps an original for
 * its middle thumbnail. A scan reads media store rows, maps each file's storage-relative directory
 * to a package rule (or to the "other" bucket), builds rows with buildPicture and inserts or
 * merges them; a cloud scan then links or inserts rows from the server list. Backup, restore and
 * cloud deletion run in two phases: loadBackupList, loadRestoreList or setPendingDelete* stage a
 * list in a field, and backupPictures, restorePictures or deleteCloudPictures consume it. The
 * stopped flag set by pause and resume is checked by these phases, and storagePaths, rebuilt by
 * scanLocalDiskPath, is the prefix list every relative directory is computed against.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.FileMd5Util;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.common.utils.SparseLongArray;
import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.BmKInfoc.DirUnknownReport;
import com.drarivik.kbackup.BmKInfoc.PictureBackupStats;
import com.drarivik.kbackup.BmKInfoc.PictureErrorReport;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.TrimFail44Report;
import com.drarivik.kbackup.BmKInfoc.TrimFailReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.IEngineService;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.config.SyncStateStore;
import com.drarivik.kbackup.database.PictureDAO;
import com.drarivik.kbackup.database.PictureVerifyFailedDao;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.define.KPictureDef.ThumbnailType;
import com.drarivik.kbackup.engine.PictureListener;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudVersionProxy;
import com.drarivik.kbackup.net.PictureBackupEngine;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.net.listener.ProgressListener;
import com.drarivik.kbackup.observer.PictureDirWatcher;
import com.drarivik.kbackup.observer.PictureObserver;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.StoragePathFinder;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BackupPicture
{
    /**
     * Filled lazily by getSdCardRoot and only assigned there, so the first root it resolves is
     * kept for the life of the process.
     */
    private static String sdCardPath = null;
    Context                         context                   = null;
    /**
     * Set by pause and cleared by resume; the load methods, buildRestoreMap, deleteCloudPictures
     * and the backup task status all read it.
     */
    private boolean                 stopped                   = false;
    private boolean                 needRefresh               = false;
    Map<String, Integer>            mapPackagePicsCount       = new HashMap<String, Integer>();
    /**
     * Ids queued for cloud deletion; replaced wholesale by setPendingDeletePaths or
     * setPendingDeleteIds, and deleteCloudPictures removes the ids that were deleted successfully.
     */
    private List<Long>              deletedBackuppedPathIds   = new ArrayList<Long>();
    private long[]                  selectedIds;
    private CloudVersionProxy       cloudVersionUtil          = null;
    private PictureListener         compressCallback          = null;
    private SyncStateStore          configHandler             = null;
    /**
     * Used as a concurrent set of relative directories already reported as unknown, so
     * buildPicture sends at most one DirUnknownReport per directory for this instance.
     */
    private final ConcurrentHashMap<String, Object> pendingPaths      = new ConcurrentHashMap<String, Object>(); 
    /**
     * Raised by requestStop and lowered by clearStopRequest; compressPictureList checks it after
     * every picture and breaks out of its loop.
     */
    private boolean                 stopCompress              = false;
    /**
     * Staged by loadBackupList and set back to null by backupPictures when it takes the list, so
     * each load feeds exactly one backup run.
     */
    private List<Picture>           listPreBackupPicture      = null;
    /**
     * Staged by loadRestoreList and cleared by buildRestoreMap when it takes the list; a second
     * restore without a new load finds nothing to restore.
     */
    private List<Picture>           listPreRestorePictures    = null;
    private PictureDirWatcher       pictureStateLoadTask            = null;
    /**
     * Recreated or cleared at the start of restorePictures; after the restore,
     * refreshRestoredPackages treats each entry as a package name and exports its compression
     * config.
     */
    Set<String>                listNewSdcardRestorePicturePathSet       = null;
    /**
     * Per package, the pictures that did not compress in the last compressPictureList run,
     * including any left unprocessed after a stop; getCompressedSize sums their sizes.
     */
    private Map<String, List<Picture>> listCmpPictureMap                = null;
    private StoragePathFinder           utils                           = null;
    /**
     * Storage roots, each ending in a separator and ordered so that a root nested under the
     * primary one comes before it; toRelativeDirectory strips the first matching prefix.
     */
    private List<String>                storagePaths                    = null;
    private final String[] SCAN_PATHS                  = new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES };
    private Map<String, Boolean>        ruleDirExist                    = new HashMap<String, Boolean>();
    PictureObserver                     pictureObserverStrict           = null;
    /**
     * Thread that registers the media observer after a non-verify local scan; guarded by
     * scanTaskLock and joined at the start of the next local scan.
     */
    private Thread                      scanTask                        = null;
    final TaskListener           reporter;
    final PictureDAO         dataBase;
    final PictureVerifyFailedDao     dfDataBase;
    private final PictureBackupEngine        backupEngine;
    private final PackageRuleRepository ruleDataSource;
    private Object                      scanTaskLock                    = new Object();
    IEngineService                      serviceCallback                 = null;
    boolean                             isRestoring                     = false;
    String backupDir;
    
    /**
     * Tells the engine's client that the picture rows changed (the engine's "scan changed" call).
     */
    void notifyDataChanged() {
        // With no client set this is a no-op; a RemoteException from a client that has gone away
        // is swallowed so scans are not aborted by it.
        if (this.serviceCallback != null) {
            try {
                this.serviceCallback.stop();
            }
            catch (RemoteException e) {
            }
        }
    }
    
    /**
     * Nothing happens until setMediaObserver has supplied an observer; notifyForDescendants is
     * true, so changes to any row under the external images uri reach it. compressPictureList
     * unregisters it, and the next non-verify local scan registers it again.
     */
    void registerMediaObserver() {
        if (this.pictureObserverStrict != null && this.context != null) {
            this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.pictureObserverStrict);
        }
    }
    
    /**
     * The literal is the receiver of equals, so a null remark yields false rather than throwing.
     */
    static boolean isCameraPicture(final Picture picture) {
        return "camera".equals(picture.getRemark());
    }
    
    /**
     * Rebuilds storagePaths. Example: primary "/storage/emulated/0" and finder list
     * ["/storage/emulated/0", "/storage/ABCD"] gives ["/storage/emulated/0/", "/storage/ABCD/"];
     * if another root such as "/storage/emulated/0/usb" starts with the primary path, all other
     * roots come first, sorted in descending order, and the primary goes last. Synchronized so
     * concurrent scans and restores do not interleave the rebuild.
     */
    private synchronized void scanLocalDiskPath() {
        List<String> pathList = new ArrayList<String>();
        String localPath = null;
        boolean needSort = false;
        localPath = Environment.getExternalStorageDirectory().getPath();
        try {
            List<String> tmpList = utils.getStoragePaths();
            if (tmpList != null && !tmpList.isEmpty()) {
                // The primary path is taken out here and put back at the end or the front below,
                // so it appears once.
                tmpList.remove(localPath);
                // Descending order puts a longer path before any shorter path that is its prefix,
                // so a deeper root is matched first in toRelativeDirectory.
                Collections.sort(tmpList, new Comparator<String>() {
                    @Override
                    public int compare(final String a, final String b) {
                        return b.compareTo(a);
                    }
                });
                for (final String path : tmpList) {
                    if (path.startsWith(localPath)) {
                        needSort = true;
                        break;
                    }
                }
                // toRelativeDirectory stops at the first prefix that matches; a root nested under
                // the primary path must therefore come before the primary, or its files would be
                // made relative to the primary root instead.
                if (needSort) {
                    pathList.addAll(tmpList);
                    pathList.add(localPath);
                }
                else {
                    pathList.add(localPath);
                    pathList.addAll(tmpList);
                }
            }
            else {
                pathList.add(localPath);
            }
            final List<String> piclist = new ArrayList<String>();
            // Every root gets a trailing separator so the prefix test cannot match a sibling such
            // as "/storage/ABCDE" against "/storage/ABCD"; empty entries are dropped.
            for (String tmp : pathList) {
                if (!TextUtils.isEmpty(tmp)) {
                    if (!tmp.endsWith(File.separator)) {
                        tmp += File.separator;
                        piclist.add(tmp);
                    }
                    else {
                        piclist.add(tmp);
                    }
                }
            }
            pathList = piclist;
        }
        catch (Exception e) {
            pathList.clear();
            pathList.add(localPath.concat(File.separator));
        }
        storagePaths = pathList;
    }
    
    /**
     * Clears the stop flag and lets the transfer engine continue; always returns 0.
     */
    public int resume() {
        this.stopped = false;
        this.backupEngine.resume();
        return 0;
    }
    
    /**
     * Sets the stop flag checked by the load, restore and delete paths and pauses the transfer
     * engine; always returns 0.
     */
    public int pause() {
        this.stopped = true;
        this.backupEngine.pause();
        return 0;
    }
    
    /**
     * The rule store comes from the application-wide context, not from the context argument. The
     * backup directory is created here if missing, and storagePaths is built before returning so
     * directory resolution works before the first scan.
     */
    public BackupPicture(final Context context, final TaskListener reporter, final PictureBackupEngine backupEngine, final PictureListener compressCallback, final SyncStateStore configHandler) {
        this.context = context;
        this.reporter = reporter;
        this.backupEngine = backupEngine;
        this.compressCallback = compressCallback;
        this.configHandler = configHandler;
        this.cloudVersionUtil = new CloudVersionProxy(this.context);
        this.dataBase = PictureDAO.getInstance(this.context);
        this.dfDataBase = PictureVerifyFailedDao.getInstance(this.context);
        this.utils = new StoragePathFinder();
        this.backupDir = KPictureDef.backupDir;
        this.ruleDataSource = PackageRuleStore2.getInstance(AppContextHolder.context);
        final File backup_file = new File(this.backupDir);
        if (!backup_file.exists()) {
            backup_file.mkdirs();
        }
        this.scanLocalDiskPath();
    }
    
    public final void setMediaObserver(final PictureObserver pictureObserverStrict) {
        this.pictureObserverStrict = pictureObserverStrict;
    }
    
    public final void clearPendingBackups() {
        this.dataBase.commitCompression((List<Long>)null);
    }
    
    /**
     * Returns true as soon as any entry has count 1. Otherwise it returns false only when the
     * table finds exactly as many rows for the collected labels as there were labels. Example:
     * labels "a" and "b" with counts 2 and 3 give false if countByServerUniqueKeys returns 2 and
     * true if it returns 1.
     */
    public final boolean confirmCloudDeletes(final List<LabeledCount> list) {
        boolean ret = false;
        final List<String> listKeys = new ArrayList<String>();
        for (final LabeledCount pictureKeyInfo : list) {
            if (pictureKeyInfo.count == 1) {
                ret = true;
                break;
            }
            listKeys.add(pictureKeyInfo.label);
        }
        return this.dataBase.countByServerUniqueKeys(listKeys) == listKeys.size() ? ret : true;
    }
    
    public final void setServiceCallback(final IEngineService serviceCallback) {
        this.serviceCallback = serviceCallback;
    }
    
    /**
     * The flag bits are independent and run in this order: 0x40 local scan (with 0x40000 for
     * verify mode), 0x20000 rule-directory re-sync, 0x80 cloud scan. Example: 0xC0 runs a local
     * scan and then a cloud scan. The result is the local-scan count plus the re-sync count; the
     * cloud scan adds nothing to it.
     */
    public final int scanPictures(final int scanFlag, final boolean isForeGround) throws Exception {
        int ret = 0;
        // 0x40: scan the local media store
        if ((scanFlag & 0x40) == 0x40) {
            KLog.debug(KLogFeature.scan, "扫描本地图片开始");
            final boolean isVerify = (scanFlag & 0x40000) == 0x40000;
            // Storage roots are recomputed before every local scan so relative directories reflect
            // the volumes present now.
            this.scanLocalDiskPath();
            // Waits for the previous observer-registration thread before scanning and clears the
            // field, so a fresh thread is created below.
            synchronized (this.scanTaskLock) {
                if (this.scanTask != null) {
                    try {
                        this.scanTask.join();
                    }
                    catch (InterruptedException e4) {}
                    this.scanTask = null;
                }
            }
            // Filled by resolveCursorPath with media ids whose files no longer exist; those media
            // store rows are deleted near the end of this branch.
            final List<Long> pendingIds = new ArrayList<Long>();
            // An empty table takes the first-run path, which inserts every usable row; otherwise
            // the incremental path only adds new ids and drops stale ones.
            if (this.dataBase.getTotalCount() > 0L) {
                final SparseArray<String> installedPackages = new SparseArray<String>();
                final Map<String, String> pictureDirs = new HashMap<String, String>();
                // installedPackages is an out-parameter. buildPicture puts "rescan" in slot 0 when
                // a package's pictures must be moved, and fills slot 1 with the package, slot 2
                // with the absolute directory the scan found, slot 3 with the absolute restore
                // directory and slot 4 with the relative directory.
                ret = this.scanMediaStoreWithRules(installedPackages, pictureDirs, pendingIds, isVerify, isForeGround);
                if (installedPackages.get(0) != null) {
                    final String sPkgName = installedPackages.get(1);
                    final String sDesRulePath = installedPackages.get(2);
                    final String sSrcRulePath = installedPackages.get(3);
                    final String sRulePath = installedPackages.get(4);
                    // Files are moved from the rule's restore directory into the directory the
                    // scan found. The media scanner is then told about the direct-child pictures
                    // there, and the rule directories are re-synced before the scan runs again.
                    this.movePictureDirectory(sDesRulePath, sSrcRulePath);
                    scanFiles(this.listPictureFiles(sPkgName, sRulePath));
                    this.cleanRuleDirectory(sPkgName);
                    // Ids collected by the aborted first pass are discarded; the second pass, run
                    // with a null rule slot so it cannot request another move, collects them
                    // again.
                    pendingIds.clear();
                    ret = this.scanMediaStoreWithRules(null, pictureDirs, pendingIds, isVerify, isForeGround);
                }
                // The post-passes run in order: fill paths for rows with only a media id, fill
                // empty names, attach "other" rows to package rules using the two config-gated
                // variants, then move bucket-matched "other" rows into packages using the
                // directories recorded during the scan.
                this.fixMissingMediaPaths();
                this.normalizeStoredPaths();
                this.assignPictureRules();
                this.assignPictureRulesCached();
                this.applyRulesToDirectories(pictureDirs);
            }
            else {
                ret = this.scanMediaStore(pendingIds, isVerify, isForeGround);
            }
            // A verify scan never registers the observer. Because the join step above cleared the
            // field, a new, unstarted thread is normally created here and started.
            if (!isVerify) {
                synchronized (this.scanTaskLock) {
                    if (this.scanTask == null) {
                        this.scanTask = new Thread() {
                            @Override
                            public void run() {
                                BackupPicture.this.registerMediaObserver();
                            }
                        };
                    }
                    if (!this.scanTask.isAlive()) {
                        try {
                            this.scanTask.start();
                        }
                        catch (Exception ex) {}
                    }
                }
            }
            PictureCompressionConfigHandler.getInstance(this.context).importCompression("camera");
            PictureCompressionConfigHandler.getInstance(this.context).importSlimCompression("camera");
            // Each delete is tried on its own and failures are ignored, so one bad id does not
            // keep the rest from being removed.
            for (final Long lid : pendingIds) {
                try {
                    this.context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + lid, (String[])null);
                }
                catch (Exception ex2) {}
            }
            // Called for its side effect: the first time, it computes and stores the compression
            // threshold in the config.
            this.getCompressThreshold();
            KLog.debug(KLogFeature.scan, "扫描本地图片完成");
        }
        // 0x20000: re-sync rule directories with the media store
        if ((scanFlag & 0x20000) == 0x20000) {
            ret += this.removeOrphanFiles();
        }
        // 0x80: scan the cloud picture list
        if ((scanFlag & 0x80) == 0x80) {
            KLog.debug(KLogFeature.scan, "扫描云端图片开始");
            final List<Picture> servers = this.fetchCloudPictures();
            this.cleanPictureRecords(servers);
            KLog.debug(KLogFeature.scan, "扫描云端图片完成");
        }
        return ret;
    }
    
    /**
     * The version buffer is both input and output: it starts with the stored version (empty if
     * none), the engine may rewrite it, and a non-empty result is saved as both revision and
     * version. Each cloud picture's folder is keyed on its original path, so it equals the key of
     * a local row whose name is that original path.
     */
    private List<Picture> fetchCloudPictures() {
        final String cloudRevision = this.cloudVersionUtil.getVersion();
        final StringBuffer latestVersion = new StringBuffer();
        if (cloudRevision != null) {
            latestVersion.append(cloudRevision);
        }
        final List<Picture> pictures = this.backupEngine.getPictureList(latestVersion);
        for (final Picture picture : pictures) {
            picture.setFolder(buildPictureKey(picture, false));
        }
        if (latestVersion.length() > 0) {
            this.cloudVersionUtil.setRevision(latestVersion.toString());
            this.cloudVersionUtil.setVersion(latestVersion.toString());
        }
        return pictures;
    }
    
    /**
     * For each row the table reports by media id, the path is looked up in the media store; rows
     * whose media row has no path are deleted and reset, and the others get the path written back.
     */
    private void fixMissingMediaPaths() {
        final Set<Long>  listPackagePictureNoPath = this.dataBase.getPendingSystemIds();
        if (listPackagePictureNoPath != null && !listPackagePictureNoPath.isEmpty())
        {
            for (final Long lid : listPackagePictureNoPath) {
                final String path = ImageHelper.getPathById(this.context, (long)lid);
                if (TextUtils.isEmpty((CharSequence)path)) {
                    this.dataBase.deleteBySystemId((long)lid);
                    this.dataBase.resetBySystemId((long)lid);
                }
                else {
                    this.dataBase.setPathForSystemId(path, (long)lid);
                }
            }
        }
    }
    
    /**
     * Rows that lack a name get the last path segment as their name; when that segment is empty
     * the row is left for a later scan.
     */
    private void normalizeStoredPaths() {
        final LongSparseArray<String> listPathNoName = this.dataBase.getPathsMissingName();
        if (listPathNoName != null && listPathNoName.size() != 0)
        {
            for (int index = 0; index < listPathNoName.size(); ++index) {
                final long id = listPathNoName.keyAt(index);
                final String path = listPathNoName.get(id);
                final String name = PathUtils.getFileName(path);
                if (!TextUtils.isEmpty((CharSequence)name)) {
                    this.dataBase.setNameById(id, name);
                }
            }
        }
    }
    
    /**
     * Runs only when the config reports ready, and resets that state first so the pass runs once
     * per ready signal. Each unlinked "other" row whose directory has a rule alias is moved to
     * that package. Its key is recomputed because the key depends on the package, and for "other"
     * rows on the directory as well.
     */
    private void assignPictureRules() {
        if (this.configHandler.isReady()) {
            this.configHandler.reset();
            final List<Picture> list = this.dataBase.queryOtherPackageUnlinked();
            if (list != null && !list.isEmpty()) {
                for (final Picture picture : list) {
                    final String path = this.getPictureDirectory(picture);
                    if (!TextUtils.isEmpty((CharSequence)path)) {
                        final PackageRule info = this.ruleDataSource.findByAlias(path);
                        if (info == null) {
                            continue;
                        }
                        picture.setRemark(info.getPackageName());
                        picture.setThumbPath(path);
                        picture.setFolder(buildPictureKey(picture, true));
                        picture.setBackedUp(true);
                        this.dataBase.updatePicture(picture);
                    }
                }
            }
        }
    }

    /**
     * Gated on a different config state, which it clears. Directories are resolved through the
     * package rule lookup rather than aliases, cached per directory in packageMap, and registered
     * as aliases so later scans find them with findByAlias.
     */
    private void assignPictureRulesCached() {
        if (this.configHandler.isOn()) {
            this.configHandler.clearReady();
            final List<Picture> list = this.dataBase.queryOtherPackageUnlinked();
            if (list != null && !list.isEmpty()) {
                final HashMap<String, String> packageMap = new HashMap<String, String>();
                for (final Picture picture : list) {
                    final String path = this.getPictureDirectory(picture);
                    if (!TextUtils.isEmpty((CharSequence)path)) {
                        String pkg = packageMap.get(path);
                        if (TextUtils.isEmpty((CharSequence)pkg)) {
                            final PackageRule info = this.ruleDataSource.findByPackage(path);
                            if (info == null) {
                                continue;
                            }
                            pkg = info.getPackageName();
                            if (TextUtils.isEmpty((CharSequence)pkg)) {
                                continue;
                            }
                            this.ruleDataSource.addAlias(info, path);
                            packageMap.put(path, pkg);
                        }
                        picture.setRemark(pkg);
                        picture.setThumbPath(path);
                        picture.setFolder(buildPictureKey(picture, true));
                        picture.setBackedUp(true);
                        this.dataBase.updatePicture(picture);
                    }
                }
            }
        }
    }
    
    /**
     * Uses the stored path when there is one and falls back to the media store by id. Returns null
     * when neither gives a path, otherwise the storage-relative directory.
     */
    private String getPictureDirectory(Picture picture) {
        String path = picture.getHashValue();
        if (TextUtils.isEmpty((CharSequence)path) && picture.getSystemId() > 0L) {
            path = ImageHelper.getPathById(this.context, picture.getSystemId());
        }
        if (TextUtils.isEmpty((CharSequence)path)) {
            return null;
        }
        return this.toRelativeDirectory(path);
    }
    
    /**
     * Example: with root "/storage/emulated/0/", "/storage/emulated/0/DCIM/Camera/a.jpg" gives
     * "DCIM/Camera/" and "/storage/emulated/0/a.jpg" gives "/". A path without a separator gives
     * null, and a path under no known root keeps its absolute directory.
     */
    private String toRelativeDirectory(String path) {
        String dirPath = null;
        final int last = path.lastIndexOf(File.separator);
        if (last >= 0 && path.length() >= last + 1) {
            dirPath = path.substring(0, last + 1);
            if (!TextUtils.isEmpty((CharSequence)dirPath)) {
                final List<String> paths = this.storagePaths;
                if (paths != null && !paths.isEmpty()) {
                    for (final String sdcardPath : paths) {
                        if (dirPath.startsWith(sdcardPath)) {
                            dirPath = dirPath.replace(sdcardPath, "");
                            break;
                        }
                    }
                    // A file directly in a storage root becomes "/" only when roots are known;
                    // with no roots the absolute directory is returned unchanged.
                    if ("".equals(dirPath)) {
                        dirPath = "/";
                    }
                }
            }
        }
        return dirPath;
    }
    
    /**
     * Keys of packages are package names and values are bucket display names recorded by
     * buildPicture. For each package, "other" rows filed under that bucket are moved into the
     * package when their relative directory is one of the rule's include paths. Nothing happens
     * unless the "other" rule is enabled, and the whole pass ends if no storage roots are known.
     */
    private void applyRulesToDirectories(final Map<String, String> packages) {
        if (packages != null && packages.size() != 0) {
            if (this.hasOtherRule()) {
                final Set<String> packageNames = packages.keySet();
                for (final String packageName : packageNames) {
                    final String parentPath = packages.get(packageName);
                    // "other" rows store bucketName plus a separator as their directory, which is
                    // the parent value queried here.
                    final List<Picture> _list_others = this.dataBase.queryOtherPackagesByParent(parentPath + File.separator);
                    if (_list_others != null) {
                        if (_list_others.size() == 0) {
                            continue;
                        }
                        final PackageRule pkgInfo = this.ruleDataSource.getEnabledRule(packageName);
                        if (pkgInfo == null || CollectionUtils.isMapEmpty(pkgInfo.getIncludePaths())) {
                            continue;
                        }
                        if (this.storagePaths == null || this.storagePaths.isEmpty()) {
                            return;
                        }
                        for (final Picture picture : _list_others) {
                            final String dir = this.getPictureDirectory(picture);
                            if (!TextUtils.isEmpty((CharSequence)dir) && pkgInfo.getIncludePaths().containsKey(dir)) {
                                this.applyRuleToPicture(picture, pkgInfo.getPackageName(), dir);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Retags the row and recomputes its key. If a row of the same package in state 2 has an
     * original path equal to this picture's name and the same getSize value, the take time as
     * buildPicture stores it, its cloud names are copied here and the old row is deleted once this
     * update succeeds, leaving one row for the file.
     */
    private void applyRuleToPicture(final Picture picture, final String pkg, final String dir) {
        picture.setRemark(pkg);
        picture.setThumbPath(dir);
        picture.setFolder(buildPictureKey(picture, true));
        // Only a row that is on the device and not restored is marked for backup.
        if (!picture.isRestored() && picture.isFlagOne()) {
            picture.setBackedUp(true);
        }
        final List<Picture> backedUpList = this.dataBase.queryPackagePictures(picture.getRemark(), 2, -1, -1);
        if (!CollectionUtils.isCollectionEmpty(backedUpList)) {
            for (final Picture backedUpPic : backedUpList) {
                if (TextUtils.equals(picture.getName2(), backedUpPic.getOriginalPath())) {
                    if (picture.getSize() != backedUpPic.getSize()) {
                        continue;
                    }
                    picture.setFlagTwo(true);
                    picture.setBackedUp(false);
                    picture.setFileName(backedUpPic.getFileName());
                    picture.setCachedName(backedUpPic.getCachedName());
                    picture.setBigName(backedUpPic.getBigName());
                    picture.setParentName(backedUpPic.getParentName());
                    picture.setOriginalPath(backedUpPic.getOriginalPath());
                    if (this.dataBase.updatePicture(picture)) {
                        this.dataBase.deleteById(backedUpPic.getFileId());
                    }
                    return;
                }
            }
        }
        this.dataBase.updatePicture(picture);
    }
    
    /**
     * Same lookup as assignPictureRulesCached, but with no config gate, and every hit goes through
     * applyRuleToPicture so a matching cloud row is merged in as well.
     */
    public final void reassignPictureRules() {
        final List<Picture> list = this.dataBase.queryOtherPackageUnlinked();
        final Map<String, String> packageMap = new HashMap<String, String>();
        for (final Picture picture : list) {
            final String path = this.getPictureDirectory(picture);
            if (!TextUtils.isEmpty((CharSequence)path)) {
                String pkg = packageMap.get(path);
                if (TextUtils.isEmpty((CharSequence)pkg)) {
                    final PackageRule info = this.ruleDataSource.findByPackage(path);
                    if (info == null) {
                        continue;
                    }
                    pkg = info.getPackageName();
                    if (TextUtils.isEmpty((CharSequence)pkg)) {
                        continue;
                    }
                    this.ruleDataSource.addAlias(info, path);
                    packageMap.put(path, pkg);
                }
                if (TextUtils.isEmpty((CharSequence)pkg)) {
                    continue;
                }
                this.applyRuleToPicture(picture, pkg, path);
            }
        }
    }
    
    /**
     * The "other" rule being enabled decides whether unmatched pictures are kept under their
     * bucket name or dropped.
     */
    private boolean hasOtherRule() {
        final PackageRule rule = this.ruleDataSource.getEnabledRule("other");
        return rule != null;
    }
    
    /**
     * Column indices follow getMediaProjection: 0 data, 3 date_modified, 4 datetaken, 5 _id, 6
     * orientation. Returns null for media id 0, a zero-size file, an empty name, a requested
     * package move, an unknown directory without a bucket or an "other" rule, or an empty key.
     */
    private Picture buildPicture(final Cursor cur, final SparseArray<String> rulePackage, final Map<String, String> pictureDirs, final byte dirFlag, final String path) {
        Picture picture = null;
        final long systemId = cur.getLong(5);
        if (systemId == 0L) {
            return picture;
        }
        final String name = PathUtils.getFileName(path);
        // date_modified is in seconds and is scaled to milliseconds; example: 1000 becomes
        // 1,000,000. A non-positive value falls back to the current time, and a non-positive take
        // time falls back to the modified time.
        long modifyTime = cur.getLong(3) * 1000L;
        long takeTime = cur.getLong(4);
        final int orientation = cur.getInt(6);
        String bucketName = null;
        final int bucketNameIndex = cur.getColumnIndex("bucket_display_name");
        if (bucketNameIndex != -1) {
            bucketName = cur.getString(bucketNameIndex);
        }
        if (modifyTime <= 0L) {
            modifyTime = System.currentTimeMillis();
        }
        if (takeTime <= 0L) {
            takeTime = modifyTime;
        }
        // The size always comes from the file on disk; the _size column in the projection is not
        // read.
        long size = 0L;
        if (size == 0L) {
            size = FileOps.getFileSize(path);
        }
        if (size == 0L || TextUtils.isEmpty((CharSequence)name) || TextUtils.isEmpty((CharSequence)path)) {
            return picture;
        }
        String pkgName = null;
        String pictureDir = null;
        String srcDir = null;
        String newDir = this.toRelativeDirectory(path);
        // A file in a storage root maps to "/", matching what toRelativeDirectory returns when
        // roots are known.
        if (TextUtils.equals(newDir, "")) {
            newDir = "/";
        }
        // An alias hit wins outright. Only when no alias matches is the directory tested against
        // package rules. A directory that matches a rule path only when case is ignored stays
        // unassigned and is only reported, as srcDir.
        final PackageRule info = this.ruleDataSource.findByAlias(newDir);
        if (info == null) {
            final PackageRule pkgInfo = this.ruleDataSource.findByPackage(newDir);
            // A package rule is accepted when it lists no backup paths or lists this directory; a
            // rule whose backup paths omit it leaves the picture unassigned.
            if (pkgInfo != null && (pkgInfo.getBackupPaths() == null || pkgInfo.getBackupPaths().containsKey(newDir))) {
                // Records package to bucket for applyRulesToDirectories, and only when the "other"
                // rule is enabled.
                if (pictureDirs != null && this.hasOtherRule()) {
                    pictureDirs.put(pkgInfo.getPackageName(), bucketName);
                }
                // Checked only on the incremental path (non-null slots) for a package that already
                // has rows. A non-"other" package whose restore path is not among its include
                // paths triggers a move request. The null return makes scanMediaStoreWithRules
                // stop at once.
                if (rulePackage != null) {
                    final String pkg = pkgInfo.getPackageName();
                    if (this.dataBase.countByPackage(pkg) > 0) {
                        boolean needTransfer = false;
                        if (!TextUtils.isEmpty(pkgInfo.getRestorePath()) && !TextUtils.isEmpty(newDir)) {
                            final Map<String, Integer> mapPackage = pkgInfo.getIncludePaths();
                            if (!CollectionUtils.isMapEmpty(mapPackage) && !mapPackage.containsKey(pkgInfo.getRestorePath())) {
                                if (!"other".equals(pkgInfo.getPackageName())) {
                                    needTransfer = true;
                                }
                            }
                        }
                        if (needTransfer) {
                            KLog.debug(KLogFeature.scan, "getPicture copy file");
                            this.ruleDataSource.addAlias(pkgInfo, newDir);
                            rulePackage.put(0, "rescan");
                            rulePackage.put(1, pkgInfo.getPackageName());
                            rulePackage.put(3, resolveSdPath(pkgInfo.getRestorePath()));
                            rulePackage.put(2, resolveSdPath(newDir));
                            rulePackage.put(4, newDir);
                            return null;
                        }
                    }
                }
                // Registering the directory as an alias lets the next lookup hit findByAlias
                // directly.
                this.ruleDataSource.addAlias(pkgInfo, newDir);
                pkgName = pkgInfo.getPackageName();
            }
            else if (pkgInfo != null && pkgInfo.getBackupPaths() != null && !pkgInfo.getBackupPaths().containsKey(newDir)) {
                srcDir = newDir;
            }
        }
        else {
            pkgName = info.getPackageName();
            pictureDir = newDir;
        }
        if (TextUtils.isEmpty((CharSequence)pictureDir)) {
            pictureDir = newDir;
        }
        // An unknown directory is reported once, then filed under "other" using the bucket name
        // plus a separator as its directory.
        if (pkgName == null) {
            if (!pendingPaths.containsKey(newDir)) {
                pendingPaths.put(newDir, new Object());
                final DirUnknownReport report = DirUnknownReport.getInstance();
                report.setDir(newDir);
                report.setFoundDir(srcDir);
                report.setDirFlag(dirFlag);
                report.report();
            }
            if (bucketName == null || !this.hasOtherRule()) {
                return null;
            }
            pictureDir = bucketName + File.separator;
            pkgName = "other";
        }
        // Picture's fields as PictureDAO stores them: fileSize is the size, hashValue the path,
        // size the take time (create_time), remark the package, thumbPath the directory,
        // systemId the media store id, flag one "on the device" and backedUp "checked for backup".
        picture = new Picture();
        picture.setFileSize(size);
        picture.setName(name);
        picture.setHashValue(path);
        picture.setModifiedTime(modifyTime);
        picture.setSize(takeTime);
        picture.setRemark(pkgName);
        picture.setThumbPath(pictureDir);
        picture.setFlagOne(true);
        picture.setSystemId(systemId);
        // Rows matched to a real package start marked for backup; "other" rows start unmarked.
        if ("other".equals(pkgName)) {
            picture.setBackedUp(false);
        }
        else {
            picture.setBackedUp(true);
        }
        // The media orientation is kept in the width field.
        picture.setWidth(orientation);
        String key = buildPictureKey(picture, true);
        if (TextUtils.isEmpty((CharSequence)key)) {
            key = buildPictureKey(picture, true);
        }
        if (TextUtils.isEmpty((CharSequence)key)) {
            picture = null;
        }
        else {
            picture.setFolder(key);
        }
        return picture;
    }
    
    /**
     * The watcher is created once with the storagePaths list current at that moment. Later scans
     * replace that field with a new list rather than changing it, so the watcher keeps the list it
     * was given.
     */
    public final void startSyncTask() {
        if (this.pictureStateLoadTask == null) {
            this.pictureStateLoadTask = new PictureDirWatcher(KBackupApplication.getInstance().getHandler(), (PackageRuleStore2)this.ruleDataSource, this.storagePaths);
        }
        if (this.pictureStateLoadTask != null) {
            this.pictureStateLoadTask.startWatching2();
        }
    }
    
    /**
     * Stops watching without discarding the watcher, so startSyncTask can restart the same one.
     */
    public final void stopSyncTask() {
        if (this.pictureStateLoadTask != null) {
            this.pictureStateLoadTask.stopWatching();
        }
    }
    
    /**
     * First-run scan in _id order. Every usable row is built with no rule slots, so no package
     * move can be requested. dirFlag is 2 when the rule preference says rules came from the cloud
     * and 1 otherwise, and it is only passed on to the unknown-directory report. Returns the
     * number of pictures inserted.
     */
    private int scanMediaStore(final List<Long> listFiles, final boolean isVerify, final boolean isForeGround) {
        Cursor cur = null;
        final List<Picture> pictures = new ArrayList<Picture>();
        final LongSparseArray<String> hmapMediaScanSet = new LongSparseArray<String>();
        try {
            cur = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getMediaProjection(), (String)null, (String[])null, "_id");
            if (cur != null && cur.getCount() > 0) {
                final boolean fromCloud = this.context.getSharedPreferences("kinfoc", 0).getBoolean("picturerule_from_cloud", false);
                final byte dirFlag =  (byte) (fromCloud ? 2 : 1);
                int count = 0;
                while (cur.moveToNext()) {
                    final long systemId = cur.getLong(5);
                    if (systemId != 0L) {
                        final String path = this.resolveCursorPath(cur, systemId, hmapMediaScanSet, listFiles);
                        if (TextUtils.isEmpty((CharSequence)path)) {
                            continue;
                        }
                        // In verify mode an image that cannot be decoded is recorded in the
                        // failed-path table and skipped; resolveCursorPath skips recorded paths on
                        // later scans.
                        if (isVerify && !BitmapUtil.canDecodeImage(path)) {
                            KLog.info(KLogFeature.scan, "Not a complete image file:" + path);
                            this.dfDataBase.insertFailedPath(path);
                        }
                        else {
                            final Picture picture = this.buildPicture(cur, null, null, dirFlag, path);
                            if (picture != null) {
                                picture.setSelected(isVerify);
                                pictures.add(picture);
                            }
                            // Background scans sleep 5 ms after every 100 rows; example: 1,000
                            // rows add about 50 ms, plus the 50 ms pause after the insert.
                            if (!isForeGround) {
                                ++count;
                                if (count >= 100) {
                                    SystemClock.sleep(5L);
                                    count = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            KLog.error(KLogFeature.scan, "BackupPicture:scan1() first scan error.");
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
        // The insert comes after the try block, so pictures gathered before a cursor error are
        // still stored.
        this.dataBase.insertPictures(pictures);
        if (!isForeGround) {
            SystemClock.sleep(50L);
        }
        this.notifyDataChanged();
        return pictures.size();
    }
    
    /**
     * Incremental scan. systemIds holds the ids already in the table, and scanset the ids seen
     * with a usable path. Example: table {1, 2, 3} and media rows 2, 3 and 4, all usable: row 4 is
     * added, id 1 is stale and deleted, and the result is 2. A row whose path resolveCursorPath
     * rejects, or whose build returns null, also ends up stale.
     */
    private int scanMediaStoreWithRules(final SparseArray<String> rulePackage, final Map<String, String> pictureDirs, final List<Long> listFiles, final boolean isVerify, final boolean isForeGround) {
        final Set<Long> systemIds = this.dataBase.getSystemIds();
        final List<Picture> pictures = new ArrayList<Picture>();
        final Set<Long> scanset = new HashSet<Long>();
        final LongSparseArray<String> hmapMediaScanSet = new LongSparseArray<String>();
        Cursor cur = null;
        try {
            cur = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getMediaProjection(), (String)null, (String[])null, (String)null);
            if (cur != null && cur.getCount() > 0) {
                final boolean fromCloud = this.context.getSharedPreferences("kinfoc", 0).getBoolean("picturerule_from_cloud", false);
                final byte dirFlag = (byte) (fromCloud ? 2 : 1);
                int count = 0;
                while (cur.moveToNext()) {
                    final long systemId = cur.getLong(5);
                    if (systemId != 0L) {
                        final String path = this.resolveCursorPath(cur, systemId, hmapMediaScanSet, listFiles);
                        if (TextUtils.isEmpty((CharSequence)path)) {
                            continue;
                        }
                        scanset.add(systemId);
                        final boolean fileScanned = systemIds.contains(systemId);
                        // Known ids are rebuilt only in verify mode, and only so that a failed
                        // build removes them from scanset; rebuilt rows are never added again.
                        if (isVerify || !fileScanned) {
                            final Picture picture = this.buildPicture(cur, rulePackage, pictureDirs, dirFlag, path);
                            // a rule change was detected; the caller moves the files and scans again
                            if (rulePackage != null && rulePackage.get(0) != null) {
                                // Returning here skips the stale-row cleanup and the merge,
                                // because the caller moves files and scans again.
                                return 0;
                            }
                            if (picture != null) {
                                if (!fileScanned) {
                                    pictures.add(picture);
                                }
                            }
                            else {
                                scanset.remove(systemId);
                            }
                        }
                        if (!isForeGround) {
                            ++count;
                            if (count >= 100) {
                                count = 0;
                                SystemClock.sleep(5L);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            KLog.error(KLogFeature.scan, "BackupPicture:scan2() scan error.");
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
        // What remains are ids in the table that no usable media row backed in this pass; their
        // rows are deleted and reset.
        systemIds.removeAll(scanset);
        this.dataBase.deleteBySystemIds(systemIds);
        this.dataBase.resetBySystemIds(systemIds);
        if (!isForeGround) {
            SystemClock.sleep(50L);
        }
        if (isVerify) {
            // Iterates backwards so remove(i) never shifts an element that has not been checked
            // yet.
            for (int i = pictures.size() - 1; i >= 0; --i) {
                final Picture picture2 = pictures.get(i);
                picture2.setSelected(true);
                final String path2 = picture2.getHashValue();
                if (!BitmapUtil.canDecodeImage(path2)) {
                    KLog.info(KLogFeature.scan, "Not a complete image file:" + path2);
                    this.dfDataBase.insertFailedPath(path2);
                    pictures.remove(i);
                }
            }
        }
        this.mergeWithCachedPictures(pictures);
        if (!isForeGround) {
            SystemClock.sleep(50L);
        }
        return pictures.size() + systemIds.size();
    }
    
    /**
     * Each unlinked table row takes the first scanned picture with the same package and directory
     * whose name equals the row's name or original path. The row adopts the media id and its flags
     * are reset, and that scanned picture is removed so it is not inserted as well. Unmatched
     * scanned pictures are added as new rows.
     */
    private void mergeWithCachedPictures(final List<Picture> items) {
        if (items != null && items.size() > 0) {
            final List<Picture> cached = this.dataBase.queryUnlinked();
            if (cached != null && cached.size() > 0) {
                final List<Picture> updates = new ArrayList<Picture>();
                for (final Picture dbPicture : cached) {
                    final int scannedCount = items.size();
                    // Once every scanned picture has been matched, the remaining table rows are
                    // not compared.
                    if (scannedCount == 0) {
                        break;
                    }
                    for (int i = 0; i < scannedCount; ++i) {
                        final Picture scanPicture = items.get(i);
                        if (dbPicture.getRemark().equals(scanPicture.getRemark())) {
                            if (!scanPicture.getThumbPath().equals(dbPicture.getThumbPath())) {
                                continue;
                            }
                            if (!scanPicture.getName2().equals(dbPicture.getName2()) && !scanPicture.getName2().equals(dbPicture.getOriginalPath())) {
                                continue;
                            }
                            dbPicture.setSystemId(scanPicture.getSystemId());
                            dbPicture.setBackedUp(false);
                            dbPicture.setRestored(false);
                            dbPicture.setFlagOne(true);
                            dbPicture.setFlagTwo(true);
                            updates.add(dbPicture);
                            items.remove(i);
                            break;
                        }
                    }
                }
                if (items.size() > 0) {
                    this.dataBase.addPictures(items);
                }
                if (updates.size() > 0) {
                    this.dataBase.updateAll(updates);
                }
            }
            else {
                this.dataBase.addPictures(items);
            }
        }
    }
    
    /**
     * Returns a new list so callers cannot change the rule store's collection.
     */
    public final List<PackageRule> getPackageRules() {
        final Collection<PackageRule> queryResult = this.ruleDataSource.getAllRules();
        return new ArrayList<PackageRule>(queryResult);
    }
    
    /**
     * buildPicture and resolveCursorPath read these columns by position, so the order here must
     * not change.
     */
    private static String[] getMediaProjection() {
        return new String[] { "_data", "_size", "_display_name", "date_modified", "datetaken", "_id", "orientation", "bucket_display_name" };
    }
    
    /**
     * Rejects empty paths, paths under any configured prefix, directories and empty files. A
     * missing file has its media id queued for deletion. A row is also skipped when the previous
     * row with the same date_modified had the same path ignoring case, or when the path is in the
     * failed-decode table. All shown callers pass a non-null id list, so the file checks always
     * run.
     */
    private String resolveCursorPath(final Cursor cur, final long systemId, final LongSparseArray<String> hmapMediaScanSet, final List<Long> listFiles) {
        final String path = cur.getString(0);
        if (listFiles != null) {
            if (TextUtils.isEmpty((CharSequence)path)) {
                return null;
            }
            boolean needRemove = false;
            if (path != null) {
                for (final String startStr : KPictureDef.pathPrefixes) {
                    if (path.startsWith(startStr)) {
                        needRemove = true;
                        break;
                    }
                }
            }
            if (needRemove) {
                return null;
            }
            final File pictureFile = new File(path);
            if (!pictureFile.exists()) {
                listFiles.add(systemId);
                return null;
            }
            if (pictureFile.isDirectory()) {
                return null;
            }
            if (pictureFile.length() == 0L) {
                return null;
            }
        }
        final long modifyTime = cur.getLong(3);
        // hmapMediaScanSet keeps the last path seen per date_modified second, so only a
        // case-variant duplicate in that slot is caught.
        final String oldPath = hmapMediaScanSet.get(modifyTime);
        if (oldPath != null && oldPath.equalsIgnoreCase(path)) {
            return null;
        }
        hmapMediaScanSet.put(modifyTime, path);
        if (this.dfDataBase.hasPath(path)) {
            return null;
        }
        return path;
    }
    
    /**
     * Reads each server record's orientation field as its state: 1 unlinks or deletes local rows
     * by server key, 0 links or inserts, and any other value is skipped. The client is notified
     * once after the whole list; a null list does nothing, and the result is always 0.
     */
    private int cleanPictureRecords(final List<Picture> list) {
        if (list != null) {
            for (final Picture server : list) {
                if (server.getOrientation() == 1) {
                    final List<Picture> listInner = this.dataBase.queryByServerUniqueKey(server.getParentName());
                    if (CollectionUtils.isCollectionEmpty(listInner)) {
                        continue;
                    }
                    for (final Picture client : listInner) {
                        // A row without the linked flag causes every row with that server key to
                        // be deleted; a linked row is reset to a local, to-back-up state instead,
                        // and cloud-only names are cleared when the file is on the device.
                        if (!client.isFlagTwo()) {
                            this.dataBase.deleteByServerUniqueKey(server.getParentName());
                        }
                        else {
                            client.setFlagTwo(false);
                            client.setRestored(false);
                            client.setBackedUp(true);
                            if (client.isFlagOne()) {
                                client.setFileName((String)null);
                                client.setBigName((String)null);
                                client.setCachedName((String)null);
                            }
                            this.dataBase.updatePicture(client);
                        }
                    }
                }
                else {
                    if (server.getOrientation() != 0) {
                        continue;
                    }
                    final List<Picture> listInner = this.dataBase.queryByUniqueKey(server.getFolder());
                    // No local row with the same key: the server record is inserted as a
                    // cloud-only row, unless a restored, unlinked row already carries its server
                    // key.
                    if (listInner.isEmpty()) {
                        boolean alreadyExists = false;
                        final List<Picture> list2 = this.dataBase.queryByServerUniqueKey(server.getParentName());
                        if (!list2.isEmpty()) {
                            for (final Picture p : list2) {
                                if (p.isRestored() && !p.isFlagTwo()) {
                                    alreadyExists = true;
                                    break;
                                }
                            }
                            if (alreadyExists) {
                                continue;
                            }
                        }
                        server.setFolder(null);
                        server.setRestored(true);
                        this.dataBase.insertPicture(server);
                    }
                    else {
                        Picture client2 = null;
                        if (server != null && !CollectionUtils.isCollectionEmpty(listInner)) {
                            // Prefers the first row with the same getSize value that is not on the
                            // device, then falls back to the first row on the device; rows that
                            // are neither are never linked.
                            for (final Picture p : listInner) {
                                if (p.getSize() == server.getSize()) {
                                    if (p.isFlagOne()) {
                                        continue;
                                    }
                                    client2 = p;
                                    break;
                                }
                            }
                            if (client2 == null) {
                                for (final Picture p : listInner) {
                                    if (!p.isFlagOne()) {
                                        continue;
                                    }
                                    client2 = p;
                                    break;
                                }
                            }
                        }
                        if (client2 != null) {
                            client2.setFlagTwo(true);
                            client2.setFileName(server.getFileName());
                            client2.setBigName(server.getBigName());
                            client2.setCachedName(server.getCachedName());
                            client2.setOriginalPath(server.getOriginalPath());
                            // The parent name is rebuilt from the server record with
                            // buildPictureHash instead of copying the server's own value.
                            client2.setParentName(buildPictureHash(server));
                            client2.setBackedUp(false);
                            client2.setFileSize(server.getSize());
                            this.dataBase.updatePicture(client2);
                        }
                        else {
                            server.setFolder(null);
                            server.setRestored(true);
                            this.dataBase.insertPicture(server);
                        }
                    }
                }
            }
            this.notifyDataChanged();
        }
        return 0;
    }
    
    public final boolean setPendingDeletePaths(final String[] backuppedPaths) {
        // Package names are turned into row ids by the table; the previous queue is replaced, not
        // extended.
        this.deletedBackuppedPathIds = this.dataBase.getIdsForPackages(backuppedPaths);
        return true;
    }
    
    public final boolean setPendingDeleteIds(final List<Long> idList) {
        // The caller's list is stored as is, and deleteCloudPictures later calls removeAll on it,
        // so it must be mutable and is changed in place.
        this.deletedBackuppedPathIds = idList;
        return true;
    }
    
    /**
     * The first storage path that passes the write test wins; if none does, the primary external
     * directory is used even when it is not writable, and the failure is reported. The result
     * always ends with a separator and is cached for the process lifetime.
     */
    public static String getSdCardRoot() {
        if (BackupPicture.sdCardPath == null) {
            final StoragePathFinder finder = new StoragePathFinder();
            final List<String> liststr = finder.getSdCardPaths();
            String sdPath = "";
            if (liststr != null && liststr.size() > 0) {
                for (final String path : liststr) {
                    KLog.info(KLogFeature.alone, "遍历到的sd卡路径:" + path);
                    final boolean canWrite = KPictureDef.isPathWritable(PathUtils.appendSeparator(path));
                    if (canWrite) {
                        sdPath = path;
                        break;
                    }
                }
            }
            if (sdPath.isEmpty()) {
                sdPath = Environment.getExternalStorageDirectory().getPath();
                KLog.info(KLogFeature.alone, "无法遍历到sd路径采用android默认路径:" + sdPath);
                final boolean canWrite = KPictureDef.isPathWritable(PathUtils.appendSeparator(sdPath));
                if (!canWrite) {
                    KLog.error(KLogFeature.alone, "获取到的路径依然不可写:" + sdPath);
                    new PictureRestoreFailReport().reportPictureFail(10014, "获取不到可写的sd路径", sdPath);
                }
            }
            sdPath = PathUtils.appendSeparator(sdPath);
            BackupPicture.sdCardPath = sdPath;
            KLog.info(KLogFeature.restore, "最终获取到的sd卡路径为:" + BackupPicture.sdCardPath);
        }
        return BackupPicture.sdCardPath;
    }
    
    /**
     * Returns "" when the package has no enabled rule. "sdcard" gives the primary external path
     * without a trailing separator. Other packages with backup paths resolve rulePath, or their
     * first backup path when rulePath is empty or "/"; example: paths {"DCIM/App/"} and rulePath
     * "" give the sd root plus "DCIM/App/". "other" and packages without backup paths use their
     * restore path.
     */
    public static String getRulePath(final String pkg, final String rulePath) {
        final PackageRuleStore2 dataSource = PackageRuleStore2.getInstance(AppContextHolder.context);
        final PackageRule info = dataSource.getEnabledRule(pkg);
        if (info == null) {
            return "";
        }
        if ("sdcard".equals(pkg)) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        final HashMap<String, Integer> map = info.getBackupPaths();
        if (map != null && !CollectionUtils.isCollectionEmpty(map.keySet()) && !"other".equals(pkg)) {
            String oringinalRulePath = rulePath;
            if (TextUtils.isEmpty((CharSequence)rulePath) || "/".equals(rulePath)) {
                oringinalRulePath = (String) CollectionUtils.firstElement(map.keySet());
            }
            return resolveSdPath(oringinalRulePath);
        }
        return resolveSdPath(info.getRestorePath());
    }
    
    /**
     * Relies on getSdCardRoot ending in a separator; example: "Pictures/X/" becomes root +
     * "Pictures/X/", and "" or "/" becomes the root itself.
     */
    private static String resolveSdPath(final String rulePath) {
        if (TextUtils.isEmpty((CharSequence)rulePath) || "/".equals(rulePath)) {
            return getSdCardRoot();
        }
        return getSdCardRoot().concat(rulePath);
    }
    
    /**
     * Collects the ids of the requested pictures whose parent name appears among the ones the
     * engine reports deleted, then clears their client checks and commits compression for exactly
     * those ids.
     */
    private void collectMatchingIds(final List<Picture> prePictures, final List<Picture> postPictures, final List<Long> ids) {
        final Map<String, Picture> infoBackupedMap = new HashMap<String, Picture>();
        for (final Picture picture : postPictures) {
            infoBackupedMap.put(picture.getParentName(), picture);
        }
        for (final Picture picture2 : prePictures) {
            final Picture tmpInfoBackuped = infoBackupedMap.get(picture2.getParentName());
            if (tmpInfoBackuped != null) {
                ids.add(picture2.getFileId());
            }
        }
        if (ids.size() > 0) {
            this.dataBase.clearClientChecks(ids);
            this.dataBase.commitCompression(ids);
        }
    }
    
    public final int restorePictures(final Map<String, Integer> errorStatistics) {
        if (this.listNewSdcardRestorePicturePathSet == null) {
            this.listNewSdcardRestorePicturePathSet = new HashSet<String>();
        }
        else {
            this.listNewSdcardRestorePicturePathSet.clear();
        }
        // Each of these checks only logs a path that exists but is not a directory; none of them
        // stops the restore.
        final String sdRoot = KPictureDef.getStorageRoot();
        final String backupPath = sdRoot + File.separator + "CM_Backup";
        final File backupFile = new File(backupPath);
        if (backupFile.exists() && !backupFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + backupPath);
        }
        final String picturesPath = sdRoot + File.separator + "Pictures";
        final File picturesFile = new File(picturesPath);
        if (picturesFile.exists() && !picturesFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + picturesPath);
        }
        final String upperPicturesPath = sdRoot + File.separator + "PICTURES";
        final File upperPicturesFile = new File(upperPicturesPath);
        if (upperPicturesFile.exists() && !upperPicturesFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + upperPicturesPath);
        }
        final String lowerPicturesPath = sdRoot + File.separator + "pictures";
        final File lowerPicturesFile = new File(lowerPicturesPath);
        if (lowerPicturesFile.exists() && !lowerPicturesFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + lowerPicturesPath);
        }
        final String picturesBackupPath = sdRoot + File.separator + "Pictures" + File.separator + "CM_Backup";
        final File picturesBackupFile = new File(picturesBackupPath);
        if (picturesBackupFile.exists() && !picturesBackupFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + picturesBackupPath);
        }
        final String upperPicturesBackupPath = sdRoot + File.separator + "PICTURES" + File.separator + "CM_Backup";
        final File upperPicturesBackupFile = new File(upperPicturesBackupPath);
        if (upperPicturesBackupFile.exists() && !upperPicturesBackupFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + upperPicturesBackupPath);
        }
        final String lowerPicturesBackupPath = sdRoot + File.separator + "pictures" + File.separator + "CM_Backup";
        final File lowerPicturesBackupFile = new File(lowerPicturesBackupPath);
        if (lowerPicturesBackupFile.exists() && !lowerPicturesBackupFile.isDirectory()) {
            KLog.error(KLogFeature.restore, "\u975e\u76ee\u5f55\u8def\u5f84:" + lowerPicturesBackupPath);
        }
        final Map<String, Picture> restoreMap = this.buildRestoreMap();
        // The total is the number of entries in the restore map, so pictures skipped while
        // building it are neither counted nor reported as failures.
        final int total = restoreMap.size();
        final long totalSize = sumSize(restoreMap.values());
        KLog.info(KLogFeature.restore, "\u672c\u6b21\u9700\u8981\u8fd8\u539f\u7684\u56fe\u7247\u4e2a\u6570:" + total);
        this.reporter.onProgress(12, total);
        // slot 0: restored bytes, slot 1: restored count
        final SparseLongArray progress = new SparseLongArray(2);
        progress.put(0, 0L);
        progress.put(1, 0L);
        final int result = this.backupEngine.restorePictures(restoreMap, new PictureRestoreCallback(this, progress, errorStatistics), errorStatistics);
        final long restoredSize = progress.get(0);
        final int successCount = (int) progress.get(1);
        // Failures are derived as total minus the successes the callback recorded in progress slot
        // 1.
        final int failCount = total - successCount;
        this.refreshRestoredPackages();
        this.reporter.onItemStatus(12, successCount, failCount, restoredSize, totalSize - restoredSize, result);
        KLog.info(KLogFeature.restore, "\u672c\u6b21\u56fe\u7247\u8fd8\u539f\u5b8c\u6210, \u8fd4\u56de\u503c:" + result + "\u6210\u529f\u6570:" + successCount + "\u5931\u8d25\u6570:" + failCount);
        return result;
    }
    
    /**
     * Copies one picture into the Download directory under the sd root, keeping its original
     * relative path. Source 0 reads from getFilePath, 2 from the middle thumbnail, and any other
     * value from the local path. Always returns 0; the outcome goes to the reporter.
     */
    public final int restoreSinglePicture(final long id, final int source) {
        final Picture picture = this.dataBase.getById(id);
        if (picture != null) {
            KLog.info(KLogFeature.restore, "=======\u8fd8\u539f\u5355\u5f20\u56fe\u7247\u5f00\u59cb=======");
            final long size = picture.getSize();
            this.reporter.onProgress(12, 1);
            final String targetPath = resolveSdPath("Download/" + picture.getOriginalPath());
            final File file = new File(targetPath);
            // Canonical paths resolve ".." and symbolic links, so an original path such as
            // "../x.jpg" resolves outside Download and is reported as failed without copying.
            if (!isInsideDir(new File(resolveSdPath("Download")), file)) {
                final List<String> failedIds = new ArrayList<String>(1);
                failedIds.add(String.valueOf(picture.getFileId()));
                KLog.error(KLogFeature.restore, "Restore target outside directory:" + targetPath);
                this.reporter.onItemDetail(12, 1, 0, size, 0L, new ArrayList<String>(1), failedIds);
                this.reporter.onItemStatus(12, 1, 0, size, 0L, 0);
                return 0;
            }
            final File parentFile = file.getParentFile();
            if (!parentFile.isDirectory()) {
                parentFile.mkdir();
            }
            String destPath = new String(targetPath);
            // An existing target gets a numbered name from makeUniquePath, and the picture's name
            // follows the file actually written.
            if (file.exists()) {
                destPath = makeUniquePath(destPath);
                if (!targetPath.equals(destPath)) {
                    picture.setName(new File(destPath).getName());
                }
                else {
                    picture.setName(file.getName());
                }
            }
            else {
                picture.setName(file.getName());
            }
            picture.getFilePath();
            String srcPath;
            switch (source) {
                case 0:
                    srcPath = picture.getFilePath();
                    break;
                case 2:
                    srcPath = picture.getBigPath();
                    break;
                default:
                    srcPath = picture.getHashValue();
                    break;
            }
            final boolean copied = FileOps.copyFile(srcPath, destPath);
            final List<String> successIds = new ArrayList<String>(1);
            final List<String> failedIds = new ArrayList<String>(1);
            if (copied) {
                notifyMediaScanner(new File(destPath));
                successIds.add(String.valueOf(picture.getFileId()));
            }
            else {
                failedIds.add(String.valueOf(picture.getFileId()));
                KLog.error(KLogFeature.restore, "\u5355\u5f20\u56fe\u7247\u6062\u590d\u5931\u8d25[\u590d\u5236\u6587\u4ef6]:" + picture.getHashValue());
            }
            this.reporter.onItemDetail(12, 1, 0, size, 0L, successIds, failedIds);
            this.reporter.onItemStatus(12, 1, 0, size, 0L, 0);
            KLog.info(KLogFeature.restore, "=======\u8fd8\u539f\u5355\u5f20\u56fe\u7247\u5b8c\u6210=======");
        }
        return 0;
    }
    
    private void refreshRestoredPackages() {
        if (this.listNewSdcardRestorePicturePathSet != null && !this.listNewSdcardRestorePicturePathSet.isEmpty()) {
            for (final String pkg : this.listNewSdcardRestorePicturePathSet) {
                PictureCompressionConfigHandler.getInstance(this.context).exportCompression(pkg);
            }
        }
    }
    
    /**
     * Adds a media store row when none exists for the path, then looks the id up again and updates
     * the stored row with the path, media id and on-device state. The key is built from the passed
     * picture's fields. If the second lookup still finds nothing, the row is not touched and no
     * scan is broadcast.
     */
    public final void insertPictureToSys(final Picture picture) {
        final String path = picture.getHashValue();
        final File file = new File(path);
        if (this.findSystemId(file.getPath()) < 0L) {
            try {
                if (file.exists()) {
                    final ContentValues values = new ContentValues(2);
                    values.put("mime_type", FileOps.getMimeType(file.getPath()));
                    values.put("_data", file.getPath());
                    values.put("_size", Long.valueOf(FileOps.getFileLength(file)));
                    this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            catch (Exception e) {
                KLog.error(KLogFeature.restore, "BackupPicture.insertPictureToSys:" + e.getMessage());
            }
        }
        final long systemId = this.findSystemId(file.getPath());
        if (systemId >= 0L) {
            final Picture stored = this.dataBase.getById(picture.getFileId());
            if (stored != null) {
                stored.setHashValue(file.getPath());
                stored.setSystemId(systemId);
                stored.setFlagOne(true);
                stored.setRestored(false);
                stored.setName(picture.getName2());
                stored.setFolder(buildPictureKey(picture, true));
                stored.setFileSize(file.length());
                stored.setCategory(0);
                this.dataBase.updatePicture(stored);
            }
            notifyMediaScanner(file);
        }
    }
    
    /**
     * Quotes in the path are escaped before being placed in the selection. Returns -1 when no row
     * matches or the query throws.
     */
    final int findSystemId(final String path) {
        final String selection = "_data='" + StringUtils.escapeQuotes(path) + "'";
        Cursor cur = null;
        try {
            cur = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, selection, (String[])null, (String)null);
            int id = -1;
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                id = cur.getInt(0);
            }
            return id;
        }
        catch (Exception e) {
            KLog.error(KLogFeature.alone, "BackupPicture.findSystemId:" + e.getMessage());
            return -1;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
    /**
     * Builds the target-path to picture map that the restore engine consumes. The staged list is
     * taken and cleared, and the loop ends early once stopped is set. Pictures whose package has
     * no enabled rule, or whose target escapes the chosen directory, are skipped.
     */
    private Map<String, Picture> buildRestoreMap() {
        this.scanLocalDiskPath();
        final HashMap<String, Picture> restoreMap = new HashMap<String, Picture>();
        if (this.listPreRestorePictures != null) {
            final List<Picture> pictures = this.listPreRestorePictures;
            this.listPreRestorePictures = null;
            for (final Picture picture : pictures) {
                if (this.stopped) {
                    break;
                }
                final String pkg = picture.getRemark();
                final PackageRule rule = this.ruleDataSource.getEnabledRule(pkg);
                if (rule == null) {
                    KLog.error(KLogFeature.restore, "\u8def\u5f84\u66ff\u6362\u6ca1\u6709\u547d\u4e2d\u5230\u89c4\u5219\u5e93\u5185,\u5f53\u524d\u5305\u540d:" + pkg);
                    continue;
                }
                final HashMap<String, Integer> ruleMap = rule.getBackupPaths();
                String dir;
                // "sdcard" pictures go to the sd root; rule packages with backup paths use the
                // picture's directory or the first rule path; "other" and packages without backup
                // paths use the rule's restore path.
                if ("sdcard".equals(pkg)) {
                    dir = getSdCardRoot();
                }
                else if (!CollectionUtils.isMapEmpty(ruleMap) && !"other".equals(pkg)) {
                    String rulePath = picture.getThumbPath();
                    if (TextUtils.isEmpty((CharSequence)rulePath) || "/".equals(rulePath)) {
                        rulePath = (String) CollectionUtils.firstElement(ruleMap.keySet());
                    }
                    dir = this.findExistingDir(rulePath);
                }
                else {
                    dir = this.findExistingDir(rule.getRestorePath());
                }
                File file = new File(dir, picture.getOriginalPath());
                if (!isInsideDir(new File(dir), file)) {
                    KLog.error(KLogFeature.restore, "Restore target outside directory:" + file.getPath());
                    continue;
                }
                final String absolutePath = file.getAbsolutePath();
                String targetPath = new String(absolutePath);
                // A target already taken in this batch, or an existing file when the picture is
                // not on the device, gets a unique name derived from the picture's file name; an
                // on-device picture keeps its existing path.
                if (restoreMap.containsKey(absolutePath) || file.exists() && !picture.isFlagOne()) {
                    targetPath = FileUtils2.makeUniqueName(targetPath, picture.getFileName(), true);
                    if (!absolutePath.equals(targetPath)) {
                        file = new File(targetPath);
                    }
                }
                picture.setName(file.getName());
                final File parentFile = new File(targetPath).getParentFile();
                // If the parent cannot be created, the file goes into a DownLoad directory under
                // the sd root with the same file name; when even that directory cannot be made,
                // the original target is kept.
                if (parentFile == null || !parentFile.exists() && !parentFile.mkdirs()) {
                    KLog.info(KLogFeature.restore, "\u7236\u76ee\u5f55\u4e0d\u5b58\u5728\uff0c\u5c1d\u8bd5\u66ff\u6362\u6210download\u76ee\u5f55");
                    final String downloadPath = getSdCardRoot() + "DownLoad";
                    final File downloadDir = new File(downloadPath);
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    if (downloadDir.exists()) {
                        targetPath = downloadPath + "/" + new File(targetPath).getName();
                        KLog.info(KLogFeature.restore, "\u66ff\u6362\u6210download\u76ee\u5f55\u6210\u529f");
                        new PictureRestoreFailReport().reportPictureFail(10018, "\u7236\u76ee\u5f55\u66ff\u6362\u6210\u529f", targetPath);
                    }
                    else {
                        KLog.info(KLogFeature.restore, "\u66ff\u6362\u6210download\u76ee\u5f55\u5931\u8d25");
                    }
                }
                restoreMap.put(targetPath, picture);
            }
        }
        return restoreMap;
    }
    
    /**
     * The base gets a trailing separator so "/a/b" does not accept "/a/bc/x"; the directory itself
     * is not inside it. Any IOException while canonicalizing counts as outside.
     */
    private static boolean isInsideDir(final File dir, final File file) {
        try {
            final String base = dir.getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e) {
            return false;
        }
    }
    
    /**
     * The storage roots are searched only when resolveSdPath yields an empty string; the first
     * root under which rulePath already exists wins.
     */
    private String findExistingDir(final String rulePath) {
        final String result = resolveSdPath(rulePath);
        if (TextUtils.isEmpty((CharSequence)result)) {
            final List<String> paths = this.storagePaths;
            if (paths != null && paths.size() != 0) {
                for (final String sdcardPath : paths) {
                    if (new File(sdcardPath.concat(rulePath)).exists()) {
                        return sdcardPath.concat(rulePath);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Example: if "/x/a.jpg" exists, tries "/x/a-1.jpg", then "/x/a-2.jpg", and so on. A dot
     * before the last "/" is not taken as an extension, so "/x.d/file" becomes "/x.d/file-1".
     */
    private static String makeUniquePath(final String path) {
        long index = 0L;
        final int slashIndex = path.lastIndexOf("/");
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0 || dotIndex < slashIndex) {
            dotIndex = path.length();
        }
        final String extension = path.substring(dotIndex, path.length());
        String candidate = path;
        while (FileOps.exists(candidate)) {
            index += 1L;
            candidate = path.substring(0, dotIndex) + ("-" + index + extension);
        }
        return candidate;
    }
    
    /**
     * Adds getSize of every picture; null or empty input gives 0.
     */
    private static long sumSize(final Collection<Picture> pictures) {
        long total = 0L;
        if (pictures != null && !pictures.isEmpty()) {
            for (final Picture picture : pictures) {
                total += picture.getSize();
            }
        }
        return total;
    }
    
    public final void setSelectedIds(final long[] selectedIds) {
        this.selectedIds = selectedIds;
    }
    
    /**
     * Runs only on a list staged by loadBackupList and returns 0 without reporting when none is
     * staged. Progress slots: 0 uploaded bytes, 1 successes, 4 total bytes, 5 total count, with 2
     * and 3 also zeroed. Example: 10 pictures with 7 successes gives 3 failures, and an engine
     * result of 0 is turned into -1.
     */
    public final int backupPictures(final int backupType, final Map<String, Integer> errorStatistics) {
        int result;
        if (this.listPreBackupPicture == null) {
            result = 0;
        }
        else {
            final List<Picture> pictures = this.listPreBackupPicture;
            this.listPreBackupPicture = null;
            // slot 0: uploaded bytes, 1: success count, 4: total bytes, 5: total count
            final SparseLongArray progress = new SparseLongArray(6);
            final int total = pictures.size();
            progress.put(5, total);
            KLog.info(KLogFeature.backup, "\u672c\u6b21\u9700\u8981\u5907\u4efd\u7684\u56fe\u7247\u4e2a\u6570:" + total + ",\u5907\u4efd\u7c7b\u578b:" + backupType);
            progress.put(4, sumSize(pictures));
            this.reporter.onBatchComplete(12, total);
            final StringBuffer clientDataVer = new StringBuffer();
            progress.put(0, 0L);
            progress.put(1, 0L);
            progress.put(2, 0L);
            progress.put(3, 0L);
            result = this.backupEngine.backupPictures(pictures, errorStatistics, clientDataVer, new PictureBackupCallback(this, progress));
            final long totalSize = progress.get(4);
            final long uploadedSize = progress.get(0);
            final long remainSize = totalSize - uploadedSize;
            final int successCount = (int) progress.get(1);
            final int failCount = (int) progress.get(5) - successCount;
            if (failCount > 0 && result == 0) {
                result = -1;
            }
            this.reporter.onBatchItem(12, successCount, failCount, uploadedSize, remainSize, result);
            // The task status is 2 when paused and 1 otherwise; progress is reported for a mixed
            // outcome and the result only when nothing failed.
            if (this.stopped) {
                PictureBackupStats.getInstance().setTaskStatus(2);
            }
            else {
                PictureBackupStats.getInstance().setTaskStatus(1);
            }
            if (successCount > 0 && failCount > 0) {
                PictureBackupStats.getInstance().reportPictureProgress(successCount);
            }
            if (failCount <= 0 && successCount > 0) {
                PictureBackupStats.getInstance().reportPictureResult(successCount);
            }
            if (result != 0) {
                KLog.error(KLogFeature.backup, "\u56fe\u7247\u5907\u4efd\u5931\u8d25, \u8fd4\u56de\u503c:" + result);
            }
            KLog.info(KLogFeature.backup, "\u672c\u6b21\u56fe\u7247\u5907\u4efd\u5b8c\u6210, \u8fd4\u56de\u503c:" + result + "\u6210\u529f\u6570:" + successCount + "\u5931\u8d25\u6570:" + failCount);
        }
        return result;
    }
    
    /**
     * With isAll, ids are exclusions: example: 50 large pictures and 5 ids give 45. Otherwise the
     * count is ids.length. ids must be non-null in both cases.
     */
    public final long countPicturesToCompress(final String pkgName, final boolean isAll, final long[] ids) {
        if (this.dataBase == null) {
            return 0L;
        }
        return isAll ? this.dataBase.countLargeForPackage(pkgName) - ids.length : ids.length;
    }
    
    /**
     * Clears the previous failure map before every run. Returns 4 when there is no table,
     * otherwise the code from compressPictureList.
     */
    public final int compressPictures(final String pkgName, final boolean isAll, final long[] ids) {
        if (this.listCmpPictureMap != null) {
            this.listCmpPictureMap.clear();
        }
        else {
            this.listCmpPictureMap = new HashMap<String, List<Picture>>();
        }
        KLog.info(KLogFeature.savespace, "===========\u56fe\u7247\u7626\u8eab\u5f00\u59cb==============");
        int result;
        if (this.dataBase == null) {
            TrimFailReport.getInstance().reportTrimFail(10011, "dataBase error", "");
            result = 4;
        }
        else {
            List<Picture> pictures;
            if (isAll) {
                pictures = this.dataBase.queryLargeByIds(pkgName, ids);
            }
            else {
                pictures = this.dataBase.queryPicturesByIds(ids);
            }
            KLog.info(KLogFeature.savespace, "\u672c\u6b21\u9700\u8981\u7626\u8eab\u7684\u56fe\u7247\u603b\u6570:" + pictures.size());
            result = this.compressPictureList(pictures, pkgName);
            KLog.info(KLogFeature.savespace, "===========\u56fe\u7247\u7626\u8eab\u7ed3\u675f,\u8fd4\u56de\u503c:" + result + "==============");
        }
        return result;
    }
    
    /**
     * Result codes: 32 for no pictures, 1 when stopped, 0 when all succeed, 16 for a mix, 256 when
     * all fail. The directory watcher is stopped and the media observer unregistered before any
     * file is rewritten; registration is restored by the next non-verify local scan, and watching
     * by startSyncTask.
     */
    private int compressPictureList(final List<Picture> pictures, final String pkgName) {
        int result = 32;
        if (pictures != null && pictures.size() != 0) {
            this.compressCallback.onPictureDeleted(pkgName);
            final List<Picture> failedPictures = new ArrayList<Picture>(pictures);
            final List<Picture> rescanPictures = new ArrayList<Picture>();
            this.stopSyncTask();
            if (this.pictureObserverStrict != null && this.context != null) {
                this.context.getContentResolver().unregisterContentObserver(this.pictureObserverStrict);
            }
            int failCount = 0;
            int successCount = 0;
            // Successes whose original path lies on storage that needs a path change are queued
            // for a media scan; every success is removed from the failure list.
            for (final Picture picture : pictures) {
                final int itemResult = this.compressPicture(pkgName, picture);
                if (itemResult == 1) {
                    if (needsSdPathChange(picture.getOriginalPath())) {
                        rescanPictures.add(picture);
                        result |= 0x800;
                    }
                    failedPictures.remove(picture);
                    successCount++;
                }
                else if (itemResult == 0) {
                    failCount++;
                }
                if (this.stopCompress) {
                    KLog.info(KLogFeature.savespace, "\u672c\u6b21\u7626\u8eab\u6709\u505c\u6b62\u64cd\u4f5c");
                    result = 1;
                    break;
                }
            }
            if (rescanPictures.size() > 0) {
                this.notifyMediaScannerFor(pkgName, rescanPictures);
            }
            if (this.stopCompress) {
                result = 1;
            }
            else if (successCount > 0 && failCount == 0) {
                result = 0;
            }
            else if (successCount > 0 && failCount > 0) {
                result = 16;
            }
            else if (successCount == 0 && failCount > 0) {
                result = 256;
            }
            PictureCompressionConfigHandler.getInstance(this.context).exportCompression(pkgName);
            if (!failedPictures.isEmpty()) {
                this.listCmpPictureMap.put(pkgName, failedPictures);
            }
            this.compressCallback.onPictureFailed(pkgName);
            KLog.info(KLogFeature.savespace, "\u672c\u6b21\u7626\u8eab\u6210\u529f\u6570:" + successCount + " \u5931\u8d25\u6570:" + failCount);
            return result;
        }
        TrimFailReport.getInstance().reportTrimFail(10012, "Not pic compressed", "");
        return 32;
    }
    
    /**
     * An existing middle thumbnail is used directly; otherwise verifyPictureForSpaceSaving tries
     * to create one and the check is repeated. Each picture takes at least 100 ms. Returns 1 on
     * success and 0 otherwise.
     */
    private int compressPicture(final String pkgName, final Picture picture) {
        int result = 0;
        this.compressCallback.onPictureBackedUp(pkgName, picture);
        final long startTime = System.currentTimeMillis();
        final String srcPath = picture.getHashValue();
        boolean compressed;
        if (TextUtils.isEmpty((CharSequence)srcPath)) {
            TrimFailReport.getInstance().reportTrimFail(10013, "File path error", srcPath);
            KLog.error(KLogFeature.savespace, "\u7626\u8eab\u7684\u6587\u4ef6\u539f\u59cb\u8def\u5f84\u4e3a\u7a7a");
            compressed = false;
        }
        else {
            final File srcFile = new File(srcPath);
            if (hasMiddleThumbnail(picture)) {
                compressed = this.replaceWithThumbnail(srcFile, picture);
            }
            else if (verifyPictureForSpaceSaving(picture) == -1) {
                compressed = false;
            }
            else if (hasMiddleThumbnail(picture)) {
                compressed = this.replaceWithThumbnail(srcFile, picture);
            }
            else {
                compressed = false;
            }
        }
        if (compressed) {
            result = 1;
        }
        if (System.currentTimeMillis() - startTime < 100L) {
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) {}
        }
        this.compressCallback.onPictureBackupResult(pkgName, picture, compressed);
        return result;
    }
    
    private static boolean hasMiddleThumbnail(final Picture picture) {
        boolean result = false;
        if (picture != null && !TextUtils.isEmpty((CharSequence)picture.getBigName())) {
            final File file = new File(picture.getBigPath());
            if (file.exists() && file.isFile()) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * The original is first moved aside to path + ".tmp", then the middle thumbnail is copied over
     * the original path. If that copy fails on storage that needs a path change, the copy goes to
     * the mapped internal path instead. If every copy fails, the partial file is removed (only
     * when the move had worked) and the original is moved back.
     */
    private boolean replaceWithThumbnail(final File file, final Picture picture) {
        final String absolutePath = file.getAbsolutePath();
        final String tmpPath = absolutePath + ".tmp";
        int renameResult = 0;
        if (file.exists()) {
            // The result is 1 on success and otherwise -1, -2 or -3. The later report adds 10020,
            // so a ".tmp" that already exists (-2) is reported as 10018.
            renameResult = renameOrCopyFile(absolutePath, tmpPath);
        }
        boolean copied = copyFile(picture.getBigPath(), absolutePath);
        final boolean needChange = needsSdPathChange(absolutePath);
        if (!copied) {
            if (needChange) {
                final String newPath = resolveSdChangePath(absolutePath);
                if (!TextUtils.isEmpty((CharSequence)newPath)) {
                    copied = copyFile(picture.getBigPath(), newPath);
                    if (copied) {
                        final Uri filesUri = MediaStore.Files.getContentUri("external");
                        final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // After copying to the new path, the media rows for the old path are
                        // removed. The code deletes its Files row, inserts an image row and
                        // deletes again if the file still exists, then twice finds or creates a
                        // Files row, sets media_type to 4 and deletes it.
                        final String[] selectionArgs = { file.getAbsolutePath() };
                        try {
                            this.context.getContentResolver().delete(filesUri, "_data=?", selectionArgs);
                            if (file.exists()) {
                                final ContentValues values = new ContentValues();
                                values.put("_data", file.getAbsolutePath());
                                this.context.getContentResolver().insert(imagesUri, values);
                                this.context.getContentResolver().delete(filesUri, "_data=?", selectionArgs);
                            }
                            if (file.exists()) {
                                final Uri fileUri = queryFileUri(this.context, file.getPath());
                                if (fileUri != null) {
                                    try {
                                        final ContentValues values = new ContentValues();
                                        values.put("media_type", Integer.valueOf(4));
                                        this.context.getContentResolver().update(fileUri, values, null, null);
                                        this.context.getContentResolver().delete(fileUri, null, null);
                                    }
                                    catch (Exception e) {}
                                }
                            }
                            if (file.exists()) {
                                final Uri fileUri = queryFileUri(this.context, file.getPath());
                                if (fileUri != null) {
                                    try {
                                        final ContentValues values = new ContentValues();
                                        values.put("media_type", Integer.valueOf(4));
                                        this.context.getContentResolver().update(fileUri, values, null, null);
                                        this.context.getContentResolver().delete(fileUri, null, null);
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // In this branch the picture is changed in memory only; the caller queues
                        // it for a media scan, and it is not written to the table here.
                        picture.setModifiedTime2(new File(newPath).length());
                        picture.setHashValue(newPath);
                        picture.setOriginalPath(file.getPath());
                    }
                }
            }
            if (!copied) {
                if (renameResult == 1) {
                    file.delete();
                }
                renameOrCopyFile(tmpPath, absolutePath);
            }
        }
        if (!copied) {
            if (!needChange) {
                final String info = "sdk ver = " + Build.VERSION.SDK_INT + " srcPath = " + absolutePath + " sdcount = " + StorageUtils.getSdCardPaths().size();
                TrimFail44Report.getInstance().reportTrimFail44(2, info);
            }
            if (renameResult != 1) {
                TrimFailReport.getInstance().reportTrimFail(renameResult + 10020, "Copy File Rename Error:" + renameResult, "src:" + absolutePath + ",tmp:" + tmpPath);
            }
            KLog.error(KLogFeature.backup, "The Copy File Error src:" + picture.getBigPath() + ",dest:" + absolutePath);
            TrimFailReport.getInstance().reportTrimFail(10021, "The Copy File Error", "src:" + picture.getBigPath() + ",dest:" + absolutePath);
        }
        // An in-place success marks the row restored with category 1, records the new file length
        // and saves it before broadcasting a scan.
        if (copied && !needChange) {
            picture.setRestored(true);
            picture.setCategory(1);
            picture.setModifiedTime2(file.length());
            this.dataBase.updatePicture(picture);
            notifyMediaScanner(file);
        }
        final File tmpFile = new File(tmpPath);
        if (copied && tmpFile.exists()) {
            tmpFile.delete();
        }
        return copied;
    }
    
    /**
     * An existing row is linked to the cloud copy, with its key set only when empty. Otherwise a
     * cloud-only row is inserted whose name is set to the original path, so its name-based key
     * equals the cloud key built from the original path.
     */
    public final void updatePictureRecord(final Picture picture) {
        final Picture pictureTemp = this.dataBase.getById(picture.getFileId());
        if (pictureTemp != null) {
            pictureTemp.setFlagTwo(true);
            pictureTemp.setBackedUp(false);
            pictureTemp.setFileName(picture.getFileName());
            pictureTemp.setCachedName(picture.getCachedName());
            pictureTemp.setBigName(picture.getBigName());
            pictureTemp.setParentName(picture.getParentName());
            pictureTemp.setOriginalPath(picture.getOriginalPath());
            if (TextUtils.isEmpty((CharSequence)pictureTemp.getFolder())) {
                pictureTemp.setFolder(buildPictureKey(picture, true));
            }
            this.dataBase.updatePicture(pictureTemp);
        }
        else {
            picture.setFlagTwo(true);
            picture.setFlagOne(false);
            picture.setBackedUp(false);
            picture.setName(picture.getOriginalPath());
            picture.setFolder(buildPictureKey(picture, true));
            this.dataBase.insertPicture(picture);
        }
    }
    
    /**
     * MD5 of "package|dir|file". Example: remark "camera" and name "a.jpg" hash "camera|/|a.jpg",
     * while "other" with directory "Shots/" hashes "other|Shots/|a.jpg". Only "other" keys include
     * the directory, so one file name in two directories of the same package gives the same key.
     * withPath false hashes the original path instead of the name.
     */
    private static String buildPictureKey(final Picture picture, final boolean withPath) {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(picture.getRemark());
        stringBuffer.append("|");
        if ("other".equals(picture.getRemark())) {
            stringBuffer.append(picture.getThumbPath());
        }
        else {
            stringBuffer.append("/");
        }
        stringBuffer.append("|");
        if (withPath) {
            stringBuffer.append(picture.getName2());
        }
        else {
            stringBuffer.append(picture.getOriginalPath());
        }
        return Md5Utils.md5Hex(stringBuffer.toString());
    }
    
    /**
     * Returns null when the picture has no file name. Otherwise it hashes
     * "package|directory|original path or name|file name"; unlike buildPictureKey, the directory
     * is always included.
     */
    private static String buildPictureHash(final Picture picture) {
        String hash = picture.getFileName();
        if (!TextUtils.isEmpty((CharSequence)hash)) {
            final StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(picture.getRemark());
            stringBuffer.append("|");
            stringBuffer.append(picture.getThumbPath());
            stringBuffer.append("|");
            String fileName = picture.getOriginalPath();
            if (TextUtils.isEmpty((CharSequence)fileName)) {
                fileName = picture.getName2();
            }
            stringBuffer.append(fileName);
            stringBuffer.append("|");
            stringBuffer.append(picture.getFileName());
            hash = Md5Utils.md5Hex(stringBuffer.toString());
        }
        else {
            hash = null;
        }
        return hash;
    }

    /**
     * A null map makes this a no-op; example: key "10014" holding 2 becomes 3 after adding 1.
     */
    public static void addCount(final Map<String, Integer> createStatisticsFor, final String key, final int i) {
        if (createStatisticsFor != null) {
            Integer count = createStatisticsFor.get(key);
            if (count == null) {
                count = i;
            }
            else {
                count += i;
            }
            createStatisticsFor.put(key, count);
        }
    }
    
    /**
     * A missing source returns false without creating the target. An exception after the target
     * was opened returns false and may leave a partial target file. Both streams are closed in
     * either case.
     */
    private static boolean copyFile(final String srcPath, final String targetPath) {
        boolean ret = false;
        FileInputStream src = null;
        FileOutputStream dst = null;
        try {
            if (new File(srcPath).exists()) {
                src = new FileInputStream(srcPath);
                dst = new FileOutputStream(targetPath);
                final byte[] buffer = new byte[1444];
                int bytesRead = 0;
                while ((bytesRead = src.read(buffer)) != -1) {
                    dst.write(buffer, 0, bytesRead);
                }
                ret = true;
            }
        }
        catch (Exception src2) {
            src2.printStackTrace();
        }
        finally {
            if (dst != null) {
                try {
                    dst.close();
                }
                catch (IOException dst2) {
                    dst2.printStackTrace();
                }
            }
            if (src != null) {
                try {
                    src.close();
                }
                catch (IOException dst3) {
                    dst3.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns 1 on success, -1 when the source is missing or already at the new path, -2 when the
     * target exists, and -3 when both rename and copy fail. After a successful copy the source is
     * deleted without checking the delete result.
     */
    private static int renameOrCopyFile(final String srcPath, final String newPath) {
        int result = 1;
        final File srcFile = new File(srcPath);
        if (srcFile.exists() && !srcFile.getAbsolutePath().equals(newPath)) {
            final File newFile = new File(newPath);
            if (!newFile.exists()) {
                boolean resRename = srcFile.renameTo(newFile);
                if (!resRename) {
                    boolean result2 = false;
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(srcFile.toString());
                        out = new FileOutputStream(newPath);
                        final byte[] buffer = new byte[4096];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        srcFile.delete();
                        result2 = true;
                    }
                    catch (IOException e) {
                        PictureErrorReport.getInstance().setErrorCode("10020");
                        final String message = e.getMessage();
                        KLog.error(KLogFeature.savespace, "FileUtils.copyFile error : " + message);
                        String info = message;
                        info = info + " state:" + StorageUtils.getExternalStorageState();
                        info = info + " sdPath:" + Environment.getExternalStorageDirectory().getAbsolutePath();
                        PictureErrorReport.getInstance().setErrorInfo(info);
                        PictureErrorReport.getInstance().report();
                    }
                    finally {
                        if (in != null) {
                            try {
                                in.close();
                            }
                            catch (IOException ex3) {}
                        }
                        if (out != null) {
                            try {
                                out.close();
                            }
                            catch (IOException ex4) {}
                        }
                    }
                    if (result2) {
                        resRename = true;
                    }
                }
                if (!resRename) {
                    result = -3;
                }
            }
            else {
                result = -2;
            }
        }
        else {
            result = -1;
        }
        return result;
    }
    
    /**
     * Returns 0 when the picture is ready, 1 for an empty path, 2 for a missing file (its table
     * and media rows are removed), 4 when no name can be found, and 8 when both MD5 attempts fail.
     * Thumbnail failures are logged but still return 0.
     */
    public static int verifyPictureBackupInfo(final Picture picture, final Map<String, Integer> createStatisticsFor) {
        final String srcPath = picture.getHashValue();
        if (TextUtils.isEmpty((CharSequence)srcPath)) {
            addCount(createStatisticsFor, "10013", 1);
            PictureErrorReport.getInstance().setErrorCode("10013");
            PictureErrorReport.getInstance().setErrorInfo("filepath:" + srcPath);
            PictureErrorReport.getInstance().report();
            return 1;
        }
        final File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            PictureDAO.getInstance(KBackupApplication.mContext).deleteByPath(srcPath);
            PictureDAO.getInstance(KBackupApplication.mContext).resetByPath(srcPath);
            ImageHelper.deleteByPath(KBackupApplication.mContext, srcPath);
            addCount(createStatisticsFor, "10014", 1);
            PictureErrorReport.getInstance().setErrorCode("10014");
            PictureErrorReport.getInstance().setErrorInfo("filepath:" + srcPath);
            PictureErrorReport.getInstance().report();
            KLog.error(KLogFeature.backup, "verifyPictureBackupInfo srcPath: " + srcPath + " not exsit!");
            return 2;
        }
        if (TextUtils.isEmpty((CharSequence)picture.getName2())) {
            picture.setName(PathUtils.getFileName(srcPath));
        }
        // The name was just filled from the path, so this case is reached only when the path
        // yields no file name either.
        if (TextUtils.isEmpty((CharSequence)picture.getOriginalPath()) && TextUtils.isEmpty((CharSequence)picture.getName2())) {
            notifyMediaScanner(srcFile);
            KLog.error(KLogFeature.backup, "verifyPictureBackupInfo picture server and name is null ! path:" + picture.getHashValue());
            addCount(createStatisticsFor, "10015", 1);
            PictureErrorReport.getInstance().setErrorCode("10015");
            PictureErrorReport.getInstance().setErrorInfo("picture.servername:" + picture.getOriginalPath() + " picture.getName:" + picture.getName2() + "path:" + picture.getHashValue());
            PictureErrorReport.getInstance().report();
            return 4;
        }
        // Code 10001 is counted after the first MD5 failure even if the second attempt succeeds.
        if (TextUtils.isEmpty((CharSequence)picture.getFileName())) {
            String md5 = FileMd5Util.fileMd5(srcFile);
            if (TextUtils.isEmpty((CharSequence)md5)) {
                KLog.error(KLogFeature.backup, "verifyPictureBackupInfo picture md5 is null !");
                addCount(createStatisticsFor, "10001", 1);
                md5 = Md5Utils.fileMd5(srcFile);
                if (TextUtils.isEmpty((CharSequence)md5)) {
                    PictureErrorReport.getInstance().setErrorCode("10001");
                    FileInputStream inputStream = null;
                    try {
                        // Opening the file only decides what is reported: path and size if it
                        // opens, the exception message if not. The text is cut to 255 characters
                        // when over 256.
                        inputStream = new FileInputStream(srcFile);
                        String info = "path:" + srcFile.toString() + " size:" + srcFile.length();
                        if (info.length() > 256) {
                            info = info.substring(0, 255);
                        }
                        PictureErrorReport.getInstance().setErrorInfo(info);
                    }
                    catch (Exception e) {
                        final String errInfo = e.getMessage();
                        PictureErrorReport.getInstance().setErrorInfo(errInfo);
                    }
                    finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            }
                            catch (IOException ex) {}
                        }
                    }
                    PictureErrorReport.getInstance().report();
                    return 8;
                }
            }
            // Thumbnail names derive from the MD5: the middle thumbnail is md5 + "2" and the small
            // one md5 + "1".
            picture.setFileName(md5);
            picture.setBigName(md5 + "2");
            picture.setCachedName(md5 + "1");
            picture.setParentName(buildPictureHash(picture));
        }
        if (TextUtils.isEmpty((CharSequence)picture.getParentName())) {
            picture.setParentName(buildPictureHash(picture));
        }
        if (!new File(picture.getBigPath()).exists()) {
            if (!createThumbnail(picture.getBigName(), srcPath, ThumbnailType.middle, true, createStatisticsFor)) {
                KLog.debug(KLogFeature.backup, "picture backup verifyPictureBackupInfo,4,srcPath:" + srcPath);
            }
            else {
                BitmapUtil.copyExifAttributes(srcPath, picture.getBigPath());
                final File middleFile = new File(picture.getBigPath());
                if (middleFile.exists()) {
                    // The middle thumbnail's length is stored with setModifiedTime2 and the row is
                    // saved at once.
                    picture.setModifiedTime2(middleFile.length());
                    PictureDAO.getInstance(KBackupApplication.mContext).updatePicture(picture);
                }
            }
        }
        if (!new File(picture.getCachedPath()).exists()) {
            if (!createThumbnail(picture.getCachedName(), srcPath, ThumbnailType.small, false, createStatisticsFor)) {
                KLog.debug(KLogFeature.backup, "picture backup verifyPictureBackupInfo,3,srcPath:" + srcPath);
            }
            else {
                BitmapUtil.copyExifAttributes(srcPath, picture.getCachedPath());
            }
        }
        return 0;
    }
    
    /**
     * Same checks and thumbnail creation as verifyPictureBackupInfo, but returns only -1 or 0,
     * reports through TrimFailReport, and keeps no statistics map.
     */
    private static int verifyPictureForSpaceSaving(final Picture picture) {
        final String srcPath = picture.getHashValue();
        int result = 0;
        if (TextUtils.isEmpty((CharSequence)srcPath)) {
            TrimFailReport.getInstance().reportTrimFail(10013, "File path error", srcPath);
            KLog.error(KLogFeature.savespace, "File path is empty, srcPaht:" + srcPath);
            result = -1;
        }
        else {
            final File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                PictureDAO.getInstance(KBackupApplication.mContext).deleteByPath(srcPath);
                PictureDAO.getInstance(KBackupApplication.mContext).resetByPath(srcPath);
                ImageHelper.deleteByPath(KBackupApplication.mContext, srcPath);
                KLog.error(KLogFeature.savespace, "verifyPictureBackupInfo srcPath: " + srcPath + " not exsit!");
                TrimFailReport.getInstance().reportTrimFail(10014, "File not exist", srcPath);
                result = -1;
            }
            else {
                if (TextUtils.isEmpty((CharSequence)picture.getName2())) {
                    picture.setName(PathUtils.getFileName(srcPath));
                }
                if (TextUtils.isEmpty((CharSequence)picture.getOriginalPath()) && TextUtils.isEmpty((CharSequence)picture.getName2())) {
                    notifyMediaScanner(srcFile);
                    KLog.error(KLogFeature.savespace, "verifyPictureBackupInfo picture server and name is null !");
                    TrimFailReport.getInstance().reportTrimFail(10015, "servername and name is Null", srcPath);
                    result = -1;
                }
                else {
                    if (TextUtils.isEmpty((CharSequence)picture.getFileName())) {
                        String md5 = FileMd5Util.fileMd5(srcFile);
                        if (TextUtils.isEmpty((CharSequence)md5)) {
                            addCount(null, "10001", 1);
                            TrimFailReport.getInstance().reportTrimFail(10016, "Md5 Error", srcPath);
                            md5 = Md5Utils.fileMd5(srcFile);
                            if (TextUtils.isEmpty((CharSequence)md5)) {
                                TrimFailReport.getInstance().reportTrimFail(10016, "Md5 Error again", srcPath);
                                PictureErrorReport.getInstance().setErrorCode("10001");
                                FileInputStream inputStream = null;
                                try {
                                    inputStream = new FileInputStream(srcFile);
                                    String info = "path:" + srcFile.toString() + " size:" + srcFile.length();
                                    if (info.length() > 256) {
                                        info = info.substring(0, 255);
                                    }
                                    PictureErrorReport.getInstance().setErrorInfo(info);
                                }
                                catch (Exception e) {
                                    final String errInfo = e.getMessage();
                                    PictureErrorReport.getInstance().setErrorInfo(errInfo);
                                    KLog.error(KLogFeature.savespace, "md5\u8ba1\u7b97\u5f02\u5e38, filepath:" + srcPath + "\u5f02\u5e38\u4fe1\u606f:" + errInfo);
                                }
                                finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        }
                                        catch (IOException ex) {}
                                    }
                                }
                                PictureErrorReport.getInstance().report();
                                return -1;
                            }
                        }
                        picture.setFileName(md5);
                        picture.setBigName(md5 + "2");
                        picture.setCachedName(md5 + "1");
                        picture.setParentName(buildPictureHash(picture));
                    }
                    if (TextUtils.isEmpty((CharSequence)picture.getParentName())) {
                        picture.setParentName(buildPictureHash(picture));
                    }
                    if (!new File(picture.getBigPath()).exists()) {
                        if (!createThumbnailFile(picture.getBigName(), srcPath, ThumbnailType.middle, true, null)) {
                            KLog.error(KLogFeature.savespace, "生成中图失败,srcPath:" + srcPath);
                        }
                        else {
                            BitmapUtil.copyExifAttributes(srcPath, picture.getBigPath());
                            final File middleFile = new File(picture.getBigPath());
                            if (middleFile.exists()) {
                                picture.setModifiedTime2(middleFile.length());
                                PictureDAO.getInstance(KBackupApplication.mContext).updatePicture(picture);
                            }
                        }
                    }
                    if (!new File(picture.getCachedPath()).exists()) {
                        if (!createThumbnailFile(picture.getCachedName(), srcPath, ThumbnailType.small, false, null)) {
                            KLog.error(KLogFeature.savespace, "生成小图失败,srcPath:" + srcPath);
                        }
                        else {
                            BitmapUtil.copyExifAttributes(srcPath, picture.getCachedPath());
                        }
                    }
                    result = 0;
                }
            }
        }
        return result;
    }
    
    /**
     * Middle thumbnails are decoded with compressFile and small ones with compressFileForService.
     * Undecodable input counts 100021 (small) or 100031 (middle) when the source exists and 10014
     * otherwise; a failed write counts 100022 or 100032. A target that already exists returns true
     * without writing.
     */
    private static boolean createThumbnail(final String relativeThumbPath, final String srcPath, final ThumbnailType thumbnailType, final boolean isMiddle, final Map<String, Integer> createStatisticsFor) {
        boolean result = false;
        final int sizeType = thumbnailType.getSize();
        Bitmap bitmap = null;
        if (isMiddle) {
            bitmap = BitmapUtil.compressFile(srcPath, sizeType);
        }
        else {
            bitmap = BitmapUtil.compressFileForService(srcPath, sizeType);
        }
        if (bitmap == null) {
            if (new File(srcPath).exists()) {
                if (thumbnailType.getCode() == ThumbnailType.small.getCode()) {
                    addCount(createStatisticsFor, "100021", 1);
                }
                else if (thumbnailType.getCode() == ThumbnailType.middle.getCode()) {
                    addCount(createStatisticsFor, "100031", 1);
                }
            }
            else {
                addCount(createStatisticsFor, "10014", 1);
            }
        }
        else {
            InputStream inputStream = null;
            try {
                inputStream = BitmapUtil.bitmapToJpegStream(bitmap);
                final File backupFile = new File(KPictureDef.backupDir, relativeThumbPath);
                if (backupFile.exists()) {
                    result = true;
                }
                else {
                    final File parentDir = backupFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                        if (!parentDir.exists()) {
                            PictureErrorReport.getInstance().setErrorCode("12580");
                            PictureErrorReport.getInstance().setErrorInfo("create thumbnail dir failed, path: " + parentDir.getAbsolutePath());
                            PictureErrorReport.getInstance().report();
                        }
                    }
                    result = FileOps.writeStreamToFile(inputStream, backupFile);
                }
            }
            catch (Exception e) {
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e2) {
                        KLog.error(KLogFeature.savespace, "BackupPicture.compressFile:" + e2.getMessage());
                    }
                }
                // The bitmap is recycled and a GC requested after every attempt, written or not.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
            if (!result) {
                if (thumbnailType.getCode() == ThumbnailType.small.getCode()) {
                    addCount(createStatisticsFor, "100022", 1);
                }
                else if (thumbnailType.getCode() == ThumbnailType.middle.getCode()) {
                    addCount(createStatisticsFor, "100032", 1);
                }
            }
        }
        return result;
    }
    
    /**
     * Same flow as createThumbnail, but stream exceptions are reported instead of swallowed.
     * Callers pass a null map, so the counting calls have no effect.
     */
    private static boolean createThumbnailFile(final String relativeThumbPath, final String srcPath, final ThumbnailType thumbnailType, final boolean isMiddle, final Map<String, Integer> createStatisticsFor) {
        boolean result = false;
        final int sizeType = thumbnailType.getSize();
        Bitmap bitmap = null;
        if (isMiddle) {
            bitmap = BitmapUtil.compressFile(srcPath, sizeType);
        }
        else {
            bitmap = BitmapUtil.compressFileForService(srcPath, sizeType);
        }
        if (bitmap == null) {
            if (thumbnailType.getCode() == ThumbnailType.small.getCode()) {
                addCount(null, "100021", 1);
                KLog.error(KLogFeature.savespace, "生成中图的bitmap失败");
            }
            else if (thumbnailType.getCode() == ThumbnailType.middle.getCode()) {
                addCount(null, "100031", 1);
                KLog.error(KLogFeature.savespace, "生成小图的bitmap失败");
            }
        }
        else {
            InputStream inputStream = null;
            try {
                inputStream = BitmapUtil.bitmapToJpegStream(bitmap);
                final File backupFile = new File(KPictureDef.backupDir, relativeThumbPath);
                if (backupFile.exists()) {
                    result = true;
                }
                else {
                    final File parentDir = backupFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                        if (!parentDir.exists()) {
                            PictureErrorReport.getInstance().setErrorCode("12580");
                            PictureErrorReport.getInstance().setErrorInfo("create thumbnail dir failed, path: " + parentDir.getAbsolutePath());
                            PictureErrorReport.getInstance().report();
                            KLog.error(KLogFeature.savespace, "create thumbnail dir failed, path: " + parentDir.getAbsolutePath());
                        }
                    }
                    result = FileOps.writeStreamToFile(inputStream, backupFile);
                }
            }
            catch (Exception e) {
                final String errInfo = e.getMessage();
                TrimFailReport.getInstance().reportTrimFail(10017, "inputStreamToFile exception:" + errInfo, srcPath);
                KLog.error(KLogFeature.savespace, "保存bitmap到文件异常, 异常信息:" + errInfo);
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e2) {
                        KLog.error(KLogFeature.savespace, "BackupPicture.compressFile:" + e2.getMessage());
                        TrimFailReport.getInstance().reportTrimFail(10017, "inputStream close exception:" + e2.getMessage(), srcPath);
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
            if (!result) {
                if (thumbnailType.getCode() == ThumbnailType.small.getCode()) {
                    addCount(null, "100022", 1);
                }
                else if (thumbnailType.getCode() == ThumbnailType.middle.getCode()) {
                    addCount(null, "100032", 1);
                }
            }
        }
        return result;
    }
    
    /**
     * Re-syncs every rule package except "other", and only when external storage is present;
     * returns the total number of files announced to the scanner.
     */
    private int removeOrphanFiles() {
        int count = 0;
        if (StorageUtils.hasExternalStorage()) {
            for (final String pkg : this.ruleDataSource.getAllNames()) {
                if (!"other".equals(pkg)) {
                    count += this.cleanRuleDirectory(pkg);
                }
            }
        }
        return count;
    }
    
    /**
     * Broadcasts a file-scan request for the file's uri, and does not wait for the scanner.
     */
    public static void notifyMediaScanner(final File destPath) {
        final Uri contentUri = Uri.fromFile(destPath);
        final Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri);
        KBackupApplication.getInstance().sendBroadcast(mediaScanIntent);
    }
    
    private static void scanFiles(final List<File> listFiles) {
        for (final File file : listFiles) {
            notifyMediaScanner(file);
        }
    }
    
    /**
     * For each backup path, compares picture files on disk with the media store's direct-child
     * pictures there and asks the scanner to look at every file found on only one side. Equal
     * counts skip the path even when the names differ. Example: disk {b}, media {a, c} gives 3
     * notifications.
     */
    private int cleanRuleDirectory(final String pkg) {
        final PackageRule pkgInfo = this.ruleDataSource.getEnabledRule(pkg);
        if (pkgInfo != null && !CollectionUtils.isMapEmpty(pkgInfo.getBackupPaths())) {
            int count = 0;
            final Set<String> ruleSet = pkgInfo.getBackupPaths().keySet();
            for (final String rulePath : ruleSet) {
                final String sRulePath = getRulePath(pkg, rulePath);
                final File ruleDir = new File(sRulePath);
                final List<String> systemPhones = new ArrayList<String>();
                if (ruleDir.exists()) {
                    final File[] arrfile = ruleDir.listFiles(this.createMediaFilter());
                    for (final File file : arrfile) {
                        systemPhones.add(file.getName());
                    }
                }
                final List<File> listPictureFile = this.listPictureFiles(pkg, rulePath);
                if (listPictureFile.size() == systemPhones.size()) {
                    continue;
                }
                final List<File> needRemoveFiles = new ArrayList<File>();
                final List<File> needAddFiles = new ArrayList<File>();
                for (final File file2 : listPictureFile) {
                    final String fileName = file2.getName();
                    if (!systemPhones.remove(fileName)) {
                        needRemoveFiles.add(file2);
                    }
                }
                for (final String lostName : systemPhones) {
                    final File file3 = new File(ruleDir, lostName);
                    needAddFiles.add(file3);
                }
                if (!needRemoveFiles.isEmpty()) {
                    scanFiles(needRemoveFiles);
                }
                for (final File lostFile : needAddFiles) {
                    notifyMediaScanner(lostFile);
                }
                count += needRemoveFiles.size() + needAddFiles.size();
            }
            return count;
        }
        return 0;
    }
    
    /**
     * Matches only all-lowercase or all-uppercase extensions, so "a.Jpg" is not accepted.
     */
    private FilenameFilter createMediaFilter() {
        FilenameFilter filter = null;
        filter = new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String filename) {
                boolean match = false;
                if (filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".JPEG") || filename.endsWith(".PNG") || filename.endsWith(".JPG")) {
                    match = true;
                }
                return match;
            }
        };
        return filter;
    }
    
    /**
     * Lists the media store entries in the rule directory's bucket that are direct children.
     * Example: the remainder "/a.jpg" is kept because its last separator is at index 0, while
     * "/sub/a.jpg" is dropped.
     */
    private List<File> listPictureFiles(final String pkg, final String rulePath) {
        final List<File> listPictureFiles = new ArrayList<File>();
        final String srcPackagePicPath = getRulePath(pkg, rulePath);
        if (!TextUtils.isEmpty((CharSequence)srcPackagePicPath)) {
            final File ruleDir = new File(srcPackagePicPath);
            if (ruleDir.exists()) {
                final String path = ruleDir.getAbsolutePath();
                final String bucketString = PathUtils.getFileName(path);
                final List<String> listPathname = ImageHelper.getPathsByBucket(this.context, path, bucketString);
                for (final String pathname : listPathname) {
                    final String subString = pathname.replace(path, "");
                    if (!TextUtils.isEmpty((CharSequence)subString)) {
                        if (subString.lastIndexOf(File.separator) <= 0) {
                            listPictureFiles.add(new File(pathname));
                        }
                    }
                }
            }
        }
        return listPictureFiles;
    }
    
    /**
     * Asks the engine to delete the queued ids on the cloud; the engine fills
     * listDeletedPictuerCache with the ones removed. Everything not in that list is reported as
     * failed. Only when the engine returns 0 are the matched ids cleared and removed from the
     * queue, so the rest stay queued for the next call.
     */
    public final int deleteCloudPictures() {
        int result = 0;
        final List<Picture> listDelPictures = this.dataBase.queryByIds(this.deletedBackuppedPathIds);
        for (final Picture picture : listDelPictures) {
            if (TextUtils.isEmpty((CharSequence)picture.getParentName())) {
                picture.setParentName(buildPictureHash(picture));
            }
        }
        final int total = listDelPictures.size();
        KLog.info(KLogFeature.delete, "本次需要删除的云端图片个数：" + total);
        // The total is reported before the stopped check, so a stopped or empty run still reports
        // its count.
        this.reporter.onStop(12, total);
        if (listDelPictures != null && listDelPictures.size() > 0 && !this.stopped) {
            List<Picture> listDeletedPictuerCache = new ArrayList<Picture>();
            final StringBuffer clientDataVer = new StringBuffer();
            result = this.backupEngine.uploadInBatches(listDelPictures, listDeletedPictuerCache, clientDataVer);
            final List<String> listFailedPic = new ArrayList<String>();
            final List<String> listSuccessPic = new ArrayList<String>();
            for (final Picture picture2 : listDelPictures) {
                final String strPkid = "" + picture2.getFileId();
                listFailedPic.add(strPkid);
                picture2.getSize();
            }
            for (final Picture picture2 : listDeletedPictuerCache) {
                final String strPkid = "" + picture2.getFileId();
                listSuccessPic.add(strPkid);
                picture2.getSize();
                if (listFailedPic.contains(strPkid)) {
                    listFailedPic.remove(strPkid);
                    picture2.getSize();
                }
            }
            this.reporter.onPathsChanged(12, total, listFailedPic, listSuccessPic);
            if (result == 0) {
                final List<Long> listInfoSet = new ArrayList<Long>();
                this.collectMatchingIds(listDelPictures, listDeletedPictuerCache, listInfoSet);
                this.deletedBackuppedPathIds.removeAll(listInfoSet);
            }
            else {
                KLog.error(KLogFeature.delete, "删除云端图片失败, 返回值:" + result);
            }
            this.reporter.onCount(12, listFailedPic.size(), listSuccessPic.size());
            KLog.info(KLogFeature.delete, "本次删除云端图片完成, 返回值:" + result + "成功数:" + listSuccessPic.size() + "失败数:" + listFailedPic.size());
        }
        return result;
    }
    
    /**
     * Returns 0 without staging anything when stopped. Null ids stage the client-checked rows; ids
     * that fail to parse become -1.
     */
    public final int loadBackupList(final String[] ids) {
        if (this.stopped) {
            return 0;
        }
        int total = 0;
        if (ids != null) {
            final long[] longIds = parseLongs(ids);
            this.listPreBackupPicture = this.dataBase.getByIds(longIds);
        }
        else {
            this.listPreBackupPicture = this.dataBase.queryClientChecked();
        }
        total = this.listPreBackupPicture.size();
        this.reporter.onStopItems(12, total, this.listPreBackupPicture);
        return total;
    }
    
    /**
     * Mirror of loadBackupList for restore: null ids stage the server-checked rows.
     */
    public final int loadRestoreList(final String[] ids) {
        if (this.stopped) {
            return 0;
        }
        int total = 0;
        if (ids == null) {
            this.listPreRestorePictures = this.dataBase.queryServerChecked();
        }
        else {
            final long[] longIds = parseLongs(ids);
            this.listPreRestorePictures = this.dataBase.getByIds(longIds);
        }
        total = this.listPreRestorePictures.size();
        this.reporter.onItemsAdded(12, total, this.listPreRestorePictures);
        return total;
    }
    
    public final int getPendingCount() {
        final int total = this.deletedBackuppedPathIds.size();
        this.reporter.onRetry(12, total);
        return total;
    }
    
    /**
     * Moves picture files from the source rule directory into the destination. A name already
     * taken there by a file is moved in under a unique name derived from the source's MD5; a taken
     * name that is a directory is skipped. Returns false for equal or empty paths, no pictures, or
     * any failed rename; renameTo does not copy, so a move across volumes fails.
     */
    private boolean movePictureDirectory(final String sDesRulePath, final String sSrcRulePath) {
        boolean ret = false;
        if (!TextUtils.isEmpty((CharSequence)sDesRulePath) && !TextUtils.isEmpty((CharSequence)sSrcRulePath) && !sDesRulePath.equals(sSrcRulePath)) {
            ret = true;
            final File dir = new File(sSrcRulePath);
            final String[] children = dir.list(this.createMediaFilter());
            if (children == null || children.length == 0) {
                return false;
            }
            KLog.debug(KLogFeature.restore, "movePictureDir newPath:" + sDesRulePath + ";oldPath:" + sSrcRulePath);
            for (int i = 0; i < children.length; ++i) {
                final File srcFile = new File(sDesRulePath, children[i]);
                if (!srcFile.exists()) {
                    ret &= new File(sSrcRulePath, children[i]).renameTo(srcFile);
                }
                else {
                    if (!srcFile.isFile()) {
                        continue;
                    }
                    final File sourceFile = new File(sSrcRulePath, children[i]);
                    final String paramMd5 = Md5Utils.fileMd5(sourceFile);
                    final String newName = FileUtils2.makeUniqueName(srcFile.getPath(), paramMd5, false);
                    ret &= sourceFile.renameTo(new File(newName));
                }
            }
        }
        return ret;
    }
    
    public final void clearStopRequest() {
        this.stopCompress = false;
    }
    
    public final void requestStop() {
        this.stopCompress = true;
    }
    
    /**
     * Estimates the bytes saved as the total size minus 200 KB per picture, floored at 0. Example:
     * 10 pictures totalling 30,000,000 bytes give 27,952,000. Nothing is filled for an empty
     * destination or when the table returns null.
     */
    public final void fillCompressInfo(final String destDir, final CompressInfo info) {
        if (TextUtils.isEmpty((CharSequence)destDir)) {
            return;
        }
        long compresssed_size = 0L;
        final long[] pictureinfo = this.dataBase.getCountAndSizeLarge(destDir);
        if (pictureinfo != null) {
            final long total_size = pictureinfo[1];
            final long count = pictureinfo[0];
            // each compressed picture is expected to shrink to about 200 KB
            final long expected = total_size - 204800L * count;
            if (expected >= 0L) {
                compresssed_size = expected;
            }
            if (info == null) {
                new CompressInfo(count, compresssed_size, total_size);
            }
            else {
                info.setCompressedSize(compresssed_size);
                info.setCount(count);
                info.setTotalSize(total_size);
            }
        }
    }
    
    /**
     * The stored threshold wins. The first time, it is the average camera picture size, or
     * 1,572,864 bytes (1.5 × 1024 × 1024) when that is 0, and the chosen value is stored.
     */
    public final long getCompressThreshold() {
        long compressThreshold = this.configHandler.getTime();
        if (compressThreshold == 0L) {
            compressThreshold = this.dataBase.averageSizeForPackage("camera");
            if (compressThreshold == 0L) {
                compressThreshold = 1572864L;
            }
            this.configHandler.setTime(compressThreshold);
        }
        return compressThreshold;
    }
    
    public final long[] getCloudUsage() {
        return this.dataBase.getCountAndSizeServerChecked((String[])null);
    }
    
    public final long[] getLocalUsage() {
        return this.dataBase.getCountAndSizeClientChecked((String[])null);
    }
    
    /**
     * Type 2 counts server-checked rows, 1 client-checked rows, and any other type is passed
     * through to the table.
     */
    public final long[] getUsageByType(final String[] packages, final int type) {
        if (type == 2) {
            return this.dataBase.getCountAndSizeServerChecked(packages);
        }
        if (type == 1) {
            return this.dataBase.getCountAndSizeClientChecked(packages);
        }
        return this.dataBase.getCheckedCountAndSize(packages, type);
    }
    
    public final int getThumbnail(final Picture picture, final ThumbnailType thumbnailType) {
        return this.backupEngine.getThumbnail(picture, thumbnailType);
    }
    
    /**
     * Returns 0 for an unknown id. The listener gets the picture's size through onComplete before
     * the engine starts the download.
     */
    public final int fetchPictureFile(final long id, final ProgressListener listener) {
        final Picture picture = this.dataBase.getById(id);
        if (picture == null) {
            return 0;
        }
        if (listener != null) {
            listener.onComplete(picture.getSize());
        }
        return this.backupEngine.getPictureFile(picture, listener);
    }
    
    /**
     * Pauses the whole engine; nodeId is only logged.
     */
    public final void stopTransfer(final long nodeId) {
        this.backupEngine.pause();
        Log.e("BackupPicture", "stop:" + nodeId);
    }
    
    public final void cancelTransfer() {
        this.backupEngine.resume();
    }
    
    public final int getRecordCount() {
        return this.dataBase.countServerChecked();
    }
    
    public final long getRecordSize() {
        return this.dataBase.sumSizeServerChecked();
    }
    
    public final int getBackedUpCount() {
        return this.dataBase.countBackedUp();
    }
    
    public final int getSyncedCount() {
        return this.dataBase.countUploadedAll2();
    }
    
    public final int countUploadingFor(final String pkgName) {
        return this.dataBase.countUploadingForPackage(pkgName);
    }
    
    public final int getCompressedCount() {
        return this.dataBase.countUploading();
    }
    
    /**
     * State 2 lists uploaded pictures, 1 those not compressed, and any other state is passed
     * through to the table.
     */
    public final List<Picture> queryPictures(final String pkgName, final int state, final int page, final int limit) {
        if (state == 2) {
            return this.dataBase.queryUploadedPictures(pkgName, page, limit);
        }
        if (state == 1) {
            return this.dataBase.queryNotCompressed(pkgName, page, limit);
        }
        return this.dataBase.queryPackagePictures(pkgName, state, page, limit);
    }
    
    public final long[] getSizeByStatus(final String pkgName, final int state) {
        if (state == 2) {
            return this.dataBase.getCountAndSizeUploadedForPackage(pkgName);
        }
        if (state == 1) {
            return this.dataBase.getCountAndSizeNotCompressed(pkgName);
        }
        return this.dataBase.getCountAndSizeByStatus(pkgName, state);
    }
    
    /**
     * Only the cloud-side large listing is redirected to the uploaded-pictures query.
     */
    public final List<Picture> queryPicturesFiltered(final boolean isClient, final boolean isLarge, final String pkgName, final int page, final int limit) {
        if (isClient || !isLarge) {
            return this.dataBase.queryPictures(isClient, isLarge, pkgName, page, limit);
        }
        return this.dataBase.queryUploadedPictures(pkgName, page, limit);
    }
    
    public final void setCheckedForPaths(final String[] paths, final boolean isLocal, final boolean checked) {
        if (isLocal) {
            this.dataBase.setClientCheckedForPaths(paths, checked);
        }
        else {
            this.dataBase.setServerCheckedForPaths(paths, checked);
        }
    }
    
    public final void setAllChecked(final boolean checked) {
        this.dataBase.setServerCheckedAll(checked);
    }
    
    /**
     * pictureId is used as a count of pictures at 200 KB each. Example, local: 50 MB large total
     * minus 10 MB selected minus 5 × 204,800 gives the estimate. The cloud side subtracts that
     * amount from the selected ids' total.
     */
    public final long computeFreeSpace(final String pkgName, final boolean isLocal, final long[] ids, final long pictureId) {
        if (isLocal) {
            return this.dataBase.sumLargeForPackage(pkgName) - this.dataBase.sumSizeByIds(ids) - 204800L * pictureId;
        }
        return this.dataBase.sumSizeByIds(ids) - pictureId * 204800L;
    }
    
    public final void setPackageChecked(final boolean isServer, final String pkgName) {
        this.dataBase.clearCheckByPackage(isServer, pkgName);
    }
    
    public final void setPackageCheckedFlag(final boolean isClient, final String pkgName) {
        if (isClient) {
            this.dataBase.setClientCheckedForPackage(pkgName);
        }
        else {
            this.dataBase.setServerCheckedForPackage(pkgName);
        }
    }
    
    public final List<Picture> queryLargeForPackage(final String pkgName, final int page, final int limit) {
        return this.dataBase.queryLargePictures(pkgName, page, limit);
    }
    
    public final boolean setCheckedByIds(final boolean isClient, final long[] ids, final boolean checked) {
        if (isClient) {
            return this.dataBase.setClientChecked(ids, checked);
        }
        return this.dataBase.setServerChecked(ids, checked);
    }
    
    public final List<Picture> queryPackageSorted(final String pkgName, final int start, final int count) {
        return this.dataBase.queryPackageSorted(pkgName, start, count);
    }
    
    public final long sumSizeForPackage(final String pkgName) {
        return this.dataBase.sumSizeForPackage(pkgName);
    }
    
    public final long countForPackage(final String pkgName) {
        return this.dataBase.countForPackage(pkgName);
    }
    
    public final long sumBackedUpSizeFor(final String pkgName) {
        return this.dataBase.sumSizeBackedUpForPackage(pkgName);
    }
    
    public final long[] getBackedUpCountAndSize(final String pkgName) {
        return this.dataBase.getCountAndSizeBackedUp(pkgName);
    }
    
    public final int countUncompressed() {
        return this.dataBase.countNotCompressedSpecial();
    }
    
    public final int countQueued() {
        return this.dataBase.countNotCompressedAll();
    }
    
    public final int countFailed() {
        return this.dfDataBase.count2();
    }
    
    public final int countUploaded() {
        return this.dataBase.countUploaded();
    }
    
    public final long sumUploadedSize() {
        return this.dataBase.sumUploadedSize();
    }
    
    public final Map<String, List<Picture>> getCompressedPictures() {
        return this.listCmpPictureMap;
    }
    
    /**
     * Sums getSize over the per-package failure lists left by the last compressPictureList run; 0
     * when none exist.
     */
    public final long getCompressedSize() {
        long cmpSize = 0L;
        if (this.listCmpPictureMap == null || this.listCmpPictureMap.isEmpty()) {
            return cmpSize;
        }
        final Set<String> pkgNameSet = this.listCmpPictureMap.keySet();
        for (final String pkgName : pkgNameSet) {
            final List<Picture> tmpCmpPics = this.listCmpPictureMap.get(pkgName);
            for (final Picture info : tmpCmpPics) {
                cmpSize += info.getSize();
            }
        }
        return cmpSize;
    }
    
    /**
     * Null input gives null; each unparseable entry becomes -1 and is logged, so the array keeps
     * the input's length and order.
     */
    private static long[] parseLongs(final String[] ids) {
        if (ids == null) {
            return null;
        }
        final long[] longIds = new long[ids.length];
        for (int i = 0; i < longIds.length; ++i) {
            longIds[i] = -1L;
            try {
                longIds[i] = Long.parseLong(ids[i]);
            }
            catch (NumberFormatException e) {
                final String errInfo = e.getMessage();
                KLog.error(KLogFeature.alone, "BackupPicture.parseStringsToLongs:" + errInfo);
            }
        }
        return longIds;
    }
    
    public final Map<Long, Picture> mapPicturesById(final long[] ids) {
        return this.dataBase.getSimplePictureMap(ids);
    }
    
    /**
     * The name is bound as a LIKE argument, so "%" and "_" in it act as wildcards. Returns the
     * bucket id of the most recently added match, or "" when there is none or the query fails.
     */
    public static String queryAlbumId(final String bucketDisplayName) {
        Cursor cur = null;
        try {
            cur = KBackupApplication.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "bucket_id" }, "bucket_display_name LIKE ?", new String[] { bucketDisplayName }, "date_added DESC");
            if (cur != null && cur.getCount() > 0) {
                cur.moveToNext();
                return String.valueOf(cur.getLong(0));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return "";
    }
    
    /**
     * Creates missing parents and an empty file. A failure is reported, but the File is returned
     * anyway, so callers must check exists().
     */
    private static File ensureFile(final String pathStr) {
        final File file = new File(pathStr);
        final File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                String infoString = " createNewFile fail = " + pathStr + " sdk ver = " + Build.VERSION.SDK_INT;
                infoString = infoString + " exception msg = " + e.getMessage();
                TrimFail44Report.getInstance().reportTrimFail44(2, infoString);
                e.printStackTrace();
            }
        }
        return file;
    }
    
    /**
     * Maps each path to its picture so the listener can find the picture for every completed scan;
     * for a repeated path the last picture wins.
     */
    private void notifyMediaScannerFor(final String defaultPkg, final List<Picture> needScanedPictures) {
        final HashMap<String, Picture> pictureMap = new HashMap<String, Picture>();
        if (needScanedPictures != null && needScanedPictures.size() > 0) {
            final int count = needScanedPictures.size();
            final String[] pathArray = new String[count];
            for (int i = 0; i < count; ++i) {
                final Picture tempPicture = needScanedPictures.get(i);
                pathArray[i] = tempPicture.getHashValue();
                pictureMap.put(pathArray[i], tempPicture);
            }
            if (pathArray.length > 0) {
                final PictureScanListener listener = new PictureScanListener(this, defaultPkg, pictureMap);
                MediaScannerConnection.scanFile(KBackupApplication.mContext, pathArray, (String[])null, (MediaScannerConnection.OnScanCompletedListener)listener);
            }
        }
    }
    
    public final boolean isEnabledFlag() {
        return this.needRefresh;
    }
    
    public final void resetEnabledFlag() {
        this.needRefresh = false;
    }
    
    /**
     * True only for a non-empty path on API 19 or later when more than one storage path exists and
     * the path does not contain the internal storage root. Example: "/storage/ABCD/DCIM/a.jpg"
     * with two roots gives true.
     */
    private static boolean needsSdPathChange(final String path) {
        boolean bRet = false;
        if (!TextUtils.isEmpty((CharSequence)path)) {
            bRet = true;
            if (Build.VERSION.SDK_INT < 19) {
                bRet = false;
            }
            else {
                final StoragePathFinder finder = new StoragePathFinder();
                final ArrayList<String> listHasSDCard = finder.getStoragePaths();
                if (listHasSDCard == null || listHasSDCard.size() <= 1 || path.contains(KPictureDef.getStorageRoot())) {
                    bRet = false;
                }
            }
        }
        return bRet;
    }
    
    /**
     * With exactly one Files row for the path, that row's uri is returned; with none or several, a
     * new Files row is inserted for the path and its uri returned. Any exception gives null.
     */
    private static Uri queryFileUri(final Context context, final String path) {
        Cursor c = null;
        Uri fileUri = null;
        try {
        Uri filesUri = MediaStore.Files.getContentUri("external");
            c = context.getContentResolver().query(filesUri,
                    new String[] { android.provider.MediaStore.Files.FileColumns._ID },
                    "_data=?",
                    new String[] { path }, null);
            if (null != c && c.getCount() == 1) {
                c.moveToFirst();
                int id = c.getColumnIndex("_id");
                Uri deleteUri = MediaStore.Files.getContentUri("external", c.getLong(id));
                fileUri = deleteUri;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, path);
                Uri insertUri = context.getContentResolver().insert(filesUri, values);
                fileUri = insertUri;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return fileUri;
    }
    
    /**
     * Replaces the first non-internal root found in the path with the internal root. Example:
     * "/storage/ABCD/DCIM/a.jpg" becomes the internal root plus "/DCIM/a.jpg". On success,
     * ensureFile creates the empty target and its parents before the copy; on failure, a storage
     * diagnostic is reported and "" is returned.
     */
    private static String resolveSdChangePath(final String fullPath) {
        String sNewPath = "";
        if (!TextUtils.isEmpty((CharSequence)fullPath)) {
            final ArrayList<String> listNeedChangePath = new ArrayList<String>();
            final StoragePathFinder finder = new StoragePathFinder();
            final ArrayList<String> listSDCardPaths = finder.getStoragePaths();
            if (listSDCardPaths != null && listSDCardPaths.size() > 1) {
                final String mInternalSd = KPictureDef.getStorageRoot();
                for (int i = 0; i < listSDCardPaths.size(); ++i) {
                    final String sCurCardPath = listSDCardPaths.get(i);
                    if (!sCurCardPath.equals(mInternalSd)) {
                        listNeedChangePath.add(sCurCardPath);
                    }
                }
                if (listNeedChangePath.size() > 0) {
                    for (int i = 0; i < listNeedChangePath.size(); ++i) {
                        if (fullPath.contains((CharSequence)listNeedChangePath.get(i))) {
                            sNewPath = fullPath.replace((CharSequence)listNeedChangePath.get(i), (CharSequence)mInternalSd);
                            break;
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty((CharSequence)sNewPath)) {
            final StoragePathFinder finder2 = new StoragePathFinder();
            final ArrayList<String> listSdPaths = finder2.getStoragePaths();
            final StringBuilder build = new StringBuilder();
            for (int j = 0; j < listSdPaths.size(); ++j) {
                build.append(" sdcard no = " + j);
                build.append(" sdcard name = " + listSdPaths.get(j));
            }
            build.append(" Internal sdcard = " + KPictureDef.getStorageRoot());
            build.append(" change path = " + sNewPath);
            build.append(" def picPath = " + fullPath);
            TrimFail44Report.getInstance().reportTrimFail44(2, build.toString());
        }
        else {
            final File fImgFile = ensureFile(sNewPath);
            if (fImgFile.exists()) {
                final String info = " changeSuccess newPath  = " + fImgFile.getAbsolutePath();
                TrimFail44Report.getInstance().reportTrimFail44(1, info);
            }
        }
        return sNewPath;
    }
    
    public final long getTotalSize() {
        return this.dataBase.sumSizeAll();
    }
}
