/*
 * Shows a usage warning with one OK button in a centered dialog that outside touches cannot
 * cancel. OK calls the confirm callback if one is set, and cancels are reported through the
 * wrapped dialog's listener.
 */
package com.drarivik.kbackup.videomove.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.drarivik.kbackup.R;

/**使用提示*/
public class VideoMoveWarningDialog extends BaseDialog implements View.OnClickListener{
	private ConfirmCallback okListener;
	public VideoMoveWarningDialog(Context context) {
		super(context);
		initView();
	}
	private void initView() {
		Context context = getContext();
		View v = LayoutInflater.from(context).inflate(R.layout.photostrim_tag_dialog_video_move_warning, null);
		
		if(v == null)
			return ;
		
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		
		dialog = new PhotosTrimShowDialog(context,R.style.dialog ,v,true);
		dialog.setWindowPosition(Gravity.CENTER, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
	}
	public void setOkListener(ConfirmCallback okListener) {
		this.okListener = okListener;
	}
	public void bindCancelListener(DialogInterface.OnCancelListener listener){
		// Since outside touches are disabled, this listener hears cancels from other sources, such
		// as the back key.
		dialog.setOnCancelListener(listener);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			// The dialog is not dismissed here; closing it is left to the callback.
			if(okListener!=null)
				okListener.onConfirm();
			break;
		}
	}
}
