/*
 * Receives the email and three flags from an existence lookup.
 */
package com.drarivik.kbackup.utils;

public interface ResultCallback {
	public void onResult(final String email,
			final boolean isInServer, 
			final boolean isPremium,
    		final boolean isTrials);
}
