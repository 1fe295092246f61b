/*
 * In-memory form of one blocklist row as BlockDao reads and writes it.
 */
package com.drarivik.kbackup.net.d.task;

public final class BlockRecord {
    public int taskId;
    public int number;
    public long fileOffset;
    public long fileSize;
    public long transferSize;//该块已传输的大小
    public String md5;
    public int finish;
    public String[] urls;
    public int type;

    public BlockRecord() {
        taskId = 0;//对应的任务ID
        // Defaults are number -1, finish 1, type 1 and an empty md5 string, which BlockTask copies
        // as they stand.
        number = -1;
        fileOffset = 0;
        fileSize = 0;
        transferSize = 0;
        finish = 1;
        urls = null;
        md5 = "";
        type = 1;
    }
}
