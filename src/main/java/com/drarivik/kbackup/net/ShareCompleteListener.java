/*
 * Callback that FacebookShareHelper runs once a feed post returns a post id.
 */
package com.drarivik.kbackup.net;

public interface ShareCompleteListener {
	public void onShareComplete();
}
