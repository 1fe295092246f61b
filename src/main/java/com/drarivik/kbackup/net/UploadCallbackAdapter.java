package com.drarivik.kbackup.net;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.aidl.Picture;

/**
 * 上传回调适配器 接口专用
 */
final class UploadCallbackAdapter implements PictureUploadCallback {
	/**
	 * Starts at the value passed in and is incremented on each successful upload, so
	 * getSuccessCount returns the running total.
	 */
	private int successCount;
	final PictureBackupEngine engine;
	private PictureTransferListener callback;

	UploadCallbackAdapter(PictureBackupEngine engine,
			PictureTransferListener callback, int successCount) {
		this.engine = engine;
		this.callback = callback;
		this.successCount = successCount;
	}

	/**
	 * 获取成功数
	 * 
	 * @return
	 */
	public int getSuccessCount() {
		return successCount;
	}

	/*
	 * 回调 进度 (non-Javadoc)
	 * 
	 * @see
	 * com.drarivik.kbackup.net.PictureUploadCallback#onUploadProgress(com.drarivik
	 * .kbackup.aidl.Picture, long, long)
	 */
	@Override
	public void onUploadProgress(Picture picture, long totalSize,
			long currentSize) {
		callback.onPictureProgress(picture, totalSize, currentSize);
	}

	/*
	 * 回调 失败 (non-Javadoc)
	 * 
	 * @see
	 * com.drarivik.kbackup.net.PictureUploadCallback#onUploadFailure(com.drarivik
	 * .kbackup.aidl.Picture, int)
	 */
	@Override
	public void onUploadFailure(Picture picture, int errorCode) {
		KLog.error(KLog.KLogFeature.backup, "图片上传时出错, 错误码:" + errorCode);
		// Error code 5 becomes -20 for the listener; every other code becomes -1.
		int result = -1;
		if (errorCode == 5)
			result = -20;
		callback.onPictureResult(picture, result);
	}

	/*
	 * 回调 成功 (non-Javadoc)
	 * 
	 * @see
	 * com.drarivik.kbackup.net.PictureUploadCallback#onUploadSuccess(com.drarivik
	 * .kbackup.aidl.Picture)
	 */
	@Override
	public void onUploadSuccess(Picture picture) {
		successCount++;
		// 0 is the listener's success code.
		callback.onPictureResult(picture, 0);
	}

	/*
	 * 回调 结束 (non-Javadoc)
	 * 
	 * @see
	 * com.drarivik.kbackup.net.PictureUploadCallback#onUploadDone(com.drarivik
	 * .kbackup.aidl.Picture)
	 */
	@Override
	public void onUploadDone(Picture picture) {
		callback.onPictureDone(picture);
	}
}
