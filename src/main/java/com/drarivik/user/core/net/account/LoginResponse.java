/*
 * Holds the fields parsed from a login or user-info reply; as a RecordInfo its id carries the
 * server's error code and its name the error message. ResponseParser fills it, AccountApi sets the
 * user from the request, and SessionInfo.applyUserInfo copies every field into the session.
 */
package com.drarivik.user.core.net.account;

import com.drarivik.user.core.net.model.RecordInfo;

public final class LoginResponse extends RecordInfo {
    private String token = null;

    private String user = null;

    private String avatarUrl = null;

    private String nickname = null;

    private String email = null;

    /**
     * Kept as the server's integer value; stays 0 when the reply omits "email_validated" or it is
     * null.
     */
    private int emailValidated = 0;

    /**
     * Quota and left size stay 0 when the reply omits the keys or sends null.
     */
    private long quota = 0;

    private long leftSize = 0;

    private String secureKey = null;

    private long oldQuota = 0L;

    private boolean quotaChanged = false;

    private boolean newUser = false;

    public void setEmail(String paramString) {
        this.email = paramString;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmailValidated(int paramInt) {
        this.emailValidated = paramInt;
    }

    public int getEmailValidated() {
        return this.emailValidated;
    }

    public void setToken(String paramString) {
        this.token = paramString;
    }

    public String getToken() {
        return this.token;
    }

    public void setUser(String paramString) {
        this.user = paramString;
    }

    public String getUser() {
        return this.user;
    }

    public void setAvatarUrl(String paramString) {
        this.avatarUrl = paramString;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setNickname(String paramString) {
        this.nickname = paramString;
    }

    public String getNickname() {
        return this.nickname;
    }

    /**
     * Returned boxed; SessionInfo.applyUserInfo unboxes it into a primitive field.
     */
    public Long getQuota() {
        return Long.valueOf(this.quota);
    }

    public void setQuota(long paramLong) {
        this.quota = paramLong;
    }

    public Long getLeftSize() {
        return Long.valueOf(this.leftSize);
    }

    public void setLeftSize(long paramLong) {
        this.leftSize = paramLong;
    }

    public void setSecureKey(String paramString) {
        this.secureKey = paramString;
    }

    public String getSecureKey() {
        return this.secureKey;
    }

    public long getOldQuota() {
        return this.oldQuota;
    }

    public void setOldQuota(long paramLong) {
        this.oldQuota = paramLong;
    }

    public boolean isQuotaChanged() {
        return this.quotaChanged;
    }

    public void setQuotaChanged(boolean paramBoolean) {
        this.quotaChanged = paramBoolean;
    }

    public boolean isNewUser() {
        return this.newUser;
    }

    public void setNewUser(boolean paramBoolean) {
        this.newUser = paramBoolean;
    }
}
