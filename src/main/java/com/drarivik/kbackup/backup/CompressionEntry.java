/*
 * Holds one compressed-picture record (a name, a size and an optional path) and turns it into a
 * JSON object or a pipe-separated text form; the JSON keys "name", "size" and "path" are the ones
 * PictureCompressionConfigHandler reads back.
 */
package com.drarivik.kbackup.backup;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class CompressionEntry
{
  private String name;
  private String path;
  private long size;
  
  /**
   * The handler argument is not kept, so an entry depends on nothing but its three fields.
   */
  CompressionEntry(PictureCompressionConfigHandler paramPictureCompressionConfigHandler) {}
  
  public final String getName()
  {
    return this.name;
  }
  
  public final String getPath()
  {
    return this.path;
  }
  
  public final long getSize()
  {
    return this.size;
  }
  
  public final void setName(String paramString)
  {
    this.name = paramString;
  }
  
  public final void setPath(String paramString)
  {
    this.path = paramString;
  }
  
  public final void setSize(long paramLong)
  {
    this.size = paramLong;
  }
  
  public final JSONObject toJson()
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject();
    String str = this.name;
    localJSONObject.put("name", str);
    long l = this.size;
    localJSONObject.put("size", l);
    String str2 = this.path;
    boolean bool = TextUtils.isEmpty(str2);
    // "path" is written only when it is non-empty, so an entry with a null or empty path gives
    // just name and size, and reading it back leaves the path null.
    if (!bool)
    {
      String str3 = this.path;
      localJSONObject.put("path", str3);
    }
    return localJSONObject;
  }
  
  public final String toString()
  {
    // Example: name "a.jpg", size 12, no path gives "name:a.jpg|size:12|path:null".
    return new StringBuffer().append("name:").append(this.name).append("|").append("size:").append(this.size)
        .append("|").append("path:").append(this.path).toString();
  }
}
