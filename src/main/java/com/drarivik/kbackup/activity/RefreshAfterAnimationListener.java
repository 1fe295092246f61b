/*
 * Chains the panel's switch sequence: when the attached animation ends, it shows the switched
 * buttons and only then starts the switch-in animation, so the buttons have been swapped before
 * that animation begins.
 */
package com.drarivik.kbackup.activity;

import android.view.animation.Animation;

final class RefreshAfterAnimationListener implements Animation.AnimationListener {
    final BackupBottomPanel panel;

    private RefreshAfterAnimationListener(final BackupBottomPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        panel.showSwitchedButtons();
        panel.startSwitchInAnimation();
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    /* synthetic */ RefreshAfterAnimationListener(BackupBottomPanel backupBottomPanel, byte b) {
        this(backupBottomPanel);
    }
}
