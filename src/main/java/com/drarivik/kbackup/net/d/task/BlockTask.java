/*
 * Transfers one block of a task's file when run. The constructor copies the block's offset, size,
 * URLs, md5, type and resume point from a BlockRecord. It also takes the file path, length, key,
 * algorithm mode and account extras from a TaskRecord. run then chooses by type between an HTTP
 * upload of the block's bytes, an HTTP ranged download resumed from the transferred position, or a
 * cloud download through CloudFileTransfer. Progress from every path reaches the
 * TransferProgressListener created here. That listener updates bytesTransferred and peakBytes on
 * this object and forwards events to the BlockListener.
 */
package com.drarivik.kbackup.net.d.task;

import android.text.TextUtils;

import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.request.body.BoundedFileInputStream;
import com.drarivik.kbackup.net.request.EncryptionSpec;
import com.drarivik.kbackup.net.request.RangedRequest;
import com.drarivik.kbackup.net.request.UploadRequest;
import com.drarivik.kbackup.net.request.TimestampedString;
import com.drarivik.kbackup.openapi.CloudFileTransfer;
import com.drarivik.kbackup.openapi.DefaultEntry;
import com.drarivik.kbackup.openapi.Entry;
import com.drarivik.kbackup.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class BlockTask implements Runnable {
    protected int type;
    protected String filePath;
    protected String url;
    protected String md5;
    protected String[] urls;
    protected int number;
    protected InputStream inputStream;
    protected int taskId;
    protected long fileLength;
    protected long offset;
    protected long size;
    protected long transferSize;
    protected BlockListener listener;
    protected int mode;
    protected TransferProgressListener progressCallback;
    protected TransferHelper taskHelper;
    /**
     * A running byte total and the highest total seen before a reset. TransferProgressListener
     * reads and writes both; this class only zeroes them.
     */
    long bytesTransferred;
    long peakBytes;
    protected String userName;
    protected String appSecret;
    protected String deviceId;
    protected String appKey;
    /**
     * Created by the 2003 path and kept across runs of this task while its token is non-empty.
     */
    private TransferCredentials authProvider;
    private CloudFileTransfer downloader;

    public BlockTask(TaskRecord taskRecord, BlockRecord blockRecord, BlockListener blockListener) {
        taskId = -1;
        offset = 0;
        size = 0;
        number = -1;
        filePath = "";
        fileLength = 0;
        urls = null;
        md5 = "";
        url = null;
        mode = 0;
        transferSize = 0;
        taskHelper = null;
        listener = null;
        progressCallback = null;
        type = 1;
        peakBytes = 0;
        bytesTransferred = 0;
        appKey = "";
        appSecret = "";
        userName = "";
        deviceId = "";
        taskId = blockRecord.taskId;
        offset = blockRecord.fileOffset;
        size = blockRecord.fileSize;
        urls = blockRecord.urls;
        md5 = blockRecord.md5;
        number = blockRecord.number;
        type = blockRecord.type;
        transferSize = blockRecord.transferSize;
        // The task key becomes url, which later feeds the encryption or timestamp input. The
        // extras and md5 fill the cloud Entry fields on the 2003 path.
        filePath = taskRecord.getFileSrc();
        fileLength = taskRecord.getFileSize();
        inputStream = null;
        url = taskRecord.getKey();
        mode = taskRecord.getAlgorType();
        listener = blockListener;
        taskHelper = new TransferHelper();
        progressCallback = new TransferProgressListener(this);
        userName = taskRecord.getExtra1();
        appSecret = taskRecord.getExtra2();
        deviceId = taskRecord.getExtra3();
        appKey = taskRecord.getMd5();
    }

    public final void run() {
        if(listener != null) {
            BlockListener blockListener = listener;
            int id = taskId;
            int blockNumber = number;
            blockListener.onBlockComplete(id);
        }
        // Types other than 1001, 1002, 2001, 2002 and 2003 match no case, so no transfer runs.
        switch(type) {

            case 1001:
            case 1002: {
                // The upload sends size bytes starting at the block offset. Unlike the ranged
                // download, it does not skip transferSize.
                final UploadRequest uploadReq = new UploadRequest(urls, progressCallback);
                InputStream inputStream = openInputStream();
                if (!StringUtils.isEmpty(url)) {
                    // Mode 5 attaches the key's UTF-8 bytes as an EncryptionSpec. Mode 1 attaches
                    // a TimestampedString holding the file length, the mode and the key. Other
                    // modes, or an empty key, attach neither.
                    switch (mode) {
                        case 5:
                            EncryptionSpec encryptionSpec = toPayload(url);
                            if (null != encryptionSpec) {
                                uploadReq.setEncryption(encryptionSpec);
                            }
                            break;
                        case 1:
                            TimestampedString res = new TimestampedString(fileLength);
                            res.setCount(mode);
                            res.setValue(url);
                            uploadReq.setResult(res);
                            break;
                    }
                }
                uploadReq.setName(md5);
                uploadReq.setSize(size);
                uploadReq.setStream(inputStream);
                taskHelper.execute(uploadReq);
                break;
            }

            case 2001:
            case 2002: {
                RangedRequest rangedRequest = new RangedRequest(urls, progressCallback);
                if (!StringUtils.isEmpty(url)) {
                    switch (mode) {
                        case 5:
                            EncryptionSpec encryptionSpec = toPayload(url);
                            if (null != encryptionSpec) {
                                rangedRequest.setEncryption(encryptionSpec);
                            }
                            break;
                        case 1:
                            TimestampedString res = new TimestampedString(fileLength);
                            res.setCount(mode);
                            res.setValue(url);
                            rangedRequest.setResult(res);
                            break;
                    }
                }
                // 从已传输位置续传到块末尾
                rangedRequest.setRange(offset + transferSize, offset + size);
                rangedRequest.setRemotePath(filePath);

                taskHelper.execute(rangedRequest);
                break;
            }

            case 2003: {
                // Builds new credentials and a new downloader when none exist yet or when the
                // account token read through getPath is empty.
                if(null == authProvider || TextUtils.isEmpty(authProvider.getPath())){
                    authProvider = new TransferCredentials(this, (byte) 0);
                    downloader = new CloudFileTransfer(KBackupApplication.mContext, authProvider);
                }

                String tmp = PathUtils.getParentPath(filePath);
                String filename = PathUtils.getFileName(filePath);
                Entry entry = new DefaultEntry();
                entry.setDisplayName(appKey);
                entry.setTag(appSecret);
                entry.setMimeType(userName);
                entry.setPath(filename);
                entry.setSize(fileLength);
                entry.setHash(deviceId);
                // Writes into the parent directory of filePath and requests the block from offset
                // to offset + size, without the transferSize resume used for 2001 and 2002. The
                // new BlockDownloadCallback sends its events to progressCallback.
                downloader.downloadFileWithRange(entry, tmp,
                        new BlockDownloadCallback(this, progressCallback),
                        new long[] { offset, offset + size });
                break;
            }
        }
    }

    /**
     * Reuses a preset stream if one is set. Otherwise it opens a BoundedFileInputStream with the
     * block size and skips offset bytes. On a missing file or I/O error it prints the stack trace
     * and returns null, which the upload request then receives.
     */
    private InputStream openInputStream() {
        InputStream inputStream;
        if(null != this.inputStream) {
            inputStream = this.inputStream;
        } else {
            File file = new File(filePath);
            inputStream = null;
            try {
                inputStream = new BoundedFileInputStream(file, size);
                inputStream.skip(offset);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    /**
     * Returns null for a null or empty string, or when encoding fails or yields no bytes, so
     * encryption is attached only for a non-empty key.
     */
    private static EncryptionSpec toPayload(String content) {
    	byte bytes[] = null;
    	if (!StringUtils.isEmpty(content)) {
    		try {
    			bytes = content.getBytes("utf-8");
    		} catch (UnsupportedEncodingException e) {
    			bytes = null;
    			e.printStackTrace();
    		}
    		if (null != bytes) {
    			if (0 == bytes.length) {
    				bytes = null;
    			}
    		}
    		if (null != bytes) {
    			return new EncryptionSpec(bytes);
    		}
    	}
    	return null;
    }
}
