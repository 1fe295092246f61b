/*
 * Computes two constants once, when the class loads. The first is the CM_Backup folder under the
 * device's pictures directory, which is created if absent. The second is a cache size limit
 * derived from the maximum heap.
 */
package com.drarivik.kbackup.define.sdk;

import android.os.Environment;

import java.io.File;

public final class KPictureDef extends BaseDef {
	
    public static final int maxCacheSize;

    public static final String cmBackupDir;

    static {
    	StringBuilder sbd = new StringBuilder();
    	
    	// Reuse an existing pictures folder, whatever its case, else fall back to "Pictures"
    	File file;
        String str2 = Environment.getExternalStorageDirectory().getPath();
        file = new File(str2, "PICTURES");
        if (file.exists() && file.isDirectory()) {
        	str2 = file.getPath();
        } else {
        	file = new File(str2, "pictures");
            if (file.exists() && file.isDirectory()) {
            	str2 = file.getPath();
            } else {
            	str2 = new File(str2, "Pictures").getPath();
            }
        }
        
        // mkdirs also creates a missing Pictures folder on the way, since the fallback path may
        // not exist yet.
        cmBackupDir = sbd.append(str2).append(File.separator).append("CM_Backup").toString();
        file = new File(cmBackupDir);
        if (!file.exists()) {
        	file.mkdirs();
        }
        // A quarter of the heap, kept between 5 MB and 30 MB
        long i = Runtime.getRuntime().maxMemory() / 4L;
        // Example: a 256 MB heap gives 64 MB, which is lowered to the 30 MB ceiling (0x1e00000). A
        // 16 MB heap gives 4 MB, which is raised to the 5 MB floor (0x500000).
        if (i > 0x1e00000) {
        	i = 0x1e00000;
        }
        else
        if (i < 0x500000) {
        	i = 0x500000;
        }
        // After clamping, the value is at most 30 MB, so the cast to int cannot overflow.
        maxCacheSize = (int) i;
    }
}
