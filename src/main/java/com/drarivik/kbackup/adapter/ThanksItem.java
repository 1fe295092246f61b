/*
 * Holds one country and names pair. Concatenating with "" in the constructor means a null argument
 * is stored as the text "null", never as null.
 */
package com.drarivik.kbackup.adapter;

public final class ThanksItem {
    public String country;
    public String names;

    public ThanksItem(String countryCode, String contributorNames) {
        this.country = "" + countryCode;
        this.names = "" + contributorNames;
    }
}
