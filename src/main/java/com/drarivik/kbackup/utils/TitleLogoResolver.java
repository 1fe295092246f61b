/*
 * Maps a data-type code to the drawable used as the title logo; unlisted codes fall back to
 * title_logo_contact.
 */
package com.drarivik.kbackup.utils;

import com.drarivik.kbackup.R;

public final class TitleLogoResolver {
    public static int getTitleLogoResId(final int dataType) {
        // Default for every code without a case, for example 1 or 5, which return
        // title_logo_contact.
        int logo = R.drawable.title_logo_contact;
        switch (dataType) {
            // Each case returns at once, so there is no fall-through; 12 gives title_logo_picture
            // and 3 gives title_logo_calllog.
            case 7: {
                logo = R.drawable.title_logo_dictionary;
                return logo;
            }
            case 12: {
                logo = R.drawable.title_logo_picture;
                return logo;
            }
            case 10: {
                logo = R.drawable.title_logo_bookmark;
                return logo;
            }
            case 14: {
                logo = R.drawable.title_logo_music;
                return logo;
            }
            case 15: {
                logo = R.drawable.title_logo_video;
                return logo;
            }
            case 9: {
                logo = R.drawable.title_logo_alarm;
                return logo;
            }
            case 3: {
                logo = R.drawable.title_logo_calllog;
                return logo;
            }
            case 2: {
                logo = R.drawable.title_logo_sms;
                return logo;
            }
            case 4: {
                logo = R.drawable.title_logo_calendar;
                return logo;
            }
            default: {
                return logo;
            }
        }
    }
}
