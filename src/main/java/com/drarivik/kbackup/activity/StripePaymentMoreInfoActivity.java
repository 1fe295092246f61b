/*
 * Second card-payment step: collects the holder name, zip code and country, then joins them with
 * the card data from the launch intent to request a Stripe token. The token callback hands the
 * token to BackupRequestController, which is built with resultHandler, the same handler that
 * receives token errors. layoutHandler gets keyboard visibility from the resize listener, and a
 * touch listener resets the labels. The paying flag is set on confirm and cleared by clearPaying,
 * and it blocks the back key while a payment is under way.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.request.BackupRequestController;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.ResizeLayout;
import com.drarivik.kbackup.utils.InputMethodUtils;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.exception.AuthenticationException;

import java.util.HashMap;
import java.util.Locale;

public class StripePaymentMoreInfoActivity extends Activity implements View.OnClickListener{
	private EditText holderNameView = null;
	private EditText zipNumberView = null;
	private Spinner countrySpinner = null;
	
	/**
	 * Labels turn red when their field is empty on confirm, and go back to normal when the field
	 * is touched.
	 */
	TextView nameLabel = null;
	TextView zipLabel = null;
	TextView countryLabel = null;
	
	Button confirmButton = null;
	Button confirmFullButton = null;
	
	private byte extraIntent = 0;
	BackupRequestController paymentProcessor = null;
	StripePaymentMoreInfoHandler resultHandler = null;
	LoadingDialog loadingDialog = null;
	
	String product = null;
	int payType = 0;
	/**
	 * True from a valid confirm until clearPaying; while it is true, the back key is swallowed.
	 */
	boolean paying = false;
	
	/**
	 * Maps Stripe card error codes to message strings; in showPayError any code not in the map,
	 * including null, falls back to the generic pay error.
	 */
	static HashMap<String, Integer> errorMessages;
	
	static {
		errorMessages = new HashMap<String, Integer>();
		errorMessages.put("incorrect_number", R.string.subscription_error_msg_incorrect_number);
		errorMessages.put("incorrect_zip", R.string.subscription_error_msg_incorrect_zip);
		errorMessages.put("incorrect_cvc", R.string.subscription_error_msg_incorrect_cvc);
		errorMessages.put("invalid_number", R.string.subscription_error_msg_invalid_number);
		errorMessages.put("invalid_expiry_year", R.string.subscription_error_msg_invalid_expiry_year);
		errorMessages.put("invalid_expiry_month", R.string.subscription_error_msg_invalid_expiry_month);
		errorMessages.put("invalid_cvc", R.string.subscription_error_msg_invalid_cvc);
		errorMessages.put("expired_card", R.string.subscription_error_msg_expired_card);
		errorMessages.put("card_declined", R.string.subscription_error_msg_card_declined_has_more);
		errorMessages.put("processing_error", R.string.subscription_error_msg_processing_error);
		errorMessages.put("rate_limit", R.string.subscription_error_msg_rate_limit);
	}
	
	/**
	 * Tallest root layout height seen, set on the first resize; 0 means not yet measured.
	 */
	int maxHeight = 0;
	Handler layoutHandler = null;

	/**
	 * Shows the error in dialog mode 4, then sends 20001 three seconds later. Example:
	 * "expired_card" shows the expired-card text, while an unmapped code shows the generic text.
	 */
	static void showPayError(StripePaymentMoreInfoActivity activity, Message message) {
		String code = (String) message.obj;
		Integer messageId = errorMessages.get(code);
		int resId = messageId != null ? messageId.intValue() : R.string.update_cloud_loading_pay_error;
		activity.loadingDialog.show(4, resId);
		activity.resultHandler.sendEmptyMessageDelayed(20001, 3000L);
	}

	/**
	 * Clears the flag and always returns false.
	 */
	static boolean clearPaying(StripePaymentMoreInfoActivity activity) {
		activity.paying = false;
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_more_info);
		// Precondition: the launch intent must carry extras, since a null from getExtras() would
		// throw here.
		extraIntent = getIntent().getExtras().getByte("extra_intent");
		product = getIntent().getExtras().getString("product");
		payType = getIntent().getExtras().getInt("type");
		// resultHandler must exist before the controller that is built with it.
		resultHandler = new StripePaymentMoreInfoHandler(this, (byte) 0);
		paymentProcessor = new BackupRequestController(resultHandler); 
		layoutHandler = new StripeMoreInfoHandler(this, (byte) 0);
		
		ImageButton leftButton = (ImageButton) this.findViewById(R.id.custom_title_btn_left);
		TextView titleLabel = (TextView) this.findViewById(R.id.custom_title_label);
		leftButton.setOnClickListener(this);
		titleLabel.setOnClickListener(this);
		
		nameLabel = (TextView) this.findViewById(R.id.name_view);
		zipLabel = (TextView) this.findViewById(R.id.zip_code_view);
		countryLabel = (TextView) this.findViewById(R.id.country_view);
		
		holderNameView = (EditText) this.findViewById(R.id.holder_name);
		zipNumberView = (EditText) this.findViewById(R.id.zip_number);
		countrySpinner = (Spinner) this.findViewById(R.id.country);
		// The spinner shows country names, but its index is matched against country_codes below,
		// so both arrays must list countries in the same order.
		countrySpinner.setAdapter(new StripeSpinnerAdapter(this, this, getResources().getStringArray(R.array.country_list)));
		
		holderNameView.setOnTouchListener(touchListener);
		zipNumberView.setOnTouchListener(touchListener);
		
		// Example: a US locale gives "US", and the first code equal to it, ignoring case, selects
		// that index. With no match, the spinner keeps its default selection.
		String defaultCountry = Locale.getDefault().getCountry();
		String[] countries = getResources().getStringArray(R.array.country_codes);
		for(int i = 0; i < countries.length; ++i) {
			if (defaultCountry.equalsIgnoreCase(countries[i]))
			{
				countrySpinner.setSelection(i);
				break;
			}
		}
		
		confirmButton = (Button) this.findViewById(R.id.confirm);
		confirmFullButton =(Button) this.findViewById(R.id.confirm_full);
		confirmButton.setOnClickListener(this);
		confirmFullButton.setOnClickListener(this);
		
		loadingDialog = new LoadingDialog(this);
		
		// Resize callbacks from the root layout pass the keyboard state to layoutHandler.
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.root_layout);
		layout.setOnResizeListener(new StripePaymentMoreInfoActivity$2(this));
	}

	/**
	 * Assigned at construction, before onCreate attaches it to the name and zip fields.
	 */
	View.OnTouchListener touchListener = new StripePaymentMoreInfoActivity$1(this);	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {	
        // Touches that reach the activity rather than a field hide the keyboard.
        return InputMethodUtils.hideSoftInput(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:
			finish();
			break;
		
		case R.id.confirm:
		case R.id.confirm_full:
			// Both fields are checked before deciding, so every empty field is marked red at once.
			boolean isValid = true;
			if (holderNameView.getText() == null || holderNameView.getText().length() == 0) {
				nameLabel.setTextColor(Color.RED);
				isValid = false;
			}
			if (zipNumberView.getText() == null || zipNumberView.getText().length() == 0) {
				zipLabel.setTextColor(Color.RED);
				isValid = false;
			}
			
			if (isValid) {
				InputMethodUtils.hideSoftInput(this);
				paying = true;
				loadingDialog.show(1, R.string.subscription_loading_msg_paying);
				Intent intent = getIntent();
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// The Stripe key, card number, expiry, CVC and email come from the
						// previous step's extras; a missing month or year reads as 0.
						String key = bundle.getString("key");
						String number = bundle.getString("number");
						int month = bundle.getInt("month");
						int year = bundle.getInt("year");
						String cvc = bundle.getString("cvc");
						String email = bundle.getString("email");
						
						String holderName = holderNameView.getText().toString();
						String zipNumber = zipNumberView.getText().toString();
						String country = countrySpinner.getSelectedItem().toString();
						
						try {
							Stripe stripe = new Stripe(key);
							// Only number, expiry, CVC, holder name, zip and country are filled;
							// the other address fields are null.
							Card card = new Card(
								number, 
								month,
								year,
								cvc, 
								holderName, 
								null ,
								null,
								null,
								null,
								zipNumber,
								country
							);
							
							// Local check before any network call; a failure sends 24012 and no
							// token is requested.
							boolean validation = card.validateCard();
							if (validation) {
								// Asynchronous: the outcome arrives in the callback, which sends
								// result messages or starts the payment request.
								stripe.createToken(
									card,
									new StripePaymentMoreInfoActivity$3(this, email)
								);
							} else {
								resultHandler.sendEmptyMessage(24012);
								Log.e("stripeError", "invalidate card info in more info activity");
							}
						} catch (AuthenticationException e) {
							// A Stripe authentication error is reported as 24010.
							resultHandler.sendEmptyMessage(24010);
						} 
					}
				}
			}
			
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed, but it only navigates while no payment is in progress.
			if(!paying) {				
				onBackPressed();
			} return true;
		
		default:
			return false;
		}
	}
}
