/*
 * Restores backed-up contact records into the device's contacts provider, moves contact photos
 * between the provider and files, and uploads basic operator info for a logged-in user.
 * insertRawContact first inserts one raw-contact row and then adds one Data row per field, all
 * keyed by the row id that first insert returns. Photos are copied out of the provider by
 * savePhotoFile into files under getPhotoDir, and later written back through writePhotoStream.
 * syncPhoneInfo reports telephony stats and then posts operator codes through postPhoneInfo. It
 * stores a hash of account plus line number so that a pair already uploaded successfully is not
 * posted again. scheduleUpload stores the next reminder time in BackupSettings.
 */
package com.drarivik.kbackup.backup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.common.utils.PathUtils;
import com.drarivik.kbackup.BmKInfoc.PhoneNoStats;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.user.core.net.utils.Base64;
import com.drarivik.user.core.net.utils.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers; the class holds no instance state, just the two constants used by the
 * upload request.
 */
public final class ContactsRestorer {

    /**
     * Insert a detached ContactRecord into the Contacts of this phone
     *
     * @param r
     *            The contact record about a contact
     * @return true if insert ok, or false
     */
    public static boolean insertRawContact(Context context, ContactRecord r,
            Map<String, String> system_group, boolean ignoreAccount) {
        // A single ContentValues is reused for every insert below, so each block clears it first;
        // otherwise columns from the previous MIME type would leak into the next row.
        ContentValues values = new ContentValues();
        // -1 is the failure sentinel: it stays -1 if the insert throws or returns no URI, because
        // parseId on a null URI throws into the catch.
        long rawContactId = -1L;
        try {

            // With ignoreAccount set, the account type and name columns are simply left out of the
            // raw-contact row.
            if (!ignoreAccount) {
                values.put(RawContacts.ACCOUNT_TYPE, r.getAccountType());
                values.put(RawContacts.ACCOUNT_NAME, r.getAccountName());
            }

            values.put(RawContacts.AGGREGATION_MODE, r.getAggregationMode());

            values.put(RawContacts.SOURCE_ID, r.getSourceId());
            values.put(RawContacts.SYNC1, r.getSync1());
            values.put(RawContacts.SYNC2, r.getSync2());
            values.put(RawContacts.SYNC3, r.getSync3());
            values.put(RawContacts.SYNC4, r.getSync4());
            Uri rawContactUri = context.getContentResolver().insert(
                    RawContacts.CONTENT_URI, values);
            rawContactId = ContentUris.parseId(rawContactUri);
        } catch (Exception e) {
            String exception = KLog.summarize(e)[0];
            KLog.error(KLogFeature.restore, "账户信息插入异常, 异常信息:" + exception);
            KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
        }

        // Stops before any Data row is written, because every later insert needs a real
        // RAW_CONTACT_ID.
        if (rawContactId == -1) {
            KLog.error(KLogFeature.restore, "rawContactId = -1 导致插入失败");
            return false;
        }

        // Phone records map name to the number, path to the type and hash to the custom label.
        if (r.getPhones().size() > 0) {
            for (int i = 0; i < r.getPhones().size(); i++) {
                TripleRecord record = r.getPhones().get(i);
                String data3 = record.getHash();
                // A label made only of backslashes counts as empty; for example a label of two
                // backslash characters becomes "" and is dropped.
                if (data3.replace("\\", "").length() == 0)
                    data3 = "";
                String data2 = record.getPath();
                // A custom label with no type gets type "0", which is the contacts provider's
                // custom type. For example, label "Office" with type "" becomes type "0" with
                // label "Office".
                if (!TextUtils.isEmpty(data3) && TextUtils.isEmpty(data2)) {
                    data2 = String.valueOf(0);
                }
                try {
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

                    values.put(Phone.NUMBER, record.getName());
                    // Type and label are written only together. A non-empty label always forces a
                    // non-empty type above, so no label is ever lost here.
                    if (!TextUtils.isEmpty(data2)) {
                        values.put(Phone.TYPE, data2);
                        values.put(Phone.LABEL, data3);
                    }
                    context.getContentResolver().insert(Data.CONTENT_URI,
                            values);

                } catch (Exception e) {
                    String exception = KLog.summarize(e)[0];
                    KLog.error(KLogFeature.restore, "phone信息插入异常, 异常信息:" + exception);
                    KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
                    // A failed phone insert returns false at once: the raw contact and rows
                    // already inserted remain, and the later field kinds are not attempted. Email
                    // below behaves the same way, while the other kinds only log and continue.
                    return false;
                }
            }
        }

        if (r.getEmails().size() > 0) {
            for (int i = 0; i < r.getEmails().size(); i++) {
                TenFieldRecord record = r.getEmails().get(i);
                String data3 = record.getHash();
                if (data3.replace("\\", "").length() == 0)
                    data3 = "";
                String data2 = record.getPath();
                if (!TextUtils.isEmpty(data3) && TextUtils.isEmpty(data2)) {
                    data2 = String.valueOf(0);
                }
                try {
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

                    values.put(Email.DATA, record.getName());
                    // Unlike phones, email type and label are always written, even when they are
                    // empty strings.
                    values.put(Email.TYPE, data2);
                    values.put(Email.LABEL, data3);
                    context.getContentResolver().insert(Data.CONTENT_URI,
                            values);
                } catch (Exception e) {
                    String exception = KLog.summarize(e)[0];
                    KLog.error(KLogFeature.restore, "email信息插入异常, 异常信息:" + exception);
                    KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
                    return false;
                }
            }
        }

        // The name row is inserted for every contact; if it fails, the error is only logged and
        // the restore goes on.
        try {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

            values.put(StructuredName.DISPLAY_NAME, r.getDisplayName());
            values.put(StructuredName.FAMILY_NAME, r.getFamilyName());
            values.put(StructuredName.GIVEN_NAME, r.getGivenName());
            values.put(StructuredName.PREFIX, r.getPhoneticGiven());
            values.put(StructuredName.MIDDLE_NAME, r.getPhoneticMiddle());
            values.put(StructuredName.SUFFIX, r.getPhoneticFamily());

            context.getContentResolver().insert(Data.CONTENT_URI, values);
        } catch (Exception e) {
            String exception = KLog.summarize(e)[0];
            KLog.error(KLogFeature.restore, "姓名信息插入异常, 异常信息:" + exception);
            KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
        }

        try {
            // Membership is added only when the record has a group id and system_group maps it to
            // a local group row id; otherwise no group row is written.
            if (r.getGroupId().length() > 0
                    && system_group.containsKey(r.getGroupId())) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                values.put(GroupMembership.GROUP_ROW_ID,
                        system_group.get(r.getGroupId()));
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            String exception = KLog.summarize(e)[0];
            KLog.error(KLogFeature.restore, "分组信息插入异常, 异常信息:" + exception);
            KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
        }

        if (r.getAddresses().size() > 0) {
            for (int i = 0; i < r.getAddresses().size(); i++) {
                TenFieldRecord record = r.getAddresses().get(i);
                // Addresses take their label from state and their type from the icon value, with
                // the same backslash and custom-type rules as phones. The remaining fields are
                // copied column by column into the postal parts.
                String data3 = record.getState();
                if (data3.replace("\\", "").length() == 0)
                    data3 = "";
                String data2 = record.getIconValue();
                if (!TextUtils.isEmpty(data3) && TextUtils.isEmpty(data2)) {
                    data2 = String.valueOf(0);
                }
                try {
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                    values.put(StructuredPostal.FORMATTED_ADDRESS, record.getName());
                    values.put(StructuredPostal.TYPE, data2);
                    values.put(StructuredPostal.LABEL, data3);
                    values.put(StructuredPostal.STREET, record.getPath());
                    values.put(StructuredPostal.POBOX, record.getHash());
                    values.put(StructuredPostal.NEIGHBORHOOD, record.getSize());
                    values.put(StructuredPostal.CITY, record.getTime());
                    values.put(StructuredPostal.REGION, record.getType());
                    values.put(StructuredPostal.POSTCODE, record.getFlag());
                    values.put(StructuredPostal.COUNTRY, record.getExtra());
                    context.getContentResolver().insert(Data.CONTENT_URI,
                            values);
                } catch (Exception e) {
                    String exception = KLog.summarize(e)[0];
                    KLog.error(KLogFeature.restore, "address信息插入异常, 异常信息:" + exception);
                    KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
                }
            }
        }

        // Nickname, organization, website and note are each skipped when their string is empty.
        // Their getters must not return null, since length() is called on them directly.
        if (r.getNickname().length() > 0) {
            try {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);

                values.put(Nickname.DATA, r.getNickname());
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            } catch (Exception e) {
                String exception = KLog.summarize(e)[0];
                KLog.error(KLogFeature.restore, "nickname信息插入异常, 异常信息:" + exception);
                KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
            }
        }

        if (r.getOrganization().length() > 0) {
            try {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);

                values.put(Organization.DATA, r.getOrganization());
                values.put(Organization.TITLE, r.getJobTitle());
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            } catch (Exception e) {
                String exception = KLog.summarize(e)[0];
                KLog.error(KLogFeature.restore, "organization信息插入异常, 异常信息:" + exception);
                KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
            }
        }

        if (r.getWebsite().length() > 0) {
            try {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);

                values.put(Website.DATA, r.getWebsite());
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            } catch (Exception e) {
                String exception = KLog.summarize(e)[0];
                KLog.error(KLogFeature.restore, "website信息插入异常, 异常信息:" + exception);
                KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
            }
        }

        if (r.getIms().size() > 0) {
            for (int i = 0; i < r.getIms().size(); i++) {
                TenFieldRecord record = r.getIms().get(i);
                // IM records take the protocol from size and the custom protocol name from hash.
                String data5 = record.getSize();
                String data6 = record.getHash();
                // A custom protocol name without a protocol gets protocol "-1", the provider's
                // custom protocol value. For example, hash "MyChat" with size "" gives protocol
                // "-1" and custom protocol "MyChat".
                if (!TextUtils.isEmpty(data6) && TextUtils.isEmpty(data5)) {
                    data5 = String.valueOf(-1);
                }
                try {
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);

                    values.put(Im.DATA, record.getName());
                    values.put(Im.TYPE, record.getPath());
                    values.put(Im.PROTOCOL, data5);
                    values.put(Im.CUSTOM_PROTOCOL, data6);
                    context.getContentResolver().insert(Data.CONTENT_URI,
                            values);
                } catch (Exception e) {
                    String exception = KLog.summarize(e)[0];
                    KLog.error(KLogFeature.restore, "IM信息插入异常, 异常信息:" + exception);
                    KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
                }
            }
        }

        if (r.getPhotoPath() != null && r.getPhotoPath().length() > 0) {
            // This inline-blob path runs only when supportsContactPhoto() is false, that is, below
            // API 14. Newer devices use the display_photo stream further down instead.
            if (!supportsContactPhoto()) {
                try {
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    // readFileBytes returns null when the file is missing or unreadable, so the
                    // Photo column then receives null.
                    values.put(Photo.PHOTO, readFileBytes(r.getPhotoPath()));
                    context.getContentResolver().insert(Data.CONTENT_URI, values);
                } catch (Exception e) {
                    String exception = KLog.summarize(e)[0];
                    KLog.error(KLogFeature.restore, "photo信息插入异常, 异常信息:" + exception);
                    KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
                }
            }
        }

        if (r.getNote().length() > 0) {
            try {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);

                values.put(Note.NOTE, r.getNote());
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            } catch (Exception e) {
                String exception = KLog.summarize(e)[0];
                KLog.error(KLogFeature.restore, "note信息插入异常, 异常信息:" + exception);
                KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
            }
        }

        if (r.getEvents().size() > 0) {
            for (int i = 0; i < r.getEvents().size(); i++) {
                PairRecord record = r.getEvents().get(i);
                try {
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);

                    values.put(Event.START_DATE, record.getName());
                    values.put(Event.TYPE, record.getPath());
                    context.getContentResolver().insert(Data.CONTENT_URI,
                            values);
                } catch (Exception e) {
                    String exception = KLog.summarize(e)[0];
                    KLog.error(KLogFeature.restore, "event信息插入异常, 异常信息:" + exception);
                    KLog.error(KLogFeature.restore, "字段信息:" + values.toString());
                }
            }
        }

        // The value from getRawId decides whether the display-photo step below runs; any exception
        // while reading it counts as 0, which skips that step.
        long photoSize = 0;
        try {
            photoSize = r.getRawId();
        } catch (Exception e) {
            photoSize = 0;
        }

        if (photoSize > 0) {
            // Runs only on API 15 and above, since the check is strictly greater than 14.
            if (Build.VERSION.SDK_INT > 14) {
                String strPictureAddAddress = getPhotoDir(context);
                // The photo is looked up in getPhotoDir by the file name of getPhotoPath. For
                // example, "/x/y/p12.jpg" becomes "<photoDir>/p12.jpg".
                String strPath = PathUtils.joinPath(strPictureAddAddress,
                        new File(r.getPhotoPath()).getName());
                File photoFileInput = new File(strPath);
                if (photoFileInput != null && photoFileInput.exists()) {
                    try {
                        InputStream is = new FileInputStream(strPath);
                        if (is != null) {
                            writePhotoStream(rawContactId, is, context);
                        }
                    } catch (IOException e) {
                        String exception = e.getMessage();
                        KLog.error(KLogFeature.restore, "还原联系人头像时异常, 异常信息:" + exception);
                    }
                }
            }
        }
        // Reached whenever the raw contact exists and no phone or email insert failed; failures in
        // the other field kinds or the photo do not change the result.
        return true;
    }

    /**
     * Copies the stream into the raw contact's "display_photo" sub-URI, which is opened for
     * read-write, in 1 KB chunks. A contactId of 0 skips the write. Both paths return true, so
     * callers cannot tell from the result whether the write happened.
     */
    private static boolean writePhotoStream(long contactId, InputStream is, Context context) {
        if (contactId != 0) {
            Uri rawContactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                    RawContacts.CONTENT_URI, contactId),
                    "display_photo");
            try {
                AssetFileDescriptor fd = context.getContentResolver().
                        openAssetFileDescriptor(rawContactPhotoUri, "rw");
                OutputStream os = fd.createOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                // read returns -1 at the end of the stream, and that ends the loop.
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
                os.close();
                fd.close();

                return true;
            } catch (Exception e) {
                String exception = e.getMessage();
                KLog.error(KLogFeature.restore,
                        "写入头像数据时异常: 异常信息:" + exception + "uri:" + rawContactPhotoUri.toString());
            }
        }
        return true;
    }

    /**
     * Form-post endpoint used by postPhoneInfo.
     */
    private static final String uploadUrl = HttpClient2.BASE_URL + "/comm_info/upload";
    /**
     * Appended into the checksum input in postPhoneInfo; it is never sent as a field of its own.
     */
    private static final String KEY = "SIGNING_KEY_PLACEHOLDER";

    /**
     * Returns true only after a successful upload. It returns false when no user is logged in,
     * when the line number cannot be read, or when the same account and number pair was already
     * uploaded.
     */
    public static boolean syncPhoneInfo(Context context) {
        UserInfo ui = UserInfo.getInstance(context);
        if (TextUtils.isEmpty(ui.getAccountName())
                || TextUtils.isEmpty(ui.getToken())) {
            // 未登录的情况下直接不做处理了
            return false;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getLine1Number can return null or an empty string; TextUtils.isEmpty treats both as
        // missing.
        String nativePhoneNumber = tm.getLine1Number();
        if(TextUtils.isEmpty(nativePhoneNumber)){
            // Telephony stats are reported on both branches, with hasPhone showing whether a
            // number was found.
            recordPhoneStats(tm, false);
            KLog.info(KLogFeature.alone, "can not fetch p number");
            return false;
        }
        recordPhoneStats(tm, true);
        // The key is Base64 of the MD5 of the account name followed by the number. It is saved
        // only after a successful post, so a failed upload is tried again on the next call.
        String pAccount = Base64.encode(Md5Util.digest2((ui.getAccountName() + nativePhoneNumber).getBytes()));
        if(TextUtils.equals(pAccount, BackupSettings.getInstance(context).getLastUploadedPAccount())){
            return false;
        }

        boolean result = postPhoneInfo(context);
        if(result){
            KLog.info(KLogFeature.alone, "upload p info success");
            BackupSettings.getInstance(context).setLastUploadedPAccount(pAccount);
        }
        return result;
    }

    /**
     * Returns the SIM's ISO country code as reported by TelephonyManager.
     */
    public static String getSimCountry(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    /**
     * Same line-number lookup as syncPhoneInfo, but with no login check and no stats; the result
     * may be null or empty.
     */
    public static String getPhoneNumber(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String nativePhoneNumber = tm.getLine1Number();
        return nativePhoneNumber;
    }

    /**
     * Sends seven form fields and treats the call as successful only when the response body is
     * JSON with an "error" field equal to 0.
     */
    private static boolean postPhoneInfo(Context context) {
        boolean ret = false;
        HttpResponse2 response = new HttpResponse2();

        List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();

        UserInfo ui = UserInfo.getInstance(context);
        String user = ui.getAccountName();
        String token = ui.getToken();
        String uuid = DeviceUtils.getUuid(context);
        String data = buildOperatorData(context);
        // Fixed value sent as the "cnl" field.
        String cnl = "1";
        String tstamp = Long.toString(System.currentTimeMillis());
        // request signature over all fields, the key and the timestamp
        String vc = Long.toString(DeviceUtils.checksum((user + token + uuid + data + KEY + tstamp).getBytes()));
        values.add(new BasicNameValuePair("user", user));
        values.add(new BasicNameValuePair("token", token));
        values.add(new BasicNameValuePair("uuid", uuid));
        values.add(new BasicNameValuePair("data", data));
        values.add(new BasicNameValuePair("cnl", cnl));
        values.add(new BasicNameValuePair("tstamp", tstamp));
        values.add(new BasicNameValuePair("vc", vc));

        HttpClient2 client = new HttpClient2();
        client.postForm(uploadUrl, values, response);
        // An empty or non-JSON body leaves ret false. For example, {"error":0} gives true, while
        // {"error":3} or {} gives false.
        String payload = DeviceUtils.bytesToString(response.getBody(), "UTF-8");
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject jo = new JSONObject(payload);
                ret = !jo.isNull("error") && jo.getInt("error") == 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Builds a small JSON string from the network operator code, whose first three characters are
     * the MCC and the next two the MNC. For example, "46001" gives
     * {"ver":1,"mcc":"460","mnc":"01"}. Codes shorter than five characters keep "-1" for both
     * fields.
     */
    private static final String buildOperatorData(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        String mcc = "-1";
        String mnc = "-1";

        if (operator == null || operator.length() < 5) {
            // invalid, keep defaults
        } else {
            try {
                mcc = operator.substring(0, 3);
            } catch (Exception e) {
            }

            try {
                // Only characters 3 and 4 are taken as the MNC; anything after index 5 is ignored.
                mnc = operator.substring(3, 5);
            } catch (Exception e) {
            }
        }
        // "{}" is returned if building the JSON throws.
        String ret = "{}";
        JSONObject jo = new JSONObject();
        try {
            jo.put("ver", 1);
            jo.put("mcc", mcc);
            jo.put("mnc", mnc);
            ret = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Parses the operator code like buildOperatorData, but falls back to empty strings instead of
     * "-1". It then fills the shared PhoneNoStats instance and reports it.
     */
    private static void recordPhoneStats(TelephonyManager tm, boolean hasPhone){
        String operator = tm.getNetworkOperator();
        String mcc = "";
        String mnc = "";

        if (operator == null || operator.length() < 5) {
            // invalid, keep defaults
        } else {
            try {
                mcc = operator.substring(0, 3);
            } catch (Exception e) {
            }

            try {
                mnc = operator.substring(3, 5);
            } catch (Exception e) {
            }
        }

        PhoneNoStats stats = PhoneNoStats.getInstance();
        stats.setHasPhoneNo(hasPhone);
        stats.setNetworkType(tm.getNetworkType());
        stats.setMcc(mcc);
        stats.setMnc(mnc);
        stats.setPhoneType(tm.getPhoneType());
        stats.setSimState(tm.getSimState());
        stats.reportPhoneNo();
    }

    /**
     * API 14 is the cut-off: savePhotoFile runs only at or above it, while insertRawContact writes
     * the inline photo blob only below it.
     */
    public static boolean supportsContactPhoto() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * The temporary file is named after the record's last-updated value, for example
     * "<photoDir>/temp_1234".
     */
    public static String getTempPhotoPath(Context context, ContactRecord contactRecord){
        String strPath = getPhotoDir(context) + "/temp_"
                + contactRecord.getLastUpdated();
        return strPath;
    }

    /**
     * Uses the app's internal files directory. If that is null, it falls back to a fixed path
     * under /data/data and creates it. It then makes sure the contactsUploadPhotos subfolder
     * exists and returns its absolute path; the results of mkdir are not checked.
     */
    public static String getPhotoDir(Context context) {
        String dir;
        File filesExternalDir = context.getFilesDir();
        if (filesExternalDir == null) {
            dir = "/data/data/" + "com.cleanmaster.cmsecurity";
            dir += "/";
            dir += "files";
            File packageDir = new File(dir);
            packageDir.mkdir();
        } else {
            dir = filesExternalDir.getAbsolutePath();
        }
        dir += "/contactsUploadPhotos";
        File photo_dir = new File(dir);
        if (!photo_dir.exists()) {
            photo_dir.mkdir();
        }
        return photo_dir.getAbsolutePath();
    }

    /**
     * Copies the photo of raw contact rawId into filePath, asking for the high-resolution version.
     */
    public static boolean savePhotoFile(Context context, String filePath, String photoSize, long rawId) {
        boolean result = false;
        if (supportsContactPhoto()) {
            try {
                // photoSize must parse as a long that is greater than 0 and not Long.MAX_VALUE.
                // Text that is not a number throws NumberFormatException, which is caught and
                // leaves the result false.
                long size = Long.parseLong(photoSize);
                if (size <= 0 || size == Long.MAX_VALUE) {
                    return false;
                }
                // The output file is created before the photo stream is opened. Any later
                // exception, including a null photo stream when the contact has no photo, is
                // caught and ends in false.
                FileOutputStream os = new FileOutputStream(filePath);
                android.net.Uri uri = null;
                uri = ContentUris
                        .withAppendedId(RawContacts.CONTENT_URI, rawId);
                InputStream contactPhotoStream = ContactsContract.Contacts
                        .openContactPhotoInputStream(
                                context.getContentResolver(), uri, true);
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = contactPhotoStream.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
                contactPhotoStream.close();
                os.close();
                result = true;
            } catch (Exception e) {
                String strErr = e.getMessage();
                KLog.error(KLogFeature.scan, "保存联系人头像文件异常, 异常信息:" + strErr);
            }
        }
        return result;
    }

    /**
     * afterDays 0 stores Long.MAX_VALUE, so the reminder time is never reached. Any other value
     * adds that many calendar days to now; for example, 3 gives the current time plus three days,
     * and negative values give a time in the past.
     */
    public static void scheduleUpload(Context context, int afterDays){
        if (afterDays == 0) {
            // 不再提醒了
            BackupSettings.getInstance(context).setPopupCleanContactNextTime(Long.MAX_VALUE);
            return;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, afterDays);
        BackupSettings.getInstance(context).setPopupCleanContactNextTime(c.getTimeInMillis());
    }

    /**
     * Reads a whole file into one array sized from the channel size cast to int. It returns null
     * when the file does not exist or an IOException occurs.
     */
    private static byte[] readFileBytes(String filePath){
        byte[] data = null;
        File f = new File(filePath);
        if(f.exists()){
            FileInputStream fis = null;
            FileChannel channel = null;
            try {
                fis = new FileInputStream(f);
                channel = fis.getChannel();
                ByteBuffer byteBuffer = ByteBuffer.allocate((int)channel.size());
                // The loop stops when read returns 0, meaning the buffer is full, or -1 at end of
                // file.
                while ((channel.read(byteBuffer)) > 0) {
                    // read until the whole file is in the buffer
                }
                // Returns the buffer's backing array, which is exactly the allocated file size.
                data = byteBuffer.array();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(null != channel){
                    try {
                        channel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(null != fis){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }
}
