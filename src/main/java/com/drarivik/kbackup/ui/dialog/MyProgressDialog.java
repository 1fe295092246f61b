package com.drarivik.kbackup.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.text.NumberFormat;

/**
 * A dialog showing a progress indicator and an optional text message.
 * <p>
 * With the {@link #STYLE_HORIZONTAL} style the progress number is shown
 * next to the progress bar.
 * </p>
 */
public class MyProgressDialog extends MyAlertDialog {

    ProgressBar progressBar;
    private int style;

    /**
     * Sets the current progress.
     *
     * @param value the current progress
     */
    public void setProgress(int value) {
        // Until onCreate creates the bar, the value is only stored. onCreate replays it.
        if (progressBar != null) {
            progressBar.setProgress(value);
            sendUpdate();
        } else {
            progress = value;
        }
    }

    /**
     * Change the indeterminate mode for this ProgressDialog. In indeterminate
     * mode, the progress is ignored and the dialog shows an infinite animation
     * instead.
     *
     * @param indeterminate true to enable indeterminate mode, false to
     *                      disable it
     */
    public void setIndeterminate(boolean indeterminate) {
        // Until onCreate creates the bar, setters keep their values in fields. onCreate replays
        // them.
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * Sets the message displayed by the dialog. Once the dialog is created,
     * the message is only shown with the {@link #STYLE_HORIZONTAL} style.
     *
     * @param message the text which will be displayed in the dialog
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == STYLE_HORIZONTAL) {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }


    private boolean indeterminate;
    private int max;
    private int progress;
    private int secondaryProgress;
    private int pendingIncrement;
    private int pendingSecondaryIncrement;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence message;
    private boolean showProgressNumber;
    /** Use with {@link #STYLE_HORIZONTAL} */
    TextView progressNumberView;
    String progressNumberFormat;
    private TextView messageView;
    private NumberFormat percentFormat;
    private boolean started;
    private Handler handler;
    /**
     * Any other style value selects the plain layout with no number view.
     */
    static final int STYLE_HORIZONTAL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if(style == STYLE_HORIZONTAL) {//显示进度为数字和百分比
            // A Handler with no Looper argument uses the thread that runs onCreate. Text updates
            // therefore run there. Each message reads the bar's current values, so several queued
            // sends show the same final state.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Update the number
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    String format = progressNumberFormat;
                    progressNumberView.setText(String.format(format, progress, max));
                }
            };

            View view = inflater.inflate(R.layout.my_alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressNumberView = (TextView) view.findViewById(R.id.progress_number);
            // The number view is hidden unless showProgressNumber was set before onCreate.
            if (!showProgressNumber) {
                progressNumberView.setVisibility(View.GONE);
            }
            // Set at every creation, replacing any earlier format. Progress 30 and max 100 display
            // "30/100".
            progressNumberFormat = "%d/%d";
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.my_progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            setView(view);
        }

        // Only positive buffered values are replayed. A max of 0 or a net negative pending
        // increment is dropped.
        if (max > 0) {
            setMax(max);
        }
        
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            messageView.setText(message);
        }
        // Always applied, so the field (false unless set) overrides the layout's indeterminate
        // setting.
        setIndeterminate(indeterminate);
        // In horizontal style the handler already exists here, so the first number is posted right
        // away.
        sendUpdate();
        // setView must run before this call, because MyAlertDialog.onCreate installs the
        // controller content.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Sets the current secondary progress.
     *
     * @param secondaryProgress the current secondary progress
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendUpdate();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * Sets the maximum allowed progress value.
     *
     * @param max the maximum value
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            this.max = max;
        }
    }

    /**
     * Increments or decrements the current progress.
     *
     * @param diff the amount by which the current progress will be changed.
     *             Decrement values should be negative.
     * @see #setProgress(int)
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdate();
        } else {
            // Increments made before creation add up. +5 then +3 applies 8 once the bar exists.
            pendingIncrement += diff;
        }
    }

    /**
     * Increments or decrements the current secondary progress.
     *
     * @param diff the amount by which the current secondary progress will be
     *             changed. Decrement values should be negative.
     * @see #setSecondaryProgress(int)
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    /**
     * Sets the drawable to be used to display the progress value.
     *
     * @param d the drawable to set
     * @see #setIndeterminateDrawable(Drawable)
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    /**
     * Sets the drawable to be used to display the indeterminate progress
     * value.
     *
     * @param d the drawable to set
     * @see #setProgressDrawable(Drawable)
     * @see #setIndeterminate(boolean)
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Sends an update message to the message handler.
     */
    private void sendUpdate() {
        // Other styles create no handler, so nothing is sent.
        if (style == STYLE_HORIZONTAL) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * style stays 0 here, so the plain layout is used unless style changes before onCreate.
     */
    protected MyProgressDialog(Context context) {
        super(context, 0);
    }
}
