/*
 * One row of the auto-backup list: its title, a type (the adapter reads 0 as a section header and
 * 1 as a selectable child) and the checked flag that the row's checkbox toggles.
 */
package com.drarivik.kbackup.activity;

final class AutoBackupItem {

    public String title;
    public int type;
    public int position;
    public boolean checked;

    private AutoBackupItem(final SelectAutoBackupItemsActivity activity) {
        this.activity = activity;
    }

    // Package-visible constructor used by the enclosing activity.
    AutoBackupItem(final SelectAutoBackupItemsActivity activity, final byte unused) {
        this(activity);
    }

    final SelectAutoBackupItemsActivity activity;
}
