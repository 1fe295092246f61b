/*
 * Plain data for one bookmark row; the adapter shows title and url and loads the icon from
 * imageKey and imageUrl.
 */
package com.drarivik.kbackup.adapter;

public final class BookmarkItem extends DetailItem {
    public String title;
    public String url;

    public int visitCount;
    public int sortIndex;
    public long timestamp;

    // 下面2个是标识.
    public String imageKey;
    public String imageUrl;
    
}
