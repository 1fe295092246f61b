/*
 * Builds the two TransferController kinds: a TransferManager with code 1001 and a TaskManager with
 * code 2001. These are the codes BlockTask.run handles as upload and ranged download.
 */
package com.drarivik.kbackup.net.transfer2;

import android.content.Context;

import com.drarivik.kbackup.net.d.task.TaskManager;
import com.drarivik.kbackup.net.d.task.TransferManager;

public final class TransferFactory {
    public static TransferController createBlockTransfer(final Context context) {
        return new TransferManager(context, 1001);
    }

    public static TransferController createFileTransfer(final Context context) {
        return new TaskManager(context, 2001);
    }
}
