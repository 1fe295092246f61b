/*
 * String holder for a screen event: action, time, a uuid and a duration. PhoneInfoDao writes it to
 * MobileInfo_ScreenVo with uuid as the primary key and rebuilds it through the four-argument
 * constructor.
 */
package com.drarivik.user.core.sdk.phoneinfo;

public class ScreenVo {
	
	String action;
	String time;
	String uuid;
	String durationTime;
	
	public ScreenVo(){}
	
	/**
	 * Arguments run action, time, uuid, duration, the order query uses when reading rows.
	 */
	public ScreenVo(String action,String time,String uuid,String durationTime){
		this.action = action;
		this.time = time;
		this.uuid = uuid;
		this.durationTime = durationTime;
	}
	
	public final String getDurationTime() {
		return durationTime;
	}
	public final void setDurationTime(String durationTime) {
		this.durationTime = durationTime;
	}
	public final String getAction() {
		return action;
	}
	public final void setAction(String action) {
		this.action = action;
	}
	public final String getTime() {
		return time;
	}
	public final void setTime(String time) {
		this.time = time;
	}
	public final String getUuid() {
		return uuid;
	}
	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
