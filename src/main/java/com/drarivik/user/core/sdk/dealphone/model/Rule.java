/*
 * Gson-mapped entry of a CountryInfo deal list: a regular expression string, a repeat string, and
 * two nested objects, AddRule and RemoveRule, each decoded from its own JSON sub-object. Any of
 * the four stays null when its key is absent, so readers must check each one before use.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Rule
{

    @Expose
    @SerializedName("add")
    private AddRule add;

    /**
     * Kept as a raw string; nothing in this class compiles or validates it.
     */
    @Expose
    @SerializedName("regularExpression")
    private String regularExpression;

    @Expose
    @SerializedName("remove")
    private RemoveRule remove;

    @Expose
    @SerializedName("repeat")
    private String repeat;

    public final AddRule getAdd() {
        return this.add;
    }

    public final String getRegularExpression() {
        return this.regularExpression;
    }

    public final RemoveRule getRemove() {
        return this.remove;
    }

    public final String getRepeat() {
        return this.repeat;
    }

    public final void setAdd(AddRule paramAddRule) {
        this.add = paramAddRule;
    }

    public final void setRegularExpression(String paramString) {
        this.regularExpression = paramString;
    }

    public final void setRemove(RemoveRule paramRemoveRule) {
        this.remove = paramRemoveRule;
    }

    public final void setRepeat(String paramString) {
        this.repeat = paramString;
    }
}
