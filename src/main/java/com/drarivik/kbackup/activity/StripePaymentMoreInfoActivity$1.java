/*
 * Touch listener that puts a field's label back to its normal title colour when the finger lifts
 * on that field. This undoes the red mark that a failed confirm sets.
 */
package com.drarivik.kbackup.activity;

import android.view.MotionEvent;
import android.view.View;

import com.drarivik.kbackup.R;

final class StripePaymentMoreInfoActivity$1 implements View.OnTouchListener
{
    final StripePaymentMoreInfoActivity activity;

    StripePaymentMoreInfoActivity$1(StripePaymentMoreInfoActivity stripepaymentmoreinfoactivity)
    {
        activity = stripepaymentmoreinfoactivity;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Action 1 is MotionEvent.ACTION_UP; all other actions change nothing.
        if(motionevent.getAction() == 1)
            switch(view.getId())
            {
            default:
                break;

            // In the shown code, onCreate attaches this listener to the name and zip fields.
            case R.id.holder_name: 
                activity.nameLabel.setTextColor(activity.getResources().getColor(R.color.expand_space_item_title_color));
                break;

            case R.id.zip_number: 
                activity.zipLabel.setTextColor(activity.getResources().getColor(R.color.expand_space_item_title_color));
                break;

            case R.id.country: 
                activity.countryLabel.setTextColor(activity.getResources().getColor(R.color.expand_space_item_title_color));
                break;
            }
        // Returning false leaves the event to the field, which still handles it normally.
        return false;
    }
}
