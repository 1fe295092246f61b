/*
 * Declares an empty interface with no methods to implement.
 */
package com.drarivik.kbackup.ui.dialog;

public interface DialogMarker {
}
