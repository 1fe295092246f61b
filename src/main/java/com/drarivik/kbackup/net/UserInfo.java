/*
 * Keeps the signed-in account's profile, quota, payment and flag values in one "user_info"
 * ConfigPreferences store behind a process-wide singleton. saveAccountInfo writes a whole
 * SessionInfo into the store, and toAccountInfo rebuilds one from it. Before it overwrites the
 * account type and name, saveAccountInfo records the previous values under the pre_* keys. The
 * display name, avatar URL and avatar path go through StringCodec on write and read. Subscription
 * and quota counts carry a write timestamp and are treated as stale after one day;
 * clearUserInfoKeys removes most keys on sign-out, and clearTimestamps forces the one-day checks
 * to fail.
 */
package com.drarivik.kbackup.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.drarivik.kbackup.config.ConfigPreferences;
import com.drarivik.kbackup.config.PrefStore;
import com.drarivik.kbackup.daemon.FileUtil;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.StringCodec;
import com.drarivik.kbackup.utils.StringUtils;
import com.drarivik.user.core.net.account.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public final class UserInfo {

	private static final String KEY_ACCOUNT_NAME = "account_name";
	private static final String KEY_DISPLAY_NAME = "display_name";
	private static final String KEY_ACCOUNT_TYPE = "account_type";
	private static final String KEY_USER_FACE = "user_face";
	private static final String KEY_USER_FACE_PATH = "user_face_path";
	private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_EMAIL_VERIFIED = "user_email_verified";
    private static final String KEY_SPACE_QUOTA = "space_quota";
    private static final String KEY_SPACE_LEFT_SIZE = "space_left_size";
    private static final String KEY_SECURE_KEY = "secure_key";
    private static final String KEY_SPACE_OLD = "space_old";
    private static final String KEY_SPACE_CHANGE = "space_change";
    private static final String KEY_NEW_USER = "new_user";
    private static final String KEY_IS_MOBILE = "is_mobile";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_HAS_PWD = "has_pwd";
    private static final String KEY_PAY_EXPIRE_TIME = "userinfo_pay_expire_time";
    private static final String KEY_PAY_TYPE = "userinfo_pay_type";
    private static final String KEY_PRODUCT_ID = "userinfo_product_id";
    private static final String KEY_SPACE_USED = "userinfo_space_used";
    private static final String KEY_IS_MOBILE_LOGIN = "is_mobile_login";
    private static final String KEY_IS_QUICK_LOGIN = "is_quick_login";
    private static final String KEY_VERSION_TIME = "version_time";
    private static final String KEY_QUOTA_TIME = "quota_time";
    
    private static final String KEY_SHOW_GOOGLE_WALLET_GUIDE_COUNT = "userinfo_show_google_wallet_guide_count";
    private static final String KEY_LAST_TIME_SHOW_GOOGLE_WALLET_GUIDE = "userinfo_last_time_show_google_wallet_guide";
    private static final String KEY_IS_GOOGLE_WALLET_PAY_OUT_TIME = "userinfo_google_wallet_pay_out_time";
    
    private static final String KEY_IS_CHECKED_GOOGLE_WALLET_SUB = "is_checked_google_wallet_sub";
	
	private static final String KEY_ACCOUNT_CHANGE = "account_change";
	private static final String KEY_PRE_EMAIL = "pre_email";
	private static final String KEY_PRE_USER_NAME = "pre_account_name";
	private static final String KEY_PRE_ACCOUNT_TYPE = "pre_account_type";
	
 
	private static final String VALUE_DEFAULT_AVATAR_PATH = "default_avatar_path";
	
	private static final String KEY_SUBS = "subs";
	private static final String KEY_SUBS_TIME = "subs_time";
	
	private static final String KEY_PAID = "paid";
	
	private static final String KEY_SETTING_BACKUP_FAIL = "setting_backup_fail";
	
	private static final String KEY_SELECTED_BACKUP_FAIL = "selected_backup_fail";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms; int arithmetic, which fits without overflow.
	 */
	private static final long ONEDAY_TIME_MS = 1000 * 60 * 60 * 24;
	
    private static final String KEY_IS_GOOGLE_WALLET_DISCOUNT_EXPIRED = "discount_expired";
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static UserInfo instance = null;
	private ConfigPreferences prefs = null;
	
	private UserInfo(Context context) {
		prefs = new ConfigPreferences("user_info", context);
	}
	
	/**
	 * Synchronized so two threads cannot create two stores; only the first caller's context is
	 * used, and later contexts are ignored.
	 */
	public static synchronized UserInfo getInstance(Context context) {
		if (null == instance) {
			instance = new UserInfo(context);
		}
		
		return instance;
	}
	
	public final PrefStore getPrefs() {
		return prefs;
	}
	
	public final int getSubs(){
		return prefs.getInt(KEY_SUBS, 0);
	}
	
	/**
	 * Valid for one day after setSubs. For example, if it was written at 1,000,000 ms, it is still
	 * valid at 87,400,000 ms (difference exactly 86,400,000) and stale 1 ms later. It is never
	 * valid if setSubs was never called, since the start time then defaults to 0.
	 */
	public final boolean isSubsValid() {
		long startTime = prefs.getLong(KEY_SUBS_TIME, 0);
		long curTime = System.currentTimeMillis();
		
		if (curTime - startTime > ONEDAY_TIME_MS) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes the count and its timestamp together, so isSubsValid measures from the latest write.
	 */
	public final void setSubs(int subs) {
		prefs.putInt(KEY_SUBS, subs);
		prefs.putLong(KEY_SUBS_TIME, System.currentTimeMillis());
	}
	
	public final boolean isMobileLogin(){
	    return prefs.getBoolean(KEY_IS_MOBILE_LOGIN, false);
	}
	
	/**
	 * These login-mode flags can only be set to true here; they are reset only by
	 * clearUserInfoKeys.
	 */
	public final void setMobileLogin() {
	    prefs.putBoolean(KEY_IS_MOBILE_LOGIN, true);
	}
	
	public final boolean isQuickLogin(){
        return prefs.getBoolean(KEY_IS_QUICK_LOGIN, false);
    }
    
    public final void setQuickLogin() {
        prefs.putBoolean(KEY_IS_QUICK_LOGIN, true);
    }
	
    public final int getAccountChange() {
        return prefs.getInt(KEY_ACCOUNT_CHANGE, 0);
    }
    
    public final void setAccountChange(int change) {
        prefs.putInt(KEY_ACCOUNT_CHANGE, change);
    }
    
    public final int getAccountType() {
        return prefs.getInt(KEY_ACCOUNT_TYPE, 0);
    }
    
    /**
     * The pre_* values describe the account before the last change and are written by
     * saveAccountInfo. clearUserInfoKeys keeps them, so they stay after sign-out.
     */
    public final String getPreAccountName(){
        return prefs.getString(KEY_PRE_USER_NAME, null);
    }
    
    public final void setPreAccountName(String account){
        prefs.putString(KEY_PRE_USER_NAME, account);
    }
    
    public final String getPreEmail(){
        return prefs.getString(KEY_PRE_EMAIL, null);
    }
    
    public final void setPreEmail(String email){
        prefs.putString(KEY_PRE_EMAIL, email);
    }
    
    public final int getPreAccountType() {
        return prefs.getInt(KEY_PRE_ACCOUNT_TYPE, 0);
    }
    
    public final void setPreAccountType(int type)
    {
        prefs.putInt(KEY_PRE_ACCOUNT_TYPE, type);
    }
    
    public final String getAccountName() {
        return prefs.getString(KEY_ACCOUNT_NAME, null);
    }
    
    /**
     * Stored encoded by StringCodec, so the raw preference is not the display text; use this
     * getter and setDisplayName rather than the store directly.
     */
    public final String getDisplayName() {
        String encodeName = prefs.getString(KEY_DISPLAY_NAME, null);
        return StringCodec.decode(encodeName);
    }
    
    public final void setDisplayName(String displayName) {
        String encodeName = StringCodec.encode(displayName);
        prefs.putString(KEY_DISPLAY_NAME, encodeName);
    }
    
    public final String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }
    
    public final String getSecureKey() {
        return prefs.getString(KEY_SECURE_KEY, null);
    }
    
    public final void setSettingBackupFail(boolean flag) {
        prefs.putBoolean(KEY_SETTING_BACKUP_FAIL, flag);
    }
    
    /**
     * Reads the boolean under whatever key name the caller passes, false when absent.
     */
    public final boolean isSettingBackupFail(String name) {
        return prefs.getBoolean(name, false);
    }
    
    public final void setSelectedBackupFail(boolean flag) {
        prefs.putBoolean(KEY_SELECTED_BACKUP_FAIL, flag);
    }
    
    public final boolean isSelectedBackupFail(String name) {
        return prefs.getBoolean(name, false);
    }
    
    /**
     * Returns null for the default-avatar marker or an empty path; otherwise it decodes the saved
     * file at a target size of 400.
     */
    public final Bitmap getUserFaceBitmap() {
        Bitmap b = null;
        String facePath = getUserFacePath();
        if (!isDefaultAvatar(facePath)) {
            int sqareLen = 400;
            b = BitmapUtil.decodeFileWithSize(facePath, sqareLen);
        }
        
        return b;
    }
    
	/**
	 * The stored avatar URL is StringCodec-encoded by saveAccountInfo and decoded here.
	 */
	public final String getUserFace() {
		String urlWithTimestamp = prefs.getString(KEY_USER_FACE, null);
        String encode = StringCodec.decode(urlWithTimestamp);
        return encode;
    }
	
	public final void setUserFacePath(String path) {
        String encodeName = StringCodec.encode(path);
        prefs.putString(KEY_USER_FACE_PATH, encodeName);
    }
	
	public final String getUserFacePath() {
        String encodeName = prefs.getString(KEY_USER_FACE_PATH, null);
        String dencode = StringCodec.decode(encodeName);
        return dencode;
    }
	
	public final String getUserEmail() {
        return prefs.getString(KEY_USER_EMAIL, null);
    }
	
	public final void setUserEmail(String email) {
	    prefs.putString(KEY_USER_EMAIL, email);
	}
	
	/**
	 * 0 by default; markUserEmailVerified stores 1, and saveAccountInfo stores whatever the
	 * session reports.
	 */
	public final int getUserEmailVerified() {
		return prefs.getInt(KEY_USER_EMAIL_VERIFIED, 0);
    }
	
	public final void markUserEmailVerified() {
        prefs.putInt(KEY_USER_EMAIL_VERIFIED, 1);
    }
	
	/**
	 * Same value as ONEDAY_TIME_MS, 86,400,000 ms.
	 */
	private static final long ONE_DAY_MILLS = 24 * 60 * 60 * 1000;
	
	/**
	 * Same one-day rule as isSubsValid, measured from the last setSpaceQuota; saveAccountInfo
	 * writes the quota without stamping this time.
	 */
	public final boolean isQuotaValid() {
		long startTime = prefs.getLong(KEY_QUOTA_TIME, 0);
		long curTime = System.currentTimeMillis();
		
		if (curTime - startTime > ONE_DAY_MILLS) {
			return false;
		}
		
		return true;
	}
	
	public final long getSpaceQuota() {
		return prefs.getLong(KEY_SPACE_QUOTA, 0);
    }
	
	public final void setSpaceQuota(long quota) {
		prefs.putLong(KEY_SPACE_QUOTA, quota);
		prefs.putLong(KEY_QUOTA_TIME, System.currentTimeMillis());
    }
	
	public final long getSpaceLeftSize() {
        return prefs.getLong(KEY_SPACE_LEFT_SIZE, 0);
    }
    
    public final void setSpaceLeftSize(long size) {
        prefs.putLong(KEY_SPACE_LEFT_SIZE, size);
    }
    
    public final boolean isSpaceChanged() {
        return prefs.getBoolean(KEY_SPACE_CHANGE, false);
    }

    public final long getSpaceOld() {
        return prefs.getLong(KEY_SPACE_OLD, 0);
    }
    
    public final boolean isNewUser() {
        return prefs.getBoolean(KEY_NEW_USER, false);
    }
    
    public final void clearNewUser() {
        prefs.putBoolean(KEY_NEW_USER, false);
    }
    
    /**
     * The flag is stored as the string "1" rather than a boolean, because saveAccountInfo and
     * toAccountInfo pass the session's raw string through the same key.
     */
    public final void markMobile() {
        prefs.putString(KEY_IS_MOBILE, "1");
    }
    
    public final boolean isMobile() {
        String flag = prefs.getString(KEY_IS_MOBILE, null);
        return TextUtils.equals(flag, "1");
    }
    
    public final void setMobile(String mobile) {
        prefs.putString(KEY_MOBILE, mobile);
    }
    
    public final String getMobile() {
        return prefs.getString(KEY_MOBILE, null);
    }
    
    public final void markHasPwd() {
        prefs.putString(KEY_HAS_PWD, "1");
    }
    
    public final boolean hasPwd() {
        String flag = prefs.getString(KEY_HAS_PWD, null);
        return TextUtils.equals(flag, "1");
    }
    
    /**
     * Builds a SessionInfo from stored values. The Sso* fields carry the space used, product id,
     * pay type, pay expiry, mobile flag, mobile number and password flag, in the same pairing that
     * saveAccountInfo reads back.
     */
    public final SessionInfo toAccountInfo() {
    	SessionInfo info = new SessionInfo();
    	info.setResultCode(getAccountType());
    	info.setUser(getAccountName());
    	info.setNickname(getDisplayName());
    	info.setToken(getToken());
    	info.setAvatarUrl(getUserFace());
    	info.setEmail(getUserEmail());
    	info.setEmailValidated(getUserEmailVerified());
    	info.setQuota(getSpaceQuota());
    	info.setLeftSize(getSpaceLeftSize());
    	info.setSecureKey(getSecureKey());
    	info.setOldQuota(getSpaceOld());
    	info.setQuotaChanged(isSpaceChanged());
    	info.setNewUser(isNewUser());
    	info.setSsoExtraLong(prefs.getLong(KEY_SPACE_USED, 0));
    	info.setSsoExtraText(prefs.getString(KEY_PRODUCT_ID, null));
    	info.setSsoLevel(prefs.getInt(KEY_PAY_TYPE, 0));
    	info.setSsoDuration(prefs.getLong(KEY_PAY_EXPIRE_TIME, 0));
    	info.setSsoCode(prefs.getString(KEY_IS_MOBILE, null));
    	info.setSsoSign(getMobile());
    	info.setSsoName(prefs.getString(KEY_HAS_PWD, null));
    	return info;
    }
    
    /**
     * A null session is ignored. Otherwise every session field is written, null values included,
     * so a partial session overwrites previously stored values.
     */
    public final void saveAccountInfo(SessionInfo info) {
    	if (null != info) {
    		int localType = getAccountType();
    		// The previous type is recorded only when it differs, so saving the same account twice
    		// keeps the older pre-type.
    		if (localType != info.getResultCode()) {
    		    setPreAccountType(localType);
    		}
    		
            prefs.putInt(KEY_ACCOUNT_TYPE, info.getResultCode());
            
            String originAccount = getAccountName();
            
            // The previous name is recorded only when one existed and differs from the new one;
            // the first sign-in leaves it untouched.
            if (!StringUtils.isEmpty(originAccount) && !originAccount.equals(info.getUser())) {
                setPreAccountName(originAccount);
            }
            
            prefs.putString(KEY_ACCOUNT_NAME, info.getUser());
            // The user name and type are also written to the .accname.dat file, outside these
            // preferences.
            FileUtil.writeFileString(FileUtil.FILE_DIR, ".accname.dat", new String[] { info.getUser(), String.valueOf(info.getResultCode()) });
            String encodeName = StringCodec.encode(info.getNickname());  
            prefs.putString(KEY_DISPLAY_NAME, encodeName);
            prefs.putString(KEY_TOKEN, info.getToken());
            
            String userFaceUrl = info.getAvatarUrl();
            
            // An empty avatar URL resets the local face path to the default marker, so
            // getUserFaceBitmap returns null. A non-empty URL leaves any existing local path as it
            // was.
            if (TextUtils.isEmpty(userFaceUrl)) {
                String encodePath = StringCodec.encode(VALUE_DEFAULT_AVATAR_PATH);
                prefs.putString(KEY_USER_FACE_PATH, encodePath);
            }
            
            String encodeFacePath = StringCodec.encode(userFaceUrl);
            prefs.putString(KEY_USER_FACE, encodeFacePath);
            prefs.putString(KEY_USER_EMAIL, info.getEmail());
            // The pre-email is overwritten with the current email on every save, unlike the
            // pre-name and pre-type.
            prefs.putString(KEY_PRE_EMAIL, info.getEmail());
            prefs.putInt(KEY_USER_EMAIL_VERIFIED, info.getEmailValidated());
            prefs.putLong(KEY_SPACE_QUOTA, info.getQuota());
            prefs.putLong(KEY_SPACE_LEFT_SIZE, info.getLeftSize());
            prefs.putString(KEY_SECURE_KEY, info.getSecureKey());
            prefs.putLong(KEY_SPACE_OLD, info.getOldQuota());
            prefs.putBoolean(KEY_SPACE_CHANGE, info.isQuotaChanged());
            prefs.putBoolean(KEY_NEW_USER, info.isNewUser());
            prefs.putString(KEY_IS_MOBILE, info.getSsoCode());
            prefs.putString(KEY_MOBILE, info.getSsoSign());
            prefs.putString(KEY_HAS_PWD, info.getSsoName());
            
            long spaceUsed = info.getSsoExtraLong();
            prefs.putLong(KEY_SPACE_USED, spaceUsed);
            
            String prodId = info.getSsoExtraText();
            prefs.putString(KEY_PRODUCT_ID, prodId);
            
            int payType = info.getSsoLevel();
            prefs.putInt(KEY_PAY_TYPE, payType);
            
            long payExpireTime = info.getSsoDuration();
            prefs.putLong(KEY_PAY_EXPIRE_TIME, payExpireTime);
    	}
    	
    }
    
    /**
     * Removes the account, quota, subscription, mobile, payment and login-mode keys. It leaves the
     * pre_* keys, the account-change and paid values, the backup-fail flags and the wallet keys in
     * place.
     */
    public final void clearUserInfoKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add(KEY_ACCOUNT_NAME);
		keys.add(KEY_DISPLAY_NAME);
		keys.add(KEY_ACCOUNT_TYPE);
		keys.add(KEY_USER_FACE);
		keys.add(KEY_TOKEN);
		keys.add(KEY_USER_EMAIL);
		keys.add(KEY_USER_EMAIL_VERIFIED);
		keys.add(KEY_SPACE_QUOTA);
		keys.add(KEY_SPACE_LEFT_SIZE);
		keys.add(KEY_SUBS);
		keys.add(KEY_SECURE_KEY);
		keys.add(KEY_VERSION_TIME);
		keys.add(KEY_QUOTA_TIME);
		keys.add(KEY_SUBS_TIME);
		keys.add(KEY_SPACE_OLD);
		keys.add(KEY_SPACE_CHANGE);
		keys.add(KEY_NEW_USER);
		keys.add(KEY_IS_MOBILE);
		keys.add(KEY_MOBILE);
		keys.add(KEY_HAS_PWD);
		keys.add(KEY_USER_FACE_PATH);
		keys.add(KEY_PAY_EXPIRE_TIME);
		keys.add(KEY_PAY_TYPE);
		keys.add(KEY_PRODUCT_ID);
		keys.add(KEY_SPACE_USED);
		keys.add(KEY_IS_MOBILE_LOGIN);
		keys.add(KEY_IS_QUICK_LOGIN);
		prefs.clearKeys(keys);
	}
	
	/**
	 * With the start times removed, they read as 0, so isSubsValid and isQuotaValid return false
	 * until the values are written again.
	 */
	public final void clearTimestamps() {
		List<String> keys = new ArrayList<String>();
		keys.add(KEY_VERSION_TIME);
		keys.add(KEY_QUOTA_TIME);
		keys.add(KEY_SUBS_TIME);
		prefs.clearKeys(keys);
	}

	/**
	 * Always false.
	 */
	public static boolean isEnabled() {
		return false;
	}
	
    /**
     * True for null, empty, or the marker saveAccountInfo writes when the session has no avatar
     * URL.
     */
    public static boolean isDefaultAvatar(String path){
        return TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path) && TextUtils.equals(path, VALUE_DEFAULT_AVATAR_PATH));
    }
    
    /**
     * Five or more counts as enough; the count comes from getSubs and is not checked for staleness
     * here.
     */
    public final boolean hasEnoughSubs() {
        return (getSubs() >= 5);
    }

    public final void setPaid(int paid) {
        prefs.putInt(KEY_PAID, paid);
    }
    
    /**
     * Only a stored 1 counts as paid; any other number, including the default 0, does not.
     */
    public final boolean isPaid() {
        return (prefs.getInt(KEY_PAID, 0) == 1);
    }
    
    public final void setDiscountExpired(int expired) {
        prefs.putInt(KEY_IS_GOOGLE_WALLET_DISCOUNT_EXPIRED, expired);
    }
    
    public final boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }
    
    /**
     * Falls back to the account name when the decoded display name is null or empty.
     */
    public final String getDisplayOrAccountName(){
        String display = getDisplayName();
        
        if(TextUtils.isEmpty(display)){
            return getAccountName();
        }
        
        return display;
    }

    public final void setGoogleWalletPayOut(boolean isPayOut) {
        prefs.putBoolean(KEY_IS_GOOGLE_WALLET_PAY_OUT_TIME, isPayOut);
    }
    
    public final boolean isGoogleWalletPayOut() {
        return prefs.getBoolean(KEY_IS_GOOGLE_WALLET_PAY_OUT_TIME, false);
    }
    
    public final int getGoogleWalletGuideCount() {
        return prefs.getInt(KEY_SHOW_GOOGLE_WALLET_GUIDE_COUNT, 0);
    }
    
    public final void setGoogleWalletGuideCount(int count) {
        prefs.putInt(KEY_SHOW_GOOGLE_WALLET_GUIDE_COUNT, count);
    }
    
    public final long getGoogleWalletGuideTime() {
        return prefs.getLong(KEY_LAST_TIME_SHOW_GOOGLE_WALLET_GUIDE, 0);
    }
    
    public final void setGoogleWalletGuideTime(long time) {
        prefs.putLong(KEY_LAST_TIME_SHOW_GOOGLE_WALLET_GUIDE, time);
    }
    
    public final boolean isGoogleWalletSubChecked() {
        return prefs.getBoolean(KEY_IS_CHECKED_GOOGLE_WALLET_SUB, false);
    }
    
    public final void setGoogleWalletSubChecked(boolean checked) {
        prefs.putBoolean(KEY_IS_CHECKED_GOOGLE_WALLET_SUB, checked);
    }
    
}
