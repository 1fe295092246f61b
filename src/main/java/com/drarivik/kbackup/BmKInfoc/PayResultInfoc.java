/*
 * Buffers the details of one payment attempt and sends them as the "cmb_pay_result" event, then
 * restores the defaults. Three fields default to 1 and are only cleared to 0 by their clear
 * methods. Two static helpers turn the string in a Message's obj into the numeric fail and plan
 * codes that callers pass to the setters.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.os.Message;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计付费情况
 * 
 */
public final class PayResultInfoc {

    private static final PayResultInfoc instance = new PayResultInfoc();
    private byte payResult = 0;
    private byte pageResource = 0;
    /**
     * clickPlans, plans and isContents default to 1, and report restores them to 1 rather than 0.
     */
    private byte clickPlans = 1;
    private byte plans = 1;
    private byte isContents = 1;
    private byte payAction = 0;
    private byte actionResult = 0;
    private int failRemark = 0;

    /**
     * Get instance.
     */
    public final static PayResultInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    public PayResultInfoc() {
    }

    /**
     * 操作结果
     */
    public void setActionResult(byte value) {
        actionResult = value;
    }

    /**
     * 支付动作
     */
    public void setPayAction(byte value) {
        payAction = value;
    }

    /**
     * 统计支付失败原因
     */
    public void setFailRemark(int value) {
        failRemark = value;
    }

    /**
     * 套餐
     */
    public void setPlans(byte value) {
        plans = value;
    }

    /**
     * 点击的套餐，无点击则为0
     */
    public void clearClickPlans() {
        clickPlans = 0;
    }

    /**
     * is_contents 置为0
     */
    public void clearIsContents() {
        isContents = 0;
    }

    /**
     * 付费页面来源
     */
    public void setPageResource(byte value) {
        pageResource = value;
    }

    /**
     * Sends the buffered values; user_type is always "0".
     */
    public void report() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pay_page_resorce", "" + pageResource);
        map.put("click_plans", "" + clickPlans);
        map.put("plans", "" + plans);
        map.put("is_contents", "" + isContents);
        map.put("pay_result", "" + payResult);
        map.put("pay_action", "" + payAction);
        map.put("action_result", "" + actionResult);

        map.put("fail_remark", "" + failRemark);
        map.put("user_type", "0");

        InfocInitializer.report(map, "cmb_pay_result", true);

        // Restores the starting defaults, so each report describes a single attempt.
        pageResource = 0;
        payResult = 0;
        clickPlans = 1;
        plans = 1;
        isContents = 1;
        payAction = 0;
        actionResult = 0;
        failRemark = 0;
    }

    /**
     * A null Message gives 0; each listed string gives 9 to 19, and any other string gives 23,
     * e.g. "rate_limit" gives 19.
     */
    public static byte parseFailCode(final Message failMessage) {
        if (failMessage == null) {
            return 0;
        } else {
            final String failCode = (String) failMessage.obj;
            if (failCode.equals("incorrect_number")) {
                return 9; // 卡号有误
            } else if (failCode.equals("incorrect_zip")) {
                return 10; // 邮政编码有误
            } else if (failCode.equals("incorrect_cvc")) {
                return 11; // 验证码有误
            } else if (failCode.equals("invalid_number")) {
                return 12; // 无效卡号
            } else if (failCode.equals("invalid_expiry_year")) {
                return 13; // 无效过期日期（年）
            } else if (failCode.equals("invalid_expiry_month")) {
                return 14; // 无效过期日期（月）
            } else if (failCode.equals("invalid_cvc")) {
                return 15; // 无效验证码
            } else if (failCode.equals("expired_card")) {
                return 16; // 信用卡过期
            } else if (failCode.equals("card_declined")) {
                return 17; // 信用卡拒绝
            } else if (failCode.equals("processing_error")) {
                return 18; // 处理失败
            } else if (failCode.equals("rate_limit")) {
                return 19; // 请求频率受限
            } else {
                return 23; // 其他错误
            }
        }
    }

    /**
     * A null Message, null obj or empty string gives 0; the five known plan names give 1 to 4 or
     * 24, and any other name also gives 0.
     */
    public static byte parsePlanCode(final Message msg) {
        if (msg == null || msg.obj == null) {
            return 0;
        } else {
            final String payPlan = (String) msg.obj;
            if (TextUtils.isEmpty(payPlan)) {
                return 0;
            } else {
                if (payPlan.equals("t20G")) {
                    return 1; // 20G
                } else if (payPlan.equals("t50G")) {
                    return 2; // 50G
                } else if (payPlan.equals("t100G")) {
                    return 3; // 100G
                } else if (payPlan.equals("t500G399")) {
                    return 4; // 500G
                } else if (payPlan.equals("t1TB599")) {
                    return 24; // 1TB
                }
            }

            return 0;
        }
    }
}
