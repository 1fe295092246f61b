/*
 * Tracks which registration and login screens a user passed through during one flow, and sends
 * them as one event with click codes and the network type. Screens are marked on the shared
 * instance as they appear. report sends all flags and then clears every field, so each report
 * covers only what was marked since the previous one.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class RegisterPageReport {
    private static final RegisterPageReport instance = new RegisterPageReport();
    /**
     * Each boolean flag starts false and is sent as 1 until it is marked; after that it is sent as
     * 0.
     */
    private boolean registerPage = false;
    private boolean profilePage = false;
    private boolean editProfilePage = false;
    private boolean registerFinishPage = false;
    /**
     * Click codes are sent as their raw byte value.
     */
    private byte registerClick = 0;
    private boolean emailInput = false;
    private byte profileClick = 0;
    private boolean profileResult = false;
    private boolean loginPage = false;
    private boolean guideGift = false;
    private boolean quickLoginPage = false;

    public static RegisterPageReport getInstance() {
        return instance;
    }

    public final void markRegisterPage() {
        registerPage = true;
    }

    public final void markProfilePage() {
        profilePage = true;
    }

    public final void markEditProfilePage() {
        editProfilePage = true;
    }

    public final void setRegisterClick(byte clickType) {
        registerClick = clickType;
    }

    public final void markEmailInput() {
        emailInput = true;
    }

    /**
     * Unlike the mark methods, this can set its flag back to false.
     */
    public final void setProfileResult(boolean result) {
        profileResult = result;
    }

    public final void markLoginPage() {
        loginPage = true;
    }

    public final void markGuideGift() {
        guideGift = true;
    }

    public final void markQuickLoginPage() {
        quickLoginPage = true;
    }

    public final void report() {
        Map<String, String> masks = new HashMap<String, String>();
        // The ternaries invert the flags: a visited page sends "0" and an unvisited one sends "1".
        masks.put("register_page", "" + (registerPage ? 0 : 1));
        masks.put("profile_page", "" + (profilePage ? 0 : 1));
        masks.put("edit_profile_page", "" + (editProfilePage ? 0 : 1));
        masks.put("register_finish_page", "" + (registerFinishPage ? 0 : 1));
        masks.put("register_click", "" + registerClick);
        masks.put("email_input", "" + (emailInput ? 0 : 1));
        masks.put("profile_click", "" + profileClick);
        masks.put("profile_result", "" + (profileResult ? 0 : 1));
        masks.put("login_page", "" + (loginPage ? 0 : 1));
        masks.put("guide_gift", "" + (guideGift ? 0 : 1));
        masks.put("quick_login_page", "" + (quickLoginPage ? 0 : 1));
        // The network type is read at send time from the application context.
        masks.put("net", "" + NetworkUtils.getNetworkType(KBackupApplication.mContext));
        InfocInitializer.report(masks, "cmb_register_page", false);

        // Clearing every field makes each event describe a single flow. If report is skipped, the
        // marks merge into the next flow.
        registerPage = false;
        profilePage = false;
        editProfilePage = false;
        registerFinishPage = false;
        registerClick = 0;
        emailInput = false;
        profileClick = 0;
        profileResult = false;
        loginPage = false;
        guideGift = false;
        quickLoginPage = false;
    }
}
