/*
 * Sends a user behavior value and a floor value as one event, then resets both to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class WallpaperReport {
    public final static WallpaperReport instance = new WallpaperReport();
    /**
     * These fixed strings are used as the map keys in report.
     */
    private String behaviorKey = "user_behavior";
    private String floorKey = "floor";
    private byte behaviorValue = 0;
    private short floorValue = 0;

    public static WallpaperReport getInstance() {
        return instance;
    }

    public final void setBehaviorValue(int value) {
        // Narrowed to byte, so 300 is stored as 44.
        this.behaviorValue = (byte) value;
    }

    public final void setFloorValue(int value) {
        // Narrowed to short, so 70000 is stored as 4464.
        this.floorValue = (short) value;
    }

    public final void report() {
        Map<String, String> masks = new HashMap<String, String>();
        masks.put(this.behaviorKey, "" + this.behaviorValue);
        masks.put(this.floorKey, "" + this.floorValue);
        InfocInitializer.report(masks, "cmb_profile_wallpaper", true);

        this.behaviorValue = 0;
        this.floorValue = (short) 0;
    }
}
