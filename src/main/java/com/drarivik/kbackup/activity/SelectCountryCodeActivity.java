/*
 * Lets the user pick a country code from a searchable list and returns the chosen CountryCode to
 * the caller. A previously chosen code passed in the intent sets the starting index and is given
 * to the adapter by its code string. Typing filters the list through the adapter's filter. The
 * adapter reports empty or non-empty results back through FilterCallback, which shows or hides a
 * no-match view. A tap on a row saves its index in the full list to preferences and finishes with
 * that code.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper.CountryCode;
import com.drarivik.kbackup.adapter.CountryCodeAdapter;
import com.drarivik.kbackup.adapter.FilterCallback;
import com.drarivik.kbackup.config.BackupPrefs;

public class SelectCountryCodeActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, View.OnTouchListener, FilterCallback {
	private EditText searchEdit;
	private CountryCodeAdapter adapter;
	private ListView countryList;
	private ImageView deleteButton;
	private RelativeLayout searchParent;
	private View noMatchView;
	/**
	 * A position in the full country list, as given by CountryCodeHelper.indexOf. It stays 0 when
	 * no code was passed in.
	 */
	int selectedIndex = 0;
	private CountryCode selectedCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country_code);

		Intent intent = getIntent();
		if (null != intent) {
			selectedCode = (CountryCode) intent.getSerializableExtra("extra_key_country_code");
		} 
		if (null != selectedCode) {
			selectedIndex = CountryCodeHelper.indexOf(this, selectedCode);
		}

		final TextView title = (TextView) findViewById(R.id.custom_title_label);
		searchEdit = (EditText) findViewById(R.id.search_et);
		deleteButton = (ImageView) findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		searchParent = (RelativeLayout) findViewById(R.id.search_parent);
		searchEdit.setOnTouchListener(this);
		title.setText(R.string.str_choose_your_country);
		title.setClickable(true);
		title.setOnClickListener(this);
		((ImageButton) findViewById(R.id.custom_title_btn_left))
				.setOnClickListener(this);
		countryList = (ListView) findViewById(R.id.lv_country_code_list);
		countryList.setOnTouchListener(this);
		countryList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, int position, long id) {
						// The stored index is the code's place in the full list, not in the filtered one.
						selectedIndex = CountryCodeHelper.indexOf(SelectCountryCodeActivity.this,
								(CountryCode) parent.getItemAtPosition(position));
						BackupPrefs.getInstance(SelectCountryCodeActivity.this)
								.setLastSelectedCountryCodeIndex(selectedIndex);
						// The result uses the same extra key as the launch intent, so the caller
						// reads and passes the code the same way.
						Intent intent = new Intent();
						intent.putExtra("extra_key_country_code",
								(CountryCode) parent.getItemAtPosition(position));
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		adapter = new CountryCodeAdapter(this,
				CountryCodeHelper.getCountryCodes(this), null != selectedCode ? selectedCode.code : "");
		countryList.setAdapter(adapter);
		// Must be set for onFilterEmpty and onFilterResult to be called and toggle noMatchView.
		adapter.setListener(this);
		noMatchView = findViewById(R.id.country_code_nomatches);
		noMatchView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:
			finish();
			break;
		case R.id.delete:
			// Clearing the text fires onTextChanged, which hides this button and reruns the filter
			// with an empty query.
			searchEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The delete button is shown only while there is text to clear.
		if (s.toString().length() > 0) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		// Filtering runs on every text change. The outcome arrives later through the
		// FilterCallback methods.
		adapter.getCountryFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onFilterEmpty() {
		noMatchView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFilterResult() {
		noMatchView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.search_et:
			searchParent.setBackgroundResource(R.drawable.edit_view_bottom_line_p);
			break;
		case R.id.lv_country_code_list:
		{
			Display display = getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			// The bottom-line selector is used only when the list is taller than half the display.
			// Example: on a 1920-pixel display, the list must be over 960 pixels.
			if(countryList.getHeight() > height/2){
				searchParent.setBackgroundResource(R.drawable.text_view_bottom_line_country_code_selector);
			}
			break;
		}
		default:
			break;
		}
			
		// Returning false lets the EditText and ListView still handle the touch themselves (focus,
		// scrolling, item clicks).
		return false;
	}
}
