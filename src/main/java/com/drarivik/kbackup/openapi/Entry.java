package com.drarivik.kbackup.openapi;

/**
 * 记录类型定义
 */
public interface Entry extends Record {
}
