/*
 * A date plus its own copy of a video list; count records the size at construction, and a null
 * list fails in addAll.
 */
package com.drarivik.kbackup.videomove.adapter;

import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 标记日期的组对象
 * 
 */
public class VideoDateGroup {
	public VideoDateGroup(List<Video> videos, Date date) {
		super();
		this.videos.addAll(videos);
		this.count = CollectionUtils.isCollectionEmpty(videos) ? 0 : videos
				.size();
		this.date = date;
	}

	public List<Video> videos = new ArrayList<Video>();
	public int count;
	public Date date;
}
