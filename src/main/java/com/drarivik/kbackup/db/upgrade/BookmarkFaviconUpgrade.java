/*
 * Walks every bookmark row whose has_favicon is 1 and brings its favicon file in line with its
 * content hash. The file is hashed with Md5Utils and renamed to that hash inside
 * BackupPaths.bookMarkDir, and the row's favicon_md5 and favicon_path are updated. fileMap
 * records, per stored md5, the hash a file turned out to have, so later rows with the same stored
 * md5 reuse it without reading the disk. An error in one row is printed and the loop goes on; an
 * error outside the loop ends the pass silently, and the cursor is closed in every case.
 */
package com.drarivik.kbackup.db.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.common.kinfoc.Md5Utils;
import com.drarivik.kbackup.backup.BackupItem;
import com.drarivik.kbackup.database2.BaseDao;
import com.drarivik.kbackup.database2.UpgradeStep;
import com.drarivik.kbackup.define.BackupPaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BookmarkFaviconUpgrade implements UpgradeStep<BackupItem>{

    @Override
    public final int getVersion() {
        return 3;
    }

    @Override
    public final void upgrade(BaseDao<BackupItem> dao, SQLiteDatabase db) {
        
        String columnNames[] = { 
                "key", 
                "has_favicon", 
                "favicon_path",
                "favicon_md5", 
        };
        
        Cursor cursor = null;
        try {
            cursor = db.query("bookmark",
                    columnNames, "has_favicon" + "=?",
                    new String[] { String.valueOf(1) }, null, null, null);
            
            if(cursor == null) {
                return;
            }
            ContentValues cv = new ContentValues();
            // old favicon md5 -> md5 of the renamed file
            Map<String, String> fileMap = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                // cv is reused across rows, so values built for the previous row are dropped
                // before this one is filled.
                if(cv.size() > 0) {
                    cv.clear();
                }
                String key = null;
                try {
                    int keyIdx = cursor.getColumnIndex("key");
                    key = keyIdx != -1 ? cursor.getString(keyIdx) : null;
                    // Rows without a key, stored md5 or path are skipped, since there is either no
                    // row to address or nothing to hash.
                    if (key == null || key.isEmpty()) {
                        continue;
                    }
                    int md5Idx = cursor.getColumnIndex("favicon_md5");
                    String oldMd5 = md5Idx != -1 ? cursor.getString(md5Idx) : null;
                    if (oldMd5 == null || oldMd5.isEmpty()) {
                        continue;
                    }
                    int pathIdx = cursor.getColumnIndex("favicon_path");
                    String favPath = pathIdx != -1 ? cursor.getString(pathIdx)
                            : null;
                    if (favPath == null || favPath.isEmpty()) {
                        continue;
                    }
                    
                    // Example: two bookmarks both store md5 a1, and the first one's file hashed to
                    // b2. The second then gets favicon_md5 b2 and favicon_path bookMarkDir/b2
                    // straight from fileMap.
                    String file = fileMap.get(oldMd5);
                    if(file != null) {
                        cv.put("favicon_md5", file);
                        cv.put("favicon_path", BackupPaths.bookMarkDir + 
                                "/" + file);
                        db.update("bookmark", cv, "key"+"=?", new String[] { key });
                        continue;
                    }

                    File newFileName = new File(favPath);
                    if (!newFileName.isFile() || !newFileName.exists()) { 
                        continue;
                    }
                    
                    String md5 = Md5Utils.fileMd5(newFileName);
                    // The md5 column is rewritten, and the mapping recorded, only when the file's
                    // hash differs from the stored one, ignoring case.
                    if(!oldMd5.equalsIgnoreCase(md5)) {
                        cv.put("favicon_md5", md5);
                        fileMap.put(oldMd5, md5);
                    }
                    // A file already named after its hash stays where it is. Otherwise it is moved
                    // under that name, and favicon_path changes only if renameTo reports success.
                    if (!newFileName.getName().equalsIgnoreCase(md5)) {
                        String path = BackupPaths.bookMarkDir + "/" + md5;
                        File dst = new File(path);
                        File src = new File(favPath);
                        boolean result = src.renameTo(dst);
                        if (result) {
                            cv.put("favicon_path", path);
                        }
                        
                    }
                    // No write happens when the hash matched and no rename succeeded.
                    if(cv.size() > 0) {
                        db.update("bookmark", cv, "key"+"=?", new String[] { key });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } 
            
        } catch (Exception ex) {
            
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }// end finally
        
    }


}
