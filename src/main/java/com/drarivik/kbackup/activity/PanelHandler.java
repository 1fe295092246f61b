/*
 * A Handler for a ControlPanel: on message 19023 it removes the view with id 8 from the panel
 * layout.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

final class PanelHandler extends android.os.Handler {
    final ControlPanel owner;

    PanelHandler(ControlPanel panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 19023: {
                owner.panelLayout.removeViewById(8);
                // Sends 19023 again through the panel's panelHandler, so the removal runs again
                // whenever that message is delivered.
                owner.panelHandler.sendEmptyMessage(19023);
                break;
            }
        }
    }
}
