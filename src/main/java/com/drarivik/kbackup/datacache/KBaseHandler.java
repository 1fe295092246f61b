/*
 * Handler base class whose handleMessage clears the shared AdapterCache on a fixed set of message
 * codes, then sends code 13001 to one static forward handler shared by every instance. Subclasses
 * that call super get this behaviour.
 */
package com.drarivik.kbackup.datacache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler 基类
 */
public class KBaseHandler extends Handler {
	
	/**
	 * 转发消息Handler
	 */
	private static Handler forwardHandler = null;
	
	public static void setForwardHandler(Handler forwardHandler) {
		KBaseHandler.forwardHandler = forwardHandler;
	}
	
	/**
	 * 获取错误代码
	 * @param msg		消息体
	 * @return -1		错误参数或消息体为空
	 */
	protected final int getErrCode(Message msg){
		int ret = -1;
		Bundle data = msg.getData();
		if(null != data) {
			ret = data.getInt("errCode", -1);
		}
		return ret;
	}
	
	/**
	 * 收到以下消息时清空数据缓存，并通知转发Handler
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 7001:
		case 16002:
		case 17002:
		case 18002:
		case 80001:
			com.drarivik.kbackup.cache.AdapterCache.getInstance().clearAll();
			// Skips the notice when the forward handler is this same instance.
			if(null != forwardHandler && !forwardHandler.equals(this)) {
				forwardHandler.sendEmptyMessage(13001);
			}
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}

}
