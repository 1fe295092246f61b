/*
 * Wraps a given content view in a Dialog whose width comes from the screen width minus 10dp on
 * each side. show runs only when the context is an Activity that is not finishing. show and
 * dismiss swallow any exception, and window size and position are applied through the window's
 * layout params.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/*
 * 此dialog的宽度固定由屏幕决定,用于显示photostrim的dialog
 * 其余参数的设置都与原始的dialog相同
 */
public class PhotosTrimShowDialog extends Dialog {

    private Window window = null;
    private View contentView = null;
    private boolean dismissOnTouchOutside = true;
    /**
     * Used both to read display metrics and to check whether the hosting Activity is still alive.
     */
    private Context context = null;

    public PhotosTrimShowDialog(Context context, int theme, View view, boolean dismissOnTouchOutside) {
        super(context, theme);
        contentView = view;
        // Taken at construction, so position and size can be set before show is called.
        window = getWindow();
        this.context = context;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    public static int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 10dp at density 2.75 is
        // 27.5, plus 0.5, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 用于设置Dialog窗口大小
     * @param width 窗口宽度
     * @param height 窗口高度，仅在大于0时设置
     */
    public void setWindowSize(int width,int height){
        if (window!=null) {
            android.view.WindowManager.LayoutParams params = window
                    .getAttributes();
            params.width = (int)width;
            // A height of 0 or less leaves the window's current height as it is.
            if (height > 0) {
                params.height= (int)height;
            }
            window.setAttributes(params);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        try {
            int screenWidth = getScreenWidth(context);
            int padding = dpToPx(context, 10) *2;
            // For example, a 1080px screen at density 3 gives 30px twice, so 60px padding and a
            // 1020px window.
            int windowWidth = screenWidth -  padding;
            setWindowSize(windowWidth,0);
        }catch (Exception e){
        }


        // Only false is applied; callers that pass true and want no outside cancel must call
        // setCanceledOnTouchOutside(false) themselves.
        if (!dismissOnTouchOutside) {
            setCanceledOnTouchOutside(false);
        }
    }

    public void setWindowPosition(int where, int x, int y) {
        android.view.WindowManager.LayoutParams params = null;
        params = window.getAttributes();
        params.x = x;
        params.y = y;
        params.gravity = where;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // Skipped when the context is not an Activity, such as an application context, or when the
        // Activity is finishing.
        if (isActivityAlive()) {
            try {
                super.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    private boolean isActivityAlive() {
        if (null == context || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing();
    }
}
