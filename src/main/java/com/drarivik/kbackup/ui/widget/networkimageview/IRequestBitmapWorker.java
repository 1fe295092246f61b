/*
 * Produces one bitmap on demand; LoadTask calls requestBitmap off the UI thread.
 */
package com.drarivik.kbackup.ui.widget.networkimageview;

import android.graphics.Bitmap;

public  interface IRequestBitmapWorker {

	Bitmap requestBitmap();
	
}
