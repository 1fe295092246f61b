/*
 * Copies an input stream into a file in 4 KB chunks, creating missing parent directories; the
 * input stream is left open for the caller.
 */
package com.drarivik.kbackup.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileCopyUtil {
	public static void copyStreamToFile(InputStream is, String filepath)
			throws IOException {
		
		final File file = new File(filepath);
		final File fileParent = file.getParentFile();
		// A path with no parent, or a parent that cannot be created, returns silently with nothing
		// written.
		if (fileParent == null || (!fileParent.exists() && !fileParent.mkdirs())) {
			return;
		}
		final FileOutputStream fos = new FileOutputStream(file);
		final byte[] buffer = new byte[4096];
        int len = 0;
    	while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }
    	fos.close();
	}
}
