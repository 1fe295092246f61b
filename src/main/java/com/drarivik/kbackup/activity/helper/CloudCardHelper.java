/*
 * Turns cloud-configured messages held by CloudCardManager into AdCard models for fixed card
 * slots. Each public getter calls loadCard with a slot id and a request policy. loadCard copies
 * the message fields into a new AdCard and, when the message has an icon URL, works out where the
 * icon file sits under CardPathManager's images directory. The status slot differs from the
 * others: its policy comes from getCardState, which prefers a cloud-supplied status card and
 * otherwise chooses a code from payment state, space used against a threshold, and whether the pay
 * page was entered.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.backup.CloudCardManager;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.model.AdCard;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.net.UserInfo;

import java.io.File;

/**
 * 卡片云控
 * 查询云控消息，并用其内容填充卡片数据。
 */
public final class CloudCardHelper {
    private Context context;
    /**
     * Fetched once in the constructor; every card load reads message data through it.
     */
    private CloudCardManager dataManager = null;

    public CloudCardHelper(Context aContext) {
        context = aContext;
        dataManager = CloudCardManager.getInstance();
    }

    public final boolean hasCloudCard() {
        // True for any state from 1 to 6. It is false only for state 0, for example a paid user
        // with enough subscriptions and no cloud status card.
        return getCardState() != 0;
    }

    public final AdCard getTopCard() {
        return loadCard(5001, 6);
    }

    public final AdCard getBottomCard() {
        return loadCard(5002, 6);
    }

    public final AdCard getStatusCard() {
        // The current state code is used as the policy, so the status message requested depends on
        // the user's situation. getCardState has already loaded slot 1001 with policy 6, so this
        // call can query the manager twice.
        return loadCard(1001, getCardState());
    }

    public final AdCard getAlertCard() {
        return loadCard(5005, 250);
    }

    public final AdCard getNoticeCard() {
        return loadCard(5004, 250);
    }

    public final AdCard getTipCard() {
        return loadCard(5007, 250);
    }

    public final AdCard getHintCard() {
        return loadCard(5006, 250);
    }

    /**
     * 加载卡片内容数据
     * @param adId  卡片类型id
     * @param reqPolicy 请求的策略
     * @return  如果没有数据返回 null
     */
    private AdCard loadCard(int adId, int reqPolicy) {
        AdCard adCard = null;
        String iconLocalPath = null;
        // When the manager has no message for this slot and policy, no card is created and null is
        // returned.
        CloudMsgInfo info = dataManager.getCardInfo(adId, reqPolicy);
        if (info != null) {
            adCard = new AdCard();
            adCard.setPolicy(info.getPolicyId());
            adCard.setContentId(info.getContentId());
            adCard.setTitleTxt(info.getTitle());
            adCard.setDescTxt(info.getDesc());
            adCard.setButtonTxt(info.getButtonText());
            adCard.setButtonType(info.getButtonType());
            adCard.setIconUrl(info.getIcon());
            adCard.setExtText1(info.getExtText1());
            adCard.setExtText2(info.getExtText2());

            if (!TextUtils.isEmpty(info.getIcon())) {
                int msgId = info.getPosId();
                int policy = info.getPolicyId();
                iconLocalPath = CardPathManager.getInstance().getCardFilePath("images")
                        + File.separator + msgId + File.separator + policy;
                iconLocalPath += File.separator
                        + (msgId + "_" + policy + "_" + CardPathManager.getFileNameFromUrl(info.getIcon()));
            }
            // Stays null when the message has no icon URL; getCardStyle treats a card without this
            // path as style 0.
            adCard.setIconLocalUrl(iconLocalPath);
        }
        return adCard;
    }

    /**
     * 获取当前卡片状态
     * @return 0 暂无数据  1：未超量/进入过付费页  2：未超量/未进入付费页
     *      3：超量/未进入付费页  4：超量/进入过付费页  5：已付费且订阅不足  6：有云控状态卡片
     */
    private int getCardState() {
        int cardState = 0;
        // A cloud status card (slot 1001, policy 6) takes precedence over everything else. Paid
        // status is checked next, before any quota arithmetic.
        if (loadCard(1001, 6) != null) {
            cardState = 6;
        } else if (UserInfo.getInstance(context).isPaid()) {
            // A paid user with enough subscriptions falls through with 0.
            if (!UserInfo.getInstance(context).hasEnoughSubs()) {
                cardState = 5;
            }
        } else {
            long qtyThreshold = BackupSettings.getInstance(context).getSpaceUsedThreshold();
            boolean isMoreThanThreshold;
            UserInfo userInfo = UserInfo.getInstance(context);
            long spaceLeft = userInfo.getSpaceLeftSize();
            long spaceTotal = userInfo.getSpaceQuota();
            // The threshold is multiplied by 1024*1024 before it is compared with used space
            // (quota minus remaining). For example, 500 becomes 524288000; used space of exactly
            // that amount is not counted as over, because the comparison is strict.
            isMoreThanThreshold = (spaceTotal - spaceLeft) > (qtyThreshold * 1024 * 1024);

            boolean isEnteredPayPage = BackupPrefs.getInstance(context).isEnteredPay();
            // The four branches cover every combination of the two flags, so an unpaid user always
            // gets 1 to 4: under and entered is 1, under and not entered is 2, over and not
            // entered is 3, over and entered is 4.
            if (!isMoreThanThreshold && isEnteredPayPage) {
                cardState = 1;
            } else if (!isMoreThanThreshold && !isEnteredPayPage) {
                cardState = 2;
            } else if (isMoreThanThreshold && !isEnteredPayPage) {
                cardState = 3;
            } else if (isMoreThanThreshold && isEnteredPayPage) {
                cardState = 4;
            }
        }

        return cardState;
    }

    public static int getCardId(AdCard card){
        // A null card gives id 0.
        return card == null ? 0 : card.getContentId();
    }

    /**
     * The style is the integer in extText1, but only when the card has both extText1 and a local
     * icon path; otherwise it is 0. Example: "2" with an icon path gives 2, while non-numeric text
     * such as "big" is logged and gives 0.
     */
    public static int getCardStyle(AdCard card) {
        int style = 0;
        if (card != null) {
            String extText1 = card.getExtText1();
            if (extText1 != null) {
                String iconPath = card.getIconLocalUrl();
                if (TextUtils.isEmpty(iconPath)) {
                    KLog.debug(KLogFeature.alone, "getCardStyle cardContent bitmap == null");
                } else {
                    try {
                        style = Integer.valueOf(extText1);
                    } catch (Exception ex) {
                        KLog.error(KLogFeature.alone, "Exception = " + ex.getMessage());
                    }
                }
            }
        }
        return style;
    }
}
