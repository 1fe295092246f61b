/*
 * Buffers notice-popup details set through setters and sends them as the "cmb_notice_popup" event
 * on report. Callers set the values first, then call report; the buffered values survive a report
 * unless clearData is true.
 */
package com.drarivik.kbackup.BmKInfoc;

import java.util.HashMap;
import java.util.Map;

import com.drarivik.common.kinfoc.InfocInitializer;

/**
 * To report notice popup interaction.
 * 
 */
public final class NoticePopupInfoc {

    private static final NoticePopupInfoc instance = new NoticePopupInfoc();

    /**
     * Get instance.
     */
    public final static NoticePopupInfoc getInstance() {
        return instance;
    }

    /**
     * All six values start at 0 and return to 0 only when report is called with clearData true.
     */
    private short noticeId = 0;
    private byte noticePos = 0;
    private byte userAction = 0;
    private byte webResult = 0;
    private byte isFirst = 0;
    private byte userType = 0;

    /**
     * Constructor.
     */
    public NoticePopupInfoc() {
    }

    /**
     * Builds the map from the current field values; is_first has no setter here, so it goes out as
     * whatever the field holds.
     */
    public void report(boolean clearData) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("notice_id", noticeId + "");
        map.put("notice_pos", noticePos + "");
        map.put("user_action", userAction + "");
        map.put("web_result", "" + webResult);
        map.put("is_first", isFirst + "");
        map.put("user_type", "" + userType);

        InfocInitializer.report(map, "cmb_notice_popup", true);

        // With clearData false, every value stays set and a later report sends it again.
        if (clearData) {
            noticeId = 0;
            noticePos = 0;
            userAction = 0;
            webResult = 0;
            isFirst = 0;
            userType = 0;
        }
    }

    /**
     * 弹窗ID
     */
    public void setNoticeId(short value) {
        this.noticeId = value;
    }

    /**
     * 弹窗位置，设为3
     */
    public void setNoticePosDefault() {
        // Fixed position value 3; there is no setter for any other position.
        this.noticePos = (byte) 3;
    }

    /**
     * 用户操作
     */
    public void setUserAction(byte value) {
        this.userAction = value;
    }

    public void setWebResult(byte value) {
        this.webResult = value;
    }

    /**
     * 用户类型
     */
    public void setUserType(byte value) {
        this.userType = value;
    }
}
