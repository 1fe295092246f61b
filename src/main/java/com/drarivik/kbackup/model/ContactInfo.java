/*
 * Holds one contact's name, phone, address, company and web fields as a mutable bean with no
 * validation, equality or string form of its own.
 */
package com.drarivik.kbackup.model;

/**
 * Without equals or hashCode overrides, two contacts holding the same values still compare unequal
 * under equals.
 */
public final class ContactInfo {
    /**
     * address and the city, region and postcode fields are separate strings; nothing splits or
     * joins them.
     */
    private String address;
    private String city;
    private String company;
    /**
     * country, note and zip have getters but no setters, and nothing in this class assigns them,
     * so they read as null.
     */
    private String country;
    private String email;
    /**
     * fax, phone and mobile are three independent number strings stored as given, without format
     * checks.
     */
    private String fax;
    private String firstName;
    private String jobTitle;
    private String lastName;
    private String mobile;
    private String note;
    private String phone;
    /**
     * photoUrl is stored as text only; this class does not load or check it.
     */
    private String photoUrl;
    /**
     * postcode and zip are two distinct fields; setPostcode never fills zip.
     */
    private String postcode;
    private String region;
    /**
     * title is kept apart from jobTitle, and each has its own accessor pair.
     */
    private String title;
    private String website;
    private String zip;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final void setFirstName(String str) {
        this.firstName = str;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final void setLastName(String str) {
        this.lastName = str;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String str) {
        this.phone = str;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String str) {
        this.address = str;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String str) {
        this.city = str;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setRegion(String str) {
        this.region = str;
    }

    public final String getPostcode() {
        return this.postcode;
    }

    public final void setPostcode(String str) {
        this.postcode = str;
    }

    public final String getFax() {
        return this.fax;
    }

    public final void setFax(String str) {
        this.fax = str;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final void setMobile(String str) {
        this.mobile = str;
    }

    public final String getCompany() {
        return this.company;
    }

    public final void setCompany(String str) {
        this.company = str;
    }

    public final String getJobTitle() {
        return this.jobTitle;
    }

    public final void setJobTitle(String str) {
        this.jobTitle = str;
    }

    public final String getWebsite() {
        return this.website;
    }

    public final void setWebsite(String str) {
        this.website = str;
    }

    public final String getZip() {
        return this.zip;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getNote() {
        return this.note;
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final void setPhotoUrl(String str) {
        this.photoUrl = str;
    }
}
