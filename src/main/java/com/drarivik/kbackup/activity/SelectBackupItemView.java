/*
 * An overlay panel built for MainActivity that shows a SelectBackupAdapter grid of items with an
 * OK button, or a backup button instead when in backup mode. Clicks on its close image and both
 * buttons go to MainActivity. refresh can be called again to reuse the panel with a new
 * background, button mode and reloaded grid. The panel ends through close, which saves and reports
 * the grid's choices, or through dismiss, which only hides it. Both record a button code in
 * SelectBackupStats and send its report.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarivik.kbackup.BmKInfoc.FirstSelectInfoc;
import com.drarivik.kbackup.BmKInfoc.SelectBackupStats;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.ui.widget.CenterGridView;
import com.drarivik.kbackup.adapter.SelectBackupAdapter;

public final class SelectBackupItemView extends RelativeLayout {
	private ImageView backgroundImage;
	private View contentLayout;
	private ImageView closeImage;
	private Button okButton;
	private Button backupButton;
	private CenterGridView gridView;

	private View rootView;
	/**
	 * When true, the next close also clears the first-selection flag in BackupPrefs and sends the
	 * first-selection report. close then resets it to false.
	 */
	private boolean notifyEnabled;
	private boolean backupMode = false;

	private SelectBackupAdapter gridAdapter = new SelectBackupAdapter();

	public SelectBackupItemView(MainActivity activity, String byteArrayString,
			boolean enabled, boolean backup) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout to this view, so rootView is this panel
		// itself.
		rootView = inflater.inflate(R.layout.activity_selectbackupitem, this);
		TabShowStats.reportTabShow(45);

		backgroundImage = (ImageView) rootView
				.findViewById(R.id.background_img);
		contentLayout = rootView.findViewById(R.id.content_layout);
		closeImage = (ImageView) rootView.findViewById(R.id.close_img);
		okButton = (Button) rootView
				.findViewById(R.id.selecte_backupitemview_bottom_btn_ok);
		backupButton = (Button) rootView
				.findViewById(R.id.selecte_backupitemview_bottom_btn_backup);

		// All three clicks go to MainActivity, which therefore has to implement
		// View.OnClickListener.
		closeImage.setOnClickListener(activity);
		okButton.setOnClickListener(activity);
		backupButton.setOnClickListener(activity);

		gridView = (CenterGridView) rootView.findViewById(R.id.center_gridview);
		gridView.setAdapter(gridAdapter);

		backupMode = backup;

		refresh(byteArrayString, enabled, backupMode);
	}

	public void refresh(String byteArrayString, boolean enabled, boolean backup) {
		// A null or empty string keeps the current background. Otherwise the string must be Base64
		// image data; malformed Base64 makes Base64.decode throw IllegalArgumentException.
		if (!TextUtils.isEmpty(byteArrayString)) {
			byte[] buf = Base64.decode(byteArrayString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			backgroundImage.setBackgroundDrawable(drawable);
		}
		notifyEnabled = enabled;
		backupMode = backup;
		// INVISIBLE rather than GONE keeps the hidden button's space, so the visible button stays
		// in place.
		if (backupMode) {
			okButton.setVisibility(View.INVISIBLE);
			backupButton.setVisibility(View.VISIBLE);
		} else {
			okButton.setVisibility(View.VISIBLE);
			backupButton.setVisibility(View.INVISIBLE);
		}
		if (gridAdapter != null) {
			gridAdapter.reload();
		}
	}

	public void startEntryAnimation(Context context) {
		backgroundImage.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_backup_item_activity_background_anim));
		contentLayout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_backup_item_activity_gridview_anim));
		closeImage.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_backup_item_activity_close_img_anim));
	}

	public void dismiss() {
		setVisibility(View.GONE);
		// Records code 2 for a dismiss. close records 1 in backup mode and 0 otherwise.
		SelectBackupStats.getInstance().recordButtonClick((byte) 2);
		SelectBackupStats.getInstance().report();
	}

	public void close() {
		// Unlike dismiss, close saves the grid's checked items and reports the changes before
		// hiding.
		gridAdapter.saveChecked();
		gridAdapter.reportChanges();
		setVisibility(View.GONE);
		if (notifyEnabled) {
			BackupPrefs prefs = BackupPrefs
					.getInstance(KBackupApplication.mContext);
			prefs.clearNeedToReportFirstSelBackupTab();
			FirstSelectInfoc.getInstance();
			FirstSelectInfoc.report();
		}
		// Reset so that a later close without a new refresh sends the first-selection report only
		// once.
		notifyEnabled = false;
		SelectBackupStats.getInstance().recordButtonClick(
				backupMode ? (byte) 1 : (byte) 0);
		SelectBackupStats.getInstance().report();
	}

	public void removeFromParent() {
		ViewGroup viewGroup = (ViewGroup) getParent();
		if (viewGroup != null) {
			// Removes every child of the parent, not only this panel.
			viewGroup.removeAllViews();
		}
	}

}
