/*
 * Receives group check taps, child check taps by video index, and thumbnail taps.
 */
package com.drarivik.kbackup.videomove.adapter;

import com.drarivik.kbackup.aidl.Video;

public interface VideoGroupCallback {
	public void onGroupClick(int groupPosition);
	public void onChildCheck(int groupPosition, int childPosition);
	public void onVideoClick(Video video);
}
