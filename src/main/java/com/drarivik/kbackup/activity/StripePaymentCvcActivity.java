/*
 * Screen that shows the CVC help layout. Its title back button and title label share one listener,
 * and that listener finishes the activity; the screen does nothing else.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public class StripePaymentCvcActivity extends Activity {
	/**
	 * Created with the field, so it exists before onCreate registers it.
	 */
	View.OnClickListener clickListener = new StripePaymentCvcActivity$1(this);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cvc);	
		ImageButton leftButton = (ImageButton) this.findViewById(R.id.custom_title_btn_left);
		TextView titleLabel = (TextView) this.findViewById(R.id.custom_title_label);
		leftButton.setOnClickListener(clickListener);
		titleLabel.setOnClickListener(clickListener);
	}

}
