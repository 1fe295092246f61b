/*
 * Sends a multipart/form-data POST made of the non-empty text fields and an optional binary part,
 * then parses the response body as JSON and returns its integer "ret". The result is -9 when the
 * URL is empty, when any step throws (the exception is logged), or when "ret" is absent or null.
 * The finally block disconnects and closes every stream that was opened.
 */
package com.drarivik.kbackup.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class HttpUploader {

	public static int post(String url, Map<String, String> params, String fileName, Uri imageUri) {
		int ret = -9;

		if (TextUtils.isEmpty(url)) {
			return ret;
		}

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream inputstream = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 超时设置为60秒
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			// 要上传的内容类型放在请求头里，内容边界发送的时候前面要加2个--
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");
			dos = new DataOutputStream(conn.getOutputStream());
			// 构造参数发送内容
			// 文本内容
			if (params != null) {
				Set<String> s = params.keySet();
				Iterator<String> iter = s.iterator();
				// Fields go out in the map's iteration order, which is insertion order for a
				// LinkedHashMap. Null or empty values are left out entirely. Keys go through
				// writeBytes, which keeps only the low byte of each char, so keys must be ASCII;
				// values are sent as UTF-8.
				while (iter.hasNext()) {
					String key = iter.next();
					String value = params.get(key);
					if (TextUtils.isEmpty(value)) {
						continue;
					}
					dos.writeBytes("-----------7d4a6d158c9" + "\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
					dos.writeBytes("\r\n");
					dos.write(value.getBytes("UTF-8"));
					dos.writeBytes("\r\n");
				}
			}

			// 图片内容
			//先从文件路径读取图片
			// A file path wins over the Uri. With neither, only the text fields are sent.
			if(!TextUtils.isEmpty(fileName)){
				is = new FileInputStream(fileName);
			}else if(imageUri != null){
				is = KBackupApplication.getInstance().getContentResolver().openInputStream(imageUri);
			}
			
			if(is != null){
				dos.writeBytes("-----------7d4a6d158c9" + "\r\n");
				// The part name and filename are fixed whatever the source is called. The data is
				// copied in 1024-byte chunks until read returns -1.
				dos.writeBytes("Content-Disposition: form-data; name=\"" + "image_0" + "\"; filename=\"" + "moment_0.png" + "\"" + "\r\n");
				dos.writeBytes("Content-Type: " + "application/octet-stream");
				// The first CRLF ends the Content-Type header, and the second leaves the blank
				// line that separates the headers from the data.
				dos.writeBytes("\r\n");
				dos.writeBytes("\r\n");
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer, 0, 1024)) != -1) {
					dos.write(buffer, 0, count);
				}
				dos.writeBytes("\r\n");
			}

			// The closing delimiter adds a trailing "--" and marks the end of the body.
			dos.writeBytes("-----------7d4a6d158c9" + "--" + "\r\n");
			dos.flush();

			// This call completes the request; an HTTP error status makes it throw, so the method
			// returns -9.
			inputstream = conn.getInputStream();
			bos = new ByteArrayOutputStream();
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = inputstream.read(buffer, 0, 1024)) != -1) {
				bos.write(buffer, 0, count);
			}

			String response = bos.toString();
			// A body that is not JSON throws here and gives -9. Example: {"ret":0} returns 0,
			// while {"msg":"x"} leaves -9.
			JSONObject ans = new JSONObject(response);
			if (!ans.isNull("ret")) {
				ret = ans.getInt("ret");
			}
		} catch (Exception ex) {
			KLog.error(KLogFeature.moment, "err:   " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			// Errors raised while closing are only printed and never change the return value.
			if (conn != null) {
				conn.disconnect();
			}

			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return ret;
	}

}
