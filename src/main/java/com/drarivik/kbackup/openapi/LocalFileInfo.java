/*
 * A local transfer entry that adds its own timestamp, stored through setId, and its own URI,
 * stored through setSource, on top of DefaultEntry.
 */
package com.drarivik.kbackup.openapi;

public final class LocalFileInfo extends DefaultEntry implements TransferEntry {

    private long size2 = 0;
    private String path2 = null;

    @Override
    public final long getTimestamp() {
        return size2;
    }

    @Override
    public final void setId(final long newId) {
        size2 = newId;
    }

    @Override
    public final String getUri() {
        return path2;
    }

    @Override
    public final void setSource(final String newUri) {
        path2 = newUri;
    }

}
