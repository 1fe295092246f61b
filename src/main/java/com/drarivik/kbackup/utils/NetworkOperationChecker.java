package com.drarivik.kbackup.utils;

import android.content.Context;

import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.tasklist.SafeDialogFragment;

/**
 * The check a page runs before it starts a backup, restore or slim: every such operation runs in
 * the engine's service, so while the page is not connected to it the operation is refused and the
 * "service unavailable, try again later" dialog (1041) is shown. The page passes itself and the
 * dialog fragment it shows its dialogs with (tasklist/BackupPromptDialogFragment).
 */
public final class NetworkOperationChecker {
    private static final int DIALOG_SERVICE_UNAVAILABLE = 1041;

    private final SafeDialogFragment promptDialog;

    public NetworkOperationChecker(Context context, SafeDialogFragment promptDialog) {
        this.promptDialog = promptDialog;
    }

    /**
     * True when the operation may start; otherwise the unavailable dialog is shown.
     */
    public boolean checkOperationAllowed() {
        if (BackupEngineClient.getInstance().isServiceBound()) {
            return true;
        }
        if (promptDialog != null) {
            promptDialog.showById(DIALOG_SERVICE_UNAVAILABLE);
        }
        return false;
    }
}
