/*
 * Downloads one image over HTTP in the background and hands the decoded bitmap, or null on any
 * failure, to the listener on the main thread. The caller sets the listener and then calls
 * execute. On API 11 and above, execute runs the task on GcmIntentService's single-thread
 * executor.
 */
package com.drarivik.gcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载推送通知图标
 */
final class IconDownloadTask extends AsyncTask<Void, Void, Bitmap>{
    final GcmIntentService service;

    private String url = null;
    private BitmapCallback listener = null;

    @Override
    protected final Bitmap doInBackground(Void... params){
        return downloadBitmap();
    }

    @Override
    protected final void onPostExecute(Bitmap result){
        // Without a listener, the result is dropped.
        if (listener != null){
            listener.onBitmapLoaded(result);
        }
    }

    public IconDownloadTask(GcmIntentService service, String url){
        this.service = service;
        this.url = url;

    }

    private Bitmap downloadBitmap(){
        URL imageURL;
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try{
            imageURL = new URL(url);
            urlConnection = (HttpURLConnection) imageURL.openConnection();
            // Both connect and read time out after 60 seconds; a timeout lands in the catch and
            // yields null.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);
            in = urlConnection.getInputStream();
            int fileSize = urlConnection.getContentLength();
            // An unknown length of -1 skips decoding entirely, so a response without
            // Content-Length yields null.
            if (fileSize != -1){
                byte[] imgBytes = new byte[fileSize];
                byte[] buf = new byte[512];
                int len = 0;
                int offset = 0;
                // Reads in chunks of 512 bytes and appends each chunk to the array sized by the
                // reported length.
                while ((len = in.read(buf)) > 0){
                    System.arraycopy(buf, 0, imgBytes, offset, len);
                    offset += len;
                }
                // decodeByteArray returns null for bytes it cannot decode.
                bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            }
        } catch (Exception e){
            bitmap = null;
            try{
                if (in != null) in.close();
            } catch (Exception innerE){}
            try{
                if (urlConnection != null){
                    urlConnection.disconnect();
                }
            } catch (Exception innerE){}
        } finally{
            try{
                if (in != null) in.close();
            } catch (Exception e){}
            try{
                if (urlConnection != null){
                    urlConnection.disconnect();
                }
            } catch (Exception e){}
        }
        return bitmap;
    }

    /**
     * setListener:设置图标加载完毕后的回调
     * 
     * @param callback 监听
     */
    public void setListener(BitmapCallback callback){
        this.listener = callback;
    }
    
    /**
     * execute:API 11 及以上在专用线程池上执行，否则普通执行
     */
    public void execute(){
        // A failure to start the task, such as executing it a second time, is only printed, and
        // the listener is then never called.
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                super.executeOnExecutor(GcmIntentService.executor, new Void[] {});
            } else{
                super.execute(new Void[] {});
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
