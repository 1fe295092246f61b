package com.drarivik.kbackup.animation;

/**
 * Notified by GridItemAnimator, with a flag, when its animations end.
 */
public interface FinishCallback {
    void onFinished(boolean z);
}
