/*
 * Shows the result of a finished backup or restore. It builds a DoneCardListStatusManager of
 * per-category succeeded and failed counts, normalizes its result code, and uses it to set the
 * title, the bottom buttons, the top-view state and the card list. That manager lives in the
 * static statusManager: onPageShown replaces it from the incoming bundle or rebuilds it from
 * BackupEngineClient queries, and the click, back and dialog handlers read it later. onPageShown
 * then shows at most one of a payment promotion overlay, a save-space dialog or a rating prompt,
 * and feeds the report singletons. Handing the default SMS app back runs through
 * requestSettingsPermission, onActivityResult with request code 2 and dialog 1013.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.kinfoc.ChannelUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.AppInfoUtils;
import com.drarivik.kbackup.BmKInfoc.CompleteBackupInfoc;
import com.drarivik.kbackup.BmKInfoc.PayGwRetireInfoc;
import com.drarivik.kbackup.BmKInfoc.NoticePopupInfoc;
import com.drarivik.kbackup.BmKInfoc.PraiseRemindReport;
import com.drarivik.kbackup.BmKInfoc.TrimAccessInfoc;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.activity.helper.CloudCardHelper;
import com.drarivik.kbackup.activity.helper.WalletTokenHelper;
import com.drarivik.kbackup.activity.helper.PromotionActivityHelper;
import com.drarivik.kbackup.animation.HeightAnimator;
import com.drarivik.kbackup.backup.SmsBackupTask;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.notification.Notifier;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.PageState;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.MainTopView;
import com.drarivik.kbackup.ui.widget.OperateDoneCardListView;
import com.drarivik.kbackup.ui.widget.PaymentPromotionView;
import com.drarivik.kbackup.utils.BrowserLauncher;
import com.drarivik.kbackup.utils.IntentUtil;
import com.drarivik.kbackup.utils.MccUtils;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Listens for clicks on its own buttons and title views, and receives card-list item clicks
 * through NotifyClickCallback, which arrive in onListItemClick.
 */
public final class OperateDoneResultPage extends BaseVerifyStep implements View.OnClickListener, OperateDoneCardListView.NotifyClickCallback {

	/**
	 * Static, so it is shared by every instance and outlives the page object. The static helpers
	 * fillStatusManager, buildStatusLog and getTotalOperateSize read or write it directly, with no
	 * argument passed.
	 */
	static DoneCardListStatusManager statusManager = new DoneCardListStatusManager();
	/**
	 * Equals 86,400,000 ms. It turns epoch millis into whole day numbers for the click-backup
	 * streak, and it is the 24-hour gate for the wallet guide dialog.
	 */
	static long oneDayMillis = 1000 * 60 * 60 * 24;
	/**
	 * Package names that the default-SMS-app intent is aimed at, one per attempt. targetIndex says
	 * which one is current.
	 */
	private String[] targetPackages;
	private int targetIndex;
	/**
	 * True when targetPackages holds only the saved default SMS package. In that case
	 * onActivityResult wraps targetIndex back to 0 and asks again instead of running off the end.
	 */
	private boolean hasMultipleTargets;
	private PaymentPromotionView promotionView;
	OperateDoneCardListView doneCardListView;
	/**
	 * Passed to WalletTokenHelper.fetchTokenAsync as the callback for the token request started
	 * from onListItemClick.
	 */
	ActivityMessageHandler taskCallback = new ActivityMessageHandler(this, (byte) 0);
	MainActivity activity;

	/**
	 * Only inflates the content and bottom-button layouts here. The buttons and the card list are
	 * looked up later in initContent, and onPageShown uses them without null checks, so
	 * initContent has to run first. upTipsHeight starts at 0 so onTopBegin measures the tips
	 * layout on first use.
	 */
	public OperateDoneResultPage(final MainActivity activity, MainTopView topView) {
		this.activity = activity;
		handler = MainActivity.getMainHandler();
		dialogManager = MainActivity.getFragmentHelper();
		this.topView = topView;
		contentView2 = View.inflate(this.activity, R.layout.activity_backup_done_bottom, null);
		bottomButtonView = View.inflate(this.activity, R.layout.activity_backup_done_bottom_button, null);
		upTipsLayout = (LinearLayout) contentView2.findViewById(R.id.ll_up_tips);
		contentView2.findViewById(R.id.img_up_tips).setOnClickListener(this);
		this.upTipsHeight = 0;
		hideAnimListener = new HideIndicatorAnimationListener(this, (byte) 0);
		showAnimListener = new ShowIndicatorAnimationListener(this, (byte) 0);
		loadingDialog = new LoadingDialog(this.activity);

	}

	/**
	 * No title resource; the title is set as text in onPageShown instead.
	 */
	@Override
	public final int getTitleId() {
		return 0;
	}

	@Override
	public final int getLayoutId() {
		return 0;
	}

	private View contentView2 = null;
	View bottomButtonView = null;
	private TextView titleView = null;

	@Override
	public final View createView() {
		return contentView2;
	}

	/**
	 * Returns a pixel size, the main top view height, rather than a menu resource id.
	 */
	@Override
	public final int getMenuId() {
		return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_height);
	}

	/**
	 * Refreshes the card list and hides the promotion layout if the activity has one. Any
	 * exception is caught and printed, including a null doneCardListView when this runs before
	 * initContent.
	 */
	@Override
	public final  void markInForeground() {
		try {
			doneCardListView.refeshWholeView();
			if(activity.findViewById(R.id.promotion_layout) != null)
			activity.findViewById(R.id.promotion_layout).setVisibility(View.GONE);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public final boolean shouldShowBack() {
		return true;
	}

	LinearLayout upTipsLayout = null;
	int upTipsHeight = 0;
	Handler handler = null;
	private MainTopView topView = null;

	private HideIndicatorAnimationListener hideAnimListener;
	ShowIndicatorAnimationListener showAnimListener;
	private BackupPromptDialogFragment dialogManager;

	/**
	 * Returns a view id, the root scroll view, as the title mode.
	 */
	@Override
	public final int getTitleMode() {
		return R.id.root_scroll_view;
	}

	Button leftButton;
	Button rightButton;

	/**
	 * Has to run before onPageShown, which calls setText and setVisibility on both buttons and
	 * hands data to the card list view.
	 */
	@Override
	protected final void initContent() {
		doneCardListView = (OperateDoneCardListView) contentView2.findViewById(R.id.done_card_list_view);
		leftButton = (Button) bottomButtonView.findViewById(R.id.bottom_btn_left);
		rightButton = (Button) bottomButtonView.findViewById(R.id.bottom_btn_right);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	/**
	 * Maps "itemId--<typeId>" to that category's succeeded count. The right button passes it to
	 * navigateTo(2, ...) for backup results only.
	 */
	Bundle operateBundle = null;

	/**
	 * Rebuilds operateBundle from pendingCards and then binds the manager to the card list view.
	 * Example: pendingCards holding typeId 2 with count 30 gives the key "itemId--2" = 30. A
	 * repeated typeId overwrites the earlier key. With a null manager the bundle stays null and
	 * the view is not touched.
	 */
	private void fillOperateBundle(DoneCardListStatusManager manager) {
		operateBundle = null;
		if (manager != null) {
			List<RetryStats> operateDoneList = manager.pendingCards;
			if (operateDoneList != null) {
				operateBundle = new Bundle();
				for (int index = 0; index < operateDoneList.size(); index++) {
					RetryStats operateInfoItem = operateDoneList.get(index);
					operateBundle.putInt("itemId--" + operateInfoItem.retryCount, operateInfoItem.maxRetries);
				}
			}
			doneCardListView.initStuffThing(activity, manager, this);
			doneCardListView.refeshWholeView();
		}
	}

	/**
	 * Adds up the counts (maxRetries) of pendingCards, treating a negative count as 0. Example:
	 * counts 5, -1 and 3 give 8. It also leaves operateBundle as a new empty Bundle, so
	 * onPageShown calls fillOperateBundle after this sum to fill it again.
	 */
	private int sumBackupSize(DoneCardListStatusManager manager) {
		int total = 0;
		if (manager != null) {
			List<RetryStats> operateDoneList = manager.pendingCards;
			if (operateDoneList != null) {
				operateBundle = new Bundle();
				total = 0;
				for (int index = 0; index < operateDoneList.size(); index++) {
					RetryStats operateInfoItem = operateDoneList.get(index);
					total += operateInfoItem.maxRetries >= 0 ? operateInfoItem.maxRetries : 0;
				}
			}
		}
		return total;
	}

	/**
	 * Same summing as sumBackupSize but over doneCards, the failed entries that addOperateItems
	 * adds. It also resets operateBundle to an empty Bundle.
	 */
	private int sumErrorSize(DoneCardListStatusManager manager) {
		int total = 0;
		if (manager != null) {
			List<RetryStats> operateDoneList = manager.doneCards;
			if (operateDoneList != null) {
				operateBundle = new Bundle();
				total = 0;
				for (int index = 0; index < operateDoneList.size(); index++) {
					RetryStats operateInfoItem = operateDoneList.get(index);
					total += operateInfoItem.maxRetries >= 0 ? operateInfoItem.maxRetries : 0;
				}
			}
		}
		return total;
	}

	/**
	 * Keeps the title text view for onPageShown, hides the back and home views, and makes the
	 * whole title bar route its clicks to onClick.
	 */
	@Override
	protected final void bindTitleViews(View titleLayout, TextView titleTextView, ImageButton backBtn, View homeLayout) {
		titleLayout.setOnClickListener(this);
		backBtn.setVisibility(View.GONE);
		homeLayout.setVisibility(View.GONE);
		titleView = titleTextView;
	}

	@Override
	protected final void onContentAttached(ViewGroup framelayout) {
		framelayout.addView(bottomButtonView);
	}

	/**
	 * When showing, the bottom buttons stay invisible for 400 ms and then slide in through
	 * startShowAnimation. With a null handler they stay invisible. When hiding, they slide out and
	 * hideAnimListener receives the end event.
	 */
	@Override
	protected final void animateOut(boolean isShow) {
		if (isShow) {
			bottomButtonView.setVisibility(View.INVISIBLE);
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startShowAnimation();
					}
				}, 400);
			}

		} else {
			Animation animation = animFactory.createSlideToAnimation(1.f, true);
			animation.setAnimationListener(hideAnimListener);
			bottomButtonView.startAnimation(animation);
		}
	}

	@Override
	protected final void onHideAnimDone() {
		if (isBackupResult) {
			 CompleteBackupInfoc.getInstance().markSlideCard();
		}
	}

	/**
	 * Measures upTipsLayout once, on the first call where the height is positive, and reuses that
	 * height afterwards. Showing animates the tips with the arguments 1, 0 and hiding with 0, 1,
	 * the reverse direction. It uses the animator where HeightAnimator reports support and the
	 * view Animation fallback otherwise. Backup results are marked as slide-card in both cases.
	 */
	@Override
	protected final void onTopBegin(boolean isShow) {
		if (isShow) {
			if (upTipsHeight <= 0) {
				upTipsHeight = upTipsLayout.getHeight();
			}
			if (HeightAnimator.isAnimationSupported()) {
				animatorHelper.createHeightAnimator(upTipsLayout, upTipsHeight, 1, 0).start();
			} else {
				HeightAnimator.createSizeAnimation(upTipsLayout, upTipsHeight, 1, 0).start();
			}

		} else {
			if (upTipsHeight <= 0) {
				upTipsHeight = upTipsLayout.getHeight();
			}
			if (HeightAnimator.isAnimationSupported()) {
				animatorHelper.createHeightAnimator(upTipsLayout, upTipsHeight, 0, 1).start();
			} else {
				HeightAnimator.createSizeAnimation(upTipsLayout, upTipsHeight, 0, 1).start();
			}
		}
		if (isBackupResult) {
			CompleteBackupInfoc.getInstance().markSlideCard();
		}
	}

	/**
	 * Total size of the "camera" compress info, queried in onPageShown and passed to the
	 * save-space dialog as "totalSize".
	 */
	private long cameraTotalSize;
	boolean isBackupResult = false;

	/**
	 * Read from the page bundle. While it is true, leaving the page first tries to hand the
	 * default SMS app back.
	 */
	private boolean needRestoreDefaultSms = false;

	/**
	 * Kept in a field so the dialog's own button listener can dismiss it.
	 */
	AlertDialog2 guideDialog = null;

	@Override
	public final void onPageShown(Bundle bundle) {
		// Hides whatever the base class shows and dismisses any open prompt dialog before the new
		// result is laid out.
		sendHideMsg(handler);
		dialogManager.dismissAllowingStateLoss();
		// Stays true unless the bundle carries a serialized manager. The save-space popup is only
		// offered when this is false.
		boolean isShowFromBackground = true;
		if (bundle != null) {
			// The bundle's serialized manager, stored under the key as spelled, replaces the
			// static even when it is null. A null here means the result has to be rebuilt from the
			// engine.
			statusManager = (DoneCardListStatusManager) bundle.getSerializable("OprerateDoneInfo");
			if (null == statusManager) {
				KLog.info(KLog.KLogFeature.toulan, "show resultView from background");
				// "autobackup", "backup" and "restore" are the only types handled here. Any other
				// value leaves statusManager null for the fallback below.
				String resultType = bundle.getString("type");
				if (resultType != null) {
					ArrayList<RetryStats> pendingCards = new ArrayList<RetryStats>();
					ArrayList<RetryStats> doneCards = new ArrayList<RetryStats>();
					// Type 15 is skipped, and only categories whose status is 1 are turned into
					// cards. fillStatusManager accepts statuses 1 to 3.
					for (int index = 0; index < BackupTypes.allTypeIds.length; index++) {
						int typeId = BackupTypes.allTypeIds[index];
						if (typeId == 15) {
							continue;
						}
						CategoryInfo categoryInfo = new CategoryInfo();
						BackupEngineClient.getInstance().fillCategoryInfo(typeId, categoryInfo);
						final int backupCount = (int) categoryInfo.getSucceedCount();
						final int errorCount = (int) categoryInfo.getFailedCount();
						final long backupSize = categoryInfo.getSucceedSize();
						final long errorSize = (categoryInfo.getFailedSize());
						switch (categoryInfo.getStatus()) {
						case 1:
							addOperateItems(typeId, errorCount, backupCount, backupSize, errorSize, pendingCards, doneCards);
							break;
						default:
							break;
						}
					}
					// Bundle.getInt returns 0 when "errcode" is missing.
					int errcode = bundle.getInt("errcode");
					if (resultType.equals("autobackup") || resultType.equals("backup")) {
						CloudCardHelper helper = new CloudCardHelper(activity);
						boolean hasCloudCard = helper.hasCloudCard();
						if (resultType.equals("autobackup"))
							statusManager = new DoneCardListStatusManager(1, hasCloudCard, pendingCards, doneCards, false, false, errcode);
						else if (resultType.equals("backup")) {
							// For a manual backup the click streak decides the last flag passed to
							// the manager. Example: two clicks on day A (the count goes from 0 to
							// 1), then one each on A+1 and A+2 (2, then 3), so the flag is true on
							// A+2. A gap of two or more days resets the count to 0.
							boolean canRate = false, cameraLowSpace = false;
							BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
							if (!settings.isAutoBackup()) {
								canRate = true;
								long lastTime = settings.getClickBackupLastTime() / oneDayMillis;
								long today = System.currentTimeMillis() / oneDayMillis;
								// Recorded after lastTime was read, so the comparison below uses
								// the previous click.
								settings.recordClickBackupTime();
								if (today == lastTime) {
									if (settings.getClickBackupCount() == 0) {
										settings.setClickBackupCount(1);
									}
								} else {
									// 两个值都以天为单位，只有相邻两天的点击才累计
									if (today - lastTime <= 1) {
										settings.incrementClickBackupCount();
									} else {
										settings.setClickBackupCount(0);
									}
								}

								// Once the streak reaches 3 it stays true on later clicks the same
								// day, because a same-day click only changes a count of 0.
								if (settings.getClickBackupCount() >= 3) {
									cameraLowSpace = true;
								}

							} else {
								// With auto backup on, the streak is cleared and neither flag is
								// set.
								settings.setClickBackupCount(0);
								cameraLowSpace = false;
							}
							statusManager = new DoneCardListStatusManager(1, hasCloudCard, pendingCards, doneCards, canRate, cameraLowSpace, errcode);
						}
					} else if (resultType.equals("restore")) {
						statusManager = new DoneCardListStatusManager(2, false, pendingCards, doneCards, false, false, errcode);
					}
				}
			} else {
				// The manager came with the bundle; only its three card lists are refreshed from
				// the engine, according to its state.
				isShowFromBackground = false;
				KLog.info(KLog.KLogFeature.toulan, "show resultView from foreground");
				if (1 == statusManager.state) {
					fillStatusManager(true);

				} else if (2 == statusManager.state) {
					fillStatusManager(false);
				}
			}

			// Maps the engine backup mode to the report byte: 1 gives 0, 2 gives 2 and 3 gives 1.
			// Any other mode leaves the previous value.
			switch (BackupEngineClient.getInstance().getBackupMode()) {
			case 1:
				CompleteBackupInfoc.getInstance().setBackupMode((byte) 0);
				break;
			case 2:
				CompleteBackupInfoc.getInstance().setBackupMode((byte) 2);
				break;
			case 3:
				CompleteBackupInfoc.getInstance().setBackupMode((byte) 1);
				break;
			default:
				break;
			}

			// Only updated when a bundle is given, so a null bundle keeps the last value.
			needRestoreDefaultSms = bundle.getBoolean("is_need_to_restore_default_sms_app", false);

		}
		// Keeps the rest of the method from dereferencing null, with a default manager.
		if (statusManager == null) {
			statusManager = new DoneCardListStatusManager();
			KLog.error(KLog.KLogFeature.toulan, "!!!show resultView has DEADLY ERROR!!!");
		}
		KLog.info(KLog.KLogFeature.toulan, buildStatusLog());

		// Any state other than 1 is laid out as a restore result.
		isBackupResult = 1 == statusManager.state;

		// totalCount is the result code. A code of 0 with failed cards becomes 2 for a backup and
		// -1 for a restore. A code other than 0, 1 or 128 with no failed cards becomes 0. Example:
		// a backup with code 0 and one failed card ends at 2, which selects top-view state 5
		// below.
		statusManager.totalCount = FlagNormalizer.normalizeFlag(statusManager.totalCount);
		if (statusManager.totalCount == 0 && statusManager.doneCards != null && statusManager.doneCards.size() > 0) {
			if (isBackupResult) {
				statusManager.totalCount = 2;
			} else {
				statusManager.totalCount = -1;

			}
		}
		if ((statusManager.doneCards == null || statusManager.doneCards.size() == 0) && statusManager.totalCount != 0 && 128 != statusManager.totalCount
		    && 1 != statusManager.totalCount) {
			statusManager.totalCount = 0;
		}

		CharSequence title = "";
		String _title = "";
		if (isBackupResult) {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(R.drawable.btn_bottom_done_bg_left);
			rightButton.setBackgroundResource(R.drawable.btn_bottom_done_bg_right);
			// 判断是否有失败的项目，如果有则显示“继续备份按钮”，否则显示“完成”
			if (statusManager.failedCards != null && statusManager.failedCards.size() != 0) {
				leftButton.setText(R.string.done_btn_more_backup);
			} else {
				leftButton.setText(R.string.str_done);
			}
			rightButton.setText(R.string.str_go_cloud_view);
			_title = KBackupApplication.mContext.getString(R.string.activity_title_backup_result);
			title = _title;
			this.activity.showBackTitle(R.string.activity_title_backup_result);

		} else {
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.btn_bottom_done_bg);
			rightButton.setText(R.string.str_done);
			_title = KBackupApplication.mContext.getString(R.string.activity_title_restore_result);
			title = _title;
			this.activity.showBackTitle(R.string.activity_title_restore_result);
		}
		// The title button and label route to onClick. The back layout's listener is cleared, and
		// the sync, user icon and red-dot views are hidden on this page.
		activity.findViewById(R.id.main_title_btn_left).setOnClickListener(this);
		activity.findViewById(R.id.main_title_label).setOnClickListener(this);
		activity.findViewById(R.id.back_action_layout).setOnClickListener(null);
		activity.findViewById(R.id.btn_show_async).setVisibility(View.GONE);
		activity.findViewById(R.id.iv_user_icon).setVisibility(View.GONE);
		activity.findViewById(R.id.iv_red_dot_open_drawer).setVisibility(View.GONE);
		activity.findViewById(R.id.iv_red_dot_btn_left).setVisibility(View.GONE);

		// For languages starting with LANGUAGE_CODE_2 the title is wrapped in a span that enlarges
		// it.
		if (AccountUtils.getLanguage().startsWith(AccountInfo.LANGUAGE_CODE_2)) {
			title = SpanUtils.applyLargeSize(new SpannableString(title), _title);
		}
		this.titleView.setText(title);
		playShowAnim();
		// The sums run before fillOperateBundle, which refills operateBundle after they empty it.
		int operateCode = 0;
		int succeedCount = 0;
		int failCount = 0;
		if (statusManager != null) {
			succeedCount = sumBackupSize(statusManager);
			failCount = sumErrorSize(statusManager);
			operateCode = FlagNormalizer.normalizeFlag(statusManager.totalCount);
		}
		// Backup: code 0 or 128 gives state 3, code 1 or 512 gives state 8, and anything else
		// gives 5. Restore: 0 gives 6, 1 gives 9 and anything else gives 7. Both counts go to the
		// top view with the state.
		if (isBackupResult) {
			if (operateCode == 0 || operateCode == 128) {
				topView.setState(new PageState(3, succeedCount, failCount));
			} else if (operateCode == 1 || operateCode == 512) {
				topView.setState(new PageState(8, succeedCount, failCount));
			} else {
				topView.setState(new PageState(5, succeedCount, failCount));
			}

		} else {
			if (operateCode == 0) {
				topView.setState(new PageState(6, succeedCount, failCount));
			} else if (1 == operateCode) {
				topView.setState(new PageState(9, succeedCount, failCount));
			} else {
				topView.setState(new PageState(7, succeedCount, failCount));
			}
		}

		// The camera size is only queried when flushLogs returns true, otherwise it stays 0. Any
		// positive size turns on the picture slimming card.
		if (statusManager != null && 1 == statusManager.state) {
			cameraTotalSize = 0L;
			if (BackupEngineClient.getInstance().flushLogs()) {
				CompressInfo compressInfo = new CompressInfo(0, 0, 0);
				BackupEngineClient.getInstance().queryCompressInfo("camera", compressInfo);
				cameraTotalSize = compressInfo.getTotalSize();
			}

			if (cameraTotalSize > 0) {
				statusManager.showPictureSlim = true;
				hasCameraBackup = true;
			} else {
				statusManager.showPictureSlim = false;
				hasCameraBackup = false;
			}
		} else {
			hasCameraBackup = false;
		}
		if (statusManager != null && 1 == statusManager.state) {
			cameraTotalSize = 0;
			if (BackupEngineClient.getInstance().flushLogs()) {
				CompressInfo compressInfo = new CompressInfo(0, 0, 0);
				BackupEngineClient.getInstance().queryCompressInfo("camera", compressInfo);
				cameraTotalSize = compressInfo.getTotalSize();
			}
			// The threshold is 10 MiB, 10,485,760 bytes. It gates the save-space popup further
			// down.
			hasLargeCameraBackup = cameraTotalSize >= 10 * 1024 * 1024 ? true : false;
		} else {
			hasLargeCameraBackup = false;
		}

		// 判断是否显示更多备份功能
		statusManager.showGooglePlus = 1 == statusManager.state;
		// API level 11 is Honeycomb. Below it, showGooglePlus is always false.
		if (Build.VERSION.SDK_INT < 11) {
			statusManager.showGooglePlus = false;
		}

		statusManager.showBindPhoneNum = 1 == statusManager.state;
		// Must follow the show flags above and the sums, since it binds the manager to the list
		// view and rebuilds operateBundle.
		fillOperateBundle(statusManager);

		if (statusManager != null && 1 == statusManager.state) {
			AppConfig prefs = AppConfig.getInstance(KBackupApplication.mContext);
			// The first-backup flag is cleared after it is read, so it is reported as true only
			// once.
			boolean isAppFirstBackup = prefs.isAppNewItem();
			CompleteBackupInfoc.getInstance().setFirstBackup(isAppFirstBackup);
			if (isAppFirstBackup) {
				AppConfig.getInstance(KBackupApplication.mContext).clearAppNewItem();
			}

			if (statusManager.totalCount == 1) {
				CompleteBackupInfoc.getInstance().markInitiativeEnd();
			}
			if (statusManager.doneCards != null && statusManager.doneCards.size() > 0) {
				CompleteBackupInfoc.getInstance().markFailCard();
			}
			if (statusManager.failedCards != null && statusManager.failedCards.size() > 0) {
				CompleteBackupInfoc.getInstance().markUpgradeAccount();
			}
			if (statusManager.failedCards != null && statusManager.failedCards.size() > 0) {
				CompleteBackupInfoc.getInstance().markContinueBackup();
			}
			if (statusManager.failedCards != null && statusManager.showAutoBackupAdvise) {
				CompleteBackupInfoc.getInstance().markScheduleBackup();
			}
			if (statusManager.failedCards != null && (statusManager.totalCount == 64 || statusManager.totalCount == 128)) {
				CompleteBackupInfoc.getInstance().markOvercloudCard();
			}
		}
		boolean firstTimeShowPaymentPromotion = false;
		// Only for the target MCC and users whose subscription value is 0. The pref is cleared
		// when read, so the overlay appears at most once.
		if (MccUtils.isTargetMcc(ChannelUtils.getMcc(activity)) && UserInfo.getInstance(activity).getSubs() == 0) {
			BackupPrefs bsp = BackupPrefs.getInstance(activity);
			if (bsp.isNeedShowPaymentPromotionView()) {
				firstTimeShowPaymentPromotion = true;
				bsp.clearNeedShowPaymentPromotionView();
			}
		}

		if (firstTimeShowPaymentPromotion) {
			// 展示页面
			NoticePopupInfoc.getInstance().setNoticePosDefault();
			NoticePopupInfoc.getInstance().report(false);
			// Created on first use and added over the whole activity as a MATCH_PARENT (-1)
			// content view. Later calls only make it visible again.
			if (promotionView == null) {
				promotionView = new PaymentPromotionView(activity);
				promotionView.setOnButtonClickListener(new PaymentPromotionView.onButtonClickListener() {

					@Override
					public void onClick(int type) {
						hidePromotionView();
						if (type == PaymentPromotionView.onButtonClickListener.CLICK_TYPE_WEBVIEW_ADD_SPACE) {
							openExpandSpaceWeb();
						}
					}
				});
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
				activity.addContentView(promotionView, params);
			}

			promotionView.setVisibility(View.VISIBLE);
		} else if (hasLargeCameraBackup && isShowFromBackground == false && BackupSettings.getInstance(activity).getPopupSaveSpace() == 1) {
			// 保存空间弹窗
			TrimAccessInfoc.getInstance().setAccessType(2);
			// Access type 2 and behavior 1 are reported before dialog 1042 opens with the camera
			// size.
			TrimAccessInfoc.getInstance().setAccessBehavior(1);
			TrimAccessInfoc.getInstance().report();

			Bundle data = new Bundle();
			data.putLong("totalSize", cameraTotalSize);
			dialogManager.showWithArgs(1042, data);
		}
		else if (statusManager != null && 1 == statusManager.state) {
			// 显示弹窗
			long totalSize = getTotalOperateSize();
			BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
			boolean isFirstBackup = prefs.isFirstTimeBackup();
			UserInfo userInfo = UserInfo.getInstance(KBackupApplication.mContext);
			long quota = userInfo.getSpaceQuota();
			long left = userInfo.getSpaceLeftSize();
			long totalUsed = quota - left;
			long lastBackupTime = prefs.getLastSuccessBackupTime();
			Calendar todayC = Calendar.getInstance();
			int todayDay = todayC.get(Calendar.DAY_OF_YEAR);
			int todayYear = todayC.get(Calendar.YEAR);
			Calendar lastC = Calendar.getInstance();
			lastC.setTimeInMillis(lastBackupTime);
			int lastDay = lastC.get(Calendar.DAY_OF_YEAR);
			int lastYear = lastC.get(Calendar.YEAR);
			// An approximate day gap with 365 days per year. Example: last backup on day 364 of
			// one year and today day 2 of the next gives 365 + (2 - 364) = 3, which is below 7, so
			// no prompt.
			int daySpan = (todayYear - lastYear) * 365 + (todayDay - lastDay);
			int dialogShowTimes = prefs.getBackupDialogShowCount();
			boolean backupAllSucceed = statusManager.doneCards == null || statusManager.doneCards.size() == 0;

			// 优先级: 备份失败
			int showBackupDialog = 0;
			if (!backupAllSucceed) {
				showBackupDialog = 0;
			}
			// 优先级： 总备份次数
			else if (dialogShowTimes > 2) {
				showBackupDialog = 0;
			}
			// 优先级： 距离上次成功备份
			else if (daySpan < 7) {
				showBackupDialog = 0;
			} else {
				// 首次备份
				if (isFirstBackup) {
					showBackupDialog = 1;
				}
				// 大量操作
				if (totalSize > 20 * 1024 * 1024) {
					showBackupDialog = 3;
				}
				// 大量云空间占用
				if (totalUsed > 500 * 1024 * 1024) {
					showBackupDialog = 5;
				}
			}

			// Choosing a prompt increments the counter and resets the last-success time to now. So
			// the counts 0, 1 and 2 allow three prompts in total, each at least 7 days after the
			// previous one.
			if (showBackupDialog > 0) {
				// 更新备份成功时间
				dialogShowTimes++;
				if (isFirstBackup) {
					prefs.resetFirstTimeBackupFlag();
				}
				prefs.setLastSuccessBackupTime(System.currentTimeMillis());
				prefs.setBackupDialogShowCount(dialogShowTimes);
			}

			if (showBackupDialog > 0) {
				PraiseRemindReport reporter = PraiseRemindReport.getInstance();
				reporter.setActivateTerm(showBackupDialog);
				reporter.setActivatePage(1);
				
				BackupPrefs bsp = BackupPrefs.getInstance(activity);
				// The first prompt ever is marked as the first praise in the report.
				if(bsp.isFirstLoveDialogShow()) {
					bsp.markLoveDialogShown();
					reporter.setFirstPraise();
				}
				
				Bundle data = new Bundle();
				data.putLong("totalSize", totalSize);
				dialogManager.showWithArgs(1033, data);
			}
		}

		// Starts the animation thread only if none is alive. onEnter, a back press and a title
		// click set running to false.
		AnimationLoop worker = this.worker;
		if (worker.thread == null || !worker.thread.isAlive()) {
			worker.thread = new AnimationThread(worker);
			worker.running = true;
			worker.thread.start();
		}

		final String opType = isBackupResult ? "backup" : "restore";
		final KLog.KLogFeature feature = isBackupResult ? KLog.KLogFeature.backup : KLog.KLogFeature.restore;

		KLog.info(feature, opType + " result page shown : code " + operateCode + " , succeed " + succeedCount + " , failed " + failCount);

	}

	/**
	 * Called before the result code is normalized, so errCode is the raw value. Example output:
	 * "===log==backup-errCode:0-operateDoneList:(id:2|cnt:30)-operateErrorList:null".
	 */
	private static String buildStatusLog() {
		if (statusManager == null) {
			return "mStatusManager is null!";
		}
		String statusString = "";
		if (1 == statusManager.state) {
			statusString += "===log==backup";
		} else if (2 == statusManager.state) {
			statusString += "===log==restore";
		} else {
			statusString += String.format("===log==!!ERROR:%s!!", statusManager.state);
		}
		statusString += "-errCode:" + statusManager.totalCount;
		statusString += "-operateDoneList:";
		if (statusManager.pendingCards != null && statusManager.pendingCards.size() != 0) {
			for (int i = 0; i < statusManager.pendingCards.size(); i++) {
				RetryStats item = statusManager.pendingCards.get(i);
				statusString += String.format("(id:%s|cnt:%s)", item.retryCount, item.maxRetries);
			}
		} else {
			statusString += "null";
		}
		statusString += "-operateErrorList:";
		if (statusManager.doneCards != null && statusManager.doneCards.size() != 0) {
			for (int i = 0; i < statusManager.doneCards.size(); i++) {
				RetryStats item = statusManager.doneCards.get(i);
				statusString += String.format("(id:%s|cnt:%s)", item.retryCount, item.maxRetries);
			}
		} else {
			statusString += "null";
		}
		return statusString;
	}

	/**
	 * Stops the animation loop and, for backup results, sends and clears the collected report.
	 */
	@Override
	public final void onEnter() {
		worker.running = false;
		if (isBackupResult) {
			CompleteBackupInfoc.getInstance().reportAndReset();
		}
	}

	@Override
	public final void onDialogConfirm(int dialogId, Bundle data) {
		switch (dialogId) {
		case 1013: {
			Intent intent = IntentUtil.createChangeDefaultSmsIntent(targetPackages[targetIndex]);
			activity.startActivityForResult(intent, 2);
			break;
		}
		case 1033:
			Notifier.openAppPage(activity, AppInfoUtils.getPackageName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showGoogleWalletGuideDialog();
					}

				}, 1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDialogNeutral(int dialogId, Bundle data) {
	}

	/**
	 * 填充恢复备份状态变量
	 * 
	 * @param isBackupResult 是否为备份结果
	 */
	private static void fillStatusManager(boolean isBackupResult) {
		// Rebuilds all three card lists of the static manager from the engine. Backup reads
		// fillCategoryInfo and skips type 15; restore reads fillErrorCategoryInfo. Statuses 1 to 3
		// become succeeded and failed cards. Any other status is checked as a leftover category:
		// enabled in the engine, switch off, and not type 14.
		BackupEngineClient engine = BackupEngineClient.getInstance();
		ArrayList<RetryStats> operateDoneCardList = new ArrayList<RetryStats>();
		ArrayList<RetryStats> operateErrorCardList = new ArrayList<RetryStats>();
		List<RetryStats> operateOtherCardList = new ArrayList<RetryStats>();
		for (int index = 0; index < BackupTypes.allTypeIds.length; index++) {
			int typeId = BackupTypes.allTypeIds[index];
			if (typeId == 15 && isBackupResult) {
				continue;
			}
			CategoryInfo categoryInfo = new CategoryInfo();
			if (isBackupResult) {
				engine.fillCategoryInfo(typeId, categoryInfo);
			} else {
				engine.fillErrorCategoryInfo(typeId, categoryInfo);
			}
			switch (categoryInfo.getStatus()) {
			case 1:
			case 2:
			case 3:
				final int backupCount = (int) categoryInfo.getSucceedCount();
				final int errorCount = (int) categoryInfo.getFailedCount();
				final long backupSize = categoryInfo.getSucceedSize();
				final long errorSize = (categoryInfo.getFailedSize());
				addOperateItems(typeId, errorCount, backupCount, backupSize, errorSize, operateDoneCardList, operateErrorCardList);
				break;
			default:
				if (engine.isItemEnabled(typeId) && !BackupSwitches.isSwitchEnabled(typeId) && typeId != 14) {
					int operateCount = 0;
					long operateSize = 0;
					if (isBackupResult) {
						// Index 0 of the returned array is the item count and index 1 the size.
						// The item goes into failedCards only when both are above 0.
						long[] operateSizes = engine.getIdsByType(typeId);
						operateCount = (int) operateSizes[0];
						operateSize = operateSizes[1];
					} else {
						long[] operateSizes = engine.getIdsByKind(typeId);
						operateCount = (int) operateSizes[0];
						operateSize = operateSizes[1];
					}
					RetryStats item = new RetryStats();
					item.retryCount = typeId;
					item.maxRetries = operateCount;
					item.lastRetryTime = operateSize;
					if (item.maxRetries > 0 && item.lastRetryTime > 0) {
						operateOtherCardList.add(item);
					}
				}
				break;
			}
		}
		statusManager.pendingCards = operateDoneCardList;
		statusManager.doneCards = operateErrorCardList;
		statusManager.failedCards = operateOtherCardList;
	}

	/**
	 * Fields are reused: retryCount holds the type id, maxRetries the count and lastRetryTime the
	 * size. Example: type 3 with 10 succeeded (2048 bytes) and 2 failed (100 bytes) adds (3, 10,
	 * 2048) to pendingCards and (3, 2, 100) to doneCards. A count of 0 adds nothing.
	 */
	private static void addOperateItems(final int typeId, final int errorCount, final int backupCount, final long backupSize, final long errorSize, List<RetryStats> pendingCards, List<RetryStats> doneCards) {
		if (backupCount > 0) {
			RetryStats item = new RetryStats();
			item.retryCount = typeId;
			item.maxRetries = backupCount;
			item.lastRetryTime = backupSize;
			pendingCards.add(item);
		}
		if (errorCount > 0) {
			RetryStats item = new RetryStats();
			item.retryCount = typeId;
			item.maxRetries = errorCount;
			item.lastRetryTime = errorSize;
			doneCards.add(item);
		}
	}

	@Override
	public final boolean onBackPressed() {

		// Always returns true, so the activity never handles back itself. A visible promotion
		// overlay is closed and reported as user action 4. Otherwise the page stays put while a
		// default-SMS handover is launched, and leaves only when none is launched.
		boolean intercepted = promotionView != null && promotionView.getVisibility() == View.VISIBLE;

		if (intercepted) {
			hidePromotionView();
			reportPromotionClick();
		} else {
			boolean isNotFinished = requestSettingsPermission();
			if (!isNotFinished) {
				activity.navigateTo(isBackupResult ? 0 : 2, null);
				worker.running = false;
				if (isBackupResult) {
					CompleteBackupInfoc.getInstance().setButtonClick((byte) 9);
				}
			}
		}
		return true;

	}

	@Override
	public final boolean canGoBack() {
		return true;

	}

	/**
	 * Request 2 returns from the default-SMS change. If this app is still the default, the next
	 * target is tried; with hasMultipleTargets the index wraps to 0, so the single saved package
	 * is asked for again. Example: two blocked packages go 0, then 1 (dialog again), then 2, which
	 * ends the loop and clears needRestoreDefaultSms. If this app is no longer the default, or no
	 * targets are set, the page navigates to page 2.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (IntentUtil.isDefaultSmsApp(activity) && targetPackages != null) {
				++targetIndex;
				if (hasMultipleTargets && targetIndex >= targetPackages.length) {
					targetIndex = 0;
				}
				if (targetIndex < targetPackages.length) {
					dialogManager.showById(1013);
				} else {
					needRestoreDefaultSms = false;
				}
			} else {
				activity.navigateTo(2, null);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when it has launched the intent, which needs needRestoreDefaultSms set and
	 * this app currently the default SMS app. A saved default other than this app is the single
	 * target. Otherwise SmsBackupTask.blockedPackages is tried from index 0.
	 */
	private boolean requestSettingsPermission() {
		boolean requested = false;
		if (needRestoreDefaultSms) {
			if (IntentUtil.isDefaultSmsApp(activity)) {
				String defaultSms = BackupSettings.getInstance(activity).getDefaultSms("");
				if (!defaultSms.isEmpty() && !defaultSms.equals(activity.getPackageName())) {
					targetPackages = new String[] { defaultSms };
					hasMultipleTargets = true;
				} else {
					targetPackages = SmsBackupTask.blockedPackages;
					hasMultipleTargets = false;
				}
				targetIndex = 0;
				Intent intent = IntentUtil.createChangeDefaultSmsIntent(targetPackages[targetIndex]);
				this.activity.startActivityForResult(intent, 2);
				requested = true;
			}
		}
		return requested;
	}

	@Override
	public final void onClick(View v) // 监听事件
	{
		switch (v.getId()) {
		// Hands the tips click to the main handler as message 7013.
		case R.id.img_up_tips: {
			handler.sendEmptyMessage(7013);
		}
			break;
		case R.id.bottom_btn_left: {
			// The left button only acts on backup results. With leftover categories it sends 19004
			// asking for auto backup on exit, and otherwise returns to page 0. Button codes 5 and
			// 6 are reported to match.
			if (isBackupResult) {
				if (statusManager.failedCards != null && statusManager.failedCards.size() != 0) {
					Bundle data = new Bundle();
					data.putBoolean("isNeedAutoBackupWhenExit", true);
					Message msg = Message.obtain();
					msg.what = 19004;
					msg.setData(data);
					MainActivity.getMainHandler().sendMessage(msg);
					CompleteBackupInfoc.getInstance().setButtonClick((byte) 5);
				} else {
					activity.switchPage(0);
					CompleteBackupInfoc.getInstance().setButtonClick((byte) 6);
				}
			}
		}
			break;
		case R.id.bottom_btn_right: {
			// Navigation waits while a default-SMS handover is pending. Only backup results pass
			// operateBundle along.
			boolean isNotFinished = requestSettingsPermission();
			if (!isNotFinished) {
				activity.navigateTo(2, isBackupResult ? operateBundle : null);
				if (isBackupResult) {
					CompleteBackupInfoc.getInstance().setButtonClick((byte) 7);
				}
			}
		}
			break;
		case R.id.main_title_btn_left:
		case R.id.main_title_label:
		case R.id.iv_user_icon: {
			// The title views leave for page 0 after a backup or page 2 after a restore, and stop
			// the animation loop.
			activity.navigateTo(isBackupResult ? 0 : 2, null);
			worker.running = false;
			if (isBackupResult) {
				CompleteBackupInfoc.getInstance().setButtonClick((byte) 8);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onListItemClick(int itemId) {
		// Item 1 fades and slides the card with view id 4 one parent width to the left over 400
		// ms, then refreshes the list. Item 3 shows a loading dialog and fetches a token, or shows
		// the no-network error right away.
		if (1 == itemId) {
			AnimationSet bgAnima = new AnimationSet(true);
			AlphaAnimation varAnima = new AlphaAnimation(1.0f, 0.0f);
			varAnima.setDuration(400L);
			bgAnima.addAnimation(varAnima);
			TranslateAnimation var = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0,
			    Animation.RELATIVE_TO_PARENT, 0);
			var.setDuration(400L);
			bgAnima.addAnimation(var);
			bgAnima.setInterpolator(new AccelerateInterpolator());
			bgAnima.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					doneCardListView.refeshWholeView();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			View cardView = doneCardListView.getviewById(4);
			if (null != cardView) {
				cardView.startAnimation(bgAnima);
			}
		} else if (3 == itemId) {
			loadingDialog.show(1, R.string.str_loading);
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				showNoNetworkError();
			} else {
				String accountName = UserInfo.getInstance(activity).getAccountName();
				String token = UserInfo.getInstance(activity).getToken();
				new WalletTokenHelper().fetchTokenAsync(taskCallback, accountName, "cmb", token);
			}
		}
	}

	HeightAnimator animatorHelper = HeightAnimator.getInstance();
	LoadingDialog loadingDialog;

	/**
	 * Every failure of the token flow ends here, not only a missing network. It also closes the
	 * loading dialog opened for item 3.
	 */
	final void showNoNetworkError() {
		loadingDialog.dismiss();
		ToastUtils.showShortResource(activity, R.string.user_error_no_connection);
	}

	/**
	 * Opens the expand-space web page with request code 291, passing the entry byte 47 and the
	 * click time.
	 */
	protected final void openExpandSpaceWeb() {
		byte intentId = (byte) 47;
		long clickTime = System.currentTimeMillis();
		Intent intent = new Intent(activity, ExpandSpaceWebActivity.class);
		intent.putExtra("extra_intent", intentId);
		intent.putExtra("extra_intent_click_et", clickTime);
		activity.startActivityForResult(intent, 291);
	}

	/**
	 * Adds up the sizes stored in lastRetryTime across pendingCards. Example: 2048 and 4096 give
	 * 6144. The rating prompt compares this total with 20 MiB.
	 */
	private static long getTotalOperateSize() {
		long totalSize = 0;
		if (statusManager.pendingCards != null) {
			for (RetryStats stats : statusManager.pendingCards) {
				totalSize += stats.lastRetryTime;
			}
		}
		return totalSize;
	}

	/**
	 * Set in onPageShown from the camera compress size. hasLargeCameraBackup needs at least 10
	 * MiB.
	 */
	private boolean hasCameraBackup = false;
	private boolean hasLargeCameraBackup = false;

	/**
	 * The loop started in onPageShown. Its running flag is how the page tells it to stop.
	 */
	private AnimationLoop worker = new AnimationLoop(this);

	/**
	 * Reports a dismissal of the promotion overlay as user action 4.
	 */
	static void reportPromotionClick() {
		NoticePopupInfoc noticepop = NoticePopupInfoc.getInstance();
		noticepop.setUserAction((byte) 4);
		noticepop.report(true);
	}

	final void hidePromotionView() {
		if (promotionView != null) {
			promotionView.setVisibility(View.GONE);
		}
	}

	/**
	 * The bottom buttons finished sliding in. A backup result counts as looked at (slide_card), as
	 * the other version of this page reports when its bottom shows.
	 */
	final void onBottomButtonsShown() {
		if (isBackupResult) {
			CompleteBackupInfoc.getInstance().markSlideCard();
		}
	}

	/**
	 * Slides the bottom buttons in; showAnimListener receives the animation events.
	 */
	void startShowAnimation() {
		Animation animation = animFactory.createSlideFromAnimation(1.0F, true);
		animation.setAnimationListener(showAnimListener);
		bottomButtonView.startAnimation(animation);
	}

	/**
	 * Every error code goes to the same toast path.
	 */
	void onTokenFailed(int errorCode) {
		showNoNetworkError();
	}

	/**
	 * Needs a non-empty "AccessToken" in the result. The loading dialog is dismissed here only
	 * when the browser opened the promotion URL; every other path dismisses it through
	 * showNoNetworkError.
	 */
	void onTokenReceived(Bundle result) {
		if (result == null) {
			showNoNetworkError();
		} else {
			String token = result.getString("AccessToken");
			if (TextUtils.isEmpty(token)) {
				showNoNetworkError();
			} else {
				String url = PromotionActivityHelper.buildPromotionUrl(activity, token);
				if (!BrowserLauncher.openUrlInBrowser(activity, url)) {
					showNoNetworkError();
				} else {
					loadingDialog.dismiss();
				}
			}
		}
	}

	// 每天最多展示一次，总共不超过三次
	void showGoogleWalletGuideDialog() {
		// Only users flagged for the wallet payout see it. After showing it, the time and an
		// incremented count are saved, which enforces the limits, and event 1 is reported. Its
		// button closes the dialog and opens the expand-space web page.
		UserInfo userInfo = UserInfo.getInstance(activity);
		if (userInfo.isGoogleWalletPayOut()) {
			int showCount = userInfo.getGoogleWalletGuideCount();
			if (showCount < 3) {
				long lastShowTime = userInfo.getGoogleWalletGuideTime();
				if (System.currentTimeMillis() - lastShowTime > oneDayMillis) {
					AliDialogBuilder builder = new AliDialogBuilder(activity);
					View view = LayoutInflater.from(activity).inflate(R.layout.google_wallet_guide_dialog, null);
					TextView titleText = (TextView) view.findViewById(R.id.alertTitle);
					TextView messageText = (TextView) view.findViewById(R.id.message);
					Button button = (Button) view.findViewById(R.id.button1);
					builder.setView(view);
					titleText.setText(R.string.google_wallet_guide_dialog_title);
					messageText.setText(R.string.google_wallet_guide_dialog_detail);
					button.setText(R.string.google_wallet_guide_dialog_button);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							guideDialog.dismiss();
							openExpandSpaceWeb();
						}
					});
					guideDialog = builder.create();
					guideDialog.show();
					PayGwRetireInfoc.reportGwRetire(1);
					userInfo.setGoogleWalletGuideTime(System.currentTimeMillis());
					userInfo.setGoogleWalletGuideCount(showCount + 1);
				}
			}
		}
	}

}
