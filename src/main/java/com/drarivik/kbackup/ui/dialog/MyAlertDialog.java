/*
 * Dialog that hands its title, message, custom view, key handling and window sizing to a
 * MyAlertController built from the dialog's own window; the controller builds its views in
 * onCreate and resizes the window after each show.
 */
package com.drarivik.kbackup.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class MyAlertDialog extends Dialog implements DialogInterface {

    MyAlertController controller;

    protected MyAlertDialog(Context context, int theme) {
        super(context, theme);
        controller = new MyAlertController(context, this, getWindow());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        controller.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }

    public void setView(View view) {
        controller.setCustomView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.setupView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first; when it returns true the event is consumed and the
        // default Dialog handling is skipped.
        if (controller.handleKeyDown(event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // Any exception from showing or resizing is printed, not thrown; if super.show fails,
        // resizeWindow is not reached.
        try {
            super.show();
            controller.resizeWindow();
        } catch (Exception e){
            e.printStackTrace();			
        }
    }
}
