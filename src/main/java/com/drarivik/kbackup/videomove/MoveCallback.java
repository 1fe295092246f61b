/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.drarivik.kbackup.videomove;

public interface MoveCallback {
}
