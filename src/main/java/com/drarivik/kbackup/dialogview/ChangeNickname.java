/*
 * Builds and drives the change-nickname dialog for a FragmentDialogMgr. createDialog stores the
 * request code and manager, inflates the layout, prefills the current nickname from the bundle and
 * wires the OK button to onClick, so it must run before any click. onClick validates the typed
 * nickname and hands it to the host activity through onDialogResult. Pressing back instead reports
 * onDialogConfirm with a null bundle.
 */
package com.drarivik.kbackup.dialogview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.BaseActivity;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;
import com.drarivik.kbackup.utils.ToastUtils;

// 修改昵称弹框
public class ChangeNickname implements View.OnClickListener {

    Context context;
    Dialog dialog;
    EditText nicknameInput;

    int requestCode;
    FragmentDialogMgr dialogMgr;

    public Dialog createDialog(int requestCode, FragmentDialogMgr dialogMgr, Bundle data) {

        this.dialogMgr = dialogMgr;
        this.requestCode = requestCode;
        // The manager's activity is later cast to BaseActivity in the key listener, so the dialog
        // only works when a BaseActivity hosts it.
        context = this.dialogMgr.getActivity();

        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.user_profile_dialog_change_nickname, null);

        view.findViewById(R.id.btn_change_nickname_ok).setOnClickListener(this);
        nicknameInput = (EditText)view.findViewById(R.id.et_new_nickname);
        if (data != null) {
            String nickname = data.getString("extra_user_current_nickname");
            if (!TextUtils.isEmpty(nickname)) {
                String str = IntentHelper.formatNickname(nickname);
                nicknameInput.setText(str);
                // Puts the cursor after the prefilled text; for example, a five-character
                // formatted name gets selection 5.
                nicknameInput.setSelection(str.length());
            }
        }
        dialog = new AliDialogBuilder(context)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            ((BaseActivity)context).onDialogConfirm(ChangeNickname.this.requestCode, null);
                        }
                        // Returning false leaves the back key unconsumed, so the dialog still
                        // handles it after the host has been told.
                        return false;
                    }
                }).setView(view).create();

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_change_nickname_ok:

                Bundle bundle = null;

                String nickname = nicknameInput.getText().toString();

                // Resets to the normal background first, so an error highlight from an earlier
                // failed attempt is cleared.
                ViewBackgroundUtils.setBackground(nicknameInput, R.drawable.user_register_edit_text_bg);
                
                if (!IntentHelper.isNicknameValid(nickname)) {
                    ViewBackgroundUtils.setBackground(nicknameInput, R.drawable.user_register_edit_text_bg_error);
                    
                    ToastUtils.showShortResource(context, R.string.user_error_nickname_format_incorrect);
                    return;
                }

                bundle = new Bundle();
                // The result bundle carries only the new nickname, under extra_user_new_nickname.
                bundle.putString("extra_user_new_nickname", nickname);

                FragmentActivity activity = dialogMgr.getActivity();
                // The activity is looked up again at click time, and the result is skipped if it
                // is null.
                if (null != activity) {
                    ((BaseActivity)activity).onDialogResult(
                            requestCode, R.id.btn_change_nickname_ok, bundle);
                }
                break;
        }
    }
}
