/*
 * Base holding an int id, -1 until set, and a protected name that subclasses reach directly.
 */
package com.drarivik.user.core.net.model;

public class BaseRecord
{
  protected int id = -1;
  protected String name = null;
  
  public final void setId(int id)
  {
    this.id = id;
  }

  public final int getId()
  {
    return id;
  }
}
