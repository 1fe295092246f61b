/*
 * Holds one phone-case query result, with status -1 and empty strings until
 * PhoneCaseApi.queryPhoneCase parses a reply and sets status to 0.
 */
package com.drarivik.kbackup.net;

public final class PhoneCaseInfo {
    final PhoneCaseApi owner;
    public String  md5;
    public int     status;
    public String  brand;
    public String  url;
    
    public PhoneCaseInfo(PhoneCaseApi owner) {
        this.owner = owner;
        this.md5 = "";
        this.status = -1;
        this.brand = "";
        this.url = "";
    }
}
