/*
 * Source of real and simulated positions and poll delays, and the sink for displayed progress
 * values.
 */
package com.drarivik.kbackup.ui.progress;

public interface ProgressCallback {
    float getSimulatedProgress(int position);

    int getMaxProgress();

    int getDelay(int pos, boolean fast);

    void setProgress(float f);

    int getCurrentProgress();

    void refreshCategoryInfo();

    void reset();
}
