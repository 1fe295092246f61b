/*
 * Tracks which of a known number of videos are selected without storing every one. The status
 * names a baseline, and the two maps in CheckSelection hold the exceptions with their sizes.
 * Counts and total size come from the baseline plus or minus those entries. check records a video
 * as unselected and uncheck records it as selected, while selectAll clears both maps and switches
 * to the all-selected baseline. Map keys are the video id cast to int, which keeps only its low 32
 * bits.
 */
package com.drarivik.kbackup.videomove;

import com.drarivik.kbackup.aidl.Video;

/**
 * 视频勾选管理器
 */
final public class VideoCheckManager {
    private long count;       //项目总数
    private long totalSize;   //项目总大小
    public CheckSelection selection = null;  //选择记录

    public VideoCheckManager(long videoCount, long totalSize) {
        this.count = videoCount;
        this.totalSize = totalSize;
        // A fresh record starts with both maps empty.
        selection = new CheckSelection();
        CheckView.CheckStatus status = CheckView.CheckStatus.NOT_ALL_CHECK;
        if (0L == 0) status = CheckView.CheckStatus.NOT_CHECK;
        else if (0L == videoCount) status = CheckView.CheckStatus.ALL_CHECK;
        selection.status = status;
    }

    /**
     * 将视频记入已选记录
     *
     * @param video 视频对象，其大小记入选择记录
     * @return 选择记录对象
     */
    public CheckSelection uncheck(Video video) {
        if (selection == null) return selection;
        int key = (int) video.getId();

        // Each branch puts the video on the selected side for the current baseline. Under
        // ALL_CHECK, removing it from the unselected map is enough, because absence already means
        // selected.
        switch (selection.status) {
            case ALL_CHECK:
                selection.unselectedSizes.delete(key);
                break;
            case NOT_ALL_CHECK:
                selection.selectedSizes.put(key, video.getSize());
                selection.unselectedSizes.remove(key);
                break;
            case NOT_CHECK:
                selection.selectedSizes.put(key, video.getSize());
                break;
        }

        return selection;
    }

    /**
     * 将视频记入未选记录
     *
     * @param video
     */
    public void check(Video video) {
        // A null video is ignored here.
        if (video == null) return;
        int key = (int) video.getId();

        switch (selection.status) {
            case ALL_CHECK:
                selection.unselectedSizes.put(key, video.getSize());
                break;
            case NOT_ALL_CHECK:
                selection.selectedSizes.remove(key);
                selection.unselectedSizes.put(key, video.getSize());
                break;
            case NOT_CHECK:
                selection.selectedSizes.remove(key);
                break;
        }

    }

    public void selectAll() {
        clearSelection();
        selection.status = CheckView.CheckStatus.ALL_CHECK;
    }

    /**
     * 判断指定项目是否处于选中状态
     *
     * @param video
     * @return true已选，false未选，null无记录
     */
    public Boolean isChecked(Video video) {
        int key = (int) video.getId();
        switch (selection.status) {
            case ALL_CHECK:
                // Under the all-selected baseline, a video is selected unless it is listed as
                // unselected.
                return selection.unselectedSizes.get(key, null) == null;
            case NOT_ALL_CHECK:
                if (selection.selectedSizes.get(key) != null)
                    return true;
                if (selection.unselectedSizes.get(key) != null) return false;
                // null means neither map mentions the video under the mixed status.
                return null;
            case NOT_CHECK:
                return selection.selectedSizes.get(key) != null;
        }

        return null;
    }

    /**
     * 返回已选择的项目的总大小
     *
     * @return 总的项目大小，long类型
     */
    public long getSelectedSize() {
        long rt = 0;
        switch (selection.status) {
            case ALL_CHECK:
                // Example: totalSize 1000 with unselected sizes 200 and 100 gives 700.
                rt = totalSize;
                for (int i = 0, count = selection.unselectedSizes.size(); i < count; i++) {
                    rt -= selection.unselectedSizes.valueAt(i);
                }
                break;
            case NOT_ALL_CHECK:
                for (int i = 0, count = selection.selectedSizes.size(); i < count; i++) {
                    rt += selection.selectedSizes.valueAt(i);
                }
                for (int i = 0, count = selection.unselectedSizes.size(); i < count; i++) {
                    rt -= selection.unselectedSizes.valueAt(i);
                }
                break;
            case NOT_CHECK:
                for (int i = 0, count = selection.selectedSizes.size(); i < count; i++) {
                    rt += selection.selectedSizes.valueAt(i);
                }
                break;
        }
        return rt;
    }

    //得到当前的已选数量
    public long getSelectedCount() {
        long rt = 0;
        switch (selection.status) {
            case ALL_CHECK:
                // Example: count 10 with two unselected entries gives 8.
                return count - selection.unselectedSizes.size();
            case NOT_ALL_CHECK:
                return rt + selection.selectedSizes.size() - selection.unselectedSizes.size();
            case NOT_CHECK:
                return selection.selectedSizes.size();
        }
        return rt;
    }

    public long getCount() {
        return count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void clearSelection() {
        selection.unselectedSizes.clear();
        // The status is left unchanged, so after clearing, ALL_CHECK counts every video as
        // selected and NOT_CHECK counts none.
        selection.selectedSizes.clear();
    }

}
