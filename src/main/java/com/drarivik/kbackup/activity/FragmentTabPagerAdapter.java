/*
 * Feeds the panel's page list to a ViewPager as fragments and titles each tab with the string
 * resource its CallbackFragment reports.
 */
package com.drarivik.kbackup.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drarivik.kbackup.tasklist.CallbackFragment;

public final class FragmentTabPagerAdapter extends FragmentStatePagerAdapter {
    final BackupBottomPanel panel;

    public FragmentTabPagerAdapter(final BackupBottomPanel panel, final FragmentManager fragmentManager) {
    	super(fragmentManager);
    	this.panel = panel;
    }

    @Override
    public final Fragment getItem(final int arg0) {
        return (Fragment)panel.pageList.get(arg0);
    }

    @Override
    public final int getCount() {
        return panel.pageList.size();
    }

    @Override
    public final int getItemPosition(final Object o) {
        // -2 is POSITION_NONE, so every notifyDataSetChanged makes the pager drop and recreate all
        // pages instead of keeping existing ones.
        return -2;
    }

    @Override
    public final CharSequence getPageTitle(final int index) {
        // Every page must be a CallbackFragment or this cast throws.
        return panel.activity.getString(((CallbackFragment)panel.pageList.get(index)).getFragmentId());
    }
}
