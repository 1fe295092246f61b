/*
 * Callbacks DownloadManager2 fires: per-path end codes, per-path progress, overall completion.
 */
package com.drarivik.kbackup.net.transfer;

public abstract interface DownloadListener2
{
  public abstract void onAllEnd();
  
  public abstract void onPathEnd(String paramString, int paramInt);
  
  public abstract void onPathProgress(String paramString, long paramLong1, long paramLong2);
}
