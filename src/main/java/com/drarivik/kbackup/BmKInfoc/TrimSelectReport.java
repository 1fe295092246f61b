/*
 * Gathers the values from the trim selection screen into one shared object and sends them as a
 * "cmb_trim_select" event. The values are an access code, a first-trim flag, total and selected
 * sizes and counts, a stay time, three click flags, and button and remind codes. The setters may
 * be called in any order before reportTrimSelect, which then resets every field to its starting
 * value. The boolean flags are sent inverted: true becomes 0 and false becomes 1.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class TrimSelectReport {

    public static TrimSelectReport getInstance() {
        return instance;
    }

    public void reportTrimSelect() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("access", String.valueOf(access));
        map.put("first_trim", (firstTrim ? 0 : 1) + "");
        map.put("bulk_all", bulkAll + "");
        map.put("bulk_select", bulkSelect + "");
        map.put("count_all", countAll + "");
        map.put("count_select", countSelect + "");
        map.put("stay_time", stayTime + "");
        map.put("click_all", (clickAll ? 0 : 1) + "");
        map.put("click_slide", (clickSlide ? 0 : 1) + "");
        map.put("click_column", (clickColumn ? 0 : 1) + "");
        map.put("button_click", String.valueOf(buttonClick));
        map.put("remind_click", String.valueOf(remindClick));

        InfocInitializer.report(map,
                "cmb_trim_select", false);

        // Reset after sending, so values from one round cannot leak into the next report.
        access = 0;
        firstTrim = false;
        bulkAll = 0;
        bulkSelect = 0;
        countAll = 0;
        countSelect = 0;
        stayTime = 0;
        clickAll = false;
        clickSlide = false;
        clickColumn = false;
        buttonClick = 0;
        remindClick = 0;
    }

    public void setAccess(byte access) {

        this.access = access;
    }

    public void setFirstTrim(boolean firstTrim) {

        this.firstTrim = firstTrim;
    }

    public void setBulkAll(long bulkAll) {

        this.bulkAll = bulkAll;
    }

    public void setBulkSelect(long bulkSelect) {

        this.bulkSelect = bulkSelect;
    }

    public void setCountAll(int countAll) {

        this.countAll = countAll;
    }

    public void setCountSelect(int countSelect) {

        this.countSelect = countSelect;
    }

    public void setStayTime(long stayTime) {

        this.stayTime = stayTime;
    }

    /**
     * Unlike the two latches below, this flag takes whatever value is passed.
     */
    public void setClickAll(boolean clickAll) {

        this.clickAll = clickAll;
    }

    /**
     * One-way latch: the slide flag, like the column flag below, can only be set to true here. It
     * returns to false only through reportTrimSelect.
     */
    public void setClickSlide() {

        this.clickSlide = true;
    }

    public void setClickColumn() {

        this.clickColumn = true;
    }

    public void setButtonClick(byte buttonClick) {

        this.buttonClick = buttonClick;
    }
    
    public void setRemindClick(byte remindClick) {
        this.remindClick = remindClick;
    }

    /**
     * Declared after the methods, but static initialization creates it before getInstance can
     * return it; the instance fields below are set as the constructor runs.
     */
    private static final TrimSelectReport instance = new TrimSelectReport();
    private byte access = 0;
    private boolean firstTrim = false;
    private long bulkAll = 0;
    private long bulkSelect = 0;
    private int countAll = 0;
    private int countSelect = 0;
    private long stayTime = 0;
    private boolean clickAll = false;
    private boolean clickSlide = false;
    private boolean clickColumn = false;
    private byte buttonClick = 0;
    private byte remindClick = 0;
}
