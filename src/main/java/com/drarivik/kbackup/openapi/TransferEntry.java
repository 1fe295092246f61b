/*
 * Transfer-queue record that adds an id, a source and a uri; RecordHelper assigns its ids.
 */
package com.drarivik.kbackup.openapi;

/**
 * 传输队列记录类型定义
 */
public interface TransferEntry extends Record {

    long getTimestamp();
    //总是单调递增的记录id
    void setId(long id);

    void setSource(String source);
    //媒体文件地址
    String getUri();
}
