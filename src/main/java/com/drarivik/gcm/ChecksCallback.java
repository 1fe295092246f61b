/*
 * Runs once a push message has passed all its eligibility checks.
 */
package com.drarivik.gcm;

interface ChecksCallback{
    void onChecksPassed();
}
