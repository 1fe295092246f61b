/*
 * Task labeled by a tag string, with an offset that starts at -1 and an insertion-ordered map of
 * extra strings.
 */
package com.drarivik.kbackup.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TaggedRequest<T> extends AbstractTask<T> {

    private String tag;
    private long offset = -1;
    private Map<String, String> extras = new LinkedHashMap<String, String>();

    public final void setTag(final String tag) {
        this.tag = tag;
    }

}
