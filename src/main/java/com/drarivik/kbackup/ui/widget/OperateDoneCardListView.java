/*
 * Builds a vertical list of result cards from a DoneCardListStatusManager, whose state picks
 * backup, restore or picture-slim results. initStuffThing must run first: it stores the activity,
 * manager and callback, sums counts from the manager's lists, and creates the click listeners that
 * the detail cards share. refeshWholeView then clears the list and asks each show method whether
 * its card applies, most of them only when state is 1. It collects GroupInfoBase descriptors in
 * display order and passes each to addView, where helpCreateView inflates and wires the card.
 * Clicks become message codes for the activity's main handler or NotifyClickCallback ids, and
 * builds and clicks are reported through the BmKInfoc report singletons.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.BmKInfoc.CloudCardReport;
import com.drarivik.kbackup.BmKInfoc.CompleteBackupInfoc;
import com.drarivik.kbackup.BmKInfoc.CompleteTrimInfoc;
import com.drarivik.kbackup.BmKInfoc.TrimAccessInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.activity.helper.CloudCardHelper;
import com.drarivik.kbackup.activity.helper.PromotionActivityHelper;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.backup.CloudCardManager;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.AdCard;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.share.ShareHelper;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.HtmlUtil;
import com.drarivik.kbackup.utils.PackageUtils;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also listens for check changes in the nested more-backup list, so the quick-backup button can
 * switch between its enabled and disabled looks.
 */
public class OperateDoneCardListView extends BaseListView implements
		OperateDoneExpendableListView.OnMoreBackupItemsCheckedChangedListener {
	/**
	 * Card ids. Each id is the key that helpCreateView switches on and is also passed to
	 * BaseListView.addView. Ids 1 to 3 carry detail lists; the others are single advice or
	 * promotion cards.
	 */
	public static final int ITEM_ID_BACKUP_DETAIL_LIST = 1;
	public static final int ITEM_ID_RESTORE_DETAIL_LIST = 2;
	public static final int ITEM_ID_BACKUP_MORE_DETAIL_LIST = 3;
	public static final int ITEM_ID_AUTO_BACKUP_WARNNING = 4;
	public static final int ITEM_ID_PEDDLE_CLOUD_SPACE = 5;
	public static final int ITEM_ID_ADVISE_PICTURE_SLIM = 6;
	public static final int ITEM_ID_RESULT_PICTURE_SLIM = 7;
	public static final int ITEM_ID_CREATE_CLOUDPIC_SHORTCUT = 8;
	public static final int ITEM_ID_LIKE_US = 9;
	public static final int ITEM_ID_JOIN_GOOGLE_PLUS = 10;
	public static final int ITEM_LOCKER_ITEM = 11;
	public static final int ITEM_WIFI_ITEM = 12;
	public static final int ITEM_PROMOTION_ACTIVITY = 13;
	public static final int ITEM_BIND_PHONE_NUM = 14;
	public static final int ITEM_TRANSFER_ITEM = 15;
	
	/**
	 * Set in initStuffThing. Most click handlers send their message code through this activity's
	 * main handler, so it must be set before any card is tapped.
	 */
	MainActivity mMainActivity;
	/**
	 * True only when the manager's state is 1. It chooses between backup and restore message codes
	 * and gates the backup report calls.
	 */
	public boolean mIsBackup;
	
	/**
	 * Copied from the manager's totalCount, not derived from any list. The detail cards read it to
	 * choose the button text and listener; for example, 1 gives a retry button and 0 hides the
	 * button.
	 */
	public int mErrCode;
	/**
	 * These are sums of maxRetries over doneCards, pendingCards and failedCards, reset to zero and
	 * recomputed on each initStuffThing call.
	 */
	public int mErrCnt;
	public int mOkCnt;
	/**
	 * Feeds the more-backup card title, and leaves out failedCards entries that initStuffThing
	 * removed for retryCount 14.
	 */
	public int mAdviseCnt;
	
	/**
	 * Package name and store page of a recommended app. The card is added only when no package
	 * info is found for the name, and the page is opened on click.
	 */
	private final String CMLOCKER_GOOGLEPLAY_URL = "https://play.google.com/store/apps/details?id=com.cmcm.locker&referrer=utm_source%3D200012";
	private final String CMLOCKER_PACKAGE_NAME = "com.cmcm.locker";

	/**
	 * Used by showCMWIFIItem and by the wifi card's click handler.
	 */
	private final String CMWIFI_GOOGLEPLAY_URL = "https://play.google.com/store/apps/details?id=com.drarivik.kwifi";
	private final String CMWIFI_PACKAGE_NAME = "com.drarivik.kwifi";

	/**
	 * Used by showCMTransferItem and by the transfer card's click handler.
	 */
	private final String CMTRANSFER_GOOGLEPLAY_URL = "https://play.google.com/store/apps/details?id=com.cmcm.transfer&referrer=utm_source%3D3008";
	private final String CMTRANSFER_PACKAGE_NAME = "com.cmcm.transfer";

	//发现更多可备份项目的二级列表
	OperateDoneExpendableListView mMoreCanBackupListView = null;
	/**
	 * Starts true, so the quick-backup button is first drawn enabled; onCheckedChanged updates it
	 * from the nested list.
	 */
	boolean mIsMorebackupItemAnlySelected = true;

	/**
	 * Receives the three NotifyClickCallback ids. It must be non-null by the time the auto backup,
	 * shortcut or promotion buttons are tapped.
	 */
	NotifyClickCallback mItemClickCallBack = null;
	
	/**
	 * Created by newOnClickOjb and shared by the backup and restore detail cards. The listeners
	 * read mIsBackup when clicked, not when created.
	 */
	View.OnClickListener mOnClickListenerFeedback = null;
	View.OnClickListener mOnClickListenerRetry = null;
	View.OnClickListener mOnClickListenerUpdateCloud = null;
	View.OnClickListener mOnClickListenerReLogin = null;
	
	/**
	 * Button of the more-backup card, kept so onCheckedChanged can restyle it. It is cleared on
	 * each refresh and whenever restyling throws.
	 */
	Button mBtnMoreBackupCache = null;
	
	/**
	 * Static table of cloud-space offers keyed 0 to 3, filled once when the class loads. Keys 1 to
	 * 3 hold identical values, and buildPeddleCard reads key 3.
	 */
	private static HashMap<Integer, PeddleCardItem> mPeddleCardItems = new HashMap<Integer, OperateDoneCardListView.PeddleCardItem>();
	
	static {
		mPeddleCardItems.put(0, new PeddleCardItem(R.drawable.icon_peddle_cloud_20g, "20G", "$1.99", 
				"18,000"));
		mPeddleCardItems.put(1, new PeddleCardItem(R.drawable.icon_peddle_cloud_1tb, "1TB", "$5.99", 
				"1,000,000"));
		mPeddleCardItems.put(2, new PeddleCardItem(R.drawable.icon_peddle_cloud_1tb, "1TB", "$5.99", 
				"1,000,000"));
		mPeddleCardItems.put(3, new PeddleCardItem(R.drawable.icon_peddle_cloud_1tb, "1TB", "$5.99", 
				"1,000,000"));
	}
	
	/**
	 * Created in refeshWholeView before any card is built. The pay, like-us and join card builders
	 * read their AdCard from it.
	 */
	private CloudCardHelper mCloudCardHelper;
	/**
	 * These hold the card's one-based index in the list that refeshWholeView builds, read right
	 * after the add; for example, 2 if only the bind-phone card came before it. They are sent as
	 * the card position in reports and are not reset on refresh, so a card that is no longer shown
	 * keeps its last value.
	 */
	private int mCloudPayCardPosition = 0;
	private int mCloudFacebookCardPosition = 0;
	private int mCloudGoogleCardPosition = 0;
	private int mCloudBindPhoneNumPosition = 0;
	
	/**
	 * Holds the result data. Null means refeshWholeView draws nothing.
	 */
	DoneCardListStatusManager mStatusManager = null;
	
	/**
	 * Both constructors defer to BaseListView. Nothing else is usable until initStuffThing has
	 * run.
	 */
	public OperateDoneCardListView(Context context) {
		super(context);
	}

	public OperateDoneCardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * statusManager must be non-null, since its fields are read here without a check. This must
	 * run before refeshWholeView, which needs the counts summed here and the click listeners
	 * created below. mIsBackup is true only when state is 1.
	 */
	public void initStuffThing(MainActivity activity,
			DoneCardListStatusManager statusManager,
			NotifyClickCallback callback) {
		mMainActivity = activity;
		mStatusManager = statusManager;
		mItemClickCallBack = callback;
		
		mErrCode = statusManager.totalCount;
		
		// Reset before summing, so a second initStuffThing call does not add to earlier totals.
		mErrCnt = 0;
		mOkCnt = 0;
		mAdviseCnt = 0;

		mIsBackup = 1 == mStatusManager.state;

		// Each count is the sum of maxRetries across a list, not the list's size. For example, two
		// pending entries with maxRetries 3 and 5 give mOkCnt 8, and a null list leaves its count
		// at 0.
		if (null != statusManager.pendingCards) {
			for (int i = 0; i < statusManager.pendingCards.size(); ++i) {
				mOkCnt = mOkCnt + statusManager.pendingCards.get(i).maxRetries;
			}
		}

		if (null != statusManager.doneCards) {
			for (int i = 0; i < statusManager.doneCards.size(); ++i) {
				mErrCnt = mErrCnt + statusManager.doneCards.get(i).maxRetries;
			}
		}

		if (null != statusManager.failedCards) {
			for (int i = 0; i < statusManager.failedCards.size(); ++i) {
				// 过滤类型为14的项目
				if (14 == statusManager.failedCards.get(i).retryCount) {
					// This removal changes the manager's own list, which showAdviseBackupList
					// later passes to the card. Stepping i back one stops the loop from skipping
					// the element that slides into index i: for [x(14), y], x is removed, i
					// becomes -1, and ++i then visits y at 0.
					statusManager.failedCards.remove(i);
					i = i - 1;
					continue;
				}
				
				mAdviseCnt = mAdviseCnt + statusManager.failedCards.get(i).maxRetries;
			}
		}

		// The listeners are rebuilt on every call, so cards built before a later initStuffThing
		// keep the older listener objects.
		newOnClickOjb();
	}

	/**
	 * Feedback and retry post backup codes 19007 and 19010 when mIsBackup, and restore codes 19008
	 * and 19011 otherwise. Update-cloud always posts 19005, and re-login always posts 7002. In
	 * backup mode the clicks also record which button was used.
	 */
	void newOnClickOjb() {
		mOnClickListenerFeedback = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsBackup) {
					mMainActivity.getMainHandler().sendEmptyMessage(19007);
					// for kinfoc
					CompleteBackupInfoc.getInstance().markClickFeedback();
				} else {
					mMainActivity.getMainHandler().sendEmptyMessage(19008);
				}
			}
		};
		
		mOnClickListenerRetry = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsBackup) {
					mMainActivity.getMainHandler().sendEmptyMessage(19010);
					// Button code 4 marks retry. The other codes here are 1 for the cloud update
					// and 3 for quick backup.
					CompleteBackupInfoc.getInstance().setButtonClick((byte) 4);
				} else {
					mMainActivity.getMainHandler().sendEmptyMessage(19011);
				}
			}
		};
		
		mOnClickListenerUpdateCloud = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.getMainHandler().sendEmptyMessage(19005);
				if (mIsBackup) {
					CompleteBackupInfoc.getInstance().setButtonClick((byte) 1);
				}
			}
		};
		
		mOnClickListenerReLogin = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//重新登录
				mMainActivity.getMainHandler().sendEmptyMessage(7002);
			}
		};
	}

	/**
	 * Rebuilds every card from the current manager. It needs initStuffThing to have run, because
	 * the show methods read mStatusManager fields and the builders use the listeners and counts
	 * set there.
	 */
	public void refeshWholeView() {
		removeAllViews();
		
		// Cleared so onCheckedChanged cannot restyle a button from a card that removeAllViews just
		// discarded. helpCreateView sets it again if a more-backup card is built.
		mBtnMoreBackupCache = null;

		// This is true when there is no status manager or state is 0. The list is then left
		// empty after removeAllViews.
		if (isStatusValid()) {
			return;
		}

		// Descriptors are collected first and built afterwards; list order is display order. When
		// doneCards has entries the order is bind phone, cloud offer, result list, slim advice,
		// auto backup advice, more-backup list. Otherwise it is bind phone, cloud offer, auto
		// backup advice, result list, more-backup list, slim advice.
		List<GroupInfoBase> groupGen = new ArrayList<GroupInfoBase>();

		// item-id: ITEM_ID_BACKUP_DETAIL_LIST or ITEM_ID_RESTORE_DETAIL_LIST
		if (isHasErrItem()) {
			showBindPhoneNumItem(groupGen);
			showPeddleCloud(groupGen);

			showOperateDoneResultItem(groupGen);

			showAdvisePictureSlimView(groupGen);
			
			// 自动备份提醒（置顶）
			showUpperAutoBackupAdvise(groupGen);
			
			showAdviseBackupList(groupGen);

		} else {
			showBindPhoneNumItem(groupGen);
			
			showPeddleCloud(groupGen);
			
			// 自动备份提醒（置顶）
			showUpperAutoBackupAdvise(groupGen);
			
			showOperateDoneResultItem(groupGen);

			showAdviseBackupList(groupGen);

			showAdvisePictureSlimView(groupGen);
		}

		// 云相册快捷方式推荐
		showRecommandCloudPicShortcut(groupGen);
		
		// cmtransfer推荐
		showCMTransferItem(groupGen);

		// cmlocker推荐
		showCMLockerItem(groupGen);

		// After these recommendation cards, the like-us card is added only when isAllOk holds,
		// meaning no doneCards and a totalCount of 0.
		showPromotionActivityItem(groupGen);
		
		// 仅在全部成功时显示
		if (isAllOk()) {
			// 喜欢我们
			showLikeUsView(groupGen);
		}

		// 加入Google+
		if (1 == mStatusManager.state) {
			// shoJoinGooglePlus repeats the state check and also needs showGooglePlus.
			shoJoinGooglePlus(groupGen);
		}
		
		// Must be created before the addView loop below, because buildCloudPayCard,
		// buildLikeUsCard and buildJoinGooglePlusCard read cards from it while building. A new
		// helper is made on every refresh.
		mCloudCardHelper = new CloudCardHelper(mMainActivity);

		// addView returns false for a descriptor that yields no view, such as an empty more-backup
		// list or slim advice with a zero count. That card is skipped and the rest still load.
		for (int i = 0; i < groupGen.size(); ++i) {
			addView(groupGen.get(i));
		}

	}

	/**
	 * Returns true when there is nothing to show: the manager is missing or its state is 0.
	 */
	private boolean isStatusValid() {
		return (null == mStatusManager || 0 == mStatusManager.state);
	}

	/**
	 * Adds the cloud-space offer only for state 1 with showPeddleCloud set. The card's look is
	 * chosen later by buildCloudPayCard.
	 */
	private void showPeddleCloud(List<GroupInfoBase> groupGen) {
		if (mStatusManager.showPeddleCloud && 1 == mStatusManager.state) {
			GroupInfoBase itemPeddleCloudWarnning = new GroupInfoBase(
					ITEM_ID_PEDDLE_CLOUD_SPACE);

			itemPeddleCloudWarnning.errCode = 0;
			itemPeddleCloudWarnning.okList = null;
			itemPeddleCloudWarnning.errList = null;
			itemPeddleCloudWarnning.adviseBakList = null;
			groupGen.add(itemPeddleCloudWarnning);
			
			mCloudPayCardPosition = groupGen.size();
		}
	}
	
	/**
	 * Adds the more-backup card only for state 1 with a non-empty failedCards list. That list
	 * itself, already stripped of retryCount 14 entries by initStuffThing, becomes adviseBakList.
	 */
	private void showAdviseBackupList(List<GroupInfoBase> groupGen) {
		// 发现更多可备份项
		if (1 != mStatusManager.state || null == mStatusManager.failedCards
				|| mStatusManager.failedCards.size() <= 0) {
			return;
		}

		GroupInfoBase itemMoreBackupView = new GroupInfoBase(
				ITEM_ID_BACKUP_MORE_DETAIL_LIST);
		itemMoreBackupView.errCode = 0;
		itemMoreBackupView.okList = null;
		itemMoreBackupView.errList = null;
		itemMoreBackupView.adviseBakList = mStatusManager.failedCards;
		groupGen.add(itemMoreBackupView);
	}
	
	/**
	 * Adds the auto backup advice when it is wanted and not flagged for the top.
	 * showUpperAutoBackupAdvise needs the opposite autoBackupAdviseOnTop value, so for one flag
	 * value at most one of the two adds this card id.
	 */
	private void showLowerAutoBackupAdvise(List<GroupInfoBase> groupGen) {
		if (1 == mStatusManager.state && mStatusManager.showAutoBackupAdvise
				&& !mStatusManager.autoBackupAdviseOnTop) {
			GroupInfoBase itemAutoBackupWarnning = new GroupInfoBase(
					ITEM_ID_AUTO_BACKUP_WARNNING);
			itemAutoBackupWarnning.errCode = 0;
			itemAutoBackupWarnning.okList = null;
			itemAutoBackupWarnning.errList = null;
			itemAutoBackupWarnning.adviseBakList = null;
			groupGen.add(itemAutoBackupWarnning);
		}
	}
	
	/**
	 * Adds the transfer card in state 1 when PackageUtils returns no package info for it. Its
	 * build is marked and reportAndReset is called at once, whereas the locker card only marks.
	 */
	private void showCMTransferItem (List<GroupInfoBase> groupGen) {
		PackageInfo packageInfo = PackageUtils.getPackageInfo(KBackupApplication.mContext.getPackageManager(), CMTRANSFER_PACKAGE_NAME);
		if (1 == mStatusManager.state  && packageInfo == null) {
			GroupInfoBase itemShortcut = new GroupInfoBase(
					ITEM_TRANSFER_ITEM);
			itemShortcut.errCode = 0;
			itemShortcut.okList = null;
			itemShortcut.errList = null;
			itemShortcut.adviseBakList = null;
			groupGen.add(itemShortcut);
			
			CompleteBackupInfoc.getInstance().markTransferCard();
			CompleteBackupInfoc.getInstance().reportAndReset();
		}
	}
	
	private void showCMLockerItem (List<GroupInfoBase> groupGen) {
		PackageInfo packageInfo = PackageUtils.getPackageInfo(KBackupApplication.mContext.getPackageManager(), CMLOCKER_PACKAGE_NAME);
		if (1 == mStatusManager.state  && packageInfo == null) {
			GroupInfoBase itemShortcut = new GroupInfoBase(ITEM_LOCKER_ITEM);
			itemShortcut.errCode = 0;
			itemShortcut.okList = null;
			itemShortcut.errList = null;
			itemShortcut.adviseBakList = null;
			groupGen.add(itemShortcut);
			
			CompleteBackupInfoc.getInstance().markCmlockerCard();
		}
	}
	
	/**
	 * Same shape as showCMLockerItem for the wifi app; it adds ITEM_WIFI_ITEM and marks its build.
	 */
	private void showCMWIFIItem (List<GroupInfoBase> groupGen) {
		PackageInfo packageInfo = PackageUtils.getPackageInfo(KBackupApplication.mContext.getPackageManager(), CMWIFI_PACKAGE_NAME);
		if (1 == mStatusManager.state  && packageInfo == null) {
			GroupInfoBase itemShortcut = new GroupInfoBase(ITEM_WIFI_ITEM);
			itemShortcut.errCode = 0;
			itemShortcut.okList = null;
			itemShortcut.errList = null;
			itemShortcut.adviseBakList = null;
			groupGen.add(itemShortcut);
			
			CompleteBackupInfoc.getInstance().markCmwifiCard();
		}
	}
	
	/**
	 * Depends only on PromotionActivityHelper.shouldShow, with no state check, so this card can
	 * appear for any non-zero state.
	 */
	private void showPromotionActivityItem (List<GroupInfoBase> groupGen) {
		if (PromotionActivityHelper.shouldShow(mContext)) {
			GroupInfoBase groupInfoBase = new GroupInfoBase(ITEM_PROMOTION_ACTIVITY);
			groupInfoBase.errCode = 0;
			groupInfoBase.okList = null;
			groupInfoBase.errList = null;
			groupInfoBase.adviseBakList = null;
			groupGen.add(groupInfoBase);
			
			CompleteBackupInfoc.getInstance().markLuckydrawCard();
		}
		
	}

	/**
	 * Depends only on showCloudPicShortcut, not on state. helpCreateView gives this card its own
	 * layout and ViewHolder2.
	 */
	private void showRecommandCloudPicShortcut(List<GroupInfoBase> groupGen) {
		if (mStatusManager.showCloudPicShortcut) {
			GroupInfoBase itemShortcut = new GroupInfoBase(
					ITEM_ID_CREATE_CLOUDPIC_SHORTCUT);
			itemShortcut.errCode = 0;
			itemShortcut.okList = null;
			itemShortcut.errList = null;
			itemShortcut.adviseBakList = null;
			groupGen.add(itemShortcut);
		}
	}

	/**
	 * Adds the auto backup advice when it is wanted and flagged for the top. refeshWholeView calls
	 * this at a different point depending on whether errors exist.
	 */
	private void showUpperAutoBackupAdvise(List<GroupInfoBase> groupGen) {
		if (1 == mStatusManager.state && mStatusManager.showAutoBackupAdvise
				&& mStatusManager.autoBackupAdviseOnTop) {
			GroupInfoBase itemAutoBackupWarnning = new GroupInfoBase(
					ITEM_ID_AUTO_BACKUP_WARNNING);
			itemAutoBackupWarnning.errCode = 0;
			itemAutoBackupWarnning.okList = null;
			itemAutoBackupWarnning.errList = null;
			itemAutoBackupWarnning.adviseBakList = null;

			groupGen.add(itemAutoBackupWarnning);
		}
	}

	/**
	 * Adds the detail list when pendingCards or doneCards has entries. State picks the id: 1 is
	 * backup detail, 2 restore detail, 3 picture slim result; any other state adds nothing.
	 * pendingCards becomes okList and doneCards becomes errList, both as references.
	 */
	private void showOperateDoneResultItem(List<GroupInfoBase> groupGen) {
		if ((null != mStatusManager.pendingCards && mStatusManager.pendingCards.size() > 0)
				|| (null != mStatusManager.doneCards && mStatusManager.doneCards
						.size() > 0)) {
			// Built with id 0 and given its real id below, because that id depends on state.
			GroupInfoBase itemResultView = new GroupInfoBase();
			
			if (1 == mStatusManager.state) {
				itemResultView.itemId = ITEM_ID_BACKUP_DETAIL_LIST;
			} else if (3 == mStatusManager.state) {
				itemResultView.itemId = ITEM_ID_RESULT_PICTURE_SLIM;
			} else if (2 == mStatusManager.state) {
				itemResultView.itemId = ITEM_ID_RESTORE_DETAIL_LIST;
			} else {
				return;
			}

			itemResultView.errCode = mStatusManager.totalCount;
			itemResultView.okList = mStatusManager.pendingCards;
			itemResultView.errList = mStatusManager.doneCards;
			itemResultView.adviseBakList = null;
			groupGen.add(itemResultView);
		}
	}

	/**
	 * Usually the first card considered. When its conditions hold it is added and its one-based
	 * position is recorded.
	 */
	private void showBindPhoneNumItem(List<GroupInfoBase> groupGen) {
		try {
			// Any exception while checking the account or locale is printed, and the card is
			// simply left out. The card needs all of the following: a non-mobile account, a locale
			// code other than "zh-CN", a backup operation and the showBindPhoneNum flag.
			if (!Boolean.valueOf(UserInfo.getInstance(KBackupApplication.mContext).isMobile())
					&& !TextUtils.equals(BackupSettings.getInstance(KBackupApplication.mContext)
							.loadLocale(KBackupApplication.mContext).getCode(),
							AccountInfo.LANGUAGE_CODE_2 + "-" + AccountInfo.COUNTRY_CHINA)
					&& 1 == mStatusManager.state && mStatusManager.showBindPhoneNum) {
				// The bind-phone mark is set here, when the descriptor is added, rather than when
				// its view is built.
				CompleteBackupInfoc.getInstance().markBindphoneCard();
				GroupInfoBase itemPeddleCloudWarnning = new GroupInfoBase(
						ITEM_BIND_PHONE_NUM);
				itemPeddleCloudWarnning.errCode = 0;
				itemPeddleCloudWarnning.okList = null;
				itemPeddleCloudWarnning.errList = null;
				itemPeddleCloudWarnning.adviseBakList = null;
				groupGen.add(itemPeddleCloudWarnning);

				mCloudBindPhoneNumPosition = groupGen.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Used only to gate the like-us card.
	 */
	private boolean isAllOk() {
		return !isHasErrItem() && 0 == mStatusManager.totalCount;
	}

	/**
	 * Any entry in doneCards counts as an error item; pendingCards is not considered. The result
	 * chooses the card order in refeshWholeView and feeds isAllOk.
	 */
	private boolean isHasErrItem() {
		return null != mStatusManager.doneCards && mStatusManager.doneCards.size() > 0;
	}
	
	/**
	 * Adds picture slim advice for state 1 with showPictureSlim. helpCreateView can still drop it
	 * if buildAdvisePictureSlimCard returns false.
	 */
	private void showAdvisePictureSlimView(List<GroupInfoBase> groupGen) {
		if (1 == mStatusManager.state && mStatusManager.showPictureSlim) {
			GroupInfoBase itemAwardInfo = new GroupInfoBase(
					ITEM_ID_ADVISE_PICTURE_SLIM);
			itemAwardInfo.errCode = mStatusManager.totalCount;
			itemAwardInfo.okList = mStatusManager.pendingCards;
			itemAwardInfo.errList = mStatusManager.doneCards;
			itemAwardInfo.adviseBakList = null;
			groupGen.add(itemAwardInfo);
		}
	}

	/**
	 * Adds the like-us card for state 1 and records its position for infocFacebookCard.
	 */
	private void showLikeUsView(final List<GroupInfoBase> groupGen) {
		if (1 == mStatusManager.state) {
			// 喜欢我们
			GroupInfoBase itemLikeUs = new GroupInfoBase(ITEM_ID_LIKE_US);
			itemLikeUs.errCode = 0;
			itemLikeUs.okList = null;
			itemLikeUs.errList = null;
			itemLikeUs.adviseBakList = null;
			groupGen.add(itemLikeUs);
			
			mCloudFacebookCardPosition = groupGen.size();
		}
	}

	/**
	 * Adds the join card when state is 1 and showGooglePlus is set, marks its build, and records
	 * its position for infocGoogleCard.
	 */
	private void shoJoinGooglePlus(final List<GroupInfoBase> groupGen) {
		if (1 == mStatusManager.state && mStatusManager.showGooglePlus) {
			CompleteBackupInfoc.getInstance().markGplusCard();
			// 加入Google+
			GroupInfoBase itemLikeUs = new GroupInfoBase(ITEM_ID_JOIN_GOOGLE_PLUS);
			itemLikeUs.errCode = 0;
			itemLikeUs.okList = null;
			itemLikeUs.errList = null;
			itemLikeUs.adviseBakList = null;
			groupGen.add(itemLikeUs);
			
			mCloudGoogleCardPosition = groupGen.size();
		}
		
	}
	
	
	
	
	/**
	 * 
	 * [作用说明和注意事项:] 创建并添加卡片视图, 无法创建视图时返回false
	 * 
	 * 
	 * @param groupViewData
	 * @return
	 */
	public boolean addView(GroupInfoBase groupViewData) {
		// A null view means helpCreateView skipped the card, so nothing is added.
		View itemView = helpCreateView(groupViewData);
		
		if (null == itemView) {
			return false;
		}

		// The card id goes to BaseListView along with the view.
		super.addView(groupViewData.itemId, itemView);

		return true;
	}

	/**
	 * [作用说明和注意事项:] 包含点击事件响应处理
	 * 
	 * @param groupViewData
	 * @return
	 */
	View helpCreateView(GroupInfoBase groupViewData) {
		// Inflates and wires the view for one descriptor, or returns null when the card should be
		// skipped. Only one holder is filled: ViewHolder2 for the shortcut layout, ViewHolder for
		// every other id that reaches the switch. Each case below assumes the matching holder.
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		View itemRetView = null;

		// The cloud pay, join, bind-phone and like-us cards build their own layouts and never
		// reach the switch.
		if (groupViewData.itemId == ITEM_ID_PEDDLE_CLOUD_SPACE) {
			itemRetView = buildCloudPayCard();
		} else if (groupViewData.itemId == ITEM_ID_JOIN_GOOGLE_PLUS) {
			itemRetView = buildJoinGooglePlusCard();
		} else if (groupViewData.itemId == ITEM_BIND_PHONE_NUM) {
			itemRetView = buildBingPhoneNumCard();
		} else if (groupViewData.itemId == ITEM_ID_LIKE_US) {
			itemRetView = buildLikeUsCard();
			// The share mark is set here, in addition to the action 1 report that buildLikeUsCard
			// sends.
			CompleteBackupInfoc.getInstance().markShareCard();
		} else {
			// Every remaining id gets the generic grid layout before the switch configures it.
			if (ITEM_ID_CREATE_CLOUDPIC_SHORTCUT != groupViewData.itemId) {
				itemRetView = LayoutInflater.from(mContext).inflate(
						R.layout.operate_done_grid_item, null, false);
				viewHolder = new ViewHolder(itemRetView);
			} else {
				CompleteTrimInfoc.getInstance().markCardShortcut();
				itemRetView = LayoutInflater.from(mContext).inflate(
						R.layout.operate_done_grid_item_create_cloudpic_shortcut, null, false);
				viewHolder2 = new ViewHolder2(itemRetView);
			}
			

			switch (groupViewData.itemId) {
			case ITEM_ID_BACKUP_DETAIL_LIST:
			case ITEM_ID_RESTORE_DETAIL_LIST:
			case ITEM_ID_BACKUP_MORE_DETAIL_LIST:
				// List cards hide the simple icon-and-text area and show the expandable list
				// instead.
				viewHolder.simpleLayout.setVisibility(View.GONE);
				viewHolder.listLayout.setVisibility(View.VISIBLE);

				if (ITEM_ID_BACKUP_MORE_DETAIL_LIST == groupViewData.itemId ) {
					// An empty advice list yields no card at all, and addView then returns false.
					if (null == groupViewData.adviseBakList || 0 == groupViewData.adviseBakList.size()) {
						return null;
					}
					
					// The nested list is kept so the quick-backup click can save its check state.
					// This view is passed in as the listener for check changes.
					mMoreCanBackupListView = viewHolder.detailListView
							.initAdivseBackupListView(
									groupViewData.adviseBakList, this);
				} else {
					// Backup and restore details both show pendingCards as the ok list and
					// doneCards as the error list, with the same errCode.
					viewHolder.detailListView.initOperateDownListView(
						mIsBackup, groupViewData.errCode,
						groupViewData.okList, groupViewData.errList);
				}

				if (ITEM_ID_BACKUP_DETAIL_LIST == groupViewData.itemId) {
					String strTitle = KBackupApplication.mContext
							.getString(R.string.done_backup_done_list_title);
					viewHolder.titleView.setText(strTitle);
					viewHolder.subTitleView.setVisibility(View.GONE);

					// mErrCode picks the button. 0 hides it, 1 retries, 2 asks for feedback, 8
					// asks to log in again, 64 or 128 hide it, and any other value asks for
					// feedback with the backup label. For example, totalCount 8 shows the token
					// error text and posts 7002 on click.
					if (0 == mErrCode) {
						viewHolder.btnView.setVisibility(View.GONE);
					} else if (1 == mErrCode) {
						viewHolder.btnView.setText(R.string.done_btn_backup_err_continue);
						viewHolder.btnView.setOnClickListener(mOnClickListenerRetry);
					} else if (2 == mErrCode) {
						viewHolder.btnView.setText(R.string.done_btn_restore_err_feedback);
						viewHolder.btnView.setOnClickListener(mOnClickListenerFeedback);
					} else if (8 == mErrCode) {
						viewHolder.btnView.setText(R.string.done_btn_backup_restore_token_err);
						viewHolder.btnView.setOnClickListener(mOnClickListenerReLogin);
					} else if (64 == mErrCode || 128 == mErrCode) {
						BackupSettings.getInstance(KBackupApplication.mContext);
						UserInfo.getInstance(getContext());
						UserInfo.isEnabled();
						viewHolder.btnView.setVisibility(View.GONE);
					} else {
						viewHolder.btnView.setText(R.string.done_btn_backup_err_feedback);
						viewHolder.btnView.setOnClickListener(mOnClickListenerFeedback);
					}
				} else if (ITEM_ID_BACKUP_MORE_DETAIL_LIST == groupViewData.itemId) {
					viewHolder.aboveListLineView.setVisibility(View.VISIBLE);
					viewHolder.btnView.setVisibility(View.VISIBLE);
					
					String strMoreBackupListTitle;

					// A count of 0 or 1 uses the first title string, and larger counts use the
					// second; both are formatted with the count. For example, 3 items use title_2.
					if (mAdviseCnt <= 1) {
						strMoreBackupListTitle = KBackupApplication.mContext
								.getString(R.string.done_advise_backup_list_title_1, mAdviseCnt);
					} else {
						strMoreBackupListTitle = KBackupApplication.mContext
								.getString(R.string.done_advise_backup_list_title_2, mAdviseCnt);
					}
	
					viewHolder.titleView.setText(strMoreBackupListTitle);
					
					// Cached before onCheckedChanged(true), which styles this button as enabled
					// and attaches the quick-backup listener.
					mBtnMoreBackupCache = viewHolder.btnView;
					onCheckedChanged(true);
				} else if (ITEM_ID_RESTORE_DETAIL_LIST == groupViewData.itemId) {
					String strTitle = KBackupApplication.mContext
							.getString(R.string.done_restore_done_list_title);
					viewHolder.titleView.setText(strTitle);
					viewHolder.subTitleView.setVisibility(View.GONE);

					// Restore has three outcomes here: 0 hides the button, 1 offers to continue,
					// and any other value offers feedback.
					if (0 == mErrCode) {
						viewHolder.btnView.setVisibility(View.GONE);
					} else if (1 == mErrCode) {
						viewHolder.btnView.setText(R.string.done_btn_restore_err_continue);
						viewHolder.btnView.setOnClickListener(mOnClickListenerRetry);
					} else {
						viewHolder.btnView.setText(R.string.done_btn_restore_err_feedback);
						viewHolder.btnView.setOnClickListener(mOnClickListenerFeedback);
					}
				}

				// When the button is visible, 8 pixels are added to the list's bottom padding, and
				// the other sides keep their values; setPadding takes pixels.
				if (View.VISIBLE == viewHolder.btnView.getVisibility()) {
					viewHolder.listLayout.setPadding(
							viewHolder.listLayout.getPaddingLeft(),
							viewHolder.listLayout.getPaddingTop(),
							viewHolder.listLayout.getPaddingRight(),
							viewHolder.listLayout.getPaddingBottom() + 8);
				}

				break;
			case ITEM_ID_AUTO_BACKUP_WARNNING:
			case ITEM_LOCKER_ITEM:
			case ITEM_WIFI_ITEM:
			case ITEM_TRANSFER_ITEM:
				
				// These simple cards show the icon and text area with a bottom button and hide the
				// list area. Each branch below fills the text and the click action.
				viewHolder.btnView.setVisibility(View.VISIBLE);
				viewHolder.simpleLayout.setVisibility(View.VISIBLE);
				viewHolder.listLayout
						.setVisibility(View.GONE);

				if (ITEM_ID_AUTO_BACKUP_WARNNING == groupViewData.itemId) {
					viewHolder.iconView
							.setImageResource(R.drawable.icon_schedule_backup);
					viewHolder.titleView
							.setText(R.string.done_advise_auto_bakcup_title);
					viewHolder.infoView
						.setText(R.string.done_advise_auto_bakcup_detail);
					viewHolder.subinfoView1
							.setVisibility(View.GONE);
					viewHolder.subinfoView2
							.setVisibility(View.GONE);
					viewHolder.btnView
							.setText(R.string.done_btn_turn_on_auto_backup);

					viewHolder.btnView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The activity decides how auto backup is opened; the report mark
								// is made only in backup mode.
								mItemClickCallBack
										.onListItemClick(NotifyClickCallback.ITEM_CLICK_ID_OPEN_AUTO_BACKUP);
								if (mIsBackup) {
									CompleteBackupInfoc.getInstance().markClickScheduleBackup();
								}
							}
						});
				}else if (ITEM_LOCKER_ITEM == groupViewData.itemId) {
					viewHolder.iconView
					.setImageResource(R.drawable.cmlocker_icon);
					viewHolder.titleView
					.setText(R.string.done_advise_locker_title);
					viewHolder.infoView
						.setText(R.string.done_advise_locker_detail);
					viewHolder.subinfoView1
							.setVisibility(View.GONE);
					viewHolder.subinfoView2
							.setVisibility(View.GONE);
					viewHolder.btnView
							.setText(R.string.done_advise_locker_button_text);
					viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If no package info exists for the store app, the URL goes to any
							// handler of ACTION_VIEW; otherwise the intent names the store app's
							// activity directly. FLAG_ACTIVITY_NEW_TASK is needed because the
							// start uses the application context rather than an activity.
							PackageInfo packageInfo = PackageUtils.getPackageInfo(
									KBackupApplication.mContext.getPackageManager(), "com.android.vending");
							
							Intent intent = new Intent();
							if (packageInfo == null) {
								intent.setAction(Intent.ACTION_VIEW);	
								Uri uri = Uri.parse(CMLOCKER_GOOGLEPLAY_URL);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(uri);
								KBackupApplication.mContext.startActivity(intent);
							} else {
								Intent i = new Intent(
								          "android.intent.action.VIEW",
								          Uri.parse(CMLOCKER_GOOGLEPLAY_URL));
								i.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								KBackupApplication.mContext.startActivity(i);
							}	

							CompleteBackupInfoc.getInstance().markClickCmlockerCard();
						}
					});
				} else if (ITEM_WIFI_ITEM == groupViewData.itemId) {
					viewHolder.iconView
					.setImageResource(R.drawable.cm_wifi);
					viewHolder.titleView
					.setText(R.string.done_advise_kwifi_title);
					viewHolder.infoView
						.setText(R.string.done_advise_kwifi_detail);
					viewHolder.subinfoView1
							.setVisibility(View.GONE);
					viewHolder.subinfoView2
							.setVisibility(View.GONE);
					viewHolder.btnView
							.setText(R.string.done_advise_kwifi_button_text);
					viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same choice between the store app and a generic view as the locker
							// card, using the wifi page.
							PackageInfo packageInfo = PackageUtils.getPackageInfo(
									KBackupApplication.mContext.getPackageManager(), "com.android.vending");
							
							Intent intent = new Intent();
							if (packageInfo == null) {
								intent.setAction(Intent.ACTION_VIEW);	
								Uri uri = Uri.parse(CMWIFI_GOOGLEPLAY_URL);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(uri);
								KBackupApplication.mContext.startActivity(intent);
							} else {
								Intent i = new Intent(
								          "android.intent.action.VIEW",
								          Uri.parse(CMWIFI_GOOGLEPLAY_URL));
								i.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								KBackupApplication.mContext.startActivity(i);
							}	

							CompleteBackupInfoc.getInstance().markClickCmwifiCard();
						}
					});
				} else if (ITEM_TRANSFER_ITEM == groupViewData.itemId) {
					viewHolder.iconView
					.setImageResource(R.drawable.cmtransfer_icon);
					viewHolder.titleView
					.setText(R.string.done_advise_transfer_title);
					viewHolder.infoView
						.setText(R.string.done_advise_transfer_detail);
					viewHolder.subinfoView1
							.setVisibility(View.GONE);
					viewHolder.subinfoView2
							.setVisibility(View.GONE);
					viewHolder.btnView
							.setText(R.string.done_advise_transfer_button_text);
					
					viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same choice between the store app and a generic view as the locker
							// card, using the transfer page.
							PackageInfo packageInfo = PackageUtils.getPackageInfo(
									KBackupApplication.mContext.getPackageManager(), "com.android.vending");
							
							Intent intent = new Intent();
							if (packageInfo == null) {
								intent.setAction(Intent.ACTION_VIEW);	
								Uri uri = Uri.parse(CMTRANSFER_GOOGLEPLAY_URL);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(uri);
								KBackupApplication.mContext.startActivity(intent);
							} else {
								Intent i = new Intent(
								          "android.intent.action.VIEW",
								          Uri.parse(CMTRANSFER_GOOGLEPLAY_URL));
								i.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								KBackupApplication.mContext.startActivity(i);
							}	

							// Like its build, the transfer click is reported at once with
							// reportAndReset.
							CompleteBackupInfoc.getInstance().markClickTransferCard();
							CompleteBackupInfoc.getInstance().reportAndReset();
						}
					});
				}

				break;
			case ITEM_ID_ADVISE_PICTURE_SLIM:
				// A true result means the slim advice was filled in, and the access is recorded as
				// 1 in the backup report. On false the inflated view is dropped and the card is
				// skipped.
				if (buildAdvisePictureSlimCard(viewHolder)) {
					CompleteBackupInfoc.getInstance().setTrimAccess((byte) 1);
				} else {
					itemRetView = null;
				}
				break;
			case ITEM_ID_RESULT_PICTURE_SLIM:
				// State 3 result cards choose their button from the slim outcome.
				buildResultPictureSlimCard(viewHolder, groupViewData);
				break;
			case ITEM_ID_CREATE_CLOUDPIC_SHORTCUT:
				// Only the shortcut layout's button region is wired here.
				buildRecommandCloudPicShortcutCard(viewHolder2);
				break;
			case ITEM_PROMOTION_ACTIVITY:
				buildPromotionActivityCard(viewHolder);
				break;
			}
		}
		
		return itemRetView;
	}
	
	/**
	 * Fills the generic layout as a simple card. The click goes to NotifyClickCallback with the
	 * promotion id, and then the click is marked.
	 */
	private void buildPromotionActivityCard(ViewHolder viewHolder) {
		viewHolder.btnView.setVisibility(View.VISIBLE);
		viewHolder.simpleLayout.setVisibility(View.VISIBLE);
		viewHolder.listLayout.setVisibility(View.GONE);
		viewHolder.iconView.setImageResource(R.drawable.promotion_activity_icon);
		viewHolder.titleView.setText(R.string.done_promotion_activity_title);
		viewHolder.infoView.setText(R.string.done_promotion_activity_detail);
		viewHolder.subinfoView1.setVisibility(View.GONE);
		viewHolder.subinfoView2.setVisibility(View.GONE);
		viewHolder.btnView.setText(R.string.done_promotion_activity_button_text);
		viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemClickCallBack.onListItemClick(NotifyClickCallback.ITEM_CLICK_ID_PROMOTION_ACTIVITY);
				CompleteBackupInfoc.getInstance().markClickLuckydrawCard();
			}
		});		
	}

	/**
	 * Chooses the pay card layout from the status card that mCloudCardHelper returns. Style 1 is a
	 * full-width image with a button, style 2 shows the card's own title, description and button
	 * text, and any other value gives the built-in offer card.
	 */
	private View buildCloudPayCard() {
		final AdCard aDCard = mCloudCardHelper.getStatusCard();
		int cardStyle = CloudCardHelper.getCardStyle(aDCard);
		switch (cardStyle) {
		case 1:
			return buildCloudPayCard1(aDCard);		
		case 2:
			return buildCloudPayCard2(aDCard);	
		default:
			return buildPayCardDefault();		
		}
	}

	/**
	 * If the card image cannot be loaded, the built-in offer is shown instead, so the pay slot is
	 * still filled.
	 */
	private View buildCloudPayCard2(final AdCard aDCard) {
		View itemRetView = null;
		Bitmap background = CloudCardManager.loadBitmap(aDCard);

		if (null == background) {
			return buildPayCardDefault();
		}

		final int cardId = CloudCardHelper.getCardId(aDCard);
		itemRetView = LayoutInflater.from(mContext).inflate(
				R.layout.operate_done_grid_item_2, null, false);

		ViewHolder4 viewHolder = new ViewHolder4(itemRetView);
		viewHolder.iconView.setImageBitmap(background);
		viewHolder.titleView.setText(HtmlUtil.fromHtml(aDCard.getTitleTxt()));
		viewHolder.infoView.setText(HtmlUtil.fromHtml(aDCard.getDescTxt()));
		viewHolder.btnView.setText(aDCard.getButtonTxt());

		// One listener serves both the card and its button. It posts 19005 with the card id in
		// arg1, then reports action 2 if the button was hit and 4 otherwise, with style 2.
		View.OnClickListener buttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler mainHandler = mMainActivity.getMainHandler();
				Message msg = mainHandler.obtainMessage();
				msg.what = 19005;
				msg.arg1 = cardId;
				mainHandler.sendMessage(msg);
				
				// 动作: 2 点击按钮, 4 点击卡片
				if (v.getId() == R.id.item_bottom_btn) {
					infocCloudPayCard(cardId, 2, 2);
				} else {
					infocCloudPayCard(cardId, 4, 2);
				}
			}
		};

		viewHolder.btnView.setOnClickListener(buttonListener);
		// bringToFront raises the button above its siblings, so it is drawn on top and gets its
		// own taps.
		viewHolder.btnView.bringToFront();
		itemRetView.setOnClickListener(buttonListener);
		// Action 1 is reported once while building, for this card id with style 2 and the recorded
		// position.
		infocCloudPayCard(cardId, 1, 2);
		
		return itemRetView;
	}

	/**
	 * Style 1 card: a full-width image with a button. It falls back to the built-in offer when the
	 * image cannot be loaded.
	 */
	private View buildCloudPayCard1(final AdCard aDCard) {
		View itemRetView = null;
		Bitmap background = CloudCardManager.loadBitmap(aDCard);

		if (null == background) {
			return buildPayCardDefault();
		}
		
		final int cardId = CloudCardHelper.getCardId(aDCard);
		itemRetView = LayoutInflater.from(mContext).inflate(
				R.layout.operate_done_grid_item_1, null, false);

		ViewHolder3 viewHolder = new ViewHolder3(itemRetView);
		// The image keeps its aspect ratio at the computed width. If getScreenSize gives 1080
		// first and dpToPx gives 36, width is 1044, and a 600 by 300 bitmap gets height 1044 * 300
		// / 600 = 522.
		int width = DensityUtils.getScreenSize(mMainActivity)[0] 
				- DensityUtils.dpToPx(mMainActivity, 12.0F);
		
		int height = (int) ((float)(width * background.getHeight()) / background.getWidth());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				height);
        viewHolder.ivView.setLayoutParams(params);
		viewHolder.ivView.setImageBitmap(background);
		viewHolder.btnView.setText(aDCard.getButtonTxt());

		View.OnClickListener buttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler mainHandler = mMainActivity.getMainHandler();
				Message msg = mainHandler.obtainMessage();
				msg.what = 19005;
				msg.arg1 = cardId;
				mainHandler.sendMessage(msg);
							
				// Style 1 uses its own button id, so this check differs from style 2; reports
				// carry style 1.
				if (v.getId() == R.id.cloud_card_bottom_btn) {
					infocCloudPayCard(cardId, 2, 1);
				} else {
					infocCloudPayCard(cardId, 4, 1);
				}
				
			}
		};

		itemRetView.setOnClickListener(buttonListener);
		viewHolder.btnView.setOnClickListener(buttonListener);
		viewHolder.btnView.bringToFront();
		infocCloudPayCard(cardId, 1, 1);
		
		return itemRetView;
	}

	/**
	 * Built-in offer card, used when no style 1 or style 2 card can be built. It uses the generic
	 * layout, fixed offer values, and card id 1 with style 0 in every report.
	 */
	private View buildPayCardDefault() {
		// 显示默认CloudPay
		View itemRetView = LayoutInflater.from(mContext).inflate(
				R.layout.operate_done_grid_item, null, false);

		ViewHolder viewHolder = new ViewHolder(itemRetView);
		PeddleCardItem peddleItem = new PeddleCardItem(R.drawable.icon_peddle_cloud_1tb, 
				"1TB", "$5.99", "1,000,000");
		viewHolder.iconView.setImageResource(peddleItem.iconID);
		viewHolder.btnView.setText(R.string.done_btn_peddle_cloud);
		
		View.OnClickListener buttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.getMainHandler().sendEmptyMessage(19005);
				
				if (v.getId() == R.id.item_bottom_btn) {
					infocCloudPayCard(1, 2, 0);
				} else {
					infocCloudPayCard(1, 4, 0);
				}
			}
		};
		
		itemRetView.setOnClickListener(buttonListener);
		viewHolder.btnView.setOnClickListener(buttonListener);
		viewHolder.btnView.bringToFront();
		viewHolder.titleView.setText(R.string.done_peddle_cloud_title);
		
		// Each line is formatted from a string resource with one value, and that value is then
		// highlighted in the blue color through SpanUtils. The first call passes true and the
		// others pass false.
		int blueColorResId = KBackupApplication.mContext.getResources().getColor(
				R.color.peddle_cloud_blue);
		String spaceStr = peddleItem.space;
		String strPeddle = KBackupApplication.mContext
				.getString(R.string.done_peddle_cloud_detail1, spaceStr);
		viewHolder.infoView.setText(SpanUtils.highlightText(strPeddle, spaceStr, 14, 
				blueColorResId, true));
		
		String priceStr = peddleItem.price;
		strPeddle = KBackupApplication.mContext
				.getString(R.string.done_peddle_cloud_detail2, priceStr);
		viewHolder.subinfoView1.setText(SpanUtils.highlightText(strPeddle, priceStr,
				14, blueColorResId, false));
		
		
		String commondStr = peddleItem.detail;
		strPeddle = KBackupApplication.mContext
				.getString(R.string.done_peddle_cloud_detail3, commondStr);
		viewHolder.subinfoView2.setText(SpanUtils.highlightText(strPeddle, commondStr,
				14, blueColorResId, false));
		// The main line and the third line are shown. The price line is filled but hidden.
		viewHolder.subinfoView1.setVisibility(View.GONE);
		viewHolder.subinfoView2.setVisibility(View.VISIBLE);
		infocCloudPayCard(1, 1, 0);
		
		return itemRetView;
	}

	/**
	 * Fills a generic holder from table key 3. Unlike buildPayCardDefault, only the button posts
	 * 19005, and nothing is reported.
	 */
	private void buildPeddleCard(ViewHolder viewHolder) {
		// 显示默认CloudPay
		PeddleCardItem peddleItem = mPeddleCardItems.get(3);
		viewHolder.iconView.setImageResource(peddleItem.iconID);
		viewHolder.btnView.setText(R.string.done_btn_peddle_cloud);
		viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.getMainHandler().sendEmptyMessage(19005);
				
			}
		});
		viewHolder.titleView.setText(R.string.done_peddle_cloud_title);
		
		int blueColorResId = KBackupApplication.mContext.getResources().getColor(
				R.color.peddle_cloud_blue);
		String spaceStr = peddleItem.space;
		String strPeddle = KBackupApplication.mContext
				.getString(R.string.done_peddle_cloud_detail1, spaceStr);
		viewHolder.infoView.setText(SpanUtils.highlightText(strPeddle, spaceStr, 14, 
				blueColorResId, true));
		
		String priceStr = peddleItem.price;
		strPeddle = KBackupApplication.mContext
				.getString(R.string.done_peddle_cloud_detail2, priceStr);
		viewHolder.subinfoView1.setText(SpanUtils.highlightText(strPeddle, priceStr,
				14, blueColorResId, false));
		
		
		String commondStr = peddleItem.detail;
		strPeddle = KBackupApplication.mContext
				.getString(R.string.done_peddle_cloud_detail3, commondStr);
		viewHolder.subinfoView2.setText(SpanUtils.highlightText(strPeddle, commondStr,
				14, blueColorResId, false));
		viewHolder.subinfoView1.setVisibility(View.GONE);
		viewHolder.subinfoView2.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Fills the generic holder with picture slim advice and returns true. It returns false,
	 * leaving the holder untouched, when the compress count is 0 or flushLogs returns false.
	 */
	private boolean buildAdvisePictureSlimCard(ViewHolder viewHolder) {
		boolean ret = false;
		
		// Starts with zeros and is filled by queryCompressInfo for "camera"; its count and size
		// drive the card.
		CompressInfo comperessInfo = new CompressInfo(0L, 0L, 0L);
		BackupEngineClient.getInstance().queryCompressInfo("camera", 
				comperessInfo);
		if (0 != comperessInfo.getCount() && BackupEngineClient.getInstance().flushLogs()) {

			viewHolder.btnView.setVisibility(View.VISIBLE);
			viewHolder.simpleLayout.setVisibility(View.VISIBLE);
			viewHolder.listLayout.setVisibility(View.GONE);

			viewHolder.iconView
					.setImageResource(R.drawable.icon_slim_result_blue);
			viewHolder.titleView
					.setText(R.string.done_advise_picture_slim_title);

			int blueColorResId = KBackupApplication.mContext.getResources()
					.getColor(R.color.peddle_cloud_blue);
			String spaceStr = SizeFormatter.formatSizeCompact(comperessInfo.getSize());
			String strSlim = KBackupApplication.mContext
					.getString(R.string.done_advise_picture_slim_content, spaceStr);
			viewHolder.infoView.setText(SpanUtils.highlightText(strSlim,
					spaceStr, 14, blueColorResId, false));

			viewHolder.subinfoView1.setVisibility(View.GONE);
			viewHolder.subinfoView2.setVisibility(View.VISIBLE);
			viewHolder.subinfoView2
					.setText(R.string.done_advise_picture_slim_detail);
			viewHolder.subinfoView2.setMaxLines(2);
			viewHolder.btnView
					.setText(R.string.done_btn_go_to_picture_slim);
			// A click posts 19019 and reports access type 1 with behavior 2. The build itself
			// reports type 1 with behavior 1 below, so each shown card sends one report and each
			// tap sends another.
			viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMainActivity.getMainHandler().sendEmptyMessage(19019);
					// infoc:
					CompleteBackupInfoc.getInstance().recordTrimClick();
					TrimAccessInfoc.getInstance().setAccessType(1);
					TrimAccessInfoc.getInstance().setAccessBehavior(2);
					TrimAccessInfoc.getInstance().report();
				}
			});
			
			// infoc:
			TrimAccessInfoc.getInstance().setAccessType(1);
			TrimAccessInfoc.getInstance().setAccessBehavior(1);
			TrimAccessInfoc.getInstance().report();
			
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Builds the state 3 result card with its list visible. getSlimOperateDoneListType sorts the
	 * ok and error lists into a type: 8 shows the check-result label and posts 19020, 9 shows the
	 * retry-failures label and posts 19021, and any other value shows re_picture_slim and posts
	 * 19022. The same type then goes to initOperateSlimListView.
	 */
	private void buildResultPictureSlimCard(ViewHolder viewHolder,
			GroupInfoBase groupViewData) {
		viewHolder.titleView
				.setText(R.string.done_result_picture_slim_title);

		viewHolder.simpleLayout.setVisibility(View.GONE);
		viewHolder.listLayout.setVisibility(View.VISIBLE);

		int slimType = viewHolder.detailListView.getSlimOperateDoneListType(
			groupViewData.okList, groupViewData.errList);
		if (8 == slimType) {
			viewHolder.btnView
					.setText(R.string.done_btn_check_picture_slim_result);
			viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CompleteTrimInfoc.getInstance().markClickGallery();
					mMainActivity.getMainHandler().sendEmptyMessage(19020);
				}
			});
		} else if (9 == slimType) {
			viewHolder.btnView
					.setText(R.string.done_btn_re_failure_slim);
			viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CompleteTrimInfoc.getInstance().markClickContinue();
					mMainActivity.getMainHandler().sendEmptyMessage(19021);
				}
			});
		} else {
			viewHolder.btnView
					.setText(R.string.done_btn_re_picture_slim);
			viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CompleteTrimInfoc.getInstance().markClickAgain();
					mMainActivity.getMainHandler().sendEmptyMessage(19022);
				}
			});
		}
		
		viewHolder.detailListView.initOperateSlimListView(slimType,
				groupViewData.errCode, groupViewData.okList,
				groupViewData.errList);
	}

	/**
	 * The shortcut layout already holds its text. Only the button region is wired, to the
	 * callback's shortcut id.
	 */
	private void buildRecommandCloudPicShortcutCard(ViewHolder2 viewHolder) {
		viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mItemClickCallBack.onListItemClick(NotifyClickCallback.ITEM_CLICK_ID_CREATE_CLOUD_PIC_SHORTCUT);
				
			}
		});
		
	}

	/**
	 * Uses the top card from mCloudCardHelper for text and image when one exists, and built-in
	 * strings and icon otherwise. The click is posted to the main handler, which opens the page
	 * through ShareHelper and reports action 2; building reports action 1.
	 */
	private View buildLikeUsCard() {
		View itemRetView = LayoutInflater.from(mContext).inflate(
				R.layout.operate_done_grid_item_2, null, false);
		ViewHolder4 viewHolder = new ViewHolder4(itemRetView);
		// The card is final so the posted Runnable can later report the same card that was shown.
		final AdCard card = mCloudCardHelper.getTopCard();

		viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						ShareHelper.openUrl(mContext, "fb://page/663095620423677");
						CompleteBackupInfoc.getInstance().markClickShareCard();
						infocFacebookCard(card, 2);
					}
				});
			}
		});
		
		if (null == card) {
			viewHolder.titleView.setText(R.string.done_title_like_us);
			viewHolder.infoView.setText(R.string.done_like_us_detail);
			viewHolder.iconView.setImageResource(R.drawable.icon_like_us);
			viewHolder.btnView.setText(R.string.done_btn_like_us);
		} else {
			String text = card.getButtonTxt();
			viewHolder.btnView.setText(text);
			text = card.getTitleTxt();
			viewHolder.titleView.setText(text);
			String desc = card.getDescTxt();
			viewHolder.infoView.setText(HtmlUtil.fromHtml(desc));
			
			Bitmap background = CloudCardManager.loadBitmap(card);

			// A card without a loadable image falls back to the built-in icon but keeps its own
			// text.
			if (null == background) {
				viewHolder.iconView.setImageResource(R.drawable.icon_like_us);
			} else {
				viewHolder.iconView.setImageBitmap(background);
			}
		}
		
		infocFacebookCard(card, 1);
		
		return itemRetView;
	}

	/**
	 * Same pattern as buildLikeUsCard, using the bottom card, ShareHelper.openGooglePlus and
	 * infocGoogleCard.
	 */
	private View buildJoinGooglePlusCard() {
		View itemRetView = LayoutInflater.from(mContext).inflate(
				R.layout.operate_done_grid_item_2, null, false);
		ViewHolder4 viewHolder = new ViewHolder4(itemRetView);
		final AdCard card = mCloudCardHelper.getBottomCard();

		viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						ShareHelper.openGooglePlus(mContext);
						CompleteBackupInfoc.getInstance().markClickGplusCard();
						infocGoogleCard(card, 2);
					}
				});
			}
		});
		
		if (null == card) {
			viewHolder.iconView.setImageResource(R.drawable.icon_join_google_plus);
			viewHolder.btnView.setText(R.string.google_plus_card_btn);
			viewHolder.titleView.setText(R.string.google_plus_card_title);
			viewHolder.infoView.setText(R.string.google_plus_card_info);
		} else {
			String text = card.getButtonTxt();
			viewHolder.btnView.setText(text);
			text = card.getTitleTxt();
			viewHolder.titleView.setText(text);
			String desc = card.getDescTxt();
			viewHolder.infoView.setText(HtmlUtil.fromHtml(desc));
			
			Bitmap background = CloudCardManager.loadBitmap(card);

			if (null == background) {
				viewHolder.iconView.setImageResource(R.drawable.icon_join_google_plus);
			} else {
				viewHolder.iconView.setImageBitmap(background);
			}
		}
		
		infocGoogleCard(card, 1);
		
		return itemRetView;
	}
	
	/**
	 * Static card: a click posts 19024 only in backup mode. The fixed 1GB text is highlighted in
	 * both the info line, passed 14 with the blue color, and the button, passed 18 with white.
	 */
	private View buildBingPhoneNumCard() {
		View itemRetView = LayoutInflater.from(mContext).inflate(
				R.layout.operate_done_grid_item_2, null, false);
		ViewHolder4 viewHolder = new ViewHolder4(itemRetView);
		
		viewHolder.btnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						// mIsBackup is read when the Runnable runs, not when the button was built.
						if (mIsBackup) {
							mMainActivity.getMainHandler().sendEmptyMessage(19024);
						}
					}
				});
			}
		});
		
		int blueColorResId = KBackupApplication.mContext.getResources()
				.getColor(R.color.peddle_cloud_blue);
		int whiteColorResId = KBackupApplication.mContext.getResources()
				.getColor(R.color.white);
		String spaceStr = "1GB";
		String strPeddle = KBackupApplication.mContext
				.getString(R.string.bind_phone_num_card_info, spaceStr);
		String strBtnText = KBackupApplication.mContext
				.getString(R.string.bind_phone_num_card_btn, spaceStr);
		
		viewHolder.iconView.setImageResource(R.drawable.icon_bind_phone_num);
		viewHolder.titleView.setText(R.string.bind_phone_num_card_title);
		viewHolder.infoView.setText(SpanUtils.highlightText(strPeddle, spaceStr, 14, 
				blueColorResId, true));
		viewHolder.btnView.setText(SpanUtils.highlightText(strBtnText, spaceStr, 18, 
				whiteColorResId, true));
		return itemRetView;
	}

	/**
	 * Looks up the views of the generic grid layouts. A null view leaves every field null, and an
	 * id missing from the inflated layout leaves that field null, since findViewById returns null.
	 */
	static class ViewHolder {
		public TextView titleView;
		public TextView subTitleView;

		public LinearLayout simpleLayout;
		public View aboveListLineView;
		public LinearLayout listLayout;

		public OperateDoneExpendableListView detailListView;

		public TextView infoView;
		public TextView subinfoView1;
		public TextView subinfoView2;
		public ImageView iconView;
		
		public Button btnView;

		public ViewHolder(View itemView) {
			if (null == itemView) {
				return;
			}

			titleView = (TextView) itemView.findViewById(R.id.tv_bottom_title);
			subTitleView = (TextView) itemView
					.findViewById(R.id.tv_bottom_sub_title);

			simpleLayout = (LinearLayout) itemView
					.findViewById(R.id.ll_bottom_center_simple);
			aboveListLineView = (View) itemView.findViewById(R.id.v_line_above_list);
			listLayout = (LinearLayout) itemView
					.findViewById(R.id.ll_bottom_center_list);

			detailListView = (OperateDoneExpendableListView) itemView
					.findViewById(R.id.detail_list_view);
			
			infoView = (TextView) itemView.findViewById(R.id.tv_info_main);
			subinfoView1 = (TextView) itemView.findViewById(R.id.tv_info_sub1);
			subinfoView2 = (TextView) itemView.findViewById(R.id.tv_info_sub2);
			iconView = (ImageView) itemView.findViewById(R.id.img_icon);

			btnView = (Button) itemView.findViewById(R.id.item_bottom_btn);
		}
	}
	
	/**
	 * Holds only the button region of the cloud picture shortcut layout.
	 */
	static class ViewHolder2 {
		
		public View btnView;
		
		public ViewHolder2(View itemView) {
			if (null == itemView) {
				return;
			}

			btnView = itemView.findViewById(R.id.layout_bottom_btn);
		}
	}
	
	/**
	 * Holder for the style 1 pay card: a background image and a button.
	 */
	static class ViewHolder3 {
		public Button btnView;
		public ImageView ivView;

		public ViewHolder3(View itemView) {
			if (null == itemView) {
				return;
			}
			
			btnView = (Button) itemView.findViewById(R.id.cloud_card_bottom_btn);
			ivView = (ImageView) itemView.findViewById(R.id.cloud_card_bg_iv);
		}
	}
	
	/**
	 * Holder for the second grid layout, used by the style 2 pay, like-us, join and bind-phone
	 * cards.
	 */
	static class ViewHolder4 {
		public ImageView iconView;
		public TextView titleView;
		public TextView infoView;
		public Button btnView;

		public ViewHolder4(View itemView) {
			if (null == itemView) {
				return;
			}
			
			iconView = (ImageView) itemView.findViewById(R.id.img_icon);
			titleView = (TextView) itemView.findViewById(R.id.tv_bottom_title);
			infoView = (TextView) itemView.findViewById(R.id.tv_info_main);
			btnView = (Button) itemView.findViewById(R.id.item_bottom_btn);
		}
	}
	
	/**
	 * Display values for a cloud-space offer: an icon resource plus the space, price and detail
	 * text that builders insert into string resources. The only constructor replaces all four
	 * field defaults.
	 */
	static class PeddleCardItem {
		public int iconID = 0;
		public String space = "20G";
		public String price = "$1.99";
		public String detail = "6,000";
		
		public PeddleCardItem(int iconID, String space, String price, String detail) {
			this.iconID = iconID;
			this.space = space;
			this.price = price;
			this.detail = detail;
		}
	}

	/**
	 * Descriptor for one card, made by the show methods and turned into a view by helpCreateView.
	 * Its lists are the manager's own references, not copies. errCode holds totalCount for detail,
	 * slim advice and slim result cards and 0 elsewhere.
	 */
	public static class GroupInfoBase {
		public int itemId;
		public int errCode;
		public List<RetryStats> okList;
		public List<RetryStats> errList;
		public List<RetryStats> adviseBakList;

		protected GroupInfoBase(int itemId) {
			this.itemId = itemId;
			this.errCode = 0;
			this.okList = null;
			this.errList = null;
			this.adviseBakList = null;
		}

		/**
		 * Starts at id 0, which matches no case in helpCreateView; showOperateDoneResultItem sets
		 * the real id before adding.
		 */
		protected GroupInfoBase() {
			this.itemId = 0;
			this.errCode = 0;
			this.okList = null;
			this.errList = null;
			this.adviseBakList = null;
		}
	}
	
	/**
	 * 卡片点击回调
	 */
	public interface NotifyClickCallback {
		/**
		 * Ids passed to onListItemClick by the auto backup, cloud picture shortcut and promotion
		 * buttons.
		 */
		public static final int ITEM_CLICK_ID_OPEN_AUTO_BACKUP = 1;
		public static final int ITEM_CLICK_ID_CREATE_CLOUD_PIC_SHORTCUT = 2;
		public static final int ITEM_CLICK_ID_PROMOTION_ACTIVITY = 3;

		void onListItemClick(int subType);
	}


	/*----------------------------------cloud ------------------------------------------*/
	// 卡片类型: 1 云空间, 2 Facebook, 3 Google+
	final void infocFacebookCard(AdCard aDCard, int action) {
		// Reports the like-us card as type 2 at its recorded position; action 1 marks building and
		// 2 a click. With no top card it reports id 1 and style 0, otherwise the card's id and
		// style 2.
		CloudCardReport report = CloudCardReport.getInstance();
		report.setCardAction((byte) action);
		report.setCardPos((byte) mCloudFacebookCardPosition);
		report.setCardType((byte) 2);

		if (null == aDCard) {
			report.setCardId((short) 1);
			report.setCardStyle((byte) 0);
		} else {
			report.setCardId((short)CloudCardHelper.getCardId(aDCard));
			report.setCardStyle((byte) 2);
		}

		report.reportCloudCard();
	}
	
	/**
	 * Same as infocFacebookCard for the join card, with type 3 and its own recorded position.
	 */
	final void infocGoogleCard(AdCard aDCard, int action) {
		CloudCardReport report = CloudCardReport.getInstance();
		report.setCardAction((byte) action);
		report.setCardPos((byte) mCloudGoogleCardPosition);
		report.setCardType((byte) 3);

		if (null == aDCard) {
			report.setCardId((short) 1);
			report.setCardStyle((byte) 0);
		} else {
			report.setCardId((short)CloudCardHelper.getCardId(aDCard));
			report.setCardStyle((byte) 2);
		}

		report.reportCloudCard();
	}
	
	/**
	 * Reports a pay card as type 1 with the caller's id, action and style. The position comes from
	 * mCloudPayCardPosition, which showPeddleCloud sets.
	 */
	final void infocCloudPayCard(int cardId, int action, int style) {
		CloudCardReport report = CloudCardReport.getInstance();
		report.setCardAction((byte) action);
		
		report.setCardPos((byte) mCloudPayCardPosition);
		
		report.setCardType((byte) 1);
		report.setCardStyle((byte) style);
		report.setCardId((short) cardId);

		report.reportCloudCard();
	}

	/**
	 * Called by the nested list on check changes, and once from helpCreateView with true. It
	 * stores the flag and restyles the cached button.
	 */
	@Override
	public void onCheckedChanged(boolean isChecked) {
		mIsMorebackupItemAnlySelected = isChecked;
		onMoreBackupItemCheckChange();
	}
	
	void onMoreBackupItemCheckChange() {
		if (null != mBtnMoreBackupCache) {
			try {
				mBtnMoreBackupCache
						.setText(R.string.done_btn_backup_quick_backup);

				if (mIsMorebackupItemAnlySelected) {
					// Changing the background can replace the view's padding with the drawable's,
					// so the top padding is read first and reapplied to all four sides.
					int padding = mBtnMoreBackupCache.getPaddingTop();
					mBtnMoreBackupCache
							.setBackgroundResource(R.drawable.btn_done_green);
					mBtnMoreBackupCache.setPadding(padding, padding, padding,
							padding);
					mBtnMoreBackupCache.setTextColor(KBackupApplication.mContext
							.getResources().getColor(
									R.color.more_bakcup_btn_enable_text_color));

					// Setting a listener also makes the button clickable again after the disabled
					// branch turned that off.
					mBtnMoreBackupCache.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 保存选项
							if (null != mMoreCanBackupListView) {
								// Check states are saved before 19012 is posted, so they are
								// stored before the handler acts on the message.
								mMoreCanBackupListView.helpSaveCheckState();
							}

							mMainActivity
									.getMainHandler()
									.sendEmptyMessage(19012);

							if (mIsBackup) {
								CompleteBackupInfoc.getInstance().setButtonClick((byte) 3);
							}
						}

					});
				} else {
					int padding = mBtnMoreBackupCache.getPaddingTop();
					mBtnMoreBackupCache
							.setBackgroundResource(R.drawable.btn_done_white);
					mBtnMoreBackupCache.setPadding(padding, padding, padding,
							padding);
					mBtnMoreBackupCache.setTextColor(KBackupApplication.mContext
							.getResources().getColor(
									R.color.more_bakcup_btn_disable_text_color));
					// The earlier listener stays attached; only clickability is turned off.
					mBtnMoreBackupCache.setClickable(false);
				}
			} catch (Exception e) {
				// On failure the cached button is dropped, so later check changes skip restyling
				// until the next build caches a button again.
				mBtnMoreBackupCache = null;
			}
		}
	}
}
