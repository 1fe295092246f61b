/*
 * Runs the bottom half of the backup home page. It builds one tile per enabled backup type, groups
 * the tiles six to a page of MainBottomFragment pages in a view pager, and reacts to engine
 * messages in handleStepMessage to show item progress, pause, cancel and the end of a run.
 * itemList is the single tile source: buildPages splits it into pageList, while refreshItemStatus,
 * showItemPage and updateItemPage keep it in step with the engine. backupActive and paused decide
 * the main button's tag in refreshMainButton, and onClick reads that tag back to pick an action.
 * progressItems and progressValue carry a paused run's tile states and header progress through
 * ItemStateHelper. onPageShown resyncs all of this with the engine each time the page appears, and
 * completedItems and doneItems collect per-item results that onBackupEnd turns into the result
 * page.
 */
package com.drarivik.kbackup.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.BmKInfoc.BackgroundPopupReport;
import com.drarivik.kbackup.BmKInfoc.BackupProcessStats;
import com.drarivik.kbackup.BmKInfoc.HomepageClickReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CloudCardHelper;
import com.drarivik.kbackup.adapter.ListItem;
import com.drarivik.kbackup.adapter.MainItemAdapter;
import com.drarivik.kbackup.adapter.OnItemClickListener;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ItemInfo;
import com.drarivik.kbackup.config.ItemStateHelper;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.tasklist.EditListener;
import com.drarivik.kbackup.tasklist.MainBottomFragment;
import com.drarivik.kbackup.tasklist.RefreshListener;
import com.drarivik.kbackup.ui.widget.GridViewGlanceSpaceAreaClick;
import com.drarivik.kbackup.ui.widget.GridViewGlanceSpaceAreaClick.OnSpaceAreaClickListener;
import com.drarivik.kbackup.ui.widget.MainTopView;
import com.drarivik.kbackup.ui.widget.PointView;
import com.drarivik.kbackup.ui.widget.ScrollControlViewPager;
import com.drarivik.kbackup.utils.NetworkOperationChecker;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.account.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the page step, the click and touch handler for its buttons and pager, and the listener
 * that the tile fragments, the tile adapter and the grid's empty-space clicks report to.
 */
public final class BackupBottomPanel extends BaseVerifyStep implements
		View.OnClickListener, View.OnTouchListener, OnItemClickListener, RefreshListener,
		EditListener, OnSpaceAreaClickListener {

	/**
	 * Pager layout inflated in the constructor and handed out by createView.
	 */
	private View bottomView = null;
	/**
	 * 上传按钮底部部分，固定UI，使用单独布局。
	 */
	View buttonsView = null;

	/**
	 * Header that shows overall progress. This panel drives it through setState, setStartProgress
	 * and getCurrentProgress.
	 */
	private MainTopView topView = null;
	/**
	 * When true, initItemList and refreshItemStatus take tile status and progress from
	 * progressItems, and no trailing add tile (type 0) is kept.
	 */
	private boolean paused = false;
	/**
	 * Saved tile states keyed by type. saveProgressState fills ItemInfo as key = type, type =
	 * status, timestamp = count and count = progress, and the readers unpack the same mapping.
	 */
	private SparseArray<ItemInfo> progressItems = null;
	/**
	 * Header progress saved with ItemStateHelper.saveFlag. loadProgressState replaces a stored
	 * value of 99 or more with engine.getPendingCount().
	 */
	private int progressValue = 0;

	/**
	 * Set by pauseBackup and cleared when message 16001 arrives. While it is set, item begin and
	 * end messages (16003 and 16004) only log and leave the tiles alone.
	 */
	private boolean pausing = false;

	/** UI 相关变量 */
	ScrollControlViewPager viewPager;
	PointView pointView;
	private Button mainButton;
	private Button subButton1;
	private Button subButton2;
	private Button deleteConfirmButton;
	private boolean mainButtonActive;

	/**
	 * Tiles in display order. Tile index equals page * 6 + column, which onItemClick and the page
	 * math in onDialogConfirm rely on. When not paused, the last entry is an add tile of type 0.
	 */
	ArrayList<ListItem> itemList = null;
	/**
	 * One fragment per group of up to six tiles, rebuilt by buildPages.
	 */
	ArrayList<MainBottomFragment> pageList = null;

	MainActivity activity;
	/**
	 * Mirrors engine.isBackupRunning() after each sync point. refreshMainButton and
	 * showSwitchedButtons read it.
	 */
	boolean backupActive = false;
	/**
	 * Set when the page is shown with "back_backup" and no video move is under way. onRefresh
	 * consumes it and rebuilds the running state from the engine.
	 */
	private boolean resumeNeeded = false;
	/**
	 * Set when the user stops a run. It blocks the 23004 prompt, and startBackupAction clears it.
	 */
	boolean cancelRequested = false;
	/**
	 * Page and item id last targeted by showItemPage.
	 */
	MainBottomFragment currentPageItem = null;
	int pendingItemId = -1;
	/**
	 * Main activity handler used for delayed UI work and for posting messages. onPageShown reads
	 * it again on every show.
	 */
	Handler handler = null;
	/**
	 * Prompt dialog helper. Request codes passed to showWithArgs come back through onDialogConfirm
	 * and onDialogCancel.
	 */
	private BackupPromptDialogFragment activityListener = null;
	/**
	 * True between markInForeground or onPageShown and markInBackground. refreshItemStatus only
	 * notifies the adapter while it is true.
	 */
	boolean resumed2 = false;
	/**
	 * Marks an adapter refresh that was deferred because the panel was not in the foreground.
	 */
	boolean refreshPending = false;

	/**
	 * Set when leaving for home from this page, so the background click report in markInBackground
	 * is skipped once.
	 */
	boolean fromBackupPage = false;

	/**
	 * Tap guard: tryAcquire succeeds once and release is posted 500 ms later, so repeated taps
	 * within that window are ignored.
	 */
	TryLatch statsCollector = new TryLatch();

	BackupEngineClient engine = BackupEngineClient.getInstance();


	/**
	 * Per-type totals (retryCount holds the type id, maxRetries the count, lastRetryTime the size)
	 * merged from item end messages.
	 */
	List<RetryStats> completedItems = new ArrayList<RetryStats>();
	/**
	 * Per-type error counts and sizes, plus entries that onBackupEnd adds for selected items that
	 * never reported a total.
	 */
	List<RetryStats> doneItems = new ArrayList<RetryStats>();
	List<RetryStats> failedItems = new ArrayList<RetryStats>();

	/**
	 * Types whose tile had data when the run started. onBackupEnd checks them for missing results.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	/**
	 * Inflates both layouts before looking up the button layouts inside buttonsView, so
	 * switchBottomButtons can swap them later.
	 */
	public BackupBottomPanel(MainActivity activity, MainTopView topView) {
		this.activity = activity;
		this.topView = topView;

		this.bottomView = View.inflate(this.activity, R.layout.activity_main_bottom,
				null);

		this.buttonsView = View.inflate(this.activity,
				R.layout.activity_main_bottom_button, null);

		// The handler and dialog helper come from static accessors on MainActivity and must
		// already be set when the panel is built.
		handler = MainActivity.getMainHandler();
		activityListener = MainActivity.getFragmentHelper();
		this.permissionChecker = new NetworkOperationChecker(activity, this.activityListener);
		// Each animation listener receives this panel so it can call back into it once its
		// animation ends.
		this.hideAnimListener = new RefreshAfterAnimationListener(this, (byte) 0);
		this.showAnimListener = new HidePanelAnimationListener(this, (byte) 0);
		this.slideAnimListener = new ShowPanelAnimationListener2(this, (byte) 0);

		mainButtonLayout = this.buttonsView.findViewById(R.id.bottom_btn_layout);
		subButtonLayout = this.buttonsView.findViewById(R.id.bottom_btn_sub_layout);
		deleteConfirmLayout = this.buttonsView.findViewById(R.id.bottom_layout_delete_confirm);
		separatorLine = this.buttonsView.findViewById(R.id.sep_line);
	}

	@Override
	protected boolean isDrawerMode() {
		return true;
	}

	/**
	 * Supplies no layout resource; the pager view comes from createView instead.
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}

	/**
	 * Returns a pixel size, the minimum height of the top view, rather than a resource id.
	 */
	@Override
	public int getTitleId() {
		return activity.getResources().getDimensionPixelSize(
				R.dimen.main_top_view_minheight);
	}

	/**
	 * Returns the pixel height of the top view in the same way.
	 */
	@Override
	public int getMenuId() {
		return activity.getResources().getDimensionPixelSize(
				R.dimen.main_top_view_height);
	}

	/**
	 * Gates the start actions: checkOperationAllowed must pass before startBackupAction runs from
	 * a click or from onResumeCheck.
	 */
	NetworkOperationChecker permissionChecker;
	/**
	 * Stores the action bar as actionView. showMainButtonState(true) later sets a click listener
	 * on it, so this must run before a run is shown.
	 */
	@Override
	protected void bindTitleViews(View actionBar, TextView title,
			ImageButton actionButton, View divider) {
		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		this.actionView = actionBar;
	}

	/**
	 * Adds the fixed button strip to the content box separately from the scrolling pager.
	 */
	@Override
	protected void onContentAttached(ViewGroup contentBox) {
		contentBox.addView(buttonsView);
	}

	private RefreshAfterAnimationListener hideAnimListener;
	private HidePanelAnimationListener showAnimListener;
	private ShowPanelAnimationListener2 slideAnimListener;

	/**
	 * Applies any adapter refresh that refreshItemStatus deferred while the panel was hidden.
	 */
	@Override
	public void markInForeground() {
		super.markInForeground();

		resumed2 = true;
		if (refreshPending) {
			refreshPending = false;
			if (pagerAdapter != null)
				pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the foreground flag so later refreshes are deferred, and reports the background click
	 * described below.
	 */
	@Override
	public void markInBackground() {
		super.markInBackground();

		resumed2 = false;

		// The click is reported only when a backup is running and the panel was not entered from
		// the backup page. The flag is reset each time the panel goes to the background.
		if (this.backupActive && !this.fromBackupPage) {
			BackupProcessStats.getInstance().reportButtonClick(2);
		}
		this.fromBackupPage = false;
	}

	/**
	 * Saves tile states and header progress so a later show can restore a paused run.
	 */
	@Override
	public void onPause() {
		saveProgressState();
	}

	private View actionView;

	/**
	 * Resets edit mode and registers this panel as the static listener for fragments, the adapter
	 * and grid empty-space clicks, then binds the buttons and builds the first tile list. It needs
	 * buttonsView, so it runs after the constructor.
	 */
	@Override
	protected void initContent() {
		MainBottomFragment.setEditMode(false);
		MainBottomFragment.setListener(this);
		MainItemAdapter.setListener(this);
		GridViewGlanceSpaceAreaClick.setOnSpaceAreaClickListener(this);

		viewPager = (ScrollControlViewPager) this.bottomView
				.findViewById(R.id.view_pager);
		pointView = (PointView) this.bottomView.findViewById(R.id.point_view);

		mainButton = (Button) this.buttonsView
				.findViewById(R.id.btn_main_bottom_btn);
		mainButton.setOnClickListener(this);

		subButton1 = (Button) this.buttonsView
				.findViewById(R.id.btn_sub_bottom_btn1);
		subButton1.setOnClickListener(this);

		subButton2 = (Button) this.buttonsView
				.findViewById(R.id.btn_sub_bottom_btn2);
		subButton2.setOnClickListener(this);

		deleteConfirmButton = (Button) this.buttonsView
				.findViewById(R.id.btn_bottom_delete_confirm);
		deleteConfirmButton.setOnClickListener(this);

		// The main button is bold only when the saved locale's language matches
		// AccountInfo.LANGUAGE_CODE_2, ignoring case.
		AccountInfo locale = BackupSettings.getInstance(
				KBackupApplication.mContext).loadLocale(
				KBackupApplication.mContext);
		boolean isChinese = AccountInfo.LANGUAGE_CODE_2.equalsIgnoreCase(locale.getLanguage());
		if (isChinese) {
			mainButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			mainButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		viewPager.setOnTouchListener(this);

		this.initItemList(false);
		currentPage = 0;
	}

	/**
	 * Merges one result into a list keyed by retryCount (the type id): a match adds count and size
	 * into the existing entry, otherwise the entry is appended. Example: the list holds id 3 with
	 * 10 items and 2048 bytes, and merging id 3 with 5 and 1024 leaves 15 and 3072.
	 */
	private static void mergeItem(List<RetryStats> CardDataInfoList,
			RetryStats dataInfo) {
		if (CardDataInfoList != null) {
			// -2 stays when no entry matches, and any negative index means append.
			int index = -2;
			if (CardDataInfoList == null) {
				index = -1;
			} else {
				for (int i = 0; i < CardDataInfoList.size(); i++) {
					RetryStats stat = CardDataInfoList.get(i);
					if (dataInfo.retryCount == stat.retryCount) {
						index = i;
						break;
					}
				}
			}

			if (index < 0) {
				CardDataInfoList.add(dataInfo);
			} else {
				RetryStats stat = CardDataInfoList.get(index);
				stat.maxRetries += dataInfo.maxRetries;
				stat.lastRetryTime += dataInfo.lastRetryTime;
			}
		}
	}

	/**
	 * Returns false so the pager still handles its own swipes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Rebuilds itemList from every type the engine enables, then rebuilds the pages and the
	 * adapter. With usePresetItems, tiles that were visible before (visibility 1 or 3) are
	 * remembered. Among switched-on tiles, one seen before keeps visibility 3 and a new one gets
	 * 1. A switched-off tile that was visible is kept with visibility 2.
	 */
	private void initItemList(boolean usePresetItems) {
		SparseArray<ListItem> items = null;
		if (usePresetItems) {
			items = new SparseArray<ListItem>();
			if (itemList != null) {
				for (ListItem item : itemList) {
					if (item.type != 0) {
						if (item.visibility == 3 || item.visibility == 1) {
							items.append(item.type, item);
						}
					}
				}
			}
		}
		itemList = new ArrayList<ListItem>();

		for (int i = 0; i < BackupTypes.allTypeIds.length; i++) {
			int id = BackupTypes.allTypeIds[i];
			if (engine.isItemEnabled(id)) {
				if (BackupSwitches.isSwitchEnabled(id)) {
					ItemInfo source;
					ListItem item = new ListItem();
					item.type = id;
					item.visibility = 3;
					// While the engine check is true, every tile shows count 0 with status 2 and
					// keeps visibility 3, because the preset step is skipped.
					boolean isScanning = isEngineScanning();
					if (isScanning) {
						item.count = 0;
						item.status = 2;
					} else {
						if (progressItems != null)
							source = progressItems.get(id);
						else
							source = null;

						// A paused run restores progress and status from the saved snapshot but
						// takes a fresh count. A tile that is now empty and was saved as status 1
						// or 4 becomes 3.
						if (this.paused && source != null) {
							item.count = engine.getCountById(item.type);
							item.progress = source.count;
							item.status = source.type;
							if (item.count <= 0) {
								if (1 == item.status || 4 == item.status)
									item.status = 3;
							}
						} else {
							// Status 1 marks a tile with data and 3 an empty one. For example, a
							// count of 12 gives status 1 and a count of 0 gives status 3.
							item.count = engine.getCountById(id);
							if (item.count > 0)
								item.status = 1;
							else
								item.status = 3;
						}

						if (usePresetItems) {
							if (items.get(item.type) != null) {
								item.visibility = 3;
							} else {
								item.visibility = 1;
							}
						}
					}

					KLog.debug(KLogFeature.backup, "initBottomItemList : id "
							+ item.type + " , tips " + item.count + " , color "
							+ item.status + " , progress " + item.progress
							+ " , visible " + item.visibility);

					itemList.add(item);
				} else {
					// A tile whose switch is now off is kept only if it was visible before, with
					// visibility 2.
					if (usePresetItems && items != null) {
						ListItem item = items.get(id);
						if (item != null) {
							item.visibility = 2;
							itemList.add(item);
						}
					}
				}
			}
		}

		logItemStatus(itemList);

		// The add tile (type 0) goes last and only when not paused, matching refreshItemStatus.
		if (!this.paused) {
			ListItem item = new ListItem();
			item.type = 0;
			itemList.add(item);
		}

		buildPages();
		initPager();
	}

	/**
	 * Picks which engine flag to report: isLoginAvailable when the network is up and the engine is
	 * busy, isRegistAvailable otherwise. Callers treat a true result as a scan in progress and
	 * hold tile updates.
	 */
	private boolean isEngineScanning() {
		boolean network = NetworkUtils.isNetworkAvailable(activity);
		boolean busy = engine.isBusy();
		boolean login;
		if (network && busy) {
			login = engine.isLoginAvailable();
		} else {
			login = engine.isRegistAvailable();
		}
		return login;
	}

	FragmentTabPagerAdapter pagerAdapter;

	/**
	 * Creates a new adapter on every call. It does nothing when the activity is finishing or the
	 * pager is not bound yet. Failures are logged and leave the previous adapter in place.
	 */
	void initPager() {
		if (activity == null || activity.isFinishing())
			return;
		if (null == viewPager)
			return;

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager != null) {
			try {
				pagerAdapter = new FragmentTabPagerAdapter(this,
						fragmentManager);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setOnPageChangeListener(new PageChangeListener(this));
				// One indicator dot per page, so this must follow buildPages.
				pointView.initPoint(activity, this.pageList.size());
			} catch (Exception e) {
				KLog.error(KLogFeature.alone, e.getMessage());
			}
		}
	}

	/**
	 * Splits itemList into pages of six, first removing tiles whose type the adapter does not
	 * support. Removal decrements the loop index so the next tile is not skipped. If the removed
	 * tile was the last one, the size then equals the index plus one, so the partial page is still
	 * flushed. Example: 8 supported tiles give pages of 6 and 2, and the method returns 2.
	 */
	private int buildPages() {
		int addIndex = 0;
		if (itemList != null) {
			if (pageList == null) {
				pageList = new ArrayList<MainBottomFragment>();
			} else {
				pageList.clear();
			}

			List<ListItem> citemList = null;

			for (int addIndex2 = 0; addIndex2 < this.itemList.size(); addIndex2++) {
				if (citemList == null) {
					citemList = new ArrayList<ListItem>();
				}

				if (!MainItemAdapter.isSupportedType(this.itemList
						.get(addIndex2).type)) {
					itemList.remove(addIndex2--);
				} else
					citemList.add(this.itemList.get(addIndex2));

				if (citemList.size() == 6
						|| this.itemList.size() == addIndex2 + 1) {
					MainBottomFragment fragment = new MainBottomFragment();

					fragment.setItems(pageList.size(), citemList);
					fragment.setDataLoader(this);
					pageList.add(fragment);
					citemList = null;
					addIndex++;
				}
			}
		}
		return addIndex;
	}

	/**
	 * With force, recounts each tile from the engine, or from the saved snapshot when paused. It
	 * then makes sure the add tile is present. If the add tile had to be added, or the panel is
	 * paused, the pages are rebuilt; otherwise the existing adapter is refreshed or the refresh is
	 * deferred. The whole method is skipped while the engine check reports a scan.
	 */
	private void refreshItemStatus(boolean force) {
		boolean rebuilt = false;
		if (this.isEngineScanning()) {
			KLog.debug(KLogFeature.alone,
					" engine is scanning , delay status refreshing .");
		} else {
			if (force && itemList != null) {
				for (int i = 0; i < itemList.size(); i++) {
					ListItem item = itemList.get(i);
					// Checked again per tile so a scan that starts mid-loop stops the refresh,
					// leaving earlier tiles updated and skipping the page work.
					boolean isScanning = isEngineScanning();
					if (isScanning) {
						KLog.debug(KLogFeature.alone,
								" engine is scanning , break status refreshing .");
						return;
					}

					ItemInfo source = null;
					if (progressItems != null)
						source = progressItems.get(item.type);

					if (this.paused && source != null) {
						item.count = engine.getCountById(item.type);
						item.progress = source.count;
						item.status = source.type;
						if (item.count <= 0) {
							if (1 == item.status || 4 == item.status)
								item.status = 3;
						}
					} else {
						item.count = engine.getCountById(item.type);
						if (item.count > 0) {
							item.status = 1;
						} else {
							item.status = 3;
						}
						// Outside a paused run, per-tile progress is reset to 0.
						item.progress = 0;
					}

					KLog.debug(KLogFeature.backup,
							"refreshBottomAllItemStatus : id " + item.type
									+ " , tips " + item.count + " , color "
									+ item.status + " , progress "
									+ item.progress + " , visible "
									+ item.visibility);
				}

				// A paused run must not show the add tile, so a trailing type 0 entry is dropped
				// here. The check below then rebuilds the pages.
				if (this.paused) {
					if (itemList != null && itemList.size() > 0) {
						int lastTypeId = itemList.get(itemList.size() - 1).type;
						if (lastTypeId == 0) {
							itemList.remove(itemList.size() - 1);
						}
					}
				}

				logItemStatus(itemList);
			}

			if (itemList == null) {
				itemList = new ArrayList<ListItem>();
			}
			if (pageList == null) {
				pageList = new ArrayList<MainBottomFragment>();
			}

			// An existing add tile is forced visible. Without one, the pages are rebuilt, and a
			// new add tile is appended first unless paused.
			boolean hasAddItem = false;
			if (itemList.size() > 0) {
				ListItem item = itemList.get(itemList.size() - 1);
				if (item.type == 0) {
					item.visibility = 3;
					hasAddItem = true;
				}
			}

			if (!hasAddItem) {
				if (!this.paused) {
					ListItem item = new ListItem();
					item.type = 0;
					itemList.add(item);
				}

				buildPages();
				this.initPager();
				rebuilt = true;
			}

			if (!rebuilt) {
				// When the adapter cannot be refreshed now, refreshPending is set, and
				// markInForeground later flushes it with notifyDataSetChanged.
				if (this.pagerAdapter != null && this.resumed2) {
					try {
						pagerAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				} else {
					this.refreshPending = true;
				}
			}
		}
	}

	/**
	 * Rebuilds the home page click reporter's per-type states from the tiles: visible tiles
	 * (visibility 1 or 3) with data get state 1 and empty ones get 2. Tiles with other visibility
	 * values are not reported.
	 */
	private static void logItemStatus(ArrayList<ListItem> itemList) {
		HomepageClickReporter.getInstance().resetItemStates();

		if (itemList != null) {
			for (ListItem item : itemList) {
				if (item.visibility == 1 || item.visibility == 3) {
					if (item.count > 0) {
						HomepageClickReporter.getInstance()
								.setItemState(item.type, (byte) 1);
					} else {
						HomepageClickReporter.getInstance()
								.setItemState(item.type, (byte) 2);
					}
				}
			}
		}
	}

	@Override
	public View createView() {
		return bottomView;
	}

	/**
	 * quickHide hides the buttons at once. Otherwise they slide out with the listener held in
	 * showAnimListener.
	 */
	@Override
	protected void animateOut(boolean quickHide) {
		if (quickHide) {
			buttonsView.setVisibility(View.INVISIBLE);
		} else {
			Animation st = animFactory.createSlideToAnimation(1f, true);
			st.setAnimationListener(showAnimListener);
			buttonsView.startAnimation(st);
		}
	}

	/**
	 * Only animates when quickAppear is true. Otherwise the strip is left as it is.
	 */
	@Override
	protected void animateIn(boolean quickAppear) {
		if (quickAppear) {
			Animation st = animFactory.createSlideFromAnimation(1f, true);
			st.setAnimationListener(slideAnimListener);
			buttonsView.startAnimation(st);
		}
	}

	/**
	 * Resyncs the panel with the engine each time the page appears. It decides whether a queued or
	 * retrying run is paused, applies the launch arguments, syncs backupActive, and sets the
	 * header and main button to match.
	 */
	@Override
	public void onPageShown(Bundle args) {
		KLog.info(KLogFeature.backup, "backup page shown");

		// If reading the handler throws, or the handler or activity is null, the method returns
		// before any UI change.
		try {
			handler = MainActivity.getMainHandler();
		} catch (Exception e) {
			return;
		} finally {
			if (handler == null || activity == null) {
				return;
			}
		}

		if (handler != null && activity != null) {
			sendShowMsg(handler);

			viewPager.setShieldSlideStatus(false);

			this.clearProgressState();
			// Keeps the paused value from before this reset so the doNotRefeshData branch can tell
			// whether it changed.
			boolean orignalPause = this.paused;
			this.paused = false;
			// Queued tasks with no video move: if nothing is running, the page switches to page 2
			// and stops here; otherwise the run is shown as paused from the saved snapshot.
			if (engine.getTaskCount() > 0
					&& !engine.isVideoMoving(true)) {
				if (!engine.isTaskRunning()) {
					activity.switchPage(2);
					return;
				} else {
					this.paused = true;
					loadProgressState();

					MainBottomFragment.disableLongClick();
					showMainButtonState(true);
				}
			} else if (engine.isTaskRunning()
					&& 4 == engine.getTaskStateA() && !engine.isVideoMoving(true)) {
				this.paused = true;
				loadProgressState();
				MainBottomFragment.disableLongClick();
				showMainButtonState(true);
			}else {
				MainBottomFragment.enableLongClick();
				this.clearProgressState();
			}
			this.resumed2 = true;

			if (args != null) {
				// "back_backup" only defers work to onRefresh. "isNeedAutoBackup" rebuilds the
				// tiles and, when idle, posts 19013 to start a run. An itemId of 0 rebuilds with
				// presets. Any other itemId only refreshes the tiles.
				if (args.getBoolean("back_backup")) {
					if (!BackupEngineClient.getInstance().isVideoMoving(false) ) {
						this.resumeNeeded = true;
					}
				} else {
					boolean isNeedAutoBackup = args.getBoolean(
							"isNeedAutoBackup", false);
					if (isNeedAutoBackup) {
						initItemList(false);

						if (!this.backupActive) {
							topView.setState(0);
							handler.sendEmptyMessage(19013);
						}
					} else {
						int id = args.getInt("itemId", -1);
						if (id == 0) {
							initItemList(true);
							new ItemUpdateQueue(this).start();
						} else {
							boolean v = args.getBoolean("doNotRefeshData",
									false);
							// With doNotRefeshData, the tile counts are recomputed only if the
							// paused state changed during this show.
							if (v) {
								if (orignalPause != this.paused)
									refreshItemStatus(true);
								else
									refreshItemStatus(false);
							} else {
								refreshItemStatus(true);
							}
						}
					}
				}
			} else {
				initItemList(false);
			}

			// backupActive follows engine.isBackupRunning here and in messages 16001 and 16005.
			if (backupActive != engine.isBackupRunning()) {
				backupActive = !backupActive;
			}

			// A running backup clears the result lists and redraws the running state, unless a
			// video move is in progress, in which case the header goes to state 0.
			if (backupActive) {
				completedItems.clear();
				doneItems.clear();
				failedItems.clear();

				MainBottomFragment.disableLongClick();


				if (!engine.isVideoMoving(true)) {
					this.startBackupRun();
				}else {
					topView.setState(0);
				}
			} else {
				// Paused shows header state 11 starting from the saved progress. Idle shows state
				// 0.
				if (paused) {
					topView.setStartProgress(progressValue);
					topView.setState(11);
				} else {
					topView.setState(0);
				}
			}

			this.refreshMainButton();

			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.updateArrowAnimation();
				}
			});
		}
	}

	/**
	 * Leaves edit mode without animation when the delete bar is showing: the main buttons come
	 * back and every page redraws.
	 */
	@Override
	public void onEnter() {
		if (deleteConfirmLayout.getVisibility() == View.VISIBLE) {
			deleteConfirmLayout.setVisibility(View.INVISIBLE);
			mainButtonLayout.setVisibility(View.VISIBLE);

			if (pageList != null && MainBottomFragment.isEditMode()) {
				MainBottomFragment.setEditMode(false);
				for (int i = 0; i < pageList.size(); i++) {
					MainBottomFragment page = pageList.get(i);
					page.refreshList();
				}
			}
		}
	}

	/**
	 * Recounts all tiles when the panel is detached.
	 */
	@Override
	public void onDetach() {
		this.refreshItemStatus(true);
	}

	/**
	 * Used when a run ends but the engine is still waiting to retry. The run is shown as paused,
	 * with the current progress saved and frozen in the header.
	 */
	private void resetBackup() {
		if (pageList != null) {
			for (int i = 0; i < pageList.size(); i++) {
				MainBottomFragment page = pageList.get(i);
				if (page != null) {
					page.updateItemStates(true);
				}
			}
		}

		backupActive = false;
		paused = true;
		// Runs before the header calls below, because it reads the header's current progress into
		// progressValue, which those calls then reuse.
		this.saveProgressState();

		topView.pureSetStoppingFlag();
		topView.endShowProgress();
		topView.setStartProgress(progressValue);
		topView.setRunningProgress(progressValue);
		topView.setState(11);

		showMainButtonState(true);
		MainBottomFragment.disableLongClick();
		viewPager.setShieldSlideStatus(false);

		this.refreshMainButton();
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.updateArrowAnimation();
			}
		});
	}

	@Override
	public void handleStepMessage(Message msg) {
		Bundle data = msg.getData();
		Bundle bundle;

		switch (msg.what) {
		case 7001:
			// The engine's data refresh (a rescan has ended). The main handler refreshes the pages only
			// while the engine is not busy, never while signed in, so the tiles count again here.
			refreshItemStatus(true);
			break;

		// Asks for confirmation with request code 1014. Confirming it stops the run in
		// onDialogConfirm.
		case 14001:
			bundle = new Bundle();
			bundle.putBoolean("isBackup", true);
			notifyActivity(1014, bundle);
			break;

		// Asks with request code 1022. Confirming it leaves for home through startBackupFromPage,
		// and cancelling it is reported.
		case 14003:
			bundle = new Bundle();
			bundle.putBoolean("isBackup", true);
			notifyActivity(1022, bundle);
			break;

		// Start of a run: clears pausing, shows the badge when totalCnt is present (-1 means
		// absent), resets the result lists and redraws the running state.
		case 16001:

			KLog.info(KLogFeature.backup, "================= backup begin =================");

			this.pausing = false;

			if (data != null) {
				final int totalCnt = data.getInt("totalCnt", -1);
				if (-1 != totalCnt && handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.showAsyncBadge(totalCnt);
							activity.updateArrowAnimation();
						}
					});
				}
			}

			completedItems.clear();
			doneItems.clear();
			failedItems.clear();

			startBackupRun();

			// startBackupRun has just set backupActive to true, so this flips it back if the
			// engine reports no run, and redraws the button.
			if (backupActive != engine.isBackupRunning()) {
				backupActive = !backupActive;
				refreshMainButton();
			}
			break;

		// End of a run. arg1 carries the error code, 0 meaning a clean end.
		case 16002:
			if (msg.arg1 == 0) {
				KLog.info(KLogFeature.backup, "================= backup end =================");
			} else {
				KLog.error(KLogFeature.backup, "================= backup end : code " + msg.arg1 +" =================");
			}
			KLog.debug(KLogFeature.backup,
					String.format("========backup end(主页此时前台) errCode:%s",
							msg.arg1));

			// A normalized code of 512 means a user pause: the panel switches to paused and
			// returns without saving progress or opening the result page.
			if (512 == FlagNormalizer
					.normalizeFlag(msg.arg1)) {
				KLog.debug(KLogFeature.backup,
						String.format("========backup end --- user pause"));
				backupActive = false;
				paused = true;
				MainBottomFragment.disableLongClick();
				viewPager.setShieldSlideStatus(false);

				refreshMainButton();
				return;
			}
			int statusA = engine.getTaskStateA();
			KLog.debug(KLogFeature.backup,
					String.format("========backup end --- TaskStatus:"
							+ statusA));
			boolean retryA = engine.isTaskRunning();
			// Task state 4 or 1 with the task still running means the engine will retry, so the
			// result page is skipped and resetBackup shows a paused run.
			if ((4 == statusA || statusA == 1) && retryA) {
				KLog.debug(KLogFeature.backup,
						String.format("========backup end --- 引擎处于等待重试状态,屏蔽一次跳备份结果页"));
				resetBackup();
			} else {
				KLog.debug(KLogFeature.backup,
						String.format("========backup end --- 3备份结束,正常跳转结果页"));
				// Otherwise the result page opens through message 19002 after 500 ms, carrying the
				// same error code.
				Message msgResult = Message
						.obtain(null, 19002);
				msgResult.arg1 = msg.arg1;
				if (handler != null)
					handler.sendMessageDelayed(msgResult, 500);

				saveProgressState();
			}

			break;

		// Start of one item, whose type is in arg1. The name lookup may fail; the finally block
		// logs anyway, with a null name.
		case 16003: {
			String itemName = null;
			try {
				itemName = KBackupApplication.mContext
						.getString(BackupTypes.typeNameResources
								.get(msg.arg1));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				KLog.info(KLogFeature.backup, String.format("backup %s(%s) begin",
						itemName, msg.arg1));
			}

			// Skipped while pausing so a late item message does not move the pager or press a
			// tile.
			if (!this.pausing) {
				showItemPage(msg.arg1);
			}

			break;
		}

		// End of one item. The counts stay -1 without a bundle and become 0 for keys missing from
		// it; either way recordItemResult then stores nothing for them.
		case 16004: {
			int id = msg.arg1;
			int errorCount = -1;
			int totalCount = -1;
			long totalSize = -1;
			long errorSize = -1;

			if (data != null) {
				errorCount = data.getInt("itemErr", 0);
				totalCount = data.getInt("itemCnt", 0);
				totalSize = data.getLong("itemSize", 0);
				errorSize = data.getLong("itemErrSize", 0);
			}

			String itemName = null;
			try {
				itemName = KBackupApplication.mContext
						.getString(BackupTypes.typeNameResources
								.get(msg.arg1));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (errorCount > 0)
					KLog.error(KLogFeature.backup, String.format(
							"backup %s(%s) end : error %s , total %s",
							itemName, msg.arg1, errorCount, totalCount));
				else
					KLog.info(KLogFeature.backup, String.format(
							"backup %s(%s) end : total %s", itemName,
							msg.arg1, totalCount));
			}

			if (!this.pausing) {
				recordItemResult(id, errorCount, totalCount, totalSize,
						errorSize);

				updateItemPage(id, errorCount);
			}

			break;
		}

		// Resyncs backupActive with the engine. When it turns on, the result lists are reset and
		// the running state is drawn.
		case 16005:
			if (backupActive != engine.isBackupRunning()) {
				backupActive = !backupActive;
				refreshMainButton();

				if (backupActive) {
					completedItems.clear();
					doneItems.clear();
					failedItems.clear();
					startBackupRun();
				}
			}
			break;

		case 19002:
			onBackupEnd(msg.arg1);
			break;

		// Auto start request from onPageShown, ignored while a run is active.
		case 19013:
			if (!this.backupActive)
				this.checkAndStartBackup();
			break;

		// Prompt 1023; confirming it leaves for home with fromBackupPage set.
		case 23004:
			// The prompt is shown only when no cancel was requested, this panel is in the foreground
			// and the dialog is not already up.
			if (!cancelRequested && !isInBackground()
					&& !this.activityListener.isShown()) {
				bundle = new Bundle();
				bundle.putBoolean("isBackup", true);
				this.activityListener.showWithArgs(1023, bundle);
			}
			break;

		case 50001:
			if (data != null) {
				boolean isBackup = data.getBoolean("isBackup", false);
				if (!isBackup) {

				}
			}
			break;

		case 50002:
			if (data != null) {
				boolean isBackup = data.getBoolean("isBackup", false);
				if (!isBackup) {

				}
			}
			break;

		// The engine is pausing: pauseBackup saves state and shows header state 10.
		case 50003:
			if (data != null) {
				boolean isBackup = data.getBoolean("isBackup", false);
				if (isBackup) {
					KLog.info(KLogFeature.backup, "backup pausing");
					pauseBackup();
				}
			}
			break;

		// The engine has paused: the header progress is saved as the pause flag, the snapshot
		// saved by pauseBackup is loaded back, and the tiles are recounted in paused mode.
		case 50004:
			if (data != null) {
				boolean isBackup = data.getBoolean("isBackup", false);
				if (isBackup) {
					KLog.info(KLogFeature.backup, "backup paused");
					topView.setState(11);
					progressValue = this.topView.getCurrentProgress();
					ItemStateHelper.saveFlag(true, progressValue);
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.updateArrowAnimation();
						}
					});

					backupActive = false;
					paused = true;
					this.loadProgressState();
					MainBottomFragment.disableLongClick();
					viewPager.setShieldSlideStatus(false);

					topView.setState(11);

					this.refreshMainButton();

					this.refreshItemStatus(true);
				}
			}
			break;

		// Cancelling: with the header in any state other than 1, the panel returns to idle at
		// once. In state 1, cancelRequested is set and the header shows stopping until the cancel
		// completes.
		case 50005:
			KLog.info(KLogFeature.backup, "backup canceling");
			this.paused = false;
			if (1 != topView.getState()) {
				topView.setState(0);
				showMainButtonState(false);

				MainBottomFragment.enableLongClick();
			} else {
				cancelRequested = true;

				topView.setStopping();
			}
			this.refreshMainButton();
			this.refreshItemStatus(true);
			break;

		// Cancelled: back to the idle look, long clicks enabled, tiles recounted and the show
		// message sent again.
		case 50006:
			KLog.info(KLogFeature.backup, "backup canceled");
			paused = false;
			if (1 != topView.getState()) {
				topView.setState(0);
				showMainButtonState(false);
			}
			viewPager.setShieldSlideStatus(false);

			MainBottomFragment.enableLongClick();
			this.refreshMainButton();
			this.refreshItemStatus(true);
			sendShowMsg(handler);
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing when no dialog helper was set.
	 */
	void notifyActivity(int requestCode, Bundle args) {
		if (this.activityListener != null)
			this.activityListener.showWithArgs(requestCode, args);
	}

	/**
	 * Stores a positive total in completedItems and a positive error count in doneItems, each
	 * merged by type. Example: id 2 with 10 items and 3 errors adds (2, 10, totalSize) to
	 * completedItems and (2, 3, errorSize) to doneItems.
	 */
	private void recordItemResult(int id, int errorCount, int totalCount,
			long totalSize, long errorSize) {
		if (totalCount > 0) {
			RetryStats cardDataInfo = new RetryStats();
			cardDataInfo.retryCount = id;
			cardDataInfo.maxRetries = totalCount;
			cardDataInfo.lastRetryTime = totalSize;

			mergeItem(completedItems, cardDataInfo);
		}

		if (errorCount > 0) {
			RetryStats cardDataInfo = new RetryStats();
			cardDataInfo.retryCount = id;
			cardDataInfo.maxRetries = errorCount;
			cardDataInfo.lastRetryTime = errorSize;

			mergeItem(doneItems, cardDataInfo);
		}
	}

	/**
	 * Handles confirmed prompts: 1014 stops the run, 1022 and 1023 leave for home, and 1034
	 * removes a tile from the backup set.
	 */
	@Override
	public void onDialogConfirm(int requestCode, Bundle args) {
		switch (requestCode) {
		case 1014:
			topView.setStopping();
			engine.getTaskManagerState();
			break;
		case 1022:
			startBackupFromPage();
			break;
		case 1023:
			fromBackupPage = true;
			activity.goHome();
			break;

		// Removing a tile: it must still be switched on and enabled and be found in the pages. The
		// reorder animation runs first; the switch is turned off and the list is rebuilt once the
		// animation ends, plus 50 ms.
		case 1034:
			if (args != null) {
				int id = args.getInt("itemId", 0);
				if (id != 0) {
					if (BackupSwitches.isSwitchEnabled(id)
							&& engine.isItemEnabled(id)) {

						ItemPositionFinder finder = new ItemPositionFinder(this);
						if (finder.locate(id)) {
							MainBottomFragment page = pageList.get(finder.row);
							page.animateReorder(finder.column);
							if (handler != null) {
								BackupSwitches.setSwitchEnabled(id, false);
								BackupEngineClient.getInstance()
										.setUploadSetting(1);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The page being viewed is kept if it still exists,
										// otherwise clamped to the last page, never below 0.
										int page = currentPage;
										initItemList(false);

										if (page < pageList.size()) {
											// 该页依然存在
										} else {
											page = pageList.size() - 1;
											if (page < 0) {
												page = 0;
											}
										}

										// Page count is the item count divided by 6, rounded up.
										// Example: 13 items give 2 full pages with a remainder of
										// 1, so 3 pages.
										int pageCount = ((int) (itemList
												.size() / 6));
										int pageCountRemainder = itemList
												.size() - pageCount * 6;
										if (pageCountRemainder > 0) {
											pageCount++;
										}

										// A remainder of 1 means the last page holds a single
										// tile. With only one page, edit mode is left. Otherwise,
										// if the last page is being viewed, the pager steps back
										// one. Example: 7 items on page 1 move to page 0.
										if (pageCount > 0
												&& 1 == pageCountRemainder) {
											// 删除的这项位于最后一个项中最后的位置,那么当前页可能需要变化
											if (1 == pageCount) {
												onEditStart();
											} else {
												if (page == (--pageCount)) {
													page--;
												}
											}
										}

										viewPager.setCurrentItem(page);
										currentPage = page;
									}
								}, MainBottomFragment.animationDurationLong + 50);
							}
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Cancelling prompt 1022 is reported as popup click 3.
	 */
	@Override
	public void onDialogCancel(int requestCode, Bundle args) {
		switch (requestCode) {
		case 1022:
			BackgroundPopupReport.getInstance().reportPopupClick((byte) 3);
			break;

		default:
			break;
		}
	}

	/**
	 * Draws the running state: header state 1 from the saved progress, running button, no long
	 * clicks and no swiping. It records which types have data and ends each page's editing.
	 */
	private void startBackupRun() {
		int i = 0;
		backupActive = true;
		topView.setStartProgress(progressValue);
		topView.setState(1);
		showMainButtonState(true);
		MainBottomFragment.disableLongClick();

		// Only tiles with a positive count are treated as part of this run.
		this.selectedIds.clear();
		if (itemList != null) {
			for (int j = 0; j < itemList.size(); j++) {
				ListItem item = itemList.get(j);
				if (item.count > 0) {
					this.selectedIds.add(Integer.valueOf(item.type));
				}
			}
		}

		viewPager.setShieldSlideStatus(true);

		// Drop the trailing empty page while a backup is running
		if (pageList != null) {
			int size = pageList.size();
			if (size > 1 && pageList.get(size - 1).isEmpty()) {
				itemList.remove(itemList.size() - 1);
				pageList.remove(size - 1);
				initPager();
			}
		}

		if (pageList != null) {
			for (; i < pageList.size(); i++) {
				MainBottomFragment page = pageList.get(i);
				if (page != null) {
					if (i == 0) {
						page.finishEditing();
					} else {
						page.finishEditingLegacy();
					}
				}
			}
		}

		sendHideMsg(handler);
	}

	/**
	 * Marks pausing so item messages stop touching the tiles, stops the page animations and saves
	 * the snapshot before header state 10 is shown.
	 */
	private void pauseBackup() {
		pausing = true;
		if (pageList != null) {
			for (int i = 0; i < pageList.size(); i++) {
				MainBottomFragment page = pageList.get(i);
				if (page != null) {
					page.resetAnimations();
				}
			}
		}

		saveProgressState();
		topView.setState(10);
		MainBottomFragment.disableLongClick();
	}

	/**
	 * Finishes a run: tiles redraw, clicks come back after 500 ms, the streak is updated, missing
	 * results are filled in and the result page opens with the collected flags.
	 */
	private void onBackupEnd(int errorCode) {
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (!activity.isFinishing()) {
							viewPager.setClickable(true);
							MainBottomFragment.enableLongClick();
						}
					} catch (Exception e) {
					}
				}
			}, 500L);
		}

		if (pageList != null) {
			for (int i = 0; i < pageList.size(); i++) {
				MainBottomFragment page = pageList.get(i);
				if (page != null) {
					page.updateItemStates(false);
				}
			}
		}

		backupActive = false;

		// Track consecutive days with a finished backup
		BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
		// Dividing milliseconds by 86400000 gives a whole day number in UTC. Example: a last day
		// of 19000 and today 19001 adds one to the streak, while today 19003 resets it to 1.
		boolean showStreak;
		boolean trackDays;
		if (settings.isBackupNotify()) {
			long lastDay = settings.getLastBackupDoneTime() / 86400000L;
			long today = System.currentTimeMillis() / 86400000L;
			settings.updateLastBackupDoneTime();
			// A second backup on the same day only starts the streak at 1 if it was 0. A
			// difference of one day or less increases it, and any longer gap restarts it at 1.
			if (today == lastDay) {
				if (settings.getContinuousDays() == 0) {
					settings.setContinuousDays(1);
				}
			} else if (today - lastDay <= 1L) {
				settings.increaseContinuousDays();
			} else {
				settings.setContinuousDays(1);
			}
			// The streak card is shown from 3 days on. With notifications off, the streak is reset
			// to 0 and not tracked.
			showStreak = settings.getContinuousDays() >= 3;
			trackDays = true;
		} else {
			settings.setContinuousDays(0);
			showStreak = false;
			trackDays = false;
		}

		boolean cardEnabled = new CloudCardHelper(activity).hasCloudCard();

		// On a normalized result of 1, every selected item that is still enabled but never
		// reported a total gets an entry in doneItems. Its count and size come from
		// engine.getIdsByType, indices 0 and 1. Items already in doneItems are not added twice.
		if (1 == FlagNormalizer.normalizeFlag(errorCode) && this.completedItems != null
				&& selectedIds != null) {
			if (doneItems == null) {
				doneItems = new ArrayList<RetryStats>();
			}

			for (int i = 0; i < selectedIds.size(); i++) {
				int id = selectedIds.get(i).intValue();
				if (engine.isItemEnabled(id)) {
					boolean completed = false;
					for (int j = 0; j < this.completedItems.size(); j++) {
						if (id == this.completedItems.get(j).retryCount) {
							completed = true;
							break;
						}
					}

					if (!completed) {
						boolean recorded = false;
						for (int j = 0; j < doneItems.size(); j++) {
							if (id == doneItems.get(j).retryCount) {
								recorded = true;
								break;
							}
						}

						if (!recorded) {
							RetryStats cardDataInfo = new RetryStats();
							cardDataInfo.retryCount = id;
							long[] itemStats = engine.getIdsByType(id);
							// Index 0 of the engine's per-type figures is used as the count and
							// index 1 as the size.
							cardDataInfo.maxRetries = (int) itemStats[0];
							cardDataInfo.lastRetryTime = itemStats[1];
							doneItems.add(cardDataInfo);
						}
					}
				}
			}
		}

		DoneCardListStatusManager manager = new DoneCardListStatusManager(1,
				cardEnabled, trackDays, showStreak, errorCode);
		Bundle bundle = new Bundle();
		bundle.putSerializable("OprerateDoneInfo", manager);
		activity.navigateTo(1, bundle);
	}

	/**
	 * Scrolls to the tile for an item that is starting and presses it. The pressed tile's status
	 * is copied back into itemList so later rebuilds keep it.
	 */
	private void showItemPage(int itemId) {
		viewPager.setShieldSlideStatus(true);
		ItemPositionFinder finder = new ItemPositionFinder(this);
		if (finder.locate(itemId)) {
			this.pendingItemId = itemId;
			currentPageItem = pageList.get(finder.row);
			int currentItem = viewPager.getCurrentItem();
			if (finder.row != currentItem) {
				viewPager.setCurrentItem(finder.row, true);
			}
			if (currentPageItem != null) {
				ListItem item = currentPageItem.pressItem(finder.column);
				if (item != null) {
					itemList.get(finder.index).status = item.status;
				}
			}
		}
	}

	/**
	 * Updates a finished item's tile with its error count and copies the resulting status and
	 * count back into itemList at the tile's list index.
	 */
	private void updateItemPage(int itemId, int errorCount) {
		viewPager.setShieldSlideStatus(true);
		ItemPositionFinder finder = new ItemPositionFinder(this);
		if (finder.locate(itemId)) {
			currentPageItem = pageList.get(finder.row);
			if (currentPageItem != null) {
				ListItem item = currentPageItem.updateItemProgress(finder.column, errorCount);
				if (item != null) {
					ListItem target = itemList.get(finder.index);
					target.status = item.status;
					target.count = item.count;
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return handleBackKey();
	}

	/**
	 * In edit mode the key leaves edit mode. During a running backup it asks through 14003, or
	 * goes home directly while a video move is under way. Otherwise the key is not consumed.
	 */
	private boolean handleBackKey() {

		boolean consumed = true;
		if (MainBottomFragment.isEditMode()) {
			onEditStart();
		} else if (engine.isBackupRunning() && engine.isTaskRunning()) {
			BackgroundPopupReport.getInstance().setPopupState((byte) 2);
			if (!BackupEngineClient.getInstance().isVideoMoving(true)) {
				handler.sendEmptyMessage(14003);
			} else {
				startBackupFromPage();
			}
		} else {
			consumed = engine.getTaskCount() > 0 && engine.isTaskRunning() ? false : false;
		}

		return consumed;
	}

	@Override
	public boolean canGoBack() {
		return this.backupActive;
	}

	int counter = 0;


	/**
	 * The main button's tag, set by refreshMainButton or showMainButtonState, picks the action: 1
	 * opens the sync detail, 2 resumes from the saved progress, 3 starts a run. Any tag is ignored
	 * while a video move runs, and a toast is shown instead.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_main_bottom_btn:
			if (view.getTag() != null) {
				Integer tag = (Integer) view.getTag();
				if (engine.isVideoMoving(true)) {
					ToastUtils.showShortResource(activity, R.string.video_move_doting_tip);
				}else {
					if (tag == 1) {
						activity.markAsyncNavigated();
						activity.setAsyncOpened(true);
						AsyncDetailActivity.start(activity, true);
						BackupProcessStats.getInstance()
								.reportButtonClick(1);
						HomepageClickReporter.getInstance().reportButtonClick((byte) 16);
					} else if (tag == 3) {
						if (permissionChecker.checkOperationAllowed()) {
							this.startBackupAction();
						}
					} else if (tag == 2) {
						if (permissionChecker.checkOperationAllowed()) {
							this.startBackupAction();
							topView.setStartProgress(progressValue);

						}
					}
				}
			}
			break;

		// Stop: cancelRequested blocks the 23004 prompt, and the header shows stopping until the
		// engine answers.
		case R.id.btn_sub_bottom_btn1:
			cancelRequested = true;
			topView.setStopping();
			engine.getTaskManagerState();
			break;

		case R.id.btn_sub_bottom_btn2: {
			fromBackupPage = true;
			activity.goHome();
			break;
		}

		case R.id.btn_bottom_delete_confirm: {
			onEditStart();
			break;
		}

		case R.id.back_action_layout:
			BackgroundPopupReport.getInstance().setPopupState((byte) 0);
			handleBackKey();
			break;

		case R.id.iv_user_icon:
			// While backing up, the cloud page is not opened and only a toast is shown. Otherwise
			// the same 500 ms tap guard applies.
			if (engine.isBackupRunning()) {
				Toast.makeText(
						activity,
						com.drarivik.kbackup.R.string.toast_warnning_backuping_noshowcloud,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (statsCollector.tryAcquire()) {
				try {
					activity.switchPage(2);
					HomepageClickReporter.getInstance().reportButtonClick((byte) 1);
				} finally {
					if (handler != null)
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								statsCollector.release();
							}
						}, 500);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Retries the start when the main button is still in the idle state (tag 3), for example after
	 * returning from a permission check.
	 */
	public void onResumeCheck() {
		if (this.mainButton != null
				&& this.mainButton.getTag() != null
				&& ((Integer) this.mainButton.getTag()).intValue() == 3) {
			if (this.permissionChecker.checkOperationAllowed()) {
				this.startBackupAction();
			}
		}
	}

	/**
	 * Guarded by the 500 ms tap lock. A start is refused while tasks are queued but not running,
	 * or when there is no network. The click is reported and the first tab report flag cleared
	 * whatever the outcome.
	 */
	private void startBackupAction() {
		if (statsCollector.tryAcquire()) {
			try {
				cancelRequested = false;
				if (!engine.isTaskRunning()
						&& engine.getTaskCount() != 0) {
					Toast.makeText(
							activity,
							com.drarivik.kbackup.R.string.toast_can_not_backup,
							Toast.LENGTH_SHORT).show();
				} else if (!NetworkUtils.isNetworkAvailable(activity)) {
					ToastUtils.showShortResource(activity,
							com.drarivik.kbackup.R.string.toast_no_network_to_operate);
				} else {
					this.checkAndStartBackup();
				}
				BackupProcessStats.getInstance().setAccess(1);
				HomepageClickReporter.getInstance().reportButtonClick((byte) 0);
				BackupPrefs.getInstance(KBackupApplication.mContext)
						.clearNeedToReportFirstSelBackupTab();
			} finally {
				if (handler != null)
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							statsCollector.release();
						}
					}, 500);
			}
		}
	}

	/**
	 * Consumes resumeNeeded: redraws the running state from the saved snapshot, then replays the
	 * engine's per-category status for every type except 15.
	 */
	@Override
	public void onRefresh() {

		if (resumeNeeded) {
			resumeNeeded = false;
			this.backupActive = true;
			MainBottomFragment.disableLongClick();

			this.refreshMainButton();
			this.showMainButtonState(true);
			this.loadProgressState();

			this.startBackupRun();

			completedItems.clear();
			doneItems.clear();
			failedItems.clear();

			for (int i = 0; i < BackupTypes.allTypeIds.length; i++) {
				int id = BackupTypes.allTypeIds[i];
				if (id != 15) {
					CategoryInfo categoryInfo = new CategoryInfo();
					engine.fillCategoryInfo(id, categoryInfo);
					int errCnt = (int) categoryInfo.getErrorCount();
					int backupCnt = (int) categoryInfo.getTotalCount();
					long successSize = categoryInfo.getSuccessSize();
					long errSum = categoryInfo.getErrorSize();
					// Status 1 records the finished item and updates its tile. Status 2 presses
					// its tile as in progress. Both first store the filled info back in the
					// engine.
					switch (categoryInfo.getStatus()) {
					case 1:
						engine.saveCategoryInfo(id, categoryInfo);
						recordItemResult(id, errCnt, backupCnt, successSize, errSum);
						updateItemPage(id, errCnt);
						break;
					case 2:
						engine.saveCategoryInfo(id, categoryInfo);
						showItemPage(id);
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Leaves edit mode if it is on: animates the delete bar back to the main buttons and redraws
	 * every page. It does nothing when edit mode is off or there are no pages.
	 */
	@Override
	public void onEditStart() {
		if (pageList != null && MainBottomFragment.isEditMode()) {
			switchBottomButtons(false);
			MainBottomFragment.setEditMode(false);

			for (int i = 0; i < pageList.size(); i++) {
				MainBottomFragment page = pageList.get(i);
				page.refreshList();
			}
		}
	}

	/**
	 * Toggles edit mode and swaps the bottom bar to match, then redraws every page.
	 */
	@Override
	public void onEditEnd() {
		if (pageList != null) {
			boolean isEdit = MainBottomFragment.isEditMode();
			switchBottomButtons(!isEdit);
			MainBottomFragment.setEditMode(!isEdit);
			for (int i = 0; i < pageList.size(); i++) {
				MainBottomFragment page = pageList.get(i);
				page.refreshList();
			}
		}
	}

	/**
	 * gridview空白区域点击事件
	 */
	@Override
	public void onSpaceAreaClick() {
		this.onEditStart();
	}

	/** 当前视图处于哪个页面 */
	public int currentPage;

	/**
	 * Maps a grid tap to itemList by page * 6 + index. An index out of range or the add tile (type
	 * 0) is ignored. Otherwise prompt 1034 is posted to remove that type.
	 */
	@Override
	public void onItemClick(int page, int index) {
		ListItem item = null;

		try {
			item = itemList.get(page * 6 + index);
		} catch (Exception e) {
		}
		int id = item != null ? item.type : 0;
		if (id != 0) {
			final Bundle args = new Bundle();
			args.putInt("itemId", id);

			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyActivity(1034, args);
				}
			});
		}
	}

	/**
	 * Tag 1 (running, white), 2 (paused, white) and 3 (idle, blue) drive onClick. A video move in
	 * progress forces the idle look.
	 */
	private void refreshMainButton() {
		if (this.backupActive && !engine.isVideoMoving(false)) {
			mainButton.setBackgroundResource(R.drawable.bottom_big_white_button_selector);
			mainButton.setTag(1);
			mainButton.setTextColor(activity.getResources().getColor(R.color.black));
			mainButton.setText(com.drarivik.kbackup.R.string.str_async_view_title);

		} else if (this.paused && !engine.isVideoMoving(false)) {
			mainButton.setBackgroundResource(R.drawable.bottom_big_white_button_selector);
			mainButton.setTag(2);
			mainButton.setTextColor(this.activity.getResources().getColor(R.color.black));
			mainButton.setText(com.drarivik.kbackup.R.string.str_async_view_menu_start_all);
		} else {
			mainButton.setBackgroundResource(R.drawable.bottom_big_blue_button_selector);
			mainButton.setTag(3);
			mainButton.setTextColor(this.activity.getResources().getColor(R.color.white));
			mainButton.setText(com.drarivik.kbackup.R.string.async_warnning_quick_backup_btn);
		}
	}

	/**
	 * Starts a run only if some switched-on tile has data and the total size fits the account's
	 * free space. Otherwise it explains the reason with a toast, or with message 7014 for lack of
	 * space.
	 */
	private void checkAndStartBackup() {
		if (itemList != null) {

			boolean hasData = false;
			if (itemList != null && itemList.size() != 0) {
				for (int i = 0; i < itemList.size(); i++) {
					ListItem item = itemList.get(i);
					// Tiles whose switch is off (kept while they animate out) are not backed up.
					if (item.type != 0 && BackupSwitches.isSwitchEnabled(item.type)) {
						if (item.count > 0) {
							hasData = true;
							break;
						}
					}
				}
			}

			// No data: no pages, or one empty page, means nothing is selected. If every type
			// except 15 already has a tile, the toast depends on whether an empty tile still has
			// engine data; otherwise some types are not selected.
			if (!hasData) {
				int pageSize = pageList.size();
				boolean isSelUnselected = false;
				if (0 == pageSize) {
					isSelUnselected = true;
				} else if (1 == pageSize) {
					MainBottomFragment fragment = pageList.get(0);
					isSelUnselected = fragment.isEmpty();
				}

				boolean hasBackupSel;
				if (isSelUnselected) {
					ToastUtils.showShortResource(activity, R.string.toast_backup_item_unselected);
				} else {
					if (itemList != null && itemList.size() > 0) {
						hasBackupSel = true;
						for (int i = 0; i < BackupTypes.allTypeIds.length; i++) {
							int id = BackupTypes.allTypeIds[i];
							if (15 == id) {
								continue;
							} else {
								boolean isExit = false;
								for (int j = 0; j < itemList.size(); j++) {
									if (itemList.get(j).type == id) {
										isExit = true;
										break;
									}
								}

								if (!isExit) {
									hasBackupSel = false;
									break;
								}
							}
						}
					} else {
						hasBackupSel = false;
					}

					if (hasBackupSel) {
						boolean hasData2 = false;
						if (itemList != null && itemList.size() > 1) {
							for (int i = 0; i < itemList.size(); i++) {
								ListItem item = itemList.get(i);
								if (item.type != 0) {
									if (item.count == 0) {
										if (engine.getItemCount(item.type) != 0) {
											hasData2 = true;
											break;
										}
									}
								}
							}
						} else {
							hasData2 = true;
						}
						if (hasData2) {
							ToastUtils.showShortResource(activity, R.string.toast_backup_data_unselected);
						} else {
							ToastUtils.showShortResource(activity, R.string.toast_backup_data_empty);
						}

					} else {
						ToastUtils.showShortResource(activity, R.string.toast_backup_data_item_unselected);
					}
				}
				return;
			}

			// Sums the size (index 1 of the per-type figures) of the tiles with data and remembers
			// the largest one. Example: 300 and 500 bytes against 600 left exceeds the space, so
			// 7014 is sent with the type of the 500-byte item.
			long availableSpace = UserInfo.getInstance(
					KBackupApplication.mContext).getSpaceLeftSize();
			long itemSize = 0;
			int id = 0;
			if (itemList != null && itemList.size() != 0) {
				long maxSize = 0;
				for (int i = 0; i < itemList.size(); i++) {
					ListItem item = itemList.get(i);
					if (item.type != 0) {
						if (item.count > 0) {
							long[] itemStats = engine.getIdsByType(item.type);
							long size = itemStats[1];
							itemSize += size;
							if (maxSize < size) {
								maxSize = size;
								id = item.type;
							}
						}
					}
				}
			}

			if (itemSize > availableSpace) {
				Message msg = Message.obtain(null, 7014);
				msg.arg1 = id;
				if (handler != null)
					handler.sendMessage(msg);
			} else {
				boolean isFirstTimeBackup = BackupSettings.getInstance(activity)
						.isFirstTimeBackup();
				BackupProcessStats.getInstance().setFirstTime(
						isFirstTimeBackup);

				// Task states -1, 0 and 3 start a new run, 2 resumes with true and 4 resumes with
				// false. Other states do nothing.
				switch (engine.getTaskStateA()) {
				case -1:
				case 0:
				case 3:
					// 开始备份
					engine.startBackup(true);
					break;
				case 2:
					// 继续备份
					engine.resumeTask(true);
					break;
				case 4:
					// 重试
					engine.resumeTask(false);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * true draws the running button (tag 1), shows the back title and routes actionView clicks
	 * here, so bindTitleViews must already have run. false only restores the menu title.
	 */
	private void showMainButtonState(boolean resume) {

		if (resume) {
			mainButtonActive = resume;
			mainButton.setBackgroundDrawable(activity
					.getResources()
					.getDrawable(
							R.drawable.bottom_big_white_button_selector));
			mainButton.setTextColor(activity.getResources().getColor(R.color.black));
			mainButton.setTag(1);
			mainButton.setText(com.drarivik.kbackup.R.string.str_async_view_title);

			this.activity
					.showBackTitle(com.drarivik.kbackup.R.string.async_alerm_dlg_msg_backup);
			actionView.setOnClickListener(this);

		} else {
			this.activity.showMenuTitle();
		}
	}

	View animatingFromView = null;
	View animatingToView = null;
	View mainButtonLayout;
	View subButtonLayout;
	View deleteConfirmLayout;
	View separatorLine;

	/**
	 * Records which layout leaves and which arrives, then slides the leaving one out.
	 * showSwitchedButtons and startSwitchInAnimation read these two views, so they must come after
	 * this call.
	 */
	private void switchBottomButtons(boolean showDel) {
		if (showDel) {
			animatingFromView = mainButtonLayout;
			animatingToView = deleteConfirmLayout;
		} else {
			animatingFromView = deleteConfirmLayout;
			animatingToView = mainButtonLayout;
		}

		Animation st = animFactory.createSlideToAnimation(1f, true);
		st.setAnimationListener(hideAnimListener);
		animatingFromView.startAnimation(st);
	}

	/**
	 * Completes the swap. The separator shows only while a run is active.
	 */
	void showSwitchedButtons() {
		animatingFromView.setVisibility(View.GONE);
		animatingToView.setVisibility(View.VISIBLE);
		if (backupActive) {
			separatorLine.setVisibility(View.VISIBLE);
		} else {
			separatorLine.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Slides in the layout stored by switchBottomButtons.
	 */
	void startSwitchInAnimation() {
		Animation st = animFactory.createSlideFromAnimation(1f, true);
		animatingToView.startAnimation(st);
	}

// 保存状态及进度
	private void saveProgressState() {
		// Rebuilds progressItems from the tiles and persists it with the header progress. With no
		// itemList, the existing progressItems is saved unchanged.
		if (itemList != null) {
			// An empty tile list also writes an empty pause state and 0 main progress to
			// BackupPrefs.
			if (itemList == null || itemList.size() == 0) {
				BackupPrefs manager = BackupPrefs
						.getInstance(KBackupApplication.mContext);
				manager.setPauseState(true, "");
				manager.setPauseMainProgress(true, 0);
			}
			if (progressItems == null) {
				progressItems = new SparseArray<ItemInfo>();
			} else {
				progressItems.clear();
			}

			for (ListItem item : itemList) {
				ItemInfo info = new ItemInfo();
				info.key = item.type;
				info.type = item.status;
				info.timestamp = item.count;
				info.count = item.progress;
				progressItems.append(info.key, info);
			}
		}

		ItemStateHelper.saveItems(true, progressItems);
		progressValue = this.topView.getCurrentProgress();
		ItemStateHelper.saveFlag(true, progressValue);
	}

	/**
	 * Drops the snapshot and starts the header from 0.
	 */
	private void clearProgressState() {
		progressItems = null;
		progressValue = 0;
		topView.setStartProgress(progressValue);
	}

	/**
	 * Restores the snapshot and header progress saved by saveProgressState or the 50004 handler.
	 */
	private void loadProgressState() {
		progressItems = ItemStateHelper.loadItems(true);
		progressValue = ItemStateHelper.loadFlag(true);
		if (progressValue >= 99)
			progressValue = engine.getPendingCount();
	}

	/**
	 * Reports popup click 2 and goes home with fromBackupPage set, so the background click is not
	 * reported.
	 */
	private void startBackupFromPage() {
		BackgroundPopupReport.getInstance().reportPopupClick((byte) 2);
		fromBackupPage = true;
		activity.goHome();
	}
}
