/*
 * Holds a row's view references so FeedbackAdapter can rebind recycled rows without looking them
 * up again.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class FeedbackViewHolder {
	  Button checkButton;
	  TextView title;
	  RelativeLayout layout;
}
