package com.drarivik.kbackup.backup;

import java.io.File;
import java.io.FilenameFilter;

final class BackupPicture$5 implements FilenameFilter
{
    BackupPicture$5(BackupPicture backuppicture){
    }

    /**
     * Accepts by the text after the last dot, ignoring case. "a.b.JPG" passes; "photo.jpg.tmp" and
     * names without a dot do not.
     */
    public final boolean accept(File file, String name)
    {
        boolean flag = false;
        if(name != null && name.contains("."))
        {
            String s1 = name.substring(name.lastIndexOf("."), name.length());
            if(".JPG".equalsIgnoreCase(s1) || ".JPEG".equalsIgnoreCase(s1) || ".PNG".equalsIgnoreCase(s1) || ".BMP".equalsIgnoreCase(s1) || ".WBMP".equalsIgnoreCase(s1))
                flag = true;
        }
        return flag;
    }
}
