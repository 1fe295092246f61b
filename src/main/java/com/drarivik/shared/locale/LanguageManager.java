package com.drarivik.shared.locale;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.KBackupApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages the screens can be shown in, in the order of AccountInfo's LANGUAGE_CODE_1 to
 * LANGUAGE_CODE_18, one item per language and no country. The items live for the whole process;
 * the language screen marks the current one as selected.
 */
public final class LanguageManager {
    private static final String[] LANGUAGE_CODES = {
            AccountInfo.LANGUAGE_CODE_1, AccountInfo.LANGUAGE_CODE_2, AccountInfo.LANGUAGE_CODE_3,
            AccountInfo.LANGUAGE_CODE_4, AccountInfo.LANGUAGE_CODE_5, AccountInfo.LANGUAGE_CODE_6,
            AccountInfo.LANGUAGE_CODE_7, AccountInfo.LANGUAGE_CODE_8, AccountInfo.LANGUAGE_CODE_9,
            AccountInfo.LANGUAGE_CODE_10, AccountInfo.LANGUAGE_CODE_11, AccountInfo.LANGUAGE_CODE_12,
            AccountInfo.LANGUAGE_CODE_13, AccountInfo.LANGUAGE_CODE_14, AccountInfo.LANGUAGE_CODE_15,
            AccountInfo.LANGUAGE_CODE_16, AccountInfo.LANGUAGE_CODE_17, AccountInfo.LANGUAGE_CODE_18
    };

    private static LanguageManager instance = null;

    private final List<AccountInfo> items = new ArrayList<AccountInfo>();

    private LanguageManager() {
        for (String code : LANGUAGE_CODES) {
            items.add(new AccountInfo(KBackupApplication.mContext, code, ""));
        }
    }

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Null for a position outside the list.
     */
    public AccountInfo getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void clearSelection() {
        for (AccountInfo item : items) {
            item.setSelected(false);
        }
    }
}
