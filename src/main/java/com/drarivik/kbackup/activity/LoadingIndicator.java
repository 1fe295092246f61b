package com.drarivik.kbackup.activity;

/**
 * Lets a caller hide a loading view without knowing its type.
 */
public interface LoadingIndicator {
    void hide();
}
