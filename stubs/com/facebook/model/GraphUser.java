/*
 * Stand-in for Facebook's Android SDK (sign-in and share): the signed-in user's profile. No login
 * succeeds here, so none is ever handed out.
 */
package com.facebook.model;

public interface GraphUser {

    String getName();
}
