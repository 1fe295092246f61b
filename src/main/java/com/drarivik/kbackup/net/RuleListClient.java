/*
 * Requests package rules for a set of package names from the rule-list endpoint and parses the
 * streamed reply with PackageRuleParser. The names travel as one JSON array string. With them go
 * max_version 3, a last-check value from the caller's StringBuilder ("0" when it is empty), the
 * device id, the channel flag, a timestamp and a vc checksum. The same StringBuilder is then
 * passed to parseUpdateRules.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.aidl.PackageRule;
import com.drarivik.kbackup.backup.PackageRuleParser;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public final class RuleListClient
{
    private static final String RULE_LIST_URL = HttpClient2.BASE_URL + "/rule/list";
    private Context context;
    private HttpClient2 httpClient;

    public RuleListClient(Context context)
    {
        this.context = context;
        httpClient = new HttpClient2();
    }

    /**
     * Element order follows the set's iterator. The one string built here feeds both the list
     * parameter and the checksum, so the two always match; a set holding a and b gives ["a","b"]
     * or ["b","a"].
     */
    private static String toJsonArray(Set<String> set)
    {
        JSONArray jsonarray = new JSONArray();
        String name;
        for (Iterator iterator = set.iterator(); iterator.hasNext(); jsonarray.put(name))
            name = (String)iterator.next();

        return jsonarray.toString();
    }

    /**
     * Returns an empty list when packageNames is null or empty, when the post does not return 200,
     * or when there is no stream. Otherwise it returns the parser's list. lastCheck must be
     * non-null whenever names are given, since its length is read first.
     */
    public final List<PackageRule> fetchPackageRules(Set<String> packageNames, StringBuilder lastCheck)
    {
        Object obj = new ArrayList();
        if(packageNames != null && packageNames.size() != 0) {
        	String packageList = toJsonArray(packageNames);
        	String lastCheckValue;
        	String maxVersion;
        	String uuid;
        	String tstamp;
        	long vc;
        	List<BasicNameValuePair> nameValuePairList;
        	String url;
        	
        	if(lastCheck.length() > 0) {
        		lastCheckValue = lastCheck.toString();
        	} else {
        		lastCheckValue = "0";
        	}
        	maxVersion = String.valueOf(3);
        	uuid = DeviceUtils.getDeviceId(context);
        	tstamp = Long.toString(System.currentTimeMillis());
        	// The checksum input order is list, max_version, last_check, uuid, the fixed salt,
        	// then tstamp.
        	vc = DeviceUtils.checksum((packageList + maxVersion + lastCheckValue + uuid + "SIGNING_SALT" + tstamp).getBytes());
        	nameValuePairList = new ArrayList();
            url = RULE_LIST_URL;
            nameValuePairList.add(new BasicNameValuePair("list", packageList));
            nameValuePairList.add(new BasicNameValuePair("max_version", maxVersion));
            nameValuePairList.add(new BasicNameValuePair("last_check", lastCheckValue));
            nameValuePairList.add(new BasicNameValuePair("uuid", uuid));
            nameValuePairList.add(new BasicNameValuePair("cnl", "1"));
            nameValuePairList.add(new BasicNameValuePair("tstamp", tstamp));
        	nameValuePairList.add(new BasicNameValuePair("vc", Long.toString(vc)));
        	HttpResponse2 httpresponse = new HttpResponse2(1);
            if(httpClient.postForm(url, nameValuePairList, httpresponse) == 200) {
            	InputStream inputstream = httpresponse.getStream();
            	if(null != inputstream) {
            		return PackageRuleParser.parseUpdateRules(inputstream, lastCheck);
            	}
            }
        }
        return ((List)(obj));
    }
}
