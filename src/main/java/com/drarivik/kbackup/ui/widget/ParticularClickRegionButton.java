package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that ignores gestures starting in the outer seventh of its width on either side.
 */
public class ParticularClickRegionButton extends Button{

	public ParticularClickRegionButton(Context context,
				AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParticularClickRegionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParticularClickRegionButton(Context context) {
		super(context);
	}
  
	private boolean isDownEventHandled = false;
  //flag of whether the down event is handled by ACTION_DOWN

/**
 * only the part between 1/7 and 6/7 of the width is clickable
 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(MotionEventCompat.getActionMasked(event)) {

			case MotionEvent.ACTION_DOWN:
				final float x = event.getX();
				// For a width of 700, only a down between x 100 and 600 reaches the button.
				// Elsewhere the down is consumed without pressing it.
				if (x < this.getWidth() / 7.0 || x > this.getWidth() * 6 / 7.0){
					// The flag keeps the rest of that gesture from the button too, until UP or
					// CANCEL clears it.
					isDownEventHandled = true;
					return true;
				}else{
					return super.onTouchEvent(event);
				}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDownEventHandled){
					isDownEventHandled = false;
					return true;
				}
				return super.onTouchEvent(event);

			default:
				//if it was handled by ACTION_DOWN
				//just return true
				//otherwise return super onTouchEvent
				if (isDownEventHandled) return true;
				return super.onTouchEvent(event);
		}
	}

}
