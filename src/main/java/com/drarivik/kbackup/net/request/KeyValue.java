/*
 * Mutable pair of public strings, both starting as empty strings rather than null.
 */
package com.drarivik.kbackup.net.request;

public final class KeyValue {

	public String key = "";
	public String value = "";

}
