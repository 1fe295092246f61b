/*
 * Sends a signed form POST that asks the server to delete a list of item ids, using one of the
 * per-type delete URLs, and reports the outcome as an int. The form carries the ids as a JSON
 * array, the account name, token, device uuid, a timestamp and a checksum over those values. A 200
 * reply is decoded as UTF-8 and handed to DeleteResponseParser. On success, the ItemList passed in
 * receives the reply's time and the ids the server confirmed.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.request.ItemList;
import com.drarivik.kbackup.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public final class ItemDeleter {
    public static final String CONTACT_DELETE_URL   = HttpClient2.BASE_URL + "/contact/delete";
    public static final String CONTACT_GROUP_DELETE_URL= HttpClient2.BASE_URL + "/contact/group/delete";
    public static final String CALLLOG_DELETE_URL= HttpClient2.BASE_URL + "/calllog/delete";
    public static final String MMS_DELETE_URL= HttpClient2.BASE_URL + "/mms/delete";
    public static final String SMS_DELETE_URL= HttpClient2.BASE_URL + "/sms/delete";
	
    public static final String DICTIONARY_DELETE_URL= HttpClient2.BASE_URL + "/dictionary/delete";
    public static final String BOOKMARK_DELETE_URL= HttpClient2.BASE_URL + "/bookmark/delete";
    public static final String CLOCK_DELETE_URL= HttpClient2.BASE_URL + "/clock/delete";
    public static final String CALENDAR_DELETE_URL= HttpClient2.BASE_URL + "/calendar/delete";
    public static final String EVENT_DELETE_URL= HttpClient2.BASE_URL + "/event/delete";
    public static final String APP_DELETE_URL= HttpClient2.BASE_URL + "/app/delete";
    
    private Context context = null;
    private HttpClient2 httpClient = null;
    private UserInfo settings = null;
    
    public ItemDeleter(Context context) {
        this.context = context;
        this.httpClient = new HttpClient2();
        
        this.settings = UserInfo.getInstance(this.context);
    }
    
    public final int deleteItems(String url, List<String> items, ItemList itemList) {
    	// Result codes are 0 for success, -1 when there is no HTTP client, -(16000 + code) for a
    	// non-200 HTTP status or a non-zero server error, and 200 as it is when a 200 reply has an
    	// empty body.
    	int result = -1;
    	
    	if (httpClient != null) {
    		String token = this.settings.getToken();    
    		String uuid = DeviceUtils.getUuid(this.context);
        	String user = this.settings.getAccountName();
        	// The millisecond timestamp is sent as tstamp and is also part of the checksum base,
        	// so each request signs a different base.
        	String tstamp = Long.toString(System.currentTimeMillis());
        	
        	// An empty list gives null here, and string concatenation then puts the text "null"
        	// into the checksum base below.
        	String jArray = toJsonArray(items);
        	
        	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        	nameValuePairs.add(new BasicNameValuePair("list", jArray));
        	nameValuePairs.add(new BasicNameValuePair("user", user));
    		nameValuePairs.add(new BasicNameValuePair("token", token));
    		
        	nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
        	nameValuePairs.add(new BasicNameValuePair("cnl", "1"));
        	
        	nameValuePairs.add(new BasicNameValuePair("tstamp", tstamp));
        	
        	// vc is a checksum over list, user, token, uuid, a fixed string and tstamp joined in
        	// this order; changing the order or any one field changes vc.
        	String base = jArray + user + token + uuid + "SIGNING_SALT_PLACEHOLDER" + tstamp;
        	long checksum = DeviceUtils.checksum(base.getBytes());
        	nameValuePairs.add(new BasicNameValuePair("vc", Long.toString(checksum)));
        	
            HttpResponse2 response = new HttpResponse2();
        	result = this.httpClient.postForm(url, nameValuePairs, response);
            if (result == 200) {
                byte[] content = response.getBody();
                if (content != null && content.length > 0) {
                    String strJson = DeviceUtils.decode(content, "UTF-8");
                    
                    DeleteResponseParser parser = new DeleteResponseParser(this);
                    // The cast holds because parseResponse always builds and returns a
                    // DeleteResult.
                    DeleteResult deleteResult = (DeleteResult)(parser.parseResponse(strJson));
            		
            		result = deleteResult.getCode();
            		
            		if(result == 0) {
            			// The reply's time, which is null if absent, becomes the request id, and
            			// the ids the server reported as successes replace the list's items.
            			itemList.setRequestId(deleteResult.getTime());
            			itemList.setItems(deleteResult.getSuccesses());
            		}
            		else {
            			// For example, server error 5 becomes -16005.
            			result = -(16000 + result);
            		}
                }
            }
            else if(result > 0) {
            	// For example, HTTP 404 becomes -16404; zero or negative values from postForm pass
            	// through unchanged.
            	result = -(16000 + result);
            }
    	}
    	
		return result;
	}
    
    /**
     * 转Json数组
     * @param items 欲转数组的列表
     * @return Json数组字符串，列表为空时返回 null
     */
    private static String toJsonArray(List<String> items) {
        // Items are stored at consecutive indices in list order.
        JSONArray jsonArray = new JSONArray();
        int index = 0;
        for(String item:items){
            try {
                jsonArray.put(index++, item);
            } catch (JSONException e) {
            }
        }
        
        return (jsonArray.length() != 0 ? jsonArray.toString() : null);
    }
}
