/*
 * String holder for one CPU sample: time, temperature and a total flow figure. PhoneInfoDao saves
 * it to MobileInfo_CpuVo, where the temperature column is named cpuTem, and reads rows back
 * through the three-argument constructor.
 */
package com.drarivik.user.core.sdk.phoneinfo;

public class CpuVo {
	String time;
	String cpuTemperature;
	String totalFlowData;
	
	public CpuVo(String time,String cpuTemperature,String totalFlowData){
		this.time = time;
		this.cpuTemperature = cpuTemperature;
		this.totalFlowData = totalFlowData;
	}
	
	public final String getTime() {
		return time;
	}
	public final void setTime(String time) {
		this.time = time;
	}
	public final String getCpuTemperature() {
		return cpuTemperature;
	}
	public final void setCpuTemperature(String cpuTemperature) {
		this.cpuTemperature = cpuTemperature;
	}
	public final String getTotalFlowData() {
		return totalFlowData;
	}
	public final void setTotalFlowData(String totalFlowData) {
		this.totalFlowData = totalFlowData;
	}
	public CpuVo(){}
	
}
