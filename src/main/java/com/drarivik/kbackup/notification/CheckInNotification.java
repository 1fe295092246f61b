/*
 * Posts a daily check-in reminder and counts how often the user dismisses it. A broadcast with the
 * action "remove_checkin_notify" comes from the notification's delete intent and increments the
 * dismissal counter. The third dismissal turns the reminder off for the account. Any other action
 * builds the reminder on a worker thread. That thread skips the reminder when there is no
 * logged-in account, when the reminder has been turned off after its first showing, when the user
 * has already checked in today, or when a cloud card switch is set to "0". Otherwise it fills a
 * custom layout from a cloud card, or from local strings with highlighted keywords, posts it, and
 * records the first showing, the show time and a statistics event.
 */
package com.drarivik.kbackup.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.BmKInfoc.CheckinShowStat;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.UserLoginActivity;
import com.drarivik.kbackup.activity.helper.CheckinApi;
import com.drarivik.kbackup.activity.helper.CloudCardHelper;
import com.drarivik.kbackup.backup.CloudCardManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.model.AdCard;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.HtmlUtil;
import com.drarivik.kbackup.utils.SpanUtils;

public class CheckInNotification extends BroadcastReceiver {
	private final static HttpClient2 requestClient = new HttpClient2();
	private final static String statusUrl = HttpClient2.BASE_URL + "/checkin/status";

	private final static String detailUrl = HttpClient2.BASE_URL + "/checkin/detail";

	/**
	 * 将分号分隔的关键字在文本中标红
	 */
	private static Spanned highlightKeywords(SpannableString text, String keywords) {
		int highTextColor = KBackupApplication.mContext.getResources().getColor(R.color.notification_keyword_red);
		SpannableString result = new SpannableString(text);
		// Keywords are split on ';', so "cloud space;points!" colours "cloud space" and "points!"
		// separately.
		String[] keywordList = keywords.split(";");
		// The length checks matter because splitting an empty string yields one empty keyword, and
		// that keyword would otherwise be passed to applyColor.
		if (text.length() > 0 && keywords.length() > 0) {
			for (String keyword : keywordList) {
				// applyColor returns the updated text, so each keyword is applied on top of the
				// previous result.
				result = SpanUtils.applyColor(result, keyword, highTextColor);
			}
		}
		return result;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		final String accountEmail = UserInfo.getInstance(KBackupApplication.mContext).getUserEmail();
		final String notification_title_b = context.getResources().getString(R.string.cmb_nitification_v2_title);
		final String notification_info_b = context.getResources().getString(R.string.cm_sresult_v2_content);
		final String notification_title_a = context.getResources().getString(R.string.cmb_nitification_v1_title);
		final String notification_info_a = context.getResources().getString(R.string.cm_sresult_v1_content);

        int highTextColor = KBackupApplication.mContext.getResources().getColor(R.color.notification_keyword_red);

        // Built before the action check and captured by the worker thread, which fills it in.
        final RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.remote_view_check_in_notification);



		if(intent.getAction().equals("remove_checkin_notify")){
			System.out.println("移除触发");
			// The dismissal counter is read and written without the account email, so one count is
			// shared across accounts.
			int cancelTimes = BackupSettings.getInstance(context).getCheckinNotifyCancelTimes() + 1;


			// Dismissals 1 and 2 are stored. The third makes the count 3, which is greater than 2,
			// so the reminder is disabled for this account and the count is reset to 0.
			if(cancelTimes > 2){
				BackupSettings.getInstance(context).setAllowShowCheckInNotification(accountEmail, false);
				BackupSettings.getInstance(context).setCheckinNotifyCancelTimes(0);
			}else{
				BackupSettings.getInstance(context).setCheckinNotifyCancelTimes(cancelTimes);
			}
		}else{

			// Card lookups, bitmap loading and the check-in queries run on a new thread, so
			// onReceive returns before the notification is posted.
			new Thread(new Runnable(){

				@Override
				public void run() {
					boolean isUserLogin = accountEmail != null;
					SpannableString mDescSB = null, mDescSA = null;
					Spanned mTitleB = null, mTitleA = null, mDescB = null, mDescA = null;
					CloudCardHelper ccHelper = new CloudCardHelper(KBackupApplication.mContext);
					AdCard mTip = ccHelper.getTipCard();
					AdCard mHint = ccHelper.getHintCard();
					//用户已登录
					if(isUserLogin) {

						// The allow flag is only consulted after the reminder has been shown once
						// for this account; before that first showing it is posted regardless of
						// the flag.
						if(BackupSettings.getInstance(KBackupApplication.mContext).isCheckInNotificationFirstShown(accountEmail)
								&& !BackupSettings.getInstance(KBackupApplication.mContext).isAllowShowCheckInNotification(accountEmail)){
							KLog.info(KLogFeature.alone,"签到通知栏开关关闭了");
							return;
						}else if(CheckinApi.isCheckedInToday()){
							KLog.info(KLogFeature.alone,"今日已签到过不再弹通知栏");
							return;
						}else{
							// A user who has never checked in gets variant B: the tip card switch,
							// the alert card, the B strings and extra 20. Everyone else gets
							// variant A: the hint card switch, the notice card, the A strings and
							// extra 21.
							boolean NeverCheckedIn = CheckinApi.isNeverCheckedIn();
							AdCard adCardNoticeOrAlert;
							// 云端开关：卡片标题为"0"时不弹通知栏
							if(NeverCheckedIn){
								 if(mTip != null){
									 String countedTxt = mTip.getTitleTxt();
									 // A switch card title of exactly "0" suppresses the reminder;
									 // a missing card or a different title lets it through.
									 if(!TextUtils.isEmpty(countedTxt) && countedTxt.equals("0")){
										 KLog.info(KLogFeature.alone,"云端开关关掉了 never switch : " + countedTxt);
										 return;
									 }
								 }
								adCardNoticeOrAlert = ccHelper.getAlertCard();
							}else{
								if(mHint != null){
									String countedTxt = mHint.getTitleTxt();
									if(!TextUtils.isEmpty(countedTxt) && countedTxt.equals("0")){
										KLog.info(KLogFeature.alone,"云端开关关掉了 once switch : " + countedTxt);
										return;
									}
								}
								adCardNoticeOrAlert = ccHelper.getNoticeCard();
							}

							final Bitmap bitmap;
							// With a card, both variants take the same title and description,
							// parsed from the card's HTML and not keyword-highlighted; only the
							// local strings get highlighting.
							if (null != adCardNoticeOrAlert) {
								bitmap = CloudCardManager.loadBitmap(adCardNoticeOrAlert);
								mTitleB = HtmlUtil.fromHtml(adCardNoticeOrAlert.getTitleTxt());
								mTitleA = HtmlUtil.fromHtml(adCardNoticeOrAlert.getTitleTxt());
								mDescSB = new SpannableString(adCardNoticeOrAlert.getDescTxt());
								mDescB = HtmlUtil.fromHtml(adCardNoticeOrAlert.getDescTxt());
								mDescSA = new SpannableString(adCardNoticeOrAlert.getDescTxt());
								mDescA = HtmlUtil.fromHtml(adCardNoticeOrAlert.getDescTxt());
							} else {
								bitmap = null;
								mTitleB = HtmlUtil.fromHtml(notification_title_b);
								mTitleA = HtmlUtil.fromHtml(notification_title_a);
								mDescSB = new SpannableString(notification_info_b);
								mDescSA = new SpannableString(notification_info_a);
								// 高亮关键字
								mDescB = highlightKeywords(mDescSB, "big price");
								mDescA = highlightKeywords(mDescSA, "cloud space;points!");
							}

							Intent intent = new Intent(context, MainActivity.class);
							Notification notification = new Notification();
							// The byte extra tells MainActivity which variant was tapped.
							intent.putExtra("extra_intent", NeverCheckedIn ? (byte) 20 : (byte) 21);
							Intent notificationIntent = new Intent(context, UserLoginActivity.class);   
							NotificationManager mNotificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Request code 0 with FLAG_UPDATE_CURRENT updates the existing pending
							// intent, so the variant byte reflects the latest posting.
							PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
							Intent buttonIntent = new Intent(context,CheckInNotification .class);
							buttonIntent.setAction("remove_checkin_notify");
							// The delete intent broadcasts "remove_checkin_notify" back to this
							// receiver, which feeds the dismissal counter above.
							PendingIntent intentBtn = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);

							// The app icon is the fallback when there is no card or when loading
							// the card bitmap returned null.
							if (null == bitmap) {
								rv.setImageViewResource(R.id.check_in_notification_icon, R.drawable.cm_backup);
							} else {
								rv.setImageViewBitmap(R.id.check_in_notification_icon, bitmap);
							}
							rv.setTextViewText(R.id.check_in_notification_title, NeverCheckedIn ? mTitleB : mTitleA);
							rv.setTextViewText(R.id.check_in_notification_info, NeverCheckedIn ? mDescB : mDescA);

							notification.icon = R.drawable.cm_backup;
							notification.tickerText = NeverCheckedIn ? mTitleB : mTitleA;

							notification.contentView = rv;
							notification.contentIntent = mContentIntent;
							notification.deleteIntent = intentBtn;
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							// The fixed id 30 makes a new reminder replace the previous one.
							mNotificationMgr.notify(30, notification); 

							// Setting this flag is what makes the allow check above take effect on
							// later broadcasts.
							BackupSettings.getInstance(KBackupApplication.mContext).setCheckInNotificationFirstShown(accountEmail, true);
							saveLastShowTime(context, System.currentTimeMillis());

							// Reports which variant was shown.
							if (NeverCheckedIn) {
								CheckinShowStat.getInstance().setUncheckedShow(CheckinShowStat.stateUnchecked);
								CheckinShowStat.getInstance().report();
							} else {
								CheckinShowStat.getInstance().setCheckedShow(CheckinShowStat.stateChecked);
								CheckinShowStat.getInstance().report();
							}
						}
					}
				}
			}).start();
		}


	}


	/**
	 * Stores the show time in milliseconds under "lastShowTime" in the private "notifyInfo"
	 * preferences.
	 */
	public static void saveLastShowTime(Context context, long showTime) {
		SharedPreferences.Editor editor = context.getSharedPreferences("notifyInfo", 0).edit();
		editor.putLong("lastShowTime", showTime);
		SharedPrefs.commitEditor(editor);
	}



}
