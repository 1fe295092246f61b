/*
 * Collects device and install facts into package-private fields and sends them as the
 * "cmb_activity" event at most once per day or per version change. Call collectInfo before
 * reportActivity, because reportActivity only reads what collectInfo stored; without it, the
 * defaults are sent. The shared instance is built when the class is first initialized, so the
 * context is whatever KBackupApplication.mContext held at that moment. The last reported day and
 * version name are kept in the "kinfoc" preferences.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.engine.BackupEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * 1. 采集活跃信息
 * 2. 上报活跃信息
 */
public final class ActivityInfoc {

    /**
     * Eagerly created during class initialization, so the constructor's context read happens then,
     * not on first getInstance call.
     */
    public static ActivityInfoc instance = new ActivityInfoc();
    private Context context = null;
    private DeviceInfo config = DeviceInfo.getInstance();

    // info will be collected.
    private boolean initialized = false;
   String model = "";// （机型）
   String brand = "";// （厂商）
   String dpi = "";// （分辨率）
   String imsi = "";// （渠道号 ：如店铺）
   byte net = 0;// （网络接入方式）
   int packageChannel = 0;// （安装包渠道）
   long activeTime = 0;// （活动时间）
   /**
    * Once set to 1 it is never cleared by collectInfo, so it stays 1 for the life of the instance.
    */
   byte hasCm = 0;// 是否安装有旗舰版
   boolean loginState = false;// 是否登录
   boolean trimShortcut = false;// 是否用户删除桌面工具条的快捷方式
   int customVersion = 0;
   private final String cnDataPath = "/data/data/com.cleanmaster.mguard_cn";
   private final String enDataPath = "/data/data/com.cleanmaster.mguard_en";
   private final String baseDataPath = "/data/data/com.cleanmaster.mguard";

    /**
     * @return instance
     */
    public static ActivityInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private ActivityInfoc() {
        context = KBackupApplication.mContext;
    }

    /**
     * 采集
     */
    public final void collectInfo(BackupEngine engine) {
        if (!initialized) {
            initialized = true;
        }
        // Any exception aborts the remaining steps silently; activeTime below is still stamped
        // because it sits outside the try.
        try {
            {
                brand = DeviceInfo.getInstance().getBrand();
            }
            {
                model = DeviceInfo.getInstance().getModel();
            }
            // 分辨率
            {
                dpi = DeviceInfo.getInstance().getScreenResolution(context);
            }
            {
                imsi = ChannelUtils.getChannelId(context);
            } // 渠道号 ：如店铺
            {
                net = DeviceInfo.getInstance().getNetworkType2();
            } // 网络接入方式
            {
                // A non-numeric channel throws NumberFormatException here, which skips the install
                // checks and login state but keeps the values already read.
                packageChannel =
                        Integer.parseInt(ServerInstallReporter.resolveChannel(context));
            } // 安装包渠道

            // Each of the three data directories is checked independently; any one existing sets
            // hasCm to 1.
            File file = new File(cnDataPath);// 是否安装有旗舰版
            if (file.exists()) {
                hasCm = 1;
            }

            file = new File(enDataPath);// en版
            if (file.exists()) {
                hasCm = 1;
            }
            // hasCm基准版
            file = new File(baseDataPath);// data/data版本
            if (file.exists()) {
                hasCm = 1;
            }
            // 是否登录
            if (engine != null) {
                // Left unchanged when engine is null, so a previous call's value is kept.
                loginState = engine.getTotalCount() == 2 ? true : false;
            }

        } catch (Exception e) {
        }

        activeTime = System.currentTimeMillis();
    }

    /**
     * 上报（每天一次，或者app升级后）
     */
    public final void reportActivity() {
        // 如果已经报过了，则不再报了
        long currentTime = System.currentTimeMillis();
        // Truncates epoch milliseconds to the start of the UTC day; 86,400,000 ms per day fits in
        // int. Example: 90,000,000 becomes 86,400,000.
        long currentDay = currentTime - (currentTime % (1000 * 60 * 60 * 24));

        SharedPreferences settings = context.getSharedPreferences("kinfoc", Context.MODE_PRIVATE);
        long refreshDate = settings.getLong("date", 0);
        String activeVersion = settings.getString("active_version", "");
        String currentVersion = ChannelUtils.getVersionName(context);

        // Sends on first run (no stored date), on a new UTC day, or when the version name differs
        // from the one stored at the last send.
        if (0 == refreshDate
                || (currentDay != refreshDate)
                || !currentVersion.equals(activeVersion)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("date", currentDay);
            editor.putString("active_version", currentVersion);
            // The stamp is saved before the event is built, so a second call the same day with the
            // same version skips.
            SharedPrefs.commitEditor(editor);

            Map<String, String> map = new HashMap<String, String>();
            map.put("model", "" + model);
            map.put("brand", "" + brand);
            map.put("dpi", "" + dpi);
            map.put("imsi", "" + imsi);
            map.put("net", "" + net);
            map.put("packagechannel", "" + packageChannel);
            // Reported in seconds, e.g. 1,700,000,123,456 ms becomes 1700000123.
            map.put("activetime", "" + (activeTime / 1000));
            map.put("hascm", "" + hasCm);
            // true is sent as "0", false as "1".
            map.put("login_state", loginState == true ? "" + 0 : "" + 1);
            // false is sent as "1", true as "0".
            map.put("trim_shortcut", trimShortcut == false ? "" + 1 : "" + 0);
            // Carries the version stored by the previous send, which is "" on the first run.
            map.put("pre_ver", activeVersion);
            map.put("custom_version", String.valueOf(customVersion));

            InfocInitializer.report(map, "cmb_activity", true);
        }
    }
}
