/*
 * Shows a phone storage bar together with a space amount taken from the engine. switchToIdle2
 * reads that amount from the engine's id array and switchToDone2 reads it after a move. Both pass
 * it to updateView, which computes current and adjusted percentages from device storage and sets
 * the texts. Drawing the bar and placing the size label and arrow wait for a one-time pre-draw
 * listener. Nothing changes until getView has created the holder.
 */
package com.drarivik.kbackup.videomove.card;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.HtmlUtil;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.videomove.FileSizeFormatter;
import com.drarivik.kbackup.videomove.NumberClamps;

public final class PhoneStorageCard extends BaseCard {

	public PhoneStorageCard(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.phototrim_tag_video_result_card_phone_storage;
	}

	@Override
	protected final CardViewHolder createHolder(View rootView) {
		return new PhoneStorageHolder(this, rootView);
	}

	@Override
	protected final void bindHolder(CardViewHolder holder) {
	}
	
	public final void switchToIdle2() {
		KLog.info(KLogFeature.alone, "PhoneStorageCardView -- switchToIdle()");
		// Index 1 of the array returned for type 15 is taken as the space amount and clamped
		// before use.
		long[] spaceStats = BackupEngineClient.getInstance().getIdsByType(15);
		long freeStorage = spaceStats[1];
		updateView(false, NumberClamps.clampLong(freeStorage));
	}
	
	public final void switchToDone2() {
		KLog.info(KLogFeature.alone, "PhoneStorageCardView -- switchToDone()");
		int successCount = BackupEngineClient.getInstance().getTypeCountFor();
		long freeStorage = 0L;
		// With no succeeded items the card is left as it is, not reset to zero.
		if (successCount > 0) {
			freeStorage = BackupEngineClient.getInstance().getFreeStorage();
			updateView(true, freeStorage);
		}
	}
	
	private void updateView(boolean isDoneState, long freeStorage) {
		if (this.holder == null) {
			return;
		}
		
		final PhoneStorageHolder storageHolder = (PhoneStorageHolder)this.holder;
		long[] spaceStats = StorageUtils.getStorageSpace();
		long total = spaceStats[0];
		long ava = spaceStats[1];
		// The second percentage subtracts the space amount from the total before the same
		// calculation, and both results are clamped.
		float usedPercent = PercentCalculator.calculatePercent(total, ava);
		float newUsedPercent = PercentCalculator.calculatePercent(total - freeStorage, ava);
		usedPercent = NumberClamps.clampFloat(usedPercent);
		newUsedPercent = NumberClamps.clampFloat(newUsedPercent);
		final float newSpacePercent = newUsedPercent;
		final float currentSpacePercent = usedPercent;
		storageHolder.progressBar.setProgressLayoutBg(R.drawable.card_view_progress_bar_bg);
		storageHolder.progressBar.setProgressBg(R.drawable.card_view_progress_bar_bg1);
		storageHolder.progressBar.setSecondaryProgressBg(R.drawable.card_view_progress_bar_bg2);
		
		final ViewTreeObserver viewTreeObserver = storageHolder.rootView2.getViewTreeObserver();
		// View widths are only known after layout, so progress and label positions are applied
		// just before the next draw.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						storageHolder.progressBar.setProgress(currentSpacePercent);
						storageHolder.progressBar.setSecondaryProgress(newSpacePercent);
						int deltaValue = storageHolder.progressBar.getDiffCenterValue();
						int totalWidth = storageHolder.progressBar.getTotalWidth();
						
						// Center the size label over the progress split, kept inside the bar
						View sizeView = storageHolder.sizeView;
						if (sizeView != null) {
							android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sizeView
									.getLayoutParams();
							// Centers the label on the split point and keeps it inside the bar.
							// For example, with split 330, label width 100 and bar 350, 330-50=280
							// exceeds 350-100=250, so the margin becomes 250; a negative result
							// becomes 0.
							int tempLeftMargin = deltaValue
									- (sizeView.getWidth() / 2);
							if (tempLeftMargin > totalWidth - sizeView.getWidth()) {
								tempLeftMargin = totalWidth
										- sizeView.getWidth();
							} else if (tempLeftMargin < 0) {
								tempLeftMargin = 0;
							}
							layoutParams.leftMargin = tempLeftMargin;
						}
						
						View arrowView = storageHolder.arrowView;
						if (arrowView != null) {
							android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowView
									.getLayoutParams();
							// The arrow uses the same clamp, except that a negative margin becomes
							// 5 rather than 0.
							int tempLeftMargin = deltaValue
									- (arrowView.getWidth() / 2);
							if (tempLeftMargin > totalWidth - arrowView.getWidth()) {
								tempLeftMargin = totalWidth
										- arrowView.getWidth();
							} else if (tempLeftMargin < 0) {
								tempLeftMargin = 5;
							}
							layoutParams.leftMargin = tempLeftMargin;
						}

						// The listener removes itself after the first pass, so each updateView
						// call positions the views once. If the saved observer is no longer alive,
						// the view's current observer is asked instead.
						if (viewTreeObserver.isAlive()) {
							viewTreeObserver
									.removeOnPreDrawListener(this);
						} else {
							ViewTreeObserver vto = storageHolder.rootView2.getViewTreeObserver();
							if (vto != null) {
								vto.removeOnPreDrawListener(this);
							}
							return true;
						}
						return true;
					}
				});
		
		String content = null;
		// Done and idle use different string resources but the same percent, computed from the
		// space amount and available storage, clamped and truncated; for example, 12.8 shows as
		// "12%".
		if (isDoneState) {
			float moveSpacePercent = PercentCalculator.calculatePercent(freeStorage, ava);
			float adjustPercent = NumberClamps.clampFloat(moveSpacePercent);
			int formatPercent = (int) adjustPercent;
			content = getString(R.string.photostrim_tag_video_result_card_phone_storage_content_done,
					(formatPercent + "%"));
		} else {
			float moveSpacePercentage = PercentCalculator.calculatePercent(freeStorage, ava);
			float adjustPercent = NumberClamps.clampFloat(moveSpacePercentage);
			int formatPercent = (int) adjustPercent;
			content = getString(R.string.photostrim_tag_video_result_card_phone_storage_content,
					(formatPercent + "%"));
		}
		
		storageHolder.contentView.setText(HtmlUtil.parseHtml(content));
		CharSequence size = FileSizeFormatter.formatSize(freeStorage);
		storageHolder.sizeView.setText(size);
	}
}
