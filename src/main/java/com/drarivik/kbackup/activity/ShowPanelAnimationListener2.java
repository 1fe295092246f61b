/*
 * Counterpart to HidePanelAnimationListener: sets the panel's buttons view to VISIBLE once the
 * attached animation ends, and ignores the start and repeat callbacks.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowPanelAnimationListener2 implements Animation.AnimationListener {
    final BackupBottomPanel panel;

    private ShowPanelAnimationListener2(final BackupBottomPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        panel.buttonsView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    /* synthetic */ ShowPanelAnimationListener2(BackupBottomPanel backupBottomPanel, byte b) {
        this(backupBottomPanel);
    }
}
