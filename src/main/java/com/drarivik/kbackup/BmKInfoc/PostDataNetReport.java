/*
 * Reports the outcome of a data post as a "cmb_net_postdatas_info" event. Callers set the result
 * code, URL, accept time, 307 flag and error message, then call report(). report() trims the
 * message to 80 characters and reads the network type. For any result other than 200, it also
 * checks DNS resolution of three hosts and stores the outcome as a bit mask. report() does not
 * clear anything; reset() does, except for failCount, which keeps counting consecutive non-200
 * reports across calls.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.config.ServerHost;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class PostDataNetReport {

	public static PostDataNetReport instance = new  PostDataNetReport();

	public  static PostDataNetReport getInstance() {
		return instance;
	}

	
	private long   resultCode        = 0;
	private byte   netType           = 0;
	private String errorMsg = "";
	
	private String url = "";
	
	/**
	 * Sent as "1" when true and "0" when false.
	 */
	private boolean from307;
	
	private int  netAvailableInfo = 0;
	
	/**
	 * Number of non-200 reports since the last 200. Neither report() nor reset() clears it on
	 * failure.
	 */
	private int failCount = 0;
	
	private long acceptTime = 0;

	private PostDataNetReport() {

	}

	public final void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}
	
	public final void setUrl(String url) {
	    this.url = url;	
	}
	
	public final void setAcceptTime(long acceptTime) {
	    this.acceptTime = acceptTime;
	}

	public final void setFrom307(boolean from307) {
	    this.from307 = from307;
	}

	public final void setErrorMsg(String vErrorMsg) {
		errorMsg = vErrorMsg;
	}
	
	/**
	 * Synchronized, so the instance lock is held through the DNS lookups below and concurrent
	 * report() calls wait for each other.
	 */
	public synchronized final void report() {
		netType = DeviceInfo.getInstance().getNetworkType2();

		Map<String, String> BmKInfocData = new HashMap<String, String>();
		
		// TextUtils.isEmpty is true for both null and "", so a null message is normalized to "".
		if(TextUtils.isEmpty(errorMsg)) {
			errorMsg = "";
		} else {
			// A 100-character message is stored and sent as its first 80 characters. The field
			// itself is overwritten.
			if(errorMsg.length() > 80) { // 截取长文本
				errorMsg = errorMsg.substring(0, 80);
			}
		}
		
		// 成功时记为7，否则按位记录各主机能否解析
		if (resultCode == 200) {
		    // On success the counter restarts and all three bits are set: 7 = 1|2|4.
		    failCount = 0;
		    netAvailableInfo = 7;
		} else {
		    // Three failed reports in a row send fail_count values 1, 2 and 3.
		    failCount++;
		    
		    // Each host that resolves sets its own bit. If only the second and third resolve, the
		    // mask is 2|4 = 6, and 0 means none resolved.
		    int tmpAvailableInfo = 0;
		    
            if (isHostReachable("service.backup.example")) {
                tmpAvailableInfo |= 1; 
            }
            
            if (isHostReachable("www.baidu.com")) {
                tmpAvailableInfo |= 2;
            }
            
            if (isHostReachable("www.google.com")) {
                tmpAvailableInfo |= 4;
            }
            
            netAvailableInfo = tmpAvailableInfo;
		}
		
		BmKInfocData.put("result_code",        ""    + resultCode); 
		BmKInfocData.put("net_type",           ""    + netType);
		BmKInfocData.put("net_available_info", ""    + netAvailableInfo);
		BmKInfocData.put("url",                url);
		BmKInfocData.put("fail_count",         ""    + failCount);
		BmKInfocData.put("accept_time",        ""    + acceptTime);
		BmKInfocData.put("from_307",           "" + (from307 == true ? 1 : 0));
		BmKInfocData.put("error_msg",          ""    + errorMsg);
		
		InfocInitializer.report(BmKInfocData, "cmb_net_postdatas_info", false);
	}
	
	/**
	 * Only checks that the name resolves to an address. No packet is sent, and any exception
	 * counts as unreachable.
	 */
	private static boolean isHostReachable(String host) {
        InetAddress remote = null;
        
        try {
            // The name goes through ServerHost.withHost before the lookup, the same way PingHelper
            // resolves its target.
            remote = InetAddress.getByName(ServerHost.withHost(host));
        } catch(UnknownHostException e) {
            e.printStackTrace();
        }catch (Exception e) {
  
        }
         
        boolean reachable = false;
        
        if (remote != null) {
            reachable = true;
         }

        return reachable;
    }
	
	/**
	 * Clears every reported field except failCount, so the consecutive-failure count survives
	 * between posts.
	 */
	public final void reset() {
	    
	    resultCode        = 0;
	    netType           = 0;
	    errorMsg          = "";
	    url               = "";
	    from307           = false;
	    acceptTime        = 0;
	    netAvailableInfo  = 0;
	}
}
