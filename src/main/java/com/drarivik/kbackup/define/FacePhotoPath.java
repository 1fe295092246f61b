/*
 * Builds once, at class load, the path of face.jpg inside the app's files directory;
 * AppContextHolder.context must already be set.
 */
package com.drarivik.kbackup.define;

import com.drarivik.kbackup.AppContextHolder;

import java.io.File;

public final class FacePhotoPath {
    
    public static final String facePhotoPath = AppContextHolder.context.getFilesDir().getPath()
            .concat(File.separator) + "face.jpg";
    
}
