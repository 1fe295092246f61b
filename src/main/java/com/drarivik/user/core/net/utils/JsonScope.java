package com.drarivik.user.core.net.utils;

/**
 * Nesting state of a JSON document while it is being processed.
 */
enum JsonScope {

    /**
     * An array with no elements requires no separators or newlines before
     * it is closed.
     */
	EMPTY_ARRAY,

    /**
     * A array with at least one value requires a comma and newline before
     * the next element.
     */
	NONEMPTY_ARRAY,

    /**
     * A JSONObject with no elements requires no separators or newlines before
     * it is closed.
     */
	EMPTY_OBJECT,

    /**
     * A JSONObject whose name has been read; needs a value next.
     */
	DANGLING_NAME,

    /**
     * A JSONObject with at least one name/value pair requires a comma and newline
     * before the next element.
     */
	NONEMPTY_OBJECT,

    /**
     * No object or array has been started.
     */
	EMPTY_DOCUMENT,

    /**
     * A document with at an array or JSONObject.
     */
	NONEMPTY_DOCUMENT,

    /**
     * A document that's been closed and cannot be accessed.
     */
    CLOSED,
}
