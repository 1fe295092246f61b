/*
 * Maps animation time to a bubble-like scale: it rises from 0 to 1.2 by 0.2, dips to 0.8 at 0.28,
 * returns to 1.1 at 0.34, settles at 1.0 by 0.4, holds until 0.8 and then falls linearly to 0.
 */
package com.drarivik.kbackup.ui.widget;

import android.view.animation.Interpolator;

public class BubbleInterpolator implements Interpolator  
{  
    @Override
    public float getInterpolation(float paramFloat)  
    {       
        // thresholds use the raw input, the curves use the input scaled by 2.5
        if (paramFloat < 0.2) {
            return (float) ((0.6 + 0.6 * Math.sin(Math.PI * (4 * paramFloat * 2.5 - 1) * 0.5)));
        }
        if (paramFloat < 0.28) {
            return (float) (1.0 + 0.2 * Math.sin(Math.PI * (5 * paramFloat * 2.5 - 2))  ) ;
        }
        if (paramFloat < 0.34) {
            return (float) ((19 + 3.0 * Math.sin(Math.PI * (40 * paramFloat * 2.5 - 31) / 6.0)) / 20);
        }
        if (paramFloat < 0.4) {
            return (float) ((21  + 1.0 * Math.sin(Math.PI * (40 * paramFloat * 2.5 - 31) / 6.0)) / 20);
        }
        if (paramFloat < 0.8) {
            return 1.0f;
        }
        // Line through 1 at 0.8 and 0 at 1.0.
        return -5.0F * paramFloat + 5.0F;         
    }
     
}
