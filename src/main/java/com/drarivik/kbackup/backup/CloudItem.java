package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.engine.TransferItem;

/**
 * Base transfer record. All accessors are final, so subclasses can change only getSize and
 * getName. The item is known by one key, which setName and getName3 also reach.
 */
public class CloudItem implements TransferItem {
	private int state;
	private String key;
	private int progress;
	private int total;
	private int done;
	private int errorCode;
	private int flags;

	/**
	 * The item's key under its other name; always the key, even where a subclass overrides
	 * getName.
	 */
	public final String getName3() {
		return key;
	}

	public final void setName(String name) {
		this.key = name;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final int getTotal() {
		return total;
	}

	public final void setTotal(int total) {
		this.total = total;
	}

	public final int getDone() {
		return done;
	}

	public final void setDone(int done) {
		this.done = done;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public final int getFlags() {
		return flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * No size by default; subclasses report their own.
	 */
	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getName() {
		return key;
	}
}
