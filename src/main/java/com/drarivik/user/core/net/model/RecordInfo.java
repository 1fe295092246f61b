/*
 * Same id-and-name holder as BaseRecord but with private fields; id starts at -1 and name has a
 * setter only.
 */
package com.drarivik.user.core.net.model;

public class RecordInfo
{
  private int id = -1;
  private String name = null;
  
  public final void setId(int id)
  {
    this.id = id;
  }

  public final int getId()
  {
    return id;
  }

  public final void setName(String name)
  {
    this.name = name;
  }
}
