/*
 * Shows one cloud video's details from intent extras. start packs the name, path, duration, size
 * and date into an Intent, and onCreate reads them back by the same keys to fill the title and the
 * detail text views. Tapping the left title button or the title label closes the screen.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The details of one video kept in the cloud: its name as the title, then where it was, how long
 * it plays, its size and its date.
 */
public class CloudVideoSubDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are shared by start, which writes them, and onCreate, which reads them, so both
     * sides must use the same key for each value.
     */
    private static final String EXTRA_NAME = "extra_video_name";
    private static final String EXTRA_PATH = "extra_video_path";
    private static final String EXTRA_DURATION = "extra_video_duration";
    private static final String EXTRA_SIZE = "extra_video_size";
    private static final String EXTRA_DATE = "extra_video_date";

    public static void start(Activity activity, String name, String path, long durationMs,
            long sizeBytes, long dateMs) {
        Intent intent = new Intent(activity, CloudVideoSubDetailActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_DURATION, durationMs);
        intent.putExtra(EXTRA_SIZE, sizeBytes);
        intent.putExtra(EXTRA_DATE, dateMs);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_sub_detail);
        // A missing duration, size or date extra falls back to 0, so a missing date shows the
        // epoch start in the device's time zone.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.custom_title_label)).setText(intent.getStringExtra(EXTRA_NAME));
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        findViewById(R.id.custom_title_label).setOnClickListener(this);

        ((TextView) findViewById(R.id.video_detail_path)).setText(intent.getStringExtra(EXTRA_PATH));
        // The duration is shown as hours, minutes and seconds, as the video lists show it.
        SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss");
        // Without the UTC zone the formatter would shift the millisecond count by the device's
        // offset; with it, 3,725,000 ms formats as 01:02:05.
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        ((TextView) findViewById(R.id.video_detail_duration))
                .setText(durationFormat.format(intent.getLongExtra(EXTRA_DURATION, 0L)));
        ((TextView) findViewById(R.id.video_detail_size))
                .setText(SizeFormatter.formatSizeWithPattern(intent.getLongExtra(EXTRA_SIZE, 0L), "#0.0"));
        ((TextView) findViewById(R.id.video_detail_date)).setText(DateFormat.getDateTimeInstance()
                .format(new Date(intent.getLongExtra(EXTRA_DATE, 0L))));
    }

    @Override
    public void onClick(View v) {
        // Both the back button and the title label use this listener, so a tap on either ends the
        // activity.
        finish();
    }
}
