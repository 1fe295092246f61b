/*
 * Parses the country resource once into a static list and answers lookups against it: the default
 * country, a country's index and the ISO code for a dialing code. getCountryCodes returns a new
 * list each time, but the CountryCode objects in it are shared. A field changed on one object is
 * therefore seen by every caller.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 国家与电话区号列表，读自 R.array.country_code（每项 "ISO,区号,英文名,号码示例,再次取验证码的方式"）
 */
public final class CountryCodeHelper {

    /**
     * 一个国家：ISO 代码、电话区号与名称，可随 Intent 传递
     */
    public static final class CountryCode implements Serializable {
        private static final long serialVersionUID = 1L;

        /** ISO 国家代码，如 "CN" */
        public String code = "";
        /** 电话区号，如 86 */
        public int dialCode;
        /** 英文名 */
        public String name = "";
        /** 当前界面语言的国家名 */
        public String localName = "";
        /** 列表中按首字母分组时该组第一项的标题，其余为空 */
        public String title = "";
        /** 号码格式示例，没有时为空 */
        public String formatExample;
        /** 取验证码的方式，没有时为空 */
        public String requireCodeType;
    }

    /**
     * Null until the first getCountryCodes call, then kept for the process; localName uses the
     * default locale of that first call.
     */
    private static List<CountryCode> countryCodes = null;

    /**
     * 国家列表，按英文名的顺序；列表读一次后缓存，每次返回一份副本
     */
    public static synchronized List<CountryCode> getCountryCodes(Context context) {
        if (countryCodes == null) {
            List<CountryCode> list = new ArrayList<CountryCode>();
            String[] items = context.getResources().getStringArray(R.array.country_code);
            String lastLetter = "";
            for (String item : items) {
                // Items with fewer than three comma-separated fields are skipped. String.split
                // drops trailing empty fields, so an empty fifth field leaves requireCodeType
                // null.
                String[] parts = item.split(",");
                if (parts.length < 3) {
                    continue;
                }
                CountryCode country = new CountryCode();
                country.code = parts[0].trim();
                // A dial code that is not a number is stored as 0.
                country.dialCode = toInt(parts[1]);
                country.name = parts[2].trim();
                if (parts.length > 3) {
                    country.formatExample = parts[3].trim();
                }
                if (parts.length > 4) {
                    country.requireCodeType = parts[4].trim();
                }
                country.localName = new Locale("", country.code).getDisplayCountry();
                // A title is set only when the first letter changes from the previous item, so the
                // resource order decides the groups. For "Albania", "Algeria", "Belgium" the
                // titles are "A", "", "B"; an empty name gives no title.
                String letter = country.name.length() > 0 ? country.name.substring(0, 1).toUpperCase(Locale.US) : "";
                if (!letter.equals(lastLetter)) {
                    country.title = letter;
                    lastLetter = letter;
                }
                list.add(country);
            }
            countryCodes = list;
        }
        // A copy, so callers may reorder or shrink their list without touching the cache.
        return new ArrayList<CountryCode>(countryCodes);
    }

    /**
     * 默认国家：上次选择的，否则为 SIM 卡或系统语言的国家，都没有时为第一项
     */
    public static CountryCode getCountryCode(Context context) {
        List<CountryCode> list = getCountryCodes(context);
        int index = BackupPrefs.getInstance(context).getLastSelectedCountryCodeIndex();
        // Only a saved index from 1 to size - 1 is used; any other value goes on to the SIM and
        // locale lookup.
        if (index > 0 && index < list.size()) {
            return list.get(index);
        }
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The SIM country comes back in lower case, such as "cn", hence the equalsIgnoreCase
            // below.
            iso = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        for (CountryCode country : list) {
            if (country.code.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        // When nothing matches, the first item is used; with no usable items this get throws
        // IndexOutOfBoundsException.
        return list.get(0);
    }

    /**
     * 该国家在列表中的位置，按 ISO 代码比较，找不到时为 0
     */
    public static int indexOf(Context context, CountryCode country) {
        List<CountryCode> list = getCountryCodes(context);
        for (int i = 0; i < list.size(); i++) {
            // Case-sensitive here; the result is 0 both for the first item and for no match.
            if (list.get(i).code.equals(country.code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 上次成功发送验证码时保存的区号
     */
    public static String getPrefsCode(Context context) {
        return BackupSettings.getInstance(context).getBindPhoneCountryCode();
    }

    /**
     * 区号对应国家的 ISO 代码（发送验证码的 geo），如 "86" 为 "CN"；没有对应国家时为空串
     */
    public static String getRawCode(Context context, String dialCode) {
        // The first item with that dial code wins. An empty or non-numeric dialCode becomes 0 and
        // matches only an item whose own code parsed as 0.
        int code = toInt(dialCode);
        for (CountryCode country : getCountryCodes(context)) {
            if (country.dialCode == code) {
                return country.code;
            }
        }
        return "";
    }

    /**
     * 数字串转为整数，如 "86" 为 86；空或不是数字时为 0
     */
    public static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 86 " gives 86; a value too large for int throws
            // and returns 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
