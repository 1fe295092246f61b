package com.drarivik.kbackup.utils;

import android.text.Html;
import android.text.Spanned;

/**
 * Text with simple HTML markup, such as colour or bold, turned into styled text.
 */
public final class HtmlUtil {

    /**
     * An empty text for null input.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned parseHtml(String html) {
        return fromHtml(html);
    }
}
