/*
 * Runs the backup engine as a long-lived background service. onCreate registers the network,
 * power, screen, red-dot and auto-update receivers, builds the BackupEngine and its notifier, and
 * starts three Timers for stats, cloud checks and cloud-card refresh. Receivers and bind requests
 * do not call the engine directly; they post numbered messages to the main-thread handler, which
 * starts sync, auto-update or cloud update. The engine, syncController and appMonitor fields are
 * shared by that handler, the Timer threads and the TipCondition callbacks. onDestroy undoes the
 * registrations and timers, then starts the service again.
 */
package com.drarivik.kbackup.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.receiver.ConnectionChangedReceiver;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.gcm.GcmRegistrar;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.AccountReporter;
import com.drarivik.kbackup.BmKInfoc.ActivityInfoc;
import com.drarivik.kbackup.BmKInfoc.AudioExtInfoc;
import com.drarivik.kbackup.BmKInfoc.CheckupKeysStat;
import com.drarivik.kbackup.BmKInfoc.ImageInfoc;
import com.drarivik.kbackup.BmKInfoc.MediaInfoc;
import com.drarivik.kbackup.BmKInfoc.ServerInstallReporter;
import com.drarivik.kbackup.BmKInfoc.ServerKilledReport;
import com.drarivik.kbackup.BmKInfoc.SettingsStateStats;
import com.drarivik.kbackup.BmKInfoc.UserDictionaryReport;
import com.drarivik.kbackup.CrashUploader;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.helper.CloudCardHelper;
import com.drarivik.kbackup.activity.helper.CodeVerifySwitch;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.backup.CloudCardManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.UpdateCallback;
import com.drarivik.kbackup.engine.BackupDataStub;
import com.drarivik.kbackup.engine.BackupEngine;
import com.drarivik.kbackup.engine.CloudServiceImpl;
import com.drarivik.kbackup.engine.TaskManager;
import com.drarivik.kbackup.model.AdCard;
import com.drarivik.kbackup.monitor.AppMonitor;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.receiver.BatteryBroadcastReceiver;
import com.drarivik.kbackup.receiver.NetWorkBroadcastReceiver;
import com.drarivik.kbackup.videomove.tip.TipCondition;
import com.drarivik.kbackup.videomove.tip.VideoMoveTipManager;
import com.drarivik.user.core.sdk.dealphone.DealPhoneManager;
import com.drarivik.user.core.sdk.dealphone.model.ErrorReport;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class KBackupCoreService extends Service {
	private ConnectionChangedReceiver connectionReceiver;
	private NetWorkBroadcastReceiver networkReceiver;
	private BatteryBroadcastReceiver batteryReceiver;

	private BackupNotifier notificationController;
	private boolean receiversRegistered = false;

	String filePath = "";

	private CoreServiceBinder serviceBinder = null;
	IBinder engineBinder = null;
	BackupEngine engine = null;
	TaskManager syncController = null;
	private RedDotReceiver redDotReceiver = null;
	AppMonitor appMonitor = null;
	private ScreenStateReceiver screenReceiver = null;
	private Timer statsTimer = null;
	private Timer checkCloudTimer = null;
	private Timer cloudCardTimer = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// BackupNotifier reaches the service through the application for the foreground notice.
		KBackupApplication.getInstance().setCoreService(this);

		AccountUtils.init();
		BackupNotifier.cancelNotification(5);
		System.out.println("android_id： " + ChannelUtils.getAndroidId(getApplicationContext()));
		GcmRegistrar.getInstance().register(this);
		
        // Registration runs once per instance; each SecurityException is swallowed so a refused
        // receiver does not stop the setup that follows.
        if (!receiversRegistered) {
			try {
				if (connectionReceiver == null) {
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					connectionReceiver = new ConnectionChangedReceiver();
					registerReceiver(connectionReceiver, filter);
	    		
		    		NetWorkBroadcastReceiver.updateNetworkType(KBackupApplication.getInstance());
	    		
			    	IntentFilter networkFilter = new IntentFilter();
			        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			        networkReceiver = new NetWorkBroadcastReceiver();
			        registerReceiver(networkReceiver , networkFilter);
				}
			} catch (SecurityException e) {
			}

			try {
				if (batteryReceiver == null) {
					BatteryBroadcastReceiver.updateBatteryState(KBackupApplication.getInstance());
	                IntentFilter filter = new IntentFilter();
	                filter.addAction ( Intent.ACTION_POWER_CONNECTED ) ;  //系统当前正在连接充电器
	                filter.addAction ( Intent.ACTION_POWER_DISCONNECTED ) ;
	                batteryReceiver = new BatteryBroadcastReceiver();
		    		registerReceiver(batteryReceiver, filter );
				}
			} catch (SecurityException e) {
			}

    		InfocInitializer.init(KBackupApplication.getInstance());
    		
    		receiversRegistered =  true;
		}
        
		// The engine is built before the notifier because BackupNotifier takes both the engine and
		// its monitor binder.
		if (engineBinder == null) {
			engine = new BackupEngine(handler);
			engine.start5(backupListener);
			syncController = engine.getTaskEngine();
			engineBinder = engine;
		}

		if (this.notificationController == null) {
			notificationController = new BackupNotifier(KBackupApplication.mContext, engine, (BackupDataStub)engine.getMonitorBinder());
			notificationController.start();
		}

		// First stats run after 10 s, then every 2 hours (7,200,000 ms).
		statsTimer = new Timer();
		statsTimer.schedule(new StatsTask(), 10000, 7200000);

		if (BackupSettings.getInstance(KBackupApplication.mContext).isAutoBackup()) {
			registerAutoBackupReceiver();
		}

		if (autoUpdateReceiver == null) {
			autoUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (engine != null) {
						Message message = handler.obtainMessage(5);
						handler.sendMessage(message);
					}
				}
			};
			IntentFilter autoUpdateFilter = new IntentFilter(ServiceActions.setAutoUpdateTimeAction);
			registerReceiver(autoUpdateReceiver, autoUpdateFilter);
			BackupSettings.getInstance(KBackupApplication.mContext);
			
			ActionBroadcaster.getInstance().scheduleAutoUpdate();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
			startForeground(8192, notification);
		}

		SharedPreferences report = KBackupApplication.mContext.getSharedPreferences("kinfoc",Context.MODE_PRIVATE);
		// The image report is sent only while the "kinfoc" preferences lack the
		// picturerule_from_cloud key.
		if (!report.contains("picturerule_from_cloud")) {
			ImageInfoc.getInstance().reportImages((byte)1);
		}
		
		// First check after 1 minute, then every 6 hours (21,600,000 ms).
		checkCloudTimer = new Timer();
		checkCloudTimer.schedule(new CheckCloudTask(), 60000, 21600000);
		
		// Card mode polls every minute; otherwise 6 to 8 hours with jitter, e.g. nextInt returning
		// 3600 gives (21600 + 3600) * 1000 = 25,200,000 ms, which is 7 hours.
		long period;
		if (CloudCardManager.isCardModeEnabled()) {
			period = 60000L;
		} else {
			period = (21600 + new Random().nextInt(7200)) * 1000L;
		}
	    KLog.info(KLogFeature.alone, "startCheckCloudCardState, " + period);
		cloudCardTimer = new Timer();
		cloudCardTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	        	// Runs on the Timer thread, so the check-in update is posted to the main looper 6
	        	// s later rather than run here.
	        	CloudCardManager cardManager = CloudCardManager.getInstance();
	        	cardManager.invalidate();
	        	cardManager.checkCardIsNeedUpdate();

        		// 6秒后重新获取一次推送内容，更新提醒标记
        		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						updateCheckInNotify(true);
					}
        		}, 6000L );
        		
        		DealPhoneManager.getInstance(KBackupApplication.mContext).refresh();
        		ErrorReport errorReport = CodeVerifySwitch.getInstance(getApplicationContext()).getErrorReport();
        		DealPhoneManager.getInstance(getApplicationContext()).setListener(errorReport);
	        }
		}, 1000L, period);
		
		AudioExtInfoc.getInstance().reportExt();
		ServerKilledReport.getInstance().reportServerKilled();

		if (redDotReceiver == null) {
			// The receiver object is kept across calls, but it is registered on every onCreate and
			// unregistered in onDestroy.
			redDotReceiver = new RedDotReceiver(this);
		}
		IntentFilter redDotFilter = new IntentFilter("show_check_in_red_dot");
		registerReceiver(redDotReceiver, redDotFilter);
		
		ActionBroadcaster.getInstance().scheduleBroadcast("show_check_in_red_dot");
		updateCheckInNotify(true);
		
		// The callbacks read the service fields at call time, so they reflect the current engine
		// and appMonitor state, not the values at creation.
		TipCondition tipCondition = new TipCondition() {
			
			@Override
			public boolean isCameraActive() {
				// Reports the camera as active only when both engine and appMonitor exist and the
				// engine state is -3; any exception reports false.
				boolean size = false;
				try {
					if (engine != null && appMonitor != null) {
						if (engine.getCurrentState() == -3) {
							size = true;
						}
					}
				} catch (Exception e) {
				}
				return size;
			}
			
			@Override
			public long getSpaceThreshold() {
				long size = 0;
				if (engine != null && appMonitor != null) {
					size = engine.getVideoBackupSize();
				}
				return size;
			}
			
			/**
			 * 是否正在备份备份和同步备份
			 */
			@Override
			public boolean isMoving() {
				// Starts as true and drops to false only when no sync task starts and the engine
				// is absent or reports not completed, not running and notify disabled; an
				// exception keeps true.
				boolean backuping = true;
				try {
					if (syncController == null || syncController.startTask(true) <= 0) {
						if (engine == null) {
							backuping = false;
						} else {
							if (!engine.isCompleted() && !engine.isBackupRunning() && !engine.isNotifyEnabled()) {
								backuping = false;
							}
						}
					}
				} catch (Exception e) {
				}
				return backuping;
			}
			
			/**
			 * 服务是否在运行
			 */
			@Override
			public boolean isTipEnabled() {
				return isEngineReady();
			}
		};
		// Until appMonitor is assigned here, isCameraActive and getSpaceThreshold return false and
		// 0.
		appMonitor = new AppMonitor(getApplicationContext(), tipCondition);
		VideoMoveTipManager.getInstance().setTipCondition(tipCondition);
		appMonitor.start();
		
        if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver(this);
	    	IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
	        registerReceiver(screenReceiver , filter);
		}
        
        BackupSettings s = BackupSettings.getInstance(KBackupApplication.mContext);
        // Counts service starts, one per onCreate.
        s.setServiceRunCount(s.getServiceRunCount() + 1);
        
        ErrorReport errorReport = CodeVerifySwitch.getInstance(getApplicationContext()).getErrorReport();
		DealPhoneManager.getInstance(getApplicationContext()).setListener(errorReport);
	}

	
	/**
	 * Strips spaces and parses, returning -1 for empty or unparseable text: " 18" gives 18, "1a"
	 * gives -1.
	 */
	private static int parseIntSafe(String string) {
        int result = -1;

        try {
            if(!TextUtils.isEmpty(string)){
            	string = string.replaceAll(" ", "");
            	result= Integer.valueOf(string);
            }
        } catch (Exception e) {
        }catch(Error e){
        }

        return result;
    }

    /**
     * Created during field init on the thread that builds the service, so messages sent from
     * receivers and onBind are handled on that looper.
     */
    final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 开始自动备份
				if (syncController != null) {
					// Drops queued duplicates of message 1 so repeated alarms start sync once.
					removeMessages(1);
					syncController.start();
				}
				break;

			case 5: // 自动更新
				CheckupKeysStat.getInstance().setSource((byte)1);
				engine.startAutoUpdate();
				break;

			case 3: // 注册自动备份广播
				registerAutoBackupReceiver();
				break;

			case 4: // 取消自动备份广播
				unregisterAutoBackupReceiver();
				break;

			case 6: // 开始云端更新
				engine.startCloudUpdate();
				break;

			case 7: // 停止云端更新
				engine.stopCloudUpdate();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns the engine's isWifiOnly() result, or false when there is no engine or the call
	 * throws.
	 */
	final boolean isEngineReady() {
		boolean result = false;
		if (engine != null) {
			try {
				result = engine.isWifiOnly();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	UpdateCallback backupListener = new UpdateCallback() {
	};

	/**
	 * Passes statuses 0 to 5 through unchanged and maps any other value, or a RemoteException, to
	 * 0.
	 */
	final byte getCloudStatus() {
		int status = 0;
		try {
			CloudServiceImpl impl = (CloudServiceImpl) engine.getServiceBinder();
			status = impl.getStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		byte convertStatus = 0;
		switch (status) {
		case 0:
			convertStatus = 0;
			break;

		case 1:
			convertStatus = 1;
			break;

		case 2:
			convertStatus = 2;
			break;

		case 3:
			convertStatus = 3;
			break;

		case 4:
			convertStatus = 4;
			break;

		case 5:
			convertStatus = 5;
			break;

		default:
			convertStatus = 0;
			break;
		}
		return convertStatus;
	}

	/**
	 * Runs on the statsTimer thread; every exception is swallowed, since an exception escaping a
	 * TimerTask would end the Timer and stop later runs.
	 */
	class StatsTask extends TimerTask {
		
		@Override
		public void run() {
			try {
				ServerInstallReporter.getInstance().report();

				ActivityInfoc.getInstance().collectInfo(engine);

				ActivityInfoc.getInstance().reportActivity();

				CrashUploader.getInstance().upload();
				MediaInfoc.getInstance().reportMediaInfo();
				if (engine != null && isEngineReady()){
					if(engine.isRunning()) {
						CloudSpaceInfo info = new CloudSpaceInfo();
						try {
							CloudServiceImpl impl = (CloudServiceImpl) engine.getServiceBinder();
							impl.updateCloudSpace(info);
						}catch (RemoteException e) {
						}
						// Free space is total minus used, shifted down by 1024 twice, e.g.
						// 5,368,709,120 - 1,073,741,824 = 4,294,967,296 gives 4096.
						long freeStorage = info.getTotalSpace() - info.getUsedSpace();
						int freeMbStorage = (int)((freeStorage / 1024) / 1024);
						byte vipType = getCloudStatus();
						AccountReporter reporter = AccountReporter.getInstance();
						reporter.setVip(vipType);
						reporter.setRemainSpace(freeMbStorage);
						reporter.report();
					}
				}
				
				UserDictionaryReport.getInstance().reportUserDictionary();
				
				SettingsStateStats.getInstance().report();
				
			} catch (Exception e) {
			}
		}
	}

	class CheckCloudTask extends TimerTask {

		@Override
		public void run() {
			try {
				long checkcloudstatus = BackupSettings.getInstance(KBackupApplication.mContext).getPreCheckUserTime();
				long currTime = System.currentTimeMillis();
				// Refreshes only when more than 6 hours have passed since the stored check time
				// and the engine is neither backing up nor notify-enabled.
				if(currTime - checkcloudstatus > 21600000
						&& !engine.isBackupRunning()  && !engine.isNotifyEnabled()){
					engine.scheduleRefresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system recreate the service with a null intent, hence this check.
		if (intent != null) {
			String action = intent.getAction();

			if (action != null && action.equals(ServiceActions.dumpUploadAction)) {
                CrashUploader.getInstance().upload();
			}
			if(action != null && action.equals(ServiceActions.deleteDirAction)){
				filePath = intent.getStringExtra("PATH");
				// Deletion runs off the main thread; after the tree is gone the parent directory
				// is also deleted, which File.delete does only if it is empty.
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							deleteDir(filePath);
							// A path with no "/" makes substring throw, which the catch ignores.
							String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
							File f = new File(dirPath);
							f.delete();
						} catch (Exception e) {
						}
					}
				});
				thread.start();
			}
		} 

		// Keeps the service restartable by the system after it is killed.
		return START_STICKY;
	}
	/**
	 * Deletes children depth first, then the directory itself; returns 1 on finishing (also when
	 * listFiles gives null) and 0 on an exception, ignoring each delete's own result.
	 */
	public final int deleteDir(String path) {
		try {
			File file = new File(path);
			if (!file.isDirectory()) // 如果不是目录(文件夹)
				file.delete();
			else {
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				if(files == null){
					file.delete();
					return 1;
				}
				for (File s : files) // 遍历目录下所有的文件
				{
					if (s.isDirectory()) // 是子目录，进行递归调用
						deleteDir(s.toString());
					s.delete();
				}
				file.delete();
				
			}
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
	@Override
	public void onDestroy() {
		// Teardown mirrors onCreate; receivers that may be null are checked before unregistering.
		unregisterAutoBackupReceiver();
		if (autoUpdateReceiver != null) {
			ActionBroadcaster.getInstance().cancelAutoUpdate();
			unregisterReceiver(autoUpdateReceiver);
			autoUpdateReceiver = null;
		}
		if (connectionReceiver != null) {
	        unregisterReceiver(connectionReceiver);
	        connectionReceiver = null;
	    }
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		unregisterReceiver(redDotReceiver);
		ActionBroadcaster.getInstance().cancelBroadcast("show_check_in_red_dot");// 取消报到红点广播

		cancelCheckInAlarm();

		if (screenReceiver != null) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			screenReceiver = null;
		}
		
		if (appMonitor != null) {
			appMonitor.stop();
			appMonitor = null;
		}
		VideoMoveTipManager.getInstance().setTipCondition(null);
		
		if (statsTimer != null) {
			statsTimer.cancel();
			statsTimer = null;
		}
		if (checkCloudTimer != null) {
			checkCloudTimer.cancel();
			checkCloudTimer = null;
		}
		if (cloudCardTimer != null) {
			cloudCardTimer.cancel();
			cloudCardTimer = null;
		}
		
		engine.stop();

		if (notificationController != null) {
			notificationController.stop();
			notificationController = null;
		}
		serviceBinder = null;
		engineBinder = null;
		KBackupApplication.getInstance().setCoreService(null);
		
		// Asks for a fresh start immediately, so stopping the service leads to it running again.
		startCoreService();

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
        // One binder is created lazily and reused for every bind.
        if (serviceBinder == null) {
        	serviceBinder = new CoreServiceBinder(this, AppInfoUtils.getPackageName());
        }
		// Each bind posts message 6, which starts the engine's cloud update on the handler.
		if (engine != null && handler != null) {
			Message message = handler.obtainMessage(6);
			handler.sendMessage(message);
		}
		return serviceBinder;
	}

	private BroadcastReceiver autoBackupReceiver = null;
	private BroadcastReceiver autoUpdateReceiver = null;

	/**
	 * Does nothing if already registered, so repeated calls from message 3 or onCreate are
	 * harmless.
	 */
	public final void registerAutoBackupReceiver() {
		if (autoBackupReceiver == null) {
			autoBackupReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (engine != null) {
						Message message = handler.obtainMessage(1);
						handler.sendMessage(message);
					}
				}
			};
			IntentFilter autoBackupFilter = new IntentFilter(ServiceActions.setAutoBackupTimeAction);
			registerReceiver(autoBackupReceiver, autoBackupFilter);
			BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
			// Schedules the alarm at the configured hour and minute; the receiver above turns it
			// into message 1.
			ActionBroadcaster.getInstance().scheduleAutoBackup(settings.getAutoBackupHour(), settings.getAutoBackupMinute());
		}

	}
	
	/**
	 * Returns 0 if the package info lookup fails.
	 */
	private long getFirstInstallTime() {
		PackageManager pm = getPackageManager();
		long time = 0;
		try {
			time = pm.getPackageInfo(this.getPackageName(), 0).firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Safe to call when nothing is registered, which onDestroy relies on.
	 */
	public final void unregisterAutoBackupReceiver() {
		if (autoBackupReceiver != null) {
			ActionBroadcaster.getInstance().cancelAutoBackup();
			unregisterReceiver(autoBackupReceiver);
			autoBackupReceiver = null;
		}
	}

	/**
	 * The core action has no branch in onStartCommand; it only ensures the service is running.
	 */
	public static boolean startCoreService() {
		Context context = KBackupApplication.getInstance();
		Intent intent = new Intent();
		intent.setClass(context, KBackupCoreService.class);
		intent.setAction(ServiceActions.coreServiceAction);
		context.startService(intent);
		return true;
	}

	/**
	 * Handled in onStartCommand by calling CrashUploader.upload.
	 */
	public static boolean requestDumpUpload() {
		Context context = KBackupApplication.getInstance();
		Intent intent = new Intent();
		intent.setClass(context, KBackupCoreService.class);
		intent.setAction(ServiceActions.dumpUploadAction);
		context.startService(intent);
		return true;
	}

	/**
	 * Uses notification id 5, unlike the id 8192 used on older SDKs in onCreate.
	 */
	public final void showForegroundNotification(Notification notification){
		startForeground(5, notification);

	}

	public final void hideForegroundNotification(){
		// Passing true also removes the notification.
		stopForeground(true);
	}

	private static void cancelCheckInAlarm() {
		ActionBroadcaster.getInstance().cancelAlarm("com.drarivik.kbackup.notification.CheckInNotification.checkInAction");
	}

	/**
	 * Starts from 18:00 repeating every 24 h, overridden by the notice card's ext text in the form
	 * hour:minute:repeatHours, e.g. "20:30:48" gives 20, 30 and 172,800,000 ms.
	 */
	void updateCheckInNotify(boolean receive) {
		int hour = 18;
		int min = 0;
		int repeat = 24;
		long nextAction = 86400000;

		AdCard card = new CloudCardHelper(getApplicationContext()).getNoticeCard();
		if (card != null) {
			String ext1 = card.getExtText1();
			if (!TextUtils.isEmpty(ext1)) {
				ext1 = ext1.replaceAll(" ", "");
				String email = UserInfo.getInstance(KBackupApplication.mContext).getUserEmail();
	 			String setting = BackupSettings.getInstance(KBackupApplication.mContext).getCheckInNotificationConfig(email);
				if (ext1.equals(setting)) {
					// 相同推送
				} else {
					// 不同推送
				}

				String str = ext1;
				String[] runTimeStr = str.split(":");
				// Fewer than three fields keep the defaults.
				if (runTimeStr.length <= 2) {
			        KLog.error(KLogFeature.alone, "updateCheckInNotifyReceive getExt_text1 strArr.length <= 2");
				} else {
					// 格式 小时:分钟:重复间隔(小时)
					hour = parseIntSafe(runTimeStr[0]);
					min = parseIntSafe(runTimeStr[1]);
					repeat = parseIntSafe(runTimeStr[2]);
					nextAction = repeat * 60L * 60 * 1000;
				}
				// Out-of-range or unparsed values (parseIntSafe's -1 fails these checks) reset all
				// four to defaults, e.g. "9:0:12" fails because repeat is below 24.
				if (!((hour >= 0 && hour <= 48)
						&& (min >= 0 && min <= 60)
						&& (repeat >= 24))) {
					hour = 18;
					min = 0;
					repeat = 24;
					nextAction = 86400000;
			        KLog.error(KLogFeature.alone, "updateCheckInNotifyReceive hour mit or repeat not avaiable");
				}

				BackupSettings.getInstance(KBackupApplication.mContext).setCheckInNotificationConfig(email, ext1);
			}
			
		}

		// The old alarm is cancelled before scheduling so only one check-in alarm exists.
		cancelCheckInAlarm();

		// True within 24 hours of install; if the install time lookup returned 0, the difference
		// is large and this is false.
		boolean justInstall1Day = System.currentTimeMillis() - getFirstInstallTime() <= 24 * 60 * 60 * 1000;
		ActionBroadcaster.getInstance().scheduleAlarm("com.drarivik.kbackup.notification.CheckInNotification.checkInAction",
				hour, min, nextAction, justInstall1Day);
	}
}
