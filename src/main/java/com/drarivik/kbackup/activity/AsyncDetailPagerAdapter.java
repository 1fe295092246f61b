/*
 * Supplies a two-page view pager with task-list fragments and tracks which fragment is live at
 * each page. getItem builds a new fragment only when the framework asks for one. instantiateItem
 * records whatever the framework returns, new or restored, in a sparse array keyed by position,
 * and destroyItem removes it. getCachedFragment therefore returns the live fragment for a page, or
 * null before that page is instantiated or after it is torn down.
 */
package com.drarivik.kbackup.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.drarivik.kbackup.tasklist.TaskListFragment;
import com.drarivik.kbackup.tasklist.TaskListFragment2;

final class AsyncDetailPagerAdapter extends FragmentPagerAdapter {

	final AsyncDetailActivity activity;
	/**
	 * Keyed by page position; it holds a fragment only between instantiateItem and destroyItem for
	 * that position.
	 */
	SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

    public AsyncDetailPagerAdapter(AsyncDetailActivity asyncDetailActivity,
            FragmentManager fragmentManager) {
        super(fragmentManager);
        activity = asyncDetailActivity;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        this.fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
    	
    	// The superclass may return a fragment re-attached from the FragmentManager instead of a
    	// fresh one from getItem, so caching here covers both cases.
    	Fragment fragment = (Fragment)super.instantiateItem(container, position);   	
    	fragmentCache.put(position, fragment);
    	return fragment;
    }
    
    public final Fragment getCachedFragment(int position) {
        return this.fragmentCache.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        // Position 0 gets TaskListFragment2 with the list listener; every other position gets
        // TaskListFragment with the list callback.
        if (position == 0) {
            fragment = new TaskListFragment2();

            ((TaskListFragment2) fragment).setListener(activity.listListener);
        } else {
            fragment = new TaskListFragment();
            ((TaskListFragment) fragment).setCallback(
                    activity.listCallback);
            ((TaskListFragment) fragment).setSelectionListener(activity);
        }

        return fragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }

}
