/*
 * Turns backup engine counts into a progress display, using the total and status of two categories
 * to bound how far a simulated target runs ahead. refreshCategoryInfo must run before
 * getSimulatedProgress or getDelay so that they read current category data. getMaxProgress stores
 * the failed count as a floor, which setProgress enforces before pushing the value to the engine
 * and posting message 1001; reset clears that floor.
 */
package com.drarivik.kbackup.ui.progress;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.engine.BackupEngineClient;

public final class CategoryProgress extends BaseProgressCallback {

    private BackupEngineClient engine = null;

    private long sizeFirst = 0;
    private int typeFirst = 0;

    private long sizeSecond = 0;
    private int typeSecond = 0;

    private Handler handler = null;
    private int messageWhat = 0;

    private int minProgress = 0;
    private int currentMax = 0;

    public CategoryProgress(Handler h) {

	engine = BackupEngineClient.getInstance();
	handler = h;
	messageWhat = 1001;
    }

    public final float getSimulatedProgress(int position) {
	float target = 33;

	// No simulation while the real position is still near the start
	if (position <= 5)
	    return target;

	// With both categories at status 3 the lead is 10 but capped at 33, e.g. position 30 gives 40,
	// then 33.
	target = position + 15;
	if (sizeFirst > 0 && sizeSecond > 0) {
	    if (typeFirst == 3
		    && typeSecond == 3) {
		target = position + 10;
		if (target > 33)
		    target = 33;
	    }

	    if (typeFirst == 2)
		target = position + 1.0f / sizeFirst * 33;

	    if (typeSecond == 2)
		target = position + 33 * (1.0f / sizeSecond);
	} else if (sizeFirst > 0 || sizeSecond > 0) {
	    if (typeFirst == 3
		    || typeSecond == 3) {
		target = position + 10;
		if (target > 50)
		    target = 50;
	    }

	    if (typeFirst == 2)
		target = position
			+ 1.0f / sizeFirst * 50;
	    if (typeSecond == 2)
		target = position + 1.0f / sizeSecond * 50;
	}

	// The target is held at 97 until the real position reaches 100.
	if (target > 95 && position < 100)
	    target = 97;
	
	if (target > 100)
	    target = 100;


	return target;
    }

    public final int getCurrentProgress() {


	int pos = engine.getPendingCount();

	return pos;
    }

    public final int getMaxProgress() {
	// The failed count becomes the floor later applied by setProgress; the larger of the two
	// counts is posted as progress and returned.
	minProgress = engine.getFailedCount();

	currentMax = engine.getPendingCount();

	int max = Math.max(minProgress, currentMax);
	this.setProgress(max);
	return max;
    }

    public final void refreshCategoryInfo() {
	CategoryInfo firstCategory = new CategoryInfo();
	engine.fillFirstCategory(firstCategory);
	sizeFirst = firstCategory.getTotalCount();
	typeFirst = firstCategory.getStatus();

	CategoryInfo secondCategory = new CategoryInfo();
	engine.fillSecondCategory(secondCategory);
	sizeSecond = secondCategory.getTotalCount();
	typeSecond = secondCategory.getStatus();
    }

    public final int getDelay(int pos, boolean mFastMode) {

	int delay = 10 * 1000;
	if (mFastMode)
	    return 200;

	if (pos <= 5) {
	    delay = 30 * 1000;
	} else if (typeFirst != 2 && typeSecond == 2) {
	}

	return delay;
    }

    public final void setProgress(float progress) {
	Message message = Message.obtain();
	message.what = messageWhat;

	if (progress < minProgress)
	    progress = minProgress;

	engine.setPageOffset((int) (progress));

	message.arg1 = (int) (progress);
	message.obj = progress;
	handler.sendMessage(message);
    }

    public final void reset() {
	minProgress = 0;
	currentMax = 0;
    }

}
