/*
 * Sends account requests to the cloud service and turns each outcome into one int code: a
 * mission-completion form post carrying a CRC32 check value, a mobile-binding call, and SMS or
 * voice code sends. The binding and send calls read the stored sid from SdkPrefs and post signed
 * forms. A server ret of 1 maps to 0, other ret values go through CmaErrorMapper, HTTP 403 becomes
 * -34005 and other positive statuses become -33000 minus the status. The public send wrappers
 * fetch a token through LoginClient when no sid is stored, or renew it and retry once after a
 * -34005.
 */
package com.drarivik.user.core.net.account;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.util.MiscUtils;
import com.drarivik.user.core.error.code.CmaErrorMapper;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.drarivik.user.core.sdk.ssologin.SSOLoginInfoItem;
import com.drarivik.user.log.Log2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class AccountManager2
{
  /**
   * Fixed when the class loads, from the client's static v1 base URL.
   */
  private static final String MISSION_URL = CloudHttpClient.baseUrlV1 + "/mission/complete";

  private Context context = null;
  private CloudHttpClient httpClient = null;
  /**
   * Used only by the two WithLogin wrappers, to fetch or renew a token before a send.
   */
  private LoginClient ssoHelper = null;
  
  /**
   * Each manager creates its own HTTP client and LoginClient, both bound to the given context.
   */
  public AccountManager2(Context context)
  {
    this.context = context;
    this.httpClient = new CloudHttpClient();
    this.ssoHelper = new LoginClient(this.context);
  }
  
  /**
   * Reports mission 5 as complete.
   *
   * @return the server's error code, the HTTP status, or -1 without a client
   */
  public final int completeMission(SessionInfo s)
  {
    String user	= s.getUser();
    String token = s.getToken();
    String uuid = MiscUtils.getDeviceIdPadded(context);
    String cnl = AppConfig.appId;
    String vcode = AppConfig.appCode;
    // tstamp is the current time in milliseconds as a decimal string, so each call produces a
    // different check value.
    String tstamp = Long.toString(System.currentTimeMillis());
    
    // The mission number is fixed at 5 and is both posted and checksummed as the string "5".
    final int mission = 5;
    final String missionStr = Integer.toString(mission);
    SdkPrefs prefs = SdkPrefs.getInstance(context);
    String sToken = prefs.getCmaToken();
    
    JSONStringer jsonStr = new JSONStringer();
    String content = "";
    // The stored token becomes the only field of the JSON content, e.g. {"sso_token":"abc"}. If
    // building it throws, content stays the empty string and is still posted and checksummed.
    try {
    	jsonStr.object()
    		.key("sso_token")
    		.value(sToken)
    		.endObject();
    	content = jsonStr.toString();
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
    // Checksum over the concatenated request fields; the order matters.
    final long vc = MiscUtils.crc32((missionStr + content + user + token + uuid + cnl + vcode + tstamp).getBytes());
    
    // The posting order differs from the checksum order; only the concatenation order feeds vc.
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("mission", missionStr));
    params.add(new BasicNameValuePair("content", content));
    params.add(new BasicNameValuePair("user", user));
    params.add(new BasicNameValuePair("token", token));
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("cnl", cnl));
    params.add(new BasicNameValuePair("tstamp", tstamp));
    params.add(new BasicNameValuePair("vc", Long.toString(vc)));
    // The -1 survives only when there is no client.
    int resultCode = -1;
    
    if (httpClient != null) {
	  HttpResponse2 resp2 = new HttpResponse2();
	  resultCode = httpClient.postForm(MISSION_URL, params, resp2);
	  int error = -1;
	  // Only an HTTP 200 with a non-empty body is inspected. A body of {"error":0} returns 0,
	  // while a body with no integer error field leaves 200 as the result, and any other status is
	  // returned unchanged.
	  if (resultCode == HttpStatus.SC_OK) {
	    byte[] respBody = resp2.getBody();
	    if (respBody != null && respBody.length > 0) {
	      String body = MiscUtils.bytesToString(respBody, "UTF-8");
	      try
	      {
	        JSONObject json = new JSONObject(body);
	        error = json.getInt("error");
	        resultCode = error;
	      } catch (JSONException e) {
	      }
	    }
	  }
    }
    
    return resultCode;
  }
  
  /**
   * Posts the stored sid with the code and number as a signed form. Unlike the send methods, an
   * empty 200 body is only logged here, and the method then returns 200.
   */
  public final int bindMobile(String validateCode, String phoneNumber)
  {
    int resultCode = -1;
    SdkPrefs prefs = SdkPrefs.getInstance(this.context);
    String cms_sid = prefs.getCmaSid();
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("sid", cms_sid));
    params.add(new BasicNameValuePair("code", validateCode));
    params.add(new BasicNameValuePair("mobile", phoneNumber));

    String bindUrl = ServerHost.withHost("https://api.service.example/1/cgi/bindmobile");
    
    if (this.httpClient != null) {
      HttpResponse2 resp2 = new HttpResponse2();
      resultCode = this.httpClient.postSigned(bindUrl, params, resp2);
      if (resultCode == HttpStatus.SC_OK) {
        byte[] responseBody = resp2.getBody();
        if (responseBody != null && responseBody.length > 0) {
          String body = MiscUtils.bytesToString(responseBody, "UTF-8");
          // ret starts at -1, so an unparsable body, or one with no integer ret, falls through to
          // CmaErrorMapper.mapError(-1).
          int ret = -1;
          try
          {
            JSONObject json = new JSONObject(body);
            ret = json.getInt("ret");
          } catch (JSONException e) {
            Log2.error("sms", "e =" + e.getMessage());
          }
          // Only ret 1 counts as success and is reported as 0.
          if (ret == 1) {
            resultCode = 0;
          } else {
            Log2.error("sms", "self cma resultCode = " + ret);
            resultCode = CmaErrorMapper.mapError(ret);
          }
        } else {
          Log2.error("sms", "self responseBody==null ");
        }
      } else {
        Log2.error("sms", "http resultCode = " + resultCode);
        // 403 becomes -34005, which the send wrappers take as the cue to renew. Any other positive
        // status is offset, e.g. 500 becomes -33500, and zero or negative codes from the client
        // pass through unchanged.
        if (resultCode == HttpStatus.SC_FORBIDDEN) {
          resultCode = -34005;
        } else if (resultCode > 0) {
          resultCode = -33000 - resultCode;
        }
      }
    }
    return resultCode;
  }
  
  /**
   * Follows the same flow as bindMobile, adding type 1 and geo. It also returns -34002 for an
   * empty 200 body and -34003 when there is no client.
   */
  private int sendSms(String phoneNumber, String geo)
  {
    int resultCode = -1;
    SdkPrefs prefs = SdkPrefs.getInstance(this.context);
    String cms_sid = prefs.getCmaSid();
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("type", "1"));
    params.add(new BasicNameValuePair("sid", cms_sid));
    params.add(new BasicNameValuePair("mobile", phoneNumber));
    params.add(new BasicNameValuePair("geo", geo));

    String sendUrl = ServerHost.withHost("https://api.service.example/1/cgi/sendsms");
    
    if (this.httpClient != null) {
      HttpResponse2 resp2 = new HttpResponse2();
      resultCode = this.httpClient.postSigned(sendUrl, params, resp2);
      if (resultCode == HttpStatus.SC_OK) {
        byte[] responseBody = resp2.getBody();
        if (responseBody != null && responseBody.length > 0) {
          String body = MiscUtils.bytesToString(responseBody, "UTF-8");
          int ret = -1;
          try
          {
            JSONObject json = new JSONObject(body);
            ret = json.getInt("ret");
          } catch (JSONException e) {
            Log2.error("sms", "e =" + e.getMessage());
          }
          
          if (ret == 1) {
            resultCode = 0;
          } else {
            Log2.error("sms", "self cma resultCode = " + ret);
            resultCode = CmaErrorMapper.mapError(ret);
          }
        } else {
          resultCode = -34002;
          Log2.error("sms", "self responseBody==null ");
        }
      } else {
        Log2.error("sms", "http resultCode = " + resultCode);
        if (resultCode == HttpStatus.SC_FORBIDDEN) {
          resultCode = -34005;
        } else if (resultCode > 0) {
          resultCode = -33000 - resultCode;
        }
      }
    } else {
      resultCode = -34003;
    }
    return resultCode;
  }

  /**
   * Works like sendSms except for the endpoint and the extra itc parameter.
   */
  private int sendVoice(String phoneNumber, String geo, String itc)
  {
    int resultCode = -1;
    SdkPrefs prefs = SdkPrefs.getInstance(this.context);
    String cms_sid = prefs.getCmaSid();
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("type", "1"));
    params.add(new BasicNameValuePair("sid", cms_sid));
    params.add(new BasicNameValuePair("mobile", phoneNumber));
    params.add(new BasicNameValuePair("itc", itc));
    params.add(new BasicNameValuePair("geo", geo));

    String sendUrl = ServerHost.withHost("https://api.service.example/1/cgi/sendvoice");

    
    if (this.httpClient != null) {
      HttpResponse2 resp2 = new HttpResponse2();
      resultCode = this.httpClient.postSigned(sendUrl, params, resp2);
      if (resultCode == HttpStatus.SC_OK) {
        byte[] responseBody = resp2.getBody();
        if (responseBody != null && responseBody.length > 0) {
          String body = MiscUtils.bytesToString(responseBody, "UTF-8");
          int ret = -1;
          try
          {
            JSONObject json = new JSONObject(body);
            ret = json.getInt("ret");
          } catch (JSONException e) {
            Log2.error("sms", "e =" + e.getMessage());
          }
          
          if (ret == 1) {
            resultCode = 0;
          } else {
            Log2.error("sms", "self cma resultCode = " + ret);
            resultCode = CmaErrorMapper.mapError(ret);
          }
        } else {
          resultCode = -34002;
          Log2.error("sms", "self responseBody==null ");
        }
      } else {
        Log2.error("sms", "http resultCode = " + resultCode);
        if (resultCode == HttpStatus.SC_FORBIDDEN) {
          resultCode = -34005;
        } else if (resultCode > 0) {
          resultCode = -33000 - resultCode;
        }
      }
    } else {
      resultCode = -34003;
    }
    return resultCode;
  }
  
  /**
   * Returns -1 when no sid is stored and there is no session. Otherwise it returns the fetch
   * result, the single send result or the retry result.
   */
  public final int sendSmsWithLogin(String phoneNumber, String geo, SessionInfo session)
  {
    int resultCode = -1;
    SdkPrefs prefs = SdkPrefs.getInstance(this.context);
    String cms_sid = prefs.getCmaSid();
    // With no stored sid, a token is fetched first, and any non-zero fetch result is returned as
    // is without sending.
    if (TextUtils.isEmpty(cms_sid)) {
      if (session == null) {
        resultCode = -1;
      } else {
        // The session token goes in as the signature, the user as the id and the session's result
        // code as the login type.
        SSOLoginInfoItem item = new SSOLoginInfoItem();
    	item.setSignature(session.getToken());
    	item.setUserId(session.getUser());
    	item.setLoginType(session.getResultCode());
    	resultCode =  ssoHelper.fetchCmbToken(item);
        if (resultCode == 0) {
          resultCode = sendSms(phoneNumber, geo);
        }
      }
    } else {
      resultCode = sendSms(phoneNumber, geo);
      // Only -34005 with a session triggers one renewal and one retry. sendSms rereads the sid
      // from SdkPrefs, and the retry's code is returned whatever renewCmbToken returned.
      if ((resultCode == -34005) && (session != null)) {
    	  
        SSOLoginInfoItem item = new SSOLoginInfoItem();
        item.setSignature(session.getToken());
        item.setUserId(session.getUser());
        item.setLoginType(session.getResultCode());
        ssoHelper.renewCmbToken(item);
        
        resultCode = sendSms(phoneNumber, geo);
      } 
    }
    
    return resultCode;
  }

  /**
   * Uses the same fetch, renew and single-retry logic as sendSmsWithLogin, routed to sendVoice.
   */
  public final int sendVoiceWithLogin(String phoneNumber, String geo, String itc, SessionInfo session)
  {
    int resultCode = -1;
    SdkPrefs prefs = SdkPrefs.getInstance(this.context);
    String cms_sid = prefs.getCmaSid();
    
    if (TextUtils.isEmpty(cms_sid)) {
      if (session == null) {
        resultCode = -1;
      } else {
        SSOLoginInfoItem item = new SSOLoginInfoItem();
        item.setSignature(session.getToken());
        item.setUserId(session.getUser());
        item.setLoginType(session.getResultCode());
        resultCode =  ssoHelper.fetchCmbToken(item);
        if (resultCode == 0)
          resultCode = sendVoice(phoneNumber, geo, itc);
      }
    } else {
      resultCode = sendVoice(phoneNumber, geo, itc);
      if ((resultCode == -34005) && (session != null)) {
    	  
    	SSOLoginInfoItem item = new SSOLoginInfoItem();
    	item.setSignature(session.getToken());
    	item.setUserId(session.getUser());
    	item.setLoginType(session.getResultCode());
    	ssoHelper.renewCmbToken(item);
    	
        resultCode = sendVoice(phoneNumber, geo, itc);
      }
    }
    return resultCode;
  }
  
  
 }
