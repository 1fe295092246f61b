/*
 * Collects which page showed a praise reminder, whether it was the first one, a term value and
 * which button was clicked, then sends them as one event. After sending, the first flag, term and
 * button are reset. activatePage keeps its value until it is set again.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

public final class PraiseRemindReport {
    public static PraiseRemindReport instance = new PraiseRemindReport();
    private Context context = null;
    
    private DeviceInfo manager = DeviceInfo.getInstance();
    
    private int activatePage = 0;
    private boolean firstPraise;
    private int activateTerm;
    private int buttonClick = 0;
    
    /**
     * The context comes from KBackupApplication.mContext when the shared instance is created.
     */
    private PraiseRemindReport() {
        context = KBackupApplication.mContext;
    }

    public static PraiseRemindReport getInstance() {
        return instance;
    }

    public final void setActivatePage(int activatePage) {
        this.activatePage = activatePage;
    }


    public final void setFirstPraise() {
        firstPraise = true;
    }

    public final void setActivateTerm(int activateTerm) {
        this.activateTerm = activateTerm;
    }

    public final void setButtonClick(int buttonClick) {
        this.buttonClick = buttonClick;
    }

    public final void report() {
        Map<String, String> masks = new HashMap<String, String>();
        
        masks.put("activate_page", "" + activatePage);
        // Encoded inverted: a marked first praise sends 0, otherwise 1.
        masks.put("first_praise", "" + (firstPraise ? 0 : 1));
        masks.put("activate_term", "" + activateTerm);
        masks.put("button_click", "" + buttonClick);
        
        InfocInitializer.report(masks, "cmb_praise_remind", false);
        
        // activatePage is not reset, so the next report reuses it unless setActivatePage is called
        // first.
        firstPraise = false;
        activateTerm = 0;
        buttonClick = 0;
    }
}
