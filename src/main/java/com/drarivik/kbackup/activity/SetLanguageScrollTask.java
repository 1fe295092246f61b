/*
 * Scrolls the activity's language scroll view to the stored scrollX and scrollY. The values are
 * read when the task runs, not when it is created.
 */
package com.drarivik.kbackup.activity;

final class SetLanguageScrollTask implements Runnable {

    @Override
    public void run() {
        activity.languageScrollView.scrollTo(activity.scrollX, activity.scrollY);
    }

    private SetLanguageScrollTask(final SetLanguageActivity activity) {
        this.activity = activity;
    }

    // Package-visible constructor used by the enclosing activity.
    SetLanguageScrollTask(final SetLanguageActivity activity, final byte unused) {
        this(activity);
    }

    final SetLanguageActivity activity;
}
