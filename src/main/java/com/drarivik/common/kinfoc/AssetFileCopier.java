/*
 * Makes a file on disk match an asset bundled with the app, copying only when needed. An existing
 * regular file is kept if its MD5 equals the asset's MD5; if not, it is deleted, as is a directory
 * occupying the path. In both of those cases the asset is then streamed over in 4 KB chunks.
 * Returns true when the file already matched or was copied, false for null arguments or any
 * exception.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetFileCopier {
    public static boolean copyAssetIfChanged(final Context context, String assetRelativePath, String destFilePath) {
        if (context == null || destFilePath == null || assetRelativePath == null) {
            return false;
        }
        try {
            final AssetManager assets = context.getAssets();
            final File dstFile = new File(destFilePath);
            if (dstFile.exists()) {
                if (dstFile.isFile()) {
                    String dstMd5 = Md5Utils.fileMd5(dstFile);
                    InputStream assetStream = null;
                    try {
                        assetStream = assets.open(assetRelativePath);
                    } catch (IOException e) {
                    }
                    // Hashing reads the asset stream to its end, so this stream is closed and a
                    // new one is opened below for the copy. If the asset could not be opened, its
                    // hash is null and never equals the file's.
                    if (dstMd5.equals(Md5Utils.streamMd5(assetStream))) {
                        if (assetStream != null) {
                            assetStream.close();
                        }
                        return true;
                    }
                    if (assetStream != null) {
                        assetStream.close();
                    }
                    dstFile.delete();
                } else {
                    // A directory at the destination path is removed recursively so the copy below
                    // can create a regular file there.
                    FileOps.deleteDirectory(destFilePath);
                }
            }
            InputStream bis = assets.open(assetRelativePath);
            File _dstFile = new File(destFilePath);
            FileOutputStream fos = new FileOutputStream(_dstFile);
            byte[] buf = new byte[4096];
            while (true) {
                int len = bis.read(buf);
                // The loop ends when read reports the end of the asset; both streams are flushed
                // and closed before success is reported.
                if (len > 0) {
                    fos.write(buf, 0, len);
                } else {
                    bis.close();
                    fos.flush();
                    fos.close();
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }
}
