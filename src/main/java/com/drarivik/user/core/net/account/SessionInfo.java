/*
 * Holds the state of the signed-in session: identity, token, avatar, email status, storage quota
 * and a set of SSO-related values. applyUserInfo fills it from a LoginResponse and applySsoInfo
 * from a UserInfo; both overwrite every non-SSO field and do nothing when given null. The
 * remaining members are plain setters and getters, and AccountManager3 reads the current instance
 * through its getters.
 */
package com.drarivik.user.core.net.account;

import android.text.TextUtils;

public final class SessionInfo {
    /**
     * Holds the int argument passed to applyUserInfo or applySsoInfo; in AccountApi.loginWithSso
     * that argument is the SSO login type.
     */
    private int resultCode;

    private String user;

    private String nickname;

    private String token;

    private String avatarUrl;

    private int emailValidated;

    private String email;

    private long quota;

    private long leftSize;

    private String secureKey;

    private long oldQuota;

    private boolean quotaChanged;

    private boolean newUser;

    /**
     * ssoLevel, ssoDuration, ssoExtraLong and ssoExtraText are written only through their setters;
     * neither apply method touches them, so they keep earlier values across a new login.
     */
    private int ssoLevel;

    private long ssoDuration;

    private long ssoExtraLong;

    private String ssoExtraText;

    private String ssoCode;

    private String ssoSign;

    private String ssoName;

    /**
     * Overwrites the result code, identity, token, avatar, email and quota fields from the
     * response and leaves the SSO fields unchanged. The nickname falls back to paramString when
     * the response's nickname is null or empty: with an empty reply nickname and paramString
     * "Ann", the stored nickname is "Ann".
     */
    public final void applyUserInfo(LoginResponse paramLoginResponse,
            String paramString, int paramInt) {
        if (paramLoginResponse != null) {
            this.resultCode = paramInt;
            this.user = paramLoginResponse.getUser();
            if (!TextUtils.isEmpty(paramLoginResponse.getNickname()))
                paramString = paramLoginResponse.getNickname();
            this.nickname = paramString;
            this.token = paramLoginResponse.getToken();
            // Both branches of the conditional give the same value, so the avatar URL is copied
            // as-is, including null.
            String str = paramLoginResponse.getAvatarUrl() == null ? null
                    : paramLoginResponse.getAvatarUrl();
            this.avatarUrl = str;
            this.email = paramLoginResponse.getEmail();
            this.emailValidated = paramLoginResponse.getEmailValidated();
            // The response returns a boxed Long, which is unboxed here.
            this.quota = paramLoginResponse.getQuota();
            this.leftSize = paramLoginResponse.getLeftSize();
            this.secureKey = paramLoginResponse.getSecureKey();
            this.oldQuota = paramLoginResponse.getOldQuota();
            this.quotaChanged = paramLoginResponse.isQuotaChanged();
            this.newUser = paramLoginResponse.isNewUser();
        }
    }

    /**
     * Fills the session from an SSO UserInfo: the phone number becomes the user and the SSO token
     * the token. The nickname falls back to paramString1 when the UserInfo's nickname is null or
     * empty, and the avatar URL falls back to paramString2.
     */
    public final void applySsoInfo(UserInfo paramSsoUserInfo, String paramString1,
            String paramString2, int paramInt) {
        if (paramSsoUserInfo != null) {
            this.resultCode = paramInt;
            this.user = paramSsoUserInfo.getPhoneNumber();
            if (!TextUtils.isEmpty(paramSsoUserInfo.getNickname()))
                paramString1 = paramSsoUserInfo.getNickname();
            this.nickname = paramString1;
            this.token = paramSsoUserInfo.getSsoToken();
            // The avatar fallback applies only when the value is null, so an empty string is kept,
            // whereas the nickname above falls back on an empty value as well.
            if (paramSsoUserInfo.getAvatarUrl() != null)
                paramString2 = paramSsoUserInfo.getAvatarUrl();
            this.avatarUrl = paramString2;
            this.email = paramSsoUserInfo.getEmail();
            this.emailValidated = paramSsoUserInfo.getEmailValidated();
            this.quota = paramSsoUserInfo.getQuota();
            this.leftSize = paramSsoUserInfo.getLeftSize();
            this.secureKey = paramSsoUserInfo.getSecureKey();
            this.newUser = paramSsoUserInfo.isNewUser();
            this.quotaChanged = paramSsoUserInfo.isQuotaChanged();
            this.oldQuota = paramSsoUserInfo.getOldQuota();
            // These three SSO fields are filled from getIsMobile, getMobile and getHasPwd
            // respectively; the other four SSO fields are left unchanged.
            this.ssoCode = paramSsoUserInfo.getIsMobile();
            this.ssoSign = paramSsoUserInfo.getMobile();
            this.ssoName = paramSsoUserInfo.getHasPwd();
        }
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final void setResultCode(int paramInt) {
        this.resultCode = paramInt;
    }

    public final void setQuota(long paramLong) {
        this.quota = paramLong;
    }

    public final void setQuotaChanged(boolean paramBoolean) {
        this.quotaChanged = paramBoolean;
    }

    public final String getUser() {
        return this.user;
    }

    public final void setUser(String paramString) {
        this.user = paramString;
    }

    public final void setNewUser(boolean paramBoolean) {
        this.newUser = paramBoolean;
    }

    public final void setEmailValidated(int paramInt) {
        this.emailValidated = paramInt;
    }

    public final void setLeftSize(long paramLong) {
        this.leftSize = paramLong;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String paramString) {
        this.nickname = paramString;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String paramString) {
        this.token = paramString;
    }

    public final void setSsoLevel(int paramInt) {
        this.ssoLevel = paramInt;
    }

    public final void setOldQuota(long paramLong) {
        this.oldQuota = paramLong;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final void setAvatarUrl(String paramString) {
        this.avatarUrl = paramString;
    }

    public final void setSsoExtraLong(long paramLong) {
        this.ssoExtraLong = paramLong;
    }

    public final void setEmail(String paramString) {
        this.email = paramString;
    }

    public final void setSsoDuration(long paramLong) {
        this.ssoDuration = paramLong;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setSecureKey(String paramString) {
        this.secureKey = paramString;
    }

    public final int getEmailValidated() {
        return this.emailValidated;
    }

    public final void setSsoExtraText(String paramString) {
        this.ssoExtraText = paramString;
    }

    public final long getQuota() {
        return this.quota;
    }

    public final void setSsoCode(String paramString) {
        this.ssoCode = paramString;
    }

    public final long getLeftSize() {
        return this.leftSize;
    }

    public final void setSsoSign(String paramString) {
        this.ssoSign = paramString;
    }

    public final String getSecureKey() {
        return this.secureKey;
    }

    public final void setSsoName(String paramString) {
        this.ssoName = paramString;
    }

    public final long getOldQuota() {
        return this.oldQuota;
    }

    public final boolean isQuotaChanged() {
        return this.quotaChanged;
    }

    public final boolean isNewUser() {
        return this.newUser;
    }

    public final long getSsoExtraLong() {
        return this.ssoExtraLong;
    }

    public final String getSsoExtraText() {
        return this.ssoExtraText;
    }

    public final int getSsoLevel() {
        return this.ssoLevel;
    }

    public final long getSsoDuration() {
        return this.ssoDuration;
    }

    public final String getSsoCode() {
        return this.ssoCode;
    }

    public final String getSsoSign() {
        return this.ssoSign;
    }

    public final String getSsoName() {
        return this.ssoName;
    }
}
