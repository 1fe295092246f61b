/*
 * Accepts a file name whose last extension is .jpg, .jpeg, .png, .bmp or .wbmp in any letter case;
 * the constructor argument is not kept.
 */
package com.drarivik.kbackup.backup;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFileFilter implements FilenameFilter
{
    ImageFileFilter(BackupPicture backuppicture){
    }

    public final boolean accept(File file, String name)
    {
        boolean flag = false;
        if(name != null && name.contains("."))
        {
            // Keeps the text from the last dot on, so "a.tar.PNG" gives ".PNG"; a name ending in a
            // dot gives "." and is rejected.
            String extension = name.substring(name.lastIndexOf("."), name.length());
            if(".JPG".equalsIgnoreCase(extension) || ".JPEG".equalsIgnoreCase(extension) || ".PNG".equalsIgnoreCase(extension) || ".BMP".equalsIgnoreCase(extension) || ".WBMP".equalsIgnoreCase(extension))
                flag = true;
        }
        return flag;
    }
}
