/*
 * Sends the app's HTTP traffic through one lazily created Apache HttpClient: form posts, byte
 * PUTs, HEAD and GET calls, and task-driven uploads and ranged downloads that stream to or from
 * files. The plain calls register their request in a shared list so a cancel call can abort it,
 * turn network exceptions into negative codes (-4 unknown host, -5 no response, -6 connect
 * timeout, -7 socket timeout, -8 socket error, -24000 minus the message length otherwise) and
 * return the HTTP status. The task calls (postDatas, getDatas, uploadObject, downloadRange) wrap
 * bodies in progress and task streams and hand them to invokeHttpRequest, which adds back-off
 * retries, one manual redirect and a switch to a fallback URL. They then report states 2
 * (started), 4 (done), 8 (failed) or 128 (done after repair) to the task's callback. Encrypted
 * downloads are written to disk and then decrypted in place by decryptFile, and the static base
 * URLs are fixed at class load from the "netaddr" value in init.xml.
 */
package com.drarivik.kbackup.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.BmKInfoc.NetErrorInfoReport;
import com.drarivik.kbackup.BmKInfoc.PictureRestoreFailReport;
import com.drarivik.kbackup.BmKInfoc.PictureUrlStats;
import com.drarivik.kbackup.BmKInfoc.PostDataNetReport;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.config.XmlPreferences;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.listener.CallbackDispatcher;
import com.drarivik.kbackup.net.listener.ProgressListener;
import com.drarivik.kbackup.net.listener.TransferTask;
import com.drarivik.kbackup.net.parser.EntityReader;
import com.drarivik.kbackup.net.request.AbstractTask;
import com.drarivik.kbackup.net.request.EncryptionSpec;
import com.drarivik.kbackup.net.request.ObjectMetadata;
import com.drarivik.kbackup.net.request.RangedRequest;
import com.drarivik.kbackup.net.request.Request;
import com.drarivik.kbackup.net.request.TimestampedString;
import com.drarivik.kbackup.net.request.TransferRequest;
import com.drarivik.kbackup.net.request.UploadRequest;
import com.drarivik.kbackup.net.request.ValueHolder;
import com.drarivik.kbackup.net.request.body.AesEncryptInputStream;
import com.drarivik.kbackup.net.request.body.BufferedStream;
import com.drarivik.kbackup.net.request.body.HttpClientInputStream;
import com.drarivik.kbackup.net.request.body.HttpRequestInputStream;
import com.drarivik.kbackup.net.request.body.Md5InputStream;
import com.drarivik.kbackup.net.request.body.ReportingInputStream;
import com.drarivik.kbackup.net.request.body.TaskInputStream;
import com.drarivik.kbackup.net.request.body.InterruptibleInputStream;
import com.drarivik.kbackup.utils.AesFileCrypto;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.DomainIpHelper;
import com.drarivik.kbackup.utils.FileCopyUtil;
import com.drarivik.kbackup.utils.PictureUtils;
import com.drarivik.kbackup.utils.PictureUtils.DecryptStatus;
import com.drarivik.kbackup.utils.StorageInfo;
import com.drarivik.kbackup.utils.StoragePathFinder;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.net.http.HttpMethodName;
import com.drarivik.user.core.net.utils.Base64;
import com.drarivik.user.core.net.utils.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Holds static shared state (the client, the two lists of running requests and the base URLs) plus
 * one instance field, the error reporter, which is used by the instance methods.
 */
public class HttpClient2 {

    /**
     * Created on first use by getClient and then reused by every call except extended-timeout form
     * posts, which build and shut down a private client of their own.
     */
    private static HttpClient sharedClient = null;

    /**
     * Requests started by postForm, putObject, head, get and getInternal. They are added and
     * removed inside synchronized (HttpClient2.class), the same monitor that the static
     * synchronized cancelAll holds, so cancelAll never iterates the list while another thread
     * changes it.
     */
    private static List<HttpUriRequest> activeRequests = Collections
            .synchronizedList(new ArrayList<HttpUriRequest>());

    /**
     * Requests started by getWithProgress only, guarded by callbackLock. cancelCallbackRequests
     * clears this list, and getWithProgress treats its own request's absence as a cancellation.
     */
    private static List<HttpUriRequest> activeCallbackRequests = Collections
            .synchronizedList(new ArrayList<HttpUriRequest>());

    /**
     * Guards activeCallbackRequests, both for getWithProgress's add and check-and-remove and for
     * cancelCallbackRequests' abort-and-clear.
     */
    static Object callbackLock = new Object();

    /**
     * This and the three URL constants below are computed once during class initialization, so
     * AppContextHolder.context must already be set when the class is first touched; otherwise the
     * built-in defaults are used.
     */
    public static final String BASE_URL = buildApiBaseUrl();

    /**
     * With a null context, buildBackupBaseUrl hits an exception inside its try and returns the
     * default string without passing it through ServerHost.withHost.
     */
    public static final String META_SERVER = buildBackupBaseUrl();

    /**
     * Built like META_SERVER, but on its own default host and with port 9553 appended when netaddr
     * is 1.
     */
    public static final String STORE_SERVER = buildTestBackupBaseUrl();

    /**
     * With a null context the default account host is returned unchanged; otherwise it goes
     * through ServerHost.withHost.
     */
    public static final String ucenterBaseUrl = buildUcenterBaseUrl();

    /**
     * Shared singleton reporter. Each failing path sets its function name, code and message on it
     * and then calls report(), so the fields set last are the ones sent.
     */
    private NetErrorInfoReport netErrorReport = NetErrorInfoReport.getInstance();

    /**
     * Only 302 and 307 count, and only when a Location header is present. Other 3xx codes are
     * returned to the caller as plain failures. The client's automatic redirects are turned off in
     * createClient, so these are the only redirects that get followed.
     */
    private static boolean isRedirect(HttpResponse response) {

        int code = response.getStatusLine().getStatusCode();

        // getHeaders is called twice; the first call's null check comes before the length check so
        // that a missing array is never dereferenced.
        if ((code == 307 || code == 302) && response.getHeaders("Location") != null
                && response.getHeaders("Location").length > 0) {
            return true;
        }

        return false;
    }

    /**
     * Uses integer division on the status. For example 206 / 100 = 2 counts as success, while 199
     * / 100 = 1 and 304 / 100 = 3 do not.
     */
    private static boolean isSuccess(HttpResponse response) {

        // Any status from 200 through 299 gives 2 here.
        int retCode = response.getStatusLine().getStatusCode() / 100;

        return retCode == 2;
    }

    /**
     * Builds a pooled, thread-safe client with fixed timeouts, gzip request and response handling,
     * and automatic redirects off. If building the pooled client throws, a bare DefaultHttpClient
     * with library-default parameters is used instead, so none of the settings below apply to it.
     */
    private static HttpClient createClient() {
        DefaultHttpClient httpClient = null;
        BasicHttpParams sparams = new BasicHttpParams();
        // Waits at most 10 s for a free pooled connection before execute throws.
        ConnManagerParams.setTimeout(sparams, 10000L);
        // Up to 200 connections overall and 50 per host route, so many uploads to one host can run
        // in parallel.
        ConnManagerParams.setMaxTotalConnections(sparams, 200);
        ConnManagerParams.setMaxConnectionsPerRoute(sparams,
                new ConnPerRouteBean(50));
        // A 60 s read timeout (reported later as -7) and a 15 s connect timeout (reported as -6).
        HttpConnectionParams.setSoTimeout(sparams, 60*1000);
        HttpConnectionParams.setConnectionTimeout(sparams, 15*1000);
        // Stale-connection checks are off to save a round of I/O per request. A dead pooled
        // connection then surfaces as an IOException, such as NoHttpResponseException, which the
        // callers map to -5.
        HttpConnectionParams.setStaleCheckingEnabled(sparams, false);
        HttpConnectionParams.setTcpNoDelay(sparams, true);
        HttpConnectionParams.setSocketBufferSize(sparams, 8192);
        // Expect: 100-continue lets the server refuse a PUT or POST before the body is streamed.
        HttpProtocolParams.setUseExpectContinue(sparams, true);
        HttpProtocolParams.setVersion(sparams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(sparams, HTTP.UTF_8);
        // Off so that 302 and 307 responses reach isRedirect, letting callers swap the redirect
        // host for a saved IP address and cap how many redirects are followed.
        HttpClientParams.setRedirecting(sparams, false);

        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory
                    .getSocketFactory();
            schemeRegistry
                    .register(new Scheme("https", sslSocketFactory, 443));

            // Client takes the params object directly so that getParams() on it returns these
            // settings. postForm relies on that when it changes the socket timeout on a private
            // client.
            httpClient = new HttpClient2.Client(
                    new ThreadSafeClientConnManager(sparams, schemeRegistry), sparams);

        } catch (Exception e) {
            // The failure is only logged. Callers still get a working client, but it has no pool
            // limits or custom timeouts.
            httpClient = new DefaultHttpClient();
            KLog.error(KLogFeature.alone, "NetUtils.getHttpClient HttpClient create Error");
        }

        // Asks for gzip on every request unless the caller already set its own Accept-Encoding.
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });
        // Decompresses gzip responses transparently: when the Content-Encoding header lists gzip,
        // the entity is swapped for GzipEntity. Callers then read inflated bytes and see a content
        // length of -1.
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    for (HeaderElement element : encoding.getElements()) {
                        if (element.getName().equalsIgnoreCase("gzip")) {
                            // Returns after the first gzip element so that the entity is wrapped
                            // only once.
                            response.setEntity(new GzipEntity(entity));
                            return;
                        }
                    }
                }
            }
        });

        return httpClient;
    }

    /**
     * Static synchronized, so concurrent first calls create only one client. It shares its monitor
     * with cancelAll and with the activeRequests add/remove blocks.
     */
    private static synchronized HttpClient getClient() {
        if (sharedClient == null) {
            sharedClient = createClient();
        }
        return sharedClient;
    }

    /**
     * Has an empty body; the shared client is created on demand by getClient.
     */
    public static void initialize() {
    }

    public static void release() {
    }

    /**
     * Fills the PostDataNetReport singleton for one form post: the URL it started from, the
     * exception text (stored as the error message), whether a redirect was followed, the result
     * code and the elapsed milliseconds. It then sends the report and resets the singleton for the
     * next post.
     */
    private static void reportPostResult(String oldUrl, String curUrl, boolean isriectUrl,
            int retCode, long beginTime) {
        PostDataNetReport postReport = PostDataNetReport.getInstance();
        // Elapsed time counts from the start of postForm, so a followed redirect is included. For
        // example, 1200 ms for the first post plus 300 ms for the redirect gives 1500.
        long acceptTime = System.currentTimeMillis() - beginTime;
        postReport.setUrl(oldUrl);
        postReport.setErrorMsg(curUrl);
        postReport.setFrom307(isriectUrl);
        postReport.setResultCode(retCode);
        postReport.setAcceptTime(acceptTime);
        postReport.report();
        // Reset after reporting so that fields from this post do not leak into the next one.
        postReport.reset();
    }

    /**
     * Wraps the task in a TransferRequest set to the given method. The URL, headers and body are
     * filled in by the callers before invokeHttpRequest builds the actual HTTP request.
     */
    public static <X extends AbstractTask> Request<X> createRequest(X taskInfo, HttpMethodName method) {
        Request<X> request = new TransferRequest<X>(taskInfo);
        request.setMethod(method);
        return request;
    }


    /**
     * Copies the customer-key encryption settings into request headers. Each header is set only
     * when its value is non-null, and the key-MD5 header takes the spec's IV value as it stands.
     */
    private static void applyEncryptionHeaders(Request<?> request, EncryptionSpec encryptionSpec) {
        if (encryptionSpec != null) {
            putHeaderIfPresent(request, "x-amz-server-side-encryption-customer-algorithm", encryptionSpec.getAlgorithm());
            putHeaderIfPresent(request, "x-amz-server-side-encryption-customer-key", encryptionSpec.getKey());
            putHeaderIfPresent(request, "x-amz-server-side-encryption-customer-key-MD5", encryptionSpec.getIv());

            // When a key is given without an IV, the key-MD5 header is derived instead: the key is
            // Base64-decoded to raw bytes, an MD5 is taken, and that digest is Base64-encoded.
            if (encryptionSpec.getKey() != null && encryptionSpec.getIv() == null) {
                byte[] sourceKey = Base64.decode(encryptionSpec.getKey());
                String sourceKeyMd5 = Base64.encode(Md5Util.digest2(sourceKey));
                request.putHeader("x-amz-server-side-encryption-customer-key-MD5", sourceKeyMd5);
            }
        }
    }

    private static void putHeaderIfPresent(Request<?> request, String name, String value) {
        if (value != null) {
            request.putHeader(name, value);
        }
    }

    /**
     * Pushes a status event to the task's callback. The dispatcher receives the state (2 started,
     * 4 done, 8 failed, 128 done after repair) in the TransferTask's buffer-size field and the
     * result code in its state field. A null dispatcher means the task has no callback, and
     * nothing is sent.
     */
    public static void reportStatus(CallbackDispatcher callbackHelper, int state, int bizCode) {
        if (callbackHelper != null) {
            // The 0L task size marks this as a status-only event rather than a byte-progress
            // event.
            TransferTask t = new TransferTask(0L);
            t.setBufferSize(state);
            t.setState(bizCode);
            callbackHelper.dispatch(t);
        }
    }

    /**
     * Shortest overload: no Host override, no error buffer and the shared client.
     */
    public final int postForm(final String url, final List<BasicNameValuePair> postParams,
            final HttpResponse2 dataOut) {
        return postForm(null, url, postParams, dataOut, null);
    }

    public final int postForm(String host, final String url, final List<BasicNameValuePair> postParams,
            final HttpResponse2 dataOut) {
        return postForm(host, url, postParams, dataOut, null);
    }

    public final int postForm(String host, final String url, final List<BasicNameValuePair> postParams,
            final HttpResponse2 dataOut, final StringBuffer errorBuffer) {
        return postForm(host, url, postParams, dataOut, errorBuffer, false);
    }

    /**
     * Posts to the Location of a redirect that postForm has already received. Unlike postForm, it
     * sets no Host header, follows no further redirects and sends no PostDataNetReport, and it
     * returns -1 when dataOut is null.
     */
    private int postFormInternal(final String url, final List<BasicNameValuePair> postParams,
                          final HttpResponse2 dataOut, final StringBuffer errorBuffer, boolean isExtendTimeout) {
        int resultCode = -1;
        if (dataOut != null) {
            // Builds a new POST for the redirect target; postForm's request and its Host header
            // are not reused.
            HttpPost request = new HttpPost(url);

            // Registered so that cancelAll can abort this post while it is blocked in execute or
            // in a stream read.
            synchronized (HttpClient2.class) {
                activeRequests.add(request);
            }

            HttpClient httpClient = null;
            try {

                // The form fields are URL-encoded in UTF-8. For example, name=a b becomes
                // name=a+b.
                UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
                request.setEntity(postEntity);

                // An extended-timeout call gets a fresh client so that changing its timeout cannot
                // affect the shared one. The finally block shuts that client down.
                if (isExtendTimeout) {
                    httpClient = createClient();
                } else {
                    httpClient = getClient();
                }
                if (httpClient == null)
                    return resultCode;

                if (isExtendTimeout) {
                    // The change goes to the private client's params, which the Client subclass
                    // passes through from createClient.
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
                }

                HttpResponse response = httpClient.execute(request);
                if (response == null)
                    return resultCode;

                if (isSuccess(response)) {
                    // Mode 0 reads the whole body into memory. Mode 1 hands back the live entity
                    // stream, and the caller must read or close it before the pooled connection is
                    // freed.
                    if (dataOut.getMode() == 0) {
                        byte[] body = EntityReader.read(response.getEntity(), null);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {
                        // The stream comes from the gzip-aware entity, so compressed bodies arrive
                        // inflated.
                        InputStream isStream = response.getEntity().getContent();
                        dataOut.setStream(isStream);
                    }
                }
                resultCode = response.getStatusLine().getStatusCode();
                // Draining a non-2xx body returns the connection to the pool; an unread body would
                // keep it leased.
                if (!isSuccess(response) && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (NoHttpResponseException e) {
                // The specific timeout, socket and host exceptions are caught before
                // InterruptedIOException and Exception because they are subclasses of IOException;
                // two of them, the connect and socket timeouts, also subclass
                // InterruptedIOException. An InterruptedIOException that matches none of them
                // leaves the code at -1 and does not abort the request.
                resultCode = -5;
                if (!request.isAborted()) {
                    request.abort();
                }
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (ConnectTimeoutException e) {
                resultCode = -6;
                if (!request.isAborted()) {
                    request.abort();
                }
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (SocketTimeoutException e) {
                resultCode = -7;
                if (!request.isAborted()) {
                    request.abort();
                }
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (SocketException e) {
                resultCode = -8;
                if (!request.isAborted()) {
                    request.abort();
                }
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (UnknownHostException e) {
                resultCode = -4;
                if (!request.isAborted()) {
                    request.abort();
                }
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (InterruptedIOException e) {
            } catch (Exception e) {
                netErrorReport.setFunName("post redirect");
                if (e.getMessage() != null) {
                    // The message length becomes part of the code. A 35-character message gives
                    // -24000 - 35 = -24035; with a null message the code stays -1 and no error
                    // info is set.
                    resultCode = -24000
                            - e.getMessage().length();
                    netErrorReport.setRetCode(resultCode);
                    String retMessage = e.getMessage();
                    // Messages longer than 251 characters are cut to their first 250. A message of
                    // exactly 251 characters is kept whole.
                    if (retMessage.length() > 251) {
                        retMessage = retMessage.substring(0, 250);
                    }
                    netErrorReport.setRetInfo(retMessage);
                    if (errorBuffer != null) {
                        errorBuffer.append(e.getMessage());
                    }
                }
                KLog.error(KLogFeature.alone, "NetUtils.redirect(String, List, ResponseData) " + e.getMessage());
                if (!request.isAborted()) {
                    request.abort();
                }
                netErrorReport.report();
            } finally {
                // Runs on every path, including the early returns, so the private client's
                // connections are always closed.
                if (isExtendTimeout) {
                    shutdownClient(httpClient);
                }
            }
            // Removed after the request has finished so that cancelAll no longer aborts it.
            synchronized (HttpClient2.class) {
                activeRequests.remove(request);
            }
        }
        return resultCode;
    }

    /**
     * Main form post. It can override the Host header so a URL built on a bare IP address still
     * reaches the named virtual host, and it follows one 302/307 through postFormInternal after
     * swapping the redirect's host for a saved IP address. Every exit reports the outcome through
     * reportPostResult. The return value is the HTTP status of the last response, -14 for a
     * missing dataOut or client, -17 for a null response, or a negative network code.
     */
    public final int postForm(String host, final String url, final List<BasicNameValuePair> postParams,
             final HttpResponse2 dataOut, final StringBuffer errorBuffer, boolean isExtendTimeout) {

        // Starts at -1, which is what an InterruptedIOException leaves in place because that catch
        // does not set a code.
        int resultCode = -1;
        String curUrl = null;
        long beginTime = System.currentTimeMillis();
        // A missing output holder is reported as -14 before any network use.
        if (dataOut == null) {
            reportPostResult(url, null, false, -14, beginTime);
            resultCode = -14;
        } else {
            HttpPost request = new HttpPost(url);

            synchronized (HttpClient2.class) {
                activeRequests.add(request);
            }

            boolean isRiectUrl = false;
            HttpClient httpClient = null;
            try {
                // The entity is attached before the client is chosen, so any encoding failure goes
                // to the generic Exception catch.
                UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
                request.setEntity(postEntity);

                // Same private-client choice as in postFormInternal; that client is shut down in
                // the finally block.
                if (isExtendTimeout) {
                    httpClient = createClient();
                } else {
                    httpClient = getClient();
                }
                if (httpClient == null) {
                    resultCode = -14;
                    reportPostResult(url, null, false, -14, beginTime);
                    return -14;
                }

                if (isExtendTimeout) {
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
                }
                // Setting "host" replaces the Host header the library would derive from the URL.
                if (!TextUtils.isEmpty(host)) {
                    request.setHeader("host", host);
                }
                HttpResponse response = httpClient.execute(request);
                if (response == null) {
                    resultCode = -17;
                    reportPostResult(url, null, false, -17, beginTime);
                    return -17;
                }

                // The status is recorded before the redirect branch, so a redirect whose follow-up
                // returns nothing still reports 302 or 307.
                resultCode = response.getStatusLine().getStatusCode();
                if (!isSuccess(response) && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }

                // Only headers are needed for a redirect, so draining the body just above does not
                // affect the Location lookup.
                if (isSuccess(response)) {
                    if (dataOut.getMode() == 0) {
                        byte[] body = EntityReader.read(response.getEntity(), null);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {
                        InputStream isStream = response.getEntity().getContent();
                        dataOut.setStream(isStream);
                    }
                } else if (isRedirect(response)) {
                    // Only the first Location header is used.
                    Header[] locationArray = response.getHeaders("Location");
                    isRiectUrl = true;
                    if (locationArray != null && locationArray.length > 0) {

                        String location = locationArray[0].getValue();
                        // Spaces are escaped as %20 so that new URL() and the later HttpPost
                        // accept the location. For example "/a b" becomes "/a%20b".
                        location = location.replace(" ", "%20");
                        try {
                            URL url2 = new URL(location);
                            String host2 = url2.getHost();
                            KLog.error(KLogFeature.alone, "TemporaryRedirect host = " + host2);
                            // Looks up an IP address saved for the redirect host. When one exists
                            // the host name in the URL is replaced by it, and when the lookup is
                            // empty the URL stays unchanged. A malformed URL is only printed and
                            // then posted as it is.
                            String ip2 = DomainIpHelper.getSavedDomainIp(AppContextHolder.context,host2);
                            if (!TextUtils.isEmpty(ip2)) {
                                location = DomainIpHelper.replaceDomainInUrl(location, host2, ip2);
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        // The follow-up post's status or error code replaces the 302/307 result.
                        resultCode = postFormInternal(location, postParams, dataOut, errorBuffer, isExtendTimeout);
                    }
                }
            } catch (NoHttpResponseException e) {
                resultCode = -5;
                if (!request.isAborted()) {
                    request.abort();
                }
                // The exception text is kept in curUrl so that reportPostResult can send it as the
                // error message.
                curUrl = e.getMessage();
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (ConnectTimeoutException e) {
                resultCode = -6;
                if (!request.isAborted()) {
                    request.abort();
                }
                curUrl = e.getMessage();
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (SocketTimeoutException e) {
                resultCode = -7;
                if (!request.isAborted()) {
                    request.abort();
                }
                curUrl = e.getMessage();
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (SocketException e) {
                resultCode = -8;
                if (!request.isAborted()) {
                    request.abort();
                }
                curUrl = e.getMessage();
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (UnknownHostException e) {
                resultCode = -4;
                if (!request.isAborted()) {
                    request.abort();
                }
                curUrl = e.getMessage();
                if (errorBuffer != null && e.getMessage() != null) {
                    errorBuffer.append(e.getMessage());
                }
            } catch (InterruptedIOException e) {
                // An interrupted post keeps the code -1 but still reports the exception text.
                curUrl = e.getMessage();
            } catch (Exception e) {
                KLog.error(KLogFeature.alone, "[https] Exception e = " + e.getMessage());
                netErrorReport.setFunName("postDatas");
                curUrl = e.getMessage();
                if (e.getMessage() != null) {
                    resultCode = -24000
                            - e.getMessage().length();
                    netErrorReport.setRetCode(resultCode);
                    String retMessage = e.getMessage();
                    if (retMessage.length() > 251) {
                        retMessage = retMessage.substring(0, 250);
                    }
                    netErrorReport.setRetInfo(retMessage);
                    if (errorBuffer != null) {
                        errorBuffer.append(e.getMessage());
                    }
                }
                KLog.error(KLogFeature.alone, "NetUtils.postDatas(String, List, ResponseData) " + e.getMessage());
                if (!request.isAborted()) {
                    request.abort();
                }
                netErrorReport.report();
            } finally {
                if (isExtendTimeout) {
                    shutdownClient(httpClient);
                }
            }
            synchronized (HttpClient2.class) {
                activeRequests.remove(request);
            }

            // Reached on every path that does not return early, using the URL the post started
            // from even when a redirect was followed.
            reportPostResult(url, curUrl, isRiectUrl, resultCode, beginTime);
        }
        return resultCode;
    }

    /**
     * Sends a task's prepared request through invokeHttpRequest, wrapping its body so that reads
     * report progress and stay tied to the task. It returns -14 when the URL is empty, -15 when
     * the task has already finished, and otherwise invokeHttpRequest's result: 0 on 2xx, else the
     * status or an error code. Apart from status 2 at the start and 8 for an empty URL, completion
     * states are left to the caller.
     */
    public final int postDatas(Request<?> request, HttpResponse2 dataOut) {
        int resultCode = -14;
        // The dispatcher is built from the owner's callback; reportStatus skips sending when it is
        // null.
        CallbackDispatcher callbackHelper = CallbackDispatcher.wrap(request.getOwner().getCallback());
        reportStatus(callbackHelper, 2, 0);

        String url = request.getUrl();
        InputStream source = request.getBody();
        // The URL was read from the request on the line above, so the test that matters here is
        // the empty-URL check.
        if (request != null && !TextUtils.isEmpty(url)) {
            if (source != null) {
                if (callbackHelper != null) {
                    // Progress is counted where bytes leave the source, beneath the buffering
                    // layer added next.
                    source = new ReportingInputStream(source, callbackHelper);
                }
                // A body that supports mark/reset lets invokeHttpRequest rewind and resend it on a
                // retry; BufferedStream supplies that support when the source lacks it.
                if (!source.markSupported())
                    source = new BufferedStream(source);
                // TaskInputStream is the outermost layer, so every read from the HTTP entity
                // passes through it first.
                request.setBody(new TaskInputStream(source, request));
            }
            // A task finished before sending returns -15 and makes no request.
            resultCode = request.getOwner().isFinished() ? -15 : invokeHttpRequest(request, dataOut);
        } else {
            KLog.error(KLogFeature.alone, "postDatas url or inputStream is empty");
            reportStatus(callbackHelper, 8, -14);
        }
        return resultCode;
    }

    public final int putObject(String url,byte[] dataIn,HttpResponse2 dataOut)
    {
        return putObject(null, url,dataIn,null,dataOut);
    }

    public final int putObject(String host, String url, byte[] dataIn, String md5, HttpResponse2 dataOut) {

        return putObjectInternal(host, url, dataIn, md5, dataOut);
    }


    /**
     * PUTs a byte array and, when an MD5 hex string is given, checks it against the response ETag.
     * A missing or different ETag gives -9, and the body is then not read. Other outcomes are the
     * HTTP status, -14 for a missing dataOut or client, -17 for a null response, or a mapped
     * exception code.
     */
    private int putObjectInternal(String host, String url, byte[] dataIn, String md5, HttpResponse2 dataOut) {

        // The -14 early returns happen before the request is registered, so nothing needs to be
        // removed from the list.
        int resultCode = -14;
        if (dataOut == null)
            return resultCode;

        HttpClient httpClient = getClient();
        if (httpClient == null)
            return resultCode;

        HttpPut request = new HttpPut(url);

        synchronized (HttpClient2.class) {
            activeRequests.add(request);
        }

        try {
            // ByteArrayEntity is repeatable, so the library can resend it, for example after a
            // 100-continue refusal.
            request.setEntity(new ByteArrayEntity(dataIn));
            // Same Host override as in postForm.
            if (!TextUtils.isEmpty(host)) {
                request.setHeader("host", host);
            }
            
            HttpResponse response = httpClient.execute(request);
            if (response == null)
                return -17;

            resultCode = response.getStatusLine().getStatusCode();

            if (isSuccess(response)) {

                // Stays true when no MD5 was supplied; in that case the body is always handed
                // back.
                boolean bEnable = true;
                if (!StringUtils.isEmpty(md5)) {
                    String retMd5 = getHeaderValue(response, "ETag");
                    if (!StringUtils.isEmpty(retMd5)) {
                        // Quotes are stripped before comparing. For example the ETag "\"9e1f\""
                        // becomes 9e1f, which must equal the md5 argument exactly, including case.
                        retMd5 = retMd5.replace("\"", "");
                        if (!retMd5.equals(md5)) {
                            bEnable = false;
                        }
                    } else {
                        bEnable = false;
                    }

                    // A verification failure replaces the 2xx status with -9.
                    if (!bEnable) {
                        resultCode = -9;
                    }

                }

                if (bEnable) {
                    if (dataOut.getMode() == 0) {
                        byte[] body = EntityReader.read(response.getEntity(), null);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {
                        InputStream isStream = response.getEntity().getContent();
                        dataOut.setStream(isStream);
                    }
                }

            }
        } catch (IOException e) {
            // The IOException is wrapped because toErrorCode classifies by getCause(). For example
            // a SocketTimeoutException becomes -7.
            resultCode = toErrorCode(new RuntimeException("" + e.getMessage(), e));
        } catch (Exception e) {
            // Other exceptions are reported through netErrorReport under this method's function
            // name and get a -24000-based code.
            resultCode = reportException("putObjectToS3", new RuntimeException("" + e.getMessage(), e));
        } finally {
            // Unregistering in finally covers the -17 early return as well.
            synchronized (HttpClient2.class) {
                activeRequests.remove(request);
            }
        }

        return resultCode;
    }

    /**
     * Scans every header with a case-insensitive name match and returns the first value, or null
     * when the name is null or no header matches.
     */
    private static String getHeaderValue(HttpResponse response, String name) {
        String s = null;
        if (name != null) {
            HeaderIterator it = response.headerIterator();
            while (it.hasNext()) {
                Header other = it.nextHeader();
                if (other != null && name.equalsIgnoreCase(other.getName())) {
                    s = other.getValue();
                    break;
                }
            }
        }
        return s;
    }

    /**
     * Issues a HEAD request. In mode 0 it copies only the Last-Modified header into dataOut,
     * matching the name case-sensitively; in mode 1 no headers are copied. It returns the HTTP
     * status, -1 when dataOut, the client or the response is missing, or a negative network code.
     */
    public final int head(final String url, final HttpResponse2 dataOut) {

        int resultCode = -1;
        if (dataOut != null) {
            HttpHead request = new HttpHead(url);
            synchronized (HttpClient2.class) {
                activeRequests.add(request);
            }
            try {
                HttpClient httpClient = getClient();
                if (httpClient == null)
                    return resultCode;

                HttpResponse response = httpClient.execute(request);
                if (response == null)
                    return resultCode;

                if (isSuccess(response)) {
                    // Mode 1 is accepted, but a HEAD response has no body and this branch copies
                    // nothing for it.
                    if (dataOut.getMode() == 0) {
                        Header[] headers = response.getAllHeaders();
                        for (Header header : headers) {
                            // The exact-case equals means a server that sends "last-modified" in
                            // lower case gets no header copied.
                            if (header.getName().equals("Last-Modified")) {
                                String name = header.getName();
                                String value = header.getValue();
                                dataOut.addHeader(name, value);
                            }
                        }
                    }
                }
                // Set after the headers so a 2xx still returns its real status, for example 200.
                resultCode = response.getStatusLine().getStatusCode();
            } catch (NoHttpResponseException e) {
                resultCode = -5;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getHeaders(String url, ResponseData dataOut) NoHttpResponseException " + e.getMessage());
            } catch (ConnectTimeoutException e) {
                resultCode = -6;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.geHeaders(String url, ResponseData dataOut) ConnectTimeoutException " + e.getMessage());
            } catch (SocketTimeoutException e) {
                resultCode = -7;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getHeaders(String url, ResponseData dataOut) SocketTimeoutException " + e.getMessage());
            } catch (SocketException e) {
                resultCode = -8;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getHeaders(String url, ResponseData dataOut) SocketException " + e.getMessage());
            } catch (UnknownHostException e) {
                resultCode = -4;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getHeaders(String url, ResponseData dataOut) UnknownHostException " + e.getMessage());
            } catch (InterruptedIOException e) {
                // ignore InterruptedIOException
            } catch (Exception e) {
                netErrorReport.setFunName("getHeaders");
                if (e.getMessage() != null) {
                    resultCode = -24000
                            - e.getMessage().length();
                    netErrorReport.setRetCode(resultCode);
                    String retMessage = e.getMessage();
                    if (retMessage.length() > 251) {
                        retMessage = retMessage.substring(0, 250);
                    }
                    netErrorReport.setRetInfo(retMessage);
                }
                KLog.error(KLogFeature.alone, "NetUtils.getHeaders " + e.getMessage());
                if (!request.isAborted()) {
                    request.abort();
                }
                netErrorReport.report();
            }
            synchronized (HttpClient2.class) {
                activeRequests.remove(request);
            }
        }
        return resultCode;
    }

    /**
     * Plain GET. It drains non-2xx bodies, follows one 302/307 through getInternal after swapping
     * in a saved IP address, and records any exception text in the PostDataNetReport singleton
     * without sending it. It returns the status, -1 when dataOut, the client or the response is
     * missing, or a negative network code.
     */
    public final int get(final String url, final HttpResponse2 dataOut) {
        int resultCode = -1;
        if (dataOut != null) {
            HttpGet request = new HttpGet(url);
            // When the URL contains the fixed address literal in the check, a Host header naming
            // the image host is added so that the server can pick the right virtual host.
            if (url.indexOf("203.0.113.10") != -1) {
                request.addHeader("Host", "images.example");
            }
            synchronized (HttpClient2.class) {
                activeRequests.add(request);
            }
            try {
                HttpClient httpClient = getClient();
                if (httpClient == null)
                    return resultCode;

                HttpResponse response = httpClient.execute(request);
                if (response == null)
                    return resultCode;

                resultCode = response.getStatusLine().getStatusCode();
                if (!isSuccess(response) && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }

                // Success is checked again after the drain above, which only ran for non-2xx
                // responses.
                if (isSuccess(response)) {
                    if (dataOut.getMode() == 0) {
                        byte[] body = EntityReader.read(response.getEntity(), null);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {
                        InputStream isStream = response.getEntity().getContent();
                        dataOut.setStream(isStream);
                    }
                } else if (isRedirect(response)) {
                    // Same Location handling as in postForm: take the first header, escape spaces,
                    // swap the host for a saved IP address and fetch once more.
                    Header[] locationArray = response.getHeaders("Location");
                    if (locationArray != null && locationArray.length > 0) {

                        String location = locationArray[0].getValue();
                        location = location.replace(" ", "%20");
                        try {
                            URL url2 = new URL(location);
                            String host2 = url2.getHost();
                            KLog.error(KLogFeature.alone, "TemporaryRedirect host = " + host2);
                            String ip2 = DomainIpHelper.getSavedDomainIp(AppContextHolder.context,host2);
                            if (!TextUtils.isEmpty(ip2)) {
                                location = DomainIpHelper.replaceDomainInUrl(location, host2, ip2);
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        // getInternal does not follow redirects, so at most one hop is taken, and
                        // its result replaces the 302/307 code.
                        resultCode = getInternal(location, dataOut);

                    }
                }
            } catch (NoHttpResponseException e) {
                resultCode = -5;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) NoHttpResponseException " + e.getMessage());
                String errMsg =  e.getMessage();
                // Only the message is stored here; it is sent by whichever later call reports the
                // PostDataNetReport singleton.
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
            } catch (ConnectTimeoutException e) {
                resultCode = -6;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) ConnectTimeoutException " + e.getMessage());
                String errMsg =  e.getMessage();
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
            } catch (SocketTimeoutException e) {
                resultCode = -7;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) SocketTimeoutException " + e.getMessage());
                String errMsg =  e.getMessage();
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
            } catch (SocketException e) {
                resultCode = -8;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) SocketException " + e.getMessage());
                String errMsg =  e.getMessage();
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
            } catch (UnknownHostException e) {
                resultCode = -4;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) UnknownHostException " + e.getMessage());
                String errMsg =  e.getMessage();
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
            } catch (InterruptedIOException e) {
                String errMsg =  e.getMessage();
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
            } catch (Exception e) {
                netErrorReport.setFunName("getDatas");
                if (e.getMessage() != null) {
                    resultCode = -24000
                            - e.getMessage().length();
                    netErrorReport.setRetCode(resultCode);
                    String retMessage = e.getMessage();
                    if (retMessage.length() > 251) {
                        retMessage = retMessage.substring(0, 250);
                    }
                    netErrorReport.setRetInfo(retMessage);
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas " + e.getMessage());
                String errMsg =  e.getMessage();
                PostDataNetReport.getInstance().setErrorMsg(errMsg);
                if (!request.isAborted()) {
                    request.abort();
                }
                netErrorReport.report();
            }
            synchronized (HttpClient2.class) {
                activeRequests.remove(request);
            }
        }
        return resultCode;
    }

    /**
     * Downloads the owning RangedRequest's range into its remote path. Each attempt checks for
     * cancellation (-15), sends the Range header, runs invokeHttpRequest and writes the stream.
     * Only an IOException while saving, on a task that is not yet finished, starts another
     * attempt, up to 3 in total. An HTTP failure reports state 8 and returns at once.
     */
    public final int getDatas(Request<?> request, HttpResponse2 dataOut) {
        DecryptStatus decryptStatus = DecryptStatus.SUCCESS;

        int resultCode;
        // The owner must be a RangedRequest, because the cast is unconditional.
        RangedRequest rangedRequest = (RangedRequest) request.getOwner();

        CallbackDispatcher callbackHelper = CallbackDispatcher.wrap(rangedRequest.getCallback());
        reportStatus(callbackHelper, 2, 0);

        if (!TextUtils.isEmpty(request.getUrl())) {
            int count = 0;
            boolean retry;
            // count reaches 3 at most: attempts 1 and 2 may loop again, and attempt 3 ends the
            // loop whatever the outcome.
            do {
                retry = false;
                count++;

                // Cancellation returns -15 without sending a status 8 event.
                if (request.getOwner().isFinished())
                {
                    KLog.info(KLogFeature.alone, "getDatas request is cancel");
                    return -15;
                }

                // range[1] is exclusive, so the header ends one byte earlier. For example {1024,
                // 2048} becomes "bytes=1024-2047".
                long[] range = rangedRequest.getRange();
                if (range != null) {
                    // The header name is upper-cased to "RANGE"; HTTP header names are matched
                    // case-insensitively.
                    request.putHeader("Range".toUpperCase(), "bytes="+ Long.toString(range[0])+"-"+Long.toString(range[1]-1));
                }

                resultCode = invokeHttpRequest(request, dataOut);

                // invokeHttpRequest returns 0 on any 2xx, so any other value is a final failure
                // and is not retried.
                if (resultCode != 0) {
                    KLog.error(KLogFeature.alone, "getDatas invokeHttpRequest resultCode = " + resultCode);
                    reportStatus(callbackHelper, 8, resultCode);
                    return resultCode;
                }

                // With no stream in dataOut, nothing is written and the attempt still counts as
                // success with code 0.
                InputStream input = dataOut.getStream();
                if (input != null) {

                    // HttpClientInputStream ties the stream to the shared client; progress
                    // reporting wraps it, and TaskInputStream binds reads to this request.
                    InterruptibleInputStream in2 = new HttpClientInputStream(input, getClient());

                    if (callbackHelper != null) {
                        in2 = new ReportingInputStream(in2, callbackHelper);
                    }
                    // The wrapped stream is also stored back in dataOut so that later readers see
                    // the same layers.
                    InputStream in3 = new TaskInputStream(in2, request);

                    dataOut.setStream(in3);

                    // The save path comes from the owner's remote path, and an empty one returns
                    // -14 with state 8.
                    String saveFilePath = rangedRequest.getRemotePath();
                    if (TextUtils.isEmpty(saveFilePath))
                    {
                        KLog.error(KLogFeature.alone, "getDatas saveFilePath is empty");
                        reportStatus(callbackHelper, 8, -14);
                        return -14;
                    }

                    try {
                        // With a two-element range the bytes go into the existing file at
                        // range[0]. Otherwise the file is written from the stream as a whole.
                        if(range != null && range.length == 2)
                        {
                            // A retry re-requests the same range and rewrites it from the same
                            // offset, so bytes written by a failed attempt are simply overwritten.
                            writeFromOffset(in3,saveFilePath, range[0]);
                        }
                        else
                        {
                            FileCopyUtil.copyStreamToFile(in3, saveFilePath);
                        }

                    } catch (IOException e) {
                        // Loops again only while the owner is unfinished; the code stays -10 if
                        // attempts run out.
                        retry = !rangedRequest.isFinished();
                        resultCode = -10;
                    }catch (Exception e)
                    {
                        KLog.error(KLogFeature.alone, e.getMessage());
                        resultCode = -10;
                    }

                }
            } while (retry && count < 3);
            // decryptStatus is set to SUCCESS and never changed in this method, so success always
            // reports state 4 here.
            if (resultCode == 0) {
                int state = decryptStatus == DecryptStatus.REPAIRED ? 128 : 4;
                reportStatus(callbackHelper, state, resultCode);
            } else {
                reportStatus(callbackHelper, 8, resultCode);
            }
            return resultCode;
        }
        KLog.error(KLogFeature.alone, "getDatas request or url is empty");
        reportStatus(callbackHelper, 8, -14);
        return -14;
    }

    /**
     * Fetches a redirect target for get(). It behaves like get() but adds no Host header and
     * follows no redirects, so a second 302/307 comes back as that status.
     */
    private int getInternal(final String url, final HttpResponse2 dataOut) {

        int resultCode = -1;
        if (dataOut != null) {
            HttpGet request = new HttpGet(url);
            synchronized (HttpClient2.class) {
                activeRequests.add(request);
            }
            try {
                HttpClient httpClient = getClient();
                if (httpClient == null)
                    return resultCode;

                HttpResponse response = httpClient.execute(request);
                if (response == null)
                    return resultCode;

                if (isSuccess(response)) {
                    if (dataOut.getMode() == 0) {
                        byte[] body = EntityReader.read(response.getEntity(), null);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {
                        InputStream isStream = response.getEntity().getContent();
                        dataOut.setStream(isStream);
                    }
                }
                resultCode = response.getStatusLine().getStatusCode();
                if (!isSuccess(response) && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (NoHttpResponseException e) {
                resultCode = -5;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) NoHttpResponseException " + e.getMessage());
            } catch (ConnectTimeoutException e) {
                resultCode = -6;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) ConnectTimeoutException " + e.getMessage());
            } catch (SocketTimeoutException e) {
                resultCode = -7;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) SocketTimeoutException " + e.getMessage());
            } catch (SocketException e) {
                resultCode = -8;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) SocketException " + e.getMessage());
            } catch (UnknownHostException e) {
                resultCode = -4;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) UnknownHostException " + e.getMessage());
            } catch (InterruptedIOException e) {
            } catch (Exception e) {
                netErrorReport.setFunName("getDatas");
                if (e.getMessage() != null) {
                    resultCode = -24000
                            - e.getMessage().length();
                    netErrorReport.setRetCode(resultCode);
                    String retMessage = e.getMessage();
                    if (retMessage.length() > 251) {
                        retMessage = retMessage.substring(0, 250);
                    }
                    netErrorReport.setRetInfo(retMessage);
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas " + e.getMessage());
                if (!request.isAborted()) {
                    request.abort();
                }
                netErrorReport.report();
            }
            synchronized (HttpClient2.class) {
                activeRequests.remove(request);
            }
        }
        return resultCode;
    }

    /**
     * GET whose mode-0 body read reports progress to the listener, and which is tracked in
     * activeCallbackRequests so that cancelCallbackRequests can stop it without touching other
     * calls. Mode 1 returns the raw stream without progress. It returns the status, -1 when
     * dataOut, the client or the response is missing, a negative network code, or -11 after a
     * cancel.
     */
    public final int getWithProgress(final String url, final HttpResponse2 dataOut,
                                     final ProgressListener progressListener) {
        int resultCode = -1;
        if (dataOut != null) {
            HttpGet request = new HttpGet(url);
            // Uses callbackLock rather than the class monitor, so cancelAll does not abort these
            // requests.
            synchronized (callbackLock) {
                activeCallbackRequests.add(request);
            }
            try {
                HttpClient httpClient = getClient();
                if (httpClient == null)
                    return resultCode;

                HttpResponse response = httpClient.execute(request);
                if (response == null)
                    return resultCode;

                if (isSuccess(response)) {
                    if (dataOut.getMode() == 0) {
                        // The listener is passed to EntityReader only here; in mode 1 the caller
                        // reads the stream without progress updates.
                        byte[] body = EntityReader.read(response.getEntity(),
                                progressListener);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {
                        InputStream isStream = response.getEntity().getContent();
                        dataOut.setStream(isStream);
                    }
                }
                resultCode = response.getStatusLine().getStatusCode();
            } catch (NoHttpResponseException e) {
                resultCode = -5;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) NoHttpResponseException " + e.getMessage());
            } catch (ConnectTimeoutException e) {
                resultCode = -6;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) ConnectTimeoutException " + e.getMessage());
            } catch (SocketTimeoutException e) {
                resultCode = -7;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) SocketTimeoutException " + e.getMessage());
            } catch (SocketException e) {
                resultCode = -8;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) SocketException " + e.getMessage());
            } catch (UnknownHostException e) {
                resultCode = -4;
                if (!request.isAborted()) {
                    request.abort();
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas(String url, ResponseData dataOut) UnknownHostException " + e.getMessage());
            } catch (InterruptedIOException e) {
            } catch (Exception e) {
                netErrorReport.setFunName("getDatas");
                if (e.getMessage() != null) {
                    resultCode = -24000
                            - e.getMessage().length();
                    netErrorReport.setRetCode(resultCode);
                    String retMessage = e.getMessage();
                    if (retMessage.length() > 251) {
                        retMessage = retMessage.substring(0, 250);
                    }
                    netErrorReport.setRetInfo(retMessage);
                }
                KLog.error(KLogFeature.alone, "NetUtils.getDatas " + e.getMessage());
                if (!request.isAborted()) {
                    request.abort();
                }
                netErrorReport.report();
            }
            synchronized (callbackLock) {
                // a request missing from the list was cancelled meanwhile
                if (!activeCallbackRequests.contains(request)) {
                    resultCode = -11;
                } else {
                    activeCallbackRequests.remove(request);
                }
            }
        }
        return resultCode;
    }

    /**
     * Uploads a task's stream by PUT through invokeHttpRequest, with the fallback URLs, the
     * declared length, an optional MD5 and optional AES encryption of the body. For plain uploads
     * without an encryption spec, a 2xx is checked by comparing the ETag with the digest; a
     * mismatch gives -9. It reports state 2 at the start, then 4 for code 0 or 8 for anything
     * else, and closes the body when done.
     */
    public final int uploadObject(UploadRequest request,
                                  HttpResponse2 dataOut) {
        int resultCode;

        CallbackDispatcher callbackHelper = CallbackDispatcher.wrap(request.getCallback());
        reportStatus(callbackHelper, 2, 0);

        // urls[0] is the main target, and urls[1], when present, is the one invokeHttpRequest
        // switches to after a timeout.
        String[] urls = request.getFallbackUrls();

        InputStream source = request.getStream();

        //检查上传内容合法性
        if (request == null || source == null || urls == null) {
            // A missing source or URL list gives -14. A source that exists is closed so the file
            // handle is not left open. A null source with a request and URLs present is reported
            // as -19.
            resultCode = -14;
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            } else if (request != null && urls != null)
                resultCode = -19;
            reportStatus(callbackHelper, 8, resultCode);
            return resultCode;
        }

        // A PUT wrapping the upload task; invokeHttpRequest later reads its retry count and
        // fallback URLs.
        Request<?> awsRequest = createRequest(request, HttpMethodName.PUT);

        // Starts on the first URL; the full array stays available for the timeout fallback.
        awsRequest.setUrl(urls[0]);
        awsRequest.setFallbackUrls(urls);

        ObjectMetadata metadata = new ObjectMetadata();

        // -1 marks an unknown size, and then no content length is set.
        if (request.getSize() != -1L)
            metadata.setContentLength(request.getSize());

        // Binary content type is set only when the upload has no name.
        if (request.getName() == null)
            metadata.setContentType("application/octet-stream");

        // A holder count of exactly 1 selects client-side AES encryption of the body; any other
        // count, or no holder, sends the bytes as they are.
        ValueHolder<?> transformers = request.getResult3();
        int decryptFlag = transformers == null? 0 : transformers.getCount();
        String md5Hash = null;

        // Plain uploads send the task's own digest as Content-MD5 and keep it for the ETag check.
        // An empty digest is turned into null so the check is skipped.
        if(decryptFlag != 1)
        {
            md5Hash = request.getDigest();
            if (!StringUtils.isEmpty(md5Hash))
                metadata.setContentMD5(md5Hash);
            else
                md5Hash = null;
        }
        else
        {
            //加密后 md5摘要 及 输入流 长度的改变
            long len = metadata.getContentLength();
            // Rounds lengths up to 0x80000 (524288) bytes to the next multiple of 16, adding a
            // full block when the length is already aligned. For example 100 becomes 112 and 96
            // becomes 112; larger lengths keep their declared value.
            if(len <= 0x80000)
                metadata.setContentLength(len + (16-len%16));
        }


        // Every metadata header (length, type, MD5) is copied onto the request, with each value
        // converted by toString.
        Map<String, Object> headers = metadata.getHeaders();
        if (headers != null)
        {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                String headerKey = entry.getKey();
                String headerValue = entry.getValue().toString();
                awsRequest.putHeader(headerKey, headerValue);
            }
        }

        source = request.getStream();

        // Server-side encryption headers are added on top and are independent of the client-side
        // AES choice.
        applyEncryptionHeaders(awsRequest, request.getEncryption());


        Md5InputStream md5input = null;
        // Encryption is set up before any progress or task wrapper, so the layers below see
        // ciphertext.
        if(decryptFlag == 1)
        {
            try {
                // Any setup failure, checked or not, closes the source, reports state 8 and
                // returns -14 through abortUpload.
                source = new AesEncryptInputStream(source, awsRequest, transformers);
            } catch (InvalidKeyException|NoSuchAlgorithmException|NoSuchPaddingException| IOException e) {
                return abortUpload(source, callbackHelper, e);
            } catch (Exception e)
            {
                return abortUpload(source, callbackHelper, e);
            }
            // The digest is taken over the ciphertext, which is what the server receives, so it
            // can be compared with the returned ETag.
            md5input = new Md5InputStream(source);
            source = md5input;
        }

        // As in postDatas, progress counts bytes read from the encrypted or plain stream, beneath
        // the buffer.
        if(callbackHelper != null)
        {
            source = new ReportingInputStream(source, callbackHelper);
        }

        // invokeHttpRequest marks the body before the first send and resets it before a retry,
        // which needs mark support.
        if (!source.markSupported())
            source = new BufferedStream(source);

        // The outermost layer binds the body to the request being sent.
        source = new TaskInputStream(source, awsRequest);

        awsRequest.setBody(source);
        // The result is 0 on 2xx, otherwise a status or an error code.
        resultCode = invokeHttpRequest(awsRequest, dataOut);

        // Read only after the request has finished, once the body has been fully streamed through
        // the digest.
        if(md5input != null)
        {
            md5Hash = Base64.encode(md5input.getDigest());
        }

        // The check runs only for success with a known digest and no server-side encryption spec;
        // an absent or empty ETag skips it.
        if (resultCode == 0 && dataOut != null && md5Hash != null && request.getEncryption() == null) {
            byte md5CalcByte[] = null;
            if(md5Hash == null) {
                md5CalcByte = null;
            } else {
                md5CalcByte = Base64.decode(md5Hash);
            }
            byte md5RetByte[] = null;
            // invokeHttpRequest stores the ETag under exactly "ETag" after normalizing it, which
            // is why this lookup can be case-exact.
            String md5Ret = (String) dataOut.getHeaders().get("ETag");
            if (!StringUtils.isEmpty(md5Ret)) {
                // Parses the ETag as hex, two characters per byte. For example "0aff" becomes
                // {0x0a, (byte) 0xff}, and a 32-character ETag gives 16 bytes to compare with the
                // 16-byte MD5.
                md5RetByte = new byte[(md5Ret.length() + 1) / 2];
                int index = 0;
                for (int i = 0; i < md5Ret.length(); i += 2) {
                    md5RetByte[index++] = (byte) Integer.parseInt(md5Ret.substring(i, i+2), 16);
                }
                // A digest mismatch turns the success into -9.
                if (!Arrays.equals(md5CalcByte, md5RetByte)) {
                    resultCode = -9;
                }
            }
        }
        
        // Both the request body and the outermost wrapper are closed, which closes the layered
        // source; close errors are ignored.
        if(awsRequest.getBody() != null)
        {
            try{
                awsRequest.getBody().close();
                source.close();
            }catch (IOException ex)
            {

            }
        }
        
        // The final state follows the code alone: 4 for 0, and 8 for -9, HTTP failures and error
        // codes.
        if (resultCode == 0) {
            reportStatus(callbackHelper, 4, resultCode);
        } else {
            reportStatus(callbackHelper, 8, resultCode);
        }
        return resultCode;
    }

    /**
     * Shared failure exit for encryption setup. It logs the cause, closes the source, sends state
     * 8 with -14 and returns -14.
     */
    private static int abortUpload(InputStream source, CallbackDispatcher callbackHelper, Exception e) {
        KLog.error(KLogFeature.alone, "uploadObject encryption init failed " + e.getMessage());
        if (source != null) {
            try {
                source.close();
            } catch (IOException ex) {
            }
        }
        reportStatus(callbackHelper, 8, -14);
        return -14;
    }

    /**
     * Downloads to the request's remote path in up to 3 attempts. Encrypted content (one
     * transformer) is fetched whole and decrypted into place, and plain content is written at
     * range[0], or copied whole when no range is set. Only an IOException while saving encrypted
     * content starts another attempt; a plain
     * write failure returns -10 without retrying.
     */
    public final int downloadRange(final RangedRequest request, final HttpResponse2 dataOut) {
        // Stays SUCCESS for plain downloads; only the encrypted path changes it, to pick state 128
        // for REPAIRED.
        DecryptStatus decryptStatus = DecryptStatus.SUCCESS;
        int resultCode;

        CallbackDispatcher callbackHelper = CallbackDispatcher.wrap(request.getCallback());

        reportStatus(callbackHelper, 2, 0);

        // Read through the request before the null check; the check below then rejects a missing
        // URL list or remote path with -14.
        String[] urls = request.getFallbackUrls();

        // Each failed validation sends state 8 before returning.
        if (request == null || urls == null || StringUtils.isEmpty(request.getRemotePath())) {
            reportStatus(callbackHelper, 8, -14);
            return -14;
        }

        int retryCount = 3;
        int count = 0;
        boolean retry;

        do {

            count++;

            // A fresh request wrapper is built on every attempt, so headers from an earlier
            // attempt do not carry over.
            Request<?> awsRequest = createRequest(request, HttpMethodName.GET);
            awsRequest.setUrl(urls[0]);
            awsRequest.setFallbackUrls(urls);

            ValueHolder<?> transformers = request.getResult2();
            // A holder count of 1 means the stored object is encrypted and must be decrypted after
            // download.
            int decryptFlag = transformers == null? 0 : transformers.getCount();

            // Range requests are limited to plain content.
            if(decryptFlag != 1)
            {
                long[] range = request.getRange();
                if (range != null) {
                    // For example {0, 4096} becomes "bytes=0-4095".
                    awsRequest.putHeader("Range", "bytes="
                            + Long.toString(range[0]) + "-" + Long.toString(range[1]-1));
                }
            }

            applyEncryptionHeaders(awsRequest, request.getEncryption());

            // An HTTP failure returns immediately; only a save failure may lead to another
            // attempt.
            resultCode = invokeHttpRequest(awsRequest, dataOut);

            // Non-zero means a non-2xx status or a network or exception code, reported with state
            // 8.
            if (resultCode != 0) {
                reportStatus(callbackHelper, 8, resultCode);
                return resultCode;
            }

            InputStream is = dataOut.getStream();
            // The underlying HTTP request, kept so that HttpRequestInputStream can act on it while
            // the body is read.
            HttpRequestBase head = awsRequest.getHttpRequest();
            retry = false;

            if (is != null) {

                // Same layering as in getDatas, except that HttpRequestInputStream replaces
                // TaskInputStream at the top.
                InterruptibleInputStream in2 = new HttpClientInputStream(is, getClient());
                
                if (callbackHelper != null) {
                    in2 = new ReportingInputStream(in2, callbackHelper);
                }

                // The result is stored back into dataOut for callers that read it afterwards.
                InputStream in3 = new HttpRequestInputStream(in2, head);

                dataOut.setStream(in3);

                if(decryptFlag == 1)
                {
                    try {
                        decryptStatus = saveEncryptedPhoto(in3, request.getRemotePath(), transformers);
                        // FAIL, OTHER and any retry status left after the second pass all count as
                        // a save failure with -10.
                        if (decryptStatus != DecryptStatus.SUCCESS && decryptStatus != DecryptStatus.REPAIRED) {
                            resultCode = -10;
                        }
                    } catch (IOException e) {
                        KLog.error(KLogFeature.alone, "saveEncryPhoto " + KLog.summarize(e)[0]);
                        String picPath = request.getRemotePath();
                        String errorInfo = e.getMessage();
                        KLog.error(KLogFeature.alone, "saveEncryPhoto "+ errorInfo + " path:" + picPath);
                        // For an out-of-space error, the storage root's total and available bytes
                        // are added to the report text.
                        if (!StringUtils.isEmpty(errorInfo) && errorInfo.contains("No space left")) {
                            String rootPath = KPictureDef.getStorageRoot();
                            StorageInfo rootInfo = StorageUtils.getStorageInfo(new File(rootPath));
                            String sizeInfo = "rootPath:" + rootPath + " sdPath:" + picPath +
                                    " 总空间:" + rootInfo.totalBytes + " 剩余空间:" + rootInfo.availableBytes;

                            KLog.error(KLogFeature.alone, sizeInfo);

                            errorInfo = sizeInfo + " " + errorInfo;

                        }

                        if (errorInfo == null) {
                            errorInfo = KLog.summarize(e)[0];
                        }
                        PictureRestoreFailReport failReporter = new PictureRestoreFailReport();
                        // Failure code 10013 marks an I/O error while saving or decrypting the
                        // downloaded file.
                        failReporter.reportPictureFail(10013, errorInfo, picPath);


                        // Logs every storage path the finder returns, to help locate the device
                        // that failed.
                        StoragePathFinder finderL = new StoragePathFinder();
                        List<String> arr = finderL.getStoragePaths();
                        if (arr != null)
                        {
                            for (int i = 0; i < arr.size(); ++i)
                            {
                                String path = arr.get(i);
                                KLog.error(KLogFeature.alone, "saveEncryPhoto all path " + path);
                            }
                        }
                        // Another attempt downloads the whole object again and rewrites the file.
                        retry = true;
                        resultCode = -10;
                    }
                }
                else
                {
                    // A plain write failure of any kind gives -10, and retry stays false, so the
                    // loop ends.
                    try {
                        long[] range = request.getRange();
                        if (range != null) {
                            writeFromOffset(in3, request.getRemotePath(), range[0]);
                        } else {
                            FileCopyUtil.copyStreamToFile(in3, request.getRemotePath());
                        }
                    } catch (Exception e) {
                        KLog.error(KLogFeature.alone, "saveContent2File " + e.getMessage());
                        resultCode = -10;
                    }
                }
            }


        } while (retry && count < retryCount);

        if (resultCode == 0) {
            // REPAIRED means the decrypted image needed repair; the callback is told so with state
            // 128.
            int state = decryptStatus == DecryptStatus.REPAIRED ? 128 : 4;
            reportStatus(callbackHelper, state, resultCode);
        } else {
            reportStatus(callbackHelper, 8, resultCode);
        }
        return resultCode;
    }

    /**
     * Sends a prepared request with retries. Each pass rebuilds the HTTP request, waits with
     * exponential back-off from the second pass on, rewinds the body, and executes. It returns 0
     * on 2xx after filling dataOut, the status for a non-redirect failure or a second redirect,
     * -12 or -13 for a RuntimeException or an Error, and a toErrorCode value when an IOException
     * is not retried. On a timeout it switches to the fallback URL before retrying.
     */
    private int invokeHttpRequest(Request<?> request, HttpResponse2 dataOut) throws RuntimeException {

        HttpEntity entity = null;

        if (dataOut == null || request == null) {
            return -1;
        }
        
        // Snapshots of the starting headers and params, restored before each later pass so every
        // pass builds from the same values.
        HashMap<String, String> mHeadersDic = new LinkedHashMap<String, String>(request.getHeaders());

        HashMap<String, String> mParamsDic = new HashMap<String, String>(request.getParams());

        new RequestBuilder();
        int redirectCount = 0;
        int requestCount = 0;
        int resultCode = -1;
        URI redirected = null;

        while (true) {

            requestCount++;

            // The first pass uses the request as it is; later passes reapply the snapshot.
            if (requestCount > 1) {
                request.setHeaders(mHeadersDic);
                request.setParams(mParamsDic);
            }

            RuntimeException cause;
            try {

                // A null build result ends with the current code: -1 on the first pass, or the
                // previous status after a redirect.
                HttpRequestBase hrb = RequestBuilder.build(request);
                if (hrb == null) {
                    return resultCode;
                }

                request.setHttpRequest(hrb);


                // After a redirect the rebuilt request is pointed at the Location URI instead of
                // the request URL.
                if (redirected != null) {
                    hrb.setURI(redirected);
                }

                // The entity is kept so its stream can be marked now and rewound on the next pass.
                if (hrb instanceof HttpEntityEnclosingRequest) {
                    entity = ((HttpEntityEnclosingRequest) hrb).getEntity();
                }

                // Sleep for the back off period; failures of the sleep are ignored
                if (requestCount > 1) {
                    // The delay doubles each pass: 2 → 800 ms, 3 → 1600 ms, 4 → 3200 ms. A pass
                    // that follows a redirect also waits, because a redirect advances requestCount
                    // too.
                    long delay = (1 << requestCount) * 200l;
                    try {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException ex) {
                            // The interrupt flag is restored. The RuntimeException thrown next is
                            // swallowed by the enclosing catch, so the request still goes ahead.
                            Thread.currentThread().interrupt();
                            throw new RuntimeException(ex.getMessage(), ex);
                        }
                    } catch (Exception e) {

                    }
                }

                // If content was consumed, attempt to reset.
                if (entity != null) {
                    // The first pass marks the start of the body; later passes reset to that mark
                    // and mark again so that a third pass can rewind as well.
                    InputStream origContent = entity.getContent();
                    if (requestCount > 1) {
                        if (origContent.markSupported()) {
                            origContent.reset();
                            // mark just in case we have to try again.
                            origContent.mark(-1);
                        }
                    } else if (origContent.markSupported()) {
                        origContent.mark(-1);
                    }
                }

                // Every pass goes through the shared client, so cancelAll's connection cleanup
                // applies to these requests too.
                HttpClient httpClient = getClient();
                if (httpClient == null)
                    return resultCode;

                HttpResponse response = httpClient.execute(hrb);
                if (response == null)
                    return resultCode;

                resultCode = response.getStatusLine().getStatusCode();

                // A 403 is logged with its URL and then handled like any other non-redirect
                // failure.
                if (resultCode == 403) {
                    KLog.error(KLogFeature.alone, "http 403错误,url=" + request.getUrl());
                }
                if (isSuccess(response)) {

                    // Mode 0 buffers the body. Mode 1 exposes the stream along with its length (-1
                    // for gzip bodies), the status, the reason phrase and all headers.
                    if (dataOut.getMode() == 0) {
                        byte[] body = EntityReader.read(response.getEntity(), null);
                        dataOut.setBody(body);
                    } else if (dataOut.getMode() == 1) {

                        if (response.getEntity() != null) {
                            InputStream isStream = response.getEntity().getContent();
                            dataOut.setStream(isStream);
                            // The entity's length is passed through as reported, so a chunked or
                            // gzip-inflated body gives -1.
                            dataOut.setLength(response.getEntity().getContentLength());

                        }
                        dataOut.setStatusCode(response.getStatusLine()
                                .getStatusCode());
                        // dataOut's URL field receives the status line's reason phrase.
                        dataOut.setUrl(response.getStatusLine().getReasonPhrase());

                        Header[] headers = response.getAllHeaders();
                        for (Header header : headers) {
                            // ETag is matched case-insensitively, normalized, and stored under the
                            // fixed name "ETag" so that uploadObject can read it with an exact
                            // lookup.
                            if (header.getName().equalsIgnoreCase("ETag")) {
                                String etag = header.getValue();

                                etag = EtagUtils.normalize(etag);

                                dataOut.addHeader("ETag", etag);
                            } else {
                                dataOut.addHeader(header.getName(),
                                        header.getValue());
                            }
                        }
                    }
                    // Any 2xx gives 0 rather than the status, which is why callers test for 0.
                    return 0;

                }

                // Non-redirect failures are logged when they are 400 or 504, drained to free the
                // connection, and returned as their status.
                if (!isRedirect(response)) {
                    logErrorBody(dataOut, resultCode, response, request.getUrl());
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    return resultCode;
                }

                // isRedirect already confirmed a Location header, so a URI is always set here.
                Header[] locationArray = response.getHeaders("Location");
                if (locationArray != null && locationArray.length > 0) {
                    String location = locationArray[0].getValue();
                    location = location.replace(" ", "%20");
                    redirected = URI.create(location);
                }

                // follow at most one redirect
                redirectCount++;
                // The first redirect loops back, and a second one returns its 302/307 code, so at
                // most one redirect is followed.
                if (redirectCount < 2) {
                    continue;
                }
                return resultCode;

            } catch (IOException e) {
                // Wrapped so that toErrorCode can classify it by cause; then execution falls
                // through to the retry decision below.
                cause = new RuntimeException("" + e.getMessage(), e);
                resultCode = toErrorCode(cause);
            } catch (RuntimeException e) {
                // Runtime failures, including a reset failure or an interrupted back-off that
                // escaped, end the call with -12 and are not retried.
                resultCode = -12;
                if (e.getMessage() != null)
                    KLog.error(KLogFeature.alone, "invokeHttpRequest RuntimeException: " + e.getMessage());
                return resultCode;
            } catch (Error e) {
                // An Error such as OutOfMemoryError ends the call with -13.
                resultCode = -13;
                if (e.getMessage() != null)
                    KLog.error(KLogFeature.alone, "invokeHttpRequest Error: " + e.getMessage());
                return resultCode;
            }

            boolean isRetrySet;
            // Retries are only considered once an HTTP request has been built and stored on the
            // wrapper.
            if (request != null && request.getHttpRequest() != null) {
                // The owner's retry count limits passes. For example a count of 2 allows retries
                // after passes 1 and 2, so there are up to 3 sends.
                if (requestCount <= request.getOwner().getRetryCount()) {

                    HttpRequestBase requestLastError = request
                            .getHttpRequest();
                    HttpEntity entity1;
                    // An entity that says it is not repeatable blocks a retry, since its bytes may
                    // already be gone. cause always wraps an IOException at this point, so the
                    // last branch never applies.
                    if (requestLastError instanceof HttpEntityEnclosingRequest
                            && (entity1 = ((HttpEntityEnclosingRequest) requestLastError).getEntity()) != null
                            && !entity1.isRepeatable()) {
                        isRetrySet = false;
                    } else if (cause.getCause() instanceof IOException) {
                        isRetrySet = true;
                    } else {
                        isRetrySet = false;
                    }

                } else
                    isRetrySet = false;
            } else
                isRetrySet = false;

            // Without a retry, the IOException's mapped code is returned.
            if (!isRetrySet)
                return resultCode;

            // The body is rewound here as well as on the next pass. A reset failure or an
            // unmarkable stream only throws into the empty catch, so the loop still continues.
            try {
                // For retries
                if (request.getBody() != null) {
                    // Retrying; jump back if possible
                    if (request.getBody().markSupported()) {
                        try {
                            request.getBody().reset();

                        } catch (IOException e) {
                            throw new RuntimeException(
                                    "Encountered an exception and couldn't "
                                            + "reset the stream to retry", cause);
                        }

                    } else {

                        // If the input stream isn't repeatable, we can't
                        // retry.
                        throw new RuntimeException(
                                "Encountered an exception and stream is not "
                                        + "resettable", cause);
                    }
                }
            } catch (RuntimeException e) {
            }

            // on a timeout switch to the fallback url
            if (resultCode == -7 || resultCode == -6) {
                // Only -6 (connect timeout) and -7 (read timeout) switch hosts, and only for
                // exactly two URLs whose second entry is non-empty and differs from the current
                // one.
                String urls[] = request.getFallbackUrls();
                if (urls.length == 2) {

                    String backupUrl = urls[1];
                    if (!TextUtils.isEmpty(backupUrl) && !request.getUrl().equals(backupUrl)) {
                        request.setUrl(backupUrl);
                        KLog.info(KLogFeature.backup, "图片备份 图片备份跳转到中转服务器");
                    }

                }
            }
        }
    }

    /**
     * Reports the body of a 400 or 504 response to PictureUrlStats as "status:reason:body". For
     * example "400:Bad Request:{...}". Other statuses are left untouched for the caller to drain.
     */
    private static void logErrorBody(HttpResponse2 dataOut, int resultCode, HttpResponse response, String requestUrl) throws IOException {
        String bodyText = null;
        // Only these two statuses are read and reported; any other failure returns without
        // reading.
        if ((resultCode == HttpStatus.SC_BAD_REQUEST) || (resultCode == HttpStatus.SC_GATEWAY_TIMEOUT)) {
            StringBuffer sb = new StringBuffer();
            sb.append(resultCode).append(":").append(response.getStatusLine().getReasonPhrase()).append(":");
            if (dataOut.getMode() == 0) {
                byte[] body = EntityReader.read(response.getEntity(), null);
                bodyText = DeviceUtils.bytesToString(body, "UTF-8");
            } else if (dataOut.getMode() == 1) {
                InputStream isStream = response.getEntity().getContent();
                int readLen = -1;
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // Mode 1 reads the raw stream in 1 KB chunks until the end, so the whole error
                // body is held in memory.
                while ((readLen = isStream.read(buf)) != -1) {
                    bos.write(buf, 0, readLen);
                }
                byte[] body = bos.toByteArray();
                bodyText = DeviceUtils.bytesToString(body, "UTF-8");
            }
            sb.append(bodyText);
            // The URL passed in is the one the request was made with, not the Location of any
            // redirect.
            PictureUrlStats.getInstance().reportPicture400(requestUrl, sb.toString());
        }
    }

    /**
     * Writes the downloaded ciphertext to photoPath, then decrypts it in place. iv must be a
     * TimestampedString, and its string value is passed as the decryption key. It returns
     * FAIL when the parent directory is missing and can't be created, or when the written file is
     * missing or empty.
     */
    private static DecryptStatus saveEncryptedPhoto(InputStream istream,
                                                    String photoPath, ValueHolder<?> iv) throws IOException
    {
        DecryptStatus decryptStatus = DecryptStatus.SUCCESS;
        File file = new File(photoPath);
        File dir = file.getParentFile();
        // An existing directory, or one created here, lets the write go ahead. Otherwise failure
        // code 10010 is reported and FAIL is returned without reading the stream.
        if(dir == null || !(dir.exists() || dir.mkdirs()))
        {
            PictureRestoreFailReport reporter = new PictureRestoreFailReport();
            reporter.reportPictureFail(10010,
                    "保存的父路径不存在", photoPath);
            decryptStatus = DecryptStatus.FAIL;
            return decryptStatus;
        }

        // Truncates any earlier file at this path, such as one left by a failed attempt, before
        // writing.
        FileOutputStream os = new FileOutputStream(file);

        TimestampedString aesIv = (TimestampedString)iv;

        try {
            byte[] buffer = new byte[4096];
            int nRead;
            // Copies the ciphertext in 4 KB chunks; an IOException propagates to downloadRange
            // after the output has been closed.
            while ((nRead = istream.read(buffer)) != -1) {
                os.write(buffer, 0, nRead);
            }

            os.flush();
        }
        finally {
            try {
                os.close();
            }  catch (IOException e) {
            }
        }

        // Files up to 512 * 1024 = 524288 bytes are decrypted in one pass, and larger ones in
        // chunks. For example 600 KB goes through the chunked path.
        boolean smallFile = false;
        File tempFile = new File(photoPath);
        if(tempFile.exists() && tempFile.length() > 0)
        {
            // A file of exactly 524288 bytes still counts as small.
            if (tempFile.length() <= 512 * 1024)
            {
                smallFile = true;
            }
        }
        else
        {
            decryptStatus = DecryptStatus.FAIL;
            return decryptStatus;
        }

        // The first try is made with isRetry false, so a retry status keeps the ciphertext file on
        // disk for a second try.
        decryptStatus = decryptFile(photoPath, aesIv.getValue(), smallFile, false);
        // "Other algorithm" flips between the one-pass and chunked decryptors, while "same
        // algorithm" repeats the same one. The second try runs with isRetry true, so its outcome
        // is final and it replaces the file.
        if (decryptStatus == DecryptStatus.RETRY_OTHER_ALGORITHM) {
            decryptStatus = decryptFile(photoPath, aesIv.getValue(), !smallFile, true);
        } else if (decryptStatus == DecryptStatus.RETRY_SAME_ALGORITHM) {
            decryptStatus = decryptFile(photoPath, aesIv.getValue(), smallFile, true);
        }

        return decryptStatus;
    }

    /**
     * Decrypts photoPath into photoPath + ".decry" and, except on a first-try retry status, swaps
     * the result into photoPath. Padding and block errors are tolerated when the output is within
     * 32 bytes of the input and the image checks or repair succeed (REPAIRED). Other exceptions
     * give OTHER and report failure code 10011.
     */
    private static DecryptStatus decryptFile(String photoPath, String key, boolean isSamllFile, boolean isRetry) {
        DecryptStatus decryptStatus = DecryptStatus.SUCCESS;
        File oldFile = new File(photoPath);
        // The temporary output sits next to the ciphertext, so the later rename stays within one
        // directory.
        String newFilePath = photoPath + ".decry";
        File newFile = new File(newFilePath);
        InputStream istream = null;
        FileOutputStream ostream = null;
        try{
            istream = new FileInputStream(oldFile);
            ostream = new FileOutputStream(newFile);
            // Small files use the one-pass decryptor. Large ones use the chunked decryptor, which
            // is also given the ciphertext length.
            if (isSamllFile) {
                AesFileCrypto.decryptStream(istream, ostream, key);
            } else {
                AesFileCrypto.decryptStreamChunked(istream, ostream, key, oldFile.length());
            }
        } catch(Exception e) {
            // Only padding and block-size errors are analyzed further; every other exception goes
            // to the OTHER branch below.
            if(e instanceof BadPaddingException || e instanceof IllegalBlockSizeException) {
                if(newFile.exists()) {
                    long oldFileLen = oldFile.length();
                    long newFileLen = newFile.length();
                    // Padding differences are small. For example 1000 ciphertext bytes and 990
                    // decrypted bytes differ by 10, within the 32-byte allowance. A larger gap is
                    // treated as a size mismatch and fails.
                    if(Math.abs(newFileLen - oldFileLen) <= 32L) {
                        String errorString = e.getMessage();
                        if (!TextUtils.isEmpty(errorString)) {
                            errorString = errorString.toLowerCase();
                            // The lowercased error message picks the recovery path. For a
                            // bad-decrypt error the output is accepted as is if it is a valid
                            // image, else only after a successful repair, and otherwise it is a
                            // FAIL with code 10012.
                            if (errorString.contains("bad decrypt")) {
                                if (PictureUtils.isValidImage(newFilePath)) {
                                    decryptStatus = DecryptStatus.REPAIRED;
                                } else {
                                    if (PictureUtils.repairImage(newFilePath)) {
                                        decryptStatus = DecryptStatus.REPAIRED;
                                    } else {
                                        decryptStatus = DecryptStatus.FAIL;
                                        PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                        reporter.reportPictureFail(10012, e.getMessage(), photoPath);
                                    }
                                }
                            } else if (errorString.contains("block incomplete")) {
                                // An incomplete final block that neither passes the image check
                                // nor can be repaired asks for another try with the same
                                // decryptor. The failure is reported only on the second try.
                                if (PictureUtils.isValidImage(newFilePath)) {
                                    decryptStatus = DecryptStatus.REPAIRED;
                                } else {
                                    if (PictureUtils.repairImage(newFilePath)) {
                                        decryptStatus = DecryptStatus.REPAIRED;
                                    } else {
                                        decryptStatus = DecryptStatus.RETRY_SAME_ALGORITHM;
                                        if (isRetry) {
                                            PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                            reporter.reportPictureFail(10012, e.getMessage(), photoPath);
                                        }
                                    }
                                }
                            } else if (errorString.contains("block corrupted")) {
                                if (PictureUtils.isValidImage(newFilePath)) {
                                    decryptStatus = DecryptStatus.REPAIRED;
                                } else {
                                    if (PictureUtils.repairImage(newFilePath)) {
                                        decryptStatus = DecryptStatus.REPAIRED;
                                    } else {
                                        decryptStatus = DecryptStatus.FAIL;
                                        PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                        reporter.reportPictureFail(10012, e.getMessage(), photoPath);
                                    }
                                }
                            } else if (errorString.contains("wrong final block")) {
                                // A wrong final block suggests the other decryptor; the failure is
                                // reported only on the second try.
                                decryptStatus = DecryptStatus.RETRY_OTHER_ALGORITHM;
                                if (isRetry) {
                                    PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                    reporter.reportPictureFail(10012, e.getMessage(), photoPath);
                                }
                            } else {
                                decryptStatus = DecryptStatus.FAIL;
                                PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                                reporter.reportPictureFail(10012, e.getMessage(), photoPath);
                            }
                        }
                    } else {
                        // Code 10012 is reported with a size-mismatch or missing-output message
                        // when the output cannot be compared.
                        decryptStatus = DecryptStatus.FAIL;
                        PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                        reporter.reportPictureFail(10012, "decrypt file size not match", photoPath);
                    }
                } else {
                    decryptStatus = DecryptStatus.FAIL;
                    PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                    reporter.reportPictureFail(10012, "decrypt file not exist", photoPath);
                }
            } else {
                // Non-crypto exceptions, such as stream or disk errors, give OTHER.
                decryptStatus = DecryptStatus.OTHER;
                //有可能是存储卡空间不足
                String errorInfo = e.getMessage();
                // Same out-of-space enrichment as in downloadRange, with the storage root's total
                // and available bytes.
                if (!TextUtils.isEmpty(errorInfo) && errorInfo.contains("No space left")) {
                    String rootPath = KPictureDef.getStorageRoot();
                    StorageInfo rootInfo = StorageUtils.getStorageInfo(new File(rootPath));
                    String sizeInfo = "rootPath:" + rootPath + " sdPath:" + photoPath +
                            "总空间:" + rootInfo.totalBytes + " 剩余空间:" + rootInfo.availableBytes;

                    KLog.error(KLogFeature.alone, sizeInfo);

                    errorInfo = sizeInfo + " " + errorInfo;

                }

                PictureRestoreFailReport reporter = new PictureRestoreFailReport();
                reporter.reportPictureFail(10011, errorInfo, photoPath);

                KLog.error(KLogFeature.alone, "写文件异常,异常信息:" + errorInfo + " path:" + photoPath);
            }
        } finally {
            // on a first failed attempt keep the original file for the retry
            if(decryptStatus == DecryptStatus.RETRY_OTHER_ALGORITHM || decryptStatus == DecryptStatus.RETRY_SAME_ALGORITHM) {
                // On the second try the ciphertext is always replaced by the decryption output,
                // whatever that output is.
                if(isRetry) {
                    oldFile.delete();
                    if(newFile.exists()) {
                        newFile.renameTo(oldFile);
                    }
                }
            } else {
                // For any final status, including FAIL and OTHER, the ciphertext is deleted and
                // the output, if present, takes its name.
                oldFile.delete();
                if(newFile.exists()) {
                    newFile.renameTo(oldFile);
                }
            }

            // The streams are closed after the file swap, and close errors are ignored.
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                }
            }
            if (ostream != null) {
                try {
                    ostream.close();
                } catch (IOException e) {
                }
            }
        }
        return decryptStatus;
    }

    /**
     * Writes the stream into path starting at offset. Bytes before offset, and any beyond the
     * written end, are kept. With "rwd" each write reaches storage before it returns. A missing
     * parent is created; when it is not a directory and can't be created, nothing is written and
     * no exception is thrown. The input stream is not closed here.
     */
    private static void writeFromOffset(InputStream istream,
                                        String path, long offset) throws IOException
    {
        // Copies the stream in 4 KB chunks to the given offset in the file.
        InputStream in = null;
        RandomAccessFile out = null;
        byte[] data = new byte[4 * 1024];
        File file = new File(path);
        File dir = file.getParentFile();
        int l = 0;

        // A parent that is neither an existing directory nor creatable makes the method return
        // without writing.
        if (dir != null && (dir.isDirectory() || dir.mkdirs()))
        {
            if(!dir.exists())
                dir.mkdirs();

            in = istream;
            // "rwd" creates the file if it is missing and writes content changes to the device
            // before each write returns.
            out = new RandomAccessFile(file, "rwd");

            // Seeking past the current end and writing extends the file. The contents of any gap
            // are left unspecified by RandomAccessFile. For example, writing the second MB into an
            // empty file leaves the first MB undefined.
            out.seek(offset);

            try
            {
                while ((l = in.read(data, 0, 4 * 1024)) != -1)
                    out.write(data, 0, l);
            }
            finally
            {
                out.close();
            }
        }
    }

    /**
     * Aborts every request in activeRequests and then closes the shared client's expired
     * connections. Aborted calls fail inside execute or a stream read and go through their own
     * exception handlers. Holding the class monitor keeps the list stable during iteration and
     * excludes getClient and the add/remove blocks.
     */
    public static synchronized void cancelAll() {
        // With nothing running the method returns early and the connection manager is left alone.
        List<HttpUriRequest> list = activeRequests;
        if (list == null || list.isEmpty())
            return;
        for (HttpUriRequest request : list) {
            if (request != null && !request.isAborted()) {
                request.abort();
            }
        }
        // getClient is static synchronized on the same monitor, which this thread already holds,
        // so the call re-enters without blocking.
        HttpClient httpClient = getClient();
        httpClient.getConnectionManager().closeExpiredConnections();

        // Clearing the list makes the later remove calls by the aborted methods no-ops.
        list.clear();
    }

    /**
     * Same abort-and-clear as cancelAll, but for getWithProgress requests under callbackLock.
     * Finding its request gone from the list is what makes getWithProgress return -11.
     */
    public static void cancelCallbackRequests() {
        synchronized (callbackLock) {
            List<HttpUriRequest> list = activeCallbackRequests;
            if (list == null || list.isEmpty())
                return;
            for (HttpUriRequest request : list) {
                if (request != null && !request.isAborted()) {
                    request.abort();
                }
            }
            HttpClient httpClient = getClient();
            httpClient.getConnectionManager().closeExpiredConnections();

            list.clear();
        }
    }

    /**
     * Closes every connection of a private extended-timeout client; the shared client is never
     * passed here by postForm.
     */
    private static void shutdownClient(HttpClient httpClient) {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns true when a well-known host name can be resolved.
     */
    public static boolean isNetworkAvailable() {
        // InetAddress.getByName either returns an address or throws, so the result is true exactly
        // when the lookup succeeds.
        boolean result = false;
        try {
            InetAddress address = null;
            // The host to probe depends on whether the account's region is mainland China, and
            // ServerHost.withHost may rewrite it before lookup.
            if(AccountUtils.isChinaMainland()){
                address = InetAddress.getByName(ServerHost.withHost("www.baidu.com"));
            }else {
                address = InetAddress.getByName(ServerHost.withHost("www.google.com"));
            }
            // Both UnknownHostException and any other exception leave the result false.
            if (address != null) {
                result = true;
            }
        } catch (UnknownHostException e) {
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @return true if the "netaddr" setting in init.xml selects one of the overriding addresses
     */
    public static boolean isTestServer() {

        // Reads the app context from AppConfig, while the URL builders use AppContextHolder.
        Context context = AppConfig.appContext;
        String fullpathName = context.getExternalFilesDir(null)
                + "/init.xml";
        XmlPreferences prefs = new XmlPreferences(fullpathName, context);
        int netaddr = prefs.getInt("netaddr");

        boolean override = false;
        // Values 1, 2, 4, 6, 7, 8 and 9 count as overrides. For example netaddr 3 or 5 returns
        // false, although buildApiBaseUrl still maps them to other addresses.
        override = override || netaddr == 1
                || netaddr == 2
                || netaddr == 4;

        override = override || netaddr == 8 ||
                netaddr == 9 || netaddr == 6;

        override = override || netaddr == 7;

        return override;

    }

    /**
     * Maps the wrapped cause to the same codes the plain calls use: -5, -6, -7, -8 and -4.
     * Anything else is sent through reportException with the function name "exception2Code".
     */
    private int toErrorCode(RuntimeException e) {
        int resultCode;
        if (e.getCause() instanceof NoHttpResponseException)
            resultCode = -5;
        else if (e.getCause() instanceof ConnectTimeoutException)
            resultCode = -6;
        else if (e.getCause() instanceof SocketTimeoutException)
            resultCode = -7;
        else if (e.getCause() instanceof SocketException)
            resultCode = -8;
        else if (e.getCause() instanceof UnknownHostException)
            resultCode = -4;
        else
            resultCode = reportException("exception2Code", e);
        return resultCode;
    }

    /**
     * Sends one error report and returns its code: -24000 minus the message length, or -24000
     * itself when the exception or its message is null. For example a 12-character message gives
     * -24012.
     */
    private int reportException(final String funName, final RuntimeException e) {
        int resultCode = -24000;
        netErrorReport.setFunName(funName);
        // With no message, only the function name is set before the report is sent, so the code
        // and info fields keep whatever was stored earlier.
        if (e != null && e.getMessage() != null) {
            resultCode = -24000
                    - e.getMessage().length();
            netErrorReport.setRetCode(resultCode);
            String retMessage = e.getMessage();
            // Same truncation rule as the inline handlers: over 251 characters is cut to 250.
            if (retMessage.length() > 251) {
                retMessage = retMessage.substring(0, 250);
            }
            netErrorReport.setRetInfo(retMessage);
        }
        netErrorReport.report();
        return resultCode;
    }

    /**
     * Picks the API base URL from the netaddr value in init.xml under the external files
     * directory. Values 1 through 9 select fixed alternative addresses, and anything else keeps
     * the default, which then goes through ServerHost.withHost.
     */
    private static String buildApiBaseUrl() {
        String api = "https://primary.example/v1";
        Context context;

        context = AppContextHolder.context;

        // A null context returns the default without calling ServerHost.withHost.
        if (context == null)
            return api;

        try {

            String fullpathName = context.getExternalFilesDir(null)
                    + "/init.xml";

            XmlPreferences prefs = new XmlPreferences(fullpathName, context);
            int netaddr = prefs.getInt("netaddr");

            // The if chain covers 1 through 9 only; 0 or any other value keeps the default.
            if (netaddr == 1)
                api = "https://primary.example:51000/v1";
            else if (netaddr == 2)
                api = "http://10.20.220.117:80/v1";
            else if (netaddr == 3)
                api = "http://203.0.113.11/v1";
            else if (netaddr == 4)
                api = "http://203.0.113.11:51000/v1";
            else if (netaddr == 5)
                api = "http://203.0.113.12/v1";
            else if (netaddr == 6)
                api = "http://203.0.113.12:51000/v1";
            else if (netaddr == 7)
                api = "http://203.0.113.13:51000/v1";
            else if (netaddr == 8)
                api = "http://203.0.113.14:51000/v1";
            else if (netaddr == 9)
                api = "http://203.0.113.15:51000/v1";
            // An exception thrown before this line leaves the URL without the withHost rewrite.
            api = ServerHost.withHost(api);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return api;
    }

    /**
     * Builds the backup metadata base URL: the default host, with port 51000 added when netaddr is
     * 1, rewritten by ServerHost.withHost.
     */
    private static String buildBackupBaseUrl() {
        String backup = "https://primary.example";
        StringBuffer backupUrl = new StringBuffer(backup);
        try {

            // A null context makes the next line throw; the empty catch then returns the default
            // unchanged.
            Context context = AppContextHolder.context;
            String fullpathName = context.getExternalFilesDir(null)
                    + "/init.xml";
            XmlPreferences prefs = new XmlPreferences(fullpathName, context);
            int netaddr = prefs.getInt("netaddr");
            // For example netaddr 1 gives the default host followed by ":51000".
            if (netaddr == 1)
                backupUrl.append(":51000");
            // The buffer's whole contents are replaced by the withHost result.
            backupUrl.replace(0, backupUrl.length(), ServerHost.withHost(backupUrl.toString()));

        } catch (Exception e) {

        }

        return backupUrl.toString();
    }

    /**
     * Chooses the account-center base URL: the test account host for netaddr 1, otherwise the
     * default, passed through ServerHost.withHost.
     */
    private static String buildUcenterBaseUrl() {
        String url = "http://accounts.example";
        Context context = AppContextHolder.context;
        if (context == null)
            return url;
        try {
            String fullpathName = context.getExternalFilesDir(null)
                    + "/init.xml";
            XmlPreferences prefs = new XmlPreferences(fullpathName, context);
            int netaddr = prefs.getInt("netaddr");
            // Only netaddr 1 changes the host; the other override values leave it alone.
            if (netaddr == 1)
                url = "http://accounts-test.example";
            url = ServerHost.withHost(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Same pattern as buildBackupBaseUrl for the second storage host, with port 9553 added when
     * netaddr is 1.
     */
    private static String buildTestBackupBaseUrl() {

        String testBackup = "https://secondary.example";
        StringBuffer testBackupUrl = new StringBuffer(testBackup);
        try {

            Context context = AppContextHolder.context;
            String fullpathName = context.getExternalFilesDir(null)
                    + "/init.xml";
            XmlPreferences prefs = new XmlPreferences(fullpathName, context);
            int netaddr = prefs.getInt("netaddr");
            // For example netaddr 1 gives the default host followed by ":9553".
            if (netaddr == 1)
                testBackupUrl.append(":9553");
            testBackupUrl.replace(0, testBackupUrl.length(), ServerHost.withHost(testBackupUrl.toString()));

        } catch (Exception e) {

        }

        return testBackupUrl.toString();
    }

    /**
     * Entity wrapper that inflates a gzip encoded body.
     */
    private static class GzipEntity extends HttpEntityWrapper {

        /**
         * Only the response interceptor in createClient wraps entities in this class, and only
         * after it finds gzip in Content-Encoding.
         */
        GzipEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Each call opens a new inflating stream over the wrapped content, so the content can
            // be read only once unless the wrapped entity is repeatable.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // The inflated size is not known in advance, so the length is reported as -1, which
            // mode-1 callers receive through setLength.
            return -1;
        }
    }

    /**
     * DefaultHttpClient subclass that holds on to the params it was built with and serializes
     * interceptor registration on a private lock.
     */
    static class Client extends DefaultHttpClient {
        private HttpParams params;
        /**
         * A zero-length array used only as the monitor object for the add*Interceptor overrides.
         */
        private byte[] lock = new byte[0];

        public Client(ClientConnectionManager conman, HttpParams params) {
            // The params are also kept in a field so that createHttpParams can return the same
            // instance.
            super(conman, params);
            this.params = params;
        }

        @Override
        public void addRequestInterceptor(
                final HttpRequestInterceptor itcp) {
            // Each registration runs under the lock, so two threads adding interceptors do not
            // interleave inside the base class.
            synchronized (lock) {
                super.addRequestInterceptor(itcp);
            }
        }

        @Override
        public void addRequestInterceptor(
                final HttpRequestInterceptor itcp, int index) {
            synchronized (lock) {
                super.addRequestInterceptor(itcp, index);
            }
        }

        @Override
        public void addResponseInterceptor(
                final HttpResponseInterceptor itcp) {
            synchronized (lock) {
                super.addResponseInterceptor(itcp);
            }
        }

        @Override
        public void addResponseInterceptor(
                final HttpResponseInterceptor itcp, int index) {
            synchronized (lock) {
                super.addResponseInterceptor(itcp, index);
            }
        }

        @Override
        protected HttpParams createHttpParams() {
            // Returns the params given at construction instead of building fresh defaults, so the
            // timeouts and pool settings from createClient remain in effect.
            return this.params;
        }
    }

}
