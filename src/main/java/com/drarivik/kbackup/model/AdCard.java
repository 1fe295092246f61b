/*
 * Holds the text, icon and button data of one ad card as a mutable bean; setters store values
 * unchecked, and toString renders every field, including those with no getter, in a bracketed key
 * = value list.
 */
package com.drarivik.kbackup.model;

public final class AdCard {
    private int contentId;
    private String descTxt;
    private String extText1;
    private String extText2;
    private String iconLocalUrl;
    private String iconUrl;
    private String buttonTxt;
    private int buttonType;
    /**
     * policy, buttonType, iconUrl and extText2 have setters but no getters, so outside this class
     * they show up only through toString.
     */
    private int policy;
    private String titleTxt;

    @Override
    public final String toString() {
        // Labels use snake_case names such as title_txt rather than the field names, and null
        // strings print as the word null; for example, a card with policy 1 and contentId 5 starts
        // with [ policy = 1, contentid = 5.
        return "[ policy = " + this.policy + ", contentid = " + this.contentId + ", title_txt = " + this.titleTxt + ", desc_txt = " + this.descTxt + ", button_txt = " + this.buttonTxt + ", button_type = " + this.buttonType + ", icon_url = " + this.iconUrl + ", icon_local_url = " + this.iconLocalUrl + ", ext_text1 = " + this.extText1 + ", ext_text2 = " + this.extText2 + " ]";
    }

    public final void setPolicy(int i) {
        this.policy = i;
    }

    public final int getContentId() {
        return this.contentId;
    }

    public final void setContentId(int i) {
        this.contentId = i;
    }

    public final String getTitleTxt() {
        return this.titleTxt;
    }

    public final void setTitleTxt(String str) {
        this.titleTxt = str;
    }

    public final String getDescTxt() {
        return this.descTxt;
    }

    public final void setDescTxt(String str) {
        this.descTxt = str;
    }

    public final String getButtonTxt() {
        return this.buttonTxt;
    }

    public final void setButtonTxt(String str) {
        this.buttonTxt = str;
    }

    public final void setButtonType(int i) {
        this.buttonType = i;
    }

    public final void setIconUrl(String str) {
        this.iconUrl = str;
    }

    public final String getIconLocalUrl() {
        return this.iconLocalUrl;
    }

    public final void setIconLocalUrl(String str) {
        this.iconLocalUrl = str;
    }

    public final String getExtText1() {
        return this.extText1;
    }

    public final void setExtText1(String str) {
        this.extText1 = str;
    }

    public final void setExtText2(String str) {
        this.extText2 = str;
    }
}
