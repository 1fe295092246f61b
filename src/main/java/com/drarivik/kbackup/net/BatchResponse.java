/*
 * Collects the outcome of a batch request: besides the error code and message inherited from
 * ErrorInfo, it gathers succeeded and failed names in arrival order, plus an optional time string.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.net.request.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

final class BatchResponse extends ErrorInfo
{
  final BackupClient client;
  private List<String> successes = new ArrayList<>();
  private List<String> failures = new ArrayList<>();
  private String time = null;

  private BatchResponse(BackupClient paramBackupClient)
  {
    this.client = paramBackupClient;
  }

  BatchResponse(BackupClient paramBackupClient, byte paramByte)
  {
    this(paramBackupClient);
  }

  public final void addSuccess(String paramString)
  {
    this.successes.add(paramString);
  }

  public final List<String> getSuccesses()
  {
    // Returns the live list, not a copy, so changes made by the caller show up in this response.
    return this.successes;
  }

  public final void addFailure(String paramString)
  {
    this.failures.add(paramString);
  }

  public final void setTime(String paramString)
  {
    this.time = paramString;
  }

  public final String getTime()
  {
    return this.time;
  }
}
