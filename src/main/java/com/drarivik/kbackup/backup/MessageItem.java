/*
 * Holds one message's title, body, sender, receiver and time as plain strings. None of them has an
 * initial value, so each getter returns null until set.
 */
package com.drarivik.kbackup.backup;

public final class MessageItem
  extends CloudItem
{
  private String receiver;
  private String sender;
  private String time;
  private String title;
  private String body;

  public final String getTitle()
  {
    return this.title;
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  public final String getBody()
  {
    return this.body;
  }

  public final void setBody(String body)
  {
    this.body = body;
  }

  public final String getSender()
  {
    return this.sender;
  }

  public final void setSender(String sender)
  {
    this.sender = sender;
  }

  public final String getReceiver()
  {
    return this.receiver;
  }

  public final void setReceiver(String receiver)
  {
    this.receiver = receiver;
  }

  public final String getTime()
  {
    return this.time;
  }

  public final void setTime(String time)
  {
    this.time = time;
  }

  /**
   * Joins the fields with no separator, and null fields print as "null".
   */
  @Override
  public final String toString()
  {
    return this.title + this.body + this.sender + this.receiver + this.time;
  }

  /**
   * Every message counts as 512, whatever its content.
   */
  @Override
  public final long getSize()
  {
    return 512L;
  }
}
