/*
 * Mutable holder for one value of type T plus an int count starting at 0. TimestampedString
 * extends it, and RangedRequest and UploadRequest store results in it.
 */
package com.drarivik.kbackup.net.request;

public class ValueHolder<T> {

	private T value;
	private int count = 0;

	public final T getValue() {
		return value;
	}

	public final void setValue(T value) {
		this.value = value;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

}
