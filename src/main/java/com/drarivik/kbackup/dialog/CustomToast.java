/*
 * Long-duration toast filling the screen that shows a fixed layout of an image and text and, on
 * API 11 and above, animates the image with a ValueAnimator. show attaches the view and starts the
 * animation, first cancelling any run still in progress; cancel stops the animator and drops it
 * before hiding the toast. The update listener derives alpha, scale and upward offset from the
 * animated fraction.
 */
package com.drarivik.kbackup.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbackup.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

public final class CustomToast extends Toast
{
	
	private final Context context;
	private final View view;
	final ImageView imageView;
	private final TextView textView;
	
	// 动画
	ValueAnimator animator;
	Interpolator interpolator;
	
	
	public CustomToast(Context context)
	{
		super(context);
		this.context = context;
		this.view = LayoutInflater.from(context).inflate(R.layout.google_play_tip_toast_layout, null);
		this.imageView = ((ImageView) this.view.findViewById(R.id.custom_toast_image));
		this.textView = ((TextView) this.view.findViewById(R.id.custom_toast_text));
		this.interpolator = new AccelerateDecelerateInterpolator();
		// Gravity.FILL with zero offsets stretches the toast view to fill the screen.
		setGravity(Gravity.FILL, 0, 0);
		setDuration(Toast.LENGTH_LONG);
		
	}
	
	
	@Override
	public final void show()
	{
		// The view is set on every show, right before super.show, so the toast has its layout when
		// displayed.
		super.setView(this.view);
		super.show();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// 只有3.0以上版本带有动画
			this.textView.setVisibility(View.VISIBLE);
			this.imageView.setVisibility(View.VISIBLE);
			
			WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
			// height works out to half the display height: for 1920 pixels, 1440 minus 480 gives
			// 960.
			int screenMidY = (wm.getDefaultDisplay().getHeight())/2 + (wm.getDefaultDisplay().getHeight()/4);
			int screenQuarterY = (wm.getDefaultDisplay().getHeight()/4);
			final int height = screenMidY - screenQuarterY;
			
			if (this.animator != null && this.animator.isRunning())
			{
				this.animator.cancel();
			}
			this.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
			this.animator.addUpdateListener(new AnimatorUpdateListener()
			{
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					final float value = (Float) animation.getAnimatedValue();
					float alpha;
					float scale;
					// The first quarter fades in and shrinks, so at 0.1 alpha is 0.4 and scale
					// 1.3; the last quarter fades out, so 0.9 gives alpha 0.4; between them the
					// image is fully opaque at normal size.
					if (value <= 0.25D)
					{
						alpha = value * 4.0F;
						scale = 1.5F - alpha * 0.5F;
					} else
					{
						scale = 1.0F;
						if (value >= 0.75D)
						{
							alpha = (1.0F - value) * 4.0F;
						} else
						{
							alpha = 1.0F;
						}
					}
					
					// 使弹入的动画衰减一点
					final float factor = Math.max(value - 0.25F, 0.0F) / 0.75F;
					// factor stays 0 during the fade-in and then runs 0 to 1 over the rest; at
					// value 0.625 it is 0.5, the eased value is 0.5, and with height 960 the image
					// sits 480 pixels above its start.
					final int y = (int) (height * CustomToast.this.interpolator.getInterpolation(factor));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						CustomToast.this.imageView.setAlpha(alpha);
						CustomToast.this.imageView.setScaleX(scale);
						CustomToast.this.imageView.setScaleY(scale);
						CustomToast.this.imageView.setTranslationY(-y);
					}
				}
			});
			this.animator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationCancel(Animator animation)
				{
					// do nothing
				}
				
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					CustomToast.this.animator.cancel();
				}
				
				
				@Override
				public void onAnimationRepeat(Animator animation)
				{
					// do nothing
				}
				
				
				@Override
				public void onAnimationStart(Animator animation)
				{
					// do nothing
				}
			});
			this.animator.setDuration(1400L);
			// Repeat count 1 with mode 1 (RESTART) plays the 1400 ms cycle twice, about 2.8
			// seconds in total.
			this.animator.setRepeatCount(1);
			this.animator.setRepeatMode(1);
			// A linear interpolator keeps the fraction in step with elapsed time so the quarter
			// boundaries above hold.
			this.animator.setInterpolator(new LinearInterpolator());
			this.animator.start();
		}
	}
	
	
	@Override
	public final void cancel()
	{
		if (this.animator != null)
		{
			this.animator.cancel();
		}
		// Clearing the field means the next show builds a fresh animator.
		this.animator = null;
		super.cancel();
	}
}
