/*
 * Thin wrapper over a CloudVersion built from the context: setVersion and getVersion write and
 * read its local picture, and setRevision writes its latest picture.
 */
package com.drarivik.kbackup.net;

import android.content.Context;

public final class CloudVersionProxy {

	private CloudVersion cloudVersion = null;
	private Context context = null;

	public CloudVersionProxy(Context context) {
		this.context = context;
		cloudVersion = new CloudVersion(this.context);
	}

	public void setVersion(String version) {
		cloudVersion.setLocalPicture(version);
	}
	
	public void setRevision(String revision) {
		cloudVersion.setLatestPicture(revision);
	}
	
	public String getVersion() {
		return cloudVersion.getLocalPicture();
	}
}
