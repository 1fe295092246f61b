/*
 * A VideoDateGroup built with the date first, passing both to the base constructor.
 */
package com.drarivik.kbackup.videomove.adapter;

import com.drarivik.kbackup.aidl.Video;

import java.util.Date;
import java.util.List;

public final class DatedVideoGroup extends VideoDateGroup {

	public DatedVideoGroup(Date date, List<Video> videos) {
		super(videos, date);
	}

}
