/*
 * Empty final class with no fields or methods.
 */
package com.drarivik.kbackup.ui.progress;

public final class ProgressHelper {
}
