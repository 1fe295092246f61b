/*
 * Starts the upload of one video file unless the owner is paused. It passes the parent directory
 * of the item's path and a new TransferListener for progress.
 */
package com.drarivik.kbackup.backup;

import com.drarivik.common.utils.PathUtils;

final class FileHashTask implements Runnable
{


	final VideoManager owner;
	private VideoDbItem item = null;

  public FileHashTask(VideoManager owner, VideoDbItem item) {
	this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    if (this.owner.paused) {
      return;
    }
    String str = PathUtils.getParentPath(this.item.getPath());
    this.owner.cloudClient.uploadVideoFile(this.item, str, new TransferListener(this.owner, this.item));
  }
}
