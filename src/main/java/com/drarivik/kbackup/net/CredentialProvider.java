/*
 * Supplies a Descriptor's four values for the cloud transfer client: the account name and the
 * stored token are read live from UserInfo through the owning manager's context, and the last two
 * are fixed strings.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.model2.Descriptor;

final class CredentialProvider implements Descriptor {
    final VideoCloudManager manager;
    
    private CredentialProvider(VideoCloudManager videoservice) {
    	manager = videoservice;
    }

    /**
     * The byte argument is ignored; this package-private constructor is the one other classes
     * call.
     */
    CredentialProvider(VideoCloudManager videoservice, byte marker) {
        this(videoservice);
    }

    @Override
    public final String getName() {
        return UserInfo.getInstance(manager.context).getAccountName();
    }

    @Override
    public final String getPath() {
    	// Returns the token rather than a file path, which is what VideoCloudManager.ensureClient
    	// checks for emptiness.
    	return UserInfo.getInstance(manager.context).getToken();
    }

    @Override
    public final String getToken() {
        return "1";
    }

    @Override
    public final String getLabel() {
        return "YOUR_SIGN_KEY";
    }
}
