/*
 * DialogFragment whose show and dismiss paths do not throw to the caller. showById and
 * showWithArgs add the id to the arguments, dismiss any earlier showing, and commit the add with
 * state loss allowed, using the manager from setManager, which must be set first. Every show path
 * sets the shown flag, onDismiss clears it, and isShown reads it.
 */
package com.drarivik.kbackup.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Field;

public class SafeDialogFragment extends DialogFragment {

	private FragmentManager manager;
	private boolean shown;
	
	public SafeDialogFragment() {
		super();
		this.shown = false;
	}

	public final void setManager(final FragmentManager manager) {
		this.manager = manager;
	}

	public final void showById(final int id) {
		final Bundle args = new Bundle();
		this.showWithBundle(id, args);
	}

	public final void showWithArgs(final int id, final Bundle args) {
		this.showWithBundle(id, args);
	}

	/**
	 * The caller's Bundle gains the "id" key. Non-null arguments mean this fragment was shown
	 * before, so that showing is dismissed first.
	 */
	private void showWithBundle(final int id, final Bundle args) {
		args.putInt("id", id);

		final Bundle oldArgs = this.getArguments();
		if (null != oldArgs) {
			this.dismissAllowingStateLoss();
		}

		try {
			this.setArguments(args);
			this.showDialog(this.manager, "dialog", true);
		} catch (final Exception e) {
			// When setArguments or the show throws, the new values are merged into the existing
			// arguments Bundle and the show is tried once more. With no earlier arguments, the
			// failure is dropped silently.
			if (null != oldArgs) {
				oldArgs.putAll(args);
				try {
					this.showDialog(this.manager, "dialog", true);
				} catch (final Exception innerE) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		this.showDialog(manager, tag, false);
	}

	private void showDialog(final FragmentManager manager, final String tag, final boolean isFinished) {
		if (isFinished) {
			// set DialogFragment's private state flags via reflection and commit allowing state loss
			this.setSuperField("mDismissed", Boolean.valueOf(false));
			this.setSuperField("mShownByMe", Boolean.valueOf(true));
			// commitAllowingStateLoss does not throw when the activity has already saved its
			// state, while a plain commit would.
			final FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} else {
			super.show(manager, tag);
		}
		this.shown = true;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		final int result = super.show(transaction, tag);
		this.shown = true;
		return result;
	}

	/**
	 * The fields are looked up by name on the support DialogFragment class. Any reflection failure
	 * is printed, and the show continues anyway.
	 */
	private void setSuperField(final String name, final Object val){
		Field field;
		try {
			field = DialogFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(this, val);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		// Exceptions from the framework dismiss are printed and otherwise ignored, as they are in
		// dismissAllowingStateLoss below.
		try {
			super.dismiss();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		this.shown = false;
	}

	public final boolean isShown() {
		return this.shown;
	}
}
