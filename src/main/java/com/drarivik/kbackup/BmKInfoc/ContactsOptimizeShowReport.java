/*
 * Describes one showing of the contacts-optimize screen. The constructor fixes the page source and
 * the show flag, and the setters fill in four duplicate and invalid counts.
 * reportContactsOptimizeShow sends them with a seconds timestamp as a "cmb_contactsoptimize_show"
 * event. Fields are not reset after reporting, so a reused object sends the same counts again.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class ContactsOptimizeShowReport {
    
    private byte pageSource;//界面来源
    private byte pageShow;//弹窗展示
    private int duplicateName;//存在重名的请求数
    private int duplicateNumber;//存在重号的请求数
    private int duplicateEmail;//存在重Email的请求数
    private int invalidContacts;//存在无效联系人的请求数
    
    public ContactsOptimizeShowReport(byte pageSource, byte pageShow) {
        this.pageSource = pageSource;
        this.pageShow = pageShow;
    }
    
    public void setDuplicateName(int duplicateName) {
        this.duplicateName = duplicateName;
    }

    public void setDuplicateNumber(int duplicateNumber) {
        this.duplicateNumber = duplicateNumber;
    }

    public void setDuplicateEmail(int duplicateEmail) {
        this.duplicateEmail = duplicateEmail;
    }

    public void setInvalidContacts(int invalidContacts) {
        this.invalidContacts = invalidContacts;
    }

    /**
     * Counts that were never set are sent as 0, Java's default for int fields. The timestamp is
     * taken fresh on each call.
     */
    public void reportContactsOptimizeShow() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uptime2", "" + System.currentTimeMillis() / 1000);
        map.put("page_source", "" + pageSource);
        map.put("page_show", "" + pageShow);
        map.put("duplicate_name", "" + duplicateName);
        map.put("duplicate_number", "" + duplicateNumber);
        map.put("duplicate_email", "" + duplicateEmail);
        map.put("invalid_contacts", "" + invalidContacts);
        InfocInitializer.report(map, "cmb_contactsoptimize_show", false);
    }   
}
