/*
 * Collects a directory, a found directory and a flag on one shared instance and sends them as a
 * single event when report is called. Setters must run before report, which then returns dir,
 * version and flag to their starting values.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class DirUnknownReport {
    private static final DirUnknownReport instance = new DirUnknownReport();
    private String dir;
    private String foundDir;
    private byte dirFlag = 1;
    private byte version = 1;

    public static DirUnknownReport getInstance() {
        return instance;
    }

    public final void setDir(String dir) {
        this.dir = dir;
    }

    public final void setFoundDir(String foundDir) {
        this.foundDir = foundDir;
    }

    public final void setDirFlag(byte dirFlag) {
        this.dirFlag = dirFlag;
    }

    public final void report() {
        Map<String, String> masks = new HashMap<String, String>();
        masks.put("dir", this.dir);
        masks.put("found_dir", this.foundDir);
        masks.put("df", "" + this.dirFlag);
        masks.put("v", "" + this.version);
        InfocInitializer.report(masks, "cmb_media_image_dirunkown", false);

        // foundDir is not cleared here, so a later report that skips setFoundDir sends the
        // previous value again. dir becomes an empty string rather than null.
        this.dir = "";
        this.version = 1;
        this.dirFlag = 1;
    }
}
