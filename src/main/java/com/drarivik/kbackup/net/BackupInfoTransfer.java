/*
 * Holds a context, a new HttpClient2 and the UserInfo obtained for that context, plus quota,
 * backup-versions and latest-show URLs built on HttpClient2.BASE_URL; the constructor sets all
 * three instance fields and the class declares no methods.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.net.http.HttpClient2;

public final class BackupInfoTransfer {
    // HTTP请求的URL
    private static final String quotaUrl = HttpClient2.BASE_URL + "/quota";
    private static final String backupVersionsUrl = HttpClient2.BASE_URL + "/backup-versions";
    private static final String latestShowUrl = HttpClient2.BASE_URL + "/show/latest";
    private Context context = null;
    private HttpClient2 httpClient = null;
    private UserInfo cloudAccount = null;

    public BackupInfoTransfer(Context context) {
        this.context = context;
        this.httpClient = new HttpClient2();

        /*
         * 获取UserInfo
         */
        this.cloudAccount = UserInfo.getInstance(context);
    }

}
