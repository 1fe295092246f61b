/*
 * Gson-mapped model holding two strings, adds and index; inside a Rule it is decoded from the JSON
 * object under the "add" key.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AddRule
{
  @Expose
  @SerializedName("addsSring")
  private String adds;

  @Expose
  @SerializedName("index")
  private String index;

  public final String getAdds()
  {
    return this.adds;
  }

  public final String getIndex()
  {
    return this.index;
  }

  public final void setAdds(String paramString)
  {
    this.adds = paramString;
  }

  public final void setIndex(String paramString)
  {
    this.index = paramString;
  }
}
