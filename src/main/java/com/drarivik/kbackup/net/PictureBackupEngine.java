/*
 * Runs picture backup to the cloud and restore from it on top of two workers: backupWorker sends
 * pictures up and lists them, and cloudWorker downloads them. backupPictures splits the list into
 * batches of five; each batch is checked, applied for, then uploaded one by one or in bulk, and
 * every outcome goes through a counting proxy listener. The calling thread then blocks on lock
 * until all results arrive, pause is called, or a polling thread finds no pending uploads. The
 * stopped flag, shared by every operation, is set by pause and cleared by start4 or resume.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.BmKInfoc.CompressPicFailReport;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.backup.BackupPicture;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.define.KPictureDef.ThumbnailType;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.listener.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 图片云备份实现
 */
public final class PictureBackupEngine {

	/**
	 * Monitor that backupPictures waits on; it is notified by the proxy when the last result
	 * arrives, by the polling thread, and by pause.
	 */
	Object lock = new Object();

	/**
	 * Guards skipCount, the pictures taken off the target, while results are being counted.
	 */
	Object resultLock = new Object();

	/**
	 * Reset at the start of each backupPictures call and incremented by the proxy for every
	 * result, failed or not, so it counts results received rather than successes.
	 */
	int successCount = 0;

	/**
	 * Results with a nonzero code in the current round; once all results are in, any value above
	 * zero turns a zero resultCode into -1.
	 */
	int failCount = 0;

	/**
	 * Subtracted from the list size to give the number of results the proxy must see before it
	 * wakes the waiting caller.
	 */
	int skipCount = 0;

	/**
	 * Holds the last batch's return value, then the value mapped through resolveErrorCode;
	 * backupPictures returns it.
	 */
	int resultCode = 0;

	/**
	 * Checked between batches, between pictures and before each network call, so a pause takes
	 * effect at the next check and not mid-transfer.
	 */
	private boolean stopped = false;

	PictureBackupTransfer backupWorker = null;
	/**
	 * Serves restore batches, thumbnails and original files; pause does not stop it, only cancel
	 * does.
	 */
	private PictureRestoreTransfer cloudWorker = null;
	private Context context = null;

	/**
	 * 构造函数
	 */
	public PictureBackupEngine(Context context) {
		this.context = context;
		backupWorker = new PictureBackupTransfer(this.context);
		cloudWorker = new PictureRestoreTransfer(this.context);
	}

	/**
	 * 启动
	 */
	public final int start4() {
		// Unlike resume, this also resumes cloudWorker, so it is the call to use after cancel.
		this.stopped = false;
		this.backupWorker.resume();
		this.cloudWorker.resume();
		return 0;
	}

	/**
	 * 取消 备份 和  恢复
	 */
	public final int cancel() {
		// pause sets stopped, stops backupWorker and wakes any blocked backupPictures before the
		// restore side is cancelled.
		pause();
		this.cloudWorker.cancel();
		return 0;
	}

	/**
	 * 图片转移 (备份)
	 * 
	 * @param pictures
	 * @param errorMap
	 * @param processType
	 * @param cb
	 * @return
	 */
	public final int backupPictures(List<Picture> pictures,
			final Map<String, Integer> errorMap, StringBuffer processType,
			final PictureTransferListener cb) {
		// A null list skips all work and returns the resultCode left over from the previous round.
		if (pictures != null) {
			this.successCount = 0;
			this.skipCount = 0;
			this.failCount = 0;
			final int size = pictures.size();
			// Forwards each callback to cb and, on results, updates the shared counters; because
			// it may run on worker threads, the completion check reads skipCount under resultLock.
			PictureTransferListener proxy = new PictureTransferListener() {
				@Override
				public void onPictureProgress(Picture picture, long total,
						long complete) { 
					cb.onPictureProgress(picture, total, complete);
				}

				@Override
				public void onPictureDone(Picture picture) { 
					cb.onPictureDone(picture);
				}

				@Override
				public void onPictureResult(Picture picture, int resultCode) { 
					cb.onPictureResult(picture, resultCode);
					if (resultCode != 0) {
						PictureBackupEngine.this.failCount++;
					}

					// update count.
					PictureBackupEngine.this.successCount++;

					// notify finish.
					int completeCount = size;
					// With 12 pictures and 2 skipped, the target is 10 results; the caller is
					// woken on the 10th result.
					synchronized (PictureBackupEngine.this.resultLock) {
						completeCount = size
								- PictureBackupEngine.this.skipCount;
					}
					if (PictureBackupEngine.this.successCount == completeCount) {
						// set result to -1 when any picture failed and the result is still success.
						if (PictureBackupEngine.this.failCount > 0
								&& PictureBackupEngine.this.resultCode == 0) {
							PictureBackupEngine.this.resultCode = -1;
						}
						KLog.debug(
								KLog.KLogFeature.backup,
								"backupPictures onProgressEnd mPictureBackupFailCount:"
										+ PictureBackupEngine.this.failCount
										+ " mResultCode:"
										+ PictureBackupEngine.this.resultCode);
						// The mapped value replaces resultCode before notify, so the caller sees
						// it, and it is mapped once more after the wait.
						PictureBackupEngine.this.resultCode = PictureBackupEngine
								.resolveErrorCode(
										PictureBackupEngine.this.resultCode,
										errorMap);

						synchronized (PictureBackupEngine.this.lock) {
							PictureBackupEngine.this.lock.notify();
						}
					}
				}
			};

			// The first batch takes up to five pictures from the iterator; count then becomes the
			// index where the indexed loop resumes.
			int count = 0;
			List<Picture> backupPIcturs = new ArrayList<Picture>();
			Iterator<Picture> it = pictures.iterator();
			while (it.hasNext()) {
				Picture pic = it.next();
				if (PictureBackupEngine.this.stopped) {
					return this.resultCode;
				}
				if (count == 5) {
					break;
				}
				count++;
				backupPIcturs.add(pic);
			}
			if (backupPIcturs.size() > 0) {
				this.resultCode = backupBatch(backupPIcturs, errorMap,
						processType, proxy);
			}
			int index = count;

			backupPIcturs = new ArrayList<Picture>();
			count = 0;
			// A batch is sent only when a sixth picture is about to be added: with 12 pictures the
			// batches are 0-4, then 5-9 when index 10 arrives, then 10-11 after the loop.
			for (; index < size; index++) {
				if (PictureBackupEngine.this.stopped) {
					return this.resultCode;
				}
				if (count == 5) {
					this.resultCode = backupBatch(backupPIcturs, errorMap,
							processType, proxy);
					backupPIcturs = new ArrayList<Picture>();
					count = 0;
				}
				count++;
				backupPIcturs.add(pictures.get(index));
			}

			// Sends the leftover pictures that did not fill a batch of five.
			if (backupPIcturs.size() > 0) {
				this.resultCode = backupBatch(backupPIcturs, errorMap,
						processType, proxy);
			}
			synchronized (this.lock) {
				try {
					// Waits only when some picture was neither skipped nor failed and not every
					// result has come in; otherwise no result is pending.
					if (!PictureBackupEngine.this.stopped
							&& size != this.skipCount + this.failCount
							&& this.successCount != size - this.skipCount) {
						// Polls backupWorker every 10 seconds and wakes the caller once nothing is
						// pending, so the wait ends even if some results never come back.
						new Thread() {
							public void run() {
								super.run();
								while (true) {
									try {
										Thread.sleep(10000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (PictureBackupEngine.this.backupWorker
											.hasPendingUploads())
										continue;
									break;
								}
								synchronized (PictureBackupEngine.this.lock) {
									PictureBackupEngine.this.lock.notifyAll();
								}
							}
						}.start();
						this.lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Maps the final code so that a single kind of error in errorMap is turned into its
			// specific code.
			this.resultCode = resolveErrorCode(this.resultCode, errorMap);
			KLog.debug(KLog.KLogFeature.backup, "return:" + this.resultCode);
		}
		return this.resultCode;
	}

	/**
	 * 图片批量 备份
	 * 
	 * @param pictures
	 * @param errorMap
	 * @param processType
	 * @param cb
	 * @return
	 */
	private int backupBatch(List<Picture> pictures,
			Map<String, Integer> errorMap, StringBuffer processType,
			PictureTransferListener cb) {
		int ret = -1;

		// Creates the local backup directory before any picture in the batch is handled.
		File localPath = new File(KPictureDef.backupDir);

		if (!localPath.exists()) {
			localPath.mkdirs();
		}

		int count = pictures.size();
		// 校验失败结果的按位组合
		int checkFailFlags = 0;
		// check pictures can try to upload.
		for (int i = pictures.size() - 1; i >= 0 && !this.stopped; i--) {
			Picture pic = pictures.get(i);
			// Iterates from the end so that removing a picture does not shift the indices still to
			// visit; removed pictures are reported at once, with -20 for a check result of 2 and
			// -1 otherwise.
			int checkResult = BackupPicture.verifyPictureBackupInfo(pic, errorMap);
			if (checkResult != 0) {
				pictures.remove(i);
				cb.onPictureResult(pic, checkResult == 2 ? -20 : -1);
				checkFailFlags |= checkResult;
			}
		}

		// Reports the combined failure flags with the batch size before and after the check.
		CompressPicFailReport.getInstance().reportCompressPicFail(
				checkFailFlags, count, pictures.size());
		if (pictures != null && pictures.size() != 0) {
			// 上传图片 所需props
			StringBuffer props = new StringBuffer(); 
			// 云端返回的图片信息
			List<Picture> tcpPictures = new ArrayList<Picture>();

			// 批量申请备份
			ret = this.backupWorker.backupPictures(pictures, errorMap, props,
					tcpPictures);
			// !ok: each picture of the batch is reported failed, which counts toward the proxy's
			// completion target.
			if (ret != 0) {
				for (Picture pic : pictures) {
					KLog.error(KLog.KLogFeature.backup,
							"applyBackup failed picture, " + pic);
					cb.onPictureResult(pic, -1);
				}
			}

			if (ret == 0 && pictures.size() > 0) {
				// 验证并上传准备好的图片
				this.uploadAndVerify(pictures, errorMap, processType, cb, props,
						tcpPictures);
			}
		}

		KLog.debug(KLog.KLogFeature.backup, "resultCode:" + this.resultCode
				+ " errorMap:" + errorMap.toString());
		return ret;
	}

	/**
	 * 处理错误码

	 * @param errorCode
	 * @param errorMap
	 * @return
	 */
	static int resolveErrorCode(int errorCode, Map<String, Integer> errorMap) {
		// Examples: {"10001": n} gives -21, {"10014": n} gives -20, {"200905": n} gives -16005, a
		// single key "-19" gives -19, and two or more keys or an empty map return errorCode
		// unchanged.
		int result = -19;
		// 错误类型数量为 1 时
		if (errorMap.size() == 1) {
			if (errorMap.containsKey("10001")) {
				result = -21;
			}
			else if (errorMap.containsKey("10014")) {
				result = -20;
			}
			else if (!errorMap.containsKey(String.valueOf(-19))) {
				if (errorMap.containsKey("200905")) {
					result = -16005;
				}
				else if (errorMap.containsKey("200906")) {
					result = -16006;
				}
				else {
					result = errorCode;
				}
			}
		} else {
			result = errorCode;
		}

		KLog.debug(KLog.KLogFeature.backup, "errorCode:" + errorCode
				+ " errorMap:" + errorMap.toString());
		return result;
	}

	/**
	 * 验证并上传准备好的图片
	 * 
	 * @param pictures
	 * @param errorMap
	 * @param processType
	 * @param callback
	 * @param props
	 * @param tcpPictures
	 * @return
	 */
	private int uploadAndVerify(List<Picture> pictures,
			Map<String, Integer> errorMap, StringBuffer processType,
			PictureTransferListener callback, StringBuffer props,
			List<Picture> tcpPictures) {
		/** 云端图片信息 */
		Map<String, Picture> cloudPicturesMap = new HashMap<String, Picture>();
		// Keyed by the cloud key (parent name), so a later duplicate name replaces an earlier entry.
		for (Picture cloudPicture : tcpPictures) {
			// Cloud entries are looked up by the picture's parent name; a local picture with no
			// matching entry is reported as failed.
			cloudPicturesMap.put(cloudPicture.getParentName(), cloudPicture);
		}

		/** 已成功处理的文件名 */
		Set<String> cloudFileNames = new HashSet<String>();

		/** 需要上传的文件 */
		List<Picture> notCheckPictures = new ArrayList<Picture>();
		StringBuffer processFile = new StringBuffer();
		int retCode = -1;
		int i = 0;
		for (Picture bmpicture : pictures) {
			if (this.stopped) {
				return -1;
			}

			processFile.setLength(0);
			Picture tp = cloudPicturesMap.get(bmpicture.getParentName());
			if (tp == null) {
				callback.onPictureResult(bmpicture, -1);
				continue;
			}

			// Copies the cloud-side names, path, title and hash onto the local picture so that
			// later upload calls use the values the server returned.
			bmpicture.setOriginalPath(tp.getOriginalPath());
			bmpicture.setParentName(tp.getParentName());
			bmpicture.setThumbName(tp.getThumbName());
			bmpicture.setSmallName(tp.getSmallName());
			bmpicture.setTitleText(tp.getTitleText());
			bmpicture.setHashKey(tp.getHashKey());

			boolean flag = false;
			// Type 1 is uploaded one by one and type 3 counts as success with no transfer. Types 0
			// and 2 are queued for the bulk upload unless a picture with the same file name has
			// already succeeded in this batch, in which case they are uploaded one by one. Other
			// types fail.
			switch (tp.getType()) {
			case 0:
			case 2:
				if (cloudFileNames.contains(bmpicture.getFileName())) {
					retCode = this.backupWorker.backupPicture(bmpicture,
							errorMap, processFile);
				} else {
					notCheckPictures.add(bmpicture);
					flag = true;
				}

				break;
			case 1:
				retCode = this.backupWorker.backupPicture(bmpicture, errorMap,
						processFile);
				break;

			case 3:
				retCode = 0;
				break;
			default:
				retCode = -1;
				break;
			}

			// Queued pictures get no result here; their results come later through the adapter's
			// callbacks.
			if (!flag) {
				if (retCode == 0) {
					i++;
					cloudFileNames.add(bmpicture.getFileName());
					callback.onPictureResult(bmpicture, 0);

					// processType keeps the processFile text of the last direct success that
					// produced any.
					if (processFile.length() > 0) {
						processType.setLength(0);
						processType.append(processFile);
					}
				} else {
					callback.onPictureResult(bmpicture, -1);
				}
			}

		}

		// Seeded with the number of direct successes, so the adapter's running count covers the
		// whole batch.
		UploadCallbackAdapter callbackProxy = new UploadCallbackAdapter(this,
				callback, i);

		// Upload batch.
		this.backupWorker.addPictures(notCheckPictures, errorMap,
				props.toString(), processType, callbackProxy);

		// The adapter adds each upload that has succeeded so far, so this is 0 only if every picture
		// succeeded by the time the batch upload returns.
		return callbackProxy.getSuccessCount() == pictures.size() ? 0 : -1;
	}

	/**
	 * 批量检测图片是否已存在，存在的图片会被加入到备份队列中
	 * 
	 * @param pictures
	 * @param backupQueue -- 备份队列
	 * @param processType
	 * @return 0 success, otherwise failed
	 */
	public final int uploadInBatches(List<Picture> pictures,
			List<Picture> backupQueue, StringBuffer processType) {
		// Splits the list into groups of 20; 45 pictures give calls with 20, 20 and 5, and the
		// last nonzero group result is returned.
		List<Picture> batch = new ArrayList<Picture>();
		int count = 0;
		int ret = 0;
		for (Picture pic : pictures) {
			if (count == 20) {
				int resp = uploadBatch(batch, backupQueue, processType);
				if (resp != 0) {
					ret = resp;
				}
				batch.clear();
				count = 0;
			}
			batch.add(pic);
			++count;
		}

		if (batch.size() > 0) {
			int resp = uploadBatch(batch, backupQueue, processType);
			if (resp != 0) {
				ret = resp;
			}
		}
		return ret;
	}

	/**
	 * 检测一批图片是否已存在
	 * @param pictures
	 * @param backupQueue
	 * @param processType
	 * @return
	 */
	private int uploadBatch(List<Picture> pictures, List<Picture> backupQueue,
			StringBuffer processType) {
		// Returns -3 without a network call when offline or stopped, leaving backupQueue
		// untouched.
		if (!HttpClient2.isNetworkAvailable() || this.stopped) {
			return -3;
		}

		int ret = 0;
		List<String> pictureNames = new ArrayList<String>();
		// 查询已存在的图片
		ret = backupWorker.deletePictures(pictures, processType, pictureNames);
		// 已存在的图片加入备份队列
		for (Picture pic : pictures) {
			// Matched by the cloud key (parent name) against the names the check returned.
			if (pictureNames.contains(pic.getParentName())) {
				backupQueue.add(pic);
			}
		}
		return ret;
	}

	/**
	 * 恢复图片批量
	 * 
	 * @param pictures
	 * @param callback
	 * @param errorMap
	 * @return
	 */
	public final int restorePictures(Map<String, Picture> pictures,
			PictureTransferListener callback, Map<String, Integer> errorMap) {
		int totalResult = 0;
		int count = 0;
		if (null == pictures || pictures.isEmpty()) {
			KLog.error(KLog.KLogFeature.restore, "没有图片需要还原");
			return 0;
		}

		Set<String> filenames = pictures.keySet();
		Map<String, Picture> batch = new HashMap<String, Picture>();
		// Groups keys into batches of 20 in key-set order; the last nonzero batch result becomes
		// the return value.
		for (String fileName : filenames) {
			if (count == 20) {
				int result = restoreBatch(batch, callback, errorMap);
				if (result != 0) {
					totalResult = result;
				}
				batch.clear();
				count = 0;
			}
			batch.put(fileName, pictures.get(fileName));
			++count;
		}

		if (batch.size() > 0) {
			int result = restoreBatch(batch, callback, errorMap);
			if (result != 0) {
				totalResult = result;
			}
		}
		return totalResult;
	}

	/**
	 * 批量 恢复图片
	 * 
	 * @param pictures
	 * @param callback
	 * @param errorMap
	 * @return
	 */
	private int restoreBatch(Map<String, Picture> pictures,
			PictureTransferListener callback, Map<String, Integer> errorMap) {
		int ret = -1;
		if (!this.stopped) {
			try {
				// An IOException from the download leaves ret at -1.
				ret = this.cloudWorker
						.downloadBatch(pictures, callback, errorMap);
			} catch (IOException e) {
				KLog.error(KLog.KLogFeature.restore,
						"PictureCloudTransferEngine.getPictureCloudFiles " + e.getMessage());
			}
		} else {
			KLog.error(KLog.KLogFeature.restore,
					"Picture Restore Mission has been stopped!");
			// When stopped, each picture is counted under key "3" in errorMap and reported as -1
			// so that listeners still see one result per picture.
			Iterator<Entry<String, Picture>> iterator = pictures.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, Picture> entry = iterator.next();
				Picture picture = entry.getValue();
				BackupPicture
						.addCount(errorMap, "3", 1);
				callback.onPictureResult(picture, -1);
			}
			ret = -3;
		}
		return ret;
	}

	/**
	 * 获取云端缩略图
	 * 
	 * @param pictureToGet
	 * @param type
	 * @return
	 */
	public final int getThumbnail(Picture pictureToGet, ThumbnailType type) {
		int ret = -1;
		// Returns -3 when offline or stopped, and -1 when the download throws IOException.
		if (!HttpClient2.isNetworkAvailable()
				|| this.stopped) {
			ret = -3;
		} else {
			try {
				ret = this.cloudWorker.downloadThumbnail(pictureToGet, type);
			} catch (IOException e) {
				KLog.error(KLog.KLogFeature.alone,
						"PictureCloudTransferEngine.getPictureCloudFile " + e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 获取原始图片
	 * 
	 * @param pictureToGet
	 * @param listener
	 * @return
	 */
	public final int getPictureFile(Picture pictureToGet,
			ProgressListener listener) {
		int ret = -1;
		// Same result codes as getThumbnail: -3 when offline or stopped, -1 on IOException.
		if (!HttpClient2.isNetworkAvailable()
				|| this.stopped) {
			ret = -3;
		} else {
			try {
				ret = this.cloudWorker.downloadOriginal(pictureToGet, listener);
			} catch (IOException e) {
				KLog.error(KLog.KLogFeature.restore,
						"PictureCloudTransferEngine.getPictureCloudFile " + e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * 获取云端图片列表
	 * @param errorCode 错误码
	 * @return 图片列表
	 */
	public final List<Picture> getPictureList(StringBuffer errorCode) { 
		return this.backupWorker.fetchPictures(errorCode);
	}

	/**
	 * 图片备份暂停
	 */
	public final void pause() {
		// Setting stopped first makes the backupPictures loops return at their next check once the
		// caller is woken.
		this.stopped = true;
		this.backupWorker.stop();
		synchronized (this.lock) {
			// Wakes a backupPictures caller blocked in lock.wait, so a held or cancelled round ends
			// at once.
			this.lock.notify();
		}
	}

	/**
	 * 图片备份继续
	 */
	public final void resume() {
		// Unlike start4, cloudWorker is not resumed here.
		this.stopped = false;
		this.backupWorker.resume();
	}
}
