/*
 * Orders three fixed server addresses by a country-code lookup and keeps a per-domain address
 * cache in the private "ip_of_domain" shared preferences file. getIpServerList picks the address
 * order, replaceDomainInUrl swaps a domain for an address inside a URL, and the save, get and
 * clear methods all work on that one preferences file.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DomainIpHelper {
	private static final String TAG = DomainIpHelper.class.getSimpleName();
	
	private static String firstIp = "203.0.113.1";
	private static String secondIp = "203.0.113.2";
	private static String thirdIp = "203.0.113.3";
	/**
	 * Each array decides which address moves to the front for the codes it holds; matching is an
	 * exact equals against the input uppercased with Locale.US.
	 */
	private static String[] firstIpCountryCodeArray = { "GB", "ES", "MX", "HK", "TW", "US", "BR", "HU", "FI", "AU", "RU", "AR", "UA", "FR", "VE", "MY", "DE", "AE", "VN", "PH", "CA", "BE", "ID", "PL", "GR", "IT", "RO", "KR", "TH", "EG", "MK", "PT", "CH", "JP", "TR", "HR", "IL", "NL", "DO", "IN", "DK", "SG", "B", "RS", "PY", "ZA", "N", "LV", "CZ", "SI", "NO", "PE", "BG", "SE", "IR", "CL", "CO", "CR", "AT", "SK", "LT", "AO", "FA", "NZ", "EC", "PK", "BY", "CN" };
	private static String[] secondIpCountryCodeArray = { "BA", "SV", "CS", "IE", "TN", "SA", "YE", "RE", "BO", "UY", "@", "q", "O", "PA", "NI", "EE", "HN" };
	private static String[] thirdIpCountryCodeArray = { "M", "PR", "GT", "LB", "LA", "Y", "A", "AZ", "MM", "Z" };
	
	public static List<String> getIpServerList(String mcc) {
		List<String> array = new ArrayList<String>();
		array.add(DomainIpHelper.firstIp);
		array.add(DomainIpHelper.secondIp);
		array.add(DomainIpHelper.thirdIp);
		// Checks run in order first, second, third, and each match moves its address to index 0,
		// so a later match wins: "gb" gives [first, second, third], "sv" gives [second, first,
		// third], "pr" gives [third, first, second]. A null mcc throws NullPointerException.
		if(Arrays.asList(DomainIpHelper.firstIpCountryCodeArray).contains(mcc.toUpperCase(Locale.US))) {
			if(array.contains(DomainIpHelper.firstIp)){
				array.remove(DomainIpHelper.firstIp);
				array.add(0, DomainIpHelper.firstIp);
			}
		}
		if(Arrays.asList(DomainIpHelper.secondIpCountryCodeArray).contains(mcc.toUpperCase(Locale.US))) {
			if(array.contains("203.0.113.2")){
				array.remove("203.0.113.2");
				array.add(0, "203.0.113.2");
			}
		}
		if(Arrays.asList(DomainIpHelper.thirdIpCountryCodeArray).contains(mcc.toUpperCase(Locale.US))) {
			if(array.contains(DomainIpHelper.thirdIp)){
				array.remove(DomainIpHelper.thirdIp);
				array.add(0, DomainIpHelper.thirdIp);
			}
		}
		return array;
	}
	
	/**
	 * 替换url中的域名为ip
	 */
	public static String replaceDomainInUrl(String url, String domain, String ip) {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		if (StringUtils.isEmpty(ip)) {
			return null;
		}
		KLog.error(KLogFeature.alone, "url = " + url);
		// replaceFirst treats domain as a regular expression, so its dots match any character, and
		// only the first match is replaced.
		url = url.replaceFirst(domain, ip);
		KLog.error(KLogFeature.alone, "new url = " + url);
		
		return url;
	}
	
	public static void saveDomainIp(Context context, String domain, String ip) {
		// commit writes synchronously, so the value is stored when this returns; getSavedDomainIp
		// returns null for a domain never saved or after clearDomainIpCache.
		context.getSharedPreferences("ip_of_domain", Context.MODE_PRIVATE).edit()
				.putString(domain, ip).commit();
	}
	
	/**
	 * 清空域名 ip对应缓存
	 */
	public static void clearDomainIpCache(Context context) {
		context.getSharedPreferences("ip_of_domain", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}
	
	/**
	 * 获得域名对应的已保存的ip
	 */
	public static String getSavedDomainIp(Context context, String domain) {
		return context.getSharedPreferences("ip_of_domain", Context.MODE_PRIVATE)
				.getString(domain, null);
	}
}
