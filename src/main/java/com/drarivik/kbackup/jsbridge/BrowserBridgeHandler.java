package com.drarivik.kbackup.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.activity.BrowserActivity;
import com.drarivik.kbackup.activity.FeedBackActivity;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.MomentEntryActivity;
import com.drarivik.kbackup.activity.MomentEntryTipsActivity;
import com.drarivik.kbackup.activity.VerifyPhoneActivity;
import com.drarivik.kbackup.activity.VerifyPhoneStepFinishedActivity;
import com.drarivik.kbackup.activity.VerifyPhoneStepSetPwdActivity;
import com.drarivik.kbackup.activity.helper.AccountHelper;
import com.drarivik.kbackup.activity.helper.BindPhoneManager;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.utils.DownloadUtils;

import java.net.URLDecoder;
import java.util.List;

/** 浏览器页相关操作的Handler实现 */
public final class BrowserBridgeHandler extends BridgeHandler {
	@Override
	public final boolean intercept(String msg) {
		Activity activity = null;
		// Starts true so every matched branch claims the message, even when the activity or view
		// is gone; only the final else clears it.
		boolean intercepted = true;
		if (msg.startsWith("jsbridge://getTokenAndName")
				|| msg.startsWith("jsbridge://user/logininfo")) {
			// 获取用户信息
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				// The string from requestParams is inserted as-is between the parentheses of
				// onGetToken, so it must already be valid JavaScript argument text.
				String arg0 = browserActivity.requestParams.getTokenAndName();
				String js = "onGetToken(" + arg0 + ")";
				WebView webView = target.getView();
				if (webView != null) {
					executeJs(webView, js);
				}

			}
		} else if (msg.startsWith("jsbridge://goBackOrigin")
				|| msg.startsWith("jsbridge://sys/back") && !msg.startsWith("jsbridge://sys/backbtn/")) {
			// 返回客户端
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				browserActivity.finish();
			}
		} else if (msg.startsWith("jsbridge://redirect")) {
			// 页面跳转操作
			activity = target.getActivity();
			// Returns true without acting, so the message still counts as handled.
			if (activity == null) {
				return intercepted;
			}
			// Takes the text after the prefix and URL-decodes it, e.g. a%2Fb becomes a/b. If
			// nothing follows the prefix, split yields one element and the index throws outside
			// the try; dispatch then treats the message as unhandled.
			String url = msg.split("jsbridge://redirect/")[1];
			url = URLDecoder.decode(url);
			try {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

                // Starts the view only when some activity resolves the intent, so a link nothing
                // can open is skipped rather than making startActivity throw.
                final List<ResolveInfo> ris =
                        activity.getPackageManager().queryIntentActivities(i,
                                PackageManager.MATCH_DEFAULT_ONLY);
                if(ris != null && ris.size() > 0) {
                	activity.startActivity(i);
                }
			} catch (Exception e) {
			}

		} else if (msg.startsWith("jsbridge://loginRedirect")) {
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				// The whole message, prefix included, is passed to handleLoginRedirect.
				browserActivity.handleLoginRedirect(msg);
			}
		} else if (msg.startsWith("jsbridge://user/logout")) {
			// 用户登出
			try {
				activity = target.getActivity();
				if (activity != null && activity instanceof BrowserActivity) {
					BrowserActivity browserActivity = (BrowserActivity) activity;
					// Clears bind-phone, account, prefs, engine and cache state, then starts
					// MainActivity with is_need_to_logout and finishes this page. If any step
					// throws, the remaining steps are skipped without notice.
					BindPhoneManager.getInstance(browserActivity).reset();

					AccountHelper.clearAccount(browserActivity);

					BackupPrefs backupPrefs = BackupPrefs
							.getInstance(browserActivity);
					backupPrefs.markLogoutBefore();
					backupPrefs.resetMissionCompletes();
					backupPrefs.setEnteredPay(false);

					BackupEngineClient.getInstance()
							.logout();

					AdapterCache.getInstance().clearAll();

					Intent intent = new Intent(browserActivity,
							MainActivity.class);
					intent.putExtra("is_need_to_logout", true);
					browserActivity.startActivity(intent);
					browserActivity.finish();
				}
			} catch (Exception e) {
			}
		} else if (msg.startsWith("jsbridge://begin")
				|| msg.startsWith("jsbridge://hookBackBtn")
				|| msg.startsWith("jsbridge://sys/backbtn/lock")) {
			// These three prefixes pass false to setInterceptBack through setLoggedIn; the next
			// branch passes true.
			setLoggedIn(false);
		} else if (msg.startsWith("jsbridge://fail")
				|| msg.startsWith("jsbridge://unHookBackBtn")
				|| msg.startsWith("jsbridge://sys/backbtn/unlock")) {
			setLoggedIn(true);
		} else if (msg.startsWith("jsbridge://success")) {
			// Success both passes true to setInterceptBack and asks the activity to start login.
			setLoggedIn(true);
			refreshUser();
		} else if (msg.startsWith("jsbridge://user/refresh")) {
			refreshUser();
		} else if (msg.startsWith("jsbridge://share/normal")) {
			// 分享
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
	            browserActivity.shareApp();
			}
		} else if (msg.startsWith("jsbridge://open/feedback")) {
			// 反馈
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				browserActivity.startActivity(new Intent(browserActivity,
						FeedBackActivity.class));
			}
		} else if (msg.startsWith("jsbridge://download/wallPaper")) {
			// 下载壁纸
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				String fileName = msg
						.substring(msg.lastIndexOf("/") + 1, msg.length());
				new DownloadUtils().startDownload(browserActivity, fileName);
			}
		} else if (msg.startsWith("jsbridge://open/verifyPhone")) {
			// 打开手机验证页
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				browserActivity.startActivity(new Intent(browserActivity,
						VerifyPhoneActivity.class));
			}
		} else if (msg.startsWith("jsbridge://mobile/checkIsBind")) {
			// 检查手机是否绑定
			UserInfo userInfo = UserInfo
					.getInstance(KBackupApplication.mContext);
			Boolean mIsBindPhone = userInfo.isMobile();
			String mMobile = userInfo.getMobile();
			// An account type of 6 is marked as having a password before hasPwd is read, so the
			// reply below reflects that mark.
			if (userInfo.getAccountType() == 6) {
				userInfo.markHasPwd();
			}
			Boolean isHasPwd = userInfo.hasPwd();
			Boolean isMbLogin = userInfo.isMobileLogin();
			Boolean isQkLogin = userInfo.isQuickLogin();
			// Builds a call such as onIsMobileBind(true,'<mobile>',true,false,false): the mobile
			// text is wrapped in single quotes and the flags are inserted as plain text.
			String js = "onIsMobileBind(" + mIsBindPhone + ",'" + mMobile
					+ "'," + isHasPwd + "," + isMbLogin + "," + isQkLogin + ")";
			WebView webView = target.getView();
			if (webView != null) {
				executeJs(webView, js);
			}
		} else if (msg.startsWith("jsbridge://open/photoShare")) {
			// 照片分享
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				// Opens the tips page when the setting asks for it, clearing the setting first;
				// otherwise opens MomentEntryActivity directly.
				if (BackupSettings.getInstance(browserActivity).isMomentEntryTipsShow()) {
					BackupSettings.getInstance(browserActivity).clearMomentEntryTips();
					browserActivity.startActivity(new Intent(browserActivity,
							MomentEntryTipsActivity.class));
				} else {
					browserActivity.startActivity(new Intent(browserActivity,
							MomentEntryActivity.class));
				}

			}
		} else if (msg.startsWith("jsbridge://open/activatePhoneLogin")) {
			// 打开手机登录激活页面
			activity = target.getActivity();
			if (activity != null && activity instanceof BrowserActivity) {
				BrowserActivity browserActivity = (BrowserActivity) activity;
				UserInfo userInfo = UserInfo
						.getInstance(KBackupApplication.mContext);
				if (userInfo != null) {
					// Users without a password go to the set-password step; the others go straight
					// to the finished step.
					if (!userInfo.hasPwd()) {
						Intent intent = new Intent(browserActivity,
								VerifyPhoneStepSetPwdActivity.class);
						browserActivity.startActivity(intent);
					} else {
						Intent intent = new Intent(browserActivity,
								VerifyPhoneStepFinishedActivity.class);
						browserActivity.startActivity(intent);
					}
				}
			}
			intercepted = true;
		} else {
			// Unmatched messages return false so BridgeDispatcher offers them to the next handler.
			intercepted = false;

		}

		return intercepted;
	}

	/**
	 * Asks the BrowserActivity to start login; does nothing if the activity is gone or of another
	 * type.
	 */
	private void refreshUser() {
		Activity activity = null;
		activity = target.getActivity();
		if (activity != null && activity instanceof BrowserActivity) {
			BrowserActivity browserActivity = (BrowserActivity) activity;
			browserActivity.startLogin();
		}
	}

	/**
	 * Forwards b to BrowserActivity.setInterceptBack while the activity is alive; nothing is
	 * stored in this handler.
	 */
	private void setLoggedIn(boolean b) {
		Activity activity = null;
		activity = target.getActivity();
		if (activity != null && activity instanceof BrowserActivity) {
			BrowserActivity browserActivity = (BrowserActivity) activity;
			browserActivity.setInterceptBack(b);
		}
	}
}
