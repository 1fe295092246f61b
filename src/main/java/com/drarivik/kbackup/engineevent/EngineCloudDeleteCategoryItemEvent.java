/*
 * Carries the result of deleting a category in the cloud: success, fail and skip counts plus the
 * paths that were deleted and those that failed. The sender fills it through the setters after the
 * state-only constructor; the receiver rebuilds it from a Parcel with the three counts before the
 * two lists.
 */
package com.drarivik.kbackup.engineevent;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户要求删除的具体的事项
 * 包括删除成功的文件列表和删除失败的文件列表
 */
public class EngineCloudDeleteCategoryItemEvent extends EngineEventBase {
	
	protected int successCount = 0, failCount = 0, skipCount = 0;
	/**
	 * Created with the object and never replaced: setters copy into them and getters return these
	 * same live lists, so changing a returned list changes the event.
	 */
	protected List<String> deletedPaths = new ArrayList<String>(), failedPaths = new ArrayList<String>();
	
	public EngineCloudDeleteCategoryItemEvent(int state) {
		super();
		this.eventType = CLOUDDELETE_CATEGORY_ITEM_EVENT;
		this.state = state;
	}

	public EngineCloudDeleteCategoryItemEvent(Parcel source) {
		super(source);
		this.successCount = source.readInt();
		this.failCount = source.readInt();
		this.skipCount = source.readInt();
		// Field initializers run after super(source), so both lists already exist and readList
		// fills them in write order.
		source.readList(deletedPaths, getClass().getClassLoader());
		source.readList(failedPaths, getClass().getClassLoader());
	}
	
	@Override
	public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeInt(successCount);
    	dest.writeInt(failCount);
    	dest.writeInt(skipCount);
    	dest.writeList(deletedPaths);
    	dest.writeList(failedPaths);
    }

	public final int getSuccessCount() {
		return successCount;
	}

	public final void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public final int getFailCount() {
		return failCount;
	}

	public final void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public final int getSkipCount() {
		return skipCount;
	}

	public final void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}
	
	public final List<String> getDeletedPaths() {
		return deletedPaths;
	}

	public final void setDeletedPaths(List<String> deletedPaths) {
		// Clearing first makes a repeated call replace the earlier paths instead of appending to
		// them.
		this.deletedPaths.clear();
		for (String path : deletedPaths) {
			this.deletedPaths.add(path);
		}
	}

	public final List<String> getFailedPaths() {
		return failedPaths;
	}

	public final void setFailedPaths(List<String> failedPaths) {
		this.failedPaths.clear();
		for (String path : failedPaths) {
			this.failedPaths.add(path);
		}
	}

}
