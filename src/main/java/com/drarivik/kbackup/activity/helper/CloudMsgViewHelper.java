/*
 * Fills a TextView with the description of the cloud message for slot 1002 at a given position, or
 * with a string resource when there is no such message. Each display or show event is recorded
 * through CloudCardReport. bindCloudMessage returns the message only when its text was actually
 * shown, so a caller can pass that result to reportCloudMessageShown later; a null return means
 * the default text is showing.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.CloudCardReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.backup.CloudCardManager;
import com.drarivik.kbackup.model.CloudMsgInfo;

/**
 * 云控文案与TextView的绑定
 */
public final class CloudMsgViewHelper {
    /**
     * 显示云控或默认文案，并上报
     * @param textView 显示文案的TextView
     * @param cardPos 卡片位置
     * @param defStringId 默认文案的stringResId
     * @return 显示的内容，若是非云控，则为null
     */
    public static CloudMsgInfo bindCloudMessage(TextView textView, int cardPos, int defStringId) {
        // With no view, nothing is shown and nothing is reported.
        if (textView == null)  {
            return null;
        }

        CloudMsgInfo adMsgInfo = CloudCardManager.getInstance().getCardInfo(1002, cardPos);
        if (adMsgInfo == null) {
            adMsgInfo = null;
        }
        Context context = KBackupApplication.mContext;

        String showingTxt = null;
        CloudMsgInfo cloudMsg = null;

        // A message with an empty description is treated like no message: the default text is
        // shown and the reported id is 1.
        if (adMsgInfo !=null && !TextUtils.isEmpty(adMsgInfo.getDesc())) {
            cloudMsg = adMsgInfo;
            showingTxt = adMsgInfo.getDesc();
        } else {
            showingTxt = context.getString(defStringId);
        }

        textView.setText(showingTxt);
        // Action 3 is reported on every bind, whether cloud text or default text was shown.
        reportCloudMessage(cardPos, cloudMsg, Byte.valueOf((byte) 3));

        return cloudMsg;
    }

    /**
     * 上报云控消息
     * @param cardPos 卡片位置，1~5 上报为 101~105，其余为 0
     * @param cloudMessageInfo 云控消息信息，为null时卡片id上报为1
     * @param action 动作
     */
    private static void reportCloudMessage(int cardPos, CloudMsgInfo cloudMessageInfo, Byte action) {
        CloudCardReport report = CloudCardReport.getInstance();

        // Position 3 reports 103; position 0 or 6 reports 0. The values 101 to 105 fit in a byte,
        // so the cast below keeps them unchanged.
        int cardPosNew = 0;
        switch (cardPos){
            case 1:
                cardPosNew = 101;
                break;
            case 2:
                cardPosNew = 102;
                break;
            case 3:
                cardPosNew = 103;
                break;
            case 4:
                cardPosNew = 104;
                break;
            case 5:
                cardPosNew = 105;
                break;
            default:
                break;
        }

        report.setCardPos((byte) cardPosNew);
        report.setCardAction(action.byteValue());
        report.setCardType((byte) 0);
        report.setCardStyle((byte) 0);
        // The content id is cast to short, so values outside its range are truncated. A null
        // message reports id 1.
        report.setCardId((cloudMessageInfo != null) ?(short) cloudMessageInfo.getContentId():(short)1);
        report.reportCloudCard();
    }

    /**
     * 卡片显示的上报
     * @param cardPos
     * @param cloudMsg
     */
    public static void reportCloudMessageShown(int cardPos, CloudMsgInfo cloudMsg) {
        // Reports action 2 for a shown card, alongside the 3 sent when text is bound.
        reportCloudMessage(cardPos, cloudMsg, Byte.valueOf((byte) 2));
    }
}
