/*
 * Keeps the panel's indicator dots and its currentPage field in step with whichever page the
 * ViewPager selects; the scroll callbacks are ignored.
 */
package com.drarivik.kbackup.activity;

import android.support.v4.view.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BackupBottomPanel panel;

    public PageChangeListener(final BackupBottomPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onPageScrollStateChanged(final int arg0) {
    }

    @Override
    public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public final void onPageSelected(final int arg0) {
        panel.pointView.setFocusedPoint(arg0);
        panel.currentPage = arg0;
    }
}
