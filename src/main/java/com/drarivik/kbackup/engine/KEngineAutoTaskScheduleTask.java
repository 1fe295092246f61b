/*
 * Each run logs a debug message, then asks the engine's autoTaskScheduler to schedule with false,
 * without checking any engine state first.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.common.utils.Log.KLog;

class KEngineAutoTaskScheduleTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEngineAutoTaskScheduleTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		KLog.debug(KLog.KLogFeature.alone, "状态变化触发自动恢复备份任务");
		this.engine.autoTaskScheduler.schedule(false);

	}

}
