/*
 * Read-only view of finished items against a total, with a percentage helper.
 */
package com.drarivik.kbackup.openapi;

/**
 * 进度
 */
public interface Progress {

    int getTotal();

    int getDone();

    int percentOf(long total);
}
