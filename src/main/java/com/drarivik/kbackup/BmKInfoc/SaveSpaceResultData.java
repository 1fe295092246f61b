/*
 * Mutable holder for the values of one save-space result, filled by the caller and copied by the
 * SaveSpaceResultClick constructor. openFrom and isMoved are fixed when it is built. The other
 * fields start at 0 and change only through their setters, so a field that has no setter is always
 * read back as 0.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class SaveSpaceResultData {

	private int openFrom = 0;
	private byte userchoice = 0;
	private boolean isMoved = false;
	private int slvideoSize = 0;
	private int flvideoSize = 0;
	private int slvideoNum = 0;
	private int fnvideoNum = 0;
	private byte status = 0;
	private int shareSize = 0;
	private int stayTime = 0;

	/**
	 * Only these two values are taken here; everything else keeps its default until set.
	 */
	public SaveSpaceResultData(int openfrom, boolean ismoved) {
		openFrom = openfrom;
		this.isMoved = ismoved;
	}

	public int getOpenFrom() {
		return openFrom;
	}

	public boolean isMoved() {
		return isMoved;
	}

	public byte getUserchoice() {
		return userchoice;
	}

	public void setUserchoice(byte userchoice) {
		this.userchoice = userchoice;
	}

	public int getSlvideoSize() {
		return slvideoSize;
	}

	public int getFlvideoSize() {
		return flvideoSize;
	}

	public void setFlvideoSize(int flvideoSize) {
		this.flvideoSize = flvideoSize;
	}

	public int getSlvideoNum() {
		return slvideoNum;
	}

	public int getFnvideoNum() {
		return fnvideoNum;
	}

	public void setFnvideoNum(int fnvideoNum) {
		this.fnvideoNum = fnvideoNum;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public int getShareSize() {
		return shareSize;
	}

	public void setShareSize(int shareSize) {
		this.shareSize = shareSize;
	}

	public int getStayTime() {
		return stayTime;
	}

	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}

}
