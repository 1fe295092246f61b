package com.drarivik.kbackup.net.bean;

/**
 * 任何以key为键值索引的类, 都必须继承此类. <br/>
 * <br/>
 */
public class KeyedItem {

    private String key;

    /**
     * 构造函数.
     *
     * @param key
     *            索引键值, 一般以文件的MD5值或item的id
     */
    public KeyedItem(String key) {
        // Stored as given; a null key is kept and returned by getKey.
        this.key = key;
    }

    /**
     * 获取当前KeyedItem中标示的key.
     *
     * @return key
     */
	public final String getKey() {
        return key;
    }
}
