/*
 * Part of the stand-in for the app's servers (see AccountServerStandIn): a record or file entry
 * as last sent, with its deleted mark, and the stamp (ms) of that change.
 */
package com.drarivik.stubserver;

import org.json.JSONObject;

final class Item {
    final JSONObject json;
    final long stamp;

    Item(JSONObject json, long stamp) {
        this.json = json;
        this.stamp = stamp;
    }
}
