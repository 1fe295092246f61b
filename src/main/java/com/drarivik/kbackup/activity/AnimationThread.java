package com.drarivik.kbackup.activity;

import android.os.SystemClock;

final class AnimationThread extends Thread {
    final AnimationLoop loop;

    AnimationThread(final AnimationLoop loop) {
        this.loop = loop;
    }

    @Override
    public final void run() {
        try {
            // One cycle lasts 2000 ms: post the fade-out, wait 500 ms, post the 1000 ms fade-in,
            // then wait 1500 ms, which leaves 500 ms fully shown.
            while (loop.running) {
                loop.page.handler.post(new FadeOutRunnable(this));
                SystemClock.sleep(500L);
                loop.page.handler.post(new FadeInRunnable(this));
                SystemClock.sleep(1500L);
            }
        }
        catch (Exception ex) {
            return;
        }
    }
}
