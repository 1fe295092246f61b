/*
 * Replaces a file with the given bytes under an exclusive, non-blocking channel lock. It creates
 * missing parent directories and reports success as a boolean; every exception inside is caught
 * and yields false.
 */
package com.drarivik.user.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * 文件写入工具
 */
public final class FileWriter2 {

    public static boolean writeFile(String filePath, byte[] bytes) throws IOException {
        FileOutputStream fos = null;
        FileLock fileLock = null;
        boolean result = false;
        try {
            File file = new File(filePath);
            if(file.exists())
                file.delete();
            File dirFile = file.getParentFile();
            if(dirFile != null && !dirFile.exists()) {
                dirFile.mkdirs();
            }
            fos = new FileOutputStream(file);
            // tryLock returns null when another program holds an overlapping lock. In that case
            // nothing is written and false is returned, although opening the stream has already
            // created an empty file.
            fileLock = fos.getChannel().tryLock();
            if (fileLock != null) {
                fos.write(bytes);
                result = true;
            }
        } catch (Exception e) {} finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception re) {}
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ce) {}
            }
        }
        return result;
    }

}
