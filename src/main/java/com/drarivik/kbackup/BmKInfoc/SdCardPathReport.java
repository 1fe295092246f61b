/*
 * Builds a "cmb_backup_sdflag" event about whether the app can write to its storage area on a
 * device that has a usable album photo. reportSdCardFlag first scans MediaStore images for one
 * whose bucket name matches a known album folder and whose file passes the path checks. Only when
 * such a file is found does it try to write and delete a small test file. It then reports flag 1
 * or 0 with the test-file path and the photo path. If no photo qualifies, nothing is sent. The
 * helpers set testFilePath and pictureFilePath on the instance, and reportSdCardFlag reads them.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.define.KPictureDef;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class SdCardPathReport {
    
    private Context   context          = null;
    
    private String testFilePath = "";
    
    private String pictureFilePath = "";
    
    // 常见机型的相册目录名
    public static final String[] albumDirNames = new String[] {
        "我的相机", "我的照片", "Camera", "Cámara", "Pictures", "Photo", "100ANDRO", "100LGDSC",
        "100NCMDT", "100XPRIA", "100NOKIA", "100MSDCF", "100VIGNE", "100SSCAM", "100KM577",
        "100KM590", "100MEDIA", "100AVIARY", "100SHARP", "100FJDCF", "100KYCRA",
        "100NIKON", "100ARCDC", "100CANON", "100OLYMP", "100NECDT", "101NIKON", "101KYCRA",
        "100_PANA", "101SHARP", "101ANDRO", "Photo Album", "101CASIO", "102CASIO",
        "103CASIO", "104CASIO", "105CASIO", "106CASIO"
    };
    
    /* 排除的路径名或者路径 */
    public static final String[] excludedPathPrefixes = new String[]{"/data/data/", "/system/media/Pre-loaded/"};
    
    /**
     * Read once when the class loads. getDataColumnValue uses it to decide whether a photo path
     * lies on primary external storage.
     */
    private static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    /**
     * If KBackupApplication.mContext is null here, the later query throws inside
     * findPictureFromMediaStore's try. The method then returns false and no event is sent.
     */
    public SdCardPathReport() {
        context = KBackupApplication.mContext;
    }
    
    public final void reportSdCardFlag() {
        Map<String, String> BmKInfocData = new HashMap<String, String>();
        
        // 取得一张图片存在的路径
        boolean flag = findPictureFromMediaStore();
        if (flag) {
            // The write test runs only after a photo was found, so flag 0 means a photo exists but
            // the test file could not be written.
            if (canWriteSdCardTestFile()) {
                BmKInfocData.put("flag", "1");
            } else {
                BmKInfocData.put("flag", "0");
            }
            // testFilePath is assigned only when the test directory exists. If creating the
            // directory failed, this sends whatever value the field held before.
            BmKInfocData.put("cmb_path", testFilePath);
            BmKInfocData.put("cm_path", pictureFilePath);
            InfocInitializer.report(BmKInfocData, "cmb_backup_sdflag", false);
        }
    }
    
    private boolean findPictureFromMediaStore() {
        boolean ok = false;
        Cursor cur = null;
        try {
            // Sorted by "_id" ascending, so the qualifying image with the lowest id is the one
            // reported.
            cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getMediaColumns(), null, null, "_id");
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    long size = cur.getLong(5);
                    if (size != 0) {
                        // Column 7 in the projection from getMediaColumns is BUCKET_DISPLAY_NAME,
                        // the folder name, not the file's display name.
                        String display_name = cur.getString(7);
                        boolean isInner = false;
                        if (display_name != null) {
                            // Case-insensitive match, so a bucket named "camera" matches "Camera".
                            // A null bucket name never matches.
                            for(String name : albumDirNames) {
                                if(name.equalsIgnoreCase(display_name)) {
                                    isInner = true;
                                    break;
                                }
                            }
                        }
                        
                        String filePath = null;
                        // Images outside the listed album folders keep a null path and are skipped
                        // by the check below.
                        if (isInner) {
                            filePath = getDataColumnValue(cur, context);
                        }
                        
                        // Paths shorter than 10 characters are also skipped. The loop moves on to
                        // the next image.
                        if (TextUtils.isEmpty(filePath) || filePath.length() < 10) {
                            continue;
                        }
                    
                        pictureFilePath = filePath;
                        ok = true;
                        
                        // Stops at the first image that qualifies, leaving its path in
                        // pictureFilePath.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // The cursor is closed here and the variable nulled so that the finally block does not
            // close it a second time.
            if (null != cur) { 
                cur.close();
                cur = null;
            }
            
            return false;
        } finally {
            if (null != cur) {
                cur.close();
                cur = null;
            }            
        }
                
        return ok; 
    }
    
    private String getDataColumnValue(Cursor cur, Context context) {
        String path = null;
        
        // Column 0 of the projection is DATA, the file's path on disk.
        String filePath = cur.getString(0);
        
        // 单存储卷时不校验路径是否位于外部存储目录下
        if((hasSingleStorageVolume() == true) || (filePath != null && filePath.contains(externalStoragePath))) {
            // The path must be non-empty. Under the condition above, it must also contain the
            // primary storage path whenever more than one storage volume exists.
            if(!TextUtils.isEmpty(filePath)) {
                boolean excluded = false;
                
                if(filePath != null) {
                    // Paths starting with either excluded prefix, such as "/data/data/..." or
                    // "/system/media/Pre-loaded/...", are rejected.
                    for(String prefix: excludedPathPrefixes){
                       if(filePath.startsWith(prefix)) {
                           excluded = true;
                           break;
                       }
                    }
                }
                
                if(!excluded) {
                    File file = new File(filePath);
                    
                    // Only an existing, non-empty regular file counts. Otherwise path stays null
                    // and the caller skips this image.
                    if(file.exists() && !file.isDirectory() && file.length() != 0) {
                        path = filePath;
                    }
                }
            }
        }
       
        return path;
    }
    
    /**
     * 因为不同版本信息取值都各有不同，因此按照各版本进行一一对应
     */
    private static String[] getMediaColumns() {
        String sWidth  = "";
        String sHeight = "";
        
        // Choosing the width and height entries by API level: "0" up to level 10, constants read
        // by reflection up to 15, and plain "width"/"height" above 15.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            sWidth  = "0";
            sHeight = "0";
        }  else if (android.os.Build.VERSION.SDK_INT <= 15) {
            try {
                // The fields are static, so get(null) reads their values. On any listed exception
                // the entries keep their initial value.
                sWidth  = (String) MediaStore.MediaColumns.class.getField("WIDTH").get(null);
                sHeight = (String) MediaStore.MediaColumns.class.getField("HEIGHT").get(null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }  else if (android.os.Build.VERSION.SDK_INT > 15) {
            sWidth  = "width";
            sHeight = "height";
        }	

       // The order matters. findPictureFromMediaStore and getDataColumnValue read columns 0 and 7
       // by position, so inserting or reordering entries changes what they read.
       return new String[] {MediaStore.Images.Media.DATA
            , MediaStore.Images.Media.SIZE
            , MediaStore.Images.Media.DISPLAY_NAME
            , MediaStore.Images.Media.DATE_MODIFIED            
            , MediaStore.Images.Media.DATE_TAKEN
            , MediaStore.Images.Media._ID
            , MediaStore.Images.Media.ORIENTATION
            , MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            , sWidth, sHeight
        };
    }
    
    private boolean canWriteSdCardTestFile() {
        boolean ok = false;
        // The directory lives under KPictureDef.getStorageRoot(). Its creation is attempted before
        // any write.
        String dirPath = KPictureDef.getStorageRoot() + "/CMB/eventfence/";
        try {
            File dir = new File(dirPath);
            
            if (!dir.exists()) {
                // The result of mkdirs is not used. The existence check below decides whether to
                // go on.
                dir.mkdirs();
            }
            
            if (!dir.exists()) {
                return ok;
            }
        } catch (Exception e) {
            return ok;
        }
        
        // Set before the write is tried, so the reported cmb_path names the file even if writing
        // it fails.
        testFilePath = dirPath + "infoc_test";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(testFilePath);
            
            String testContent = "123";
            fos.write(testContent.getBytes());
            fos.flush();
            // Closed and nulled on the success path, so the finally block closes the stream only
            // when an exception skipped this.
            fos.close();
            fos = null;
            
            ok = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
                fos = null;
            }
        }
        
        // The test file is removed whether or not the write succeeded. The directory is left in
        // place.
        File file = new File(testFilePath);
        
        if (file.exists()) {
            file.delete();
        }
        
        return ok;
    }
    
    private boolean hasSingleStorageVolume() {
        boolean hasSingleStorageVolume = true;
        
        // Below API level 19, the device is treated as having a single volume, so photo paths are
        // not checked against the primary storage path.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            hasSingleStorageVolume = true;
        } else {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            String[] volumePaths = null;
            
            try {
                Class<?> clazz = mStorageManager.getClass();
                // getVolumePaths is looked up and called by reflection. If it is missing or fails
                // with one of the caught exceptions, volumePaths stays null, which counts as a
                // single volume.
                Method getVolumePaths  = clazz.getMethod("getVolumePaths");
                Object result = getVolumePaths.invoke(mStorageManager);
                volumePaths   = (String[]) result;

            } catch (IllegalAccessException exception) {
                exception.printStackTrace();
            } catch (InvocationTargetException exception) {
                exception.printStackTrace();
            } catch (NoSuchMethodException exception) {
                exception.printStackTrace();
            }
            
            // Two or more paths, for example internal storage plus a removable card, give false.
            // getDataColumnValue then requires photo paths to contain externalStoragePath.
            hasSingleStorageVolume = (volumePaths == null || volumePaths.length < 2) ? true : false;
        }   

        return hasSingleStorageVolume;
    }
}
