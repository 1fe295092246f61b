/*
 * Phone-verification dialog that shows the number and a ten-second countdown. Once started, a
 * background thread steps a counter from 0 to 1000 every 10 ms and posts each value to the main
 * thread, which moves the progress bar, updates the seconds label and reports onProgress, or
 * onFinish at 1000, to the listener. Clearing the listener, as the back button does, ends the loop
 * and stops callbacks.
 */
package com.drarivik.kbackup.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.text.NumberFormat;

public class VeirfyPhoneProgressDialog extends MyAlertDialog {

	ProgressBar progressBar;
	private NumberFormat percentFormat;
	private TextView progressNumberView;
	private TextView phoneNumberView;
	TextView processValueView;

	/**
	 * The style argument here is the dialog theme; the layout style field stays 0 until setStyle
	 * is called.
	 */
	public VeirfyPhoneProgressDialog(Context context, int style) {
		super(context, style);
	}

	public VeirfyPhoneProgressDialog(Context context, String phoneNo, String countryCode) {
		this(context, R.style.AliDialog);
		this.countryCode = countryCode;
		this.phoneNumber = phoneNo;
	}
	@Override
	public void dismiss() {
		try {
			// Exceptions from dismiss are printed rather than thrown.
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		Log.d("tag", "onBackPressed");
		listener = null;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Only style 1 uses the layout with the phone number and countdown label, so setStyle must
		// come before the dialog is first shown.
		if (style == 1) {
			View view = inflater.inflate(
					R.layout.veirfy_phone_dialog_progress, null);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);

			phoneNumberView = (TextView) view.findViewById(R.id.phone_no); 
			phoneNumberView.setText("+" + countryCode + " " + phoneNumber);
			processValueView = (TextView) view.findViewById(R.id.processvalue); 

			progressNumberView = (TextView) view
					.findViewById(R.id.progress_number);
			if (!showProgressNumber) {
				progressNumberView.setVisibility(View.GONE);
			}
			percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(0);
			setView(view);
		} else {
			View view = inflater.inflate(R.layout.my_progress_dialog, null);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			setView(view);
		}

		super.onCreate(savedInstanceState);
	}

	private int style = 0;
	private boolean showProgressNumber = true;
	boolean finished = false;
	public VerifyProgressListener listener;
	@Override
	public void onStart() {
		super.onStart();
		startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setStyle(int style) {
		this.style = style;
	}


	String countryCode;
	String phoneNumber;
	public void setListener(VerifyProgressListener listener) {
		this.listener = listener;
	}
	Thread animationThread = null;
	public void startAnimation() {		
		final Handler handler = new Handler(Looper.getMainLooper());
		// The thread is made only once, so a later onStart does not restart the countdown; if no
		// listener is set when it runs, the loop ends at once.
		if (animationThread == null) {
			// Counts down 10 seconds in steps of 10 ms while a listener is set
			animationThread = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 1001 && listener != null; i++) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						final int value = i;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(value);
								if (processValueView != null)
									processValueView.setText(10 - value/100 + "s");
								if(listener != null) {
									if(value == 1000)
										listener.onFinish();
									else
										listener.onProgress(value);
								}
							}
						});
					}
				}
			});
			animationThread.start();
		}
	}

}
