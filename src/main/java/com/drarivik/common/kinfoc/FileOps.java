/*
 * Static file helpers working on paths or File objects; each one turns null input into false, 0 or
 * null rather than throwing. copyFile opens the source and delegates to writeStreamToFile, which
 * owns and closes only the output stream. closeQuietly swallows errors raised while closing.
 * writeBytes is the one public helper that lets an IOException reach its caller.
 */
package com.drarivik.common.kinfoc;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件操作
 */
public final class FileOps {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    /**
     * 文件长度，不存在时为 0
     */
    public static long getFileLength(File file) {
        return file == null ? 0L : file.length();
    }

    public static long fileSize(File file) {
        return getFileLength(file);
    }

    public static long getFileSize(String path) {
        return path == null ? 0L : getFileLength(new File(path));
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Directories are left alone here; only a regular file is deleted, and folders go through
        // deleteDirectory.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中的所有文件
     */
    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        // A plain file path is accepted as well and is simply deleted.
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion there. Failed child deletes are ignored and show up as the directory's own
        // delete returning false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 按扩展名取 MIME 类型，未知时为 null
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name, so "/a.b/c" has no extension;
        // "x." gives an empty extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // Lower-cased with a fixed locale so "JPG" maps like "jpg" whatever the default locale is.
        String extension = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // writeStreamToFile leaves the input open; the finally block below closes it.
            return writeStreamToFile(in, new File(dst));
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 写入数据，父目录不存在时创建
     */
    public static boolean writeBytes(String path, byte[] data) throws IOException {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; a failure surfaces when FileOutputStream opens the
        // file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Existing content is replaced, not appended.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * 把流写入文件，不关闭输入流
     */
    public static boolean writeStreamToFile(InputStream in, File file) {
        if (in == null || file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read signals the end of the stream with -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The output is closed even on failure, and a partly written file is left in place.
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
