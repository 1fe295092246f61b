/*
 * Sends URL-encoded form POSTs and plain GETs through one shared, lazily built thread-safe
 * HttpClient, and reports each outcome as an int: the HTTP status code when a reply arrives, or a
 * negative code for each kind of network failure. A 2xx body is handed to the caller's
 * HttpResponse2, either as bytes or as an open stream, depending on that object's status code
 * field; other bodies are consumed and dropped. The public request methods follow a single 302 or
 * 307 Location redirect by calling a static helper that does not redirect again. Both base URLs
 * are resolved once at class load from a numeric setting in an XML file, and that setting also
 * drives the flag read by isAddrFlagSet.
 */
package com.drarivik.user.core.net.http;

import android.content.Context;

import com.drarivik.user.log.Log2;
import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.user.core.config.sdk.XmlPrefsLoader;
import com.drarivik.user.core.net.account.HttpResponse2;
import org.apache.http.util.EntityUtils;
import com.drarivik.user.core.util.DeviceInfo;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class CloudHttpClient {

    static Object lock = new Object();

    /** The HttpClient. */
    private static HttpClient httpClient = null;

    /** 开发模式下使用不同域名的flag */
    private static boolean addrFlag = false; 

    /** 接口 baseUrl */
    public static String baseUrlV1 = resolveBaseUrlV1();
    /**
     * Static initializers run in declaration order, so resolveBaseUrlV1 runs before
     * resolveBaseUrlV2. Each reads the setting and calls updateAddrFlag, so addrFlag ends with the
     * value from the last call that succeeds. Both read AppConfig.appContext, and any exception
     * there sends that URL back to its built-in default.
     */
    public static String baseUrlV2 = resolveBaseUrlV2();
    
    /**
     * v1发送post请求，无签名
     */
    public final int postForm(String url, List<BasicNameValuePair> formparams, HttpResponse2 dataOut) {
        // Unsigned path: the URL goes through the optional host swap in postCmcmForm, then the
        // shared executePost, which returns a status or a negative failure code.
        return postCmcmForm(url, formparams, dataOut);
    }
    
    /** 默认接口 post，可切换备用域名 */
    private int postCmcmForm(String url, List<BasicNameValuePair> formparams, HttpResponse2 dataOut){
        
        // Starts on the primary host and stays there if reading the switch from SdkPrefs throws,
        // so a prefs failure never blocks the request.
        boolean useAltHost = false;
        try {
            SdkPrefs sdkPrefs = SdkPrefs.getInstance(AppConfig.appContext);
            useAltHost = sdkPrefs.isCmbackupSwitch();
        } catch (Exception e) {
            // 读取失败时使用默认域名
        }
        
        // 替换url开头
        if(url.startsWith("https://sync.example") && useAltHost){
            // Only the fixed prefix is replaced, and only when the switch is on. The rest of the
            // URL, path and query, is kept character for character; URLs with any other prefix are
            // sent unchanged.
            url = "https://sync-alt.example"
                    + url.substring("https://sync.example".length());
        }
        HttpPost httppost = new HttpPost(url);
        // No reason buffer is passed, so failure details only reach the log that executePost
        // writes.
        return executePost(formparams, dataOut, null, httppost);
    }

    /**
     * v2post请求，支持签名
     */
    public final int postSigned(String url, List<BasicNameValuePair> formparams, HttpResponse2 dataOut) {

        // Unlike postForm, the URL is used exactly as given with no host swap. The three header
        // values are read from AppConfig on every call, so a changed token applies to the next
        // request.
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("appid", AppConfig.getCmaAppId());
        httppost.setHeader("sid", AppConfig.getToken());
        httppost.setHeader("sig", AppConfig.getSignature());
        return executePost(formparams, dataOut, null, httppost);
    }

    /**
     * 重定向后执行post，不再处理重定向
     */
    private static int doPost(String url, List<BasicNameValuePair> formparams, HttpResponse2 dataOut,
            StringBuffer reasonOut, boolean followRedirects) {
        // -1 stays the result when dataOut is null, when no client is returned, when execute
        // returns null, or when an InterruptedIOException is caught, because the status is only
        // stored after the body is handled.
        int code = -1;
        if (dataOut != null) {
            HttpPost httppost = new HttpPost(url);
            try {
                // Form fields are URL-encoded as UTF-8; executePost passes the same list here when
                // it follows a redirect, so the fields are sent again to the new URL.
                httppost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
                HttpClient client = getHttpClient();
                if (client != null) {
                    HttpResponse response = client.execute(httppost);
                    if (response != null) {
                        if (isSuccess(response)) {
                            // The status code field of dataOut selects delivery: 0 reads the whole
                            // body into a byte array, 1 hands over the live content stream, which
                            // keeps the pooled connection busy until the caller finishes with it;
                            // any other value leaves the entity unread.
                            if (dataOut.getStatusCode() == 0) {
                                dataOut.setBody(EntityUtils.toByteArray(response.getEntity()));
                            } else if (dataOut.getStatusCode() == 1) {
                                dataOut.setStream(response.getEntity().getContent());
                            }
                        } else if (response.getEntity() != null) {
                            // Draining an unwanted body lets the connection go back to the shared
                            // pool for reuse.
                            response.getEntity().consumeContent();
                        }
                        // Because this runs after body handling, an exception while reading a 2xx
                        // body leaves the code at -1 or the value set by the matching catch.
                        code = response.getStatusLine().getStatusCode();
                    }
                }
            } catch (NoHttpResponseException e) {
                // Failure codes by kind: -4 unknown host, -5 no response, -6 connect timeout, -7
                // read timeout, -8 other socket error. Abort drops the connection instead of
                // returning it to the pool. The timeout catches come before
                // InterruptedIOException, their parent type, so that catch only sees other
                // interruptions.
                code = -5;
                if (!httppost.isAborted()) {
                    httppost.abort();
                }
                if (reasonOut != null && e.getMessage() != null) {
                    reasonOut.append(e.getMessage());
                }
            } catch (ConnectTimeoutException e) {
                code = -6;
                if (!httppost.isAborted()) {
                    httppost.abort();
                }
                if (reasonOut != null && e.getMessage() != null) {
                    reasonOut.append(e.getMessage());
                }
            } catch (SocketTimeoutException e) {
                code = -7;
                if (!httppost.isAborted()) {
                    httppost.abort();
                }
                if (reasonOut != null && e.getMessage() != null) {
                    reasonOut.append(e.getMessage());
                }
            } catch (SocketException e) {
                code = -8;
                if (!httppost.isAborted()) {
                    httppost.abort();
                }
                if (reasonOut != null && e.getMessage() != null) {
                    reasonOut.append(e.getMessage());
                }
            } catch (UnknownHostException e) {
                code = -4;
                if (!httppost.isAborted()) {
                    httppost.abort();
                }
                if (reasonOut != null && e.getMessage() != null) {
                    reasonOut.append(e.getMessage());
                }
            } catch (InterruptedIOException e) {
                // 中断时保留当前返回码
            } catch (Exception e) {
                // 处理其他异常
                if (e.getMessage() != null) {
                    // Any other exception with a message maps to -24000 minus the message length,
                    // for example a 16-character message gives -24016 and an empty one gives
                    // -24000. A null message leaves the code at -1.
                    code = -24000 - e.getMessage().length();
                    String msgStr = e.getMessage();
                    if (msgStr.length() > 251) {
                        msgStr = msgStr.substring(0, 250);
                    }
                    if (reasonOut != null) {
                        reasonOut.append(e.getMessage());
                    }
                }
                Log2.error("alone", "e= " + e.getMessage());
                if (!httppost.isAborted()) {
                    httppost.abort();
                }
            }
        }
        return code;
    }

    /**
     * 执行post
     */
    private int executePost(List<BasicNameValuePair> formparams, HttpResponse2 dataOut, StringBuffer reasonOut,
            HttpPost httppost) {
        // -14 is returned when dataOut is null or when getHttpClient gives null; neither case
        // reaches the finally log, because msg is still null.
        int code = -14;
        if (dataOut == null) {
            Log2.error("alone", "dataOut==null");
        } else {
            
            // 异常无描述时的返回码：拿到响应前为-1，之后为http状态码
            int fallbackCode = -1;
            // msg and name are only filled in the catches. The finally block logs them for every
            // caught exception whose message is not null, including the catches that return early.
            String msg = null;
            String name = null;
            try {
                HttpResponse response = null;
                httppost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
                HttpClient client = getHttpClient();

                if (client == null) {
                    return code;
                }
                response = client.execute(httppost);
                if (response == null) {
                    // A null response is reported as -17 here, while the GET paths report the same
                    // case as -1.
                    return -17;
                }
                code = response.getStatusLine().getStatusCode();
                // From here fallbackCode holds the status. An InterruptedIOException while reading
                // a 2xx body then returns that status (e.g. 200) instead of -1.
                fallbackCode = code;
                // Non-2xx bodies, redirect ones included, are drained before the redirect check;
                // after that only the headers are read.
                if (!isSuccess(response) && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                if (isSuccess(response)) {
                    if (dataOut.getStatusCode() == 0) {
                        dataOut.setBody(EntityUtils.toByteArray(response.getEntity()));
                    } else if (dataOut.getStatusCode() == 1) {
                        dataOut.setStream(response.getEntity().getContent());
                    }
                } else if (isRedirect(response)) {
                    // Only the first Location header is used, and it is passed to doPost as given,
                    // whether absolute or relative.
                    Header[] loc = response.getHeaders("Location");
                    if (loc != null && loc.length > 0) {
                        // Spaces become %20 and no other character is encoded. The redirected POST
                        // re-sends the same form fields, and its result, a status or a negative
                        // code, replaces the 302 or 307.
                        String newUrl = loc[0].getValue().replace(" ", "%20");
                        // 重定向新Url
                        code = doPost(newUrl, formparams, dataOut, null, false);
                    }
                }
                return code;
            } catch (UnknownHostException e) {
                code = -4;
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
                return code;
            }catch(ConnectTimeoutException e) {
                code = -6;
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
                return code;
            }catch(NoHttpResponseException e) {
                code = -5;
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
                return code;
            }catch(SocketTimeoutException e) {
                code = -7;
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
                return code;
            }catch(SocketException e) {
                code = -8;
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
                return code;
            }catch (InterruptedIOException e) {
                // The code becomes -1 if the interruption came before a reply, otherwise the
                // reply's status. The request is not aborted here, and control falls through the
                // finally block to the last return.
                code = fallbackCode;
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
            }catch (Exception e) {
                // 处理其他异常
                Log2.warn("alone", "[https] Exception e = " + e.getMessage());
                msg=e.getMessage();
                name = e.getClass().getSimpleName();
                code = fallbackCode;
                if (e.getMessage() != null) {
                    // Same mapping as doPost, e.g. an 11-character message gives -24011. With a
                    // null message the code stays at fallbackCode.
                    code = -24000 - e.getMessage().length();
                    String msgStr = e.getMessage();
                    if (msgStr.length() > 251) {
                        msgStr = msgStr.substring(0, 250);
                    }
                }
                
                if (httppost != null && !httppost.isAborted()) {
                    httppost.abort();
                }
                return code;
            } finally {
                // Runs on every exit, normal returns included, but only logs when a catch recorded
                // both a message and an exception name.
                if (msg != null &&  name != null) {
                    Log2.error("alone", "name =  " + name + " msg = " + msg);
                } 
            }
            
        }
        return code;
    }

    /**
     * 同步法执行get请求
     * @param url
     * @param dataOut
     * @return httpCode
     */
    public final int doGet(String url, HttpResponse2 dataOut) {
        // -1 covers a null dataOut, no client, a null response, and an interruption before the
        // status line is read; an interruption after that point returns the status already stored.
        int state = -1;
        if (dataOut != null) {
            HttpGet httpget = new HttpGet(url);
            try {
                HttpResponse response = null;

                HttpClient client = getHttpClient();
                if (client == null) {
                    return state;
                }
                response = client.execute(httpget);
                if (response == null) {
                    return state;
                }

                state = response.getStatusLine().getStatusCode();
                // Non-2xx bodies, redirects included, are drained before the branches below, so
                // only headers are read for a 302 or 307.
                if (!isSuccess(response) && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                if (isSuccess(response)) {
                    if (dataOut.getStatusCode() == 0) {
                        dataOut.setBody(EntityUtils.toByteArray(response.getEntity()));
                    } else if (dataOut.getStatusCode() == 1) {
                        dataOut.setStream(response.getEntity().getContent());
                    }
                } else if (isRedirect(response)) {
                    // 重定向
                    Header[] loc = response.getHeaders("Location");
                    if (loc != null && loc.length > 0) {
                        // 重定向新Url
                        String newUrl = loc[0].getValue().replace(" ", "%20");
                        // One redirect only: doGetSimple reports a further 302 or 307 as a plain
                        // status, and the client itself has redirecting turned off.
                        state = doGetSimple(newUrl, dataOut);
                    }
                }
            } catch(NoHttpResponseException e) {
                state = -5;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "NoHttpResponseException " + e.getMessage());
            }catch(ConnectTimeoutException e) {
                state = -6;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "ConnectTimeoutException " + e.getMessage());
            }catch(SocketTimeoutException e) {
                state = -7;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "SocketTimeoutException " + e.getMessage());
            }catch(SocketException e) {
                state = -8;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "SocketException " + e.getMessage());
            }catch (UnknownHostException e) {
                state = -4;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "UnknownHostException " + e.getMessage());
            }catch (InterruptedIOException e) {
                Log2.error("alone", "InterruptedIOException " + e.getMessage());
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    // Same mapping as the POST paths: -24000 minus the message length; a null
                    // message keeps the current state.
                    state = -24000 - e.getMessage().length();
                    String msgStr = e.getMessage();
                    if (msgStr.length() > 251) {
                        msgStr = msgStr.substring(0, 250);
                    }
                }
                // 处理其他异常
                Log2.error("alone", "e = " + e.getMessage());
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
            }
        }
        return state;
    }

    /**
     * doGet请求，用于重定向后的请求，不再处理重定向
     * @param url
     * @param dataOut
     * @return httpCode
     */
    private static int doGetSimple(String url, HttpResponse2 dataOut) {
        // Static helper that doGet calls for the redirected URL. It never follows Location, and it
        // stores the status only after the body is handled, so a failure while reading leaves -1
        // or the code set by the matching catch.
        int state = -1;
        if (dataOut != null) {
            HttpGet httpget = new HttpGet(url);
            try {
                HttpResponse response = null;
                HttpClient client = getHttpClient();
                if (client == null) {
                    return state;
                }
                response = client.execute(httpget);
                if (response == null) {
                    return state;
                }
                if (isSuccess(response)) {
                    if (dataOut.getStatusCode() == 0) {
                        dataOut.setBody(EntityUtils.toByteArray(response.getEntity()));
                    } else if (dataOut.getStatusCode() == 1) {
                        dataOut.setStream(response.getEntity().getContent());
                    }
                } else if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                state = response.getStatusLine().getStatusCode();
            } catch(NoHttpResponseException e) {
                state = -5;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "NoHttpResponseException " + e.getMessage());
            }catch(ConnectTimeoutException e) {
                state = -6;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "ConnectTimeoutException " + e.getMessage());
            }catch(SocketTimeoutException e) {
                state = -7;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "SocketTimeoutException " + e.getMessage());
            }catch(SocketException e) {
                state = -8;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "SocketException " + e.getMessage());
            }catch (UnknownHostException e) {
                state = -4;
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
                Log2.error("alone", "UnknownHostException " + e.getMessage());
            }catch (InterruptedIOException e) {
                Log2.error("alone", "InterruptedIOException " + e.getMessage());
            } catch (Exception e) {
                // 处理其他异常
                if (e.getMessage() != null) {
                    // A 20-character message gives -24020 here, matching the code doGet and
                    // executePost produce for the same exception.
                    state = -24000 - e.getMessage().length();
                    String msgStr = e.getMessage();
                    if (msgStr.length() > 251) {
                        msgStr = msgStr.substring(0, 250);
                    }
                }
                Log2.error("alone", "e = " + e.getMessage());
                if (!httpget.isAborted()) {
                    httpget.abort();
                }
            }
        }
        return state;
    }

    /**
     * 是否重定向
     */
    private static boolean isRedirect(HttpResponse response){
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 302 and 307 count as redirects; 301, 303 and others reach callers as plain status
        // codes with their body drained.
        return (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)
                && response.getHeaders("Location") != null
                && response.getHeaders("Location").length > 0;
    }
    
    /**
     * 是否请求成功
     */
    private static boolean isSuccess(HttpResponse response){
        // Integer division maps every code from 200 to 299 to 2, e.g. 204 / 100 = 2 is success
        // while 304 / 100 = 3 is not.
        return response.getStatusLine().getStatusCode() / 100 == 2;
    }
    
    /**
     * 创建Http请求对象
     */
    private static HttpClient createHttpClient() {
        // Times in milliseconds: 10 s to wait for a free pooled connection, 5 s to connect, 60 s
        // of socket inactivity while reading.
        int TIME_OUT = 1000 * 10;
        int WORKER_CONNECTION_TIME_OUT = 1000 * 5;
        int WORKER_SOCKET_TIME_OUT = 1000 * 60;

        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, TIME_OUT);
        ConnManagerParams.setMaxTotalConnections(params, 200);
        // The pool allows 200 connections in total and 50 per route. Because the connection
        // manager is thread-safe, the single shared client can serve callers on several threads at
        // once.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(50));
        HttpConnectionParams.setSoTimeout(params, WORKER_SOCKET_TIME_OUT);
        HttpConnectionParams.setConnectionTimeout(params, WORKER_CONNECTION_TIME_OUT);
        // With stale checking off, a pooled connection that the server has closed is not tested
        // before reuse; the error then surfaces through the usual catches.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // With expect-continue on, a POST sends its headers first and waits for the server's
        // go-ahead before sending the form body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Automatic redirects are off so that the callers' own 302 and 307 handling receives the
        // redirect response.
        HttpClientParams.setRedirecting(params, false);

        DefaultHttpClient httpClient = null;
        try {
            SchemeRegistry supportedSchemes = new SchemeRegistry();
            /* 支持HTTP、HTTPS两种协议 */
            supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            supportedSchemes.register(new Scheme("https", sslSocketFactory, 443));
            ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, supportedSchemes);
            httpClient = new DefaultHttpClient(connMgr, params);
        } catch(Exception e) {
            // If building the pooled client throws, a default client without any of these params
            // or pool limits is used instead.
            httpClient = new DefaultHttpClient();
            Log2.debug("alone", "HttpClient create Error");
        }
        return httpClient;
    }

    /**
     * 创建单实例httpClient
     */
    private synchronized static HttpClient getHttpClient() {
        // synchronized makes sure that concurrent first calls build only one client; that instance
        // is then shared by every request method.
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    /** 
     * 检测网络是否可达
     * @param mContext
     */
    public static boolean isNetworkReachable(Context mContext) {
        // Returns true only when DNS lookup of the probe host succeeds; no connection is opened.
        // The probe host depends on whether the device locale's language and country both match
        // AppConfig, compared ignoring case, and ServerHost.withHost may rewrite it first. Any
        // exception, including a failed lookup, gives false.
        boolean mNetssid = false;
        try {
            InetAddress inetAddress = null;
            Locale language = DeviceInfo.getLocale(mContext);
            if (AppConfig.language.equalsIgnoreCase(language.getLanguage())
                    && AppConfig.country.equalsIgnoreCase(language.getCountry())) {
                inetAddress = InetAddress.getByName(ServerHost.withHost("www.baidu.com"));
            } else {
                inetAddress = InetAddress.getByName(ServerHost.withHost("www.google.com"));
            }
            mNetssid = (inetAddress == null) ? false : true;
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mNetssid;
    }

    /**
    * 开发模式下是否使用不同域名的判断方法
    */
    public static final boolean isAddrFlagSet(){
        // Reflects the last updateAddrFlag call made while the base URLs were resolved at class
        // load.
        return addrFlag;
    }
    
    /**
     * 获取v1 base url，可配置域名
     */
    private static String resolveBaseUrlV1() {
        String addr;
        try {
            // The default is kept for any setting outside 1 to 9. Any exception, such as a null
            // context or an unreadable file, returns the default without passing it through
            // ServerHost.withHost.
            addr = "https://sync.example/v1";
            Context context = AppConfig.appContext;
            // The file is read again on each call, from the app's external files directory.
            String initPath = context.getExternalFilesDir(null) + "/init.xml";
            XmlPrefsLoader mPrefsFile = new XmlPrefsLoader(initPath, context);
	        int netAddr = mPrefsFile.getInt("netaddr");
	            // 记录是否使用开发配置的地址
            updateAddrFlag(netAddr);
            // Each value from 1 to 9 selects a fixed alternative endpoint; whichever is chosen
            // still goes through ServerHost.withHost below.
            if (netAddr == 1) {
                addr = "https://sync.example:51000/v1";
            } else if (netAddr == 2) {
                addr = "http://10.20.220.117:80/v1";
            } else if (netAddr == 3) {
                addr = "http://203.0.113.10/v1";
            } else if (netAddr == 4) {
                addr = "http://203.0.113.10:51000/v1";
            } else if (netAddr == 5) {
                addr = "http://203.0.113.11/v1";
            } else if (netAddr == 6) {
                addr = "http://203.0.113.11:51000/v1";
            } else if (netAddr == 7) {
                addr = "http://203.0.113.12:51000/v1";
            } else if (netAddr == 8) {
                addr = "http://203.0.113.13:51000/v1";
            } else if (netAddr == 9) {
                addr = "http://203.0.113.14:51000/v1";
            }
            // Host rewriting also applies to the default when the setting selects nothing.
            addr = ServerHost.withHost(addr);
            Log2.debug("alone", "addr = " + addr);
        } catch (Exception e) {
            addr = "https://sync.example/v1";
        }
        
        return addr;
    }
    
    /**
     * 获取v2 base url，可配置域名
     */
    private static String resolveBaseUrlV2() {
        String addr;
        try {
            // Same steps as resolveBaseUrlV1 but with /v2 paths. It reads the file again and calls
            // updateAddrFlag with that second read.
            addr = "https://sync.example/v2";
            Context context = AppConfig.appContext;
            String initPath = context.getExternalFilesDir(null) + "/init.xml";
            XmlPrefsLoader mPrefsFile = new XmlPrefsLoader(initPath, context);
	        int netAddr = mPrefsFile.getInt("netaddr");
	            // 记录是否使用开发配置的地址
            updateAddrFlag(netAddr);
            if (netAddr == 1) {
                addr = "https://sync.example:51000/v2";
            } else if (netAddr == 2) {
                addr = "http://10.20.220.117:80/v2";
            } else if (netAddr == 3) {
                addr = "http://203.0.113.10/v2";
            } else if (netAddr == 4) {
                addr = "http://203.0.113.10:51000/v2";
            } else if (netAddr == 5) {
                addr = "http://203.0.113.11/v2";
            } else if (netAddr == 6) {
                addr = "http://203.0.113.11:51000/v2";
            } else if (netAddr == 7) {
                addr = "http://203.0.113.12:51000/v2";
            } else if (netAddr == 8) {
                addr = "http://203.0.113.13:51000/v2";
            } else if (netAddr == 9) {
                addr = "http://203.0.113.14:51000/v2";
            }
            addr = ServerHost.withHost(addr);
            Log2.debug("alone", "addr = " + addr);
        } catch (Exception e) {
            addr = "https://sync.example/v2";
        }
        
        return addr;
    }

    /**
     * 只有开发配置的地址类型才设置flag
     */
    private static void updateAddrFlag(int netAddr) {
        // The flag is true for settings 1, 2, 4, 6, 7, 8 and 9, and false for any other value,
        // e.g. 3 and 5 pick a different endpoint but leave addrFlag false.
        addrFlag = false;
        addrFlag = netAddr == 1 || netAddr == 2 || netAddr == 4 || netAddr == 8 || netAddr == 9
                || netAddr == 6 || netAddr == 7;
    }

}
