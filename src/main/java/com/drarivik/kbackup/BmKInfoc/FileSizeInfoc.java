/*
 * Collects seven size values through setters and sends them as one event when report runs, after
 * which all of them return to 0. Each instance holds its own values, so the setters and report
 * must be called on the same object; a size not set before report is sent as 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public final class FileSizeInfoc{

    private Context context = null;

    private long videoSize = 0;
    private long musicSize = 0;
    private long photoSize = 0;
    private long appSize = 0;
    private long contactSize = 0;
    private long availableSize = 0;
    private long totalSize = 0;
    
    public FileSizeInfoc(){
    	context = AppContextHolder.context;
    }

    public void setVideoSize( long size ){
    	this.videoSize = size;
    }
    
    public void setMusicSize( long size ){
    	this.musicSize = size;
    }
    
    public void setPhotoSize( long size ){
    	this.photoSize = size;
    }
    
    public void setAppSize( long size ){
    	this.appSize = size;
    }
    
    public void setContactSize( long size ){
    	this.contactSize = size;
    }
    
    public void setAvailableSize( long size ){
    	this.availableSize = size;
    }

    public void setTotalSize( long size ){
    	this.totalSize = size;
    }
    
    /**
     * Values are sent as plain decimal strings with no unit conversion; zeroing afterwards means a
     * second report without new setter calls sends all zeros.
     */
    public void report(){
	    Map<String, String> reportMap = new HashMap<String, String>();
	    
	    reportMap.put("video_size", "" + videoSize);
	    reportMap.put("music_size", "" + musicSize);
	    reportMap.put("photo_size", "" + photoSize);
	    reportMap.put("app_size", "" + appSize);
	    reportMap.put("contact_size", "" + contactSize);
	    reportMap.put("available_size", "" + availableSize);
	    reportMap.put("total_size", "" + totalSize);
	    
	    InfocInitializer.report(reportMap, "cmb_file_size", false);

	    videoSize = 0;
	    musicSize = 0;
	    photoSize = 0;
	    appSize = 0;
	    contactSize = 0;
	    availableSize = 0;
	    totalSize = 0;
	}

}
