/*
 * Holds card position, action, type, style and id in one shared object and sends them as a
 * "cmb_cloud_card" event. Afterwards every field returns to its constructor default.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CloudCardReport {

    private static final CloudCardReport instance = new CloudCardReport();

    /**
     * Boxed Byte, unlike the other fields. It is autoboxed from the byte setter and is printed as
     * its number in the report.
     */
    private Byte cardPos;
    private byte cardAction;
    private byte cardType;
    private byte cardStyle;
    private short cardId;

    private CloudCardReport() {
        cardPos = 0;
        cardAction = 0;
        cardType = 0;
        cardStyle = 0;
        // The card id defaults to 1 rather than 0, and reportCloudCard restores that same default.
        cardId = 1;
    }

    public static CloudCardReport getInstance() {
        return instance;
    }

    public void setCardPos(byte cardPos) {
        this.cardPos = cardPos;
    }

    public void setCardAction(byte cardAction) {
        this.cardAction = cardAction;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public void setCardStyle(byte cardStyle) {
        this.cardStyle = cardStyle;
    }

    public void setCardId(short cardId) {
        this.cardId = cardId;
    }

    /**
     * Values must be set before this call; anything unset is sent as its default (0, or 1 for the
     * id).
     */
    public void reportCloudCard() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("card_pos", cardPos + "");
        map.put("card_action", cardAction + "");
        map.put("card_type", cardType + "");
        map.put("card_style", cardStyle + "");
        map.put("card_id", cardId + "");

        InfocInitializer.report(map, "cmb_cloud_card", false);

        cardPos = 0;
        cardAction = 0;
        cardType = 0;
        cardStyle = 0;
        cardId = 1;
    }

}
