/*
 * Image view that runs its background frame animation only while attached and visible. It starts
 * the animation on attach or when shown, and stops it on detach or when hidden.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimImageView extends ImageView{
    /**
     * Guards start and stop so each runs once per transition, which avoids repeated start calls
     * while the animation is already running.
     */
    private boolean mbStarted=false;
    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AnimImageView(Context context) {
        super(context);
        this.init();
    }
    private void init(){
        
    }
    private void start(){
        if(!mbStarted)
        {
            mbStarted=true;
            // The background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
            frameAnimation.start();            
        }

    }
    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();       
        start();
    }

   @Override
   protected void onDetachedFromWindow() {
       stop();
       super.onDetachedFromWindow();
   }
    private void stop(){
        if(mbStarted){
            mbStarted=false;
            AnimationDrawable frameAnimation = (AnimationDrawable) getBackground();
            frameAnimation.stop(); 
        }        
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView may be this view or an ancestor; any value other than VISIBLE stops the
        // animation.
        if(visibility==View.VISIBLE){
            start();
        }else{
            stop();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

   
}
