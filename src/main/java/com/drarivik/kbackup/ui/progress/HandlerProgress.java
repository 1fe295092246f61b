/*
 * Reports progress for one task: the current value is the engine's setting value for the task id,
 * and each update is posted to the handler as message 10004 with the task id in arg2.
 */
package com.drarivik.kbackup.ui.progress;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.engine.BackupEngineClient;

public class HandlerProgress extends BaseProgressCallback {

    private Handler handler = null;
    private int messageWhat = 0;
    private BackupEngineClient engine = BackupEngineClient.getInstance();
    int taskId; 

    public HandlerProgress(Handler h, int max, int taskid) {
	handler = h;
	messageWhat = 10004;
	this.taskId = taskid;
    }

    public final int getCurrentProgress() {
	return engine.getSettingValue(taskId);
    }

    public int getMaxProgress() {
	return 0;
    }

    public void setProgress(float progress) {
	Message message = Message.obtain();
	message.what = messageWhat;
	message.arg1 = (int) progress;
	message.obj = progress;
	message.arg2 = taskId;
	handler.sendMessage(message);
    }
}
