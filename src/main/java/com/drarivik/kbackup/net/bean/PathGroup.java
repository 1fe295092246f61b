package com.drarivik.kbackup.net.bean;

import java.util.List;

/**
 * 相同的文件，含有相同的MD5的文件路径. <br/>
 * 该类继承于 {@link KeyedItem}.
 */
public final class PathGroup extends KeyedItem {

    private List<String> paths;

    /**
     * 构造函数. <br/>
     *
     * @param key
     *            MD5或其它标示
     * @param paths
     *            每个MD5对应的文件路径
     */
    public PathGroup(String key, List<String> paths) {
        super(key);
        // The list is kept by reference, so later changes by the caller show through getPaths.
        this.paths = paths;
    }

    /**
     * 获取当前MD5对应的本机文件路径.
     *
     * @return 当前MD5对应的本机文件路径
     */
	public final List<String> getPaths() {
        return paths;
    }
}
