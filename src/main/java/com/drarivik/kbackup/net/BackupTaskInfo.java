/*
 * Holds the name, size, timestamp and file list of one backup task as plain mutable fields, set
 * and read through accessors with no checks.
 */
package com.drarivik.kbackup.net;

public final class BackupTaskInfo
{
  private String name;
  private long size;
  private long timestamp;
  /**
   * Stays null until setFiles is called, so getFiles can return null.
   */
  private String[] files = null;

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final long getSize()
  {
    return this.size;
  }

  public final void setSize(long paramLong)
  {
    this.size = paramLong;
  }

  public final long getTimestamp()
  {
    return this.timestamp;
  }

  public final void setTimestamp(long paramLong)
  {
    this.timestamp = paramLong;
  }

  public final String[] getFiles()
  {
    return this.files;
  }

  public final void setFiles(String[] paramArrayOfString)
  {
    this.files = paramArrayOfString;
  }
}
