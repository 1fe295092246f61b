/*
 * Gson-mapped top-level configuration record: a name, three version strings and a list of
 * CountryInfo entries, each of which carries its own rule lists. Gson fills the fields by
 * reflection, so the setters are only for code that builds or edits an entry by hand.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigEntry
{
  @Expose
  @SerializedName("exampleTimeVer")
  private String exampleTimeVer;

  @Expose
  @SerializedName("name")
  private String name;

  @Expose
  @SerializedName("timeVer")
  private String timeVer;

  @Expose
  @SerializedName("ver")
  private String ver;

  /**
   * Stays null when the JSON has no "country" key, so callers of getCountry must check for null
   * before iterating.
   */
  @Expose
  @SerializedName("country")
  private List<CountryInfo> country = null;

  public final List<CountryInfo> getCountry()
  {
    return this.country;
  }

  public final String getTimeVer()
  {
    return this.timeVer;
  }

  public final void setCountry(List<CountryInfo> paramList)
  {
    this.country = paramList;
  }

  public final void setExampleTimeVer(String paramString)
  {
    this.exampleTimeVer = paramString;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final void setTimeVer(String paramString)
  {
    this.timeVer = paramString;
  }

  public final void setVer(String paramString)
  {
    this.ver = paramString;
  }
}
