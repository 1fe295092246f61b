/*
 * Registers accounts through two endpoints and reduces each outcome to one int code. registerUser
 * posts a CRC32-checked form, parses the reply through LoginClient.parseLogin and, on success,
 * hands the profile to the session. registerWithPassword posts a signed form and maps the server's
 * ret into the -12001 to -12004 range. In both methods an empty 200 body leaves the result at 200.
 */
package com.drarivik.user.core.net.account;

import android.content.Context;

import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.util.MiscUtils;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.drarivik.user.log.Log2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

public final class RegisterClient
{
  private static final String REG_URL = CloudHttpClient.baseUrlV1 + "/reg";

  private Context context = null;
  private CloudHttpClient httpClient = null;
  
  public RegisterClient(Context context)
  {
    this.context = context;
    this.httpClient = new CloudHttpClient();
  }

  /**
   * Returns 0 on success, -12000 minus the parsed id on a server error, -12000 minus a positive
   * non-200 HTTP status, or -1 without a client.
   */
  public final int registerUser(SessionInfo sBundle, StatusHolder holder, String userName, String password, String nickname)
    throws IOException
  {
    UserInfo profile = new UserInfo();
    profile.setId(-1);
    
    String uuid = MiscUtils.getDeviceIdPadded(context);
    String cnl = AppConfig.appId;
    String vcode = AppConfig.appCode;
    String tstamp = Long.toString(System.currentTimeMillis());
    int resultCode = -1;
    
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("user", userName));
    params.add(new BasicNameValuePair("nickname", nickname));
    params.add(new BasicNameValuePair("pwd", password));
    params.add(new BasicNameValuePair("cnl", cnl));
    params.add(new BasicNameValuePair("tstamp", tstamp));

    // As in mission completion, vcode enters the checksum but is not posted.
    final long vc = MiscUtils.crc32((uuid + userName + nickname + password + cnl + vcode + tstamp).getBytes());
    params.add(new BasicNameValuePair("vc", Long.toString(vc)));

    if (this.httpClient != null) {
      HttpResponse2 resp2 = new HttpResponse2();
      resultCode = this.httpClient.postForm(REG_URL, params, resp2);
      if (resultCode == HttpStatus.SC_OK) {
        byte[] responseBody = resp2.getBody();
        if (responseBody != null && responseBody.length > 0) {
          String body = MiscUtils.bytesToString(responseBody, "UTF-8");
 
          // The parsed profile id doubles as the server's result code.
          profile = LoginClient.parseLogin(body);
          resultCode = profile.getId();
          
          // On success the user name is stored as the phone number, login type 6 is applied to the
          // session, and the raw reply body goes to the holder. Each step is skipped when its
          // target is null.
          if (resultCode == 0) {
            if (sBundle != null) {
              profile.setPhoneNumber(userName);
              sBundle.applySsoInfo(profile, userName, null, 6);
            }
            if (holder != null) {
              holder.setValue(body);
            }
          } else {
            // For example, a parsed id of 3 yields -12003, and an HTTP 404 below yields -12404.
            resultCode = -12000 - resultCode;
            Log2.error("regist", "self resultCode = " + resultCode);
          }
        } else {
          Log2.error("regist", "self responseBody==null ");
        }
      }
      else {
        Log2.error("regist", "resultCode = " + resultCode);
        if (resultCode > 0)
          resultCode = -12000 - resultCode;
      }
    }
    else {
      Log2.error("regist", "mNetUtils == null");
    }

    return resultCode;
  }

  /**
   * Returns 0 when the parsed ret is 1, otherwise a mapped code, -12000 minus a positive non-200
   * status, or -1 without a client.
   */
  public final int registerWithPassword(String userName, String password)
    throws IOException
  {
    int resultCode = -1;
    
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("name", userName));
    params.add(new BasicNameValuePair("password", password));
    
    String regUrl = ServerHost.withHost("https://api.service.example/1/cgi/register");
    
    if (this.httpClient != null) {
      HttpResponse2 resp2 = new HttpResponse2();
      resultCode = this.httpClient.postSigned(regUrl, params, resp2);
      if (resultCode == HttpStatus.SC_OK) {
        byte[] responseBody = resp2.getBody();
        if (responseBody != null && responseBody.length > 0) {
          String body = MiscUtils.bytesToString(responseBody, "UTF-8");
          int ret = LoginClient.parseTokenResult(body).getId();
          if (ret == 1)
            resultCode = 0;
          else {
            Log2.error("regist", "self cma resultCode = " + ret);
            // -12003 is the default. ret 12005, 12006 or 12008 gives -12001, 65532 gives -12002,
            // and 12000 to 12003 give -12004; any other value keeps -12003.
            resultCode = -12003;
            if ((ret == 12005) || (ret == 12006) || (ret == 12008))
              resultCode = -12001;
            if (ret == 65532) {
              resultCode = -12002;
            }
            if ((ret == 12000) || (ret == 12001))
              resultCode = -12004;
            else if ((ret == 12002) || (ret == 12003))
              resultCode = -12004;
          }
        }
        else {
          Log2.error("regist", "responseBogy == null");
        }
      } else {
        Log2.error("regist", "resultCode = " + resultCode);
        if (resultCode > 0) {
          resultCode = -12000 - resultCode;
        }
      }
    } else {
      Log2.error("regist", "mNetUtils == null");
    }
    return resultCode;
  }
}
