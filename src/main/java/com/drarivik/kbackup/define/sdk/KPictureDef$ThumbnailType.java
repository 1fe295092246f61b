/*
 * Defines three thumbnail kinds, each carrying a numeric code, a pixel size and a keep-ratio flag;
 * fromCode maps a stored code back to its constant.
 */
package com.drarivik.kbackup.define.sdk;

public enum KPictureDef$ThumbnailType {
	
    original(0, 0, true), 
    small(1, 160, false), 
    middle(2, 1024, false);
    
    private int size;
    private int code;
    private boolean keepRatio;
    
    private KPictureDef$ThumbnailType(int i, int j, boolean f) {
    	this.code = i;
    	this.size = j;
    	this.keepRatio = f;
    }

    public final int getCode() {
        return code;
    }

    public final int getSize() {
        return size;
    }
    
    public final boolean isKeepRatio() {
    	return keepRatio;
    }

    /**
     * Scans values() in declaration order; an unknown code such as 5 returns null, so callers must
     * check the result.
     */
    public static KPictureDef$ThumbnailType fromCode(int i) {
    	for (KPictureDef$ThumbnailType s : values()) {
    		if (s.code == i) {
    			return s;
    		}
    	}
    	return null;
    }
}
