package com.drarivik.kbackup.net;

import android.text.TextUtils;

import com.drarivik.common.kinfoc.FileOps;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.net.http.HttpClient2;

import java.io.IOException;

/**
 * @Description: PackageICON下载传输实现.
 */
public final class PackageIconTransfer {

    /* HTTP网络请求 */
    private HttpClient2 httpTransfer = new HttpClient2();

    /**
     * 构造函数
     */
    public PackageIconTransfer() {
    }

    /**
     * 从服务端下载ICON文件并保存
     * @return boolean 下载并保存成功: true  否则 false
     * @param iconUrl -- ICON URL
     * @param savePath 本地存储包ICON文件的绝对路径(Java File路径，包括文件名和格式)
     */
    public boolean downloadAndSave(String iconUrl, String savePath) {
        // Stays false for an empty URL, a failed fetch, an empty body or a write error, so callers
        // cannot tell these cases apart.
        boolean ret = false;

        if (!TextUtils.isEmpty(iconUrl)) {
            // fetchBytes returns null for any non-200 status or empty body, so nothing is written
            // in those cases.
            byte[] fileContent = fetchBytes(iconUrl);
            if (fileContent != null) {
                try {
                    ret = FileOps.writeBytes(savePath, fileContent);
                } catch (IOException e) {
                    KLog.error(KLog.KLogFeature.alone,
                            "PackageIconTransfer.downloadPictureRuleFile(int localVersionCode, String savePath) IOException " + e.getMessage());
                }
            }
        }

        return ret;
    }

    /**
     * 从服务器下载文件并返回byte[]内容
     * @param fileUrl
     * @return byte[] 文件内容
     */
    private byte[] fetchBytes(String fileUrl) {
        HttpResponse2 response = new HttpResponse2();
        // -1 is kept when get throws, so an exception is handled like any non-200 status.
        int statusCode = -1;
        try {
            statusCode = httpTransfer.get(fileUrl, response);
        } catch (Exception e) {
            KLog.error(KLog.KLogFeature.alone,
                    "PackageIconTransfer.getPackageIconFile(String url, String savePath) IOException " + e.getMessage());
        }

        if (statusCode == 200) {
            byte[] fileContent = response.getBody();
            // A 200 response with an empty body also counts as failure, so an empty icon file is
            // never written.
            if (fileContent != null && fileContent.length > 0) {
                return fileContent;
            }
        }
        return null;
    }

}
