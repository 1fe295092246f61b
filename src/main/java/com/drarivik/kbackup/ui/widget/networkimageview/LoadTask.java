/*
 * Runs a view's worker in the background and applies its result on the UI thread. doInBackground
 * calls the worker, and onPostExecute reports success, then shows the bitmap and caches it under
 * the key.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class LoadTask extends AsyncTask<Void, Void, Bitmap> {
    private String key = null;
    final NetworkImageView imageView;
    
	public LoadTask(NetworkImageView imageView, String key) {
		super();
		this.imageView = imageView;
        this.key = key;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		// Reads the view's field when it runs, so a later loadBitmap before then changes which
		// worker is used.
		if (imageView.mWorker != null) {
			bitmap = imageView.mWorker.requestBitmap();
		} 
		
		return bitmap;
	}
	
	public void execute() {
		// Network loads get their own pool, so they never queue behind local decodes.
		super.executeOnExecutor(imageView.mIsNetworker ? NetworkImageView.MUTIL_TASK_EXECUTOR_FOR_NET : NetworkImageView.MUTIL_TASK_EXECUTOR);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    // A null or cancelled result is reported as failure and is neither shown nor cached.
	    final boolean isSuccess = result != null && !isCancelled();
		if (imageView.mOnLoadBitmapEndListener != null) {
		    imageView.mOnLoadBitmapEndListener.onLoadBitmapEnd(isSuccess);
		}
		if (isSuccess) {
		    if (imageView.mFadeInBitmap) {
		        imageView.setFadeInBitmap(result);
		    } else {
		        imageView.setImageBitmap(result);
		    }
            
            if (imageView.mCache != null && key != null) {
                imageView.mCache.putBitmap(key, result);
            }
		}
	}
	
	
}
