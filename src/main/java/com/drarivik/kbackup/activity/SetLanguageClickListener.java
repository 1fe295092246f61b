/*
 * Handles clicks on the language screen. The back button and the title label both finish the
 * activity, the language row opens a fixed web page through ShareHelper, and any other view id is
 * ignored.
 */
package com.drarivik.kbackup.activity;

import android.view.View;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.share.ShareHelper;

final class SetLanguageClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:
			activity.finish();
			break;
		case R.id.layout_language:
			ShareHelper.openUrl(this.activity, "https://crowdin.net/project/example-app-localization");
			break;
		default:
			break;
		}
	}

	private SetLanguageClickListener(final SetLanguageActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor used by the enclosing activity.
	SetLanguageClickListener(final SetLanguageActivity activity, final byte unused) {
		this(activity);
	}

	final SetLanguageActivity activity;
}
