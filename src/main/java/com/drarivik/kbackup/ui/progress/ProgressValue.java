/*
 * Mutable percent shared between ProgressAnimator and its ProgressTask ticks.
 */
package com.drarivik.kbackup.ui.progress;

public final class ProgressValue {
    public float value = 0.0f;
}
