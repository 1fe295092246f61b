/*
 * Keeps a local catalogue of music records in a MusicDaoWrapper in step with the media store, with
 * rule-defined package folders and with a cloud copy reached through MusicSyncManager, and it runs
 * backup, restore and cloud-delete batches over those records. init must run before scanning or
 * watching, because it loads the audio extension set and the storage roots that every folder path
 * is built from and stripped against. A batch method takes its input from a pending field filled
 * earlier (prepareDelete fills pendingBackup, setPendingIds fills pendingIds). It then resets the
 * shared counters, and the synchronized transfer callbacks raise them. Error totals are derived by
 * subtracting successes from the batch totals. The stopped flag set by cancel makes the prepare
 * calls and doBackup return early.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.FileUtils2;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.BmKInfoc.AudioDirUnknownInfoc;
import com.drarivik.kbackup.BmKInfoc.MusicBackupStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.database.MusicDaoWrapper;
import com.drarivik.kbackup.define.AudioDef;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.engine.BackupEngineEventDispatcher;
import com.drarivik.kbackup.engine.TaskListener;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.MusicSyncManager;
import com.drarivik.kbackup.net.MusicTransferListener;
import com.drarivik.kbackup.net.request.LabeledCount;
import com.drarivik.kbackup.observer.PackageFileObserver;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.StoragePathFinder;
import com.drarivik.kbackup.utils.ValidityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MusicBackupManager
{
  private Context context = null;
  /**
   * Extensions are stored as the text after the last dot and compared exactly against getExtension
   * output; the set stays empty until init runs, so isMusicFile rejects every file before that.
   */
  private Set<String> audioExtensions;
  private MusicSyncManager cloudWorker = null;
  private CloudTransferEngine cloudEngine = null;
  /**
   * Set by setPendingIds by reference: deleteCloudMusic loads these ids and removeLocalRecords
   * removes the processed ones from this same list, so the caller's list changes too.
   */
  private List<Long> pendingIds = null;
  private List<Music> pendingRestore = null;
  /**
   * Filled by prepareDelete and consumed by backupMusic, which nulls it before uploading, so each
   * prepared list is backed up at most once.
   */
  private List<Music> pendingBackup = null;
  /**
   * Storage roots, each passed through appendSeparator in init; rule folders are appended to them
   * and stripStoragePrefix removes them from absolute paths.
   */
  private List<String> storagePaths;
  boolean stopped = false;
  private MusicDaoWrapper musicDao = null;
  private PackageRuleCache ruleManager;
  private TaskListener reportEngine = null;
  /**
   * Keyed by the full watched folder path so a folder never gets a second observer; stays null
   * until the first startObservers call.
   */
  private Map<String, FileObserver> observers;
  /**
   * The totals are set at the start of each batch and the success fields are raised by callbacks;
   * failures are reported as total minus success, e.g. 10 items with 7 successes gives 3 failures.
   */
  private long totalSize = 0;
  private int totalCount = 0;
  private int successCount = 0;
  private long successSize = 0;

  /**
   * The extension set is created empty here and filled only by init.
   */
  public MusicBackupManager(Context context, CloudTransferEngine engine, MusicSyncManager cloudWorker, BackupEngineEventDispatcher reportEngine) {
    this.context = context;
    this.cloudEngine = engine;
    this.cloudWorker = cloudWorker;
    this.reportEngine = reportEngine;
    this.musicDao = new MusicDaoWrapper(context);
    this.ruleManager = PackageRuleCache.getInstance(KBackupApplication.mContext);
    this.audioExtensions = new HashSet();
  }

  /**
   * Runs each time it is called to refill the extension set, but storage roots are looked up only
   * on the first call that finds any.
   */
  public final void init() {
    for (String str : AudioDef.audioExtensions) {
      // Skipping empty entries keeps the set from ever holding an empty extension.
      if (!TextUtils.isEmpty(str))
        this.audioExtensions.add(str);
    }
    if (this.storagePaths != null) {
      return;
    }
    StoragePathFinder detector = new StoragePathFinder();
    this.storagePaths = detector.getStoragePaths();
    if (this.storagePaths != null) {
      // The separator-terminated copies are written back into the same list the finder returned,
      // so that list object stays in use with its entries replaced.
      List<String> appended = new ArrayList<String>(this.storagePaths.size());
      for (String path : this.storagePaths) {
        appended.add(PathUtils.appendSeparator(path));
      }
      this.storagePaths.clear();
      this.storagePaths.addAll(appended);
    }
  }

  /**
   * Scans entries until the first one whose count is 1, which sets the result to true and stops;
   * labels of the entries passed before that are collected. The result also becomes true when the
   * database count for the collected labels differs from how many were collected. Example: counts
   * [2, 3] with labels a and b, database finds 1 of them, so 1 differs from 2 and true is
   * returned; if it finds both, false is returned.
   */
  public final boolean verifyItems(List<LabeledCount> paths)
  {
    boolean result = false;
    List<String> missingPaths = new ArrayList<String>();
    for (LabeledCount counted : paths) {
      if (counted.count != 1)
        missingPaths.add(counted.label);
      else {
        result = true;
        break;
      }
    }
    int found = this.musicDao.countByPaths(missingPaths);
    result = found == missingPaths.size() ? result : true;
    return result;
  }

  /**
   * Observers are only stopped, and the map keeps them, so a later startObservers restarts the
   * same objects.
   */
  public final void stopObservers()
  {
    if (this.observers == null)
      return;
    if (this.observers.isEmpty())
      return;
    for (FileObserver observer : this.observers.values())
    {
      if (observer != null)
      {
        observer.stopWatching();
      }
    }
  }

  /**
   * The first call builds the map and watches every rule's folder; later calls only restart
   * observers already in the map and add none. If the first call created no observers, later calls
   * return at the empty check and never look at the rules again.
   */
  public final void startObservers()
  {
    if (this.storagePaths == null) {
      return;
    }
    if (this.storagePaths.isEmpty()) {
      return;
    }
    if (this.observers == null) {
      this.observers = new HashMap<String, FileObserver>();
      Collection<PackageRule> allRules = this.ruleManager.getAllRules();
      for (PackageRule rule : allRules)
        watchRule(rule);
    } else {
      if (this.observers.isEmpty()) {
        return;
      }
      for (FileObserver observer : this.observers.values())
      {
        if (observer != null)
        {
          observer.startWatching();
        }
      }
    }
  }

  /**
   * Adds one PackageFileObserver per storage root whose copy of the rule's restore folder exists.
   * Example: roots "/a/" and "/b/" with folder "Music/x" give "/a/Music/x" and "/b/Music/x", and
   * each is watched only if present. The observers map must already exist, which startObservers
   * ensures.
   */
  private void watchRule(PackageRule rule)
  {
    if (rule == null) {
      return;
    }
    if ((this.storagePaths == null) || (this.storagePaths.isEmpty())) {
      return;
    }
    // Only rules whose maxSize marks them as folder-scanned get an observer.
    if (!isScanEnabled(rule)) {
      return;
    }
    String backupFolder = rule.getRestoreFolder();
    if (TextUtils.isEmpty(backupFolder))
      return;
    for (String storagePath : this.storagePaths) {
      String fullPath = storagePath + backupFolder;
      if (!FileUtils2.exists2(fullPath)) {
        continue;
      }
      // scanRules calls this on every scan, so this check keeps repeat calls from stacking
      // observers on one folder.
      if (this.observers.containsKey(fullPath))
        continue;
      FileObserver observer = new PackageFileObserver(fullPath, rule);
      observer.startWatching();
      this.observers.put(fullPath, observer);
    }
  }

  /**
   * Clears the flag and resumes the sync worker, undoing cancel.
   */
  public final void resume()
  {
    this.stopped = false;
    this.cloudWorker.resume();
  }

  /**
   * Sets the flag that prepare calls and doBackup check, and pauses the sync worker.
   */
  public final void cancel()
  {
    this.stopped = true;
    this.cloudWorker.pause();
  }

  /**
   * Takes pendingBackup and clears it, sets totals, uploads through doBackup, then reports counts
   * and stats. The backup type is 2 when cancelled and 1 otherwise. The progress report fires only
   * for mixed results and the result report only when all succeeded. Example: 10 items, 7
   * uploaded, gives 7 and 3 and a progress report; 0 uploaded sends neither.
   */
  public final int backupMusic(Map<String, Integer> errorCounter)
  {
    // With nothing prepared, 0 is returned and no counters or reports are touched.
    if (this.pendingBackup == null)
      return 0;
    List<Music> musics = this.pendingBackup;
    this.pendingBackup = null;

    KLog.info(KLog.KLogFeature.backup, "本次需要备份的音乐个数:" + musics.size());

    resetCounters();
    this.totalCount = musics.size();
    this.totalSize = sumSize(musics);
    this.reportEngine.onBatchComplete(14, this.totalCount);

    int result = doBackup(musics, errorCounter);

    // Counters are widened to long for the subtraction and cast back to int for the report.
    long successCount = this.successCount;
    long sucessSize = this.successSize;
    long errorCount = this.totalCount - successCount;
    long errorSize = this.totalSize - sucessSize;
    this.reportEngine.onBatchItem(14, (int)successCount, (int)errorCount, sucessSize, errorSize, result);

    int successNum = (int)successCount;
    int errNum = (int)errorCount;
    if (this.stopped)
      MusicBackupStats.getInstance().setBackupType((byte)2);
    else
      MusicBackupStats.getInstance().setBackupType((byte)1);
    if ((successNum > 0) && (errNum > 0)) {
      MusicBackupStats.getInstance().reportMusicProgress(successNum);
    }
    if ((successNum > 0) && (errNum == 0)) {
      MusicBackupStats.getInstance().reportMusicResult(successNum);
    }
    KLog.info(KLog.KLogFeature.backup, "本次备份音乐完成, 返回值:" + result + "成功数:" + this.successCount + "失败数:" + (this.totalCount - this.successCount));

    return result;
  }

  /**
   * Splits the list into uploadable and failed items, uploads the first group and reports the
   * second as failures. A nonzero upload result, an interruption or any failed preparation gives
   * -1. A stop after preparation returns -15 before uploading or reporting the failed items.
   */
  private int doBackup(List<Music> pending, Map<String, Integer> errorCounter)
  {
    int result = 0;

    StringBuffer versionStamp = new StringBuffer();
    List<Music> preparedList = new ArrayList<Music>();
    List<Music> failedList = new ArrayList<Music>();
    prepareMusic(pending, preparedList, failedList, errorCounter);

    if (this.stopped) {
      result = -15;
      return result;
    }
    try {
      // The callbacks forward to synchronized methods, so the shared counters are updated one call
      // at a time.
      result = this.cloudWorker.backupList(preparedList, versionStamp, errorCounter, new MusicTransferListener() {
        @Override
        public void onFailure(Music file) {
          MusicBackupManager.this.reportBackupFailed(file);
        }

        @Override
        public void onSuccess(Music file) {
          MusicBackupManager.this.reportBackupSuccess(file);
        }

        @Override
        public void onProgress(Music file, long transferred, long total) {
          MusicBackupManager.this.reportBackupProgress(file, transferred, total);
        }

        @Override
        public void onStart(Music file) {
          MusicBackupManager.this.reportBackupStart(file);
        }
      }
      );
      // Any nonzero result from the worker is reported as -1.
      if (result == 0) {
        result = 0;
      } else {
        KLog.error(KLog.KLogFeature.backup, "备份音乐失败, 返回值:-1");
        result = -1;
      }
    } catch (InterruptedException e) {
      String message = e.getMessage();
      KLog.error(KLog.KLogFeature.backup, "备份音乐异常, 异常信息:" + message);
      result = -1;
    }
    // Failed preparation forces -1 even when every prepared upload succeeded.
    for (Music failed : failedList) {
      reportBackupFailed(failed);
      result = -1;
    }
    return result;
  }

  /**
   * Fills in a missing md5 by hashing the file, and fills in a missing server key from the md5 of
   * package|hash|name|md5. Items whose file is absent or unhashable go to failedOut with their
   * error key counted. Every input item, valid or not, is then passed to deleteMusicBatch.
   */
  private void prepareMusic(List<Music> allSelected, List<Music> out, List<Music> failedOut, Map<String, Integer> errorCounter)
  {
    for (Music selected : allSelected)
    {
      boolean isValid = true;

      if (TextUtils.isEmpty(selected.getMd5()))
      {
        File musicFile = new File(selected.getPath2());
        // isFile is false both for missing paths and for directories; the scan broadcast asks the
        // media scanner to look at that path again.
        if (!musicFile.isFile())
        {
          scanFile(musicFile);
          KLog.error(KLog.KLogFeature.backup, "要备份的音乐文件是非文件，路径:" + selected.getPath2());
          isValid = false;
          countError("10022", errorCounter);
        }
        else
        {
          String folderMd5 = Md5Utils.fileMd5(musicFile);
          if (TextUtils.isEmpty(folderMd5))
          {
            KLog.error(KLog.KLogFeature.backup, "要备份的音乐文件计算md5错误，路径:" + selected.getPath2());
            isValid = false;
            countError("10023", errorCounter);
          }
          else
          {
            selected.setMd5(folderMd5);
          }
        }
      }

      // Files that could not be read get no server key
      if (isValid)
      {
        if (TextUtils.isEmpty(selected.getServerUniqueKey()))
        {
          // The server name is used when set, otherwise name2.
          String name = selected.getServerName();
          if (TextUtils.isEmpty(name))
            name = selected.getName2();
          // Example: package "other", hash "Music/", name "a.mp3" and md5 "abc" give
          // md5Hex("other|Music/|a.mp3|abc").
          String key = selected.getPackageName() + "|" + selected.getHash() + "|" + name + "|" + selected.getMd5();
          key = Md5Utils.md5Hex(key);
          selected.setServerUniqueKey(key);
        }
        else
        {
          KLog.debug(KLog.KLogFeature.backup, "要备份的音乐文件serverUniqueKey 不为空, 路径:" + selected.getPath2());
        }
      }

      if (isValid)
        out.add(selected);
      else
        failedOut.add(selected);
    }
    // Runs after the loop so that md5 and server keys set above are included for every item.
    this.musicDao.deleteMusicBatch(allSelected);
  }

  /**
   * Missing keys start at 0, so the first error for a key stores 1.
   */
  private static void countError(String key, Map<String, Integer> out)
  {
    int count = 0;
    if (out.containsKey(key))
      count = out.get(key).intValue();
    count++;
    out.put(key, Integer.valueOf(count));
  }

  /**
   * Called at the start of each batch so counts from an earlier batch never leak into the next
   * report.
   */
  private void resetCounters()
  {
    this.totalCount = 0;
    this.totalSize = 0L;
    this.successCount = 0;
    this.successSize = 0L;
  }

  protected final synchronized void reportBackupStart(Music file)
  {
    this.reportEngine.onMessageSize(14, file.getName(), 0L);
  }

  protected final synchronized void reportBackupProgress(Music file, long transferred, long total)
  {
    this.reportEngine.onFileDetail(14, file.getName(), transferred, total, -1L);
  }

  /**
   * Does not touch the counters; failures are derived by subtraction. Progress is reported at full
   * size so the item shows as finished.
   */
  protected final synchronized void reportBackupFailed(Music file)
  {
    List<String> successList = new ArrayList<String>();
    List<String> errList = new ArrayList<String>(1);
    errList.add(file.getName());
    this.reportEngine.onBatchDetail(14, 0, 1, 0L, file.getSize(), successList, errList);
    this.reportEngine.onFileDetail(14, file.getName(), file.getSize(), file.getSize(), -1L);
    this.reportEngine.onBatchMessage(14, file.getName(), 2);
  }

  /**
   * Raises the success counters, reports the item, then stores the result. If a record with the
   * file id exists it is updated with the md5, server key and name2 as server name; otherwise the
   * passed object itself is flagged and handed to saveOne.
   */
  protected final synchronized void reportBackupSuccess(Music file)
  {
    this.successCount += 1;
    this.successSize += file.getSize();
    List<String> successList = new ArrayList<String>(1);
    List<String> errList = new ArrayList<String>();
    successList.add(file.getName());
    this.reportEngine.onBatchDetail(14, 1, 0, file.getSize(), 0L, successList, errList);
    this.reportEngine.onFileDetail(14, file.getName(), 0L, file.getSize(), -1L);
    this.reportEngine.onBatchMessage(14, file.getName(), 0);
    long id = file.getFileId();
    Music match = this.musicDao.findById(id);
    if (match != null) {
      match.setFlagTwo(true);
      match.setBackupCheck(false);
      match.setMd5(file.getMd5());
      match.setServerUniqueKey(file.getServerUniqueKey());
      match.setServerName(file.getName2());
      // An existing unique key is kept; one is built only when the record has none.
      if (TextUtils.isEmpty(match.getUniqueKey()))
        match.setUniqueKey(buildUniqueKey(file));
      updateMusic(match);
    } else {
      file.setFlagTwo(true);
      file.setFlagOne(false);
      file.setBackupCheck(false);
      file.setServerName(file.getName2());
      file.setUniqueKey(buildUniqueKey(file));
      saveOne(file);
    }
  }

  /**
   * Hashes package|hash|name2 without the md5, so the same name in the same folder and package
   * gives the same key whatever the content. Example: "other", "Music/", "a.mp3" give
   * md5Hex("other|Music/|a.mp3").
   */
  private static String buildUniqueKey(Music music)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(music.getPackageName()).append("|").append(music.getHash()).append("|").append(music.getName2());
    return Md5Utils.md5Hex(sb.toString());
  }

  /**
   * Restores every record from findAllMusicUnfiltered, not pendingRestore. Destination paths are
   * worked out first by indexByPath, and each downloaded item is counted and registered in
   * restoreToSystem.
   */
  public final int restoreMusic()
  {
    List<Music> allMusic = this.musicDao.findAllMusicUnfiltered();
    KLog.info(KLog.KLogFeature.restore, "本次需要还原的音乐个数:" + allMusic.size());
    resetCounters();
    this.totalCount = allMusic.size();
    this.totalSize = sumSize(allMusic);
    this.reportEngine.onProgress(14, allMusic.size());

    // Also overwrites path2 on each record with its destination, which restoreToSystem reads back.
    Map<String, Music> pathMap = indexByPath(allMusic);
    int result = this.cloudWorker.restoreList(pathMap, new MusicTransferListener() {

      @Override
      public void onFailure(Music file) {
        MusicBackupManager.this.reportRestoreFailed(file);
      }

      @Override
      public void onSuccess(Music file) {
        MusicBackupManager.this.restoreToSystem(file);
      }

      @Override
      public void onProgress(Music file, long transferred, long total) {
        MusicBackupManager.this.reportDeleteProgress(file, transferred, total);
      }

      @Override
      public void onStart(Music file) {
        MusicBackupManager.this.reportRemoved(file);
      }
    }
    );
    result = result == 0 ? 0 : -1;
    // Any item that did not reach restoreToSystem turns the result into -1 even when the worker
    // returned 0.
    if (this.totalCount != this.successCount)
      result = -1;

    if (result != 0) {
      KLog.error(KLog.KLogFeature.restore, "恢复音乐文件失败, 返回值:-1");
    }

    long successC = this.successCount;
    long successS = this.successSize;
    long errC = this.totalCount - successC;
    long errS = this.totalSize - successS;
    this.reportEngine.onItemStatus(14, (int)successC, (int)errC, successS, errS, result);

    KLog.info(KLog.KLogFeature.restore, "本次还原音乐完成, 返回值:" + result + "成功数:" + this.successCount + "失败数:" + (this.totalCount - this.successCount));
    return result;
  }

  protected final synchronized void reportRemoved(Music file)
  {
    this.reportEngine.onMessage(14, file.getName());
  }

  protected final synchronized void reportDeleteProgress(Music file, long transferred, long total)
  {
    this.reportEngine.onFileProgress(14, file.getName(), transferred, total);
  }

  /**
   * Does not change counters; the failure appears only through total minus success.
   */
  protected final synchronized void reportRestoreFailed(Music file)
  {
    List<String> successList = new ArrayList<String>(1);
    List<String> errorList = new ArrayList<String>(1);
    errorList.add(file.getName());
    this.reportEngine.onItemDetail(14, 0, 1, 0L, file.getSize(), successList, errorList);
    this.reportEngine.onFileProgress(14, file.getName(), file.getSize(), file.getSize());
    this.reportEngine.onMessageCode(14, file.getName(), 2);
  }

  /**
   * Picks a destination folder for each record and keys the result by final path. Records of
   * "other", or whose enabled rule is missing or not hidden, go to the backup root. Records with a
   * hidden rule go under its restore folder, or its icon name when that folder is empty. If two
   * records end at the same path, the later one replaces the earlier in the map.
   */
  private Map<String, Music> indexByPath(List<Music> songs)
  {
    Map<String, Music> result = new HashMap<String, Music>(songs.size());
    for (Music music : songs) {
      String pkg = music.getPackageName();
      String folder = "";
      if ("other".equalsIgnoreCase(pkg)) {
        folder = getBackupDir("");
      } else {
        PackageRule rule = this.ruleManager.getEnabledRule(pkg);
        if ((rule == null) || (!rule.isHidden())) {
          folder = getBackupDir("");
        } else {
          String iconFolder = rule.getRestoreFolder();
          if (TextUtils.isEmpty(iconFolder))
            folder = rule.getIconName();
          else
            folder = iconFolder;
          folder = getBackupDir(folder);
        }
      }
      String dest = music.resolveServerPath(folder);
      // The md5 is passed to makeUniqueName along with the path before the final destination is
      // fixed.
      dest = FileUtils2.makeUniqueName(dest, music.getMd5(), false);
      File destFile = new File(dest);
      String uniqueDest = destFile.getPath();
      music.setPath2(uniqueDest);
      result.put(uniqueDest, music);
    }
    return result;
  }

  /**
   * Appends the folder after an extra separator unless it is empty or only a separator, in which
   * case the root alone is returned.
   */
  private static String getBackupDir(String folder)
  {
    String root = PathUtils.appendSeparator(KPictureDef.backupDir);
    if ((!TextUtils.isEmpty(folder)) && (!File.separator.equals(folder))) {
      root = root + File.separator + folder;
    }
    return root;
  }

  /**
   * Counts the item as a success as soon as it is downloaded, before any media store work, so
   * media store problems do not change the batch result. The record is updated only when a second
   * media id lookup finds the file.
   */
  protected final void restoreToSystem(Music music)
  {
    this.successCount += 1;
    this.successSize += music.getSize();
    List<String> dateList = new ArrayList<String>(1);
    List<String> successList = new ArrayList<String>(1);
    // The name goes in the first list, which is the success list, in the same order that
    // reportRestoreFailed uses.
    dateList.add(music.getName());
    this.reportEngine.onItemDetail(14, 1, 0, music.getSize(), 0L, dateList, successList);
    this.reportEngine.onFileProgress(14, music.getName(), music.getSize(), music.getSize());
    this.reportEngine.onMessageCode(14, music.getName(), 0);

    String systemPath = music.getPath2();

    File newFilePath = new File(systemPath);

    long fileId = queryMediaId(newFilePath.getPath());

    // An id of 0 or below means the path is not in the media store yet.
    if (fileId <= 0L) {
      ContentValues values;
      try
      {
        // A missing file only gets a scan request; an existing one is inserted directly with mime
        // type, path and size.
        if (!newFilePath.exists()) {
          scanFile(newFilePath);
        } else {
          values = new ContentValues(2);
          values.put("mime_type", FileOps.getMimeType(newFilePath.getPath()));
          values.put("_data", newFilePath.getPath());
          long fileSize = FileOps.fileSize(newFilePath);
          values.put("_size", Long.valueOf(fileSize));
          this.context.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
      } catch (Exception e) {
        String message = e.getMessage();
        KLog.error(KLog.KLogFeature.restore, "插入音乐文件到系统异常, 异常信息:" + message);
      }
    }
    fileId = queryMediaId(newFilePath.getPath());
    if (fileId > 0L) {
      music.setSystemId(fileId);
      music.setFlagOne(true);
      music.setRestoreCheck(false);
      music.setBackupCheck(false);
      // The record takes the on-disk file name before the unique key is rebuilt and saved.
      String name = newFilePath.getName();
      music.setName(name);
      String uniqueKey = buildUniqueKey(music);
      music.setUniqueKey(uniqueKey);
      updateMusic(music);
      scanFile(newFilePath);
    }
  }

  private long queryMediaId(String path)
  {
    return MusicHelper.getMusicIdByPath(this.context, path);
  }

  /**
   * A null file is ignored; otherwise the scanner broadcast is sent with a file URI for that path.
   */
  private void scanFile(File parent)
  {
    if (parent == null)
      return;
    Uri uri = Uri.fromFile(parent);
    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
    this.context.sendBroadcast(intent);
  }

  /**
   * Loads records for pendingIds, sets totals, deletes them in the cloud and reports counts;
   * onCount receives the failure count before the success count.
   */
  public final int deleteCloudMusic()
  {
    List<Music> allMusic = loadMusic(this.pendingIds);
    KLog.info(KLog.KLogFeature.delete, "本次需要删除的云端音乐个数:" + allMusic.size());
    resetCounters();
    this.totalCount = allMusic.size();
    this.totalSize = sumSize(allMusic);
    this.reportEngine.onStop(14, this.totalCount);

    int result = deleteFromCloud(allMusic);

    long successC = this.successCount;
    long errC = this.totalCount - successC;
    long successS = this.successSize;
    long errS = this.totalSize - successS;
    this.reportEngine.onCount(14, (int)errC, (int)successC);

    KLog.info(KLog.KLogFeature.delete, "本次删除云端音乐完成, 返回值:" + result + "成功数:" + this.successCount + "失败数:" + (this.totalCount - this.successCount));

    return result;
  }

  /**
   * The worker fills delSrcList. Each item in it is counted as a success, and its name is moved
   * from the first reported list to the second. Only those items have their local records updated
   * or removed, and the worker's result is returned unchanged.
   */
  private int deleteFromCloud(List<Music> allMusic)
  {
    List<Music> delSrcList = new ArrayList<Music>();
    List<Music> delDescList = new ArrayList<Music>();
    StringBuffer descBuf = new StringBuffer();
    int result = this.cloudWorker.backupBatch(allMusic, delSrcList, delDescList, descBuf);
    List<String> successList = new ArrayList<String>();
    List<String> errorlist = new ArrayList<String>();

    Map<String, Music> map = new HashMap<String, Music>(allMusic.size());
    for (Music music : allMusic) {
      successList.add(music.getName());
      map.put(music.getUniqueKey(), music);
    }
    for (Music music : delSrcList) {
      String path = music.getName();
      errorlist.add(path);
      this.successCount += 1;
      this.successSize += music.getSize();
      if (successList.contains(path))
        successList.remove(path);
    }
    this.reportEngine.onPathsChanged(14, this.totalCount, successList, errorlist);

    removeLocalRecords(delSrcList);

    return result;
  }

  /**
   * Records that still have flagOne are kept, with flagTwo and the restore check cleared and the
   * backup check set; the rest are deleted by unique key. Their ids are then removed from
   * pendingIds, so a later getPendingCount or retry sees only what is left.
   */
  private void removeLocalRecords(List<Music> list) {
    if ((list == null) || (list.isEmpty()))
      return;
    List<Long> idList = new ArrayList<Long>(list.size());
    for (Music music : list) {
      idList.add(Long.valueOf(music.getFileId()));
      if (music.isFlagOne()) {
        music.setFlagTwo(false);
        music.setRestoreCheck(false);
        music.setBackupCheck(true);
        updateMusic(music);
      } else {
        removeByKey(music.getUniqueKey());
      }
    }
    this.pendingIds.removeAll(idList);
  }

  /**
   * Runs the local scan when bit 0x200000 is set and the cloud sync when bit 0x400000 is set; both
   * can run in one call. It returns local changes plus the number of cloud items.
   */
  public final int scanMusic(int options, boolean force)
  {
    int total = 0;

    // 0x200000 equals 2097152, so this tests that the single bit is set.
    if ((options & 0x200000) == 2097152) {
      KLog.debug(KLog.KLogFeature.scan, "扫描本地音乐开始");
      total += scanLocalFiles(force);

      BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
      long lastScanTime = settings.getMusicScanningTime();
      boolean isToday = android.text.format.DateUtils.isToday(lastScanTime);

      // The time is stored before reporting, so the per-folder audio counts are sent at most once
      // per calendar day.
      if (!isToday) {
        settings.setMusicScanningTime(System.currentTimeMillis());
        // Duplicate parent paths are collapsed by the set, and each one is checked under every
        // storage root.
        List<String> parents = this.musicDao.findOtherParentPaths();
        Set<String> unique = new HashSet<String>(parents);
        for (String path : unique)
        {
          for (String storagePath : this.storagePaths) {
            String fullPath = storagePath + path;
            if (new File(fullPath).exists()) {
              Pair<Integer, Long> stats = countFiles(fullPath);
              AudioDirUnknownInfoc.getInstance().setDir(path);
              AudioDirUnknownInfoc.getInstance().setNum(stats.first.intValue());
              AudioDirUnknownInfoc.getInstance().setSize(stats.second.longValue());
              AudioDirUnknownInfoc.getInstance().reportDirUnknown();
            }
          }
        }
      }
      KLog.debug(KLog.KLogFeature.scan, "扫描本地音乐完成");
    }

    if ((options & 0x400000) == 4194304) {
      KLog.debug(KLog.KLogFeature.scan, "扫描云端音乐开始");
      int cloudCount;
      // When no token update is needed the cloud is not queried and adds 0 to the total.
      if (!this.cloudEngine.isTokenUpdateNeeded()) {
        cloudCount = 0;
      } else {
        String currentStamp = this.cloudEngine.getVersionCode();
        StringBuffer newVersionStamp = new StringBuffer();
        // The current stamp seeds the buffer the worker may rewrite, and a non-empty result is
        // saved as the new stamp.
        if (currentStamp != null) {
          newVersionStamp.append(currentStamp);
        }
        List<Music> cloudList = this.cloudWorker.queryCloudMusic(newVersionStamp);
        // Cloud hashes are made relative before keys are built in syncCloudMusic.
        fillPaths(cloudList);
        syncCloudMusic(cloudList);
        if (newVersionStamp.length() > 0) {
          this.cloudEngine.setVersionStamp(newVersionStamp.toString());
        }
        cloudCount = cloudList.size();
      }
      total += cloudCount;
      KLog.debug(KLog.KLogFeature.scan, "扫描云端音乐完成");
    }

    return total;
  }

  /**
   * Counts only direct children that are files with a known audio extension and sums their
   * lengths; subfolders are not entered. A missing or unreadable folder gives (0, 0).
   */
  private Pair<Integer, Long> countFiles(String path)
  {
    int result = 0;
    long sum = 0;
    File dir = new File(path);
    if (!dir.exists())
      return new Pair<Integer, Long>(0, 0L);
    File[] children = dir.listFiles();
    if (children == null)
      return new Pair<Integer, Long>(0, 0L);
    File subdir =null;
    for (int i = 0; i < children.length; i++) {
      subdir = children[i];
      if (subdir.isDirectory())
        continue;
      boolean isMusic = isMusicFile(subdir);
      if (!isMusic)
        continue;
      result++;
      sum += subdir.length();
    }
    return new Pair<Integer, Long>(result, sum);
  }

  /**
   * Builds records from the media store list, then adds files from rule folders through scanRules.
   * With an empty database every filtered entry goes to removeMusicBatch. Otherwise only entries
   * whose system id is not already stored go through saveMusic. Without fullSpeed it sleeps 50 ms
   * between stages and 5 ms every 100 entries to spread the load.
   */
  public final int scanLocalFiles(boolean fullSpeed)
  {
    int result = 0;

    List<Music> allMusic = MusicHelper.getMusicList(this.context);
    boolean emptyDb = this.musicDao.countMusic() == 0;
    if (emptyDb)
    {
      // Media store entries in folder-scanned rule folders are dropped here because scanRules adds
      // those files itself.
      removeUnmatched(allMusic);
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      assignRules(allMusic);
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      // Filtering follows rule assignment because the thresholds come from each record's package
      // rule.
      filterBySize(allMusic);
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      this.musicDao.removeMusicBatch(allMusic);
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      result += cleanMissingKeys();
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      PackageRuleManager2 ruleMgr = PackageRuleManager2.getInstance(this.context);
      ruleMgr.syncSystemPackages();
      // Counts entries left after filtering, added to the number of cleaned paths.
      result += allMusic.size();
    }
    else
    {
      removeUnmatched(allMusic);
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      List<Long> ids = this.musicDao.getIds();
      Set<Long> idSet = new HashSet<Long>(ids);
      int i = 0;
      List<Music> unmatched = new ArrayList<Music>();
      for (Music music : allMusic) {
        // Entries already stored under their system id are skipped, so only new media store files
        // are assigned and saved.
        if (!idSet.contains(music.getSystemId())) {
          unmatched.add(music);
        }
        if (!fullSpeed) {
          i++;
          if (i >= 100) {
            android.os.SystemClock.sleep(5L);
            i = 0;
          }
        }
      }
      assignRules(unmatched);
      saveMusic(unmatched);
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      result += cleanMissingKeys();
      if (!fullSpeed) {
        android.os.SystemClock.sleep(50L);
      }
      result += unmatched.size();
    }

    result += scanRules(fullSpeed);
    return result;
  }

  /**
   * Returns 0 without external storage. The "other" rule is skipped, and every scan-enabled rule
   * is rescanned and watched so newly created folders gain observers.
   */
  private int scanRules(boolean fullSpeed) {
    int found = 0;
    if (!StorageUtils.hasExternalStorage())
      return found;
    int i = 0;
    Collection<PackageRule> rules = this.ruleManager.getAllRules();
    for (PackageRule rule : rules) {
      if ("other".equalsIgnoreCase(rule.getPackageName())) {
        continue;
      }
      if (isScanEnabled(rule)) {
        found += scanRule(rule);
        watchRule(rule);
      }
      if (!fullSpeed) {
        i++;
        if (i >= 100) {
          android.os.SystemClock.sleep(5L);
          i = 0;
        }
      }
    }
    return found;
  }

  /**
   * maxSize -1 or 0 marks a folder-scanned rule and 1 marks a media-store rule (see
   * removeUnmatched); any other value matches neither, and null counts as not scanned.
   */
  private static boolean isScanEnabled(PackageRule rule)
  {
    if (rule == null)
      return false;
    int maxSize = rule.getMaxSize();
    return (maxSize == -1) || (maxSize == 0);
  }

  /**
   * Rescans the rule only when the changed path ends in a known audio extension, and signals
   * onStart when the rescan found any change.
   */
  public final void handlePackageUpdate(String path, PackageRule rule)
  {
    String extension = getExtension(path);
    if (!TextUtils.isEmpty(extension))
    {
      boolean contained = this.audioExtensions.contains(extension);
      if (contained) {
        int changes = scanRule(rule);
        if (changes > 0)
          this.reportEngine.onStart();
      }
    }
  }

  /**
   * The package name is lowercased before the rule lookup; disabled or non-scanned rules are
   * ignored.
   */
  public final void handlePackage(String packageName) {
    if (TextUtils.isEmpty(packageName))
      return;
    String name = packageName.toLowerCase();
    PackageRule rule = this.ruleManager.getEnabledRule(name);
    if (isScanEnabled(rule)) {
      int changes = scanRule(rule);
      if (changes > 0)
        this.reportEngine.onStart();
    }
  }

  /**
   * Synchronized so observer-triggered and full scans do not interleave. pathsLeft starts as the
   * stored paths whose files are gone. New audio files in the rule folder become records. The
   * result is new files plus vanished ones. Example: stored x.mp3 and y.mp3, y deleted, folder now
   * holds x and z.mp3, gives pathsLeft {y}, one new record and a count of 2.
   */
  private synchronized int scanRule(PackageRule rule) {
    int count = 0;
    if ((this.storagePaths == null) || (this.storagePaths.isEmpty()))
    {
      return count;
    }
    List<Music> newList = new ArrayList<Music>();

    List<String> existingPaths = this.musicDao.findPathsWhere(rule.getPackageName());
    Set<String> existingSet = new HashSet<String>(existingPaths);
    Set<String> pathsLeft = new HashSet<String>(existingPaths);
    String existingPath;
    for (Iterator<String> iterator = pathsLeft.iterator(); iterator.hasNext(); ) {
      existingPath = iterator.next();
      if (!FileUtils2.exists2(existingPath)) {
        continue;
      }
      iterator.remove();
    }

    for (String storagePath : this.storagePaths) {
      String targetFolder = null;
      // Without a restore folder, the first restoreMap key that exists under this root is used and
      // recorded as the rule's display name.
      if (TextUtils.isEmpty(rule.getRestoreFolder())) {
        Map<String, ?> restoreMap = rule.getRestoreMap();
        for (String subFolder : restoreMap.keySet()) {
          String fullPath = storagePath + subFolder;
          boolean exists = new File(fullPath).exists();
          if (!exists) {
            continue;
          }
          targetFolder = fullPath;
          this.ruleManager.updateDisplayName(rule, subFolder);
          break;
        }
      } else {
        targetFolder = storagePath + rule.getRestoreFolder();
      }
      if (TextUtils.isEmpty(targetFolder))
        continue;
      File folder = new File(targetFolder);
      File[] files = folder.listFiles();
      // A missing or empty folder under one root is skipped and the next root is tried.
      if ((files == null) || (files.length == 0))
        continue;
      for (File file : files) {
        if (existingSet.contains(file.getPath())) {
          pathsLeft.remove(file.getPath());
        } else {
          Music info = createMusic(file);
          if (info != null) {
            count++;
            String pkgName = rule.getPackageName();
            info.setPackageName(pkgName);
            info.setHash("/");
            // Only "other" records carry their relative folder as hash; rule-owned ones use "/".
            if (pkgName.equals("other")) {
              String relativePath = getRelativePath(info);
              info.setHash(relativePath);
            }
            String uniqueKey = buildUniqueKey(info);
            info.setUniqueKey(uniqueKey);
            info.setBackupCheck(true);
            info.setFlagOne(true);
            newList.add(info);
          }
        }
      }
    }
    count += pathsLeft.size();
    // saveMusic still applies the size and duration filter, so count may include files that are
    // not stored.
    saveMusic(newList);
    removeKeys(pathsLeft);
    return count;
  }

  /**
   * Returns null for non-audio files. The record is filled from the file name, path, length and
   * last-modified time. On API 10 and up, tags are read with MediaMetadataRetriever, and any
   * failure there returns null so the file is skipped.
   */
  private Music createMusic(File file) {
    Music music = null;
    if (!isMusicFile(file)) {
      return music;
    }
    music = new Music();
    String fileName = MusicHelper.getFileName(file.getPath());
    music.setHash("/");
    music.setSystemId(0L);
    music.setPath2(file.getPath());
    music.setName(fileName);
    music.setSize2(file.length());
    music.setModifiedTime(System.currentTimeMillis());
    music.setModifiedTime(file.lastModified());
    music.setTitle(fileName);
    if (Build.VERSION.SDK_INT < 10)
      return music;
    MediaMetadataRetriever retriever = null;
    try {
      retriever = new MediaMetadataRetriever();
      Uri uri = Uri.fromFile(file);
      retriever.setDataSource(this.context, uri);
      String title = retriever.extractMetadata(7);
      String album = retriever.extractMetadata(1);
      String artist = retriever.extractMetadata(2);
      String durationStr = retriever.extractMetadata(9);
      String genre = retriever.extractMetadata(6);
      String writer = retriever.extractMetadata(4);
      String year = retriever.extractMetadata(8);
      music.setGenre(genre);
      music.setDuration(NumberUtils.parseInt(durationStr));
      music.setComposer(writer);
      music.setYear(NumberUtils.parseInt(year));
      music.setArtist(artist);
      music.setAlbum(album);
      // The tag title replaces the file name only when the tag is present.
      if (!TextUtils.isEmpty(title)) {
        music.setTitle(title);
      }
    }
    catch (Exception ex)
    {
      return null;
    } finally {
      try {
        if (retriever != null)
          retriever.release(); 
      }
      catch (Exception ignored) {
      }
    }

    return music;
  }

  /**
   * Returns the text after the last dot. Example: "song.mp3" gives "mp3", and ".nomedia", "song"
   * or "" give "". A trailing dot yields "".
   */
  private static String getExtension(String fileName) {
    if (TextUtils.isEmpty(fileName))
      return "";
    String extension = "";
    if ((fileName.lastIndexOf(".") == -1) || (fileName.lastIndexOf(".") == 0)) {
      return extension;
    }
    extension = fileName.substring(fileName.lastIndexOf(".") + 1);
    return extension;
  }

  private boolean isMusicFile(File file)
  {
    String extension = "";
    if ((file == null) || (!file.exists()) || (file.isDirectory())) {
      return false;
    }
    extension = getExtension(file.getName());
    if (TextUtils.isEmpty(extension))
      return false;
    return this.audioExtensions.contains(extension);
  }

  /**
   * Removes records that fail the duration or size threshold. A duration of 0 always passes the
   * duration test. Otherwise the minimum is the rule's getLastRestoreTime, or 10000 without rule
   * or value. The size minimum is the rule's getLastBackupTime, or 102400. A stored size of 0 is
   * checked against the file length. Example: duration 8000 without rule is removed; duration
   * 30000 with size 50000 is removed too.
   */
  private void filterBySize(List<Music> allMusic) {
    Iterator<Music> iterator = allMusic.iterator();
    while (iterator.hasNext()) {
      Music music = iterator.next();
      String pkg = music.getPackageName();
      PackageRule rule = this.ruleManager.getEnabledRule(pkg);
      long minDuration = 0L;
      boolean durationOk = false;
      if (music.getDuration() == 0) {
        durationOk = true;
      } else {
        if ((rule == null) || (rule.getLastRestoreTime() == 0L)) {
          minDuration = 10000L;
        } else {
          minDuration = rule.getLastRestoreTime();
        }
        if (minDuration <= music.getDuration())
          durationOk = true;
      }
      long minSize = 0L;
      boolean sizeOk = false;
      if (durationOk) {
        if ((rule == null) || (rule.getLastBackupTime() == 0L))
          minSize = 102400L;
        else {
          minSize = rule.getLastBackupTime();
        }
        if (music.getSize() != 0L) {
          if (minSize <= music.getSize())
            sizeOk = true;
        } else {
          String path = music.getPath2();
          File file = new File(path);
          if ((ValidityUtils.isExistingFile(file)) && (minSize <= file.length()))
            sizeOk = true;
        }
      }
      if ((durationOk) && (sizeOk)) {
        continue;
      }
      iterator.remove();
    }
  }

  /**
   * Attributes each record to the rule matching its relative folder, or to "other" when none
   * matches. Only "other" records keep the folder as hash. Each then gets a fresh unique key and
   * the backup check and flagOne set.
   */
  private void assignRules(List<Music> out)
  {
    for (Music music : out) {
      String path = getRelativePath(music);
      PackageRule rule = getOrCreateRule(path);
      if (rule != null) {
        String pkgName = rule.getPackageName();
        music.setPackageName(pkgName);
        music.setHash("/");
        if (pkgName.equals("other"))
          music.setHash(path);
      }
      else {
        music.setPackageName("other");
        music.setHash(path);
      }
      String uniqueKey = buildUniqueKey(music);
      music.setUniqueKey(uniqueKey);
      music.setBackupCheck(true);
      music.setFlagOne(true);
    }
  }

  private void removeUnmatched(List<Music> items)
  {
    Iterator<Music> iterator = items.iterator();
    while (iterator.hasNext()) {
      Music music = iterator.next();
      String path = getRelativePath(music);
      PackageRule rule = getOrCreateRule(path);
      boolean keep = false;
      // Folders handled by a scanning rule are dropped from the media store list
      keep = (rule == null) || (rule.getMaxSize() == 1);

      if (!keep)
        iterator.remove();
    }
  }

  /**
   * Strips the storage root, then removes the file name with String.replace, which drops every
   * occurrence of it. Example: "/storage/0/Music/a.mp3" with root "/storage/0/" and name "a.mp3"
   * gives "Music/"; an empty result becomes the separator.
   */
  private String getRelativePath(Music source)
  {
    if (source == null)
      return null;
    String result = "";
    result = stripStoragePrefix(source.getPath2());
    result = result.replace(source.getName2(), "");
    if (TextUtils.isEmpty(result))
      result = File.separator;
    return result;
  }

  /**
   * Looks up by display path first; a match found by name instead has the path stored as its
   * display name, so the next lookup hits on the first try. No rule is created.
   */
  private PackageRule getOrCreateRule(String path) {
    PackageRule rule = this.ruleManager.findByDisplay(path);
    if (rule == null) {
      rule = this.ruleManager.findByName(path);
      if (rule != null)
        this.ruleManager.updateDisplayName(rule, path);
    }
    return rule;
  }

  /**
   * Returns how many stored paths no longer exist, after passing them all to removeKeys.
   */
  private int cleanMissingKeys() {
    List<String> paths = this.musicDao.findNonEmptyPaths();
    Set<String> toDelete = new HashSet<String>();
    for (String path : paths)
    {
      boolean exists = false;
      exists = FileUtils2.exists2(path);

      if (!exists) {
        toDelete.add(path);
      }
    }

    removeKeys(toDelete);
    return toDelete.size();
  }

  /**
   * For each stored record, finds the first scanned item with the same package, hash and name,
   * where name2 may also match the stored server name. The scanned system id and flags are copied
   * onto the stored record, which goes to out. The scanned item is removed so it cannot match
   * twice and is not inserted as new. Null items are skipped.
   */
  private static void matchMusic(List<Music> scanned, List<Music> stored, List<Music> out)
  {
    Iterator<Music> iterator;
    Music scannedItem;
    for (Music storedItem : stored)
      for (iterator = scanned.iterator(); iterator.hasNext(); ) {
        scannedItem = iterator.next();

        boolean sameName = false;
        boolean samePackage = false;
        boolean sameHash = false;
        if ((scannedItem == null) || (storedItem == null)) {
          continue;
        }
        sameName = (scannedItem.getName2().equals(storedItem.getName2())) || (scannedItem.getName2().equals(storedItem.getServerName()));
        samePackage = scannedItem.getPackageName().equals(storedItem.getPackageName());
        sameHash = scannedItem.getHash().equals(storedItem.getHash());

        if ((!sameName) || (!samePackage) || (!sameHash)) {
          continue;
        }
        storedItem.setSystemId(scannedItem.getSystemId());
        storedItem.setBackupCheck(false);
        storedItem.setRestoreCheck(false);
        storedItem.setFlagOne(true);
        storedItem.setFlagTwo(true);

        out.add(storedItem);
        iterator.remove();
        break;
      }
  }

  /**
   * When backed-up records exist, scanned files are first matched to them so those records are
   * refreshed through deleteMusicBatch. Only the unmatched rest is filtered by size and passed to
   * removeMusicBatch; matched records are not filtered.
   */
  private void saveMusic(List<Music> newScan)
  {
    List<Music> backedUp = this.musicDao.findDoneMusic();
    if (!ValidityUtils.isListNotEmpty(backedUp)) {
      filterBySize(newScan);
      this.musicDao.removeMusicBatch(newScan);
    }
    else {
      List<Music> matched = new ArrayList<Music>();
      matchMusic(newScan, backedUp, matched);
      filterBySize(newScan);
      this.musicDao.removeMusicBatch(newScan);
      this.musicDao.deleteMusicBatch(matched);
    }
  }

  private void removeKeys(Set<String> missingKeys)
  {
    // Both calls receive the same set of vanished paths.
    this.musicDao.deleteByPaths(missingKeys);
    this.musicDao.resetByPaths(missingKeys);
  }

  /**
   * Reattributes "other" records whose folder now belongs to a hidden rule. The first try uses the
   * display lookup on the stored hash. The second, for an empty or "other" package, uses
   * findByName and records the display name only when the rule has no restore folder. Every loaded
   * record is then passed to deleteMusicBatch, changed or not.
   */
  public final void refreshRules()
  {
    List<Music> toRemove = this.musicDao.findOtherMusic();

    for (Music music : toRemove) {
      PackageRule rule = this.ruleManager.findByDisplay(music.getHash());
      if ((rule != null) && (rule.isHidden())) {
        music.setPackageName(rule.getPackageName());
        music.setHash("/");
        String uniqueKey = buildUniqueKey(music);
        music.setUniqueKey(uniqueKey);
      }
      else if ((TextUtils.isEmpty(music.getPackageName())) || ("other".equals(music.getPackageName())))
      {
        String restorePath = music.getHash();
        rule = this.ruleManager.findByName(restorePath);
        if ((rule != null) && (rule.isHidden())) {
          if (TextUtils.isEmpty(rule.getRestoreFolder())) {
            this.ruleManager.updateDisplayName(rule, restorePath);
          }
          music.setPackageName(rule.getPackageName());
          music.setHash("/");
          music.setUniqueKey(buildUniqueKey(music));
        }
      }
    }
    this.musicDao.deleteMusicBatch(toRemove);
  }

  /**
   * Cloud records carry an absolute folder in hash. Making it relative with the same helper as
   * local scans lets their unique keys match local ones.
   */
  private void fillPaths(List<Music> musics)
  {
    if ((musics == null) || (musics.isEmpty()))
      return;

    for (Music music : musics)
      if (music != null)
      {
        String abs = music.getHash();
        String relative = stripStoragePrefix(abs);
        music.setHash(relative);
      }
  }

  /**
   * Removes the first storage root the path starts with, then the first "mnt/sdcard/" with any
   * leading slashes, then leading slashes. Example: "/storage/emulated/0/Music/" with that root
   * gives "Music/", and "/mnt/sdcard/Music/" gives "Music/". An empty result becomes the
   * separator.
   */
  private String stripStoragePrefix(String absolutePath)
  {
    String replacement;
    if (TextUtils.isEmpty(absolutePath)) {
      return absolutePath;
    }
    if (this.storagePaths == null) {
      replacement = absolutePath;
    } else {
      String path = "";
      replacement = absolutePath;
      for (int i = 0; i < this.storagePaths.size(); i++) {
        path = (String)this.storagePaths.get(i);
        if (!absolutePath.startsWith(path))
          continue;
        replacement = absolutePath.replace(path, "");
        break;
      }
    }

    String myReplacement = replacement.replaceFirst("/*mnt/sdcard/", "");
    myReplacement = myReplacement.replaceFirst("^/+", "");
    if (TextUtils.isEmpty(myReplacement))
      myReplacement = File.separator;
    return myReplacement;
  }

  private void syncCloudMusic(List<Music> cloudList)
  {
    for (Music cloudItem : cloudList) {
      StringBuffer sb = new StringBuffer();
      // Cloud keys use serverName where local keys use name2, so a local record matches only when
      // its name2 equals the server name.
      sb.append(cloudItem.getPackageName()).append("|").append(cloudItem.getHash()).append("|").append(cloudItem.getServerName());
      String uniqueKey = sb.toString();
      uniqueKey = Md5Utils.md5Hex(uniqueKey);
      cloudItem.setUniqueKey(uniqueKey);
      // For selected cloud items, a local record that has flagOne loses flagTwo and is marked for
      // backup again; a local record without flagOne is deleted.
      if (cloudItem.isSelected()) {
        Music local = findByKey(cloudItem.getUniqueKey());
        if (local != null) {
          if (local.isFlagOne()) {
            local.setFlagTwo(false);
            local.setRestoreCheck(false);
            local.setBackupCheck(true);
            updateMusic(local);
          } else {
            removeByKey(cloudItem.getUniqueKey());
          }
        }
      } else {
        // Unknown cloud items are saved with the restore check set; known ones take the cloud md5,
        // names, size and server key and have flagTwo set.
        Music local = findByKey(cloudItem.getUniqueKey());
        if (local == null) {
          cloudItem.setUniqueKey(cloudItem.getUniqueKey());
          cloudItem.setRestoreCheck(true);
          saveOne(cloudItem);
        } else {
          local.setFlagTwo(true);
          local.setMd5(cloudItem.getMd5());
          local.setServerName(cloudItem.getServerName());
          local.setServerUniqueKey(cloudItem.getServerUniqueKey());
          local.setBackupCheck(false);
          local.setSize2(cloudItem.getSize());
          updateMusic(local);
        }
      }
    }

    PackageRuleManager2.getInstance(this.context).syncSystemPackages();
  }

  private void removeByKey(String key)
  {
    this.musicDao.deleteByUniqueKey(key);
  }

  private Music findByKey(String key) {
    return this.musicDao.findByUniqueKey(key);
  }

  /**
   * Does nothing while stopped. Null ids select every record and other ids select the parsed ones,
   * and the count is reported. restoreMusic reloads all records itself rather than reading
   * pendingRestore.
   */
  public final int prepareRestore(String[] ids)
  {
    if (this.stopped)
      return 0;

    if (ids == null)
      this.pendingRestore = this.musicDao.findAllMusicUnfiltered();
    else {
      List<Long> ls = parseIds(ids);

      this.pendingRestore = loadMusic(ls);
    }
    int count = this.pendingRestore.size();

    this.reportEngine.onBatchItems(14, count, this.pendingRestore);
    return count;
  }

  /**
   * Fills pendingBackup, which backupMusic consumes; null ids select findAllMusic, and unparsable
   * ids are dropped by parseIds.
   */
  public final int prepareDelete(String[] ids)
  {
    if (this.stopped) {
      return 0;
    }
    if (ids != null) {
      List<Long> ls = parseIds(ids);

      this.pendingBackup = loadMusic(ls);
    } else {
      this.pendingBackup = this.musicDao.findAllMusic();
    }
    int count = this.pendingBackup.size();
    this.reportEngine.onStopItems(14, count, this.pendingBackup);
    return count;
  }

  /**
   * Requires setPendingIds to have been called first, since pendingIds starts as null.
   */
  public final int getPendingCount() {
    int count = this.pendingIds.size();
    this.reportEngine.onRetry(14, count);
    return count;
  }

  public final boolean setPendingIds(List<Long> pendingIds) {
    this.pendingIds = pendingIds;
    return true;
  }

  private void saveOne(Music music)
  {
    this.musicDao.removeMusic(music);
  }

  private List<Music> loadMusic(List<Long> ids)
  {
    return this.musicDao.findByIds(ids);
  }

  /**
   * Keyed by file id, so records sharing an id collapse to the last one loaded.
   */
  private Map<Long, Music> loadMusicMap(List<Long> ids) {
    List<Music> musics = loadMusic(ids);
    Map<Long, Music> map = new HashMap<Long, Music>();
    for (Music music : musics) {
      map.put(Long.valueOf(music.getFileId()), music);
    }
    return map;
  }

  public final Map<Long, Music> getMusicMap(long[] ids)
  {
    List<Long> list = new ArrayList<Long>();
    for (long id : ids) {
      list.add(Long.valueOf(id));
    }
    return loadMusicMap(list);
  }

  public final List<Music> queryMusicRange(int start, int pageSize) {
    return this.musicDao.findPagedPending(start, pageSize);
  }

  public final List<Music> queryMusicPage(int start, int pageSize) {
    return this.musicDao.findDonePaged(start, pageSize);
  }

  public final List<Music> queryMusicBatch(int start, int pageSize) {
    return this.musicDao.findBackupPaged(start, pageSize);
  }

  /**
   * true goes to isAllBackupChecked and false to isAllBackupUnchecked.
   */
  public final void toggleAll(boolean selected) {
    if (selected)
      this.musicDao.isAllBackupChecked();
    else
      this.musicDao.isAllBackupUnchecked();
  }

  /**
   * Changes the backup check on the given ids; clearFlag below changes the restore check instead.
   */
  public final boolean setFlag(List<Long> ids, boolean selected)
  {
    return this.musicDao.setBackupCheck(ids, selected);
  }

  public final boolean clearFlag(List<Long> ids, boolean selected) {
    return this.musicDao.setRestoreCheck(ids, selected);
  }

  public final int getUnsyncedCount() {
    return this.musicDao.countRestoreWaiting();
  }

  public final int getSyncedCount() {
    return this.musicDao.countIdle();
  }

  public final long getTotalSize() {
    return this.musicDao.getBackupSize();
  }

  public final int getFailedCount() {
    return this.musicDao.countBackupWaiting();
  }

  public final int getSuccessCount() {
    return this.musicDao.countRestoreChecked();
  }

  public final int getDeletedCount() {
    return this.musicDao.countRestoreUnchecked();
  }

  public final int getHiddenCount() {
    return this.musicDao.countBackupFailed();
  }

  public final int getCloudCount() {
    return this.musicDao.countPendingBackup();
  }

  public final long getCloudSize() {
    return this.musicDao.getOtherTotal();
  }

  private void updateMusic(Music music)
  {
    this.musicDao.updateMusic(music);
  }

  /**
   * Index 0 holds the count and index 1 the size.
   */
  public final long[] getUnsyncedStats() {
    return new long[] { this.musicDao.countPendingBackup(), this.musicDao.getOtherTotal() };
  }

  /**
   * Index 0 holds the count and index 1 the total size.
   */
  public final long[] getSyncedStats() {
    return new long[] { this.musicDao.countBackupFailed(), this.musicDao.getTotalSize() };
  }

  public final int getRecordCount() {
    return this.musicDao.countPendingRestore();
  }

  public final int getValidCount() {
    return this.musicDao.countRestoreDone();
  }

  /**
   * Runs the three DAO updates in this order.
   */
  public final void reloadAll() {
    this.musicDao.clearBackupStatus();
    this.musicDao.clearAllStatus();
    this.musicDao.isAllRestoreChecked();
  }

  public final List<PackageRule> getRules() {
    List<PackageRule> result;
    // A null rule cache yields an empty list; otherwise a copy of all rules is returned.
    if (this.ruleManager == null) {
      result = new ArrayList<PackageRule>();
    } else {
      Collection<PackageRule> rules = this.ruleManager.getAllRules();
      result = new ArrayList<PackageRule>(rules);
    }
    return result;
  }

  public final int getMissingCount() {
    return this.musicDao.countChecked();
  }

  public final long getTotalBytes() {
    return this.musicDao.getSizeExcludingOther();
  }

  public final int getSkippedCount() {
    return this.musicDao.countUnchecked();
  }

  public final long getLastSyncTime() {
    return this.musicDao.getOtherSize();
  }

  /**
   * Null input gives null. Entries that are not valid longs are dropped without notice, e.g. ["5",
   * "x", "7"] gives [5, 7].
   */
  private static List<Long> parseIds(String[] ids)
  {
    if (ids == null) {
      return null;
    }
    List<Long> ls = new ArrayList<Long>();
    for (int i = 0; i < ids.length; i++)
      try {
        ls.add(Long.valueOf(Long.parseLong(ids[i])));
      } catch (NumberFormatException e) {
        e.getMessage();
      }
    return ls;
  }

  public final long getQuota()
  {
    return this.musicDao.getLastInsertId();
  }

  /**
   * Adds getSize of every item; an empty list gives 0.
   */
  private static long sumSize(List<Music> items) {
    long total = 0;
    for (Music item : items) {
      total += item.getSize();
    }
    return total;
  }
}
