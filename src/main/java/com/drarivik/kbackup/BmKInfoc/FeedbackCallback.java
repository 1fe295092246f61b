/*
 * Result hooks for a feedback upload; ReportTask calls one of them after posting.
 */
package com.drarivik.kbackup.BmKInfoc;

public interface FeedbackCallback {
    void onSuccess();

    void onFailure();
}
