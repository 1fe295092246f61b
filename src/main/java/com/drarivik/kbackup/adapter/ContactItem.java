/*
 * One contact's fields, read by ContactDetailAdapter; favorite defaults to false.
 */
package com.drarivik.kbackup.adapter;

public final class ContactItem extends DetailItem {
    public boolean favorite = false;
    public String name;
    public String number;
    public String photoPath;
    public String alternateNumber;
}
