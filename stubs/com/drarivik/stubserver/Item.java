/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): a record or file entry
 * as last sent, with its deleted mark, and the stamp (ms) of that change.
 */
package com.drarivik.stubserver;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

final class Item {
    final JSONObject json;
    final long stamp;

    Item(JSONObject json, long stamp) {
        this.json = json;
        this.stamp = stamp;
    }

    /** The kinds (types, categories) that hold at least one entry. */
    static Set<String> kindsHeld(Map<String, Map<String, Item>> kinds) {
        Set<String> held = new TreeSet<String>();
        for (Map.Entry<String, Map<String, Item>> kind : kinds.entrySet()) {
            if (!kind.getValue().isEmpty()) {
                held.add(kind.getKey());
            }
        }
        return held;
    }
}
