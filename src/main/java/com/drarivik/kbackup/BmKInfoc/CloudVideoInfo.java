/*
 * Plain mutable holder for the save-more flag, the detail and delete counts and the click byte,
 * which CloudVideoStat copies in its constructor. It does no validation, so negative counts pass
 * through unchanged.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class CloudVideoInfo {
    private boolean isSaveMore = false;
    private int detailNum = 0;
    private int deleteNum = 0;
    private byte click = 0;

    public final boolean isSaveMore() {
        return this.isSaveMore;
    }

    public final void setSaveMore(boolean z) {
        this.isSaveMore = z;
    }

    public final int getDetailNum() {
        return this.detailNum;
    }

    public final void setDetailNum(int i) {
        this.detailNum = i;
    }

    public final int getDeleteNum() {
        return this.deleteNum;
    }

    public final void setDeleteNum(int i) {
        this.deleteNum = i;
    }

    public final byte getClick() {
        return this.click;
    }

    public final void setClick(byte b) {
        this.click = b;
    }
}
