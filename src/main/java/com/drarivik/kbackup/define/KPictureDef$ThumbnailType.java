package com.drarivik.kbackup.define;

public enum KPictureDef$ThumbnailType {
    /**
     * original has size 0 and is the only cacheable type.
     */
    original(0, 0, true),
    small(1, 160, false),
    middle(2, 1024, false);
    
    private int code;
    private boolean cacheable;
    private int size;

    private KPictureDef$ThumbnailType(int code, int size, boolean cacheable) {
        this.code = code;
        this.size = size;
        this.cacheable = cacheable;
    }

    public final int getCode() {
        return this.code;
    }

    public final int getSize() {
        return this.size;
    }

    public final boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * Returns null for an unknown code, so callers must check the result.
     */
    public static KPictureDef$ThumbnailType fromCode(int thumbType) {
        KPictureDef$ThumbnailType[] values = values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            KPictureDef$ThumbnailType thumb = values[i];
            if (thumb.code == thumbType) {
                return thumb;
            }
            i++;
        }
        return null;
    }
}
