/*
 * Turns one JSON object from a response's data array into a Property.
 */
package com.drarivik.kbackup.net.parser;

import com.drarivik.kbackup.net.request.Property;
import com.drarivik.user.core.net.utils.JsonReader;

public interface ItemParser<T> {
    Property<T> parse(JsonReader jsonReader);
}
