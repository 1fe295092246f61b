/*
 * Forwards the cloud client's progress and status callbacks for one video to the owning
 * VideoManager. Each report goes to the owner's reporter with the code 15. Running byte totals and
 * result counters are kept on the owner. The owner's paused flag makes the progress callbacks
 * return 0. score finishes a restore: it updates the matching record on success, or removes a
 * short local file on failure.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.openapi.Entry;
import com.drarivik.kbackup.openapi.Progress;
import com.drarivik.kbackup.openapi.Ranker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class TransferListener implements Ranker, Progress {

    final VideoManager owner;
    /**
     * lastProgress is the last absolute position handled by percentOf. startOffset is the length
     * of any file already at the local path. resumed is set by getTotal and makes percentOf add
     * startOffset.
     */
    private long lastProgress;
    private long startOffset;
    private long totalSize;
    private VideoDbItem item;
    private boolean resumed;

    public TransferListener(VideoManager owner,
            VideoDbItem item) {
        this.owner = owner;
        this.lastProgress = 0L;
        this.startOffset = 0L;
        this.totalSize = 0L;
        this.resumed = false;
        this.item = item;
        // With 300 bytes already at the local path and a 1000-byte file, startOffset is 300 and
        // totalSize is 1300; with no file, the total is just the file size.
        File file = new File(this.item.getLocalPath());
        if (file.exists())
            this.startOffset = file.length();
        this.totalSize = this.startOffset + item.getFileSize();
    }

    @Override
    public final int getDone() {
        // Reports the resume offset, keyed by the item's cloud id as text.
        this.owner.reporter.onMessageSize(15, String.valueOf(this.item.getCloudId()),
                this.startOffset);
        return 0;
    }

    @Override
    public final int percentOf(long progress) {

        if (this.owner.paused) {
            return 0;
        }

        long positiveDelta;
        // a resumed transfer reports progress relative to the partial local file
        if (this.resumed)
            progress += this.startOffset;

        if (progress - this.lastProgress > 0L)
            this.owner.backupTotalBytes += progress - this.lastProgress;
        long delta = progress - this.lastProgress;
        positiveDelta = delta;
        if (delta < 0L)
            positiveDelta = 0L;
        this.owner.reporter.onFileDetail(15, String.valueOf(this.item.getCloudId()),
                progress, this.totalSize, positiveDelta);
        this.lastProgress = progress;
        // The pause flag is checked again after reporting, so a pause set in the meantime still
        // yields 0.
        return this.owner.paused ? 0 : 1;
    }

    @Override
    public final int getTotal() {
        // Its only effect is to switch percentOf into resumed mode, so the offset applies only to
        // progress calls made after this one.
        this.resumed = true;
        return 0;
    }

    @Override
    public final int count() {
        this.owner.reporter.onMessage(15, this.item.getName());
        return 0;
    }

    @Override
    public final int indexOf(long bytes) {
        // Unlike percentOf, it reports the raw byte count against the file size and adds nothing
        // to the owner's totals.
        if (this.owner.paused)
            return 0;
        this.owner.reporter.onFileProgress(15, this.item.getName(), bytes,
                this.item.getFileSize());
        return this.owner.paused ? 0 : 1;
    }

    @Override
    public final int score(Entry entry, int code) {
        // On success the entry hash selects the matching restoreMap record. With no match nothing
        // is updated, but the batch message below is still sent.
        if (code == 0) {
            String str = entry.getHash();
            if (this.owner.restoreMap.containsKey(str)) {
                VideoDbItem video = (VideoDbItem) this.owner.restoreMap.get(str);
                String path = video.getPath();
                video.setName9(video.getCloudName());
                video.setDuration(0);
                video.setCloudVersion(0);
                video.setSystemId(3);
                // The key is rebuilt after the fields above change; then the database row, found
                // by MD5, gets the path, cloud name and new key.
                video.setKey(VideoManager.buildLocalKey(video));
                this.owner.videoDatabase.updateAfterRestore(video.getMd5(), video.getPath(),
                        video.getCloudName(), video.getKey());
                File file = new File(path);
                file.delete();
                this.owner.restoreBytesStart += video.getFileSize();
                this.owner.restoreSuccessCount++;

                List<String> list1 = new ArrayList<String>(1);
                List<String> list2 = new ArrayList<String>(1);
                list1.add(this.item.getName());
                this.owner.reporter.onItemDetail(15, 1, 0,
                        this.item.getFileSize(), 0L, list1, list2);

            }
        } else {
            // A local file shorter than the entry's size is deleted so no partial file is left; a
            // full-size file is kept.
            File localFileData = new File(this.item.getPath());
            if ((localFileData.exists()) && (localFileData.length() < entry.getSize())) {
                localFileData.delete();
            }
            // Failure codes are mapped before being stored and reported, so onBatchMessage gets
            // the mapped code on failure and 0 on success.
            code = ResultCodeMapper.mapCode(code);

            this.owner.restoreResultCode = code;
            List<String> list1 = new ArrayList<String>(1);
            List<String> list2 = new ArrayList<String>(1);
            list2.add(this.item.getName());
            this.owner.reporter.onItemDetail(15, 0, 1,
                    0L, this.item.getFileSize(), list1, list2);
        }
        this.owner.reporter.onBatchMessage(15, this.item.getName(), code);
        return 0;
    }
}
