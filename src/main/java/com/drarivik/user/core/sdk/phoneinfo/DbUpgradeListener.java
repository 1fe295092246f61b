package com.drarivik.user.core.sdk.phoneinfo;

/**
 * 数据升级监听,用于升级数据库.
 */
public interface DbUpgradeListener {
}
