package com.drarivik.kbackup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.kbackup.activity.EmailVerifyActivity;

/**
 * Account input checks and the small jumps between the account screens.
 */
public final class IntentHelper {
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;
    private static final int NICKNAME_MAX_LENGTH = 20;

    public static boolean isValidEmail(String email) {
        return StringUtils.isValidEmail(email);
    }

    public static boolean isPasswordLengthValid(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH
                && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * 6 to 20 printable ASCII characters, no spaces.
     */
    public static boolean isValidPassword(String password) {
        return isPasswordLengthValid(password) && !containsIllegalChars(password);
    }

    /**
     * True when any character is outside printable ASCII or is a space.
     */
    public static boolean containsIllegalChars(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= ' ' || c > '~') {
                return true;
            }
        }
        return false;
    }

    public static boolean containsInvalidChar(CharSequence text) {
        return containsIllegalChars(text);
    }

    public static boolean isNicknameValid(String nickname) {
        return nickname != null && nickname.trim().length() > 0 && nickname.length() <= NICKNAME_MAX_LENGTH;
    }

    /**
     * Trimmed and cut to the longest nickname allowed.
     */
    public static String formatNickname(String nickname) {
        String name = nickname == null ? "" : nickname.trim();
        return name.length() > NICKNAME_MAX_LENGTH ? name.substring(0, NICKNAME_MAX_LENGTH) : name;
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivityByClass(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
    }

    /**
     * Starts the intent with the extras of a shortcut launch forwarded, so the next screen can
     * still open the page the shortcut asked for.
     */
    public static void startActivityWithShortcutExtras(Activity activity, Intent intent) {
        if (ActivityUtils.isShortcut(activity.getIntent())) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        activity.startActivity(intent);
    }

    public static void gotoEmailVerify(Activity activity, String email) {
        Intent intent = new Intent(activity, EmailVerifyActivity.class);
        intent.putExtra("extra_user_email", email);
        activity.startActivity(intent);
    }

    /**
     * The file behind a picked or captured picture: the returned data's uri when there is one,
     * else the uri the capture was written to.
     */
    public static String getFilePathFromIntent(Context context, Uri captureUri, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            uri = captureUri;
        }
        return getFilePathFromUri(uri, context);
    }

    /**
     * null when the uri is null or no file can be found for it.
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            path = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return TextUtils.isEmpty(path) ? null : path;
    }
}
