/*
 * Looks up one email on a background thread through BackupEngineClient and turns the returned
 * codes into three flags for a ResultCallback. Only one lookup runs at a time, and the last
 * completed result is cached so a repeat query is answered at once on the caller's thread. reset
 * detaches an in-flight lookup, whose result is then cached but never delivered.
 */
package com.drarivik.kbackup.utils;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.NetCallStatReport;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.HashMap;

public final class EmailExistenceChecker {
	private Thread worker = null;
	String pendingEmail = null;
	ResultCallback callback = null;
	/**
	 * Holds at most one entry, because each finished lookup clears the map before storing its own
	 * codes.
	 */
	HashMap<String, int[]> resultCache = new HashMap<String, int[]>(1);
	
	public final boolean checkEmailExists(ResultCallback callback, String email) {
		if (StringUtils.isEmpty(email) || email.equals(pendingEmail)) {
			return false;
		}
		if (this.worker != null && this.worker.isAlive()) {
			return false;
		}
		this.callback = callback;
		int[] result = resultCache.get(email);
		if (result != null) {
			notifyResult(email, result);
		} else {
			this.pendingEmail = email;
			final String lookupEmail = email;
			worker = new Thread() {
				public void run() {
					final NetCallStatReport report = NetCallStatReport.newInstance();
					report.setFunctionName("KEngineWrapper:isEmailExistInServer");
					final long begin = System.currentTimeMillis();
					final int[] ret = BackupEngineClient.getInstance().getCodes(lookupEmail);
					resultCache.clear();
					resultCache.put(lookupEmail, ret);
					if (ret != null && ret.length > 0) {
						report.setRetCode(ret[0]);
						if (ret[0] != 0) {
							KLog.info(KLogFeature.userother, "email is in server ret = "+ret[0]);
						}
					} else {
						KLog.info(KLogFeature.userother, "email is in server ret = 100");
						report.setRetCode(100);
					}
					report.setRunTime(System.currentTimeMillis() - begin);
					report.report();
					// Only the newest worker, not one detached by reset, delivers the result; the
					// callback then runs on this background thread.
					if (worker == this) {
						notifyResult(lookupEmail, ret);
						pendingEmail = null;
						EmailExistenceChecker.this.callback = null;
					}
				}
			};
			this.worker.start();
		}
		return true;
	}
	
	public final void reset() {
		worker = null;
		pendingEmail = null;
		callback = null;
	}
	
	private void notifyResult(final String email, final int[] ret) {
		if (callback == null) return;
		if (ret == null || ret.length < 3) {
			callback.onResult(email, false, false, false);
		} else {
			// Codes {0, 1, 0} give isInServer true, isPremium true, isTrials false; null or fewer
			// than three codes give all false.
			final boolean b0 = ret[0] == 0;
			final boolean b1 = ret[1] == 1;
			final boolean b2 = ret[2] == 1;
			callback.onResult(email, b0, b1, b2);
		}
	}
}
