/*
 * Reports whether the current configuration's language code, such as "en", appears in the
 * contact_sort_language string array resource.
 */
package com.drarivik.kbackup.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.drarivik.kbackup.AppContextHolder;
import com.drarivik.kbackup.R;

import java.util.Locale;

public final class ContactSortLocale {
    public static boolean isContactSortLanguage() {
    	boolean isSpecialName = false;
		// Reads through the static AppContextHolder context, which must be set before this runs.
		Resources res = AppContextHolder.context.getResources();
		Configuration config = res.getConfiguration();
		Locale languageLocale = config.locale;
		String current = languageLocale.getLanguage();
		String[] specialLanguages = res.getStringArray(R.array.contact_sort_language);
		for (String str : specialLanguages) {
			if (current.equals(str)) {
				isSpecialName = true;
				break;
			}
		}
    	return isSpecialName;
    }
}
