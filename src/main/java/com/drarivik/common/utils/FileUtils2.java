/*
 * Helpers for file-system work on path strings: an existence check, choosing a free numbered file
 * name, and byte copies of a single file, one directory level or a whole tree. Both directory
 * copiers hand each file to copyFile, which does the streaming, and copyDirectory recurses into
 * subdirectories. Failures come back as false rather than as exceptions.
 */
package com.drarivik.common.utils;

import android.text.TextUtils;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils2 {

  /**
   * A null or empty path gives false before any File is built.
   */
  public static boolean exists2(String file) {
    if (TextUtils.isEmpty(file)) {
      return false;
    } else {
      return new File(file).exists();
    }
  }

  public static String makeUniqueName(String src, String inSrc, boolean alwaysAddNumSuffix) {
    int dot = src.lastIndexOf(".");
    int slash = src.lastIndexOf("/");
    // A dot before the last slash belongs to a directory, so the name has no extension: for
    // "/a.b/c" the suffix is empty and the candidates are "/a.b/c-1", "/a.b/c-2".
    if (dot < 0 || dot < slash) {
      dot = src.length();
    }
    String suffix = src.substring(dot, src.length());
    long cnt = 0;
    String file = src;
    while (true) {
      if (!FileOps.fileExists(file)) {
        break;
      }

      // An existing file whose MD5 equals inSrc holds the same content, so its name is reused
      // instead of moving on to the next number.
      String dst = Md5Utils.fileMd5(new File(file));
      if (TextUtils.equals(dst, inSrc)) {
        break;
      }

      // Example: "/d/x.txt" exists with other content and "/d/x-1.txt" does not, so the loop stops
      // at "/d/x-1.txt" with cnt 1.
      file = src.substring(0, dot) + "-" + (++cnt) + suffix;
    }

    // When the plain name was chosen (cnt 0), the caller can still force the "-1" name; it is
    // returned without looking at what exists at that path.
    if (alwaysAddNumSuffix && cnt == 0) {
      file = src.substring(0, dot) + "-" + (1 + cnt) + suffix;
    }

    return file;
  }

  /**
   * Creates dstDir with its parents, then passes each direct child of srcDir to copyFile under the
   * same name. Nothing recurses and copyFile's results are ignored, so true only means both
   * directories existed.
   */
  public static boolean copyDirContents(String srcDir, String dstDir) {
    boolean result = false;
    File s = new File(srcDir);
    File d = new File(dstDir);
    d.mkdirs();
    if (s.exists() && s.isDirectory() && d.exists() && d.isDirectory()) {
      result = true;
      File children[] = s.listFiles();
      if (children != null) {
        for (File child : children) {
          String file = child.getAbsolutePath();
          String dst = dstDir + File.separator + child.getName();
          copyFile(file, dst);
        }
      }
    }
    return result;
  }

  /**
   * Streams src into dst in 4 KB chunks, creating or truncating dst. Returns true only when the
   * read loop reaches end of input; any IOException is logged and gives false.
   */
  public static boolean copyFile(String src, String dst) {
    boolean result = false;
    FileInputStream finput = null;
    FileOutputStream fout = null;
    try {
      byte buffer[] = new byte[1024 * 4];
      int bytes = 0;
      finput = new FileInputStream(src);
      fout = new FileOutputStream(dst);
      while ((bytes = finput.read(buffer)) != -1) {
        fout.write(buffer, 0, bytes);
      }
      result = true;
    } catch (IOException e) {
      KLog.error(KLogFeature.alone,"FileUtils.copyFile error : " + e.getMessage());
    } finally {
      if (finput != null) {
        try {
          finput.close();
        } catch (IOException ignored) {
        }
      }
      if (fout != null) {
        try {
          fout.close();
        } catch (IOException ignored) {
        }
      }
    }
    return result;
  }

  /**
   * Only the last level of dstPath is created, so its parent must already exist. The result is
   * that of the last file or subdirectory handled, so an empty or missing source gives false and
   * an earlier failed copy can be hidden by a later success.
   */
  public static boolean copyDirectory(String srcPath, String dstPath) {
    if (!TextUtils.isEmpty(dstPath)) {
      File fdst = new File(dstPath);
      if (!fdst.exists()) {
        fdst.mkdir();
      }
    }

    boolean result = false;
    if (!TextUtils.isEmpty(srcPath)) {
      File fs = new File(srcPath);
      File[] files = fs.listFiles();
      for (int j = 0; files != null && j < files.length; j++) {
        if (files[j].isFile()) {

          File fsFile = files[j];
          File fdst = new File(new File(dstPath).getAbsolutePath() + File.separator +
              files[j].getName());
          result = copyFile(fsFile.getPath(), fdst.getPath());

        } else if (files[j].isDirectory()) {
          // Child paths for the recursion are joined with "/" rather than File.separator.
          result = copyDirectory(srcPath + "/" + files[j].getName(), dstPath + "/" + files[j].getName());
        }
      }
    }

    return result;
  }
}
