package com.drarivik.kbackup.activity;

import android.os.SystemClock;

final class AnimationThread extends Thread {
    final LoadingAnimator owner;

    AnimationThread(LoadingAnimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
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
