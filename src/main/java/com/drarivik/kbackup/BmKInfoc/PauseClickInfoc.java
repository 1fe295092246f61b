/*
 * Buffers three byte values describing a pause prompt and a button press, and sends them as the
 * "cmb_pause_then_click" event. Set the values, then call report, which resets all three to 0.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;

import java.util.HashMap;
import java.util.Map;

/*
 * 1. 1 click.
 * 2. report.
 */
public final class PauseClickInfoc {

    /**
     * Created during class initialization, so the context is taken from
     * KBackupApplication.mContext at that moment.
     */
    public static PauseClickInfoc instance = new PauseClickInfoc();
    private Context context = null;
    private DeviceInfo config = DeviceInfo.getInstance();

    // info will be send.
   private byte appearType = 0;
   private byte appearPlace = 0;
   private byte buttonClick = 0;

    /**
     * @return instance
     */
    public static PauseClickInfoc getInstance() {
        return instance;
    }

    /**
     * Constructor.
     */
    private PauseClickInfoc() {
        context = KBackupApplication.mContext;
    }

    public void setAppearType(byte value)
    {
        appearType = value;
    }
    
    public void setAppearPlace(byte value)
    {
        appearPlace = value;
    }
    
    public void setButtonClick(byte value)
    {
        buttonClick = value;
    }

    /*
     * 1. put to reportInfo.
     * 2. report info.
     * 3. reset fields.
     */
    public void report() {
        Map<String, String> map = new HashMap<String, String>();
        // The int cast prints the signed value, so (byte) 200 is sent as -56.
        map.put("appear_type", "" + (int) appearType);
        map.put("appear_place", "" + (int) appearPlace);
        map.put("button_click", "" + (int) buttonClick);
        InfocInitializer.report(map, "cmb_pause_then_click", false);

        // Reset after each send, so values not set before the next report go out as 0.
        appearType = 0;
        appearPlace = 0;
        buttonClick = 0;
    }

}
