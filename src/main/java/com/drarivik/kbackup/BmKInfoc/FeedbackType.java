/*
 * Plain mutable entry for one feedback category: a numeric id, a title string resource and a
 * checked flag.
 */
package com.drarivik.kbackup.BmKInfoc;

public final class FeedbackType {
    public int id;

    public int titleResId;

    public boolean checked;
}
