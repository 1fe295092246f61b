/*
 * Runs one video backup: it uploads the thumbnail, then the video only if that returned 0. After
 * each step it rechecks the owner's paused flag, and a pause overrides the step's result. On
 * success a verified item has its media record and local file deleted and the owner's counters
 * advanced. Every run that gets past the first pause check reports its final code.
 */
package com.drarivik.kbackup.backup;

import java.io.File;

final class FileBackupTask implements Runnable {
    final VideoManager owner;
    private VideoDbItem item = null;
    private TransferListener transfer;

    public FileBackupTask(VideoManager owner,
            VideoDbItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        if (this.owner.paused) {
            return;
        }

        this.transfer = new TransferListener(this.owner, this.item);
        int backupFileCode = this.owner.cloudClient.uploadThumbnail(this.item, this.transfer);
        // A pause during the thumbnail upload forces -100108, which also skips the video upload.
        if (this.owner.paused)
            backupFileCode = -100108;
        if (backupFileCode == 0) {
            backupFileCode = this.owner.cloudClient.uploadVideo(this.item,
                    this.transfer);
        }
        if (this.owner.paused) {
            backupFileCode = -100108;
        }

        if (backupFileCode == 0) {
            // 上传成功的处理
            if (VideoManager.isVerified(this.item)) {
                this.owner.deleteMediaRecord(this.item.getPath());
                VideoManager.deleteFile(new File(this.item.getPath()));
                this.owner.backupSuccessCount += 1;
                this.owner.backupBytesDone += this.item.getFileSize();

                VideoManager.onVideoBackedUp(this.owner, this.item);

            } else {
                // A verification failure is reported as -22 without mapping and without setting
                // backupResultCode.
                backupFileCode = -22;
            }
        } else {
            backupFileCode = ResultCodeMapper.mapCode(backupFileCode);
            this.owner.backupResultCode = backupFileCode;
        }
        this.owner.reporter.onMessageCode(15, this.item.getName(), backupFileCode);
    }
}
