/*
 * Callbacks the task list sends to its host. InitListTask calls onCountChanged after every load,
 * and calls onModeChanged only when the load had initData set.
 */
package com.drarivik.kbackup.tasklist;

import android.os.Bundle;

public interface TaskListListener {
    void onListReady();

    void onCountChanged(int pendingCount);

    void onItemChanged(int groupId, MediaItem item);

    void onStateRestored(Bundle bundle);

    void onModeChanged(boolean isBackupMode, boolean isBackuping);

    void onShow();

    void onHide();

    void onClear();
}
