/*
 * Supplies a size ratio and an index for the current list position.
 */
package com.drarivik.kbackup.videomove;

/**
 * 提供当前列表位置的大小比率和索引
 */
public interface SizeProvider {
    public float getRatio();

    public int getIndex();
}
