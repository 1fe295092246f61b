/*
 * Buckets videos by modification time, either into up to four age groups measured back from the
 * current clock, or into per-day lists keyed by local midnight. Both methods return an empty
 * result for null or empty input.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class VideoGrouper {

	public static List<VideoGroup> groupVideosByAge(List<Video> videos) {
		final List<VideoGroup> vagvgList = new ArrayList<VideoGroup>();
		if(videos == null || videos.size() <= 0) {
			return vagvgList;
		}
		
		// Months are approximated in days: 3 months is 90 days, and 6 months is half of 365 days,
		// that is 182.5 days in milliseconds.
		final long ms_3M = 1000l * 60l * 60l * 24l * 90l;
		final long ms_1Y = 1000l * 60l * 60l * 24l * 365l;
		final long ms_6M = ms_1Y / 2l;
		final long ms_0Y = 0;
		final long now = System.currentTimeMillis();
		// Thresholds descend, so the first one a date exceeds picks the newest matching group: id
		// 0 under 90 days old, 1 under half a year, 2 under a year, and 3 anything after the
		// epoch. A date at or before 0 matches none, and that video is left out.
		long[] ageArr = {
				now - ms_3M,
				now - ms_6M,
				now - ms_1Y,
				ms_0Y};
		
		int[] vagTypeArr = {0, 1, 2, 3};
		
		VideoGroup[] vagArr = new VideoGroup[vagTypeArr.length];
		
		for(Video v : videos){
			long modifiedDate = v.getModifiedDate();
			VideoGroup videoGroup = null;
			for(int i = 0; i < ageArr.length; ++i){
				if(modifiedDate > ageArr[i]){
					videoGroup = vagArr[i];
					// Groups are created lazily, so age bands with no videos never appear in the
					// result.
					if(videoGroup == null){
						vagArr[i] = new VideoGroup();
						videoGroup = vagArr[i];
						videoGroup.setId(vagTypeArr[i]);
						videoGroup.setVideos(new ArrayList<Video>());
						videoGroup.markDone();
					}
					break;
				}
			}
			// Add size
			if(videoGroup != null){
				// The group's time field accumulates the videos' sizes, and its count tracks how
				// many were added.
				videoGroup.setTime(videoGroup.getTime() + v.getSize());
				videoGroup.setCount(videoGroup.getCount()+1);
				videoGroup.getVideos().add(v);
			}
		}
		
		// The output keeps band order 0 to 3 and skips empty bands.
		for(int i = 0; i < vagArr.length; ++i){
			if(vagArr[i] != null){
				vagvgList.add(vagArr[i]);
			}
		}
		
		return vagvgList;
	}
	
	public static Map<Date, List<Video>> groupVideosByDay(List<Video> videos) {
		// The TreeMap keeps days in ascending date order.
		final Map<Date, List<Video>> videoMap = new TreeMap<Date, List<Video>>();
		if(videos == null || videos.size() == 0){
			return videoMap;
		}
		
		for(Video v : videos){
			long modifiedDate = v.getModifiedDate();
			// Each date is truncated to midnight in the default time zone, so videos from the same
			// local day share one key.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(modifiedDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Date date = cal.getTime();
			List<Video> videoList = videoMap.get(date);
			if(videoList == null){
				videoList = new ArrayList<Video>();
				videoMap.put(date, videoList);
			}
			videoList.add(v);
		}
		
		return videoMap;
	}
}
