/*
 * Keeps the process-wide current SessionInfo behind a lazily created singleton and exposes
 * read-only views of it. setProfile replaces the held reference, and every getter tolerates a null
 * profile by returning null, or 0 for the result code. The avatar getter URL-decodes the stored
 * avatar URL and then loads a scaled bitmap from it.
 */
package com.drarivik.user.core.net.account;

import android.graphics.Bitmap;

import com.drarivik.user.core.util.BitmapLoader;

import java.net.URLDecoder;

public final class AccountManager3 {
    private static AccountManager3 instance = null;

    private AccountManager3() {
    }

    private SessionInfo profile = new SessionInfo();

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized AccountManager3 getInstance() {
        if (instance == null)
            instance = new AccountManager3();
        return instance;
    }

    /**
     * Returns the int that applyUserInfo or applySsoInfo stored in the profile, which those
     * methods take from their caller, not from an HTTP status.
     */
    public final int getResultCode() {
        int resultCode;
        if (this.profile == null)
            resultCode = 0;
        else
            resultCode = this.profile.getResultCode();
        return resultCode;
    }

    public final String getUser() {
        String str;
        if (this.profile == null)
            str = null;
        else
            str = this.profile.getUser();
        return str;
    }

    public final String getNickname() {
        String str;
        if (this.profile == null)
            str = null;
        else
            str = this.profile.getNickname();
        return str;
    }

    public final String getToken() {
        String str;
        if (this.profile == null)
            str = null;
        else
            str = this.profile.getToken();
        return str;
    }

    public final String getEmail() {
        String email;
        if (this.profile == null) {
            email = null;
        } else {
            email = this.profile.getEmail();
        }
        return email;
    }

    public final Bitmap getAvatar() {
        Bitmap avatarBitmap = null;
        String avatarUrl = getDecodedAvatarUrl();
        if (avatarUrl != null)
            avatarBitmap = BitmapLoader.loadScaledBitmap(avatarUrl, 400);
        return avatarBitmap;
    }

    /**
     * A decoding failure is swallowed and the stored value is returned undecoded; a null profile
     * gives null, in which case getAvatar loads nothing.
     */
    private String getDecodedAvatarUrl() {
        String stringWithinUrl = null;
        if (this.profile == null)
            stringWithinUrl = null;
        else {
            stringWithinUrl = this.profile.getAvatarUrl();
            try {
                stringWithinUrl = URLDecoder.decode(stringWithinUrl, "utf-8");
            } catch (Exception e) {
            }
        }
        return stringWithinUrl;
    }

    public final void setProfile(SessionInfo paramNewAccountProfile) {
        this.profile = paramNewAccountProfile;
    }
}
