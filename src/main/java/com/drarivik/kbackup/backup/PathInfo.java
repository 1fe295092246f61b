/*
 * Mutable holder for a directory, a name and a path; each starts as an empty string rather than
 * null.
 */
package com.drarivik.kbackup.backup;

public final class PathInfo
{
  private String dir = "";
  private String name = "";
  private String path = "";
  
  public final void setDir(String paramString)
  {
    this.dir = paramString;
  }
  
  public final void setName(String paramString)
  {
    this.name = paramString;
  }
  
  public final void setPath(String paramString)
  {
    this.path = paramString;
  }
}
