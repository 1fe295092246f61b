/*
 * Turns the JSON text of a login or user-info reply into a LoginResponse, reading the "error" code
 * first and the session fields only when that code is 0. Keys that are absent or null leave the
 * matching field at its default, while a failed parse is logged and returns whatever had been
 * filled so far. AccountApi creates an instance before each call, but the parsing method is static
 * and does not use it.
 */
package com.drarivik.user.core.net.account;

import com.drarivik.user.core.net.model.RecordInfo;
import com.drarivik.user.log.Log2;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseParser {
    final AccountApi api;

    private ResponseParser(AccountApi api) {
        this.api = api;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ResponseParser(AccountApi api, byte marker) {
        this(api);
    }

    public static RecordInfo parseLoginResponse(String responseBodyText) {
        LoginResponse item = new LoginResponse();
        try {
            JSONObject responseJson = new JSONObject(responseBodyText);
            int error = responseJson.getInt("error");
            item.setId(error);

            // On a non-zero error only "message" is read and stored as the item's name; none of
            // the session fields are set.
            if (error != 0) {
                String message = responseJson.getString("message");
                item.setName(message);
            } else {
                // "token" is required: if it is missing, getString throws, so the item keeps id 0
                // with a null token and none of the fields below are read.
                String accessToken = responseJson.getString("token");
                item.setToken(accessToken);

                // Each optional key is read only if present and non-null, so an omitted key keeps
                // the LoginResponse default (null, 0 or false).
                if (!responseJson.isNull("avatar_url")) {
                    String avatarUrl = responseJson.optString("avatar_url", null);
                    item.setAvatarUrl(avatarUrl);
                }

                if (!responseJson.isNull("nickname")) {
                    String nickname = responseJson.optString("nickname", null);
                    item.setNickname(nickname);
                }

                if (!responseJson.isNull("email")) {
                    String email = responseJson.optString("email", null);
                    item.setEmail(email);
                }

                if (!responseJson.isNull("email_validated")) {
                    int emailValidated = responseJson.optInt("email_validated", 0);
                    item.setEmailValidated(emailValidated);
                }

                if (!responseJson.isNull("quota")) {
                    long quota = responseJson.optLong("quota");
                    item.setQuota(quota);
                }

                if (!responseJson.isNull("left_size")) {
                    long leftSize = responseJson.optLong("left_size");
                    item.setLeftSize(leftSize);
                }

                if (!responseJson.isNull("secure_key")) {
                    String secureKey = responseJson.optString("secure_key", null);
                    item.setSecureKey(secureKey);
                }

                // getBoolean fails on a value that is not a boolean, which skips every field after
                // this one.
                if (!responseJson.isNull("quota_changed")) {
                    boolean quotaChanged = responseJson.getBoolean("quota_changed");
                    item.setQuotaChanged(quotaChanged);
                }

                if (!responseJson.isNull("old_quota")) {
                    long oldQuota = responseJson.getLong("old_quota");
                    item.setOldQuota(oldQuota);
                }

                if (!responseJson.isNull("is_new_user")) {
                    boolean isNewUser = responseJson.getBoolean("is_new_user");
                    item.setNewUser(isNewUser);
                }
            }
        } catch (JSONException e) {
            // Any JSON failure ends parsing here; the item is returned with the fields set up to
            // that point.
            String message = e.getMessage();
            Log2.error("login", "e =" + message);
        }

        return item;
    }
}
