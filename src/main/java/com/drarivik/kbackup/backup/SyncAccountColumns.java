/*
 * Account name, account type and dirty-flag column names: the plain names from API 14, and the
 * sync-prefixed names before it.
 */
package com.drarivik.kbackup.backup;

import android.os.Build;

public abstract interface SyncAccountColumns
{
  public static final String accountNameColumn = Build.VERSION.SDK_INT >= 14 ? "account_name" : "_sync_account";
  public static final String accountTypeColumn = Build.VERSION.SDK_INT >= 14 ? "account_type" : "_sync_account_type";
  public static final String dirtyColumn = Build.VERSION.SDK_INT >= 14 ? "dirty" : "_sync_dirty";
}
