/*
 * Holds one battery reading as strings: when, what action, and the level. PhoneInfoDao stores it
 * in MobileInfo_BatteryVo and rebuilds it through the three-argument constructor.
 */
package com.drarivik.user.core.sdk.phoneinfo;

public class BatteryVo {

	String action;
	String time;
	String batteryLevel;
	
	public final String getBatteryLevel() {
		return batteryLevel;
	}
	public final void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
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
	public BatteryVo(){}
	/**
	 * Arguments run time, action, level, unlike the field order.
	 */
	public BatteryVo(String time,String action,String batteryLevel){
		this.time = time;
		this.action = action;
		this.batteryLevel = batteryLevel;
	}
	
}
