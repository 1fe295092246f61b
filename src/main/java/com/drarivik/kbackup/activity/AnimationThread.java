/*
 * Background thread that keeps posting view animations to a UI handler, in one of two modes set by
 * the constructor used. Built from a LoadingAnimator, it cycles four hide and show steps on the
 * panel handler; built from an AnimationLoop, it alternates fade-out and fade-in on the page
 * handler. Each loop checks its running flag only at the top of a cycle.
 */
package com.drarivik.kbackup.activity;

import android.os.SystemClock;

final class AnimationThread extends Thread {
    final AnimationLoop loop;
    final LoadingAnimator owner;

    AnimationThread(final AnimationLoop loop) {
        this.loop = loop;
        this.owner = null;
    }

    AnimationThread(LoadingAnimator owner) {
        super();
        this.owner = owner;
        this.loop = null;
    }

    @Override
    public final void run() {
        // owner is non-null only for the LoadingAnimator constructor, so it alone selects the
        // loading mode.
        if (owner != null) {
            runLoading();
            return;
        }
        try {
            while (loop.running) {
                loop.page.handler.post(new FadeOutRunnable(this));
                // One fade cycle takes 2000 ms: 500 ms after fading out, then 1500 ms after fading
                // in.
                SystemClock.sleep(500L);
                loop.page.handler.post(new FadeInRunnable(this));
                SystemClock.sleep(1500L);
            }
        }
        catch (Exception ex) {
            return;
        }
    }

    private void runLoading() {
        try {
            while (owner.running) {
                owner.panel.panelHandler.post(new HideTRunnable(this));
                SystemClock.sleep(150L);
                owner.panel.panelHandler.post(new ShowSRunnable(this));
                SystemClock.sleep(300L);
                owner.panel.panelHandler.post(new HideSRunnable(this));
                SystemClock.sleep(150L);
                owner.panel.panelHandler.post(new ShowTRunnable(this));
                SystemClock.sleep(150L);
            }
        } catch (Exception e) {
        }
    }
}
