/*
 * Plain mutable holder for one transfer task: a file's md5, source path, size, bytes transferred,
 * block count, status, type, key and algorithm type, plus three extra strings. TaskDao copies
 * every field except the three extras to and from the blockstask table. TransferManager keeps
 * these objects in memory and changes their status as blocks finish.
 */
package com.drarivik.kbackup.net.d.task;

/**
 * Blocks TaskRecord
 * 
 */
public final class TaskRecord {
	private String md5 = "";
	/**
	 * Stays 0 until the row is inserted; TransferManager then sets it to the id returned by
	 * TaskDao.insertTask.
	 */
	private int taskId = 0;
	private long fileSize = 0;
	private long transferedSize = 0;
	/**
	 * Held as a long here, but TaskDao declares the column INT and reads it back with getInt.
	 */
	private long blockCount = 0;
	private String fileSrc = "";
	private int taskStatus = 0;
	private String key = "";
	// extra field define
	private String extra1 = "";
	private String extra2 = "";
	private String extra3 = "";
	/**
	 * Defaults to 1; TransferManager overwrites it with its own type before inserting the record.
	 */
	private int type = 1;
	private int algorType = 0;

	/**
	 * @return the algorType
	 */
	public final int getAlgorType() {
		return algorType;
	}
	/**
	 * @param algorType the algorType to set
	 */
	public final void setAlgorType(int algorType) {
		this.algorType = algorType;
	}
	/**
	 * @return the key
	 */
	public final String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public final void setKey(String key) {
		this.key = key;
	}
	/**
	 * @param type the type to set
	 */
	public final void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the type
	 */
	public final int getType() {
		return type;
	}
	public final String getMd5() {
		return md5;
	}
	public final void setMd5(String md5) {
		this.md5 = md5;
	}
	public final int getTaskId() {
		return taskId;
	}
	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public final long getFileSize() {
		return fileSize;
	}
	public final void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public final long getTransferedSize() {
		return transferedSize;
	}
	public final void setTransferedSize(long transferedSize) {
		this.transferedSize = transferedSize;
	}
	public final long getBlockCount() {
		return blockCount;
	}
	public final void setBlockCount(long blocks) {
		blockCount = blocks;
	}
	public final String getFileSrc() {
		return fileSrc;
	}
	public final void setFileSrc(String filesrc) {
		fileSrc = filesrc;
	}
	public final int getTaskStatus() {
		return taskStatus;
	}
	public final void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public final void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public final String getExtra1() {
		return extra1;
	}

	public final void setExtra2(String extra1) {
		this.extra2 = extra1;
	}

	public final String getExtra2() {
		return extra2;
	}

	public final void setExtra3(String extra1) {
		this.extra3 = extra1;
	}

	public final String getExtra3() {
		return extra3;
	}
}
