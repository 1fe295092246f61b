/*
 * Plain holder of the twelve string fields of one device description, set once through the
 * constructor. The fields are package-private and have no setters, so code in the same package
 * reads them directly.
 */
package com.drarivik.user.core.sdk.phoneinfo;

/**
 * One base phone info row of the table MobileInfo_BasePhoneInfo. query passes the columns in the
 * constructor's order.
 */
public class BasePhoneInfo {

	String version;
	String language;
	String uuid;
	String screenHight;
	String screenWidth;
	String rom;
	String ram;
	String cameraMaxSize;
	String power;
	String mManufacturerName;
	String mModelName;
	String screenInch;

	/**
	 * All arguments are positional Strings, so swapping two of them, for example screenHight and
	 * screenWidth, still compiles and goes unnoticed.
	 */
	public BasePhoneInfo(String version, String language, String uuid,
			String screenHight, String screenWidth, String rom, String ram,
			String cameraMaxSize, String power, String mManufacturerName,
			String mModelName, String screenInch) {
		this.version = version;
		this.language = language;
		this.uuid = uuid;
		this.screenHight = screenHight;
		this.screenWidth = screenWidth;
		this.rom = rom;
		this.ram = ram;
		this.cameraMaxSize = cameraMaxSize;
		this.power = power;
		this.mManufacturerName = mManufacturerName;
		this.mModelName = mModelName;
		this.screenInch = screenInch;
	}
}
