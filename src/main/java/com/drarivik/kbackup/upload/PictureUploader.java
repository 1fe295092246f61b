/*
 * Builds the form fields for a picture upload from the current session, the device id and the
 * caller's text, then sends them with the image through HttpUploader.post to the picture upload
 * endpoint and returns its result code. Using a LinkedHashMap keeps the fields in the order they
 * are added.
 */
package com.drarivik.kbackup.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.DeviceUtils;
import com.drarivik.user.core.net.account.SessionInfo;

import java.util.LinkedHashMap;

public final class PictureUploader {
	public static final String PICTURE_UPLOAD_URL = HttpClient2.BASE_URL + "/api/picture/upload";
	
	Context context = null;
	
	public PictureUploader(Context context){
		this.context = context;
	}
	
	public final int upload(String text, String fileName, Uri imageUri) {
		SessionInfo sessionInfo = UserInfo.getInstance(KBackupApplication.mContext).toAccountInfo();
		LinkedHashMap params = new LinkedHashMap();
		// A null or empty token, user, uuid or text is dropped by HttpUploader rather than sent
		// blank.
		params.put("token", sessionInfo.getToken());
		params.put("user", sessionInfo.getUser());
		params.put("channel", "1");
		params.put("uuid", DeviceUtils.getUuid(context));
		params.put("content", text);
		// The EXIF rotation is read only when a file path is given, so an upload from a Uri alone
		// always sends 0.
		params.put("angel", "" + (!TextUtils.isEmpty(fileName) ? BitmapUtil.getExifRotation(fileName) : 0));

		return HttpUploader.post(PICTURE_UPLOAD_URL, params, fileName, imageUri);
	}
}
