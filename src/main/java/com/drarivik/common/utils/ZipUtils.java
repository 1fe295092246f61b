/*
 * Builds zip archives from files or a directory tree and extracts an archive into a directory,
 * streaming through 1 KB buffers. zipFile hands its source to addToZip, which recurses through
 * directories and names entries relative to the source's parent. unzip checks each entry name with
 * checkEntryPath before writing it, then gets the output file from createEntryFile, which also
 * creates parent directories.
 */
package com.drarivik.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

  /**
   * Each existing file becomes a top-level entry named by its bare name, so directory structure is
   * lost; missing files are skipped. Any I/O error, including a ZipException for two files with
   * the same name, gives false.
   */
  public static boolean zipFiles(File[] files, File zippedFile) {
    boolean ret = true;
    try {

      byte[] buf = new byte[1024];
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zippedFile));

      for (File file : files) {
        if (!file.exists()) {
          continue;
        }
        FileInputStream in = new FileInputStream(file);
        out.putNextEntry(new ZipEntry(file.getName()));
        int len;
        while ((len = in.read(buf, 0, 1024)) > 0) {
          out.write(buf, 0, len);
        }
        in.close();
      }

      out.flush();
      out.close();
    } catch (FileNotFoundException ignored) {
      ret = false;
    } catch (IOException ignored) {
      ret = false;
    }
    return ret;
  }

  public static void zipFile(String filepath, String savePath) throws Exception {
    // Null paths return quietly without creating an archive.
    if (filepath == null || savePath == null) {
      return;
    }
    ZipOutputStream zoutput = new ZipOutputStream(new FileOutputStream(savePath));
    File source = new File(filepath);
    // Passing the parent with a trailing separator makes entry names start at the source itself:
    // zipping "/x/dir" gives entries such as "dir/a.txt".
    addToZip(source.getParent() + File.separator, source.getName(), zoutput);
    zoutput.flush();
    zoutput.close();
  }

  private static void addToZip(String parent, String source, ZipOutputStream zoutput)
      throws Exception {
    if (zoutput == null) {
      return;
    }
    final File f = new File(parent + source);
    if (f.isFile()) {
      ZipEntry zentry = new ZipEntry(source);
      FileInputStream in = new FileInputStream(f);
      zoutput.putNextEntry(zentry);
      byte[] buf_ = new byte[1024];
      int len;
      while ((len = in.read(buf_, 0, 1024)) != -1) {
        zoutput.write(buf_, 0, len);
      }
      in.close();
    } else {
      String fl[] = f.list();
      // An empty directory still gets an entry, named with a trailing separator so it is read back
      // as a directory.
      if (fl.length <= 0) { // 空文件夹
        zoutput.putNextEntry(new ZipEntry(source + File.separator));
      }
      for (String s : fl) {
        addToZip(parent, source + File.separator + s, zoutput);
      }
    }
  }

  /**
   * Entries are handled in archive order; a rejected entry throws before its data is written,
   * leaving the earlier entries on disk.
   */
  public static void unzip(String zipFile, String destPath) throws IOException {
    final ZipFile zFile = new ZipFile(zipFile);
    final Enumeration<? extends ZipEntry> en = zFile.entries();
    final byte buffer[] = new byte[1024];
    int count = 0;

    while (en.hasMoreElements()) {
      final ZipEntry zipEntry = en.nextElement();
      checkEntryPath(destPath, zipEntry.getName());
      if (zipEntry.isDirectory()) {
        final File fp = createEntryFile(destPath, zipEntry.getName());
        //noinspection ResultOfMethodCallIgnored
        fp.mkdirs();
        continue;
      }

      final InputStream is = new BufferedInputStream(zFile.getInputStream(zipEntry));
      final OutputStream os = new BufferedOutputStream(new FileOutputStream(
          createEntryFile(destPath, zipEntry.getName())));
      while ((count = is.read(buffer, 0, 1024)) != -1) {
        os.write(buffer, 0, count);
      }
      is.close();
      os.close();
    }

    zFile.close();
  }

  /**
   * Both paths are resolved canonically so ".." segments are collapsed before comparing. The
   * target must lie under the destination plus a separator, or be the destination itself: with
   * destination "/d", the name "a/../../e" resolves to "/e" and is rejected.
   */
  private static void checkEntryPath(String destPath, String name) throws IOException {
    final File base = new File(destPath);
    String basePath = new File(base, ".").getCanonicalPath();
    final String targetPath = new File(base, name).getCanonicalPath();
    // The added separator stops a sibling such as "/data2" from passing as inside "/data".
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
      throw new IOException("Zip entry is outside of the target dir: " + name);
    }
  }

  private static File createEntryFile(String destPath, String name) {
    File file = null;
    // Zip entry names use "/", and every segment but the last becomes a directory under destPath.
    // split drops trailing empty strings, so a directory entry "a/b/" yields the File for "a/b".
    final String[] splitPath = name.split("/");
    file = new File(destPath);

    if (splitPath.length > 1) {
      for (int i = 0; i < splitPath.length - 1; ++i) {
        file = new File(file, splitPath[i]);
      }
    }

    if (!file.exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.mkdirs();
    }
    file = new File(file, splitPath[splitPath.length - 1]);
    return file;
  }
}
