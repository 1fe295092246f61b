/*
 * Accepts picture files by extension when listing a directory; directories are rejected because
 * the includeDirs flag stays false.
 */
package com.drarivik.kbackup.observer;

import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.define.KPictureDef;

import java.io.File;
import java.io.FileFilter;

/**
 * 图片文件过滤器
 *
 */
public final class PictureFileFilter implements FileFilter {

    /**
     * Set false in the only constructor and never changed here, so accept's directory branch never
     * returns true.
     */
    private boolean includeDirs = false;

    /**
     * 构造函数, 默认不包含目录
     */
    public PictureFileFilter() {
        includeDirs = false;
    }

    @Override
    public boolean accept(File file) {
        if (file.isFile()) {
            return isPictureFile(file.getAbsolutePath());
        }
        if (includeDirs && !file.getName().startsWith(".")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是图片文件
     * @param path 文件路径
     * @return 是否是图片文件
     */
    public static boolean isPictureFile(String path) {
        String ext = PathUtils.getExtension(path);
        if (ext == null) {
            return false;
        }
        // The extension is lowercased and compared exactly with each entry of
        // KPictureDef.imageExtensions; a null extension returns false.
        ext = ext.toLowerCase();
        for (String str : KPictureDef.imageExtensions) {
            if (str.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
