/*
 * Looks up and holds the views of one restore row so that AppRestoreAdapter can store it in the
 * row's tag and skip repeated lookups. The button views and the percent view are looked up by
 * their resource ids.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public final class AppRestoreViewHolder {
    Button pauseButton;
    ImageView iconView;
    TextView nameView;
    TextView versionView;
    View buttonLayout;
    Button continueButton;
    View progressView;
    Button downloadButton;
    Button installButton;

    /**
     * A null view leaves every field null, so a caller must pass an inflated row.
     */
    public AppRestoreViewHolder(View convertView) {
        if (convertView != null) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
            versionView = (TextView) convertView.findViewById(R.id.tv_app_version);
            buttonLayout = convertView.findViewById(R.id.layout_btn);
            downloadButton = (Button) convertView.findViewById(R.id.btn_download);
            pauseButton = (Button) convertView.findViewById(R.id.btn_pause);
            continueButton = (Button) convertView.findViewById(R.id.btn_continue);
            installButton = (Button) convertView.findViewById(R.id.btn_install);
            progressView = convertView.findViewById(R.id.percent_view);
        }
    }
}
