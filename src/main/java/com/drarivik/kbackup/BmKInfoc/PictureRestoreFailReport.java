/*
 * Sends one event per failed picture restore. The event carries device brand and model, the ROM
 * display string, the engine code and message, the file path, and the restore key currently held
 * by RestoreFailReport.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.os.Build;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class PictureRestoreFailReport {

    /**
     * Synchronized, so calls on this object run one at a time.
     */
    public synchronized final void reportPictureFail(int code, String msg, String filepath) {
        
        Map<String, String> masks = new HashMap<String, String>();

        String model = "", rom = "";
        DeviceInfo.getInstance();
        // Builds "brand model" joined by one space; brand B and model M give "B M".
        model = DeviceInfo.getBrand();
        model += " ";
        DeviceInfo.getInstance();
        model += DeviceInfo.getModel();
        rom = Build.DISPLAY;

        masks.put("model", "" + model);
        masks.put("rom", "" + rom);
        masks.put("engine_code", "" + code);
        masks.put("engine_msg", msg);
        masks.put("filepath", filepath);
        // The key must be read before RestoreFailReport.report runs, because that method clears it
        // to an empty string.
        masks.put("restore_key", RestoreFailReport.getInstance().getRestoreKey());

        InfocInitializer.report(masks, "cmb_pic_restore_fail", false);
    }
}
