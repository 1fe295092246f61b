/*
 * Holds a response's error state from ErrorInfo plus a string map filled through putPair and read
 * through getPairs.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.net.request.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

final class MapResponse extends ErrorInfo
{
  final BackupClient client;
  private Map<String, String> pairs = new HashMap<>();

  private MapResponse(BackupClient paramBackupClient)
  {
    this.client = paramBackupClient;
  }

  MapResponse(BackupClient paramBackupClient, byte paramByte)
  {
    this(paramBackupClient);
  }

  public final void putPair(String paramString1, String paramString2)
  {
    // Pairs with a null or empty key or value are silently dropped; a repeated key replaces the
    // earlier value, as HashMap.put does.
    if ((paramString1 == null) || (paramString1.isEmpty()))
      return;
    if (paramString2 == null)
      return;
    if (paramString2.isEmpty())
      return;
    this.pairs.put(paramString1, paramString2);
  }

  public final Map<String, String> getPairs()
  {
    return this.pairs;
  }
}
