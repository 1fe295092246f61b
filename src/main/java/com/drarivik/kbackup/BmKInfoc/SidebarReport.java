/*
 * Sends a "cmb_sidebar" event with the clicked item code and the save-space flag. The flag is
 * encoded as 1 for true and 0 for false under the key "is_savesapce".
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class SidebarReport {
    public static void reportSidebarClick(byte click, boolean isSavespace) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("click", String.valueOf(click));
        map.put("is_savesapce", String.valueOf(isSavespace ? 1 : 0));
     
        InfocInitializer.report(map, "cmb_sidebar", false);
    }

}
