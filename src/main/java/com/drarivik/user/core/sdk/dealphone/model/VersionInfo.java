/*
 * Read-only Gson model of three version-related strings. It has no setters or constructor logic,
 * so only Gson's reflection fills its fields, and each one stays null when its key is absent from
 * the JSON.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionInfo
{
  @Expose
  @SerializedName("exampleTimeVer")
  private String exampleTimeVer;

  @Expose
  @SerializedName("timeVer")
  private String timeVer;

  @Expose
  @SerializedName("dealPhoneSign")
  private String dealPhoneSign;

  public final String getTimeVer()
  {
    return this.timeVer;
  }

  public final String getExampleTimeVer()
  {
    return this.exampleTimeVer;
  }

  public final String getDealPhoneSign()
  {
    return this.dealPhoneSign;
  }
}
