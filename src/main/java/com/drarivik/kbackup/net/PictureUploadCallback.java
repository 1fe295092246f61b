/*
 * Upload events for one picture: success, failure with a code, byte progress and completion, which
 * UploadCallbackAdapter turns into transfer results.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.aidl.Picture;

/**
 * 图片上传回调
 */
public interface PictureUploadCallback {

    public void onUploadSuccess( Picture picture); 

    public void onUploadFailure( Picture picture, int errorCode );

    public void onUploadProgress( Picture picture, long totalSize, long currentSize );
    
    public void onUploadDone( Picture picture ); 
}
