/*
 * String-only path manipulation with the platform separator; nothing here touches the file system.
 */
package com.drarivik.common.utils;

import java.io.File;

public final class PathUtils {

  public static String appendSeparator(String aPath) {
    // A null or empty path becomes the separator alone.
    if (StringUtils.isEmpty(aPath)) {
      aPath = File.separator;
    } else if (aPath.charAt(aPath.length() - 1) != File.separatorChar) {
      aPath += File.separatorChar;
    }
    return aPath;
  }

  public static String removeTrailingSeparator(String aPath) {
    // A lone separator is kept, so the root never turns into an empty string.
    if (!StringUtils.isEmpty(aPath) &&
        aPath.length() != 1 &&
        aPath.charAt(aPath.length() - 1) == File.separatorChar) {
      return aPath.substring(0, aPath.length() - 1);
    } else {
      return aPath;
    }
  }

  /**
   * 用以根据包含路径的文件名得到文件名
   *
   * @param theFile 包含路径的文件名
   * @return String
   */
  public static String getFileName(String theFile) {
    if (!StringUtils.isEmpty(theFile)) {
      // With no separator, lastIndexOf gives -1 and the whole string is returned; a path ending in
      // a separator yields "".
      return theFile.substring(theFile.lastIndexOf(File.separator) + 1);
    }
    return "";
  }

  /**
   * 用以根据文件名得到文件父路径
   *
   * @return String
   */
  public static String getParentPath(String aFilePath) {
    String lResult = "";

    if (!StringUtils.isEmpty(aFilePath)) {
      lResult = aFilePath;
      int index = lResult.lastIndexOf(File.separator);
      // The index must be above 0, so "/a" and a bare "a" come back unchanged rather than empty.
      if (index > 0) {
        lResult = aFilePath.substring(0, index);
      }
    }

    return lResult;
  }

  public static String joinPath(String aPath1, String aPath2) {
    String lResult = aPath1;
    // An empty second part returns the first as given, even null; a null first part becomes the
    // separator, so joinPath(null, "x") is "/x".
    if (!StringUtils.isEmpty(aPath2)) {
      lResult = appendSeparator(lResult);
      lResult += aPath2;
    }
    return lResult;
  }

  public static String getExtension(String path) {
    String res = null;
    if (path != null) {
      // The last dot anywhere counts, even one in a directory name: "a.b/c" gives "b/c", and "f."
      // gives an empty string.
      int dot = path.lastIndexOf(".");
      if (dot >= 0) {
        res = path.substring(dot + 1, path.length());
      }
    }
    return res;
  }
}
