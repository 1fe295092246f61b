/*
 * Reports storage state and sizes. getStorageInfo(File) reads StatFs, getWritableSize first probes
 * a volume by creating and deleting a file, and sumWritableSize adds up the probed volumes of a
 * path list. getStorageSpace combines the data partition, the SD card paths and, when isEmulated
 * is false, the external SD card paths into one used and total pair. isEmulated is set once when
 * the class loads.
 */
package com.drarivik.kbackup.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class StorageUtils {
    /**
     * Codes returned by getSdCardState; hasExternalStorage compares with stateMounted, so a
     * read-only mount does not count as present.
     */
    public static int stateMounted = 1;
    public static int stateMountedReadOnly = 2;
    public static int stateUnmounted = 3;
    public static boolean isEmulated = false;
    static {
        // isEmulated ends true only when the platform reports emulated external storage and
        // checkEmulatedMounts finds no matching ext block mount; below Honeycomb it stays false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            isEmulated = Environment.isExternalStorageEmulated();
            if(isEmulated) {
                isEmulated = checkEmulatedMounts();
            }
        }
    }

    /**
     * Any state other than mounted or mounted read-only, such as removed or shared, maps to
     * stateUnmounted.
     */
    public static int getSdCardState() {
        /*
         * MEDIA_MOUNTED = "mounted"
         * MEDIA_MOUNTED_READ_ONLY = "mounted_ro"
         */
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return stateMounted;
        }

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return stateMountedReadOnly;
        }

        return stateUnmounted;
    }

    public static boolean hasExternalStorage() {
        return getSdCardState() == stateMounted;
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static boolean isExternalStorageAvailable() {
        return hasExternalStorage();
    }

    public static List<String> getSdCardPaths() {
        return new StoragePathFinder().getSdCardPaths();
    }

    public static List<String> getSdCardVolumes() {
        return getSdCardPaths();
    }

    public static StorageInfo getMountedStorageInfo() {
        return getExternalStorageInfo();
    }

    /**
     * {available, total} in bytes of the phone storage that getStorageSpace counts.
     */
    public static long[] getStorageInfo() {
        // getStorageSpace returns {used, total}, so available is total minus used: 10 used of 64
        // total gives {54, 64}.
        long[] space = getStorageSpace();
        return new long[]{space[1] - space[0], space[1]};
    }

    public static boolean hasExternalSdCard() {
        boolean ret = false;
        StoragePathFinder device = new StoragePathFinder();
        ArrayList<String> list = device.getExternalSdCardPaths();
        if (list != null && list.size() != 0) {
            ret = true;
        }
        return ret;
    }

    public static StorageInfo getSdCardSize() {
        StorageInfo out = null;
        StoragePathFinder device = new StoragePathFinder();
        ArrayList<String> list = device.getSdCardPaths();
        // A null path list gives null; otherwise the sum from sumWritableSize, which is also null
        // for an empty list.
        if (list == null) {
            return out;
        }
        out = sumWritableSize(list);
        return out;
    }

    public static StorageInfo getSdCardStorageInfo() {
        StorageInfo out = null;
        StoragePathFinder device = new StoragePathFinder();
        ArrayList<String> list = device.getExternalSdCardPaths();
        if (list == null) {
            return out;
        }
        out = sumWritableSize(list);
        return out;
    }

    private static StorageInfo sumWritableSize(ArrayList<String> list) {
        StorageInfo out = null;
        StorageInfo ret = null;

        if (list != null) {
            int i = 0;
            // The first measured path's StorageInfo becomes the running total, and later ones are
            // added into that same object. Paths whose StatFs fails are skipped, and an empty list
            // returns null.
            while (i < list.size()) {
                File file = new File(list.get(i));

                // A path that cannot be written still yields a zeroed StorageInfo from
                // getWritableSize, so it is counted but adds nothing.
                out = getWritableSize(file);
                if (out != null && ret != null) {
                    ret.totalBytes += out.totalBytes;
                    ret.availableBytes += out.availableBytes;
                    i++;
                    continue;
                }
                if (out != null) {
                    ret = out;
                }
                i++;
            }
        }

        return ret;
    }

    public static StorageInfo getExternalStorageInfo() {
    	StorageInfo out = null;
        // Null unless the primary external storage is mounted read-write; a read-only mount also
        // gives null.
        boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); //判断sd卡是否存在
        if(sdCardExist){  
        	File path = Environment.getExternalStorageDirectory();
            out = getStorageInfo(path);
        }
        return out; 
    }
    
    private static StorageInfo getWritableSize(File file) {
        StorageInfo out = new StorageInfo();
        boolean ret = false;
        try {
            // A file with a time-based name is created and deleted at once to test writability; if
            // creation fails or throws, both sizes stay zero and StatFs is not read.
            File tmp = new File(file.toString() + "/xxx_" + System.currentTimeMillis());
            ret = tmp.createNewFile();
            tmp.delete();
        } catch (Exception e) {
            e.getMessage();
        }

        if (!ret) {
            out.availableBytes = 0;
            out.totalBytes = 0;
        } else {
            out = getStorageInfo(file);
        }

        return out;
    }

    public static StorageInfo getStorageInfo(File file) {
        StorageInfo out = new StorageInfo();
        StatFs stat = null;
        try {
            String path = file.getPath(); //get path
            // A path StatFs cannot read makes the constructor throw, and then null is returned,
            // which callers treat as no storage.
            stat = new StatFs(path);
        } catch (Exception e) {
            return null;
        }

        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        // Sizes are block counts times block size: 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 bytes.
        out.totalBytes = totalBlocks * blockSize;
        out.availableBytes = availableBlocks * blockSize;

        return out;
    }

    /**
     * Returns false at the first ext filesystem on a /dev/block device mounted under /storage_int
     * or /data/media; a missing file, no match or a read error returns true.
     */
    private static boolean checkEmulatedMounts() {
        boolean ret = true;
        File file = new File("/proc/self/mounts");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader mountsReader = null;
            try {
                mountsReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                for (String line = mountsReader.readLine(); line != null; line = mountsReader.readLine()) {
                    String[] lineFiled = line.split(" ");
                    if (lineFiled != null && lineFiled.length > 3) {
                        String mountDevice = lineFiled[0];
                        String mountPoint = lineFiled[1];
                        String mountFs = lineFiled[2];
                        if (mountDevice.startsWith("/dev/block") && mountFs.startsWith("ext")
                                && (mountPoint.startsWith("/storage_int") || mountPoint.startsWith("/data/media"))) {
                            ret = false;
                            break;
                        }
                    }
                }
            }catch (Exception exception) {
                ret = true;
            }finally {
                try {
                    if (mountsReader != null) {
                        mountsReader.close();
                    }
                }catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        }
        return ret;
    }

    /**
     * Keeps mount points that appear both as vold block mounts in /proc/mounts and as dev_mount
     * entries in vold.fstab, and are writable directories. /mnt/sdcard is put into both lists, so
     * it always passes the intersection.
     */
    public static Map<String, File> getSdCardMounts() {
        // 处理与外置sd卡相关信息
        Map<String, File> rst = new HashMap<String, File>(10);

        List<String> procList = new ArrayList<String>(10);
        List<String> fstabList = new ArrayList<String>(10);

        //从 "/proc/mounts" 中获取 MountListString
        procList.add("/mnt/sdcard");
        fstabList.add("/mnt/sdcard");
        try {
            File procFile  = new File("/proc/mounts");
            if (procFile.exists()) {
                Scanner procScaner = new Scanner(procFile);
                while (procScaner.hasNext()) {
                    String line = procScaner.nextLine();
                    // Only /dev/block/vold/ lines are used, with the second space-separated field
                    // as mount point; an exception ends this file's scan but keeps paths already
                    // added.
                    if (line.startsWith("/dev/block/vold/")) {
                        String[] vals = line.split(" ");
                        String mountPath = vals[1];
                        if (!mountPath.equals("/mnt/sdcard")) {
                            procList.add(mountPath);
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //从 "/system/etc/vold.fstab" 中获取 MountListString
        try {
            File procFile  = new File("/system/etc/vold.fstab");
            if (procFile.exists()) {
                Scanner procScaner = new Scanner(procFile);
                while (procScaner.hasNext()) {
                    String line = procScaner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        String[] vals = line.split(" ");

                        // The third field of a dev_mount line is the mount point, and any ":"
                        // suffix is cut, so "/mnt/ext:sub" becomes "/mnt/ext".
                        String mountPath = vals[2];
                        if (mountPath.contains(":")) {
                            mountPath = mountPath.substring(0, mountPath.indexOf(":"));
                        }
                        if (!mountPath.equals("/mnt/sdcard")) {
                            fstabList.add(mountPath);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //取两个 MountListString 的交集
        for(int i = 0; i < procList.size(); ++i) {
            if (!fstabList.contains(procList.get(i))) {
                procList.remove(i);
                --i;
            }
        }
        fstabList.clear();

        List<String> hashList = new ArrayList<String>(10);
        for(String path : procList) {
            File f = new File(path);
            if(f.exists() && f.isDirectory() && f.canWrite()) {
                File[] items = f.listFiles();

                // The fingerprint lists each child's name hash and length, so two mount points
                // with the same content are kept once.
                String hashLine = "[";
                if (items != null) {
                    for (File item : items) {
                        hashLine += item.getName().hashCode() + ":" + item.length() + ", ";
                    }
                }
                hashLine += "]";
                if (!hashList.contains(hashLine)) { //过滤掉内容相同的重复SD卡
                    // Keys follow the count kept so far: sdCard, then externalSdCard, then
                    // sdCard_2, sdCard_3 and so on.
                    String key = "sdCard_" + rst.size();
                    if (rst.size() == 0) {
                        key = "sdCard";
                    } else if (rst.size() == 1) {
                        key = "externalSdCard";
                    }
                    hashList.add(hashLine);
                    rst.put(key, f);
                }
            }

        }
        procList.clear();

        // With no card kept, the primary external storage directory is returned under sdCard, so
        // the map is never empty.
        if (rst.isEmpty()) {
            rst.put("sdCard", Environment.getExternalStorageDirectory());
        }
        return rst;
    }

    /**
     * 获取手机存储已使用、总大小（单位：字节），内存和内置sd卡合并返回
     */
    public static long []  getStorageSpace() {
        //数据分区
        StorageInfo dataInfo = getStorageInfo(Environment.getDataDirectory());
        // sdCardInfo sums every SD card path; external SD card paths are measured only when
        // isEmulated is false, and otherwise add nothing.
        StorageInfo sdCardInfo = getSdCardSize();
        //非模拟存储时获取外置sd卡
        StorageInfo extStorageInfo =  isEmulated?null:getSdCardStorageInfo();
        long used = 0;
        long total = 0;

        if (dataInfo != null && 0 != dataInfo.totalBytes) {
            // Up to sys.memory.threshold.low bytes of free data space count as used: 5 GB free
            // with a 500 MB threshold leaves 4.5 GB free, and a missing property (0) changes
            // nothing.
            long threshold = SystemProperties.getLong("sys.memory.threshold.low", 0);
            long dataCanUse = Math.min(dataInfo.availableBytes, threshold);
            dataInfo.availableBytes -= dataCanUse;

            total += dataInfo.totalBytes;
            used += dataInfo.totalBytes - dataInfo.availableBytes;
        }

        long sdTotal = 0, sdUsed = 0;
        if (sdCardInfo != null && 0 != sdCardInfo.totalBytes) {
            sdTotal = sdCardInfo.totalBytes;
            sdUsed = sdCardInfo.totalBytes - sdCardInfo.availableBytes;

            total += sdTotal;
            used += sdUsed; //已使用直接加，过程中出现负数不影响结果
        }

        // Only the excess of the external figures over the SD card figures is added: an external
        // total of 64 GB after an SD total of 32 GB adds 32 GB, and used is handled the same way.
        if (extStorageInfo != null && 0 != extStorageInfo.totalBytes) {
            //减去已计入的sd卡部分，不要求非常准确
            total += extStorageInfo.totalBytes - sdTotal;

            long extSdUsed = extStorageInfo.totalBytes - extStorageInfo.availableBytes - sdUsed;
            used += extSdUsed;
        }

        return new long[]{used , total};

    }

}
