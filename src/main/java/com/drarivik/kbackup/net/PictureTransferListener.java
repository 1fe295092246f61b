package com.drarivik.kbackup.net;

import com.drarivik.kbackup.aidl.Picture;

/**
 * 用于获取图片转移状态的回调接口
 */
public interface PictureTransferListener {

    /**
     * 某图片进度更新
     *
     * @param picture 图片实体
     * @param total 总大小
     * @param complete 完成传输的大小
     */
    public void onPictureProgress(Picture picture, long total, long complete);

    /**
     * 完成某图片的转移，并返回结果
     * @param picture 图片实体
     * @param resultCode 结果
     * 0：成功转移
     * 负值：转移失败
     */
    public void onPictureResult(Picture picture, int resultCode);

    /**
     * 完成某图片的转移
     * @param picture 图片实体
     */
    public void onPictureDone(Picture picture);
}
