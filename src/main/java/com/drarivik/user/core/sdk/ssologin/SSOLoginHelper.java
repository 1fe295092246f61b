/*
 * Finds single sign-on accounts held by other installed apps, and reports facts about the current
 * process and package. getSsoLoginInfoList and hasOtherSsoLogin follow one path. They list
 * packages whose receivers answer the "com.drarivik.user.ssocheck" action and skip this package.
 * For each other package they bind to its SSOLoginService, read the account over the binder inside
 * the connection callback, then unbind and release a latch that the caller waits on for up to 4.5
 * seconds. isSsoLoginProcess also stores its context in AppConfig.appContext, which
 * getSignatureMd5 later reads to get its PackageManager.
 */
package com.drarivik.user.core.sdk.ssologin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.user.core.AppConfig;
import com.drarivik.user.core.util.StringUtils;
import com.drarivik.user.log.Log2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SSOLoginHelper {
	/**
	 * Returns true when the process name ends with ":ssologin": for example
	 * "com.example.app:ssologin" gives true and "com.example.app" gives false.
	 */
	public static boolean isSsoLoginProcess(Context context) {
		// Stored first because getSignatureMd5 takes its PackageManager from AppConfig.appContext,
		// not from its own argument.
		AppConfig.appContext = context;
		String s = getProcessName(context);
		if (s != null && s.endsWith(":ssologin")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Collects one SSOLoginInfoItem per distinct user id from other apps' services, in the order
	 * the package manager lists them. It returns an empty list, never null, when the context,
	 * package manager or receivers are missing. Each bind is waited on in turn, so the call can
	 * block about 4.5 seconds for each package that does not answer. ServiceConnection callbacks
	 * are delivered on the main thread, so the waits can only end early when this is called from
	 * another thread.
	 */
	public static List<SSOLoginInfoItem> getSsoLoginInfoList(final Context context) {
		// Both lists are filled only by the connection callbacks. strList holds the user ids
		// already added, so two apps both reporting "u1" yield one item.
		final List<SSOLoginInfoItem> resultList = new ArrayList<SSOLoginInfoItem>(2);
		if (context == null) {
			Log2.error("login", "get null == context");
			return resultList;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			Log2.error("login", "get null == pm");
			return resultList;
		}

		List<ResolveInfo> pkInfoList = pm.queryBroadcastReceivers(
				new Intent("com.drarivik.user.ssocheck"), 0);
		if (pkInfoList == null || pkInfoList.size() <= 0) {
			Log2.error("login", "get null == pkInfoList");
			return resultList;
		} else {
			final int size = pkInfoList.size();
			final ArrayList<String> strList = new ArrayList<String>(size);
			Log2.error("login", "get ssologin package size= " + size);
			for (int i = 0; i < size; i++) {
				ResolveInfo info = pkInfoList.get(i);
				if (info == null) {
					continue;
				}
				
				String pkName = null;
				if (info.activityInfo != null) {
					pkName = info.activityInfo.packageName;
				}

				// Falls back to the application's package name when the receiver info gives none;
				// a receiver with neither is skipped.
				if (pkName == null) {
					if (info.activityInfo != null
							&& info.activityInfo.applicationInfo != null) {
						pkName = info.activityInfo.applicationInfo.packageName;
					}
				}

				if (pkName == null) {
					continue;
				}

				// Skips its own package so the app never reads its own account back.
				if (pkName.equals(context.getPackageName())) {
					Log2.error("login", "get ssologin package is self");
					continue;
				}
				
				Intent intent = new Intent();
				// The service class name is fixed, so only a package that declares a service under
				// exactly this name can be bound.
				intent.setClassName(pkName,
						"com.drarivik.user.core.sdk.ssologin.SSOLoginService");
				
				// A fresh latch for each package. The loop waits on it, and both callbacks count
				// it down in finally, whether the read succeeded, threw or was rejected.
				final CountDownLatch latch = new CountDownLatch(1);
				final String pkName0 = pkName;
				boolean b = context.bindService(intent,
						new ServiceConnection() {
							public final void onServiceDisconnected(
									ComponentName name) {
								try {
									Log2.error("login", "get bind disconnected");
									context.unbindService(this);
								} catch (Exception e) {
								} catch (Error e) {
								} finally {
									latch.countDown();
								}
							}

							@Override
							public final void onServiceConnected(
									ComponentName name, IBinder service) {
								try {
									SSOLogin sl = SSOLoginStub.asInterface(service);
									SSOLoginInfoItem ssl = new SSOLoginInfoItem();
									ssl.setAccountName(sl.getAccountName());
									ssl.setUserId(sl.getUserId());
									ssl.setLoginType(sl.getLoginType());
									ssl.setServerAddress(sl.getServerAddress());
									ssl.setPackageName(sl.getPackageName());
									ssl.setSessionToken(sl.getSessionToken());
									ssl.setDisplayName(sl.getDisplayName());
									ssl.setSignature(sl.getSignature());
									ssl.setIcon(sl.getIcon());
									// Items without a user id or signature are dropped before the
									// duplicate check, so they never occupy a user id.
									if (StringUtils.isEmpty(ssl.getUserId())
											|| StringUtils
													.isEmpty(ssl.getSignature())) {
										// account or token = null, cant be logined
										Log2.error("login",
												"get ssologin accountname or token == null");
										return;
									}
									if (strList.contains(ssl.getUserId())) {
										return;
									}
									resultList.add(ssl);
									strList.add(ssl.getUserId());
								} catch (RemoteException e) {
									Log2.error("login", "get ssologin e = "
											+ e.getMessage());
								} catch (Exception e) {
									Log2.error("login", "get ssologin e = "
											+ e.getMessage());
								} finally {
									// Unbinds as soon as the values are copied. Errors from
									// unbinding are swallowed so the latch is still released.
									try {
										context.unbindService(this);
									} catch (Exception e) {
									} catch (Error e) {
									}
									latch.countDown();
								}
							}
						}, Context.BIND_AUTO_CREATE);
				// The await result is ignored, so after a timeout the loop simply moves to the
				// next package. When bindService returns false, nothing is waited for.
				if (b) {
					try {
						// 从bind到onServiceConnected超过4.5秒视为这次bind失败
						latch.await(4500, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {	
						// do nothing
					}
				}else {
					Log2.error("login", "get ssologin bind fail pkName= " + pkName0);
				}
			}

			Log2.debug("login", "get ssologin result size = " + resultList.size());
		}
		return resultList;
	}

	/**
	 * Returns true once any other app's service reports a non-empty account name, user id and
	 * signature. This is stricter than getSsoLoginInfoList, which does not check the account name.
	 * Invalid, failed or timed-out replies move on to the next package; false comes back on
	 * missing context, package manager or receivers, or when no package qualifies.
	 */
	public static boolean hasOtherSsoLogin(final Context context) {
		if (context == null) {
			Log2.debug("login", "has null == context");
			return false;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			Log2.error("login", "has null == pm");
			return false;
		}

		List<ResolveInfo> pkInfoList = pm.queryBroadcastReceivers(
				new Intent("com.drarivik.user.ssocheck"), 0);
		if (pkInfoList == null || pkInfoList.size() <= 0) {
			Log2.error("login", "has null == pkInfoList");
			return false;
		}else {
			// Used as a flag: a non-empty list means a valid account was found. A list is used
			// because the callback can only reach final captured objects.
			final ArrayList<Boolean> strList = new ArrayList<Boolean>(1);
			int size = pkInfoList.size();
			Log2.error("login", "has ssologin package size= " + size);
			for (int i = 0; i < size; i++) {
				// Checked at the top so the loop ends right after the package whose callback
				// recorded a match.
				if(strList.size() > 0){
					break;
				}
				
				
				ResolveInfo info = pkInfoList.get(i);
				if (info == null) {
					Log2.debug("login", "has null == info");
					continue;
				}

				String pkName = null;
				if (info.activityInfo != null) {
					pkName = info.activityInfo.packageName;
				}

				if (pkName == null) {
					if (info.activityInfo != null
							&& info.activityInfo.applicationInfo != null) {
						pkName = info.activityInfo.applicationInfo.packageName;
					}
				}

				if (pkName == null) {
					Log2.debug("login", "has null == pkName");
					continue;
				}

				if (pkName.equals(context.getPackageName())) {
					Log2.error("login", "has pkName is self");
					continue;
				}
				
				Intent intent = new Intent();
				intent.setClassName(pkName,
						"com.drarivik.user.core.sdk.ssologin.SSOLoginService");
				
				final CountDownLatch latch = new CountDownLatch(1);
				final String pkName0 = pkName;
				boolean b = context.bindService(intent,
						new ServiceConnection() {
							public final void onServiceDisconnected(
									ComponentName name) {
								try {
									Log2.error("login", "has bind disconnected");
									context.unbindService(this);
								} catch (Exception e) {
								} catch (Error e) {
								} finally {
									latch.countDown();
								}
							}

							public final void onServiceConnected(
									ComponentName name, IBinder service) {
								try {
									SSOLogin sl = SSOLoginStub
											.asInterface(service);
									SSOLoginInfoItem ssl = new SSOLoginInfoItem();
									ssl.setAccountName(sl.getAccountName());
									ssl.setUserId(sl.getUserId());
									ssl.setServerAddress(sl.getServerAddress());
									ssl.setSignature(sl.getSignature());

									boolean appIdNull = StringUtils.isEmpty(ssl
											.getAccountName());
									boolean accountNull = StringUtils
											.isEmpty(ssl.getUserId());
									boolean tokenNull = StringUtils.isEmpty(ssl
											.getSignature());
									if (appIdNull || accountNull || tokenNull) {
										// appid or token = null, cant be logined
										Log2.error("login",
												"has other info appIdNull = "
														+ appIdNull
														+ " accountNull = "
														+ accountNull
														+ " tokenNull = "
														+ tokenNull);
										return;
									}
									strList.add(true);
								} catch (RemoteException e) {
									Log2.error("login", "has e= "
											+ e.getMessage());
								} catch (Exception e) {
									Log2.error("login", "has e= "
											+ e.getMessage());
								} finally {
									try {
										context.unbindService(this);
									} catch (Exception e) {
									} catch (Error e) {
									}
									latch.countDown();
								}
							}
						}, Context.BIND_AUTO_CREATE);
				if (b) {
					try {
						// 从bind到onServiceConnected超过4.5秒视为这次bind失败
						latch.await(4500, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {	
						// do nothing
					}
				}else {
					Log2.error("login", "has bindSuccess = false pkName = " + pkName0);
				}
			}

			boolean hasOtherInfo = strList.size() > 0;
			Log2.debug("login", "hasOtherInfo = " + hasOtherInfo);
			return hasOtherInfo;
		}
	}

	/**
	 * Returns the MD5 digest of the bytes as 32 lowercase hex characters. It returns null when the
	 * input is null or empty, or when MD5 is unavailable.
	 */
	private static String toMd5Hex(byte[] bytes) {
		String result = null;
		if (bytes != null && bytes.length > 0) {
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			if (md5 != null) {
				md5.update(bytes);
				byte[] md5Bytes = md5.digest();
				if (md5Bytes != null && md5Bytes.length > 0) {
					StringBuilder sb = new StringBuilder(md5Bytes.length * 2);
					int i = 0;
					for (byte b : md5Bytes) {
						// Masking makes the byte unsigned: -1 becomes 255 and prints "ff" rather
						// than a sign-extended "ffffffff".
						i = b & 0xff;

						String hex = Integer.toHexString(i);
						// Pads single-digit values so each byte takes two characters: 10 gives "a"
						// and is written "0a".
						if (hex.length() < 2) {
							sb.append("0");
						}
						sb.append(hex);
					}
					result = sb.toString();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the MD5 hex of the first signing certificate of the context's package. It returns ""
	 * when the package manager is missing, the package is not found or any exception is thrown.
	 * The package name comes from the context, but the PackageManager comes from
	 * AppConfig.appContext, so that field must be set before this call.
	 */
	public static String getSignatureMd5(Context context) {
		String result = "";
		PackageManager pm =AppConfig.appContext.getPackageManager();
		if (pm == null) {
			return result;
		}
		
		try {
	        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),  PackageManager.GET_SIGNATURES);

	       for (int i = 0; i < packageInfo.signatures.length; i++) {
	    	   byte[] cert = packageInfo.signatures[i].toByteArray();
	    	   if (cert != null) {
	               return toMd5Hex(cert);
	    	   } 

	       }
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
	       
		return result;
	}
	
	/**
	 * Reads the first line of /proc/self/cmdline, trimmed. It falls back to the application's
	 * processName when the file is missing or unreadable, or the line is empty. It gives "" if the
	 * context or its application info is also null, and null if processName is null, which
	 * isSsoLoginProcess checks for.
	 */
	private static String getProcessName(Context context) {
		File file = new File("/proc/self/cmdline");
		String result = "";
		if (file.exists() && !file.isDirectory()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				String line = reader.readLine();

				if (!TextUtils.isEmpty(line)) {
					// trim also drops trailing NUL characters, since it removes every character at
					// or below a space.
					result = line.trim();
					return result;
				}
			} catch (Exception e) {
				// do nothing
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}

		if (context != null && context.getApplicationInfo() != null) {
			result = context.getApplicationInfo().processName;
		}
		return result;
	}
}
