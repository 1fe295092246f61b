/*
 * Runs the backup task screen: a two-page pager with a pending-task tab and a finished-history
 * tab, a popup menu to pause, resume or cancel all tasks, and a selection mode for deleting
 * history entries. onCreate only resets flags, clears a notification and records first-time state.
 * Views, pager adapter and prompt dialog are bound in onAccountChanged, so every view field stays
 * null until it runs. The page fragments report back through listCallback and listListener, which
 * refresh tab titles, copy the engine's enabled and paused flags, and dismiss the loading dialog.
 * Dialog results, menu taps and key presses are forwarded to the engine or the current fragment
 * and reported to click statistics.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.BackgroundPopupReport;
import com.drarivik.kbackup.BmKInfoc.NotificationClickInfoc;
import com.drarivik.kbackup.BmKInfoc.TaskListClickReport;
import com.drarivik.kbackup.BmKInfoc.TaskListStateReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.tasklist.ListCallback;
import com.drarivik.kbackup.tasklist.MediaItem;
import com.drarivik.kbackup.tasklist.SelectionCountListener;
import com.drarivik.kbackup.tasklist.TaskListFragment;
import com.drarivik.kbackup.tasklist.TaskListFragment2;
import com.drarivik.kbackup.tasklist.TaskListListener;
import com.drarivik.kbackup.notification.BackupNotifier;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.NoPagingViewPager;
import com.drarivik.kbackup.utils.NetworkOperationChecker;
import com.drarivik.kbackup.utils.ToastUtils;

public class AsyncDetailActivity extends BaseActivity implements
		OnClickListener, FragmentCallback, SelectionCountListener {

	/**
	 * Used as the dialog id of the confirm-sync prompt; confirming starts work through the engine,
	 * while cancelling still starts the current page's task through its fragment.
	 */
	private static final int REQUEST_CODE_CONFIRM_SYNC = 1040;
	/**
	 * Tracks whether the popup's start-all button currently reads "pause all"; set true when the
	 * popup is built and recomputed each time the menu opens on the task tab.
	 */
	public static boolean menuPauseAll = false;

	/**
	 * 1 is the normal title bar and 2 is selection mode; it starts at 0 so that the first
	 * setTitleState call always applies its changes.
	 */
	private int pageState = 0;
	/**
	 * True while the history list is in edit mode; onKeyDown then uses any key to leave selection
	 * instead of passing it on.
	 */
	private boolean inSelection = false;

	/**
	 * Passes fromCB under the "operation" extra and starts the screen for a result with request
	 * code 304.
	 */
	public static void start(Activity activity, boolean fromCB) {
		Intent intent = new Intent();
		intent.putExtra("operation", fromCB);
		intent.setClass(activity, AsyncDetailActivity.class);
		activity.startActivityForResult(intent, 304);
	}

	ImageButton leftButton;

	TextView titleLabel = null;
	TextView textMenu = null;
	ImageButton normalMenu = null;
	private Button startAllButton = null;

	PopupWindow popupMenu = null;

	View taskTab = null;
	TextView taskTabLabel = null;
	View taskUnderline = null;
	View doneTab = null;
	TextView doneTabLabel = null;
	View doneUnderline = null;
	NoPagingViewPager viewPager;

	FrameLayout bottomLayout = null;

	View bigCancelLayout = null, bigCancelButton = null;
	View cancelRetryLayout = null, smallCancelButton = null, retryButton = null;
	View deleteHistoryLayout = null, deleteHistoryButton = null, cancelHistoryButton = null;

	String doneTitleFormat;
	String taskTitleFormat;

	LoadingDialog loadingDialog = null;

	private BackupEngineClient engine = null;
	/**
	 * enabled and paused mirror the engine's mode as reported through onModeChanged, onShow,
	 * onHide and onClear; they drive currentAction, the popup label and the counts made in onStop.
	 */
	boolean enabled = true;
	boolean paused = false;
	AsyncDetailPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static flag is reset on every creation so a value left by an earlier instance does
		// not carry over.
		menuPauseAll = false;

		needsRefresh = true;

		engine = BackupEngineClient.getInstance();

		// Cancels the notification with id 10; onStart repeats this so it is cleared every time
		// the screen becomes visible.
		BackupNotifier.cancelNotification(10);

		BackupPrefs prefs = BackupPrefs.getInstance(this);
		// The first-time flag is read before it is marked, so both reports get true only on the
		// very first showing of the task list.
		boolean isFirstTime = prefs.isFirstTimeShowTaskList();
		if (isFirstTime) {
			prefs.markFirstTimeShowTaskList();
		}
		TaskListStateReport.getInstance().setFirstTime(isFirstTime);
		TaskListClickReport.getInstance().setFirstTime(isFirstTime);

		NotificationClickInfoc.getInstance();
		// Reports a click for the intent that launched this screen.
		NotificationClickInfoc.reportIntentClick(getIntent());
	}

	@Override
	protected final void onAccountChanged(AccountInfo account) {
		KLog.debug(KLogFeature.toulan, "[refreshLanguage]");
		// Calling setContentView here means each account change rebuilds the whole layout and
		// rebinds every field, including a new pager adapter and a new prompt dialog.
		setContentView(R.layout.activity_async_detail);
		leftButton = (ImageButton) findViewById(R.id.custom_title_btn_left);
		leftButton.setOnClickListener(this);
		titleLabel = (TextView) findViewById(R.id.custom_title_label);
		titleLabel.setText(R.string.str_async_view_title);
		textMenu = (TextView) findViewById(R.id.text_menu);
		normalMenu = (ImageButton) findViewById(R.id.normal_menu);

		titleLabel.setOnClickListener(this);
		textMenu.setOnClickListener(this);
		normalMenu.setOnClickListener(this);

		taskTab = findViewById(R.id.tab_task);
		doneTab = findViewById(R.id.tab_done);
		taskTabLabel = (TextView) taskTab.findViewById(R.id.title_label);
		taskUnderline = taskTab.findViewById(R.id.underline);
		doneTabLabel = (TextView) doneTab.findViewById(R.id.title_label);
		doneUnderline = doneTab.findViewById(R.id.underline);

		bindTabClicks();
		// currentTab starts at 0, so this first call always applies the task-tab styling.
		selectTab(1);

		bottomLayout = (FrameLayout) findViewById(R.id.extended_layout);

		bigCancelLayout = bottomLayout
				.findViewById(R.id.bottom_btn_big_cancel_layout);
		bigCancelButton = bottomLayout.findViewById(R.id.bottom_btn_big_cancel);
		cancelRetryLayout = bottomLayout
				.findViewById(R.id.bottom_btn_cancel_retry_layout);
		smallCancelButton = bottomLayout
				.findViewById(R.id.bottom_btn_small_cancel);
		retryButton = bottomLayout.findViewById(R.id.bottom_btn_retry);
		deleteHistoryLayout = bottomLayout
				.findViewById(R.id.bottom_btn_delete_history_layout);
		deleteHistoryButton = bottomLayout
				.findViewById(R.id.bottom_btn_delete_history);
		cancelHistoryButton = bottomLayout
				.findViewById(R.id.bottom_btn_cancel_history);

		bigCancelButton.setOnClickListener(this);
		smallCancelButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		deleteHistoryButton.setOnClickListener(this);
		cancelHistoryButton.setOnClickListener(this);

		// The bottom action bar stays hidden until selection mode shows the delete-history row.
		setBottomState(1);

		viewPager = (NoPagingViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page positions are one lower than tab ids: page 0 is tab 1 and page 1 is tab 2.
				if (arg0 == 0) {
					selectTab(1);
				} else if (arg0 == 1) {
					selectTab(2);
				}
				// The popup's items depend on the tab, so a page change closes it; the next open
				// rebuilds its visibility.
				if (popupMenu != null) {
					popupMenu.dismiss();
				}

			}
		});

		loadingDialog = new LoadingDialog(this);
		// This loading dialog stays up until a fragment callback such as onLoaded or onModeChanged
		// dismisses it.
		loadingDialog.show(1, R.string.str_loading);

		pagerAdapter = new AsyncDetailPagerAdapter(this,
				getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		dialog = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
		checker = new NetworkOperationChecker(this, dialog);
		// The prompt dialog cannot be dismissed by back or outside taps, so each path out goes
		// through onDialogConfirm or onDialogCancel, both of which dismiss it.
		dialog.setCancelable(false);

		doneTitleFormat = getResources().getString(R.string.str_async_view_tab_title_done);
		taskTitleFormat = getResources().getString(R.string.str_async_view_tab_title_task);
		
		// taskCount and doneCount are never written in this class, so both tab titles start at 0
		// until the list listeners update them.
		String initTaskTitle = String.format(taskTitleFormat, taskCount);
		taskTabLabel.setText(initTaskTitle);
		
		String initDoneTitle = String.format(doneTitleFormat, doneCount);
		doneTabLabel.setText(initDoneTitle);
	}

	BackupPromptDialogFragment dialog;
	private NetworkOperationChecker checker;

	/**
	 * State 1 hides the whole bar; state 4 shows it with only the delete-history row visible; any
	 * other value changes nothing.
	 */
	private void setBottomState(int state) {
		switch (state) {
		case 1:
			bottomLayout.setVisibility(View.GONE);
			break;
		case 4:
			bottomLayout.setVisibility(View.VISIBLE);
			bigCancelLayout.setVisibility(View.INVISIBLE);
			cancelRetryLayout.setVisibility(View.INVISIBLE);
			deleteHistoryLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Casts the cached fragment of the current page to TaskListFragment, so it relies on that
	 * page's fragment being of that type.
	 */
	private void exitSelectMode() {
		setTitleState(1);
		((TaskListFragment) pagerAdapter.getCachedFragment(viewPager
				.getCurrentItem())).setEditMode(false);
		inSelection = false;
	}

	@Override
	public final void onDialogResult(int id, int choice, Bundle extra) {

	}

	@Override
	public final void onDialogCancel(int dialogId, Bundle extra) {
		// Cancelling dialogs 1023 and 1036 reports the same popup click code 3; cancelling the
		// confirm-sync prompt starts the current page's task, and any exception, such as a failed
		// cast, is only logged.
		switch (dialogId) {
		case 1023:
			BackgroundPopupReport.getInstance().reportPopupClick((byte) 3);
			break;
		case 1036:
			BackgroundPopupReport.getInstance().reportPopupClick((byte) 3);
			break;
		case REQUEST_CODE_CONFIRM_SYNC:
			int position = viewPager.getCurrentItem();
			Fragment fragment = pagerAdapter.getCachedFragment(position);
			try {
				((TaskListFragment2) fragment).startTask();
			} catch (Exception e) {
				KLog.error(KLogFeature.toulan, e.getMessage());
			}
			break;
		default:
			break;
		}
		dialog.dismiss();
	}

	@Override
	public final void onDialogConfirm(int dialogId, Bundle extra) {
		switch (dialogId) {
		// Confirm codes 5 and 6 are reported together with the current list state from
		// currentAction.
		case 1036:
			TaskListClickReport.getInstance().reportTaskListClick(
					(byte) 5, currentAction());
			break;

		case 1035:
			SettingActivity.toggleAutoBackup();
			ToastUtils.showShortResource(AsyncDetailActivity.this,
					R.string.done_open_auto_backup_toast);
			TaskListClickReport.getInstance().reportTaskListClick(
					(byte) 6, currentAction());
			break;

		case REQUEST_CODE_CONFIRM_SYNC:
			loadingDialog.show(1, R.string.async_starting);
			// With no queued tasks but finished ones (a delta), those are rerun. Queued tasks are resumed.
			// Otherwise everything is started with the current enabled flag.
			if (engine.getTaskCount() == 0 && engine.getTaskDelta() != 0) {
				engine.pauseTasks(false);
			} else if (engine.getTaskCount() != 0) {
				engine.resumeTask(false);
			} else {
				engine.startAll(enabled, false);
			}
			break;

		case 1023:
			// Confirming dialog 1023 sends the user to the home screen; NEW_TASK is set because
			// the home intent opens another task.
			BackgroundPopupReport.getInstance().reportPopupClick((byte) 2);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			break;

		case 1037:
			// Dialog 1037 is the one onListReady shows; confirming it opens the feedback screen.
			Intent unsupportIntent = new Intent(AsyncDetailActivity.this,
					FeedBackActivity.class);
			startActivity(unsupportIntent);
			break;

		default:
			break;
		}
		dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In selection mode every key only leaves selection and is consumed. Otherwise back marks
		// finishing so onStop skips its count, and home counts category 20 or 21 depending on
		// enabled.
		if (inSelection) {
			exitSelectMode();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finishing = true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				if (enabled) {
					engine.countByCategory(20);
				} else {
					engine.countByCategory(21);
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


	private void bindTabClicks() {
		taskTab.setOnClickListener(tabClickListener);
		doneTab.setOnClickListener(tabClickListener);
	}

	/**
	 * Does nothing if the tab is already selected, so repeated calls from both the tab click and
	 * onPageSelected are harmless.
	 */
	final void selectTab(int id) {
		if (id != currentTab) {
			currentTab = id;
			if (id == 1) {
				taskTabLabel.setTextColor(getResources().getColor(
						R.color.white));
				doneTabLabel.setTextColor(getResources().getColor(
						R.color.tab_text_unselected));
				taskUnderline.setVisibility(View.VISIBLE);
				doneUnderline.setVisibility(View.INVISIBLE);
			} else if (id == 2) {
				boolean state = engine.getCloudState() == 1;
				boolean needsShowDialog = engine.getTaskHistoryData().size() >= 50;
				BackupPrefs prefs = BackupPrefs
						.getInstance(KBackupApplication.mContext);
				boolean needUpgradeDb = prefs.isNeedToShowSeducleDialog();

				boolean showUpgradeTip = false;
				// The upgrade tip is shown once per activity instance, and only when the cloud
				// state is not 1, the history holds at least 50 entries and the stored flag is
				// set. For example, 50 entries, state 0 and the flag set show dialog 1035.
				// Clearing the flag also keeps later instances from showing it.
				if (!state && needsShowDialog && !isUpgradeTipShowed
						&& needUpgradeDb) {
					prefs.clearNeedToShowSeducleDialog();
					showUpgradeTip = true;
				}

				if (showUpgradeTip) {
					isUpgradeTipShowed = true;
					dialog.showById(1035);
				}

				doneTabLabel.setTextColor(getResources().getColor(R.color.white));
				taskTabLabel.setTextColor(getResources().getColor(
						R.color.tab_text_unselected));
				doneUnderline.setVisibility(View.VISIBLE);
				taskUnderline.setVisibility(View.INVISIBLE);

			}
		}
	}

	// State code of the task list sent with click reports
	private byte currentAction() {
		// Checks run in order, so a paused engine reports 3 even when enabled is true; no tasks
		// gives 4 and a missing engine gives 0.
		return engine == null ? (byte) 0 : engine.getTaskCount() == 0 ? (byte) 4
				: paused ? (byte) 3 : enabled ? (byte) 1
				: (byte) 2;
	}

	private boolean finishing = false;

	private boolean isUpgradeTipShowed = false;

	private int taskCount = 0;
	private int doneCount = 0;

	private int currentTab;

	@Override
	public final void onCountChanged(int selectedCount, int countCount) {
		
		// Picks the singular or plural title string; a count of 1 or 0 uses the first form.
		if (selectedCount > 1) {
			
			titleLabel.setText(getString(R.string.str_async_view_title_selected_2,selectedCount));
		} else {
			titleLabel.setText(getString(R.string.str_async_view_title_selected_1,selectedCount));
		}

		// When every item is selected, the menu offers clearing the selection and its tag becomes
		// FALSE so the next tap deselects. Otherwise deleting is allowed only with at least one
		// item selected, for example 0 of 5 disables it and 2 of 5 enables it.
		if (selectedCount == countCount) {
			textMenu.setText(R.string.str_async_view_menu_title_cancelselected);
			textMenu.setTag(Boolean.FALSE);
			deleteHistoryButton.setEnabled(true);
		} else if (selectedCount < countCount) {

			if (selectedCount == 0) {
				deleteHistoryButton.setEnabled(false);
			} else {
				deleteHistoryButton.setEnabled(true);
			}

			textMenu.setText(R.string.str_async_view_menu_title_allselect);
			textMenu.setTag(Boolean.TRUE);
		}

	}

	private void setTitleState(int state) {
		// Each state applies only on a change. State 1 restores paging, tab clicks, the menu icon
		// and the title. State 2 turns off paging and tab clicks so the page cannot change during
		// selection, shows the text menu and the delete bar. pageState is stored for any value.
		if (state == 1 && pageState != state) {

			viewPager.enablePaging(true);
			bindTabClicks();
			leftButton.setImageResource(R.drawable.title_btn_left_bg);
			normalMenu.setVisibility(View.VISIBLE);
			textMenu.setVisibility(View.INVISIBLE);
			titleLabel.setText(R.string.str_async_view_title);
			textMenu.setText(R.string.str_async_view_menu_title_allselect);
			textMenu.setTag(Boolean.TRUE);
			setBottomState(1);

		} else if (state == 2 && pageState != state) {

			viewPager.enablePaging(false);
			taskTab.setOnClickListener(null);
			doneTab.setOnClickListener(null);
			leftButton.setImageResource(R.drawable.title_bar_right_icon_arrow);
			normalMenu.setVisibility(View.INVISIBLE);
			textMenu.setVisibility(View.VISIBLE);
			setBottomState(4);
		}

		pageState = state;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:
			KLog.debug(KLogFeature.toulan, "custom_title_btn_left");
			if (pageState == 2) {
				exitSelectMode();
			} else {
				finishing = true;
				this.finish();
			}
			break;
		case R.id.text_menu:
			KLog.debug(KLogFeature.toulan, "text_menu");
			// Comparing by identity works because this tag is only ever set to the Boolean.TRUE or
			// Boolean.FALSE constants.
			if (v.getTag() == Boolean.TRUE) {
				((TaskListFragment) pagerAdapter.getCachedFragment(viewPager
						.getCurrentItem())).selectAll();
				textMenu.setText(R.string.str_async_view_menu_title_cancelselected);
				v.setTag(Boolean.FALSE);
			} else {
				((TaskListFragment) pagerAdapter.getCachedFragment(viewPager
						.getCurrentItem())).deselectAll();
				textMenu.setText(R.string.str_async_view_menu_title_allselect);
				v.setTag(Boolean.TRUE);
			}
			break;
		case R.id.normal_menu:
			KLog.debug(KLogFeature.toulan, "normal_menu");
			// The popup is built once and reused; later taps only update which items are visible
			// and how the start-all label reads.
			if (popupMenu == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View menusView = inflater.inflate(
						R.layout.layout_menu_async_activity, null);
				popupMenu = new PopupWindow(menusView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				popupMenu.setAnimationStyle(R.style.menushow);
				popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popupMenu.setTouchable(true);
				popupMenu.setOutsideTouchable(true);

				menusView.setFocusableInTouchMode(true);

				// A touch anywhere in the menu's own view closes the popup and is consumed.
				menusView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupMenu != null && popupMenu.isShowing()) {
							popupMenu.dismiss();
						}
						return true;
					}
				});

				menusView.setOnKeyListener(new OnKeyListener() {
					private long lastMenuKeyTime = 0;

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						long mCurrentMenuKeyTime = System.currentTimeMillis();
						// Menu presses within 200 ms of the previous one do not toggle the popup.
						// For example, a press at 1000 ms dismisses it, and one at 1150 ms is
						// consumed without effect and moves the reference time to 1150.
						if ((keyCode == KeyEvent.KEYCODE_MENU)
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
							if (lastMenuKeyTime == 0
									|| (mCurrentMenuKeyTime - lastMenuKeyTime) > 200) {
								if (popupMenu.isShowing()) {
									popupMenu.dismiss();
								}

							}
							lastMenuKeyTime = mCurrentMenuKeyTime;
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							if (popupMenu.isShowing()) {
								popupMenu.dismiss();
							}
						}

						return false;
					}
				});

				popupMenu.update();

				startAllButton = (Button) menusView
						.findViewById(R.id.menu_start_all);
				startAllButton.setOnClickListener(this);
				startAllButton
						.setText(R.string.str_async_view_menu_pause_all);
				startAllButton.setTag(Boolean.FALSE);
				menuPauseAll = true;
				menusView.findViewById(R.id.menu_cancel_all).setOnClickListener(
						this);
				menusView.findViewById(R.id.menu_delete_history)
						.setOnClickListener(this);
			}
			if (popupMenu != null) {
				// On the task tab the start-all button label follows paused: when paused it offers
				// "start all" with tag TRUE, otherwise "pause all" with tag FALSE.
				if (currentTab == 1) {
					popupMenu.getContentView()
							.findViewById(R.id.menu_start_all)
							.setVisibility(View.VISIBLE);
					popupMenu.getContentView().findViewById(R.id.menu_cancel_all)
							.setVisibility(View.VISIBLE);
					popupMenu.getContentView()
							.findViewById(R.id.menu_delete_history)
							.setVisibility(View.GONE);

					if (paused) {
						startAllButton
								.setText(R.string.str_async_view_menu_start_all);
						startAllButton.setTag(Boolean.TRUE);
						menuPauseAll = false;
					} else {
						startAllButton
								.setText(R.string.str_async_view_menu_pause_all);
						startAllButton.setTag(Boolean.FALSE);
						menuPauseAll = true;
					}
				} else if (currentTab == 2) {
					popupMenu.getContentView()
							.findViewById(R.id.menu_start_all)
							.setVisibility(View.GONE);
					popupMenu.getContentView().findViewById(R.id.menu_cancel_all)
							.setVisibility(View.GONE);
					popupMenu.getContentView()
							.findViewById(R.id.menu_delete_history)
							.setVisibility(View.VISIBLE);
				}
			}
			// popupMenu is non-null at this point because the block above creates it when missing.
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			} else {
				// The offsets place the popup relative to the menu button; a 60 by 60 pixel button
				// gives xoff 12 and yoff 40.
				int xoff = normalMenu.getWidth() / 5;
				int yoff = normalMenu.getHeight() * 2 / 3;
				popupMenu.showAtLocation(normalMenu, Gravity.TOP | Gravity.RIGHT, xoff, yoff);
				popupMenu.update();
			}
			break;
		case R.id.bottom_btn_retry:
			KLog.debug(KLogFeature.toulan, "bottom_btn_retry");
			// Retry only records the click here.
			TaskListClickReport.getInstance().reportTaskListClick(
					(byte) 7, currentAction());
			break;
		case R.id.bottom_btn_cancel_history:
			KLog.debug(KLogFeature.toulan, "bottom_btn_cancel_history");
			exitSelectMode();
			break;
		case R.id.bottom_btn_delete_history:
			KLog.debug(KLogFeature.toulan, "bottom_btn_delete_history");
			((TaskListFragment) pagerAdapter.getCachedFragment(1))
					.deleteSelected();
			exitSelectMode();
			break;
		case R.id.menu_start_all:
			KLog.debug(KLogFeature.toulan, "menu_start_all");
			popupMenu.dismiss();
			Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
			if (fragment instanceof TaskListFragment2) {
				TaskListFragment2 f = (TaskListFragment2) fragment;
				// Tag TRUE means the list is paused, so this resumes it through retryTask, but
				// only if the checker allows the operation; the loading dialog appears only when
				// not on a mobile network. The click is reported either way.
				if (v.getTag() == Boolean.TRUE) {
					if(checker.checkOperationAllowed()) {
						if (f.retryTask()) {
							if (!NetworkUtils.isMobileNetwork(this)) {
								loadingDialog.show(1, R.string.async_starting);
							}
						}
					}
					TaskListClickReport.getInstance().reportTaskListClick(
							(byte) 2,
							currentAction());
				} else {
					// Tag FALSE means tasks are running; startTask is used here to pause them,
					// hence the "pausing" message.
					if (f.startTask()) {
						loadingDialog.show(1, R.string.async_pausing);
					}
					TaskListClickReport.getInstance().reportTaskListClick(
							(byte) 1,
							currentAction());
				}
			}
			break;
		case R.id.menu_cancel_all:
			KLog.debug(KLogFeature.toulan, "menu_cancel_all");
			popupMenu.dismiss();
			Fragment fragment2 = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
			if (fragment2 instanceof TaskListFragment2) {
				TaskListFragment2 f2 = (TaskListFragment2) fragment2;
				if (f2.cancelTask()) {
					loadingDialog.show(1, R.string.async_canceling);
				}
				TaskListClickReport.getInstance().reportTaskListClick(
						(byte) 3,
						currentAction());
			}
			break;

		case R.id.menu_delete_history:
			KLog.debug(KLogFeature.toulan, "menu_delete_history");
			// History cannot be edited while a backup or a sync is running; a toast explains why
			// and the popup stays open.
			if(engine.isBackupRunning()) {
				ToastUtils
				.showShortMessage(KBackupApplication.mContext.getString(R.string.str_async_view_backuping));
			} else if(engine.isSyncing()) {
				ToastUtils
				.showShortMessage(KBackupApplication.mContext.getString(R.string.str_async_view_restoreing));
			} else {
				popupMenu.dismiss();
				if (pagerAdapter.getCachedFragment(viewPager.getCurrentItem()) instanceof TaskListFragment) {
					// Selection mode is entered only if the fragment accepts edit mode.
					if (((TaskListFragment) pagerAdapter
							.getCachedFragment(viewPager.getCurrentItem()))
							.setEditMode(true)) {
						setTitleState(2);
						inSelection = true;
					}
					TaskListClickReport.getInstance().reportTaskListClick(
							(byte) 4, currentAction());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The settings flag is true only between onResume and onPause.
		BackupSettings.getInstance(this).setAsyncDetailActivity(true);
	}

	@Override
	protected void onStart() {

		super.onStart();

		engine.getRunState();

		BackupNotifier.cancelNotification(10);

		finishing = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		BackupSettings.getInstance(this).setAsyncDetailActivity(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving to the background counts category 20 or 21 by the enabled flag; leaving through
		// back or the title button only resets finishing.
		if (!finishing) {
			if (enabled) {
				engine.countByCategory(20);
			} else {
				engine.countByCategory(21);
			}
		} else {
			finishing = false;
		}
	}

	/**
	 * Receives history updates: the done-tab title is refreshed, and a reload shows the loading
	 * dialog until the matching onLoaded.
	 */
	ListCallback listCallback = new ListCallback() {

		@Override
		public void onCountUpdate(int doneCount) {
			String newDoneTitle = String.format(doneTitleFormat, doneCount);
			doneTabLabel.setText(newDoneTitle);			
		}

		@Override
		public void onReload() {
			loadingDialog.show(1, R.string.async_done_refreshing_data);
		}

		@Override
		public void onLoaded() {
			loadingDialog.dismiss();
		}
		
	};

	TaskListListener listListener = new TaskListListener() {

		@Override
		public void onItemChanged(int count, MediaItem item) {
			// The new item is added to the history page only when the pager holds more than one
			// child view.
			if (viewPager.getChildCount() > 1) {
				((TaskListFragment) pagerAdapter.getCachedFragment(1)).addItem(item);
			}
			String newTaskTitle = String.format(taskTitleFormat, count);
			taskTabLabel.setText(newTaskTitle);
		}

		@Override
		public void onModeChanged(boolean enabled, boolean paused) {
			// The parameters shadow the fields, so the outer instance is named explicitly.
			AsyncDetailActivity.this.enabled = enabled;
			AsyncDetailActivity.this.paused = paused;
			loadingDialog.dismiss();
		}

		@Override
		public void onListReady() {
			dialog.showById(1037);
		}

		@Override
		public void onShow() {
			loadingDialog.dismiss();			
			// onShow marks the list paused; onHide resets the task count to 0 and clears paused,
			// and onClear only clears paused.
			paused = true;
		}

		@Override
		public void onHide() {
			loadingDialog.dismiss();
			String taskTitle = String.format(taskTitleFormat, 0);
			taskTabLabel.setText(taskTitle);
			paused = false;
		}

		@Override
		public void onClear() {
			loadingDialog.dismiss();
			paused = false;
		}

		@Override
		public void onStateRestored(Bundle savedInstanceState) {
			// The restored state is passed to the confirm-sync prompt, whose result then goes
			// through onDialogConfirm or onDialogCancel.
			dialog.showWithArgs(REQUEST_CODE_CONFIRM_SYNC, savedInstanceState);
		}

		@Override
		public void onCountChanged(int totalCount) {
			String taskTitle = String.format(taskTitleFormat, totalCount);
			taskTabLabel.setText(taskTitle);
		}
	};
	
	OnClickListener tabClickListener = new OnClickListener() {
		public void onClick(View view) {
			// Tab clicks set the styling and the page; the onPageSelected call that follows is
			// then a no-op because currentTab already matches.
			if (view == taskTab) {
				selectTab(1);
				viewPager.setCurrentItem(0, true);
			} else if (view == doneTab) {
				selectTab(2);
				viewPager.setCurrentItem(1, true);
			}
		}
	};

}
