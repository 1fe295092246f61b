/*
 * Builds the dialog for choosing the automatic backup time: two number pickers, hours 0 to 23 and
 * minutes 0 to 59, preset from BackupSettings, and on OK the chosen values go back to the host
 * activity in a Bundle. createDialog fills every field that the OK listener reads later, so it
 * must run before the dialog is shown. The activity of the given fragment has to implement
 * FragmentCallback, because the listener casts the stored context to that interface.
 */
package com.drarivik.kbackup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.widget.NumberPicker;

public final class TimePickerDialog {

	Context context;
	View view;
	Dialog dialog;
	BackupPromptDialogFragment fragment;
	int requestCode;
	NumberPicker hourPicker;
	NumberPicker minutePicker;

	public TimePickerDialog() {
		this.context = null;
		this.view = null;
		this.dialog = null;
		this.fragment = null;
		this.requestCode = 0;
		this.hourPicker = null;
		this.minutePicker = null;
	}
	
	public final Dialog createDialog(final BackupPromptDialogFragment fragment) {
		// The receiver gets 1016 as dialogId in onDialogConfirm, which lets it tell this time
		// result apart from other dialogs' results.
		this.requestCode = 1016;
		this.fragment = fragment;
		this.context = fragment.getActivity();

	    // The saved hour and minute are read once here, and the pickers start at those values.
	    BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
	    this.view = LayoutInflater.from(this.context).inflate(R.layout.setting_time_view, null);
	    this.view.setFocusable(true);
	    this.view.setFocusableInTouchMode(true);

		this.hourPicker = (NumberPicker)this.view.findViewById(R.id.np_hour);
		this.hourPicker.setMaxValue(23);
		this.hourPicker.setMinValue(0);
		this.hourPicker.setFocusable(true);
		this.hourPicker.setFocusableInTouchMode(true);
		this.hourPicker.setValue(settings.getAutoBackupHour());

		this.minutePicker = (NumberPicker)this.view.findViewById(R.id.np_minute);
		this.minutePicker.setMaxValue(59);
		this.minutePicker.setMinValue(0);
		this.minutePicker.setFocusable(true);
		this.minutePicker.setFocusableInTouchMode(true);
		this.minutePicker.setValue(settings.getAutoBackupMinute());

		this.dialog = new AliDialogBuilder(this.context)
	            .setMessage(R.string.settings_dialog_change_time)
	            .setView(this.view)
	            .setShowsDividers()
	            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
	            	@Override
	            	public final void onClick(final DialogInterface dialog, final int which) {
	            		hourPicker.updateInputInfo();
	            		minutePicker.updateInputInfo();
	            		final int hour = TimePickerDialog.this.hourPicker.getValue();
	            		final int minute = TimePickerDialog.this.minutePicker.getValue();
	            		// The receiver reads the time from the keys "hour" and "minute": for 07:30
	            		// the Bundle holds hour=7 and minute=30. Nothing is saved to the settings
	            		// at this point.
	            		final Bundle bundle = new Bundle();
	                    bundle.putInt("hour", hour);
	                    bundle.putInt("minute", minute);
	                    ((FragmentCallback)context).onDialogConfirm(requestCode, bundle);
	                }
	            }).setNegativeButton(R.string.btn_cancel, null).create();

		return dialog;
	}
}
