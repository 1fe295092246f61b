/*
 * Supplies limits to VideoMoveTipManager; its space threshold is the size checked before a tip.
 */
package com.drarivik.kbackup.videomove.tip;

public abstract interface TipCondition {
	public abstract long getSpaceThreshold();

	public abstract boolean isCameraActive();

	public abstract boolean isTipEnabled();

	public abstract boolean isMoving();
}
