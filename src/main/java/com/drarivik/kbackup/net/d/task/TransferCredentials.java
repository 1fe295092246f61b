/*
 * Supplies the Descriptor values that CloudFileTransfer needs for a BlockTask's cloud download.
 * getName and getPath read the account name and token from UserInfo on every call, while getLabel
 * and getToken return fixed strings. The byte-taking constructor only delegates to the private
 * one.
 */
package com.drarivik.kbackup.net.d.task;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.model2.Descriptor;

final class TransferCredentials implements Descriptor {
    final BlockTask task;

    private TransferCredentials(BlockTask blockTask) {
        task = blockTask;
    }

    TransferCredentials(BlockTask blockTask, byte marker) {
      this(blockTask);
    }

    @Override
	public final String getLabel() {
        return "YOUR_CLIENT_SECRET";
    }

    @Override
	public final String getName() {
        return UserInfo.getInstance(KBackupApplication.mContext).getAccountName();
    }

    @Override
	public final String getPath() {
        return UserInfo.getInstance(KBackupApplication.mContext).getToken();
    }

    @Override
	public final String getToken() {
        return "1";
    }
}
