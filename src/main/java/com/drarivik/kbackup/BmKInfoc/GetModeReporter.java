/*
 * Gathers the results of one device-model lookup and sends them to cmb_get_mode. setDeviceInfo
 * gives the values the request was made with, and setModel and setBrand give the values found.
 * report sends all of them plus a first-lookup flag kept in the kinfoc preferences, then calls
 * reset so each lookup is reported on its own.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 取型号
 */
public final class GetModeReporter {
	
	private static final GetModeReporter instance = new GetModeReporter();
	
	private String	model 		= "";
	private String	brand		= "";
	private String	device		= "";
	private String	cpu			= "";
	
	private String	requestModel	= "";
	private String	requestBrand 	= "";
	
	private boolean requestPictures	= false;
	private boolean modePicture		= false;
	
	private int 	errorCode		= 0;
	private	int		deviceErrorCode	= 0;
	
	public static GetModeReporter getInstance() {
		
		return instance;
		
	}//getInstance
	
	public final void setDeviceInfo(final String model, final String brand, final String device, final String cpu) {
		
		// The model and brand passed here are the requested ones, sent as get_model and get_brand;
		// the model and brand fields are set only by setModel and setBrand.
		requestModel	= model;
		requestBrand	= brand;
		
		this.device		= device;
		this.cpu		= cpu;
		
	}//setDeviceInfo
	
	public final void setModel(final String model) {
		
		this.model = model;
		
	}//setModel
	
	public final void setBrand(final String brand) {
		
		this.brand = brand;
		
	}//setBrand
	
	public final void setRequestPictures() {
		
		requestPictures = true;
		
	}//setRequestPictures
	
	public final void setModePicture() {
		
		modePicture = true;
		
	}//setModePicture
	
	public final void setErrorCode(final int errorCode) {
		
		this.errorCode = errorCode;
		
	}//setErrorCode
	
	public final void setDeviceErrorCode(final int deviceErrorCode) {
		
		this.deviceErrorCode = deviceErrorCode;
		
	}//setDeviceErrorCode
	
	public final void reset() {
		
		model		= "";
		brand 		= "";
		device		= "";
		cpu			= "";
		
		requestModel	= "";
		requestBrand	= "";
		
		requestPictures	= false;
		modePicture		= false;
		
		errorCode		= 0;
		deviceErrorCode	= 0;
	}//reset
	
	/* <feature> 获取设备型号后上报相关消息并重置标志。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		// Stays false when no application context is held, so that report sends firstget "0" and
		// the preference is left untouched.
		boolean firstget = false;
		
		if (null != AppContextHolder.context) {
			
			final SharedPreferences prefs = AppContextHolder.context.getSharedPreferences
																("kinfoc", Context.MODE_PRIVATE);
			
			firstget = prefs.getBoolean("get_mode_first", true);
			
			// The default true applies only while the key is absent; writing false here makes
			// every later report send "0".
			if (firstget) {
				/* 只在第一次进入的时候为true，以后为false。 */
				final SharedPreferences.Editor editor = prefs.edit();
				
				editor.putBoolean("get_mode_first", false);
				SharedPrefs.commitEditor(editor);
			}//if
		}//if
		
		final Map<String, String> param = new HashMap<String, String>();
		
		param.put("firstget", firstget ? 1 + "" : "0");	//是否第一次获取型号。
		
		param.put("model", model);
		param.put("brand", brand);
		param.put("device", device);
		param.put("cpu", cpu);
		
		param.put("get_model", requestModel);
		param.put("get_brand", requestBrand);
		param.put("get_picture_resorce", requestPictures ? 1 + "" : "0");
		param.put("get_mode_picture", modePicture ? 1 + "" : "0");
		
		param.put("err_code", Integer.toString(errorCode));
		// Sends the absolute value, e.g. -104 becomes "104"; Integer.MIN_VALUE times -1 overflows
		// back to itself and stays negative.
		param.put("d_err_code", Integer.toString(deviceErrorCode < 0 ? deviceErrorCode * -1 :deviceErrorCode));

		InfocInitializer.report(param, "cmb_get_mode", false);
		
		reset();
		
	}//report

}//GetModeReporter
