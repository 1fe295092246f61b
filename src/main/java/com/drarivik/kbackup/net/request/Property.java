/*
 * Named, prioritized value of type T; priority defaults to 0 and name to null.
 */
package com.drarivik.kbackup.net.request;

public final class Property<T> {

	private String name = null;
	private int priority = 0;
	private Object value = new Object();

	public final void setPriority(final int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setValue(final T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public final T getValue() {
		return (T) value;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

}
