package com.drarivik.kbackup.backup;

/**
 * A contact photo still to be downloaded from the cloud: its storage type (0 for a plain file,
 * any other value for one that needs the secure key), its url and the local file it goes to.
 */
public final class PhotoTask {
    final ContactsSyncManager owner;
    private final int type;
    private final String url;
    private final String path;

    PhotoTask(ContactsSyncManager owner, int type, String url, String path) {
        this.owner = owner;
        this.type = type;
        this.url = url;
        this.path = path;
    }

    public final int getType() {
        return type;
    }

    public final String getUrl() {
        return url;
    }

    public final String getPath() {
        return path;
    }
}
