/*
 * A single callback that receives an integer result code.
 */
package com.drarivik.kbackup.engine;

/**
 * 结果监听接口
 *
 */
public interface ResultListener {
	void onResultCode(int code);
}
