/*
 * Routes messages for the cloud detail screen after the superclass has handled them. Code 12007
 * shows the loading indicator, calls beginDelete and starts a scan of the current detailType. Code
 * 12009 moves to the next page and scans again by type. Code 12011 sets a result and calls
 * finishDelete. Code 18002 hides the indicator and passes arg1 to onDeleteError. Any other code is
 * ignored.
 */
package com.drarivik.kbackup.activity;

import android.os.Message;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.CacheClearHandler;

final class BaseCloudDetailHandler extends CacheClearHandler {
    final BaseCloudDetailActivity activity;

    private BaseCloudDetailHandler(BaseCloudDetailActivity baseCloudDetailActivity) {
        this.activity = baseCloudDetailActivity;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    BaseCloudDetailHandler(BaseCloudDetailActivity baseCloudDetailActivity, byte b) {
        this(baseCloudDetailActivity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 7002:
                // Code 7002 only reloads the detail. It leaves the indicator and pageIndex as they
                // are.
                BaseCloudDetailActivity.reloadDetail(this.activity);
                return;
            case 12007:
                this.activity.loadingIndicator.show(1, R.string.del_cloud_loading_text);
                this.activity.beginDelete();
                // The engine's answer, 18002, comes to this handler.
                this.activity.backupEngine.startScanning(this, this.activity.detailType);
                return;
            case 12009:
                // pageIndex goes up by one for each 12009 message, before the delete runs again
                // through the engine's category entry.
                this.activity.pageIndex++;
                this.activity.loadingIndicator.show(1, R.string.del_cloud_loading_text);
                this.activity.backupEngine.startScanByType(this, this.activity.detailType);
                return;
            case 12011:
                this.activity.setResult(-889275713);
                this.activity.finishDelete();
                return;
            case 18002:
                this.activity.loadingIndicator.dismiss();
                // The indicator is dismissed first, then arg1 is passed on as the error value.
                this.activity.onDeleteError(msg.arg1);
                return;
            default:
                return;
        }
    }
}
