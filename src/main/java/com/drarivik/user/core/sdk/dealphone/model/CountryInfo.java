/*
 * Gson-mapped rules for one country code: a deal list of Rule objects and a judge list of TypeRule
 * objects, each entry carrying its own regular expression string.
 */
package com.drarivik.user.core.sdk.dealphone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class CountryInfo
{

    @Expose
    @SerializedName("countrycode")
    private String countryCode;

    @Expose
    @SerializedName("deal")
    private List<Rule> deal;

    @Expose
    @SerializedName("judge")
    private List<TypeRule> judge;

    /**
     * Gson uses this no-argument constructor, so a JSON object without "deal" or "judge" leaves
     * that list null rather than empty.
     */
    public CountryInfo() {
        this.deal = null;
        this.judge = null;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final List<Rule> getDeal() {
        return this.deal;
    }

    public final List<TypeRule> getJudge() {
        return this.judge;
    }

    public final void setCountryCode(String paramString) {
        this.countryCode = paramString;
    }

    public final void setDeal(List<Rule> paramList) {
        this.deal = paramList;
    }

    public final void setJudge(List<TypeRule> paramList) {
        this.judge = paramList;
    }
}
