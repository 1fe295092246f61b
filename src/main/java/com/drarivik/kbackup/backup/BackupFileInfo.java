/*
 * Holds the metadata of one backed-up file as string fields and a size, each with a getter and
 * setter, and reports to the CloudItem base a size of the stored size plus 512.
 */
package com.drarivik.kbackup.backup;

public final class BackupFileInfo extends CloudItem {
	/**
	 * Every string field starts as "", so a getter returns "" rather than null until its setter
	 * runs; a setter given null stores null.
	 */
	private String name = "";
	private String path = "";
	private String thumbnail = "";
	private String hash = "";
	private String owner = "";
	private String album = "";
	private String artist = "";
	private String tag = "";
	private String remark = "";
	private String note = "";
	private long size;
	private String source = "";
	
	public final String getName4(){
		return name;
	}

	public final void setName2(String paramString){
		name = paramString;
	}
	public final String getPath(){
		return path;
	}

	public final void setPath(String paramString){
		path = paramString;
	}
	public final String getThumbnail(){
		return thumbnail;
	}

	public final void setThumbnail(String paramString){
		thumbnail = paramString;
	}
	public final String getHash(){
		return hash;
	}

	public final void setHash(String paramString){
		hash = paramString;
	}
	public final String getOwner(){
		return owner;
	}

	public final void setOwner(String paramString){
		owner = paramString;
	}
	public final String getAlbum(){
		return album;
	}

	public final void setAlbum(String paramString){
		album = paramString;
	}
	public final String getArtist(){
		return artist;
	}

	public final void setArtist(String paramString){
		artist = paramString;
	}
	public final String getTag(){
		return tag;
	}

	public final void setTag(String paramString){
		tag = paramString;
	}
	public final String getRemark(){
		return remark;
	}

	public final void setRemark(String paramString){
		remark = paramString;
	}
	public final String getNote(){
		return note;
	}

	public final void setNote(String paramString){
		note = paramString;
	}
	
	public final String getSource(){
		return source;
	}

	public final void setSource(String paramString){
		source = paramString;
	}
	
	/**
	 * Returns the raw stored size, unlike getSize below; e.g. a stored 1000 is read as 1000 here
	 * and as 1512 there.
	 */
	public final long getSize4(){
		return size;
	}

	public final void setSize(long paramLong){
		size = paramLong;
	}

	@Override
	public final String toString(){
		// Joins ten string fields with no separator and leaves out size and source; e.g. name "a"
		// and path "/b" with the rest empty give "a/b".
		return name + path + thumbnail + hash + owner + album + artist + tag + remark + note;
	}

	@Override
	public final long getSize() {
		return 512L + size;
	}
}
