/*
 * A DialogFragment that can show itself with commitAllowingStateLoss by setting DialogFragment's
 * private show-state fields through reflection and then adding itself in a transaction. The
 * id-based show methods put an "id" into the arguments and use the manager passed to
 * setFragmentManager, which must therefore be called first. When the fragment was shown before,
 * they dismiss it before showing again. shownByMe is set by each show path and cleared in
 * onDismiss, and exceptions from dismiss are printed rather than thrown.
 */
package com.drarivik.kbackup.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {
	private FragmentManager fragmentManager;

	private boolean shownByMe = false;

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void showById(final int id) {
		showByIdAndMode(id, new Bundle(), true);
	}

	public void showByIdWithArgs(final int id, final Bundle args) {
		showByIdAndMode(id, args, true);
	}

	/**
	 * Writes id into the caller's bundle. If setArguments or the show throws, the new values are
	 * merged into the old arguments and the show is retried. With no old arguments the failure is
	 * dropped silently, and a failed retry prints the first exception.
	 */
	public void showByIdAndMode(final int id, final Bundle args, final boolean byCommit) {
		args.putInt("id", id);

		Bundle oldArgs = getArguments();
		if (oldArgs != null) {
			if (byCommit) {
				dismissAllowingStateLoss();
			} else {
				dismiss();
			}
		}

		try {
			setArguments(args);
			showFragment(fragmentManager, "dialog", byCommit);
		} catch (Exception e) {
			if (oldArgs != null) {
				oldArgs.putAll(args);
				try {
					showFragment(fragmentManager, "dialog", byCommit);
				} catch (Exception sub) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void show(final FragmentManager manager, final String tag) {
		showFragment(manager, tag, false);
	}

	public void showFragment(final FragmentManager manager, final String tag, final boolean byCommit) {
		if (byCommit) {
			// Set DialogFragment's private show state by reflection, then add the fragment directly
			setSuperField("mDismissed", false);
			setSuperField("mShownByMe", true);

			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();

		} else {
			super.show(manager, tag);
		}

		shownByMe = true;
	}

	@Override
	public int show(final FragmentTransaction transation, final String tag) {
		return showFragmentTransaction(transation, tag, false);
	}

	public int showFragmentTransaction(final FragmentTransaction transation, final String tag,
			final boolean byCommit) {
		int backStackId;
		if (byCommit) {
			setSuperField("mDismissed", false);
			setSuperField("mShownByMe", true);

			transation.add(this, tag);

			// These mirror what DialogFragment.show sets, so a later dismiss can pop the
			// back-stack entry recorded in mBackStackId.
			setSuperField("mViewDestroyed", false);
			backStackId = transation.commitAllowingStateLoss();
			setSuperField("mBackStackId", backStackId);
		} else {
			backStackId = super.show(transation, tag);
		}

		shownByMe = true;

		return backStackId;
	}

	/**
	 * Failures only print a stack trace, leaving the field unchanged when the support library has
	 * no field of that name.
	 */
	private void setSuperField(String name, Object value) {
		try {
			Field field = DialogFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(this, value);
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
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		shownByMe = false;
	}

	public boolean isShown() {
		return shownByMe;
	}
}
