/*
 * Keeps a Context and a new HttpClient2 next to the recover-apply endpoint address formed from
 * HttpClient2.BASE_URL.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

import com.drarivik.kbackup.net.http.HttpClient2;

public final class RecoverApplyClient
{
    private static final String RECOVER_APPLY_URL = HttpClient2.BASE_URL + "/recover/apply";
    private Context context;
    private HttpClient2 httpClient;

    public RecoverApplyClient(Context context)
    {
        this.context = null;
        httpClient = null;
        this.context = context;
        httpClient = new HttpClient2();
    }
}
