/*
 * Sends one restore event per picture category from a map of code to count, stamping each event
 * with the restore type and the restore key set beforehand. After the loop the type goes back to 2
 * and the per-entry fields are cleared. The key stays until setRestoreKey changes it.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class PictureRestoreReport {
    private static final PictureRestoreReport instance = new PictureRestoreReport();
    private Context context = null;
    private byte restoreType = 2;
    private String pictureCode = "";
    private short pictureCount = 0;
    private String restoreKey = "";

    private PictureRestoreReport() {
        context = AppContextHolder.context;
    }

    public static PictureRestoreReport getInstance() {
        return instance;
    }

    public final void resetRestoreType() {
        restoreType = 2;
    }

    public final void setRestoreKey(String key) {
        restoreKey = key;
    }
    
    public final void reportPictures(Map<String, Integer> pictures) {
        // A null or empty map sends nothing and leaves every field as it was.
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        int pictureCount_tmp;
        Iterator<Entry<String, Integer>> iter = pictures.entrySet().iterator();
        // Each map entry produces its own event, so a map with three codes sends three events.
        while (iter.hasNext()) {
            Entry<String, Integer> entry = iter.next();
            // Unboxing throws NullPointerException if a count in the map is null.
            pictureCount_tmp = entry.getValue();
            pictureCode = entry.getKey();
            // Narrowed to short, so counts above 32767 wrap; for example, 40000 is sent as -25536.
            pictureCount = (short) pictureCount_tmp;
            
            Map<String, String> masks = new HashMap<String, String>();
            masks.put("restore_type", "" + restoreType);
            masks.put("picture_code", pictureCode);
            masks.put("picture_count", "" + pictureCount);
            masks.put("restore_key", restoreKey);
            InfocInitializer.report(masks, "cmb_restore_picture", false);
        }
        
        // report之后将variable先进行初始化
        restoreType = 2;
        pictureCode = "";
        pictureCount = 0;
    }
}
