/*
 * Shows a progress dialog whose bar fills over about ten seconds and then notifies a
 * CountdownCallback. onCreate picks one of two layouts by state. onStart launches a CountdownTask
 * thread that posts ticks to the main looper, and each tick updates the bar and, in the phone
 * layout, a seconds label. Clearing callback, as onBackPressed does, stops the loop and prevents
 * the finish notification.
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

public final class CountdownProgressDialog extends AlertDialog2 {
    private NumberFormat percentFormat;
    ProgressBar progressBar;
    TextView processText;
    private TextView phoneTextView;
    private TextView percentText;
    String phoneNumberStr;
    String countryCodeStr;
    /**
     * Read by the background loop and by each tick; null stops further ticks and suppresses
     * onCountdownFinished.
     */
    public CountdownCallback callback;
    /**
     * 0 selects the plain progress layout and 1 the phone layout. Only switchToPhoneLayout changes
     * it, and that matters only if it is called before onCreate runs.
     */
    private int state = 0;
    private boolean showPercent = true;
    boolean running = false;
    Thread thread = null;

    private CountdownProgressDialog(Context context) {
        super(context, R.style.AliDialog);
    }

    public CountdownProgressDialog(Context context, String phoneNumber, String countryCode) {
        this(context);
        countryCodeStr = countryCode;
        phoneNumberStr = phoneNumber;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("devtag", "onBackPressed");
        // Cleared before the dialog closes so the running task leaves its loop and no later tick
        // reports completion.
        callback = null;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View customView;
        if (state == 1) {
            customView = layoutInflater.inflate(R.layout.veirfy_phone_dialog_progress, null);
            progressBar = (ProgressBar) customView.findViewById(R.id.progress);
            phoneTextView = (TextView) customView.findViewById(R.id.phone_no);
            // For example, country code 49 and number 1234 display as "+49 1234".
            phoneTextView.setText(new StringBuilder().append("+").append(countryCodeStr).append(" ").append(phoneNumberStr).toString());
            processText = (TextView)customView.findViewById(R.id.processvalue);
            percentText = (TextView) customView.findViewById(R.id.progress_number);
            if (!showPercent) {
                percentText.setVisibility(8);
            }
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
        } else {
            customView = layoutInflater.inflate(R.layout.my_progress_dialog, null);
            progressBar = (ProgressBar) customView.findViewById(R.id.progress);
        }
        setCustomView(customView);
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ticks are posted to the main looper because they change views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // One thread per dialog: showing the dialog again does not start it a second time.
        if (thread == null) {
            thread = new Thread(new CountdownTask(this, mainHandler));
            thread.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setCallback(CountdownCallback countdownCallback) {
        callback = countdownCallback;
    }

    public void switchToPhoneLayout() {
        state = 1;
    }
}
