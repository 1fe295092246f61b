/*
 * Sends an install row to cmb_install once per new APK file, spotting installs and updates by the
 * APK's last-modified time, which is stored as packTime in the kinfoc preferences. report compares
 * that time with the stored one and records the new time. On a change it resolves the channel
 * through resolveChannel, which works it out once per process and caches it in static fields.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class InstallReporter {
	
	public static InstallReporter instance = new InstallReporter();
	
	private Context 	context		 = null;	//当前运行的Application上下文。
	
	private DeviceInfo 	networkInfo		 = null;	//提供网络信息支持。
	
	private	int			channel;
	private boolean		networkFlag;
	private Long 		activeTime;
	private	boolean		firstInstall;
	private boolean 	shouldReport	 = false;	//上报标志。
	
	//以下计算channel的过程。
	private static boolean  channelResolved = false;	//渠道是否被确定了。
	private static String cachedChannel = "";	//被确定的渠道号。
	
	public static InstallReporter getInstance() {		
		return instance;		
	}
	
	//私有构造函数。
	private InstallReporter() {		
		context = KBackupApplication.mContext;
		networkInfo = DeviceInfo.getInstance();
	}//InstallReporter

	//渠道。
	private static String resolveChannel(Context context) {
		
		// channelResolved is set before the lookup runs, so when the lookup throws, the fallback
		// "1" stays cached and is never retried in this process.
		if (channelResolved) {	//若已经确定了，直接返回。
			return cachedChannel;
		}
		else {	//渠道未被确定，进行确定。
			channelResolved = true;
			
			try {	//确定渠道号的代码。
				
				final String apkPath = context.getPackageCodePath();	//获取当前代码路径。
				final long lastModifiedTime = new File(apkPath).lastModified();	//当前APK文件的最后修改时间。
				final SharedPreferences referralPrefs =
						context.getSharedPreferences("kinfoc_referral", Context.MODE_PRIVATE);
				String channel = referralPrefs.getString("utm_medium", "0");
				final long time = referralPrefs.getLong("date", 0);
				
				// The referral channel is kept only when it is non-zero and its date lies within
				// 300,000 ms of the APK time; e.g. times 1,000,000 and 1,400,000 differ by
				// 400,000, so the manifest meta-data channel is used.
				if (channel.equalsIgnoreCase("0")					//渠道为0，（渠道错误）
						|| Math.abs(time - lastModifiedTime) > 5*60*1000) {	//或记录时间与APK时间相差超过5分钟。
					channel = String.valueOf(context
							.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA).metaData
							.getInt("channel"));
				}//if
				// Parsing only validates: a non-numeric channel or missing meta-data throws into
				// the catch, which caches "1".
				Integer.parseInt(channel);	//试着解析渠道数字，解析不了则使用默认渠道。
				
				cachedChannel = channel;
			}//try
			catch (Exception e) {
				cachedChannel = "1";	//默认渠道号为1。
			}//catch
			
			return cachedChannel;
			
		}//else
	}//resolveChannel
	
	public final void report() {
	
		final String apkPath = context.getPackageCodePath();
		
		final SharedPreferences sp = context.getSharedPreferences("kinfoc",	Context.MODE_PRIVATE);
		
		long originalPackTime = 0;	//安装包时间记录
		long currentPackTime = 0;
		// A stored packTime of another type throws ClassCastException, which leaves
		// originalPackTime at 0 and so takes the first-install path.
		try {
			currentPackTime = new File(apkPath).lastModified();	//当前安装包文件的最后修改时间。
			originalPackTime = sp.getLong("packTime", 0);	//默认包时间为0。
		}//try
		catch (ClassCastException e) {
			originalPackTime = 0;
		}//catch
		
		if (0 == originalPackTime) {	//未记录安装包时间。
			//标记为首次安装，上报。
			firstInstall = true;
			shouldReport = true;
			//直接记录当前安装包时间。
			final SharedPreferences.Editor editor = sp.edit();
			editor.putLong("packTime", currentPackTime);
			SharedPrefs.commitEditor(editor);
		}//if
		else {	//有记录安装包时间。
			// Equal times mean the same APK is still installed; a different time is reported with
			// install "0".
			if (currentPackTime == originalPackTime) {	//安装包时间未变，不上报。
				shouldReport = false;
			}//if
			else {	//安装包时间变了，非首次安装，上报。
				shouldReport = true;
				firstInstall = false;
				//记录当前安装包时间。
				final SharedPreferences.Editor editor = sp.edit();
				editor.putLong("packTime", currentPackTime);
				SharedPrefs.commitEditor(editor);	
			}//else
		}//else
		
		if (shouldReport) {	//如果确定要上报。
			networkFlag = networkInfo.isFirstIn();		
			channel = NumberUtils.parseInt(resolveChannel(context));
			activeTime = System.currentTimeMillis();	
		}//if
		if (shouldReport) {
			final String packageChannel = String.valueOf(channel);

			final Map<String, String> param = new HashMap<String, String>();

			param.put("packagechannel", packageChannel);
			// Times are sent in whole seconds, e.g. 12,345 ms becomes 12.
			param.put("activetime", "" + activeTime / 1000);
			param.put("install", firstInstall ? 1 + "" : 0 + "");
			param.put("uptime", "" + System.currentTimeMillis() / 1000 + "");

			InfocInitializer.report(param, "cmb_install", true);
		}//if
		
	}//report
	
}//InstallReporter
