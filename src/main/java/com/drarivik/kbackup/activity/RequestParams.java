package com.drarivik.kbackup.activity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * What a web page of the app's own site may ask the screen for: the user's token and account
 * name, the calling product ("cmb"), the account type, the device id and the entry the screen was
 * opened from.
 */
public final class RequestParams {
    private final Context context;
    private final String token;
    private final String email;
    private final String source;
    private final String userType;
    private final String uniqueId;
    private final String intentAction;

    public RequestParams(Context context, String token, String email, String source,
            String userType, String uniqueId, String intentAction) {
        this.context = context;
        this.token = token;
        this.email = email;
        this.source = source;
        this.userType = userType;
        this.uniqueId = uniqueId;
        this.intentAction = intentAction;
    }

    public String getToken() {
        return token;
    }

    /**
     * The account name.
     */
    public String getEmail() {
        return email;
    }

    public String getSource() {
        return source;
    }

    /**
     * The argument of the page's onGetToken callback, a JSON object such as
     * {"token":"...","name":"a@b.c","source":"cmb","usertype":"google","uniqueid":"...","intent":"5"}.
     * Empty when it cannot be built.
     */
    public String getTokenAndName() {
        try {
            return new JSONStringer()
                    .object()
                    .key("token").value(token)
                    .key("name").value(email)
                    .key("source").value(source)
                    .key("usertype").value(userType)
                    .key("uniqueid").value(uniqueId)
                    .key("intent").value(intentAction)
                    .endObject()
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
