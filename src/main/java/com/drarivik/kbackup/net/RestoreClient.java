/*
 * Talks to the restore side of the server: two methods download a file with GET, and eight methods
 * each stream back one kind of backed-up data. A restore call signs a form with postSigned and
 * asks for a streaming HttpResponse2. It then passes the stream, a type-specific parser, the
 * caller's PropertyBag and the callback to parseResponse, closes the response, and turns the
 * outcome into a single int. Positive HTTP failures become -16000 minus the status, so no method
 * here returns a positive code.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.backup.ArchiveHeader;
import com.drarivik.kbackup.backup.BackupFileInfo;
import com.drarivik.kbackup.backup.BackupItem;
import com.drarivik.kbackup.backup.ContactRecord;
import com.drarivik.kbackup.backup.FileEntry;
import com.drarivik.kbackup.backup.FiveFieldRecord;
import com.drarivik.kbackup.backup.MediaRecord;
import com.drarivik.kbackup.backup.MessageItem;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.parser.AlarmItemParser;
import com.drarivik.kbackup.net.parser.BookmarkItemParser;
import com.drarivik.kbackup.net.parser.CallLogItemParser;
import com.drarivik.kbackup.net.parser.ContactItemParser;
import com.drarivik.kbackup.net.parser.DictionaryItemReader;
import com.drarivik.kbackup.net.parser.GroupItemParser;
import com.drarivik.kbackup.net.parser.ItemParser;
import com.drarivik.kbackup.net.parser.MmsItemReader;
import com.drarivik.kbackup.net.parser.ResponseParser;
import com.drarivik.kbackup.net.parser.SmsItemReader;
import com.drarivik.kbackup.net.request.Property;
import com.drarivik.kbackup.net.request.PropertyBag;
import com.drarivik.kbackup.net.request.ResponseCallback;
import com.drarivik.kbackup.net.d.task.TransferHelper;
import com.drarivik.kbackup.utils.AesFileCrypto;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.kbackup.utils.FileIoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class RestoreClient
{
    private static final String CONTACT_RESTORE_URL = HttpClient2.BASE_URL + "/contact/restore";
    private static final String CONTACT_GROUP_RESTORE_URL = HttpClient2.BASE_URL + "/contact/group/restore";
    private static final String CALL_LOG_RESTORE_URL = HttpClient2.BASE_URL + "/calllog/restore";
    private static final String DICTIONARY_RESTORE_URL = HttpClient2.BASE_URL + "/dictionary/restore";
    private static final String CLOCK_RESTORE_URL = HttpClient2.BASE_URL + "/clock/restore";
    private static final String BOOKMARK_RESTORE_URL = HttpClient2.BASE_URL + "/bookmark/restore";
    private static final String MMS_RESTORE_URL = HttpClient2.BASE_URL + "/mms/restore";
    private static final String SMS_RESTORE_URL = HttpClient2.BASE_URL + "/sms/restore";
    private Context context;
    private HttpClient2 httpClient;
    private UserInfo account;
    TransferHelper parser;

    public RestoreClient(Context context)
    {
        this.context = null;
        httpClient = null;
        account = null;
        parser = new TransferHelper();
        this.context = context;
        httpClient = new HttpClient2();
        account = UserInfo.getInstance(this.context);
    }

    /**
     * Fetches url with GET and writes the buffered body to filePath. Returns 0 on HTTP 200, even
     * when the body is null and nothing is written. Other positive statuses become -16000 minus
     * the status (404 gives -16404), and zero or negative transport codes pass through unchanged.
     * Returns -1 when there is no client.
     */
    public final int downloadToFile(String url, String filePath)
    {
        int result;

        if(httpClient == null) {
        	result = -1;
        } else {
		    HttpResponse2 httpresponse = new HttpResponse2();
		    int status = httpClient.get(url, httpresponse);
		    if(status == 200) {
		        byte[] body = httpresponse.getBody();
		        if(null != body) {
		            FileIoUtil.writeBytesToFile(body, filePath);
		        }
		
		        result = 0;
		    } else if(status > 0) {
		    	result = -16000 - status;
		    } else {
		    	result = status;
		    }
        }

        return result;
    }

    /**
     * Uses the same code mapping as downloadToFile. The difference is that key, body and filePath
     * go to AesFileCrypto.writeDecryptedBuffered instead of the bytes being written directly.
     */
    public final int downloadToNamedFile(String url, String key, String filePath)
    {
        int result;
        if(httpClient == null)
            result = -1;
        else
        {
            HttpResponse2 httpresponse = new HttpResponse2();
            int i = httpClient.get(url, httpresponse);
            if(i == 200)
            {
                byte[] body = httpresponse.getBody();
                if(null != body)
                {
                    AesFileCrypto.writeDecryptedBuffered(key, body, filePath);
                }
                result = 0;
            } else
            if(i > 0)
            	result = -16000 - i;
            else
            	result = i;
        }

        return result;
    }

    /**
     * Posts the signed ct value to the contact restore endpoint. On HTTP 200 the parser's result
     * replaces the status; otherwise the status is kept. Any positive code left over becomes
     * -16000 minus it (401 gives -16401), so the method returns only 0 or a negative value.
     */
    public final int restoreContacts(String ct, 
    		ResponseCallback<Property<ContactRecord>> responsecallback, 
    		PropertyBag<ContactRecord> propertybag)
    {
        // Mode 1 pairs with the getStream read below, as in every restore method. The download
        // methods use mode 0 and getBody instead.
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int iResponseCode = postSigned(ct, CONTACT_RESTORE_URL, httpresponse);
        if(iResponseCode == 200)
        {
            iResponseCode = parseResponse(httpresponse.getStream(), responsecallback, new ContactItemParser(), propertybag);
        }
        // Runs on every path, including a failed post, because close ignores a missing stream and
        // swallows IOException.
        httpresponse.close();
        if(iResponseCode > 0)
            iResponseCode = -16000 - iResponseCode;
        return iResponseCode;
    }

    /**
     * Same flow as restoreContacts, posting to the contact-group endpoint and parsing
     * ArchiveHeader items with GroupItemParser.
     */
    public final int restoreContactGroups(String ct, 
    		ResponseCallback<Property<ArchiveHeader>> responsecallback, 
    		PropertyBag<ArchiveHeader> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int i = postSigned(ct, CONTACT_GROUP_RESTORE_URL, httpresponse);
        if(i == 200)
            i = parseResponse(httpresponse.getStream(), responsecallback, new GroupItemParser(), propertybag);
        httpresponse.close();
        if(i > 0)
            i = -16000 - i;
        return i;
    }

    /**
     * Same flow as restoreContacts for call logs, parsed by CallLogItemParser into MessageItem
     * properties.
     */
    public final int restoreCallLogs(String ct, ResponseCallback<Property<MessageItem>> responsecallback, PropertyBag<MessageItem> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int i = postSigned(ct, CALL_LOG_RESTORE_URL, httpresponse);
        if(i == 200)
            i = parseResponse(httpresponse.getStream(), responsecallback, new CallLogItemParser(), propertybag);
        httpresponse.close();
        if(i > 0)
            i = -16000 - i;
        return i;
    }

    /**
     * Same flow as restoreContacts for the dictionary endpoint, parsed by DictionaryItemReader
     * into FiveFieldRecord properties.
     */
    public final int restoreDictionary(String ct, 
    		ResponseCallback<Property<FiveFieldRecord>> responsecallback, 
    		PropertyBag<FiveFieldRecord> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int i = postSigned(ct, DICTIONARY_RESTORE_URL, httpresponse);
        if(i == 200)
            i = parseResponse(httpresponse.getStream(), responsecallback, new DictionaryItemReader(), propertybag);
        httpresponse.close();
        if(i > 0)
            i = -16000 - i;
        return i;
    }

    /**
     * Same flow as restoreContacts for bookmarks, parsed by BookmarkItemParser into BackupItem
     * properties.
     */
    public final int restoreBookmarks(String ct, ResponseCallback<Property<BackupItem>> responsecallback, PropertyBag<BackupItem> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int i = postSigned(ct, BOOKMARK_RESTORE_URL, httpresponse);
        if(i == 200)
            i = parseResponse(httpresponse.getStream(), responsecallback, new BookmarkItemParser(), propertybag);
        httpresponse.close();
        if(i > 0)
            i = -16000 - i;
        return i;
    }

    /**
     * Same flow as restoreContacts for the clock endpoint, parsed by AlarmItemParser into
     * BackupFileInfo properties.
     */
    public final int restoreClocks(String ct, ResponseCallback<Property<BackupFileInfo>> responsecallback, PropertyBag<BackupFileInfo> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int i = postSigned(ct, CLOCK_RESTORE_URL, httpresponse);
        if(i == 200)
            i = parseResponse(httpresponse.getStream(), responsecallback, new AlarmItemParser(), propertybag);
        httpresponse.close();
        if(i > 0)
            i = -16000 - i;
        return i;
    }

    /**
     * Same flow as restoreContacts for the MMS endpoint, parsed by MmsItemReader into MediaRecord
     * properties.
     */
    public final int restoreMms(String ct, 
    		ResponseCallback<Property<MediaRecord>> responsecallback, 
    		PropertyBag<MediaRecord> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int iResponseCode = postSigned(ct, MMS_RESTORE_URL, httpresponse);
        if(iResponseCode == 200)
        {
            iResponseCode = parseResponse(httpresponse.getStream(), responsecallback, new MmsItemReader(), propertybag);
        }
        httpresponse.close();
        if(iResponseCode > 0)
        {
            iResponseCode = -16000 - iResponseCode;
        }
        return iResponseCode;
    }

    /**
     * Same flow as restoreContacts for the SMS endpoint, parsed by SmsItemReader into FileEntry
     * properties.
     */
    public final int restoreSms(String ct, ResponseCallback<Property<FileEntry>> responsecallback, PropertyBag<FileEntry> propertybag)
    {
        HttpResponse2 httpresponse = new HttpResponse2(1);
        int i = postSigned(ct, SMS_RESTORE_URL, httpresponse);
        if(i == 200)
            i = parseResponse(httpresponse.getStream(), responsecallback, new SmsItemReader(), propertybag);
        httpresponse.close();
        if(i > 0)
            i = -16000 - i;
        return i;
    }

    // Posts the account credentials together with a checksum ("vc") over the parameters.
    private int postSigned(String ct, String restoreUrl, HttpResponse2 httpresponse)
    {
        // A missing client returns -1, which callers keep because only positive codes are
        // remapped.
        if(httpClient == null)
            return -1;

        String token = account.getToken();
        String user = account.getAccountName();
        String tstamp = Long.toString(System.currentTimeMillis()); 
        ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // A null ct is sent as an empty string. Otherwise the string concatenation below would put
        // the text "null" into the checksum input.
        if (null == ct)
        	ct = "";
        paramList.add(new BasicNameValuePair("ct", ct));
        paramList.add(new BasicNameValuePair("user", user));
        paramList.add(new BasicNameValuePair("token", token));
        paramList.add(new BasicNameValuePair("cnl", "1"));
        paramList.add(new BasicNameValuePair("tstamp", tstamp));

        // The checksum input is ct, user, token, the fixed salt and tstamp, with no device id,
        // unlike the payment requests.
        long vc = DeviceUtils.checksum((ct + user + token + "SIGNING_SALT" + tstamp).getBytes());
        paramList.add(new BasicNameValuePair("vc", Long.toString(vc)));

        return httpClient.postForm(restoreUrl, paramList, httpresponse);
    }

    /**
     * Returns -1 without reading when the stream, callback, parser or bag is null, and also when
     * parsing throws IOException. Otherwise it returns the value from parseStream on a new
     * ResponseParser, which restore methods then remap if it is positive.
     */
    private static <T> int parseResponse(InputStream inputstream, 
    		ResponseCallback<Property<T>> responsecallback, 
    		ItemParser<T> itemparser, 
    		PropertyBag<T> propertybag)
    {
        int result;

        result = -1;
        if(inputstream != null && responsecallback != null && itemparser != null && propertybag != null) {
    	    try
	        {
	            result = (new ResponseParser<T>()).parseStream(inputstream, propertybag, itemparser, responsecallback);
	        }
	        catch(IOException ioexception)
	        {
	            ioexception.printStackTrace();
	        }
        }

        return result;
    }

}
