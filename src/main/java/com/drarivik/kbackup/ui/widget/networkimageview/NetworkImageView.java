/*
 * Image view that shows a cached bitmap at once or shows a placeholder and fetches the bitmap
 * through a worker on a background LoadTask. Each loadBitmap call first cancels the previous task,
 * then stores the worker and network flag in package fields that LoadTask reads while running and
 * finishing. The cache and fade-in flag are only read during loads, so they must be set before a
 * load to affect it. The default drawable is both the placeholder and the start frame of the
 * fade-in.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.kbackup.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkImageView extends ImageView {
    
	/**
	 * Three fixed threads with an unbounded queue, shared by every instance: extra tasks wait
	 * instead of being rejected.
	 */
	static ExecutorService MUTIL_TASK_EXECUTOR = new ThreadPoolExecutor(3, 3,
			1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	/**
	 * Same shape as the local pool, used only when a load is flagged as network.
	 */
	static ExecutorService MUTIL_TASK_EXECUTOR_FOR_NET = new ThreadPoolExecutor(3, 3,
			1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	private LoadTask mTask = null;
	IRequestBitmapWorker mWorker;
	boolean mIsNetworker;
	OnLoadBitmapEndListener mOnLoadBitmapEndListener;
	boolean mFadeInBitmap;
	/**
	 * Placeholder shown while loading and the first layer of the fade-in transition.
	 */
	private int mDefDrawable = R.drawable.icon_contact_default;
	ImageCache mCache;
	
	
	public NetworkImageView(Context context) {
		super(context);
	}
	
	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDefaultDrawable(int defDrawable) {
		mDefDrawable = defDrawable;
	}
	
	/**
	 * @param key cache key
	 */
	public void loadBitmap(String key, IRequestBitmapWorker worker) {
	    loadBitmap(key, false, worker);
	}
	
	public void loadBitmap(String key, boolean isNetwork, IRequestBitmapWorker worker) {
		// Cancel before replacing mWorker, because a running task reads mWorker and the other view
		// fields.
		cancelTask();
		mWorker = worker;
		mIsNetworker = isNetwork;
		// With no cache, or on a miss, the load always goes to a background task.
		Bitmap cache = getCacheBitmap(key);
		if (cache != null) {
			setImageBitmap(cache);
		} else {
		    setImageResource(mDefDrawable);
			mTask = new LoadTask(this,key);
			mTask.execute();
		}
	}
	
	/**
	 * @param key cache key
	 * @param bitmap shown while loading, the default drawable if null
	 */
	public void loadBitmap(String key, Bitmap bitmap, boolean isNetwork, IRequestBitmapWorker worker) {
		cancelTask();
		mWorker = worker;
		mIsNetworker = isNetwork;
		Bitmap cache = getCacheBitmap(key);
		if (cache != null) {
			setImageBitmap(cache);
		} else {
			if (bitmap != null) {
			    // The caller's bitmap replaces the default drawable as the placeholder; the
			    // fade-in still starts from the default drawable.
			    setImageBitmap(bitmap);
			} else {
			    setImageResource(mDefDrawable);
			}
			mTask = new LoadTask(this, key);
			mTask.execute();
		}
	}
	
	public void loadBitmap(String key, boolean isNetwork, IRequestBitmapWorker worker, OnLoadBitmapEndListener endlistener) {
		cancelTask();
		mWorker = worker;
		mIsNetworker = isNetwork;
		// Kept on the view: later loads through the other overloads do not reset it and keep
		// notifying it.
		mOnLoadBitmapEndListener = endlistener;
		Bitmap cache = getCacheBitmap(key);
		if (cache != null) {
			// On a cache hit the listener hears of success before the bitmap is set.
			mOnLoadBitmapEndListener.onLoadBitmapEnd(true);
			setImageBitmap(cache);
		} else {
		    setImageResource(mDefDrawable);
			mTask = new LoadTask(this, key);
			mTask.execute();
		}
	}
	
	public void cancelTask() {
		// cancel(true) may interrupt the worker thread. On a finished task it has no effect, and
		// mTask keeps that task until the next call.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
			mTask = null;
		}
	}
	
	public void setImageCache(ImageCache imageCache) {
	    mCache = imageCache;
	}

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    private Bitmap getCacheBitmap(String key) {
        Bitmap bitmap = null;
        if (mCache != null) {
            bitmap = mCache.getBitmap(key);
        }
        return bitmap;
    }

    /**
     * Crossfades from the default drawable to the loaded bitmap over 200 ms; LoadTask calls it on
     * the UI thread.
     */
    final void setFadeInBitmap(Bitmap bitmap) {
        final Resources resources = getResources();
        final Drawable placeholderDrawable = resources.getDrawable(mDefDrawable);
        final BitmapDrawable realImageDrawable = new BitmapDrawable(resources, bitmap);
        final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                placeholderDrawable,
                realImageDrawable
        });

        setImageDrawable(td);
        td.startTransition(200);
    }

    /**
     * Told per load whether a bitmap was shown: true at once on a cache hit, otherwise after the
     * worker returns.
     */
    public interface OnLoadBitmapEndListener {
        void onLoadBitmapEnd(boolean isSuccess);
    }
}
