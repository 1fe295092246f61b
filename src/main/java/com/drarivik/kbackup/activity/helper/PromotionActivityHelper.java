/*
 * Two static lookups: the sidebar flag stored in BackupSettings, and the promotion address built
 * from WebUrlHelper and DeviceUtils.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.net.Uri;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.utils.DeviceUtils;

/**
 * 推广活动页：是否显示入口，以及带访问令牌打开的地址
 */
public final class PromotionActivityHelper {

    /**
     * 服务器把该用户设为边栏推广用户时显示入口
     */
    public static boolean shouldShow(Context context) {
        return BackupSettings.getInstance(context).isPromotionSidebar();
    }

    /**
     * 活动页经授权地址打开，带上访问令牌、渠道与设备号
     */
    public static String buildPromotionUrl(Context context, String accessToken) {
        // Only the token is URL-encoded; mcc and the device id are appended as returned. The
        // result has the form authorizeUrl?access_token=…&mcc=…&uuid=….
        return WebUrlHelper.getAuthorizeUrl() + "?access_token=" + Uri.encode(accessToken)
                + "&mcc=" + WebUrlHelper.getMcc(context)
                + "&uuid=" + DeviceUtils.getDeviceIdOrDefault(context);
    }
}
