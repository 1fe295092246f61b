/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the state handed to a
 * Session.StatusCallback. No session opens here, so no state is ever reported.
 */
package com.facebook;

public enum SessionState {
}
