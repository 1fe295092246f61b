/*
 * A DetailItem with the text, name, photo path and thread id of one SMS row.
 */
package com.drarivik.kbackup.adapter;

public final class SmsDetailItem extends DetailItem {
    public String content;
    public String name;
    public String photoPath;
    public long threadId;
}
