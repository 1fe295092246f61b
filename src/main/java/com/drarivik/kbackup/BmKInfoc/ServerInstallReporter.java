/*
 * Sends an install row to cmb_install_server when the installed version string differs from the
 * one stored in the kinfoc_server preferences, or when none is stored. Unlike InstallReporter, it
 * keys on the version rather than on the APK file time. report records the new version before
 * sending, then resolves the channel through the public static resolveChannel, which caches its
 * result once per process.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

//针对服务器激活的安装上报。

public final class ServerInstallReporter {
	
	public static ServerInstallReporter instance = new ServerInstallReporter();
	
	private Context 	context		 = null;	//当前运行的Application上下文。
	
	private DeviceInfo 	networkInfo		 = null;	//提供网络信息支持。
	
	private	int			channel;
	private Long 		activeTime;
	private	boolean		firstInstall;
	private boolean 	shouldReport	 = false;	//上报标志。
	
	//以下计算channel的过程。
	private static boolean  channelResolved = false;	//渠道是否被确定了。
	private static String cachedChannel = "";	//被确定的渠道号。
	
	public static ServerInstallReporter getInstance() {		
		return instance;		
	}
	
	//私有构造函数。
	private ServerInstallReporter() {		
		context = KBackupApplication.mContext;
		networkInfo = DeviceInfo.getInstance();
	}//ServerInstallReporter

	//渠道。
	public static String resolveChannel(Context context) {
		
		if (channelResolved) {	//若已经确定了，直接返回。
			return cachedChannel;
		}
		else {	//渠道未被确定，进行确定。
			// Marked resolved before the lookup, so a failing lookup caches "1" for the whole
			// process.
			channelResolved = true;
			
			try {	//确定渠道号的代码。
				
				final String apkPath = context.getPackageCodePath();	//获取当前代码路径。
				final long lastModifiedTime = new File(apkPath).lastModified();	//当前APK文件的最后修改时间。
				
				final BackupSettings bs = BackupSettings.getInstance(context);
				
				// Here the referral channel and its date come from BackupSettings; a channel of
				// "0", or a date more than five minutes from the APK's modification time, falls
				// back to the manifest meta-data value.
				String channel = bs.getString("utm_medium", "0");
				final long time = bs.getDate();
				if (channel.equalsIgnoreCase("0")					//渠道为0，（渠道错误）
						|| Math.abs(time - lastModifiedTime) > 5*60*1000) {	//或记录时间与APK时间相差超过5分钟。
					channel = String.valueOf(context
							.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA).metaData
							.getInt("channel"));
				}//if
				// A non-numeric value or missing meta-data throws into the catch, which caches
				// "1".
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
		
		final SharedPreferences sp = context.getSharedPreferences("kinfoc_server",	Context.MODE_PRIVATE);
		
		String preInstallVer = "";
		String currentVer = "";
		// If a read throws ClassCastException, the later reads are skipped and both versions stay
		// empty, which leads down the first-install path.
		try {
			new File(apkPath).lastModified();
			sp.getLong("serverPackTime", 0);
			preInstallVer = sp.getString("install_version", "");
			currentVer = ChannelUtils.getVersion(context);
		}//try
		catch (ClassCastException e) {
			
		}//catch
		
		if (preInstallVer.isEmpty()) {	//未记录安装版本
			//标记为首次安装，上报。
			firstInstall = true;
			shouldReport = true;
			//记录当前安装版本。
			final SharedPreferences.Editor editor = sp.edit();
			editor.putString("install_version", currentVer);
			SharedPrefs.commitEditor(editor);
		}//if
		else {	//有记录安装版本
			// Any change of the version string counts, including a downgrade; the new value is
			// stored before sending, so one version change yields one row.
			if (preInstallVer.equals(currentVer)) {	//安装包版本未变，不上报。
				shouldReport = false;
			}//if
			else {	//升级了
				shouldReport = true;
				firstInstall = false;
				//记录当前安装版本。
				final SharedPreferences.Editor editor = sp.edit();
				editor.putString("install_version", currentVer);
				SharedPrefs.commitEditor(editor);	
			}//else
		}//else
		
		if (shouldReport) {	//如果确定要上报。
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

			InfocInitializer.report(param, "cmb_install_server", true);
		}//if
		
	}//report
	
}//ServerInstallReporter
