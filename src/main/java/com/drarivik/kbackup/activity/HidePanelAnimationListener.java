/*
 * Makes the panel's buttons view invisible only after the attached animation ends, so the hide
 * animation plays on a still-visible view; start and repeat callbacks do nothing.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class HidePanelAnimationListener implements Animation.AnimationListener {
    final BackupBottomPanel panel;

    private HidePanelAnimationListener(final BackupBottomPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // INVISIBLE keeps the buttons' layout space in place.
        panel.buttonsView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    /* synthetic */ HidePanelAnimationListener(BackupBottomPanel backupBottomPanel, byte b) {
        this(backupBottomPanel);
    }
}
