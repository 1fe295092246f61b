/*
 * Runs upload and ranged-download requests on one HttpClient2 per helper. Each call creates its
 * own HttpResponse2, closes it after the client returns, and hands back only the client's integer
 * result.
 */
package com.drarivik.kbackup.net.d.task;

import com.drarivik.kbackup.net.HttpResponse2;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.net.request.RangedRequest;
import com.drarivik.kbackup.net.request.UploadRequest;

public final class TransferHelper {
    private HttpClient2 httpClient = new HttpClient2();

    public final int execute(UploadRequest request) {
        HttpResponse2 response = new HttpResponse2(1);
        int ret = httpClient.uploadObject(request, response);
        response.close();
        return ret;
    }

    public final int execute(RangedRequest request) {
        HttpResponse2 response = new HttpResponse2(1);
        int ret = httpClient.downloadRange(request, response);
        response.close();
        return ret;
    }
}
