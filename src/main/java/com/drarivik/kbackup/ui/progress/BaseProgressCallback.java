/*
 * Default ProgressCallback behaviour: refresh and reset do nothing, the delay is 200 ms or 10 s,
 * and the simulated target runs 30 points ahead, capped at 100.
 */
package com.drarivik.kbackup.ui.progress;

public abstract class BaseProgressCallback implements ProgressCallback {
    @Override
    public void refreshCategoryInfo() {

    }

    @Override
    public void reset() {

    }
    
    @Override
    public int getDelay(int pos, boolean fast) {
	return fast ? 200 : 10*1000;
    }

    @Override
    public float getSimulatedProgress(int position) {
	float target;

	target = position + 30;
	if (target > 100)
	    target = 100;

	return target;
    }
}
