/*
 * Keeps cloud cards in step with a server and serves them to callers. checkCardIsNeedUpdate
 * fetches a version JSON and compares its data.cloudMsg with the copy in a local version file.
 * When the two differ, it requests the card JSON with device and channel parameters, writes it to
 * a local file, stamps the version file, and hands each content entry to the listener registered
 * for its posid. getCardInfo separately re-reads the local card file into the posid → policy →
 * content tree at most once every three hours, and keeps nothing when the file's language differs
 * from the device's. The singleton's tree, parse time and language are shared by these paths.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.BmKInfoc.DeviceInfo;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.helper.CardPathManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.config.XmlPreferences;
import com.drarivik.kbackup.model.AdCard;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.model.ContactInfo;
import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端卡片的下载、缓存与解析
 */
public final class CloudCardManager {
    /**
     * Both names are keys, not paths: getLocalString turns them into full file paths through
     * CardPathManager, one for the version JSON and one for the card JSON.
     */
    private static final String sVersionName = "local_version";
    private static final String sCardResName = "local_card_res";
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, i.e. three hours; getCardInfo re-parses the card file
     * only once this much time has passed since lastCheckTime.
     */
    private static final long TIME_OUT = 3 * 60 * 60 * 1000;

    /**
     * Returns the small version JSON whose data.cloudMsg is compared with the local copy.
     */
    private static final String sRequestUrl = ServerHost.withHost("http://up.cardserver.example/backup/getversions.php");
    /**
     * Base of the card request; checkCardIsNeedUpdate appends "?" and the device parameter query.
     */
    private static final String sCloudUrl = ServerHost.withHost("http://www.cardserver.example/api/GetCloudMsgCb");

    private static final String KEY_MODE = "mode";

    /**
     * Created lazily by getInstance, which is synchronized on the class so only one instance is
     * made.
     */
    private static CloudCardManager sInstance = null;

    /**
     * Time of the last parse in getCardInfo; 0 (the start value, or set by invalidate) forces a
     * re-parse on the next call because the elapsed time is then at least TIME_OUT.
     */
    private volatile long lastCheckTime = 0;//解析时间
    /**
     * The "lan" value of the last parsed card file, compared with the device language by
     * isLanguageMatched; null until the first parse.
     */
    private String language = null;

    private HttpClient2 httpClient = null;

    private CardPathManager helper;
    /**
     * Held only around the card file write in checkCardIsNeedUpdate.
     */
    private final Object lock = new Object();//写文件锁

    /**
     * posid → policy id → content list, rebuilt by getCardInfo and read only inside that
     * synchronized method.
     */
    private SparseArray<SparseArray<List<CloudMsgInfo>>> policies = new SparseArray<SparseArray<List<CloudMsgInfo>>>();
    /**
     * Filled only in the constructor; dispatchCard looks up the listener by posid and skips cards
     * whose posid has no entry.
     */
    private SparseArray<CloudMsgListener> listeners = new SparseArray<CloudMsgListener>();
    private Context context;

    private CloudCardManager() {
        httpClient = new HttpClient2();
        context = KBackupApplication.mContext;
        helper = CardPathManager.getInstance();

        // One callback object serves all three registered posids.
        CloudIconListener callback = new CloudIconListener(this);
        // 按卡片位置 posid 注册
        addListener(1001, callback);
        addListener(5001, callback);
        addListener(5002, callback);

    }

    /**
     * 单例模型
     */
    public static synchronized CloudCardManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudCardManager();
        }
        return sInstance;
    }

    /**
     * SparseArray.put replaces any listener already stored for the same posid.
     */
    private void addListener(int posId, CloudMsgListener listener) {
        listeners.put(posId, listener);
    }

    /**
     * 检查卡片模式
     */
    public static boolean isCardModeEnabled() {
        Context context = AppContextHolder.getContext();
        // The mode is read from cloud_card_init.xml in the app's external files directory; only a
        // stored mode of exactly 1 turns card mode on.
        String sPath = context.getExternalFilesDir(null) + "/cloud_card_init.xml";
        XmlPreferences pre = new XmlPreferences(sPath, context);
        int mode = pre.getInt(KEY_MODE);
        return mode == 1;
    }

    /**
     * 读取cloudcard文件和本地的语言和curVersion数据对比，返回是否需要更新
     *
     * @return checkVesion 是否需要更新版本号
     */
    public final boolean checkCardIsNeedUpdate() {

        // Result is true when the remote version differs from the local one, or on the first run.
        // It stays true even if the card download that follows fails, and it is false on any
        // network or parse failure before the comparison.
        boolean checkVesion;
        byte[] jsonByte = null;

        // Up to three attempts; a null result falls through to the else branch, which returns
        // false.
        jsonByte = this.fetchBytes(sRequestUrl, 3);
        if ((jsonByte != null)) {
            checkVesion = false;
            try {
                String cloudDataJsonStr = new String(jsonByte, "UTF-8");
                // Empty when the JSON has no data object or no cloudMsg, in which case the method
                // returns false without touching local files.
                String cloudVersion = extractCloudMsg(cloudDataJsonStr);
                KLog.info(KLogFeature.scan, "cloudCardVersion:" + cloudVersion);
                if (TextUtils.isEmpty(cloudVersion)) {
                    return checkVesion;
                }
                // readFile also creates an empty version file when none exists, so an empty result
                // here means first run or a file without a cloudMsg.
                final String localMsg = getLocalCloudMsg();
                final boolean firstTime = TextUtils.isEmpty(localMsg);
                if (firstTime) {
                    checkVesion = true;
                    // On the first run the fetched version JSON is saved without its
                    // data.cloudMsg, which is stamped below, after the card file is written.
                    JSONObject firstJson = new JSONObject(cloudDataJsonStr);
                    // Safe to dereference: extractCloudMsg just found a non-empty cloudMsg inside
                    // this same data object.
                    firstJson.optJSONObject("data").remove("cloudMsg");
                    writeToFile(firstJson.toString(), this.getLocalString(sVersionName));
                }
                if (!firstTime) {
                    // For example, cloud "12" against local "11" gives true and starts the
                    // download; equal strings give false and the method returns false.
                    checkVesion = !TextUtils.equals(cloudVersion, localMsg);
                }
                if (checkVesion) { //需要更新
                    KLog.info(KLogFeature.scan, "Need Update card ");

                    // ContactInfo only carries the request values: each setter here is read back
                    // by a getter below under a different query key. For example, the language set
                    // as first name is sent as cmlanguage, and the channel id set as last name is
                    // sent as mcc.
                    ContactInfo contactInfo = new ContactInfo();
                    DeviceInfo phoneInfo = DeviceInfo.getInstance();

                    contactInfo.setFirstName(getLanguage());
                    contactInfo.setLastName(ChannelUtils.getChannelId(this.context));
                    contactInfo.setCompany("com.drarivik.kbackup");
                    contactInfo.setPhone(ChannelUtils.getAppVersion(this.context));
                    contactInfo.setFax(ChannelUtils.getRealChannelId(this.context));
                    contactInfo.setTitle(ChannelUtils.getCmLanguage());
                    contactInfo.setEmail(ChannelUtils.getDataVersion(this.context));
                    contactInfo.setAddress("");
                    contactInfo.setCity(Build.VERSION.RELEASE);
                    contactInfo.setRegion(DeviceInfo.getDevice());
                    contactInfo.setPostcode("" + (int) phoneInfo.getNetworkType2());
                    contactInfo.setMobile("");
                    contactInfo.setJobTitle(DeviceInfo.getScreenResolution(context));
                    contactInfo.setWebsite("");
                    // The current time in milliseconds becomes the currenttime parameter.
                    contactInfo.setPhotoUrl(System.currentTimeMillis() + "");

                    Map<String, String> paramsMap = new HashMap<String, String>();

                    paramsMap.put("phonelanguage", contactInfo.getTitle());
                    paramsMap.put("cmlanguage", contactInfo.getFirstName());
                    paramsMap.put("mcc", contactInfo.getLastName());
                    paramsMap.put("mnc", contactInfo.getEmail());
                    paramsMap.put("apkversion", contactInfo.getPhone());
                    paramsMap.put("dataversion", contactInfo.getAddress());// 数据版本号
                    paramsMap.put("sdkversion", contactInfo.getCity());// sdk版本号
                    paramsMap.put("device", contactInfo.getRegion());// 设备名称
                    paramsMap.put("networkstate", contactInfo.getPostcode());// 网络状况
                    paramsMap.put("channelid", contactInfo.getFax());// 安装渠道号
                    paramsMap.put("realchannelid", contactInfo.getMobile());// 真实渠道号
                    paramsMap.put("pkg", contactInfo.getCompany());// 包名
                    paramsMap.put("resolution", contactInfo.getJobTitle());// 分辨率
                    paramsMap.put("mem_size", contactInfo.getWebsite());// 总内存
                    paramsMap.put("minsdk", contactInfo.getZip());// 最小sdk版本号
                    paramsMap.put("vtype", contactInfo.getCountry());
                    paramsMap.put("trdmarket", contactInfo.getNote());
                    paramsMap.put("currenttime", contactInfo.getPhotoUrl());
                    // Values are appended as they are, without URL encoding; the replaceAll that
                    // follows removes every space from the whole URL, so a device name such as
                    // "Model X" is sent as "ModelX".
                    String query = buildQuery(paramsMap);
                    query = sCloudUrl + "?" + query;
                    query = query.replaceAll(" ", "");
                    HttpClient2 httpClient2 = httpClient;
                    // httpClient is set in the constructor; if it is null, the method returns true
                    // without downloading the cards.
                    if (httpClient2 == null) {
                        return checkVesion;
                    }
                    // Same three-attempt fetch as the version request; on failure the version file
                    // is left unstamped, so the next call still sees a difference and tries again.
                    byte[] buffer = this.fetchBytes(query, 3);
                    if (buffer == null) {
                        KLog.debug(KLogFeature.alone, "Download cloud card res failure");
                        return checkVesion;
                    }
                    // 写入本地文件
                    try {
                        String cardResStr = new String(buffer, "UTF-8");
                        String fileName = this.getLocalString(sCardResName);
                        boolean flag;
                        // The write happens under the file lock; the later read of this file in
                        // getCardInfo does not take the lock.
                        synchronized (lock) {
                            flag = writeToFile(cardResStr, fileName);
                        }
                        // The version file is stamped only after the card file is written. A
                        // failed write leaves the old or cloudMsg-less version in place, so a
                        // later call retries.
                        if (flag) {
                            KLog.info(KLogFeature.alone, "write cloudCard to local file suc");
                            // 更新本地“version”文件的内容
                            String localVersionName = this.getLocalString(sVersionName);
                            // On the first run this reads the version JSON saved above without
                            // cloudMsg; otherwise it reads the previously stamped one.
                            String localVerJsonStr = readFile(localVersionName);
                            if (!TextUtils.isEmpty(localVerJsonStr)) {
                                JSONObject newJson;
                                try {
                                    newJson = new JSONObject(localVerJsonStr);
                                    JSONObject dataJson = newJson.optJSONObject("data");
                                    if (dataJson != null) {
                                        // cloudMsgEx records when the update was stored, as an
                                        // eight-digit date, a dot, and a six-digit time; cloudMsg
                                        // receives the version just compared, so the next check
                                        // finds them equal.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HHmmss", AccountUtils.getLocale());
                                        dataJson.put("cloudMsgEx", sdf.format(new Date()));
                                        dataJson.put("cloudMsg", cloudVersion);
                                    }
                                    // When data was missing, dataJson is null and org.json's put
                                    // with null removes "data", so the next check again treats the
                                    // file as a first run.
                                    newJson.put("data", dataJson);

                                    writeToFile(newJson.toString(), localVersionName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        } // end write to local file

                        // Listeners receive the cards even when writing the local file failed.
                        dispatchCards(cardResStr);
                    } catch (UnsupportedEncodingException e) {
                        KLog.debug(KLogFeature.alone, "CloudCard JSON convert to String fail, because the unsupported encoding exception");
                        e.printStackTrace();
                    }
                }// end 服务器对比不同意
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                KLog.debug(KLogFeature.scan, "CloudCard JSON convert to String fail, because the unsupported encoding exception");
            } catch (JSONException je) {
                KLog.debug(KLogFeature.scan, "getDataFromJson() exception, in checkCardIsNeedUpdate method");
                je.printStackTrace();
            }
        } else {
            checkVesion = false;
            KLog.debug(KLogFeature.scan, "check cloudcard update error, the network Service return resultContent is  null ");

        }

        return checkVesion;
    }

    /**
     * Synchronized so that clearing and rebuilding policies never overlaps a lookup. Re-parsing
     * happens on the first call, after invalidate, or three hours after the last parse; in
     * between, lookups use the cached tree.
     */
    public final synchronized CloudMsgInfo getCardInfo(int posId, int policyId) {
        if (System.currentTimeMillis() - lastCheckTime >= TIME_OUT) {
            // The timestamp is set before parsing, so a missing or malformed file is not read
            // again until TIME_OUT passes.
            lastCheckTime = System.currentTimeMillis();
            // Cleared first, so an empty or unreadable file leaves no cards at all rather than
            // stale ones.
            policies.clear();
            String localResPath = this.getLocalString(sCardResName);
            final String fileData = readFile(localResPath);
            if (!TextUtils.isEmpty(fileData)) {
                try {
                    JSONObject cloudJson = new JSONObject(fileData);
                    language = getStringOrNull(cloudJson, "lan");
                    // When the card file's language differs from the device's, the version file is
                    // deleted and the tree stays empty. The next checkCardIsNeedUpdate then runs
                    // as a first run and downloads cards for the current language.
                    if (!isLanguageMatched()) {    //语言发生变化
                        String localVerPath = this.getLocalString(sVersionName);
                        File localVer = new File(localVerPath);
                        if (localVer.exists()) {//删掉curVersion文件
                            localVer.delete();
                        }
                    } else { //语言未发生变化
                        JSONArray dataJsonArray = cloudJson.optJSONArray("data");
                        int dataLen = dataJsonArray != null ? dataJsonArray.length() : 0;
                        for (int i = 0; i < dataLen; ++i) {
                            JSONObject dataJson = dataJsonArray.getJSONObject(i);
                            // Strict parsing: a missing posid, policy, contentid or button_type
                            // throws, and entries parsed before the failure stay in policies.
                            parseDataPolicies(dataJson, policies);
                        }
                    }
                } catch (JSONException je) {
                    KLog.debug(KLogFeature.alone, "create string from json exception, jsonStr:" + fileData + ",exception:" + je);
                    je.printStackTrace();
                }
            }
        } //end parse cloudData
        // 开始获取广告卡片信息
        if (policies == null || !isLanguageMatched()) {
            return null;
        }
        SparseArray<List<CloudMsgInfo>> posArray = policies.get(posId);
        if (posArray == null) {
            return null;
        }
        List<CloudMsgInfo> policyList = posArray.get(policyId);

        // Only the first content of a policy is returned; for example, a policy with contents 7
        // and 9 yields content 7, and an empty or missing list yields null.
        return !CollectionUtils.isCollectionEmpty(policyList) ? policyList.get(0) : null;
    }

    public final void invalidate() {
        // Resets the parse time so the next getCardInfo reloads the card file.
        lastCheckTime = 0;
    }


    /**
     * 解析policy data部分数据，里面包含posId, policyId, content id, title, button
     * text, icon url, ext text
     */
    private void parseDataPolicies(final JSONObject dataJson,
                                   final SparseArray<SparseArray<List<CloudMsgInfo>>> dataLocalBg) throws JSONException {
        // getInt and getJSONArray throw when the key is missing, aborting the rest of the parse in
        // getCardInfo.
        int posId = dataJson.getInt("posid");

        JSONArray policiesArray = dataJson.getJSONArray("policydata");
        SparseArray<List<CloudMsgInfo>> posArray = new SparseArray<List<CloudMsgInfo>>();
        // A later entry with the same posid replaces the earlier one, and a repeated policy id
        // likewise replaces its earlier list.
        dataLocalBg.put(posId, posArray);
        int len = policiesArray.length();
        for (int i = 0; i < len; ++i) {
            JSONObject policyJson = policiesArray.getJSONObject(i);
            int policyId = policyJson.getInt("policy");
            List<CloudMsgInfo> policyArray = new ArrayList<CloudMsgInfo>();
            posArray.put(policyId, policyArray);
            JSONArray contentJsonArray = policyJson.getJSONArray("contentdata");
            int contentArrayLen = contentJsonArray.length();
            for (int j = 0; j < contentArrayLen; ++j) {
                JSONObject contentJson = contentJsonArray.getJSONObject(j);
                CloudMsgInfo info = parseContentInfo(contentJson, posId, policyId);
                policyArray.add(info);
            }
        }
    }

    /**
     * 根据json串以及 posId, policyId 填充CloudMsgInfo对象并返回
     */
    private static CloudMsgInfo parseContentInfo(
            final JSONObject contentJson, int posId, int policyId)
            throws JSONException {
        // contentid and button_type are required and throw when absent; the text fields become
        // null when absent.
        CloudMsgInfo info = new CloudMsgInfo();
        info.setPosId(posId);
        info.setPolicyId(policyId);
        info.setContentId(contentJson.getInt("contentid"));
        info.setTitle(getStringOrNull(contentJson, "title_txt"));
        info.setDesc(getStringOrNull(contentJson, "desc_txt"));
        info.setButtonText(getStringOrNull(contentJson, "button_txt"));
        info.setButtonType(contentJson.getInt("button_type"));
        info.setIcon(getStringOrNull(contentJson, "icon_url"));
        info.setExtText1(getStringOrNull(contentJson, "ext_text1"));
        info.setExtText2(getStringOrNull(contentJson, "ext_text2"));
        return info;
    }

    /**
     * 获取json串中符合key的值
     *
     * @param json JSON串
     * @param key  关键字
     * @return 返回符合条件的值，如果不符合，返回null
     */
    private static String getStringOrNull(final JSONObject json, final String key)
            throws JSONException {
        // isNull is true both for a missing key and for a JSON null, so either gives null instead
        // of the text "null".
        return !json.isNull(key) ? json.getString(key) : null;
    }

    private boolean isLanguageMatched() {
        String lan = this.getLanguage();
        // For example, device "zh_CN" matches file "zh_cn" because case is ignored; a null file
        // language never matches.
        return ((lan != null) && (lan.equalsIgnoreCase(language)));
    }

    private void dispatchCards(final String cardResStr) {
        // Unlike getCardInfo, parsing here uses opt* lookups, so a malformed entry is skipped
        // instead of aborting the whole list.
        if (!TextUtils.isEmpty(cardResStr)) {
            try {
                JSONObject cloudJson = new JSONObject(cardResStr);
                JSONArray dataJsonArray = cloudJson.optJSONArray("data");
                int dataLen = dataJsonArray != null ? dataJsonArray.length() : 0;
                for (int i = 0; i < dataLen; ++i) {
                    JSONObject dataJson = dataJsonArray.optJSONObject(i);
                    dispatchCard(dataJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchCard(JSONObject dataJson) {
        if (dataJson == null) {
            return;
        }
        // optInt gives 0 when posid is missing, and no listener is registered for 0, so such
        // entries are ignored.
        int posid = dataJson.optInt("posid");
        CloudMsgListener listener = listeners.get(posid);
        if (listener == null) {
            return;
        }
        JSONArray policyArray = dataJson.optJSONArray("policydata");
        if (policyArray != null) {
            int policyLen = policyArray.length();
            for (int i = 0; i < policyLen; ++i) {
                JSONObject policyData = policyArray.optJSONObject(i);
                if (policyData != null) {
                    JSONArray contentArray = policyData.optJSONArray("contentdata");
                    if (contentArray != null) {
                        // The policy id defaults to 0 when missing, and every content of the
                        // policy is reported with it.
                        int policyId = policyData.optInt("policy");
                        int contentLen = contentArray.length();
                        for (int j = 0; j < contentLen; ++j) {
                            JSONObject contentObj = contentArray.optJSONObject(j);
                            try {
                                // Each content is delivered separately; a JSONException skips only
                                // that content.
                                listener.onMessage(parseContentInfo(contentObj, posid, policyId));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 将卡片图片保存到 images/posId/policyId/ 目录下
     */
    void saveImage(int posId, int policyId, String name, byte[] data) {
        // Files go to images/posId/policyId/posId_policyId_name; for example, posId 1001, policy 2
        // and name "a.png" give images/1001/2/1001_2_a.png.
        String imagesDir = getLocalString("images");
        ensureDirectory(imagesDir);
        String posDir = imagesDir + File.separator + String.valueOf(posId);
        ensureDirectory(posDir);
        String policyDir = posDir + File.separator + String.valueOf(policyId);
        ensureDirectory(policyDir);
        String fileName = String.valueOf(posId) + "_" + String.valueOf(policyId) + "_" + name;
        File imgFile = new File(policyDir + File.separator + fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            // tryLock returns null when another program holds an overlapping lock; the data is
            // then not written.
            FileLock fileLock = fos.getChannel().tryLock();
            if (fileLock != null) {
                try {
                    fos.write(data);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fileLock.release();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    byte[] downloadData(String url) {
        // Three attempts; null when none returns HTTP 200.
        return fetchBytes(url, 3);
    }

    /**
     * 根据CloudCard广告对象加载卡片图片
     */
    public static Bitmap loadBitmap(final AdCard adCard) {
        // Returns null when the local icon file is missing or any exception occurs while decoding.
        Bitmap result = null;
        try {
            File imgFile = new File(adCard.getIconLocalUrl());
            if (imgFile.exists()) {
                result = BitmapUtil.decodeBitmapFromPath(adCard.getIconLocalUrl());
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 将字符串写到指定文件
     *
     * @param json 字符串
     * @param path 文件全路径
     */
    private static boolean writeToFile(String json, final String path) {
        // An empty string is never written and returns false; otherwise the file is overwritten,
        // not appended, and true means the write and flush succeeded.
        boolean result = false;
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        File jsonFile = new File(path);
        FileWriter writer = null;
        try {
            writer = new FileWriter(jsonFile, false);
            writer.write(json);
            writer.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            KLog.debug(KLogFeature.alone, "writeJSONTOFile error, " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    static void ensureDirectory(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                // mkdirs also creates missing parents; a failure is only logged, and later file
                // writes then fail in their own catch blocks.
                if (!file.mkdirs()) {
                    KLog.debug(KLogFeature.alone,
                            "create file failure, " + path);
                }
            }
        }
    }

    /**
     * Returns the whole file as text, decoded with the platform default charset. A missing file
     * yields "" and is created empty, and a read error yields "" or whatever was read before it.
     */
    private static String readFile(final String filePath) {
        File file = new File(filePath);
        String result = "";
        if (file.exists()) {
            InputStream buis = null;
            InputStreamReader bureader = null;
            BufferedReader txtBur = null;
            try {
                buis = new FileInputStream(file);
                bureader = new InputStreamReader(buis);
                txtBur = new BufferedReader(bureader);
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                while ((count = txtBur.read(buffer)) != -1)
                    sb.append(buffer, 0, count);
                result = sb.toString();
            } catch (FileNotFoundException e) {
                KLog.debug(KLogFeature.alone, "readJsonFrom, " + filePath
                        + ", file canot find exception");
                e.printStackTrace();
            } catch (IOException ioe) {
                KLog.debug(KLogFeature.alone, "ioexception," + ioe);
                ioe.printStackTrace();
            } finally {
                try {
                    if (buis != null) {
                        buis.close();
                    }

                    if (bureader != null) {
                        bureader.close();
                    }

                    if (txtBur != null)
                        txtBur.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Creating the empty file means later reads return "" rather than taking this
                // branch again.
                if (!file.createNewFile()) {
                    KLog.debug(KLogFeature.alone, "create localVersion fail");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private byte[] fetchBytes(String url, int tryTime) {
        byte[] data = null;
        int retry = 0;
        // Each non-200 code, exception, or missing client uses up one attempt; with tryTime 3, a
        // 200 on the second attempt returns that body and makes no third request.
        while (retry < tryTime) {
            if (this.httpClient != null) {
                try {
                    HttpResponse2 response = new HttpResponse2();
                    int resultCode = this.httpClient.get(url, response);
                    if (resultCode == 200) {
                        data = response.getBody();
                        break;
                    }
                } catch (Exception exc) {
                    KLog.debug(KLogFeature.alone, "getCloudData exception , exception:" + exc);
                }
            }
            retry++;
        }
        return data;
    }

    /**
     * Returns "" for empty input or a missing data object or cloudMsg; malformed JSON throws to
     * the caller.
     */
    private static String extractCloudMsg(String cloudJsonStr) throws JSONException {
        String cloudVersion = "";
        if (!TextUtils.isEmpty(cloudJsonStr)) {
            JSONObject jsonObj = new JSONObject(cloudJsonStr);
            JSONObject dataJson = jsonObj.optJSONObject("data");
            if (dataJson != null) {
                cloudVersion = dataJson.optString("cloudMsg", "");
            }
        }
        return cloudVersion;
    }

    private String getLocalCloudMsg() {
        String cloudMsg = "";
        // A malformed version file is logged and treated as having no cloudMsg, so the next check
        // acts as a first run.
        String cloudDataStr = readFile(getLocalString(sVersionName));
        if (!TextUtils.isEmpty(cloudDataStr)) {
            try {
                cloudMsg = extractCloudMsg(cloudDataStr);
            } catch (JSONException e) {
                KLog.debug(KLogFeature.alone, "getDataFromJSON,jsonStr: " + cloudDataStr + " ,exception:" + e);
                e.printStackTrace();
            }
        }
        return cloudMsg;
    }

    // 将参数拼接成 key=value&key=value 形式的查询串
    private static String buildQuery(Map<String, String> params) {
        String uriStr = "";
        if (params == null || params.size() == 0) {
        } else {
            StringBuilder query = new StringBuilder();
            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            // Pairs follow HashMap order, so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1"; a null
            // value is appended as "null".
            while (iter.hasNext()) {
                String key = iter.next();
                String value = params.get(key);
                query.append(key).append("=").append(value).append("&");
            }
            // Removes the trailing "&" left by the loop.
            if (query.length() > 0)
                query.replace(query.length() - 1, query.length(), "");

            uriStr = query.toString();
        }
        return uriStr;
    }


    final String getLocalString(String pName) {
        // Turns a file key such as local_version into the full path chosen by CardPathManager.
        return helper.getCardFilePath(pName);
    }

    //get language
    private String getLanguage() {
        AccountInfo info = BackupSettings.getInstance(context).loadLocale(context);
        String language = info.getLanguage();
        // Only Chinese gets its country appended, e.g. "zh" with country "TW" gives "zh_TW"; other
        // languages are returned as they are.
        if ("zh".equalsIgnoreCase(language)) {
            language = language + '_' + info.getCountry();
        }
        return language;
    }
}
