/*
 * Base fragment that implements FragmentCallback with empty final handlers, so subclasses cannot
 * override them and any dialog event delivered to such a fragment is dropped. It also keeps the
 * fragment's Resources, which are read only once onActivityCreated has run.
 */
package com.drarivik.kbackup.tasklist;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CallbackFragment extends Fragment implements FragmentCallback {

	private int fragmentId;
	private Resources resources;

	public CallbackFragment() {
		super();
		this.resources = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.resources = this.getResources();
	}

	public final int getFragmentId() {
		return this.fragmentId;
	}

	@Override
	public final void onDialogCancel(final int dialogId, final Bundle data) {
	}

	@Override
	public final void onDialogConfirm(final int dialogId, final Bundle data) {
	}

	@Override
	public final void onDialogResult(final int dialogId, final int result, final Bundle data) {
	}

	@Override
	public final void onDialogNeutral(final int dialogId, final Bundle data) {
	}
}
