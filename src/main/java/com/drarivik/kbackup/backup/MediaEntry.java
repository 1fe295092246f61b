/*
 * Holds one media item as eleven text fields, all starting empty. It is the element type of
 * MediaRecord's item list and extends CloudItem without overriding its size.
 */
package com.drarivik.kbackup.backup;

public final class MediaEntry extends CloudItem {
	private String name = "";
	private String path = "";
	private String owner = "";
	private String mode = "";
	private String time = "";
	private String size = "";
	private String mime = "";
	private String hash = "";
	private String thumb = "";
	private String tag = "";
	private String note = "";

	public final String getNote() {
		return this.note;
	}

	public final void setNote(String str) {
		this.note = str;
	}

	/**
	 * The pdu key is stored in the name field, and this pair of methods is the only access to it.
	 */
	public final String getPduKey() {
		return this.name;
	}

	public final void setPduKey(String str) {
		this.name = str;
	}

	public final String getPath() {
		return this.path;
	}

	public final void setPath(String str) {
		this.path = str;
	}

	public final String getOwner() {
		return this.owner;
	}

	public final void setOwner(String str) {
		this.owner = str;
	}

	public final String getMode() {
		return this.mode;
	}

	public final void setMode(String str) {
		this.mode = str;
	}

	public final String getTime() {
		return this.time;
	}

	public final void setTime(String str) {
		this.time = str;
	}

	/**
	 * Returns the size as text. It cannot be called getSize, because CloudItem's getSize returns a
	 * long and a String version would clash with it.
	 */
	public final String getSizeText() {
		return this.size;
	}

	public final void setSize(String str) {
		this.size = str;
	}

	public final String getMime() {
		return this.mime;
	}

	public final void setMime(String str) {
		this.mime = str;
	}

	public final String getHash() {
		return this.hash;
	}

	public final void setHash(String str) {
		this.hash = str;
	}

	public final String getThumb() {
		return this.thumb;
	}

	public final void setThumb(String str) {
		this.thumb = str;
	}

	public final String getTag() {
		return this.tag;
	}

	public final void setTag(String str) {
		this.tag = str;
	}
}
