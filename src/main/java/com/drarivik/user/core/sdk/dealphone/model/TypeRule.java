/*
 * Gson-mapped entry of a CountryInfo judge list that pairs a regular expression with a type
 * string. Both are plain strings that stay null when their JSON key is absent, and nothing here
 * compiles the expression.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TypeRule
{

    @Expose
    @SerializedName("regularExpression")
    private String regularExpression;

    @Expose
    @SerializedName("type")
    private String type;

    public final String getRegularExpression() {
        return this.regularExpression;
    }

    public final String getType() {
        return this.type;
    }

    public final void setRegularExpression(String paramString) {
        this.regularExpression = paramString;
    }

    public final void setType(String paramString) {
        this.type = paramString;
    }
}
