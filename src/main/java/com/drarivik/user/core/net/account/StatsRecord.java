/*
 * Holds a count and a start and end time, each set through its own setter; all three start at
 * zero.
 */
package com.drarivik.user.core.net.account;

public final class StatsRecord
{
  private int count = 0;
  private long startTime;
  private long endTime;
  
  public StatsRecord()
  {
	  
  }
  
  public final void setCount(int count)
  {
    this.count = count;
  }

  public final void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public final void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
}
