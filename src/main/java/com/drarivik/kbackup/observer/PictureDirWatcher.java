/*
 * Watches picture folders under each storage root, with one FileObserver per directory, and
 * schedules delayed media-store rechecks for picture files that change. startWatching2 builds
 * observers from a fixed list of folder suffixes, recursing into their subfolders, adds the
 * folders of auto-backup package rules, then starts them all. stopWatching stops them, discards
 * the map and shuts down the executor, so the two calls alternate. Observer callbacks arrive
 * through dispatchEvent, which posts a DelayedFileTask per picture on the handler; after 30
 * seconds each task moves onto the single-thread executor held here.
 */
package com.drarivik.kbackup.observer;

import android.os.FileObserver;
import android.os.Handler;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.backup.PackageRuleStore2;
import com.drarivik.kbackup.utils.ExecutorFactory;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PictureDirWatcher {
    /**
     * Each suffix is appended directly to every root path, so roots are expected to end with a
     * separator: "/sdcard/" plus "DCIM/" gives "/sdcard/DCIM/".
     */
    public static final String[] pictureDirSuffixes = {
        "ScreenCapture/", "DCIM/", "Pictures/", "PICTURE/", "Photos/", "image/",
        "Images/", "Photo/Screenshots/", "Screenshots/", "screenshot/", "Camera/", "Photo/", 
        "Samsung/Image/", "Download/", "bluetooth/images/", "CM Browser/", "viber/media/Viber Images/", "UCDownloads/", 
        "BlackBerry/", "mobogenie/image/", "Mobogenie/image/", "Android/data/com.google.android.apps.plus/files/Pictures/",
        "S Memo/", "Photo Grid/", "相片组合/", "相片組合/", "写真グリッド/",
        "roidapp/download/", "KingsoftOffice/file/summary/preview/", "PicsArt/",
        "PicsArtCamera/", "photoartstudio/", "band/", "easyscreenshots/",
        "LINEcamera/", "360/security/screenshot/", "FaceQ/", "mobogeniemarkets/image/",
        "GOSMS/GosmsPhotos/", "baidu/ffinter/BaiduDownloads/", "CamScanner/images/",
        "MirrorPhoto/", "OGQ/BackgroundsHD/Images/", "EnjoyPhoto/",
        "photowonder/", "Vonage/Media/Vonage_Images/", "MomanCamera/", "imageneslocas/",
        "MTXX/", ".MTXX/", "DECOPIC/"
    };

    private List<String> rootPaths = null;
    
    private Handler handler = null;
    private PackageRuleStore2 ruleSource = null;
    /**
     * Keyed by directory path with a trailing separator. The key check stops one directory from
     * getting two observers when one suffix lies inside another, as "Photo/Screenshots/" inside
     * "Photo/".
     */
    Map<String, DirEventObserver> observers;
    ThreadPoolExecutor executor = null;
    /**
     * Last path seen in a MOVED_FROM event, shared by all observer threads and read when a
     * directory arrives with MOVED_TO.
     */
    private String currentDir = "";
    
    private PictureFileFilter fileFilter = null;
    
	public static int maxWatchCount = 960;
	int eventMask;
    
    /**
     * The value of maxWatchCount is what gets passed on as the FileObserver event mask.
     */
    public PictureDirWatcher(Handler handler, PackageRuleStore2 ruleSource, List<String> rootPaths) {
    	this(maxWatchCount, handler, ruleSource, rootPaths);
    }
    
	private PictureDirWatcher(int eventMask, Handler handler,
			PackageRuleStore2 ruleSource, List<String> rootPaths) {
		this.eventMask = eventMask;
		this.handler = handler;
		this.ruleSource = ruleSource;
		this.rootPaths = rootPaths;
		this.fileFilter = new PictureFileFilter();
	}

    public synchronized void startWatching2() {
        // A non-null map means watching is already on, so a second call without stopWatching in
        // between does nothing.
        boolean shouldStart = observers == null && ruleSource != null && rootPaths != null && !rootPaths.isEmpty();
        if (!shouldStart) {
            return;
        }
        
        if (RomUtils.isHtc()) {
            return;
        }
        KLog.info(KLogFeature.alone, "文件变化监控开始, startWatching");
        Stack<String> dirStack = new Stack<String>();
        Collection<PackageRule> rules = ruleSource.getAllRules();
        if (observers != null) {
            observers.clear();
        }
        observers = null;
        observers = new HashMap<String, DirEventObserver>();
        // One worker thread, so delayed file checks run one after another.
        executor = (ThreadPoolExecutor) ExecutorFactory.newFixedThreadPool(1);
        
        scanPictureDirs(dirStack);
        addPackageRuleDirs(rules);
        
        // Observers start only after both scans have filled the map.
        for (DirEventObserver watcher : observers.values()) {
            if (watcher != null) {
                watcher.startWatching();
            }
        }
        KLog.info(KLogFeature.alone, "文件变化监控结束, startWatching");
    }
    
    private void scanPictureDirs(Stack<String> dirStack) {
        for (String suffix : pictureDirSuffixes) {
            if (suffix == null) {
                continue;
            }
            for (String roots : rootPaths) {
                String dirPath = roots;
                if (suffix.compareTo("/") != 0) {
                    dirPath = PathUtils.appendSeparator(dirPath + suffix);
                }

                if (new File(dirPath).exists()) {
                    dirStack.push(dirPath);
                }
            }
        }
        // Depth-first walk: each popped directory gets an observer and its visible subdirectories
        // are pushed, so every non-hidden folder below an existing suffix folder is watched.
        while (!dirStack.isEmpty()) {
            String prefix = dirStack.pop();
            if (observers == null || observers.containsKey(prefix)) {
                continue;
            }
            observers.put(prefix, new DirEventObserver(this, prefix, eventMask));
            File[] files = new File(prefix).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Names starting with "." also cover "." and "..", so the walk never enters hidden
                // folders. ".MTXX/" is still watched because it is listed as a suffix itself.
                if (!file.isDirectory() 
                        || file.getName().equals(".")
                        || file.getName().equals("..")
                        || file.getName().startsWith(".")) {
                    continue;
                }
                // 如果包含限定的目录，可以递归
                dirStack.push(PathUtils.appendSeparator(file.getPath()));
            }
        }
    }
    
    /**
     * Adds only the directories named as keys of each auto-backup rule's backup paths, without
     * recursing into them; "/" stands for the root itself and "//" is ignored.
     */
    private void addPackageRuleDirs(Collection<PackageRule> rules) {
        for (PackageRule rule : rules) {
            if (!rule.isAutoBackup()) {
                continue;
            }
            Map paths = rule.getBackupPaths();
            if (paths == null) {
                continue;
            }
            for (String suffix : (Set<String>) paths.keySet()) {
                if (suffix == null || suffix.compareTo("//") == 0) {
                    continue;
                }
                for (String roots : rootPaths) {
                    String prefix = roots;
                    if (suffix.compareTo("/") != 0) {
                        prefix = PathUtils.appendSeparator(prefix + suffix);
                    }

                    // Only directories that exist now are watched; one created later is not picked
                    // up until watching restarts.
                    if (new File(prefix).exists()) {
                        if (observers != null && !observers.containsKey(prefix)) {
                            observers.put(prefix, new DirEventObserver(this, prefix, eventMask));
                        }
                    }
                }
            }
        }
    }
    
    public synchronized void stopWatching() {
        if (observers != null) {
            final Iterator<Map.Entry<String, DirEventObserver>> entries = observers.entrySet().iterator();
            while (entries.hasNext()) {
                final Map.Entry<String, DirEventObserver> entry = entries.next();
                DirEventObserver watcher = entry.getValue();
                watcher.stopWatching();
            }
            // Clearing and nulling the map lets startWatching2 run again. Delayed tasks already
            // posted on the handler are not removed and still fire afterwards.
            observers.clear();
            observers = null;
            
            try {
                if (executor != null) {
                	executor.shutdownNow();
                	// shutdownNow interrupts the running task and drops queued ones; the wait then
                	// blocks until the worker has exited.
                	executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
                }
            	executor = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

        }
    }
    
    /**
     * Runs on the observers' own threads and is not synchronized. CREATE and MOVED_TO mark the
     * file as added; other events leave removeFile false.
     */
    public final void dispatchEvent(int event, String path) {
        if (handler == null) {
            return;
        }
        
        boolean removeFile = false;
        
        if ((event & FileObserver.CREATE) == FileObserver.CREATE 
                || (event & FileObserver.MOVED_TO) == FileObserver.MOVED_TO) {
            removeFile = true;
        }
        
        // Example: moving folder "a" from DCIM to Pictures gives MOVED_FROM ".../DCIM/a" here,
        // then MOVED_TO ".../Pictures/a". That second event also schedules the pictures' old paths
        // under the remembered folder. The MOVED_FROM only arrives if the source folder is
        // watched.
        if ((event & FileObserver.MOVED_FROM) == FileObserver.MOVED_FROM) {
            currentDir = path;
        }
        
        final File file = new File(path);
        // A deleted or moved-away path no longer exists, so it is treated as a file and judged by
        // its extension alone.
        if (file.isDirectory()) {
            // 如果是目录，对其中的图片文件延时处理
            try {
                // Only pictures directly inside the directory are scheduled, and no observer is
                // added for it. If listFiles returns null, the exception is swallowed and nothing
                // is scheduled.
                File[] files = file.listFiles(fileFilter);
                for (File thumb : files) {
                	DelayedFileTask task = new DelayedFileTask(this, thumb, removeFile);
                	handler.postDelayed(task, 30 * 1000L); // 延时30s
                }
                
                if ((event & FileObserver.MOVED_TO) == FileObserver.MOVED_TO) {
                    for (File thumb : files) {
                        String fileName = thumb.getName();
                        final String filePath = PathUtils.joinPath(currentDir, fileName);
                        File temp = new File(filePath);
                    	DelayedFileTask task = new DelayedFileTask(this, temp, removeFile);
                    	handler.postDelayed(task, 30 * 1000L); // 延时30s
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // 如果是图片，notifyMediaScanner
            if (PictureFileFilter.isPictureFile(path)) {
            	DelayedFileTask task = new DelayedFileTask(this, file, removeFile);
            	handler.postDelayed(task, 30 * 1000L); // 延时30s
            }
        }
    }


}
