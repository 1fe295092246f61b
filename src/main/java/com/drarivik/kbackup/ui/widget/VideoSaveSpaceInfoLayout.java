/*
 * Displays how much space the user's videos take, summing every video's size across the groups the
 * backup engine client returns. The total is formatted by SizeFormatter and placed into an HTML
 * string resource. Each constructor inflates the layout and fills the text immediately. updateView
 * can be called again to refresh it, and it reloads all groups on the calling thread each time.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.util.List;

public class VideoSaveSpaceInfoLayout extends FrameLayout {
    private TextView mSpaceInfoTv;

    public VideoSaveSpaceInfoLayout(Context context) {
        super(context);
        initView();
        initData();
        updateView();
    }

    public VideoSaveSpaceInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
        updateView();
    }

    public VideoSaveSpaceInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initData();
        updateView();
    }

    private void initView() {
        mSpaceInfoTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.photostrim_tag_video_save_space_info_layout, this).findViewById(R.id.tv_space_info);
    }

    private void initData() {
    }

    /**
     * The string resource is passed through String.format and then Html.fromHtml, so it may
     * contain markup around the single size argument.
     */
    public void updateView() {
        final long videoTotalSpaceBytes = getTotalVideoCloudSize();
        mSpaceInfoTv.setText(Html.fromHtml(String.format(getContext().getString(R.string.video_cloud_detail_activity_save_space_info),
                SizeFormatter.formatSize(videoTotalSpaceBytes)
        )));
    }

    /**
     * Null groups and groups with empty video lists are skipped, and the total is 0 when there are
     * no groups. For example, videos of 100 and 250 bytes plus one null group give 350.
     */
    private long getTotalVideoCloudSize() {
        long totalSize = 0L;
        BackupEngineClient engineClient = BackupEngineClient.getInstance();
        List<VideoGroup> videoGroupList = engineClient.loadVideoGroupsC();
        if (!CollectionUtils.isCollectionEmpty(videoGroupList)) {
            for (VideoGroup videoGroup : videoGroupList) {
                if (videoGroup == null) {
                    continue;
                }
                List<Video> videos = videoGroup.getVideos();
                if (CollectionUtils.isCollectionEmpty(videos)) {
                    continue;
                }
                for (Video video : videos) {
                    totalSize += video.getSize();
                }
            }
        }
        return totalSize;
    }

}
