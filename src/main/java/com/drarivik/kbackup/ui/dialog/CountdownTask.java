/*
 * Background loop that posts CountdownTick updates for a CountdownProgressDialog.
 */
package com.drarivik.kbackup.ui.dialog;

import android.os.Handler;

final class CountdownTask implements Runnable {
	final CountdownProgressDialog dialog;
    final Handler handler;
    
	CountdownTask(CountdownProgressDialog dialog, Handler handler) {
		this.dialog = dialog;
		this.handler = handler;
	}

    @Override
    public void run() {
        // Steps from 0 to 1000, sleeping 10 ms before each step (about 10 s in all), and ends
        // early once the dialog's callback is null.
        for (int progress = 0; progress < 1001 && dialog.callback != null; progress++) {
           
        	try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            handler.post(new CountdownTick(this, progress));
        }
    }
}
