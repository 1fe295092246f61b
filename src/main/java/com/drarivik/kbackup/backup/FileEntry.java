/*
 * Keeps one text message as six strings. Each string can be reached under its own name and also
 * under a positional alias, first to fifth plus location. The aliases read and write the same
 * fields, so both naming schemes always agree. The size is a fixed figure, and toString joins
 * three of the fields.
 */
package com.drarivik.kbackup.backup;

/**
 * One text message: the contact name, address, date, type, body and read flag, all kept as the
 * text the message store gives. The key comes from CloudItem.
 */
public final class FileEntry extends CloudItem {
    /**
     * Fields start as empty strings, but the setters store null unchanged when given it.
     */
    private String name = "";
    private String address = "";
    private String date = "";
    private String type = "";
    private String body = "";
    private String read = "";

    /**
     * getFirst and setFirst reach the name field directly, while the other aliases forward to the
     * named accessors.
     */
    public final String getFirst() {
        return this.name;
    }

    public final void setFirst(String name) {
        this.name = name;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getSecond() {
        return getAddress();
    }

    public final void setSecond(String address) {
        setAddress(address);
    }

    public final String getDate() {
        return this.date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getThird() {
        return getDate();
    }

    public final void setThird(String date) {
        setDate(date);
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getFourth() {
        return getType();
    }

    public final void setFourth(String type) {
        setType(type);
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getFifth() {
        return getBody();
    }

    public final void setFifth(String body) {
        setBody(body);
    }

    public final String getRead() {
        return this.read;
    }

    public final void setRead(String read) {
        this.read = read;
    }

    /**
     * The location alias reads and writes the read field, not a separate place value.
     */
    public final String getLocation() {
        return getRead();
    }

    public final void setLocation(String read) {
        setRead(read);
    }

    @Override
    public final String toString() {
        // The three fields are joined with two tabs between each; address "555", date "170" and
        // body "hi" give "555\t\t170\t\thi", and a null field prints as "null".
        return this.address + "\t\t" + this.date + "\t\t" + this.body;
    }

    /**
     * Every message counts 512, the size the sms table reckons per row.
     */
    @Override
    public final long getSize() {
        // The figure does not depend on the body: a 2,000-character body still counts 512.
        return 512L;
    }
}
