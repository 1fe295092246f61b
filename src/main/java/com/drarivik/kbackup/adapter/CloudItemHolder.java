/*
 * Caches the child views of one cloud list row so the adapter can bind data without looking views
 * up again on every redraw. The constructor resolves each view by id from the inflated row and
 * marks the row expanded. CloudListAdapter creates one holder per inflated row and stores it as
 * that row's tag. It then shows, hides and fills these views according to its mode and each item's
 * status.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.NumberAnimTextView;
import com.drarivik.kbackup.ui.widget.RoundProgress;

public final class CloudItemHolder {

    /**
     * 小图标
     */
    ImageView icon;

    /**
     * 名称
     */
    TextView nameView;

    ViewGroup subTextLayout;

    /**
     * 云端文件数
     */
    TextView cloudNumView;

    /**
     * 本地文件数
     */
    TextView phoneNumView;

    /**
     * 新增文件数，数字渐变
     */
    public NumberAnimTextView addCountView;

    CheckBox checkBox;

    /**
     * 选中条目数/总条目数
     */
    TextView checkNumView;

    RelativeLayout statusLayout;

    /**
     * item的状态icon
     */
    ImageView statusImage;

    /**
     * 进度条
     */
    public RoundProgress progressBar;

    /**
     * Set true on construction and rewritten on every bind; in restore mode it mirrors whether the
     * item is supported.
     */
    public boolean expanded;

    public CloudItemHolder(final View v) {
        // With a null view every field stays null and expanded stays false, so callers must pass
        // an inflated row.
        if (v != null) {
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            cloudNumView = (TextView) v.findViewById(R.id.tv_cloud_num);
            phoneNumView = (TextView) v.findViewById(R.id.tv_phone_num);
            subTextLayout = (ViewGroup) v.findViewById(R.id.sub_text_layout);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            statusLayout = (RelativeLayout) v.findViewById(R.id.rl_status);
            statusImage = (ImageView) v.findViewById(R.id.im_status);
            progressBar = (RoundProgress) v
                    .findViewById(R.id.im_status_cycle_progress_bar);
            addCountView = (NumberAnimTextView)v.findViewById(R.id.tv_addcount);
            checkNumView = (TextView) v.findViewById(R.id.tv_check_num);
            expanded = true;
        }
    }
}
