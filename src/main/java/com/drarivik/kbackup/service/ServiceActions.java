/*
 * Holds the intent action strings that the core service uses to start itself and to filter its
 * broadcasts.
 */
package com.drarivik.kbackup.service;

public final class ServiceActions
{
  public static String coreServiceAction = "com.drarivik.kbackup.service.action.CoreService";
  public static String dumpUploadAction = "com.drarivik.kbackup.service.action.DumpUpload";
  /**
   * Intents with this action must carry a "PATH" string extra naming the tree to delete.
   */
  public static String deleteDirAction = "com.drarivik.kbackup.service.action.DeleteDir";
  public static String setAutoBackupTimeAction = "com.drarivik.kbackup.service.action.SetAutoBackupTime";
  public static String setAutoUpdateTimeAction = "com.drarivik.kbackup.service.action.SetAutoUpdateTime";
  public static String showNotificationTreeDateAction = "com.drarivik.kbackup.service.action.ShowNotifictionTreeDate";
}
