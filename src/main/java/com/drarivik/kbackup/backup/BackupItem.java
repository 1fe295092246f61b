package com.drarivik.kbackup.backup;

/**
 * String fields default to empty and data to null, so the getters return those values until set.
 */
public final class BackupItem extends CloudItem {

	private String name = "";

	private String path = "";

	private String hash = "";

	private String mimeType = "";

	private String owner = "";

	private String label = "";

	private byte[] data = null;

	private long size = 0;

	private int kind = 0;

	private String extra = "";

	private String extraTwo = "";

	/**
	 * Gets the title.
	 * 
	 * @return The title.
	 */
	public final String getTitle() {
		return name;
	}

	/**
	 * Sets the title.
	 * 
	 * @param name
	 *            The title.
	 */
	public final void setTitle(String name) {
		this.name = name;
	}

	/**
	 * Gets the path.
	 * 
	 * @return The path.
	 */
	public final String getPath() {
		return path;
	}

	/**
	 * Sets the path.
	 * 
	 * @param path
	 *            The path.
	 */
	public final void setPath(String path) {
		this.path = path;
	}

	/**
	 * Gets the hash.
	 * 
	 * @return The hash.
	 */
	public final String getHash() {
		return hash;
	}

	/**
	 * Sets the hash.
	 * 
	 * @param hash
	 *            The hash.
	 */
	public final void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Gets the content type.
	 * 
	 * @return The content type.
	 */
	public final String getMimeType() {
		return mimeType;
	}

	/**
	 * Sets the mimeType.
	 * 
	 * @param mimeType
	 *            The mimeType.
	 */
	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final String getOwner() {
		return owner;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getKind() {
		return kind;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * Raw size as set; getSize() reports 1024 more.
	 */
	public final long getDataSize() {
		return size;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final void setExtraTwo(String extraTwo) {
		this.extraTwo = extraTwo;
	}

	public final String getExtraTwo() {
		return this.extraTwo;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final byte[] getData() {
		return this.data;
	}

	@Override
	public final String toString() {
		// Concatenated without separators. size, kind, data and extraTwo are left out.
		return name + path + hash + mimeType + owner + label + extra;
	}

	@Override
	public final long getSize() {
		// Adds a fixed 1024 to the set size, so 5000 gives 6024.
		return 1024L + size;
	}

}
