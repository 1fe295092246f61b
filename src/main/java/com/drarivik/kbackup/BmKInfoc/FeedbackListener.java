/*
 * Callback that receives the feedback category a user confirmed in FeedbackDialog.
 */
package com.drarivik.kbackup.BmKInfoc;

public interface FeedbackListener {
    void onFeedbackSelected(FeedbackType feedbackType);
}
