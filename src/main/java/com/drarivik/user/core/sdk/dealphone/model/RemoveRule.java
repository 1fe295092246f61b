/*
 * Gson-mapped pair of strings, an index and a number, decoded from the object under a Rule's
 * "remove" key.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RemoveRule
{

    @Expose
    @SerializedName("index")
    private String index;

    /**
     * Filled from the JSON key "no", so renaming the field keeps the mapping, but changing the
     * annotation value breaks it.
     */
    @Expose
    @SerializedName("no")
    private String number;

    public final String getIndex() {
        return this.index;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setIndex(String paramString) {
        this.index = paramString;
    }

    public final void setNumber(String paramString) {
        this.number = paramString;
    }
}
