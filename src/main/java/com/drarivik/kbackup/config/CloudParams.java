/*
 * Periodically pulls remote tuning values from the transfer engine's headers and stores them, some
 * in a private "cloudyparams" store and some in BackupSettings. start2 must run first: it wires up
 * the handler, store and engine, then posts updateTask, which calls update on the handler's
 * thread. update reschedules itself every twelve hours. Once that much time has passed since the
 * saved last run, it fetches the headers on a new thread and hands the map to each apply method in
 * turn. The getters fall back to fixed defaults while the store is still unset.
 */
package com.drarivik.kbackup.config;

import android.content.Context;
import android.os.Handler;

import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.daemon.FileUtil;
import com.drarivik.kbackup.engine.EngineServiceLocator;
import com.drarivik.kbackup.net.CloudTransferEngine;

import java.util.Map;
import java.util.Random;

public final class CloudParams {

	private static CloudParams instance = null;
	
	private Handler handler = null;
	
	CloudTransferEngine transferEngine = null;
	
	private UpdateCallback callback = null;
	
	private SharedPrefs paramStore = null;

	public static CloudParams getInstance() {
		if (instance == null) {
			instance = new CloudParams();
		}
		return instance;
	}

	/**
	 * The first update runs two milliseconds after this call, so the handler and context must be
	 * non-null here.
	 */
	public final void start2(Handler handler, Context context, UpdateCallback callback2) {
		this.handler = handler;
		this.callback = callback2;

		paramStore = new SharedPrefs("cloudyparams", context);
		transferEngine = EngineServiceLocator.getInstance().getTransferEngine();

		this.handler.postDelayed(updateTask, 2);
	}

	/**
	 * Cancels the pending task, so no further update is scheduled until start2 runs again.
	 */
	public final void stop() {
		handler.removeCallbacks(updateTask);
		transferEngine = null;
		handler = null;
	}

	protected Runnable updateTask = new Runnable() {
		public final void run() {
			CloudParams.this.update();
		}
	};

	/**
	 * 43,200,000 ms, used both as the minimum gap between fetches and as the delay before the next
	 * check.
	 */
	protected final static long UPDATE_INTERAL = 12 * 3600 * 1000L;

	protected final void update() {
		// Drops any queued run so that calling update directly does not leave two cycles pending.
		handler.removeCallbacks(updateTask);
		
		long now = System.currentTimeMillis();
				
		long lastUpdate = 0;
		if (paramStore != null) {
			lastUpdate = paramStore.getLong("last_update_time", 0);
		}
		
		// A first field of 1 is parsed but triggers nothing. A non-numeric field is caught and
		// logged, so the rest of update still runs.
		String[] read = FileUtil.readIntervalParam();
		if (read != null && read.length > 0) {
			try {
		        int iState = Integer.parseInt(read[0]);
		        if (iState == 1) {
		            if(callback != null) {
		                // the callback interface declares no methods, so nothing is notified
		            }
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		// Elapsed time is measured against the stored last run, so restarts within twelve hours
		// skip the fetch. The time is saved before the fetch, so an empty or failed response also
		// waits a full interval.
		if (now - lastUpdate >= UPDATE_INTERAL) {
			try {
				if (paramStore != null) {
					paramStore.putLong("last_update_time", now);
				}

				new Thread(new Runnable() {

					public final void run() {

						// Runs off the handler's thread while the headers come from the transfer
						// engine. A null or empty map applies nothing.
						Map<String, String> data = transferEngine.getHeaders();
						if (data != null && data.size() != 0) {
							applyPackParams(data);
							applyPackMode(data);
							applyServiceRestart(data);
							applyUploadErrorPictureMode(data);
							applySpaceUsedThreshold(data);
							applyPicThumbnailUpload(data);
							applyRegisterSuccessButton(data);
							applyInitScanDelay(data);
							applyMusic(data);
							applyNewLabelOnPlusSymbol(data);
							applyPopupSaveSpace(data);
							applyPopupCleanContact(data);
						}
					}
				}).start();

			} catch (Exception e) {
			}
		}

		handler.postDelayed(updateTask, UPDATE_INTERAL);
	}

	/**
	 * The interval defaults to 1,800,000 ms. A positive service_restart_interval is read as
	 * seconds, so 600 becomes 600,000 ms. Any parse error drops the whole setting and nothing is
	 * saved.
	 */
	protected static void applyServiceRestart(Map<String, String> data) {
		if (data != null && data.size() >= 0) {
			if (data.containsKey("service_restart")) {
				try {
					int isRestart = Integer.parseInt(data.get("service_restart"));

					long interval = 1800000L;
					if (data.containsKey("service_restart_interval")) {
						long sec = Long.parseLong(data.get("service_restart_interval"));
						if (sec > 0) {
							interval = sec * 1000L;
						}
					}

					FileUtil.saveIntervalTime(isRestart, interval);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Rolls a number from 0 to 99 and keeps the new size when the roll is at most pack_percent, so
	 * 30 accepts 31 of the 100 rolls. Otherwise the previous size stays.
	 */
	protected final void applyPackParams(Map<String, String> data) {
		if (data.containsKey("pack_size") && data.containsKey("pack_percent")) {
			try {
				int percent = Integer.parseInt(data.get("pack_percent"));
				int packSize = Integer.parseInt(data.get("pack_size"));

				int dice = (int) (Math.random() * 100);
				if (dice <= percent && paramStore != null) {
					paramStore.putInt("pack_size", packSize);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the same roll as applyPackParams, but pack_mode is parsed only after the roll passes.
	 */
	protected final void applyPackMode(Map<String, String> data) {
		if (data.containsKey("pack_mode") && data.containsKey("pack_mode_percent")) {
			try {
				int percent = Integer.parseInt(data.get("pack_mode_percent"));
				int dice = (int) (Math.random() * 100);
				if (dice <= percent) {
					int packMode = Integer.parseInt(data.get("pack_mode"));
					if (paramStore != null) {
						paramStore.putInt("pack_mode", packMode);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	protected final void applyUploadErrorPictureMode(Map<String, String> data) {
		if (data.containsKey("upload_error_picture_mode")) {
			try {
				int value = Integer.parseInt(data.get("upload_error_picture_mode"));
				if (paramStore != null) {
					paramStore.putInt("upload_error_picture_mode", value);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Hands the value to the application-wide BackupSettings; a value that fails to parse leaves
	 * the setting untouched.
	 */
	protected static void applySpaceUsedThreshold(Map<String, String> data) {
		if (data.containsKey("space_used_threshold")) {
			try {
				long value = Long.parseLong(data.get("space_used_threshold"));
				BackupSettings.getInstance(KBackupApplication.mContext).setSpaceUsedThreshold(value);
			} catch (Exception e) {
			}
		}
	}
	
	protected final void applyPicThumbnailUpload(Map<String, String> data) {
		if (data.containsKey("pic_thumbnail_upload")) {
			try {
				int value = Integer.parseInt(data.get("pic_thumbnail_upload"));
				if (paramStore != null) {
					paramStore.putInt("pic_thumbnail_upload", value);
				}
			} catch (Exception e) {
			}
		}
	}

	protected static void applyRegisterSuccessButton(Map<String, String> data) {
		if (data.containsKey("register_success_button")) {
			try {
				int value = Integer.parseInt(data.get("register_success_button"));
				BackupSettings.getInstance(KBackupApplication.mContext).setRegisterSuccessButton(value);
			} catch (Exception e) {
			}
		}
	}

	protected static void applyInitScanDelay(Map<String, String> data) {
		if (data.containsKey("init_scan_delay")) {
			try {
				long value = Long.parseLong(data.get("init_scan_delay"));
				BackupSettings.getInstance(KBackupApplication.mContext).putLong("init_scan_delay", value);
			} catch (Exception e) {
			}
		}
	}

	protected static void applyMusic(Map<String, String> data) {
		if (data.containsKey("music")) {
			try {
				int value = Integer.parseInt(data.get("music"));
				BackupSettings.getInstance(KBackupApplication.mContext).setMusicSwitch(value);
			} catch (Exception e) {
			}
		}
	}
	
	protected static void applyNewLabelOnPlusSymbol(Map<String, String> data) {
		if (data.containsKey("new_label_on_plus_symbol")) {
			try {
				int value = Integer.parseInt(data.get("new_label_on_plus_symbol"));
				BackupSettings.getInstance(KBackupApplication.mContext).setNewLabelSwitch(value);
			} catch (Exception e) {
			}
		}
	}
	
	protected static void applyPopupSaveSpace(Map<String, String> data) {
		if (data.containsKey("popup_save_space")) {
			try {
				int value = Integer.parseInt(data.get("popup_save_space"));
				BackupSettings.getInstance(KBackupApplication.mContext).setPopupSaveSpace(value);
			} catch (Exception e) {
			}
		}
	}

	protected static void applyPopupCleanContact(Map<String, String> data) {
		if (data.containsKey("popup_clean_contact")) {
			try {
				int value = Integer.parseInt(data.get("popup_clean_contact"));
				// Re-rolled on every fetch: a value of 30 sets the flag true about 30% of the time
				// and false otherwise. A value of 0 never sets it true, and 100 or more always
				// does.
				if (new Random().nextInt(100) < value) {
					BackupSettings.getInstance(KBackupApplication.mContext).setPopupCleanContact(true);
				} else {
					BackupSettings.getInstance(KBackupApplication.mContext).setPopupCleanContact(false);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 1048576 is returned both when no size was accepted and before start2 creates the store.
	 */
	public final int getPackSize() {
		if (paramStore != null) {
			return paramStore.getInt("pack_size", 1048576);
		}
		return 1048576;
	}

	/**
	 * Any non-zero stored mode counts as enabled; an absent key means off.
	 */
	public final boolean isPackModeEnabled() {
		if (paramStore != null) {
			int value = paramStore.getInt("pack_mode", 0);
			return value != 0;
		}
		return false;
	}
	
	public final boolean isPicThumbnailUpload() {
		if (paramStore != null) {
			int value = paramStore.getInt("pic_thumbnail_upload", 0);
			return value != 0;
		}
		return false;
	}

}
