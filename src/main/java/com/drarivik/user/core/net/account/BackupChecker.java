/*
 * Keeps a Context and its own CloudHttpClient, created in the constructor, next to two fixed
 * endpoint URLs built on the client's shared v1 base path.
 */
package com.drarivik.user.core.net.account;

import android.content.Context;

import com.drarivik.user.core.net.http.CloudHttpClient;

public final class BackupChecker
{
  private static final String CHECK_USER_URL = CloudHttpClient.baseUrlV1 + "/check_user";
  private static final String BACKUP_VERSIONS_URL = CloudHttpClient.baseUrlV1 + "/backup-versions";

  private Context context = null;
  private CloudHttpClient httpClient = null;
  
  public BackupChecker(Context context)
  {
    this.context = context;
    this.httpClient = new CloudHttpClient();
  }
}
