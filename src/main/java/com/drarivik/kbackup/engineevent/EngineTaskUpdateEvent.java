/*
 * Reports progress for a task identified by a long id; its constructors never set state, so it
 * starts at 0.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

/**
 * 
 * 任务进度的更新
 *
 */
public class EngineTaskUpdateEvent extends EngineEventBase {
	
	/**
	 * The -1 defaults never survive, since both constructors assign taskId and progress.
	 */
	protected long taskId = -1;
	protected int progress = -1;

	public EngineTaskUpdateEvent(long taskId, int progress) {
		super();
		this.eventType = EVENT_TASK_UPDATE;
		this.taskId = taskId;
		this.progress = progress;
	}

	public EngineTaskUpdateEvent(Parcel source) {
		super(source);
		this.taskId = source.readLong();
		this.progress = source.readInt();
	}
	
	public final long getTaskId() {
		return taskId;
	}

	public final int getProgress() {
		return progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(taskId);
		dest.writeInt(progress);
	}
}
