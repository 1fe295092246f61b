/*
 * Holds one message entry: ids for position, policy and content, plus display texts, a button type
 * and an icon, and travels between components as a Parcelable. Five extra getters reread the same
 * fields under other meanings, so a setter and its alias always see one shared value.
 */
package com.drarivik.kbackup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudMsgInfo implements Parcelable {
    private int posId;
    private int policyId;                   // 策略 ID
    private int contentId;                  // 内容 ID
    private String title;                   // 标题名称
    private String desc;                    // 描述信息
    private String buttonText;              // 按钮文本
    private int buttonType;
    private String icon;                    // 图标
    private String extText1;
    private String extText2;

    /**
     * Leaves every int at 0 and every string null until the setters are called.
     */
    public CloudMsgInfo() {}

    @Override
    public String toString() {
        // Labels are shortened lowercase forms, so posId prints as "posid" and buttonText as
        // "buttontxt".
        return "[ posid = " + posId + ", policyid = " + policyId + ", contentid = " + contentId + ", title = "
                + title + ", desc = " + desc + ", buttontxt = " + buttonText + ", buttontype = " + buttonType
                + ", icon = " + icon + ", exttxt1 = " + extText1 + ", exttxt2 = " + extText2 + " ]";
    }

    public final int getPosId() {
        return posId;
    }

    public final void setPosId(int posId) {
        this.posId = posId;
    }

    public final int getPolicyId() {
        return policyId;
    }

    public final void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public final int getContentId() {
        return contentId;
    }

    public final void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDesc() {
        return desc;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final String getButtonText() {
        return buttonText;
    }

    public final void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public final int getButtonType() {
        return buttonType;
    }

    public final void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public final String getIcon() {
        return icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final String getExtText1() {
        return extText1;
    }

    public final void setExtText1(String extText1) {
        this.extText1 = extText1;
    }

    public final String getExtText2() {
        return extText2;
    }

    public final void setExtText2(String extText2) {
        this.extText2 = extText2;
    }

    // The video-move tip card (position 5003) carries settings, not texts, in the content fields:
    // the button type is the disable flag (0 = tip enabled), and the texts are numbers.

    public final int getDisableFlag() {
        // Alias of buttonType, so setButtonType changes this value too.
        return buttonType;
    }

    public final String getStoragePercent() {
        // Returns title unchanged, as text; turning it into a number is left to the caller.
        return title;
    }

    public final String getMinSizeMb() {
        // Alias of desc; setDesc writes this same value.
        return desc;
    }

    public final String getMinBattery() {
        // Alias of buttonText; setButtonText writes this same value.
        return buttonText;
    }

    public final String getMaxStoragePercent() {
        // Alias of extText1; extText2 and icon have no alias.
        return extText1;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator<CloudMsgInfo> CREATOR = new Parcelable.Creator<CloudMsgInfo>() {
        @Override
        public CloudMsgInfo createFromParcel(Parcel in) {
            return new CloudMsgInfo(in);
        }

        @Override
        public CloudMsgInfo[] newArray(int size) {
            return new CloudMsgInfo[size];
        }
    };

    /**
     * Must read in the same order as writeToParcel: three ints, three strings, buttonType, then
     * icon and the two extra texts; a mismatch shifts every later field.
     */
    public CloudMsgInfo(Parcel in) {
        posId = in.readInt();
        policyId = in.readInt();
        contentId = in.readInt();
        title = in.readString();
        desc = in.readString();
        buttonText = in.readString();
        buttonType = in.readInt();
        icon = in.readString();
        extText1 = in.readString();
        extText2 = in.readString();
    }
    
    @Override
    public int describeContents() {
        // 0 means nothing special such as a file descriptor is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor.
        dest.writeInt(posId);
        dest.writeInt(policyId);
        dest.writeInt(contentId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(buttonText);
        dest.writeInt(buttonType);
        dest.writeString(icon);
        dest.writeString(extText1);
        dest.writeString(extText2);
    }

}
