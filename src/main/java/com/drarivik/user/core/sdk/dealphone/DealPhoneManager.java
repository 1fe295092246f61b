/*
 * Keeps phone-number rules as JSON in SdkPrefs, refreshes them from a remote server and applies
 * them to numbers. refresh fetches version info, downloads the rules when that info is missing or
 * its timeVer differs from the stored one, checks their MD5 sign, records the new timeVer, and
 * otherwise falls back to the bundled PhoneDealConfig rules when those carry a higher version. It
 * also downloads countryname.txt into the Download folder when the exampleTimeVer changes.
 * normalizePhone rewrites a number with the deal rules of the "-2" entry and then of the given
 * country, and judgePhone tests it against their judge regexes, both reading only what has been
 * stored.
 */
package com.drarivik.user.core.sdk.dealphone;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.user.core.config.sdk.SdkPrefs;
import com.drarivik.user.core.net.account.HttpResponse2;
import com.drarivik.user.core.net.http.CloudHttpClient;
import com.drarivik.user.core.net.utils.Base64;
import com.drarivik.user.core.net.utils.Md5Util;
import com.drarivik.user.core.sdk.dealphone.model.AddRule;
import com.drarivik.user.core.sdk.dealphone.model.ConfigEntry;
import com.drarivik.user.core.sdk.dealphone.model.CountryInfo;
import com.drarivik.user.core.sdk.dealphone.model.ErrorReport;
import com.drarivik.user.core.sdk.dealphone.model.RemoveRule;
import com.drarivik.user.core.sdk.dealphone.model.Rule;
import com.drarivik.user.core.sdk.dealphone.model.TypeRule;
import com.drarivik.user.core.sdk.dealphone.model.VersionInfo;
import com.drarivik.user.log.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the phone number rules and applies them to phone numbers.
 */
public final class DealPhoneManager {

    private static DealPhoneManager instance;
    ErrorReport listener;
    long lastUpdateTime = 0;
    /**
     * Minimum gap in milliseconds, here six seconds, between the stored time of the last accepted
     * download and a new refresh; lastUpdateTime is re-read from SdkPrefs on every refresh.
     */
    long updateInterval = 6000l;
    private Context context;

    public final ErrorReport getListener() {
        return listener;
    }
    public final void setListener(ErrorReport listener) {
        this.listener = listener;
    }
    /**
     * Each fetch picks the TestUrl variant when CloudHttpClient.isAddrFlagSet() is true and passes
     * the chosen address through ServerHost.withHost.
     */
    private static String dealPhoneUrl = "http://cloud.vendor.example/client_cloud_res/cmb_data/common/phone/deal_phone.json";
    private static String dealPhoneTestUrl = "http://ctest.vendor.example/client_cloud_res/cmb_data/common/phone_test/deal_phone.json";
    private static String dealPhoneInfoUrl = "http://cloud.vendor.example/client_cloud_res/cmb_data/common/phone/deal_phone_info.json";
    private static String dealPhoneInfoTestUrl = "http://ctest.vendor.example/client_cloud_res/cmb_data/common/phone_test/deal_phone_info.json";
    private static String countryNameUrl = "http://cloud.vendor.example/client_cloud_res/cmb_data/common/phone/countryname.txt";
    private static String countryNameTestUrl = "http://ctest.vendor.example/client_cloud_res/cmb_data/common/phone_test/countryname.txt";

    private DealPhoneManager(Context context) {
        this.context = context;
    }
    // 单例模式
    public static DealPhoneManager getInstance(Context context) {
        // The context given on the first call is kept for the singleton's lifetime; contexts
        // passed in later calls are ignored.
        if (instance == null) {
            instance = new DealPhoneManager(context);
        }
        return instance;
    }

    /**
     * Updates the local rules and the country name file from the network.
     */
    public final void refresh() {
        // The stored time is written only after a verified download, so failed attempts do not
        // delay the next one; e.g. stored 10000 and now 15000 gives 5000, not above 6000, so the
        // whole refresh is skipped.
        lastUpdateTime = SdkPrefs.getInstance(context)
                .getDealPhoneNetJsonUpdateTime();
        if (System.currentTimeMillis() - lastUpdateTime > updateInterval) {
            String localVersion = getLocalTimeVersion();
            String localCountryTime = SdkPrefs.getInstance(context).getCountryExampleTimever();
            VersionInfo netInfo = fetchDealPhoneInfo();
            // A null info, from a network or parse failure, also forces a rules download because
            // no version can be compared.
            if (netInfo == null || !TextUtils.equals(localVersion, netInfo.getTimeVer())) {
                String netJsonString4Update = fetchDealPhoneJson();
                // Short-circuit order matters: the sign is checked before saveTimeVersion, which
                // already writes the parsed timeVer into SdkPrefs, and the JSON itself is stored
                // only when both pass; checkSign also passes when netInfo is null.
                if (!TextUtils.isEmpty(netJsonString4Update)
                        && checkSign(netInfo, netJsonString4Update) && saveTimeVersion(netJsonString4Update)) {
                    SdkPrefs.getInstance(context).setDealPhoneNetJson(netJsonString4Update);
                    long currentTime = System.currentTimeMillis();
                    SdkPrefs.getInstance(context).setDealPhoneNetJsonUpdateTime(currentTime);
                } else {
                    // fall back to the bundled rules when they are newer than the local ones
                    String bakJsonTimeVersion = PhoneDealConfig.getInstance().getTimeVer();
                    String localJsonTimeVersion = getLocalTimeVersion();
                    // Both versions are parsed in one try block: if the bundled one fails both
                    // stay 0 and nothing is replaced, and if only the local one fails (none stored
                    // yet, say) it stays 0 and any positive bundled version wins; e.g. bundled
                    // "120" against local "95" replaces the stored rules.
                    int bakVersion = 0;
                    int localVersion2 = 0;
                    try {
                        bakVersion = Integer.valueOf(bakJsonTimeVersion);
                        localVersion2 = Integer.valueOf(localJsonTimeVersion);
                    } catch (Exception e) {
                    }
                    if (bakVersion > localVersion2) {
                        String bakJsonString = PhoneDealConfig.getInstance().getDealRules();
                        SdkPrefs.getInstance(context).setDealPhoneNetJson(bakJsonString);
                        // Records the bundled timeVer as the local version; the update time is
                        // left unchanged, so the next refresh after the interval tries the network
                        // again.
                        saveTimeVersion(bakJsonString);
                    }
                }
            }
            // The country name file depends only on the info's exampleTimeVer, so it is fetched
            // when that differs from the stored value or the file is missing, whatever happened to
            // the rules above.
            if (netInfo != null) {
                if (!TextUtils.equals(localCountryTime, netInfo.getExampleTimeVer())
                        || !(new File(getDownloadDir() + "/countryname.txt")).exists()) {
                    // The old copy is deleted before downloading, so a failed download leaves no
                    // file and the existence check above asks for another attempt on a later
                    // refresh.
                    new File(getDownloadDir() + "/countryname.txt").delete();
                    boolean isAddrFlagSet = CloudHttpClient.isAddrFlagSet();
                    HttpResponse2 responce = new HttpResponse2();
                    String strUrl = ServerHost.withHost((isAddrFlagSet ? countryNameTestUrl
                            : countryNameUrl) + "?t=" + System.currentTimeMillis());
                    CloudHttpClient mClient = new CloudHttpClient();
                    FileOutputStream out = null;
                    int resultStatus = mClient.doGet(strUrl, responce);
                    if (resultStatus == 200) {
                        byte[] netContent = responce.getBody();
                        if (netContent != null && netContent.length > 0) {
                            try {
                                File mFile = new File(getDownloadDir() + "/countryname.txt");
                                out = new FileOutputStream(mFile);
                                out.write(netContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // If opening the stream threw, out is still null and the
                                    // NullPointerException from flush is caught by the handler
                                    // below.
                                    out.flush();
                                    out.close();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                    // The new exampleTimeVer is stored whatever the download status was; a missing
                    // file still triggers a new download through the existence check.
                    String ExampleTimever = netInfo.getExampleTimeVer();
                    SdkPrefs.getInstance(context).setCountryExampleTimever(ExampleTimever);
                }
            }
        }
    }

    /**
     * Returns the rules text with &quot; entities turned back into quotes, or an empty string,
     * never null, on a non-200 status, an empty body or a decoding error; refresh treats empty as
     * failure.
     */
    private static String fetchDealPhoneJson() {
        boolean isAddrFlagSet = CloudHttpClient.isAddrFlagSet();
        HttpResponse2 responce = new HttpResponse2();
        String strUrl = ServerHost.withHost((isAddrFlagSet ? dealPhoneTestUrl : dealPhoneUrl) + "?t="
                + System.currentTimeMillis());

        CloudHttpClient mClient = new CloudHttpClient();
        int resultStatus = mClient.doGet(strUrl, responce);
        Log2.error("alone", "get parse phone json url = " + strUrl);
        String responseStr = "";
        if (resultStatus == 200) {
            byte[] responceBody = responce.getBody();
            if (responceBody != null && responceBody.length > 0) {
                try {
                    responseStr = new String(responceBody, "UTF-8");
                    responseStr = responseStr.replaceAll("&quot;", "\"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log2.error("alone", "get deal phone responseBody null or length <=0 :  " + responceBody);
            }
        } else {
            Log2.error("alone", "get deal phone http resultCode = " + resultStatus);
        }
        return responseStr;
    }

    /**
     * Returns the parsed VersionInfo, or null on a non-200 status, an empty body or a Gson
     * failure; only the Gson failure is sent to ErrorLogUploader along with the text.
     */
    private VersionInfo fetchDealPhoneInfo() {
        boolean isAddrFlagSet = CloudHttpClient.isAddrFlagSet();
        HttpResponse2 responce = new HttpResponse2();
        String strUrl = ServerHost.withHost((isAddrFlagSet ? dealPhoneInfoTestUrl : dealPhoneInfoUrl) + "?t="
                + System.currentTimeMillis());

        CloudHttpClient mClient = new CloudHttpClient();
        int resultStatus = mClient.doGet(strUrl, responce);
        Log2.error("alone", "get parse phone json info url = " + strUrl);
        String responseStr = "";
        if (resultStatus == 200) {
            byte[] responceBody = responce.getBody();
            if (responceBody != null && responceBody.length > 0) {
                try {
                    responseStr = new String(responceBody, "UTF-8");
                    responseStr = responseStr.replaceAll("&quot;", "\"");

                    VersionInfo info = new Gson().fromJson(responseStr, VersionInfo.class);
                    Log2.error("alone", "get deal phone info timeVer = ");
                    return info;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log2.error("alone", "get deal phone info responseBody transfer to string = " + responseStr);
                    ErrorLogUploader.getInstance(context).reportError("getNetDataInfo", responseStr, e);
                }
            } else {
                Log2.error("alone", "get deal phone info responseBody null or length <=0 :  " + responceBody);
            }
        } else {
            Log2.error("alone", "get deal phone info http resultCode = " + resultStatus);
        }

        return null;
    }

    /**
     * Checks the Base64 MD5 of the downloaded rules against the published sign.
     */
    private boolean checkSign(VersionInfo info, String netContent) {
        try {
            // The sign is Base64 of the 16-byte MD5 of the UTF-8 text: 16 bytes are five full
            // groups plus one byte, so the result is 24 chars ending in "==".
            String sign = Base64.encode(Md5Util.digest2(netContent.getBytes("utf-8")));
            Log.d("hmz", sign);
            // A missing info or a missing published sign counts as a match, so the comparison only
            // decides when the server supplies a sign.
            if (null == info || null == info.getDealPhoneSign()
                    || info.getDealPhoneSign().equals(sign)) {
                Log.d("hmz", "\u9a8c\u8bc1\u6210\u529f");
                return true;
            }
        } catch (Exception e) {
            Log.d("hmz", "\u9a8c\u8bc1\u5931\u8d25");
            ErrorLogUploader.getInstance(context).reportError("checkDealPhoneSign catch error", netContent, e);
            e.printStackTrace();
            return false;
        }
        Log.d("hmz", "\u9a8c\u8bc1\u5931\u8d25");
        // Both failure paths report the whole downloaded text to ErrorLogUploader; the exception
        // is null here because the signs simply differ.
        ErrorLogUploader.getInstance(context).reportError("checkDealPhoneSign no catch", netContent, null);
        return false;
    }

    /**
     * Parses the rules and stores their time version.
     */
    private boolean saveTimeVersion(String content) {
        // Returns true only when a config was parsed and its timeVer stored; empty content returns
        // false without touching SdkPrefs.
        if (!TextUtils.isEmpty(content)) {
            ConfigEntry netConfig = null;
            Gson gson = new Gson();
            try {
                netConfig = gson.fromJson(content, ConfigEntry.class);
                Log.d("hmz", "\u89e3\u6790\u6210\u529f");
            } catch (Exception e) {
                // When Gson throws, the key-by-key org.json parser is tried instead; it returns
                // null if any expected key is missing, and the Gson error is reported either way.
                netConfig = parseDealPhoneJson(content);
                ErrorLogUploader.getInstance(context).reportError("updateLocalTimeVersion", content, e);
                e.printStackTrace();
            }

            if (netConfig != null) {
                String timeVersion = netConfig.getTimeVer();
                // This is the value getLocalTimeVersion returns and refresh compares with the
                // server's timeVer.
                SdkPrefs.getInstance(context).setDealPhoneNetJsonTimever(timeVersion);
                Log.d("hmz", "\u7248\u672c\u53f7\u89e3\u6790\u6210\u529f");
                return true;
            }
        }
        return false;
    }

    public final String getLocalTimeVersion() {
        return SdkPrefs.getInstance(context).getDealPhoneNetJsonTimever();
    }

    private String getLocalDealPhoneJson() {
        return SdkPrefs.getInstance(context).getDealPhoneNetJson();
    }

    public static String getDownloadDir() {
        // Path of the public Download folder on external storage, where refresh writes
        // countryname.txt.
        return Environment.getExternalStorageDirectory().getPath() + "/Download";
    }

    /**
     * Applies the international rules and then the rules of the given country.
     */
    public final String normalizePhone(String countryKey, String oldPhoneNumber) {

        // Uses the rules stored by refresh; a parse error is reported, and a null config (nothing
        // stored or unreadable text) falls back to the bundled rules from PhoneDealConfig.
        String jsonString = getLocalDealPhoneJson();
        Gson gson = new Gson();
        ConfigEntry config = null;
        try {
            config = gson.fromJson(jsonString, ConfigEntry.class);
        } catch (Exception e) {
            ErrorLogUploader.getInstance(context).reportError("dealPhoneNo", jsonString, e);
            e.printStackTrace();
        }
        if (config == null) {
            String bakJsonString = PhoneDealConfig.getInstance().getDealRules();
            try {
                config = gson.fromJson(bakJsonString, ConfigEntry.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (config != null) {
            // An exception inside, such as a rule index beyond the number's length, stops the
            // remaining rules, but the number as rewritten so far is still returned.
            try {
                CountryInfo international = null;
                // Country code "-2" is applied whatever countryKey is; the loop does not break, so
                // if several entries share a code the last one wins.
                for (int i = 0; i < config.getCountry().size(); i++) {
                    if (config.getCountry().get(i).getCountryCode().equals("-2")) {
                        international = config.getCountry().get(i);
                    }
                }
                if (international != null) {
                    // Each deal rule works on the output of the previous one, international rules
                    // first and then the country's own.
                    for (int j = 0; j < international.getDeal().size(); j++) {
                        oldPhoneNumber = applyDealRule(oldPhoneNumber,
                                international.getDeal().get(j));
                    }
                }
                CountryInfo strByCountries = null;
                for (int i = 0; i < config.getCountry().size(); i++) {
                    if (config.getCountry().get(i).getCountryCode().equals(countryKey)) {
                        strByCountries = config.getCountry().get(i);
                    }
                }
                if (strByCountries != null) {
                    for (int j = 0; j < strByCountries.getDeal().size(); j++) {
                        oldPhoneNumber = applyDealRule(oldPhoneNumber, strByCountries.getDeal()
                                .get(j));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return oldPhoneNumber;

    }

    /**
     * Returns the type of the first judge rule the number does not match, or "0".
     */
    public final String judgePhone(String countryKey, String oldPhoneNumber) {
        // Unlike normalizePhone, a parse failure is silent and there is no bundled fallback, so
        // without stored rules the result is "0".
        String jsonString = getLocalDealPhoneJson();

        Gson gson = new Gson();
        ConfigEntry config = null;
        try {
            config = gson.fromJson(jsonString, ConfigEntry.class);
        } catch (Exception e) {

        }

        if (config != null) {
            try {
                CountryInfo international = null;
                for (int i = 0; i < config.getCountry().size(); i++) {
                    if (config.getCountry().get(i).getCountryCode().equals("-2")) {
                        international = config.getCountry().get(i);
                    }
                }
                if (international != null) {
                    // Rules are checked in order, international first; the first regex that does
                    // not match the whole number decides the returned type, and empty expressions
                    // are skipped.
                    for (int j = 0; j < international.getJudge().size(); j++) {
                        String exp = international.getJudge().get(j).getRegularExpression();
                        if (!TextUtils.isEmpty(exp)) {
                            try {
                                Pattern pattern = Pattern.compile(exp);
                                Matcher matcher = pattern.matcher(oldPhoneNumber);
                                if (!matcher.matches()) {
                                    return international.getJudge().get(j).getType();
                                }
                            } catch (Exception e) {
                                // A bad regex is logged and skipped instead of ending the check; a
                                // null number also lands here, since building the matcher throws
                                // on null.
                                Log2.error("alone", "judgePhone Pattern error, exp : " + exp);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                CountryInfo strByCountries = null;
                for (int i = 0; i < config.getCountry().size(); i++) {
                    if (config.getCountry().get(i).getCountryCode().equals(countryKey)) {
                        strByCountries = config.getCountry().get(i);
                    }
                }
                if (strByCountries != null) {
                    for (int j = 0; j < strByCountries.getJudge().size(); j++) {
                        String exp = strByCountries.getJudge().get(j).getRegularExpression();
                        if (!TextUtils.isEmpty(exp)) {
                            try {
                                Pattern pattern = Pattern.compile(exp);
                                Matcher matcher = pattern.matcher(oldPhoneNumber);
                                if (!matcher.matches()) {
                                    return strByCountries.getJudge().get(j).getType();
                                }
                            } catch (Exception e) {
                                Log2.error("alone", "judgePhone Pattern error, exp : " + exp);
                                e.printStackTrace();
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // "0" means every applicable rule matched, or no rules could be read.
        return "0";
    }

    /**
     * repeat is the number of passes; a missing or non-numeric value becomes 0 and the rule never
     * applies. On each pass the whole current number must match the regex, then the add rule runs
     * and the remove rule works on its output: "0123" with add index 0 text "9" and remove index 1
     * count 1 gives "90123", then "9123".
     */
    private static String applyDealRule(String oldPhoneNumber, Rule deal) {
        int prat_repeat = 0;
        try {
            prat_repeat = Integer.parseInt(deal.getRepeat());
        } catch (Exception e) {
        }
        String phoneNumber = oldPhoneNumber;
        for (int i = 0; i < prat_repeat; i++) {
            Pattern pattern = Pattern.compile(deal.getRegularExpression());
            Matcher matcher = pattern.matcher(phoneNumber);
            if (matcher.matches()) {
                phoneNumber = applyAddRule(phoneNumber, deal.getAdd());
                phoneNumber = applyRemoveRule(phoneNumber, deal.getRemove());
            }
        }
        return phoneNumber;
    }

    /**
     * Inserts the add text before position index; -1 turns the rule off, a non-numeric index
     * becomes 0 and inserts at the front, and an index past the end throws
     * StringIndexOutOfBoundsException to the caller's catch.
     */
    private static String applyAddRule(String phoneNumber, AddRule add) {
        int index = 0;
        try {
            index = Integer.parseInt(add.getIndex());
        } catch (Exception e) {
        }
        if (index != -1) {
            String str1 = phoneNumber.substring(0, index);
            str1 += add.getAdds();
            str1 += phoneNumber.substring(index, phoneNumber.length());
            return str1;
        }
        return phoneNumber;
    }

    private static String applyRemoveRule(String phoneNumber,
                                          RemoveRule remove
    ) {

        if (!TextUtils.isEmpty(phoneNumber)) {
            int index = 0;
            try {
                index = Integer.parseInt(remove.getIndex());
            } catch (Exception e) {
            }
            int number = 0;
            try {
                number = Integer.parseInt(remove.getNumber());
            } catch (Exception e) {
            }
            // Removes number chars starting at index, e.g. "12345" with index 1 and count 2 gives
            // "145"; -1 disables it, non-numeric values become 0, and a range past the end throws.
            if (index != -1) {
                phoneNumber = phoneNumber.substring(0, index)
                        + phoneNumber.substring(index + number, phoneNumber.length());
            }
        }

        return phoneNumber;
    }

    /**
     * Parses the rules with org.json when Gson fails.
     */
    private ConfigEntry parseDealPhoneJson(String dataString) {

        // Builds the same ConfigEntry that Gson would; the add text is read from the key
        // "addsSring" and the remove count from "no".
        ConfigEntry parsedEntry = new ConfigEntry();

        // Every value is fetched with getString, getJSONObject or getJSONArray, which throw when a
        // key is absent, so one missing key makes the whole parse report the text and return null.
        try {
            JSONObject json = new JSONObject(dataString);
            String nameString = json.getString("name");
            parsedEntry.setName(nameString);

            String key_ver_string = json.getString("exampleTimeVer");
            parsedEntry.setExampleTimeVer(key_ver_string);

            String janString = json.getString("timeVer");
            parsedEntry.setTimeVer(janString);

            String verString = json.getString("ver");
            parsedEntry.setVer(verString);

            JSONArray countryJsonArray = json.getJSONArray("country");
            ArrayList<CountryInfo> country = new ArrayList<CountryInfo>();
            for (int i = 0; i < countryJsonArray.length(); i++) {
                CountryInfo tCountryInfo = new CountryInfo();
                JSONObject cJ = countryJsonArray.getJSONObject(i);
                String countryCode = cJ.getString("countrycode");
                tCountryInfo.setCountryCode(countryCode);

                ArrayList<Rule> dealList = new ArrayList<Rule>();
                JSONArray dealArray = cJ.getJSONArray("deal");
                for (int j = 0; j < dealArray.length(); j++) {
                    Rule tRule = new Rule();
                    JSONObject dealJO = dealArray.getJSONObject(j);
                    String regularExpression = dealJO.getString("regularExpression");
                    tRule.setRegularExpression(regularExpression);
                    String repeat = dealJO.getString("repeat");
                    tRule.setRepeat(repeat);
                    // add rule
                    AddRule addRule = new AddRule();
                    JSONObject addRuleJO = dealJO.getJSONObject("add");
                    String index = addRuleJO.getString("index");
                    addRule.setIndex(index);
                    String addsSring = addRuleJO.getString("addsSring");
                    addRule.setAdds(addsSring);
                    // remove Rule
                    RemoveRule removeRule = new RemoveRule();
                    JSONObject removeRuleJO = dealJO.getJSONObject("remove");
                    index = removeRuleJO.getString("index");
                    removeRule.setIndex(index);
                    String number = removeRuleJO.getString("no");
                    removeRule.setNumber(number);

                    tRule.setAdd(addRule);
                    tRule.setRemove(removeRule);

                    dealList.add(tRule);
                }

                tCountryInfo.setDeal(dealList);

                ArrayList<TypeRule> judgeList = new ArrayList<TypeRule>();
                JSONArray judgeArray = cJ.getJSONArray("judge");
                for (int j = 0; j < judgeArray.length(); j++) {
                    TypeRule tTypeRule = new TypeRule();
                    JSONObject dealJO = judgeArray.getJSONObject(j);
                    String regularExpression = dealJO.getString("regularExpression");
                    tTypeRule.setRegularExpression(regularExpression);
                    String type = dealJO.getString("type");
                    tTypeRule.setType(type);

                    judgeList.add(tTypeRule);
                }

                tCountryInfo.setJudge(judgeList);

                country.add(tCountryInfo);
            }

            parsedEntry.setCountry(country);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogUploader.getInstance(context).reportError("parseJson", dataString, e);
            return null;
        }
        return parsedEntry;
    }

}
