/*
 * Resize listener that tells the more-info screen whether the soft keyboard is open. The first
 * resize fixes maxHeight at the larger height; a later smaller height sends 1 (keyboard shown),
 * otherwise 0.
 */
package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.ui.widget.ResizeLayout$OnResizeListener;

final class StripePaymentMoreInfoActivity$2 implements ResizeLayout$OnResizeListener
{
    final StripePaymentMoreInfoActivity activity;

    StripePaymentMoreInfoActivity$2(StripePaymentMoreInfoActivity stripepaymentmoreinfoactivity)
    {
        activity = stripepaymentmoreinfoactivity;
    }

    public final void OnResize(int width, int height, int oldWidth, int oldHeight)
    {
        // Example: 1800 to 1000 sets maxHeight to 1800 and sends 1; 1000 back to 1800 sends 0.
        if(activity.maxHeight == 0)
            activity.maxHeight = Math.max(height, oldHeight);
        boolean showKeyboard = height < activity.maxHeight;
        activity.layoutHandler.sendEmptyMessage(showKeyboard ? 1 : 0);
    }
}
