/*
 * Builds the completed-task list. On a background thread it turns each engine history record into
 * a CompletedTaskItem through owner.toItem and stores it in owner.items. Rows of types 12, 14 and
 * 15 then get their media object and title from one batched engine lookup per kind, keyed by
 * createTime. onPostExecute puts the rows in a new adapter, carries over select mode, shows the
 * empty view when there are no rows and reports the count. Both exits of onPostExecute clear
 * owner.loading, which TaskListFragment.loadItems sets before starting the task.
 */
package com.drarivik.kbackup.tasklist;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.TaskHistoryItem;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LoadTask extends AsyncTask<Void, Void, List<CompletedTaskItem>> {
	
	final TaskListFragment owner;

	LoadTask( TaskListFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final List<CompletedTaskItem> doInBackground( Void... params) {
		List<TaskHistoryItem> taskHistoryItems = owner.engine.getTaskHistoryData();
		// owner.items is replaced before the loop, so a reload drops the rows of any earlier load.
		owner.items = new ArrayList<CompletedTaskItem>();
		ArrayList<CompletedTaskItem> pictures = new ArrayList<CompletedTaskItem>();
		List<CompletedTaskItem> musics = new ArrayList<CompletedTaskItem>();
		List<CompletedTaskItem> videos = new ArrayList<CompletedTaskItem>();
		for (TaskHistoryItem it : taskHistoryItems) {
			// Stops as soon as the fragment is detached or no longer added; the remaining records
			// are skipped.
			if (owner.isDetached() || !owner.isAdded()){
				return null;
			}
			CompletedTaskItem item = owner.toItem(it);
			owner.items.add(item);
			// Types 12, 14 and 15 go to the picture, music and video lists for the lookups below;
			// every other type gets its icon from the category icon map right away.
			if (item.type == 12) {
				pictures.add(item);
			} else if (item.type == 14) {
				musics.add(item);
			} else if (item.type == 15) {
				videos.add(item);
			} else {
				item.icon = KBackupApplication.mContext.getResources().getDrawable(TaskListFragment2.categoryIcons.get(item.type));
			}
		}
		owner.setCount(owner.items.size());
		// Picture ids come from createTime, which toItem parses from the record's path, or -1 when
		// the path is missing or not a number.
		long ids[] = new long[pictures.size()];
		int i = 0;
		for (CompletedTaskItem item : pictures) {
			ids[i++] = item.createTime;
		}
		Map<Long, Picture> pics = owner.engine.getPicturesByIds(ids);
		for (CompletedTaskItem item : pictures) {
			Picture picture = pics.get(item.createTime);
			// A picture row with no match keeps the type-name title that toItem gave it.
			if (picture != null) {
				item.picture = picture;
				// The title falls back to the original path when getName2 is empty.
				item.title = TextUtils.isEmpty(picture.getName2()) ? picture.getOriginalPath() : picture.getName2();
			}
		}
		if (!CollectionUtils.isCollectionEmpty(musics)) {
			List<Long> musicIds = new ArrayList<Long>();
			for (CompletedTaskItem music : musics) {
				musicIds.add(music.createTime);
			}
			Map<Long, Music> musicMap = owner.engine.getMusicsByIds(musicIds);
			for (CompletedTaskItem item : musics) {
				long id = item.createTime;
				// Only music rows found in the map get a music object, title and icon; the rest
				// keep the fields toItem set.
				if (musicMap.containsKey(id)) {
					Music music = musicMap.get(id);
					item.music = music;
					item.title = music.getName2();
					if (TextUtils.isEmpty(item.title)) {
						// An empty getName2 falls back to the server name, the same rule the video
						// rows use below.
						item.title = music.getServerName();
					}
					item.icon = KBackupApplication.mContext.getResources().getDrawable(TaskListFragment2.categoryIcons.get(item.type));
				}
			}
		}
		if (!CollectionUtils.isCollectionEmpty(videos)) {
			List<Long> videoIds = new ArrayList<Long>();
			for (CompletedTaskItem video : videos) {
				videoIds.add(video.createTime);
			}
			Map<Long, Video> videoMap = owner.engine.getVideosByIds(videoIds);
			for (CompletedTaskItem item : videos) {
				long id = item.createTime;
				if (videoMap.containsKey(id)) {
					Video video = videoMap.get(id);
					item.video = video;
					item.title = video.getName2();
					if (TextUtils.isEmpty(item.title)) {
						item.title = video.getServerName();
					}
					item.icon = KBackupApplication.mContext.getResources().getDrawable(TaskListFragment2.categoryIcons.get(item.type));
					// Video rows also take their size from the video, replacing the total size
					// copied from the history record.
					item.size = video.getSize();
				}
			}
		}
		return owner.items;
	}

	@Override
	protected final void onPostExecute( List<CompletedTaskItem> result) {
		super.onPostExecute(result);
		// When the fragment is detached, only the loading flag is cleared, so a later loadItems
		// can start a new task.
		if (owner.isDetached()) {
			owner.loading = false;
			return;
		}
		ArrayList<CompletedTaskItem> firstPageItems = new ArrayList<CompletedTaskItem>();
		// Copies every row of owner.items in order into the list handed to the new adapter.
		for (int i = 0, end = owner.items.size(); i < end; i++) {
			if (i != -1) {
				firstPageItems.add(owner.items.get(i));
			} else {
				break;
			}
		}
		owner.adapter = CompletedTaskAdapter.newInstance(firstPageItems);
		// Edit mode and select-all are applied from owner.selectMode, so a reload started by
		// setEditMode keeps the current mode.
		owner.adapter.setEditMode(owner.selectMode);
		owner.adapter.setSelectionListener(owner);
		owner.listView.setAdapter(owner.adapter);
		owner.adapter.expandAllGroups(owner.listView);
		if (owner.selectMode) {
			owner.adapter.selectAll(true);
		}
		owner.loaded = true;
		// onLoaded fires only while needsRefresh is set, which starts true and is set again by
		// addItem; it is cleared right after.
		if (owner.needsRefresh && owner.callback != null) {
			owner.callback.onLoaded();
		}
		owner.needsRefresh = false;
		if (firstPageItems.size() == 0) {
			owner.listView.setVisibility(View.GONE);
			owner.emptyView.setVisibility(View.VISIBLE);
		}
		if (owner.callback != null) {
			// Reports the count stored by setCount in doInBackground, i.e. the number of history
			// records converted.
			owner.callback.onCountUpdate(owner.getCount());
		}
		owner.loading = false;
	}
}
