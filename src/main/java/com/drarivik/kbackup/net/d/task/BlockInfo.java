/*
 * Mutable holder for one block's type, byte offset, size, md5 string and URLs, with a toString
 * that prints all five fields.
 */
package com.drarivik.kbackup.net.d.task;

import java.util.Arrays;

public final class BlockInfo {
    public String md5;
    public long offset;
    public long size;
    public int type;
    public String[] urls;

    public BlockInfo() {
        type = 0;
        offset = 0;
        size = 0;
        urls = null;
        md5 = "";
    }

    public final String toString() {
        return "{type="+type+",offset="+offset+",size="+size+",md5="+md5+",url="+Arrays.toString(urls)+"}";
    }
}
