/*
 * Base fragment that caches its Resources once the activity is created and implements the
 * FragmentCallback dialog hooks as empty methods, so subclasses override only the dialog outcomes
 * they handle.
 */
package com.drarivik.kbackup.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarivik.kbackup.tasklist.FragmentCallback;

public class BaseFragment extends Fragment implements FragmentCallback {
	private Resources resources = null;

	private int index;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched here rather than in a field initializer because getResources needs the fragment
		// to be attached.
		resources = getResources();
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void onDialogConfirm(final int dialogId, final Bundle params) {
	}

	@Override
	public void onDialogCancel(final int dialogId, final Bundle params) {
	}

	@Override
	public void onDialogResult(final int dialogId, final int code, final Bundle params) {
	}

	@Override
	public void onDialogNeutral(final int dialogId, final Bundle params) {
	}
}
