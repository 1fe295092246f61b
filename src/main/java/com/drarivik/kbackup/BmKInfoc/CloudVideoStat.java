/*
 * Takes a snapshot of a CloudVideoInfo when it is built and sends that snapshot as the
 * cmb_cloud_video event. The fields are copied primitives, so later changes to the info object do
 * not reach a stat that already exists.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CloudVideoStat {
    private byte click = 0;
    private int deleteNum = 0;
    private int detailNum = 0;
    private boolean isSaveMore = false;

    public CloudVideoStat(CloudVideoInfo cloudVideoInfo) {
        // A null info fails here, at construction, rather than later at report time.
        if (cloudVideoInfo == null) {
            throw new NullPointerException("create BmKInfoc_Cloud_Video");
        }
        this.isSaveMore = cloudVideoInfo.isSaveMore();
        this.detailNum = cloudVideoInfo.getDetailNum();
        this.deleteNum = cloudVideoInfo.getDeleteNum();
        this.click = cloudVideoInfo.getClick();
    }

    public final void report() {
        Map hashMap = new HashMap();
        // The flag is inverted: true is sent as 0 and false as 1.
        hashMap.put("is_savemore", new StringBuilder().append(this.isSaveMore ? 0 : 1).toString());
        hashMap.put("detail_num", new StringBuilder().append(this.detailNum).toString());
        // Negative delete counts are clamped to 0, so -3 is sent as 0; detail_num is sent without
        // any clamping.
        hashMap.put("delete_num", new StringBuilder().append(this.deleteNum < 0 ? 0 : this.deleteNum).toString());
        hashMap.put("click", new StringBuilder().append((int) this.click).toString());
        InfocInitializer.report(hashMap, "cmb_cloud_video", false);
    }
}
