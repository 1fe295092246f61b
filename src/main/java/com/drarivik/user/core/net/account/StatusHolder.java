/*
 * Mutable holder for one string, null until setValue stores a value for getValue.
 */
package com.drarivik.user.core.net.account;

public final class StatusHolder {
	private String value;

	public StatusHolder() {
		super();
	}
	
	public final void setValue(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

}
