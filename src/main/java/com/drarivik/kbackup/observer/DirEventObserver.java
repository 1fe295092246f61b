/*
 * Forwards each event from one watched directory to the owning watcher, turning the event's
 * relative name into a full path by joining it onto the watched directory.
 */
package com.drarivik.kbackup.observer;

import android.os.FileObserver;

import com.drarivik.common.utils.PathUtils;

final class DirEventObserver extends FileObserver {
	final PictureDirWatcher owner;
    String path;

    public DirEventObserver(PictureDirWatcher owner, String path, int mask) {
        super(path, mask);
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onEvent(int event, String sub) {
        final String filePath = PathUtils.joinPath(path, sub);
        owner.dispatchEvent(event, filePath);
    }

}
