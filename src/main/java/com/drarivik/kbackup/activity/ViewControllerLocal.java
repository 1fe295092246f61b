/*
 * Drives the local backup page. It builds a grid of backup categories from engine stats and splits
 * it into pages of six for a view pager. It keeps that grid, the top progress view and the bottom
 * button in step with engine messages. Engine messages for begin, per-item start and end, pause,
 * cancel and end arrive in handleMessage and move the shared flags isBackingUp, isStartAll and
 * isPausing; those flags then decide item colors, whether a trailing placeholder item exists, and
 * the button tag. Item state and progress are saved through ItemStateCache and read back when a
 * paused task resumes, and a finished run hands per-category totals to the done page.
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

import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.GridItemInfo;
import com.drarivik.kbackup.adapter.MainBottomGridAdapter;
import com.drarivik.kbackup.adapter.OnGridItemClickListener;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.config.BackupController;
import com.drarivik.kbackup.config.ItemState;
import com.drarivik.kbackup.config.ItemStateCache;
import com.drarivik.kbackup.define.BackupItemDefine;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.ErrorCodes;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.fragment.ClickCallback;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.fragment.MainBottomFragment;
import com.drarivik.kbackup.fragment.PageListener;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.OperateDoneItem;
import com.drarivik.kbackup.net.AccountStore;
import com.drarivik.kbackup.ui.widget.GridViewGlanceSpaceAreaClick;
import com.drarivik.kbackup.ui.widget.MainTopView;
import com.drarivik.kbackup.ui.widget.OnSpaceAreaClickListener;
import com.drarivik.kbackup.ui.widget.PointView;
import com.drarivik.kbackup.ui.widget.ScrollControlViewPager;
import com.drarivik.kbackup.utils.DialogHelper;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.locale.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for its own buttons, grid item clicks, empty grid area clicks and fragment
 * callbacks. BottomPagerAdapter, ItemLocator, ItemSyncTask, the page change listener and the
 * animation listeners are all constructed with this instance.
 */
public class ViewControllerLocal extends BaseViewController implements
		View.OnClickListener, View.OnTouchListener, OnGridItemClickListener, PageListener, ClickCallback,
		OnSpaceAreaClickListener {
	
	/**
	 * Holds the pager and point indicator; bottomButtonLayout below holds the buttons and is
	 * placed into the host container by attachBottomView.
	 */
	private View bottomLayout = null;
	View bottomButtonLayout = null;
	private BottomPagerAdapter pagerAdapter;
	private MainTopView topView = null;
	private Button mainBottomBtn;
	private Button subBottomBtn1;
	private Button subBottomBtn2;
	private Button deleteConfirmBtn;

	/**
	 * True while a paused or finished task can be continued. Saved item colors are then reused,
	 * the trailing placeholder item is left out and the main button gets tag 2.
	 */
	private boolean isStartAll = false;
	/**
	 * Per-category saved state keyed by id. resetProgress sets it to null, and snapshotItems or
	 * loadSavedState fill it; item building reads it only while isStartAll is set.
	 */
	private SparseArray<ItemState> itemStates = null;
	/**
	 * Progress handed to the top view as its starting point; it is read from the top view when
	 * pausing or saving and may be replaced by engine status on load.
	 */
	private int startProgress = 0;
	/**
	 * Set by the pausing message (50003) and cleared by the begin message (16001); while set,
	 * per-item start and end messages leave the grid untouched.
	 */
	private boolean isPausing = false;
	ScrollControlViewPager pager;
	PointView pointView;
	ArrayList<GridItemInfo> itemList = null;
	ArrayList<MainBottomFragment> fragmentList = null;
	private boolean isBackupReady;
	/**
	 * Kept equal to engine.isBackupActiveB() by onPageShown and the 16001 and 16005 messages,
	 * which flip it when the two differ.
	 */
	private boolean isBackingUp = false;
	/**
	 * Set when the page is shown with "back_backup" and no sync is active; resumePendingBackup
	 * consumes it once.
	 */
	private boolean isPendingBackup = false;
	boolean isCanceling = false;
	int pendingPage = 0;
	int currentPage;
	MainBottomFragment currentFragment = null;
	int currentItemId = -1;
	Handler handler = null;
	private View topActionView;
	private FragmentDialogMgr dialogMgr = null;
	boolean isResumed = false;
	/**
	 * Records a page refresh that was skipped because the adapter was missing or the page was not
	 * resumed; onResume replays it.
	 */
	boolean isRefreshPending = false;
	/**
	 * Set just before launching the backup screen so that the following onPause skips its
	 * page-leave report; onPause clears it again.
	 */
	boolean isLaunchingBackup = false;
	KEngineWrapper engine = KEngineWrapper.getInstance();
	/**
	 * Success totals per category merged through addItem; pendingItems holds failure totals plus,
	 * after certain errors, selected categories that never reported; all three lists are cleared
	 * together before a run is redrawn.
	 */
	List<OperateDoneItem> doneItems = new ArrayList<OperateDoneItem>();
	List<OperateDoneItem> pendingItems = new ArrayList<OperateDoneItem>();
	List<OperateDoneItem> failedItems = new ArrayList<OperateDoneItem>();
	/**
	 * Ids of items with tips above zero, captured by beginBackup; fillMissingItems later checks
	 * which of them never produced a result.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * The pair of bottom views switched by swapBottomViews and finishSwitchAnim; both stay null
	 * until the first switch.
	 */
	private View shownView = null;
	private View hiddenView = null;

	/**
	 * Used to drop repeated taps: work runs only when acquire() returns true, and release() is
	 * posted 500 ms afterwards.
	 */
	ClickGuard clickGuard = new ClickGuard();
	MainActivity activity;

	/**
	 * Returns the index of the first entry with this category id. A null list gives -1 and no
	 * match gives -2, so callers test for any negative value.
	 */
	int indexOfItem(List<OperateDoneItem> items, int itemId) {
		if (items != null) {
			int index = 0;
			for (index = 0; index < items.size(); index++) {
				OperateDoneItem item = items.get(index);
				if (item.id == itemId) {
					return index;
				}
			}
		} else {
			return -1;
		}

		return -2;
	}

	/**
	 * Merges by category id. For example, an existing entry for id 5 with count 10 and size 2048,
	 * merged with count 3 and size 512, becomes count 13 and size 2560. A null list is ignored.
	 */
	void addItem(List<OperateDoneItem> items, OperateDoneItem operateItem) {
		if (items != null) {
			int index = indexOfItem(items, operateItem.id);
			if (index < 0) {
				items.add(operateItem);
			} else {
				OperateDoneItem item = items.get(index);
				item.count += operateItem.count;
				item.size += operateItem.size;
			}
		}
	}

	/**
	 * Only inflates layouts and looks up views and shared objects here; onInitView must run later
	 * to wire buttons and build the grid, since it relies on bottomButtonLayout already being
	 * inflated.
	 */
	public ViewControllerLocal(MainActivity activity, MainTopView topView) {
		this.activity = activity;
		this.topView = topView;

		bottomLayout = View.inflate(this.activity, R.layout.activity_main_bottom, null);
		bottomButtonLayout = View.inflate(this.activity, R.layout.activity_main_bottom_button, null);
		// Handler and dialog manager come from static MainActivity accessors; onPageShown fetches
		// the handler again each time the page appears.
		handler = MainActivity.getHandler();
		dialogMgr = MainActivity.getDialogMgr();
		helper = new DialogHelper(activity, dialogMgr);
		showListener = new ShowAnimationListener(this);
		dismissListener = new DismissAnimationListener(this);
		hideListener = new HideAnimationListener(this);
		bottomBtnLayout = bottomButtonLayout.findViewById(R.id.bottom_btn_layout);
		bottomBtnSubLayout = bottomButtonLayout.findViewById(R.id.bottom_btn_sub_layout);
		deleteConfirmLayout = bottomButtonLayout.findViewById(R.id.bottom_layout_delete_confirm);
		sepLine = bottomButtonLayout.findViewById(R.id.sep_line);
	}
	
	@Override
	public int getTopOffset() {
		return 0;
	}
	
	@Override
	public int getMinHeight() {
		return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_minheight);
	}
	
	@Override
	public int getHeight() {
		return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_height);
	}

	@Override
	public View getView() {
		return bottomLayout;
	}

	/**
	 * Registers this controller through static setters on the fragment, grid adapter and grid
	 * widget, so every page shares one callback. It then builds the item list, fragments and
	 * adapter from fresh engine data and starts on page 0.
	 */
	@Override
	protected void onInitView(Bundle bundle) {
		MainBottomFragment.setSelectionShielded(false);
		MainBottomFragment.setCallback(this);
		MainBottomGridAdapter.setClickListener(this);
		GridViewGlanceSpaceAreaClick.setOnSpaceAreaClickListener(this);
		
		pager = (ScrollControlViewPager)bottomLayout.findViewById(R.id.view_pager);
		pointView = (PointView)bottomLayout.findViewById(R.id.point_view);
		
		mainBottomBtn = (Button)bottomButtonLayout.findViewById(R.id.btn_main_bottom_btn);
		mainBottomBtn.setOnClickListener(this);
		subBottomBtn1 = (Button)bottomButtonLayout.findViewById(R.id.btn_sub_bottom_btn1);
		subBottomBtn1.setOnClickListener(this);
		subBottomBtn2 = (Button)bottomButtonLayout.findViewById(R.id.btn_sub_bottom_btn2);
		subBottomBtn2.setOnClickListener(this);
		deleteConfirmBtn = (Button)bottomButtonLayout.findViewById(R.id.btn_bottom_delete_confirm);
		deleteConfirmBtn.setOnClickListener(this);
		// The main button's weight follows the locale setting, bold or normal.
		if(LocaleUtils.useBoldFont()){
			mainBottomBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}else{
			mainBottomBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		pager.setOnTouchListener(this);
		reloadBottomItems(false);
		currentPage = 0;
	}

	/**
	 * Returning false leaves each touch event to the pager's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		flushPendingRefresh();
	}

	/**
	 * Reports leaving the page during a running backup, except when the leave was caused by this
	 * controller launching the backup screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		isResumed = false;
		
		if(isBackingUp && !isLaunchingBackup){
			com.drarivik.kbackup.BmKInfoc.BackupActionReporter.getInstance().reportPageLeave(2);
		}
		isLaunchingBackup = false;
	}
	
	@Override
	public void onStop() {
		saveEngineState();
	}

	/**
	 * Runs one deferred page refresh at most, and only once an adapter exists.
	 */
	private void flushPendingRefresh() {
		if (isRefreshPending) {
			isRefreshPending = false;
			if (null != pagerAdapter) {
				pagerAdapter.refreshPages();
			}
		}
	}

	/**
	 * Both helpers only switch click handling on the fragment class, with disableClicks and
	 * enableClicks, and touch no item data.
	 */
	private void clearFragmentSelection() {
		MainBottomFragment.disableClicks();
	}

	final void resetFragmentState() {
		MainBottomFragment.enableClicks();
	}
	
	/**
	 * Order matters: fragments are cut from the new itemList, and the adapter and point count are
	 * rebuilt from those fragments.
	 */
	final void reloadBottomItems(boolean isResume) {
		buildItemList(isResume);
		buildFragments();
		
		refreshPagerAdapter();
	}

	/**
	 * Rebuilds itemList from CategoryIds.IDS, keeping only categories the engine enables. A shown
	 * category gets a fresh item with visible 3, and its tips and color come from engine stats or
	 * saved state. On resume, a category that disappeared but was visible before is kept with
	 * visible 2. A placeholder with id 0 is appended unless isStartAll is set.
	 */
	private void buildItemList(boolean isResume) {
		SparseArray<GridItemInfo> oldLibs = null;

	    if (isResume) {
	        //缓存上一次的资料库
	        oldLibs = new SparseArray<GridItemInfo>();
	        if (null != itemList) {
	            for (GridItemInfo item : itemList) {
	                // The id 0 placeholder is never cached, so it is never carried over as an old
	                // item.
	                if (0 == item.id) {
	                    continue;
	                }
	                if (3 == item.visible || 1 == item.visible)
	                    oldLibs.append(item.id, item);
	            }
	        }
	    }

	    itemList = new ArrayList<GridItemInfo>();
	    for (int i = 0; i < CategoryIds.IDS.length; ++i) {
	        final int idx = CategoryIds.IDS[i];

	        if (!engine.isCategoryEnabled(idx)) {
	            continue;
	        }

	        if (BackupItemDefine.isItemShown(idx)) {
	            GridItemInfo item = new GridItemInfo();
	            item.id = idx;
	            item.visible = 3;

	            // While this check is true, items get tips 0 and color 2, and their visible value
	            // stays 3 even on resume.
	            if (isEngineScanning()) {
	                item.tips = 0;
	                item.color = 2;
	            } else {
	                ItemState si = null;
	                if (null != itemStates) {
	                    si = itemStates.get(idx);
	                }

	                // Saved color is reused only during a continued run. A saved color of 1 or 4
	                // with no remaining tips becomes 3; for example, tips 0 with saved color 4
	                // gives color 3.
	                if (isStartAll && null != si) {
	                    item.tips = engine.getStatCount(item.id);
	                    item.progress = si.progress;
	                    item.color = si.color;

	                    if (item.tips <= 0
	                            && (1 == item.color || 4 == item.color)) {
	                        item.color = 3;
	                    }
	                } else {
	                    // Without saved state, color is 1 when the engine counts data for the
	                    // category and 3 otherwise.
	                    item.tips = engine.getStatCount(idx);
	                    if (item.tips > 0)
	                        item.color = 1;
	                    else
	                        item.color = 3;
	                }

	                // On resume, categories already shown before keep visible 3 and newly
	                // appearing ones get 1. oldLibs is non-null here because isResume created it.
	                if (isResume) {
	                    if (null != oldLibs.get(item.id)) {
	                        item.visible = 3;
	                    } else {
	                        item.visible = 1;
	                    }
	                }
	            }

	            KLog.debug(KLog.KLogFeature.backup, "initBottomItemList : id " + item.id
	                    + " , tips " + item.tips + " , color " + item.color
	                    + " , progress " + item.progress + " , visible " + item.visible);

	            itemList.add(item);
	        } else {
	            //旧数据，扫描后可能没有
	            if (isResume && null != oldLibs) {
	                GridItemInfo info = oldLibs.get(idx);
	                if (null != info) {
	                    info.visible = 2;
	                    itemList.add(info);
	                }
	            }
	        }
	    }

	    logItemStates(itemList);

	    if (!isStartAll) {
	        // trailing placeholder item with id 0
	        GridItemInfo newItem = new GridItemInfo();
	        newItem.id = 0;
	        itemList.add(newItem);
	    }
	}
	
	/**
	 * Chooses between two engine states: the logged-in state when the network is available and a
	 * backup is running, otherwise the registered state. Callers treat a true result as a reason
	 * to postpone item updates.
	 */
	private boolean isEngineScanning() {
		boolean network = DeviceUtils.isNetworkAvailable(activity);
		boolean backuping = engine.isBackupRunning();

	    if (network && backuping) {
	        return engine.isLoggedInState();
	    }
	    return engine.isRegisteredState();
	}
	
	/**
	 * Does nothing while the activity is gone or finishing, the pager is not set up, or no
	 * fragment manager is available. Otherwise it installs a new adapter and page listener each
	 * time and sets the point count to the number of fragments. Any exception, including a null
	 * fragmentList, is only logged.
	 */
	private void refreshPagerAdapter() {
		if (null == activity || activity.isFinishing() || null == pager) {
		    return;
		}
		
		final FragmentManager fm = activity.getPagerFragmentManager();
		if (null == fm) {
		    return;
		}
		
		try {
			pagerAdapter = new BottomPagerAdapter(this, fm);
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(new BottomPageChangeListener(this));
			pointView.setPointCount(activity, fragmentList.size());
		} catch (Exception e) {
			KLog.error(KLog.KLogFeature.alone, e.getMessage());
		}
	}
	
	/**
	 * Groups valid items into pages of six and returns the page count. For example, 8 valid items
	 * give one page of 6 and one page of 2. An item whose id the adapter rejects is removed from
	 * itemList itself, so itemList and the pages stay aligned at six per page.
	 */
	private int buildFragments() {
		int pageCount = 0;
		
		if (itemList != null) {
			if (null == fragmentList) {
				fragmentList = new ArrayList<MainBottomFragment>();
			} else {
				fragmentList.clear();
			}
			
			MainBottomFragment fragment;
			List<GridItemInfo> pageItemList = null;
			
			//将 itemList 的条目按每页 6 个分组并且建立 Fragment 对象
			for (int i = 0; i < itemList.size(); ++i) {
	            if (null == pageItemList) {
	                pageItemList = new ArrayList<GridItemInfo>();
	            }

	            if (MainBottomGridAdapter.isValidType(itemList.get(i).id)) {
	                pageItemList.add(itemList.get(i));
	            } else {
	                // Decrementing i re-reads the same index, which now holds the next item after
	                // the removal.
	                itemList.remove(i--);
	            }

	            // A page is closed when it holds six items or i has reached the end of the list.
	            // If an invalid last item is removed, this can close an empty page, which
	            // removeEmptyFragment drops later.
	            if (pageItemList.size() == 6
	                    || itemList.size() == i + 1) {
	               
	                fragment = new MainBottomFragment();
	                fragment.setAdapterData(fragmentList.size(), pageItemList);
	                fragment.setPageListener(this);
	                fragmentList.add(fragment);

	                pageItemList = null;
	                ++pageCount;
	            }
			}
		}
		return pageCount;
	}

	/**
	 * Updates tips, color and progress of existing items in place without rebuilding the list. It
	 * gives up entirely, skipping the page refresh too, while isEngineScanning() is true, and
	 * checks again before every item. Afterwards, if ensureTrailingItem rebuilt nothing, the
	 * current pages are refreshed, or the refresh is deferred until the page is resumed.
	 */
	private void refreshItemStatus(boolean refreshData) {
		if (isEngineScanning()) {
			KLog.debug(KLog.KLogFeature.alone, " engine is scanning , delay status refreshing .");
			return;
		}

		if (refreshData && null != itemList) {
			for (int i = 0; i < itemList.size(); ++i) {
				GridItemInfo item = itemList.get(i);
				// If the state changes mid-loop, the items already processed keep their new values
				// and the rest keep their old ones.
				if (isEngineScanning()) {
					KLog.debug(KLog.KLogFeature.alone, " engine is scanning , break status refreshing .");
					return;
				}

				ItemState si = null;
				if (null != itemStates) {
					si = itemStates.get(item.id);
				}

				if (isStartAll && null != si) {
					item.tips = engine.getStatCount(item.id);
					item.progress = si.progress;
					item.color = si.color;

					if (item.tips <= 0
							&& (1 == item.color || 4 == item.color)) {
						item.color = 3;
					}
				} else {
					item.tips = engine.getStatCount(item.id);
					if (item.tips > 0)
						item.color = 1;
					else
						item.color = 3;
					// Outside a continued run, progress always starts again from 0.
					item.progress = 0;
				}

				KLog.debug(KLog.KLogFeature.backup, "refreshBottomAllItemStatus : id " + item.id
						+ " , tips " + item.tips + " , color " + item.color
						+ " , progress " + item.progress + " , visible " + item.visible);
			}

			// 全部开始状态下去掉末尾的占位条目
			if (isStartAll && null != itemList && itemList.size() > 0
					&& 0 == itemList.get(itemList.size() - 1).id) {
				itemList.remove(itemList.size() - 1);
			}

			logItemStates(itemList);
		}

		// ensureTrailingItem returns true after it has already rebuilt fragments and adapter, so a
		// further page refresh is needed only when it returns false.
		if (!ensureTrailingItem()) {
			if (null != pagerAdapter && isResumed) {
				try {
					pagerAdapter.refreshPages();
				} catch (Exception e) {
				}
			} else {
				isRefreshPending = true;
			}
		}
	}
	
	/**
	 * Resets the home page reporter, then reports each item with visible 1 or 3 as state 1 when it
	 * has tips and as state 2 otherwise; items with visible 2 are skipped.
	 */
	private void logItemStates(ArrayList<GridItemInfo> items) {
		com.drarivik.kbackup.BmKInfoc.HomePageReporter.getInstance().resetItemStates();
		
		if (items != null) {
	        for (GridItemInfo item : items) {
	            if (1 != item.visible && 3 != item.visible) {
	                continue;
	            }
	
	            if (item.tips > 0) {
	                com.drarivik.kbackup.BmKInfoc.HomePageReporter.getInstance().setItemState(item.id, (byte) 1);
	            } else {
	                com.drarivik.kbackup.BmKInfoc.HomePageReporter.getInstance().setItemState(item.id, (byte) 2);
	            }
	        }
	    }
	}

	/**
	 * Returns true when the back action was consumed. Selection mode is left first. A paused
	 * active backup is continued, directly when sync is active and otherwise through the 14003
	 * message, which opens dialog 1022. In every other case it returns false.
	 */
	private boolean handleBottomClick() {
		if (MainBottomFragment.isSelectionShielded()) {
			setSelectionMode(false);
			return true;
		} else {
			if (engine.isBackupActiveB() && engine.isTaskPaused()) {
				com.drarivik.kbackup.BmKInfoc.BackPressReporter.getInstance().reportBack((byte) 2);

				if (!KEngineWrapper.getInstance().isSyncActive(true)) {
					handler.sendEmptyMessage(14003);
				} else {
					startBackupEngine();
				}
				return true;
			} else {
				if (engine.getTaskFlag() > 0 && engine.isTaskPaused()) {
					return false;
				}
				return false;
			}
		}
	}

	/**
	 * Builds a new permission helper on the activity each call and returns its answer.
	 */
	public boolean isBackupAllowed() {
		com.drarivik.kbackup.activity.helper.BackupPermission observerBackup = 
				new com.drarivik.kbackup.activity.helper.BackupPermission(activity);
		return observerBackup.isAllowed();
	}

	@Override
	protected boolean hasBottomPanel() {
		return true;
	}

	/**
	 * Keeps the top text view so that showBackupButton can attach this controller as its click
	 * listener later.
	 */
	@Override
	protected void bindTopView(View textView, TextView actionTextView, ImageButton actionButton, View view4) {
		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.VISIBLE);
		view4.setVisibility(View.VISIBLE);
		topActionView = textView;
	}

	@Override
	protected void attachBottomView(ViewGroup bottomContainer) {
		bottomContainer.addView(bottomButtonLayout);
	}

	/**
	 * Hiding is immediate; showing fades the button layout in, with dismissListener attached to
	 * the animation.
	 */
	@Override
	protected void onBottomVisibility(boolean hidden) {
		if (hidden) {
			bottomButtonLayout.setVisibility(View.INVISIBLE);
		} else {
			Animation anim = animationHelper.fadeIn(0.0f, 1.0f, true);
			anim.setAnimationListener(dismissListener);
			bottomButtonLayout.startAnimation(anim);
		}
	}

	/**
	 * Only the visible case starts a fade-out, with hideListener attached; false does nothing.
	 */
	@Override
	protected void onBottomHideAnimation(boolean visible) {
		if (visible) {
			Animation anim = animationHelper.fadeOut(1.0f, 0.0f, true);
			anim.setAnimationListener(hideListener);
			bottomButtonLayout.startAnimation(anim);
		}
	}
	
	/**
	 * Runs each time the page appears. It decides from engine task flags whether a paused task is
	 * being continued, which sets isStartAll and loads saved state. It then rebuilds or refreshes
	 * items according to params, syncs isBackingUp with the engine, and sets the top view state
	 * and the bottom button. If the task is running and not paused, it switches to tab 2 and
	 * returns early.
	 */
	@Override
	public void onPageShown(Bundle params) {
		KLog.info(KLog.KLogFeature.backup, "backup page shown");
		
		try {
			handler = MainActivity.getHandler();
		} catch (Exception e) {
			return;
		} catch (Throwable e) {
			if (handler != null && activity != null) {
				throw e;
			}
			return;
		}

		if (handler != null && activity != null) {
			setHandler(handler);
			pager.setShieldSlideStatus(false);
			
			resetProgress();
			//缓存旧状态
			boolean oldState = isStartAll;
			isStartAll = false;
			
			// Task flag above zero with no active sync: a paused task is continued from saved
			// state, and an unpaused one sends the user to tab 2 instead.
			if (engine.getTaskFlag() > 0 && !engine.isSyncActive(true)) {
				if (engine.isTaskPaused()) {
					isStartAll = true;
					
					loadSavedState();
					clearFragmentSelection();
					showBackupButton(true);
				} else {
					activity.switchTab(2);
					return;
				}
			}
			else if (engine.isTaskPaused() && 4 == engine.getTaskCountA() && !engine.isSyncActive(true)) {
				isStartAll = true;
				
				loadSavedState();
				clearFragmentSelection();
				showBackupButton(true);
			}
			else {
				resetFragmentState();
				resetProgress();
			}
			
			isResumed = true;
			//bottom item initialize
			if (null != params) {
				// The backup flow is not started here; it is deferred until resumePendingBackup is
				// called.
				if (params.getBoolean("back_backup")) {
					if (!KEngineWrapper.getInstance().isSyncActive(false)) {
						isPendingBackup = true;
					}
				} else if (params.getBoolean("isNeedAutoBackup", false)) {
					reloadBottomItems(false);
					if (!isBackingUp) {
						topView.setState(0);
						handler.sendEmptyMessage(19013);
					}
				} 
				else if (0 == params.getInt("itemId", -1)) 
				{
					reloadBottomItems(true);
					new ItemSyncTask(this).execute();
				} else if (params.getBoolean("doNotRefeshData", false)) {
					if (oldState != isStartAll) {
						//状态不一样，刷新itemList
						refreshItemStatus(true);
					} else {
						refreshItemStatus(false);
					}
				} else {
					refreshItemStatus(true);
				}
			}
			else {
				reloadBottomItems(false);
			}

			// Aligns the local flag with the engine by flipping it when the two disagree.
			if (isBackingUp != engine.isBackupActiveB()) {
				isBackingUp = !isBackingUp;
			}
			
			if (isBackingUp) {
				//如果备份进行中 则重画备份队列
				doneItems.clear();
				pendingItems.clear();
				failedItems.clear();
				clearFragmentSelection();
				// Without an active sync, the run is redrawn as started; with a sync active, only
				// the top view goes back to state 0.
				if (!engine.isSyncActive(true)) {
					beginBackup();
				} else {
					topView.setState(0);
				}
			} else {
				if (isStartAll) {
					topView.setStartProgress(startProgress);
					topView.setState(11);
				} else {
					topView.setState(0);
				}
			}
			
			refreshBottomButton();
			// Posted so the top view is refreshed after the current message has finished.
			handler.post(new Runnable() {
				public void run() {
					activity.refreshTopView();
				}
			});
		}
	}
	
	@Override
	public void onDeleteCancel() {
		hideDeleteConfirm();
	}
	
	@Override
	public void onRefreshRequest() {
		refreshItemStatus(true);
	}

	/**
	 * Used by resumePendingBackup. It marks the run as started, loads saved state, redraws it
	 * through beginBackup, and then replays each category's saved result with loadCategoryInfo.
	 */
	private void startBackupFlow() {
		isBackingUp = true;
		clearFragmentSelection();
		refreshBottomButton();
		
		showBackupButton(true);
		
		loadSavedState();
		beginBackup();
		
		loadCategoryInfo();
	}

	/**
	 * Clears the result lists and asks the engine to fill a CategoryInfo for every category id
	 * except 15. State 1 records its counts and updates its grid item; state 2 only scrolls to the
	 * item. Other states are ignored.
	 */
	private void loadCategoryInfo() {
		doneItems.clear();
		pendingItems.clear();
		failedItems.clear();
		
		for (int i = 0; i < CategoryIds.IDS.length; ++i) {
		    final int id = CategoryIds.IDS[i];
		    if (id == 15) {
		        continue;
		    }
	        CategoryInfo ci = new CategoryInfo();
	        engine.setCategoryInfoB(id, ci);
	        final int ia = (int) ci.getErrorCount();
	        final int ic = (int) ci.getCount();
	        final long sa = ci.getSize();
	        final long sc = ci.getErrorSize();
	
	        switch (ci.getState()) {
	        case 1:
	        	engine.setCategoryInfo(id, ci);
	        	recordBackupResult(id, ia, ic, sa, sc);
	        	updateItemAt(id, ia);
	            break;
	
	        case 2:
	        	engine.setCategoryInfo(id, ci);
                scrollToItem(id);
	            break;
	        }
		}
	}

	/**
	 * Ends a run without showing the result page. Items are marked and the state is saved, then
	 * the top view is reset to the saved progress in state 11 and paging is unlocked. isStartAll
	 * stays true so the task can be continued.
	 */
	void finishBackup() {
		if (fragmentList != null) {
			for (int i = 0; i < fragmentList.size(); ++i) {
				MainBottomFragment fragment = fragmentList.get(i);
				if (null != fragment) {
					if (0 == i) {
						fragment.markItems(true);
					} else {
						fragment.markItems(true);
					}
				}
			}
		}
		
		isBackingUp = false;
		isStartAll = true;
		
		saveEngineState();
		topView.stopAnimation();
		topView.resetProgressView();
		topView.setStartProgress(startProgress);
		topView.setRunningProgress(startProgress);
		topView.setState(11);
		
		showBackupButton(true);
		clearFragmentSelection();
		pager.setShieldSlideStatus(false);
		refreshBottomButton();
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.refreshTopView();
			}
		});
	}
	
	/**
	 * Runs on the handler thread. Message codes choose dialogs, start-of-run redraws, per-item
	 * progress, pause and cancel handling, and the result page. Bundle keys like "totalCnt",
	 * "itemCnt" and "isBackup" carry the details.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bd = msg.getData();
		switch (msg.what) {
		// The dialog answer comes back through onDialogResult with the same action id, 1014 here
		// and 1022 below.
		case 14001: {
			Bundle dialogData = new Bundle();
			dialogData.putBoolean("isBackup", true);
			dispatchDialogAction(1014, dialogData);
			break;
		}

		case 14003: {
			Bundle dialogData = new Bundle();
			dialogData.putBoolean("isBackup", true);
			dispatchDialogAction(1022, dialogData);
			break;
		}

		case 16001:
			KLog.info(KLog.KLogFeature.backup, "================= backup begin =================");
			isPausing = false;
			if (null != bd) {
				// A missing "totalCnt" key gives -1, and the activity total is then left
				// unchanged.
				final int itemCount = bd.getInt("totalCnt", -1);
				if (-1 != itemCount && null != handler) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.setTotalCount(itemCount);
							activity.refreshTopView();
						}
					});
				}
			}
			
			//备份
			doneItems.clear();
			pendingItems.clear();
			failedItems.clear();
			beginBackup();
			if (isBackingUp != engine.isBackupActiveB()) {
				isBackingUp = !isBackingUp;
				refreshBottomButton();
			}
			break;
			
		case 16002:
			if (msg.arg1 == 0){
				KLog.info(KLog.KLogFeature.backup, "================= backup end =================");
			}
			else {
				String str = "================= backup end : code " + msg.arg1 + " =================";
				KLog.error(KLog.KLogFeature.backup, str);
			}
			
			KLog.debug(
               KLog.KLogFeature.backup,
               String.format(
                       "========backup end(主页此时前台) errCode:%s", 
                       msg.arg1));
			
			// Error type 512 only resets the flags and button; no result page is scheduled and no
			// state is saved here.
			if (512 == ErrorCodes.getErrorType(msg.arg1)) {
				KLog.debug(
				        KLog.KLogFeature.backup, 
				        String.format(
				                "========backup end --- user pause"));
				
				//取消备份时均无需显示结果页
                isBackingUp = false;
                isStartAll = true;
                clearFragmentSelection();
                pager.setShieldSlideStatus(false);
                refreshBottomButton();
				break;
			}else {
				int taskStatus = engine.getTaskCountA();
				
	            KLog.debug(
	                   KLog.KLogFeature.backup, 
	                   String.format(
	                           "========backup end --- TaskStatus:" + taskStatus));
	            
				boolean isPaused = engine.isTaskPaused();
				// Read as (status neither 4 nor 1) or not paused. For example, status 3 shows the
				// result page, and status 4 while paused calls finishBackup instead.
				if (4 != taskStatus && taskStatus != 1
						|| !isPaused) {
					
					KLog.debug(
			                KLog.KLogFeature.backup, 
			                String.format(
			                        "========backup end --- 3备份结束,正常跳转结果页"));
					
					// The result page opens 500 ms later through 19002, carrying the same error
					// code in arg1.
					Message msg2 = Message.obtain();
					msg2.what = 19002;
					msg2.arg1 = msg.arg1;
					if(handler != null){
						handler.sendMessageDelayed(msg2, 500);
					}
				
					saveEngineState();
					
				} else {
					KLog.debug(
			                KLog.KLogFeature.backup, 
			                String.format(
			                        "========backup end --- 引擎处于等待重试状态,屏蔽一次跳备份结果页"));
					finishBackup();
				}
			}
			break;
			
		case 16003:
			// Looking up the category name is only for logging; a failed lookup leaves it null.
			int itemTypeStart = msg.arg1;
			String itemNameStart = null;
			try {
    			itemNameStart = KBackupApplication.instance.getString(
    					CategoryIds.NAME_RES_IDS.get(itemTypeStart));
			} catch (Exception e) {
			    if (null != e)
			        e.printStackTrace();
			} finally {
				KLog.info(KLog.KLogFeature.backup,
						String.format("backup %s(%s) begin", itemNameStart,
								msg.arg1));
			}
			
			// While pausing, start-of-item messages do not move the pager.
			if (!isPausing) {
				scrollToItem(msg.arg1);
			}
			break;

		case 16004:
			int itemTypeEnd = msg.arg1;

			int iErrCount = -1;
			int iCount = -1;
			long iErrSize = -1;
			long iSize = -1;
			// Without a bundle, counts and sizes stay at -1; with a bundle, missing keys read as
			// 0.
			if (null != bd) {
				iErrCount = bd.getInt("itemErr", 0);
				iCount = bd.getInt("itemCnt", 0);
				iSize = bd.getLong("itemSize", 0);
				iErrSize = bd.getLong("itemErrSize", 0);
			}
			
			String sItemNameEnd = null;
			try {
				sItemNameEnd = KBackupApplication.instance.getString(
						CategoryIds.NAME_RES_IDS.get(itemTypeEnd));
			} catch (Exception e) {
				if (null != e)
					e.printStackTrace();
			} finally {
				if (iErrCount > 0) {
					KLog.error(KLog.KLogFeature.backup, String.format(
							"backup %s(%s) end : error %s , total %s", sItemNameEnd,
							msg.arg1, iErrCount, iCount));
				} else {
					KLog.info(KLog.KLogFeature.backup, String.format(
							"backup %s(%s) end : total %s", sItemNameEnd,
							msg.arg1, iCount));
				}
			}
			
			// recordBackupResult ignores values that are not positive, so the -1 defaults add
			// nothing.
			if (!isPausing) {
				recordBackupResult(itemTypeEnd, iErrCount, iCount, iSize, iErrSize);
				updateItemAt(itemTypeEnd, iErrCount);
			}
			break;

		case 16005:
			// Same flip as in 16001, but the lists are cleared and the run redrawn only when the
			// engine reports a running backup.
			if (isBackingUp != engine.isBackupActiveB()) {
				isBackingUp = !isBackingUp;
				refreshBottomButton();
				
				if (isBackingUp) {
					//如果备份进行中 则重画备份队列
					doneItems.clear();
					pendingItems.clear();
					failedItems.clear();
					beginBackup();
				}
			}
			break;

		case 19002:
			onBackupResult(msg.arg1, true);
			break;

		case 19013:
			if (!isBackingUp) {
				doBackup();
			}
			break;
			
		// The launch dialog appears only if no cancel is in progress, the page is visible and no
		// other dialog is showing.
		case 23004:
			if (!isCanceling) {
				if (!isPageHidden() && !dialogMgr.isShowing()) {
					Bundle dialogData = new Bundle();
					dialogData.putBoolean("isBackup", true);
					dialogMgr.showDialog(1023, dialogData);
				}
			}
			break;

		case 50001:
			if (null != bd) {
				boolean isBackup = bd.getBoolean("isBackup", false);
				if (!isBackup) {
				}
			}
			break;

		case 50002:
			if (null != bd) {
				boolean isBackup = bd.getBoolean("isBackup", false);
				if (!isBackup) {
				}
			}
			break;

		// Pause and paused messages act only when the bundle marks them as backup events.
		case 50003:
			if (null != bd) {
				boolean isBackup = bd.getBoolean("isBackup", false);
				if (isBackup) {
					KLog.info(KLog.KLogFeature.backup, "backup pausing");
					onBackupPausing();
				}
			}
			break;

		case 50004:
			if (null != bd) {
				boolean isBackup = bd.getBoolean("isBackup", false);
				if (isBackup) {
					KLog.info(KLog.KLogFeature.backup, "backup paused");
					onBackupPaused();
				}
			}
			break;

		case 50005:
			KLog.info(KLog.KLogFeature.backup, "backup canceling");
			onBackupCancelling();
			break;

		case 50006:
			KLog.info(KLog.KLogFeature.backup, "backup canceled");
			onBackupCancelled();
			// Calls setHandler again with the same handler after the cancel has been handled.
			setHandler(handler);
			break;

		default:
			break;
		}
	}

	/**
	 * If the top view is not in state 1, the page is reset at once. Otherwise isCanceling is set
	 * and the top view only shows stopping. In both cases the button is refreshed and item data
	 * reloaded.
	 */
	void onBackupCancelling() {
		isStartAll = false;
		
		if (1 != topView.getState()) {
			topView.setState(0);
			showBackupButton(false);
			resetFragmentState();
		} else {
			isCanceling = true;
			topView.setStopping();
		}
		
		refreshBottomButton();
		refreshItemStatus(true);
	}

	/**
	 * Unlike onBackupCancelling, paging and click handling are always restored here; isCanceling
	 * is not cleared.
	 */
	void onBackupCancelled() {
		isStartAll = false;
		
		if (1 != topView.getState()) {
			topView.setState(0);
			showBackupButton(false);
		}
		
		pager.setShieldSlideStatus(false);
		resetFragmentState();
		refreshBottomButton();
		refreshItemStatus(true);
	}

	/**
	 * Successful totals merge into doneItems and error totals into pendingItems, each only when
	 * its count is positive. For example, count 40 and error count 2 for one category add an entry
	 * to both lists.
	 */
	private void recordBackupResult(int categoryId, int errCount, int itemCount, long itemSize, long errSize) {
		// 1.performance - the count of successful items 
		// 2.performance - the size of successful items
		if (itemCount > 0) {
			OperateDoneItem item = new OperateDoneItem();
			item.id = categoryId;
			item.count = itemCount;
			item.size = itemSize;
			addItem(doneItems, item);
		}

		// 3.failure - the count of failed items
		// 4.failure - the size of failed items
		if (errCount > 0) {
			OperateDoneItem item = new OperateDoneItem();
			item.id = categoryId;
			item.count = errCount;
			item.size = errSize;
			addItem(pendingItems, item);
		}
	}
	
	/**
	 * Receives answers from dialogs opened by this controller. 1014 stops the running task, 1022
	 * and 1023 open the backup screen, and 1034 deletes the item whose id the dialog returns; an
	 * item id of 0 is ignored.
	 */
	@Override
	public void onDialogResult(int actionId, Bundle bundle) {
		switch (actionId) {
		//取消
		case 1014:
			topView.setStopping();
			engine.getTaskStatus();
			break;
		case 1022:
			startBackupEngine();
			break;
		case 1023:
			isLaunchingBackup = true;
			activity.launchBackup();
			break;
		case 1034:
			if (bundle != null) {
                int itemId = bundle.getInt("itemId", 0);
                
                if (0 != itemId) {
                	onItemDeleted(itemId);
                }
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDialogDismiss(int actionId, Bundle bundle) {
		switch (actionId) {
		case 1022:
			com.drarivik.kbackup.BmKInfoc.BackPressReporter.getInstance().reportDialog((byte)3);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a pending entry, with the engine's count and size, for every selected and enabled
	 * category found in neither doneItems nor pendingItems. For example, selected ids 3 and 7 with
	 * only 3 in doneItems add an entry for 7.
	 */
	private void fillMissingItems() {
		if (doneItems == null || selectedIds == null) {
			return;
		}

		if (pendingItems == null) {
			pendingItems = new ArrayList<OperateDoneItem>();
		}
		
		for (int i = 0; i < selectedIds.size(); ++i) {
			final int id = selectedIds.get(i);
			
			if (!engine.isCategoryEnabled(id)) {
				continue;
			}
			
			boolean found = false;
			for (int j = 0; j < doneItems.size(); ++j) {
				if (id == doneItems.get(j).id) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				found = false;
				for (int j = 0; j < pendingItems.size(); ++j) {
					if (id == pendingItems.get(j).id) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					OperateDoneItem item = new OperateDoneItem();
					item.id = id;
					// stats[0] is used as the item count and stats[1] as its size, the same pair
					// doBackup sums.
					long[] stats = engine.getStatsPair(id);
					item.count = (int)stats[0];
					item.size = stats[1];
					pendingItems.add(item);
				}
			}
		}
	}

	/**
	 * Puts the page into running mode: the top view starts at startProgress in state 1, the
	 * running button is shown and clicks are disabled. selectedIds is re-captured, paging is
	 * locked, and the backup handler is registered last.
	 */
	public void beginBackup() {
		isBackingUp = true;
		
		// 进度条 - 相位 - 复位进度
		topView.setStartProgress(startProgress);
		topView.setState(1);
		
		showBackupButton(true);
		
		clearFragmentSelection();
		
		selectedIds.clear();
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); ++i) {
				GridItemInfo item = itemList.get(i);
				if (item.tips > 0) {
					selectedIds.add(item.id);
				}
			}
		}
		
		pager.setShieldSlideStatus(true);
		refreshFragments();
		
		setBackupHandler(handler);
	}
	
	/**
	 * Drops an empty last page first. The first page then gets resetSelectionState and every other
	 * page gets resetSelection.
	 */
	private void refreshFragments() {
		removeEmptyFragment();
		
		if (fragmentList != null) {
			for (int i = 0; i < fragmentList.size(); ++i) {
				MainBottomFragment fragment = fragmentList.get(i);
				if (null != fragment) {
					if (0 == i) {
						fragment.resetSelectionState();
					} else {
						fragment.resetSelection();
					}
				}
			}
		}
	}
	
	/**
	 * Applies only when there are at least two pages. If the last page's adapter is empty, the
	 * last entry of itemList and the last fragment are removed, and a new adapter is installed.
	 */
	private void removeEmptyFragment() {
		if (fragmentList != null) {
			final int totalPageCount = fragmentList.size();
			if (totalPageCount > 1) {
	            final int lastPageNumber = totalPageCount - 1;
	            MainBottomFragment fragment = fragmentList.get(lastPageNumber);
	            
	            if (fragment.isAdapterEmpty()) {
	                itemList.remove(itemList.size() - 1);
	                fragmentList.remove(lastPageNumber);
	                refreshPagerAdapter();
	            }
	        }
		}
	}

	/**
	 * Returns false when the last item is already the id 0 placeholder; it only makes that
	 * placeholder fully visible, with visible 3. Otherwise it adds a placeholder unless isStartAll
	 * is set, rebuilds fragments and adapter, and returns true. Null lists are created first.
	 */
	private boolean ensureTrailingItem() {
		if (null == itemList) {
	        itemList = new ArrayList<GridItemInfo>();
	    }
	    if (null == fragmentList) {
	        fragmentList = new ArrayList<MainBottomFragment>();
	    }

	    boolean addedButton = false;
	    final int nLast = itemList.size();
	    if (nLast > 0) {
	        GridItemInfo lastItem = itemList.get(nLast - 1);
	        if (0 == lastItem.id) {
	            lastItem.visible = 3;
	            addedButton = true;
	        }
	    }

	    if (addedButton) {
	        return false;
	    }

	    if (!isStartAll) {
	        // trailing placeholder item with id 0
	        GridItemInfo newItem = new GridItemInfo();
	        newItem.id = 0;
	        itemList.add(newItem);
	    }

	    buildFragments();
	    refreshPagerAdapter();

	    return true;
	}

	/**
	 * Sets isPausing so per-item messages stop updating the grid. It then starts a refresh on
	 * every page, saves item state and progress, and puts the top view into state 10.
	 */
	void onBackupPausing() {
	    isPausing = true;

	    if (fragmentList != null) {
	    	for (int i = 0; i < fragmentList.size(); ++i) {
				MainBottomFragment fragment = fragmentList.get(i);
				if (null != fragment) {
					if (0 == i) {
						fragment.beginRefresh();
					} else {
						fragment.beginRefresh();
					}
				}
			}
	    }
	    
	    saveEngineState();
	    topView.setState(10);
	    clearFragmentSelection();
	}

	/**
	 * Saves the current progress, then switches to the continue mode: isStartAll is set, saved
	 * item state is reloaded, and items are refreshed from it.
	 */
	void onBackupPaused() {
		topView.setState(11);
	    startProgress = topView.getCurrentProgress();
	    ItemStateCache.saveProgress(true, startProgress);
	    handler.post(new Runnable() {
			public void run() {
				activity.refreshTopView();
			}
		});
	    
	    isBackingUp = false;
	    isStartAll = true;
	    
	    loadSavedState();
	    clearFragmentSelection();
	    pager.setShieldSlideStatus(false);
	    
	    topView.setState(11);
	    refreshBottomButton();
	    refreshItemStatus(true);
	}

	/**
	 * Hands the finished run to the done page. Click handling is restored 500 ms later if the
	 * activity is still alive. The consecutive-day counter in AppSettings is updated first, and
	 * missing selected categories are added when the error type is 1.
	 */
	private void onBackupResult(final int errorCode, boolean shouldShow) {	
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (!activity.isFinishing()) {
							pager.setClickable(true);
							resetFragmentState();
						}
					} catch (Exception e) {
					}
				}
			}, 500);
		}

		if (null != fragmentList) {
	        for (int i = 0; i < fragmentList.size(); ++i) {
	            MainBottomFragment fragment = fragmentList.get(i);
	            if (null != fragment) {
	                fragment.markItems(false);
	            }
	        }
	    }
		
		isBackingUp = false;
		if (shouldShow) {
			AppSettings settings = AppSettings.getInstance(KBackupApplication.instance);
			boolean isActionCardEnabled;
			boolean isEvaation;
	
			if (!settings.isEvaluationCanceled()) {
				long remember = settings.getLastBackupTime();
				// Both times are turned into whole days since the epoch, dividing by 86,400,000
				// ms. For example, a last backup on day 19000 and now on day 19001 differ by 1, so
				// the count is increased.
				long dSecFirst = remember / (1000 * 60 * 60 * 24);
				long dSecNow = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
	
				// The stored time is updated only after the old value was read, so the comparison
				// uses the previous backup time.
				settings.updateLastBackupTime();
	
				if (dSecNow == dSecFirst) {
					if (0 == settings.getBackupDayCount()) {
						settings.setBackupDayCount(1);
					}
				}
				else if ((dSecNow - dSecFirst) <= 1) {
					settings.increaseBackupDayCount();
				}
				else {
					settings.setBackupDayCount(0);
				}
	
				// The action card is enabled from three counted days on.
				if (settings.getBackupDayCount() >= 3) {
					isActionCardEnabled = true;
				}
				else {
					isActionCardEnabled = false;
				}
	
				isEvaation = true;
			}
			else {
				settings.setBackupDayCount(0);
				isActionCardEnabled = false;
				isEvaation = false;
			}
			
			boolean isBackupAllowed = isBackupAllowed();
			
			if (1 == ErrorCodes.getErrorType(errorCode)) {
				fillMissingItems();
			}
			
			DoneCardListStatusManager status = new DoneCardListStatusManager(
					1, isBackupAllowed, 
					isEvaation, isActionCardEnabled,
					errorCode);
			
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("OprerateDoneInfo", status);
			activity.showDonePage(1, mBundle);
		}
	}

	/**
	 * Finds the item's page and slot, moves the pager there if needed, and marks the slot as
	 * loading. The color the fragment returns is copied into itemList at the flat index, so later
	 * snapshots see it. Paging stays locked afterwards, and an unknown id changes nothing else.
	 */
	public void scrollToItem(int id) {
		pager.setShieldSlideStatus(true);
		
		ItemLocator locator = new ItemLocator(this);
		if (locator.locate(id)) {
			currentItemId = id;
			currentFragment = fragmentList.get(locator.pageIndex);

			final int pageNum = pager.getCurrentItem();
			if (locator.pageIndex != pageNum) {
				pager.setCurrentItem(locator.pageIndex, true);
			}

			if (null != currentFragment) {
				GridItemInfo fi = currentFragment.markItemLoading(locator.pageItemIndex);
				if (null != fi) {
					itemList.get(locator.flatIndex).color = fi.color;
				}
			}
		}
	}

	/**
	 * Lets the fragment apply the error count to the item's slot and copies the returned color and
	 * tips back into itemList. Unlike scrollToItem, it neither changes page nor sets
	 * currentItemId.
	 */
	public void updateItemAt(int id, int errCount) {
		pager.setShieldSlideStatus(true);
		
		ItemLocator locator = new ItemLocator(this);
		if (locator.locate(id)) {
			currentFragment = fragmentList.get(locator.pageIndex);
			if (null != currentFragment) {
				GridItemInfo fi = currentFragment.updateItemProgress(locator.pageItemIndex, errCount);
				if (null != fi) {
					GridItemInfo item = itemList.get(locator.flatIndex);
					item.color = fi.color;
					item.tips = fi.tips;
				}
			}
		}
	}

	/**
	 * The tag records which face the button shows: 1 for a running backup, 2 for a continuable
	 * one, 3 for quick backup. Any active sync forces face 3. onQuickBackupClick relies on tag 3.
	 */
	private void refreshBottomButton() {
		if (isBackingUp && !engine.isSyncActive(false)) {
			mainBottomBtn.setBackgroundResource(R.drawable.bottom_big_white_button_selector);
			mainBottomBtn.setTag(Integer.valueOf(1));
			mainBottomBtn.setTextColor(activity.getResources().getColor(R.color.black));
			mainBottomBtn.setText(R.string.str_async_view_title);
		} else {
			if (isStartAll && !engine.isSyncActive(false)) {
				mainBottomBtn.setBackgroundResource(R.drawable.bottom_big_white_button_selector);
				mainBottomBtn.setTag(Integer.valueOf(2));
				mainBottomBtn.setTextColor(activity.getResources().getColor(R.color.black));
				mainBottomBtn.setText(R.string.str_async_view_menu_start_all);
			} else {
				mainBottomBtn.setBackgroundResource(R.drawable.bottom_big_blue_button_selector);
				mainBottomBtn.setTag(Integer.valueOf(3));
				mainBottomBtn.setTextColor(activity.getResources().getColor(R.color.white));
				mainBottomBtn.setText(R.string.async_warnning_quick_backup_btn);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return handleBottomClick();
	}
	
	@Override
	public boolean isBackupInProgress() {
		return isBackingUp;
	}

	/**
	 * The main button defers to the activity. The first sub button stops the task, and the second
	 * opens the backup screen. The user icon switches tabs only when no backup is active, guarded
	 * against double taps.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 一键备份
		case R.id.btn_main_bottom_btn:
			if (activity != null) {
				activity.onMainButtonClick();
			}
			break;

		// 暂停备份
		case R.id.btn_sub_bottom_btn1:
			// Sets isCanceling so the 23004 message will not show its dialog while stopping.
			isCanceling = true;
			topView.setStopping();
			engine.getTaskStatus();
			break;

		case R.id.btn_sub_bottom_btn2:
			isLaunchingBackup = true;
			activity.launchBackup();
			break;

		// 删除确定
		case R.id.btn_bottom_delete_confirm:
			setSelectionMode(false);
			break;

		case R.id.back_action_layout:
			com.drarivik.kbackup.BmKInfoc.BackPressReporter.getInstance().reportBack((byte)0);
			handleBottomClick();
			break;

		case R.id.iv_user_icon:
			if (engine.isBackupActiveB()) {
				Toast.makeText(activity, R.string.toast_warnning_backuping_noshowcloud, Toast.LENGTH_SHORT).show();
			} else {
				if (clickGuard.acquire()) {
	                try {
	                    activity.switchTab(2);
	                    com.drarivik.kbackup.BmKInfoc.HomePageReporter.getInstance().reportClick((byte)1);
	                } finally {
	                    if (handler != null)
	                        handler.postDelayed(new Runnable() {
	                            @Override
	                            public void run() {
	                                clickGuard.release();
	                            }
	                        }, 500);
	                }
	            }
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Proceeds only when the button shows the quick-backup face (tag 3) and the dialog helper's
	 * pre-check passes. A missing button or tag returns silently.
	 */
	public void onQuickBackupClick() {
		if (null == mainBottomBtn || null == mainBottomBtn.getTag() 
				|| 3 != ((Integer) mainBottomBtn.getTag()).intValue() || !helper.checkBeforeBackup()) {
			return;
		}
		
		startQuickBackup();
	}
	
	/**
	 * Starts a backup only when the task is paused or has no flag, and the network is available;
	 * otherwise a toast explains. The click reports and the quick-backup tip reset run whatever
	 * the outcome.
	 */
	private void startQuickBackup() {
		if (clickGuard.acquire()) {
			try {
				isCanceling = false;

				if (engine.isTaskPaused() || engine.getTaskFlag() == 0) {
					if (!DeviceUtils.isNetworkAvailable(activity)) {
						ToastUtils.show(activity, R.string.toast_no_network_to_operate);
					} else {
						doBackup();
					}
				} else {
					Toast.makeText(activity, R.string.toast_can_not_backup, Toast.LENGTH_SHORT).show();
				}

				com.drarivik.kbackup.BmKInfoc.BackupActionReporter.getInstance().reportAction(1);
				com.drarivik.kbackup.BmKInfoc.HomePageReporter.getInstance().reportClick((byte) 0);
				BackupController.getInstance(KBackupApplication.instance).setShowQuickBackupTip(false);
				
			} finally {
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clickGuard.release();
						}
					}, 500);
				}
			}
		}
	}
	
	@Override
	public void resumePendingBackup() {
		if (isPendingBackup) {
			isPendingBackup = false;
			startBackupFlow();
		}
	}
	
	/**
	 * Acts only when the wanted mode differs from the current one. It animates the bottom views,
	 * stores the mode on the fragment class and tells every page to redraw.
	 */
	@Override
	public void setSelectionMode(boolean enabled) {
		if (fragmentList == null) {
			return;
		}
		
		if (enabled != MainBottomFragment.isSelectionShielded()) {
	        //设置选中灰色背景时的按钮动画
	        swapBottomViews(enabled);

	        MainBottomFragment.setSelectionShielded(enabled);

	        for (int i = 0; i < fragmentList.size(); ++i) {
	            fragmentList.get(i).notifyAdapterChanged();
	        }
	    }
	}
	
	@Override
	public void exitSelectionMode() {
		setSelectionMode(false);
	}
	
	/**
	 * Always inverts the current selection mode, with the same animation and redraw as
	 * setSelectionMode.
	 */
	@Override
	public void toggleSelectAll() {
		if (fragmentList == null) {
			return;
		}
		
		boolean isShowSelectItemBar = !MainBottomFragment.isSelectionShielded();

	    //设置选中灰色背景时的按钮动画
	    swapBottomViews(isShowSelectItemBar);
	    MainBottomFragment.setSelectionShielded(isShowSelectItemBar);
	    for (int i = 0; i < fragmentList.size(); ++i) {
	        fragmentList.get(i).notifyAdapterChanged();
	    }
	}

	/**
	 * Maps a page and slot to the flat index, with six items per page; for example, page 1,
	 * position 2 is item 8. An index out of range or the placeholder gives id 0, and no dialog
	 * opens.
	 */
	@Override
	public void onGridItemClick(int page, int position) {
		int itemPosition = page * 6 + position;
		GridItemInfo itemInfo = null;
		try {
		    itemInfo = itemList.get(itemPosition);
		} catch (Exception e) {
		}

		int itemId = null != itemInfo ? itemInfo.id : 0;

        if (0 != itemId) {
            final Bundle dialogData = new Bundle();
            dialogData.putInt("itemId", itemId);

            // The dialog is posted instead of shown at once, so it appears after the click has
            // been handled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDialogAction(1034, dialogData);
                }
            });
        }
	}
	
	final void dispatchDialogAction(int actionId, Bundle bundle) {
		if (null != dialogMgr) {
			dialogMgr.showDialog(actionId, bundle);
		}
	}

	/**
	 * Only shown and enabled categories are handled. The item's slot animates, the category is
	 * marked as not shown and engine task type 1 is started. After the animation, plus 50 ms, the
	 * grid is rebuilt and the pager returns to a valid page.
	 */
	void onItemDeleted(int itemId) {

		if (BackupItemDefine.isItemShown(itemId) && engine.isCategoryEnabled(itemId)) {
	
			ItemLocator locator = new ItemLocator(this);
			if (locator.locate(itemId)) {
				MainBottomFragment fragment = fragmentList.get(locator.pageIndex);
				fragment.startItemAnimation(locator.pageItemIndex);
				
				if (null != handler) {
					BackupItemDefine.setItemShown(itemId, false);
					KEngineWrapper.getInstance().startTaskByType(1);
					
					handler.postDelayed(new Runnable() {
						public void run() {
							int pageNum = currentPage;
							reloadBottomItems(false);
	
							boolean pageOk = false;
							// If the old page no longer exists, the last page is used instead, or
							// 0 when there are none.
							if (pageNum < fragmentList.size()) {
								pageOk = true;
							}
							if (!pageOk) {
								pageNum = fragmentList.size() - 1;
								if (pageNum < 0) {
									pageNum = 0;
								}
							}
	
							//处理动画播放完后，最后一个item是否确保退出页面
							boolean isExitSelection = false;
							
							// Recomputes the page count from itemList. For example, 7 items give 1
							// full page plus a remainder of 1, so 2 pages; if the last page is
							// current, the pager steps back to page 0. With a single item on a
							// single page, selection mode is left.
							int fragmentCount = itemList.size() / 6;
	
							int fragmentItemCount = itemList.size() - fragmentCount * 6;
							
							if (fragmentItemCount > 0) {
								fragmentCount++;
							}
							
							if (fragmentCount > 0 && 1 == fragmentItemCount) {
								if (1 == fragmentCount) {
									//只有一页时，确保删除页最后一个删除时，退出页面
									isExitSelection = true;
								} else if (pageNum == fragmentCount - 1) {
									//当前页为最后一页时，播放动画后退回到上一个页面
									pageNum -= 1;
								}
							}

							if (isExitSelection) {
								setSelectionMode(false);
							}

							pager.setCurrentItem(pageNum);
							currentPage = pageNum;
						}
					}, MainBottomFragment.longAnimDuration + 50);
				}
			}
		}
	}

	/**
	 * Checks that something can be backed up, then checks the account quota, then starts the
	 * engine path that matches the task count A value. Each failed check shows a toast or sends a
	 * message and stops there.
	 */
	private void doBackup() {
		if (null == itemList) {
	        return;
	    }

	    // The toasts are tried in order: no usable pages, a category missing from the grid, a
	    // category with data but no tips, and finally empty data.
	    if (!hasSelectedItem()) {
	        if (hasNoFragments()) {
	            ToastUtils.show(activity, R.string.toast_backup_item_unselected);
	        } else if (hasUnselectedCategory()) {
	            ToastUtils.show(activity, R.string.toast_backup_data_item_unselected);
	        } else if (hasUnselectedData()) {
	            ToastUtils.show(activity, R.string.toast_backup_data_unselected);
	        } else {
	            ToastUtils.show(activity, R.string.toast_backup_data_empty);
	        }
	        return;
	    }
	    
	    final long quota = AccountStore.getInstance(KBackupApplication.instance).getQuota();
	   
	    long totalSize = 0;
	    int maxId = 0;
	    long maxSize = 0;

	    if (null != itemList && itemList.size() != 0) {
	        for (int i = 0; i < itemList.size(); ++i) {
	        	GridItemInfo itemInfo = itemList.get(i);
	        	if (0 != itemInfo.id && itemInfo.tips > 0) {
	        		long[] stats = engine.getStatsPair(itemInfo.id);
	            	long size = stats[1];
	            	
	            	totalSize += size;
	            	
	                if (maxSize < size) {
	                    maxSize = size;
	                    maxId = itemInfo.id;
	                }
	            }
	        }
	    } else {
	        maxId = 0;
	    }

	    // Sums stats[1] over items with tips and remembers the largest one. For example, sizes 300
	    // and 500 against a quota of 700 total 800, so message 7014 is sent with the id of the 500
	    // item.
	    if (totalSize > quota) {
	        Message msg = Message.obtain();
	        msg.what = 7014;
	        msg.arg1 = maxId;
	        if (null != handler) {
	            handler.sendMessage(msg);
	        }
	        return;
	    }
	    
	    boolean logEnabled = AppSettings.getInstance(activity).isBackupLogEnabled();
	    com.drarivik.kbackup.BmKInfoc.BackupActionReporter.getInstance().reportLogSwitch(logEnabled);
	    
	    // Values -1, 0 and 3 start a new backup, 2 starts with the task flag and 4 starts photo
	    // sync; any other value starts nothing.
	    int status = engine.getTaskCountA();
	    switch(status) {
	    case -1:
	    case 0:
	    case 3:
	    	engine.startBackup(true);
	    	break;
	    case 2:	        	
	    	engine.startTaskFlag(true);
	    	break;
	    case 4:
	    	engine.startPhotoSync(false);
	    	break;
	    default:
	    	break;
	    }
	}

	/**
	 * Only the true case changes the button, to tag 1, and shows the notice; it also makes the top
	 * text view clickable through this controller. False only hides the notice, and isBackupReady
	 * is never set back to false here.
	 */
	private void showBackupButton(boolean isBackupReady) {
		if (isBackupReady) {
			this.isBackupReady = isBackupReady;
			mainBottomBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bottom_big_white_button_selector));
			mainBottomBtn.setTextColor(activity.getResources().getColor(R.color.black));
			mainBottomBtn.setTag(Integer.valueOf(1));
			mainBottomBtn.setText(R.string.str_async_view_title);
			activity.showBackupNotice(R.string.async_alerm_dlg_msg_backup);
			topActionView.setOnClickListener(this);
		}
		else {
			activity.hideBackupNotice();
		}
	}

	private DialogHelper helper;

	/**
	 * Drops the saved item states and sets the start progress to 0, both locally and in the top
	 * view.
	 */
	void resetProgress() {
		itemStates = null;
		startProgress = 0;
		topView.setStartProgress(startProgress);
	}

	private boolean hasSelectedItem() {
		if (itemList == null || itemList.size() == 0) {
			return false;
		}
		for (int i = 0; i < itemList.size(); ++i) {
			GridItemInfo item = itemList.get(i);
			if ((item.id != 0) && (item.tips > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads fragmentList without a null check, so it must have been built first. A single page
	 * counts as no fragments when its adapter is empty.
	 */
	private boolean hasNoFragments() {
		int count = fragmentList.size();
		if (count == 0) {
			return true;
		}
		else if (count == 1) {
			MainBottomFragment fragment = fragmentList.get(0);
			return fragment.isAdapterEmpty();
		}
		else {
			return false;
		}
	}

	/**
	 * True when any category id except 15 has no item in the grid; an empty grid also counts.
	 */
	private boolean hasUnselectedCategory() {
		if (itemList == null || itemList.size() <= 0) {
			return true;
		}
		
		for (int i = 0; i < CategoryIds.IDS.length; ++i) {
		    final int id = CategoryIds.IDS[i];
		    if (id == 15) {
		        continue;
		    }
		    boolean found = false;
		    for (int j = 0; j < itemList.size(); ++j) {
		    	if (itemList.get(j).id == id) {
		    		found = true;
		    		break;
		    	}
		    }
		    if (!found) {
		    	return true;
		    }
		}
		return false;
	}

	/**
	 * True when a grid item has no tips but the engine still reports data of that type. A list of
	 * one item or fewer counts as true.
	 */
	private boolean hasUnselectedData() {
		if (itemList == null || itemList.size() <= 1) {
			return true;
		}
		for (int i = 0; i < itemList.size(); ++i) {
			GridItemInfo item = itemList.get(i);
			if ((item.id != 0) && (item.tips == 0)) {
				if (engine.getDataCountByType(item.id) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	private View bottomBtnLayout;
	private View bottomBtnSubLayout;
	private View deleteConfirmLayout;
	private View sepLine;
	private ShowAnimationListener showListener;
	private DismissAnimationListener dismissListener;
	private HideAnimationListener hideListener;

	/**
	 * Enabling selection pairs the button layout as shownView with the delete confirm layout as
	 * hiddenView; disabling pairs them the other way round. It then starts the fade with
	 * showListener attached.
	 */
	private void swapBottomViews(boolean isShowSelectItemBar) {
		if (isShowSelectItemBar) {
			shownView = bottomBtnLayout;
			hiddenView = deleteConfirmLayout;
		}
		else {
			shownView = deleteConfirmLayout;
			hiddenView = bottomBtnLayout;
		}
		animateShowBottom();
	}

	/**
	 * Acts only while the delete confirm layout is visible. It restores the button layout and, if
	 * selection mode was on, turns it off and redraws every page.
	 */
	private void hideDeleteConfirm() {
		if (deleteConfirmLayout.getVisibility() == View.VISIBLE) {
			deleteConfirmLayout.setVisibility(View.INVISIBLE);
			bottomBtnLayout.setVisibility(View.VISIBLE);
			if (fragmentList != null && MainBottomFragment.isSelectionShielded()) {
				MainBottomFragment.setSelectionShielded(false);
				for (int i = 0; i < fragmentList.size(); ++i) {
				    fragmentList.get(i).notifyAdapterChanged();
				}
			}
		}
	}

	private void animateShowBottom() {
		Animation anim = animationHelper.fadeIn(0.0f, 1.0f, true);
		anim.setAnimationListener(showListener);
		shownView.startAnimation(anim);
	}

	/**
	 * No listener is attached to this fade-out.
	 */
	final void animateHideBottom() {
		Animation anim = animationHelper.fadeOut(1.0f, 0.0f, true);
		hiddenView.startAnimation(anim);
	}

	/**
	 * Ends the switch with shownView gone and hiddenView visible; enabling selection therefore
	 * leaves the delete confirm layout on screen. The separator line shows only while a backup is
	 * running.
	 */
	final void finishSwitchAnim() {
		shownView.setVisibility(View.GONE);
		hiddenView.setVisibility(View.VISIBLE);
		if (isBackingUp) {
			sepLine.setVisibility(View.VISIBLE);
		}
		else {
			sepLine.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Order matters: items are copied into itemStates before they are saved, and progress is read
	 * from the top view right before it is saved.
	 */
	void saveEngineState() {
	    //缓存当前条目的状态
	    snapshotItems();
	    ItemStateCache.saveItemStates(true, itemStates);
	    startProgress = topView.getCurrentProgress();
	    ItemStateCache.saveProgress(true, startProgress);
	}

	/**
	 * Rebuilds itemStates from every item in itemList, the placeholder included. An empty list
	 * also clears the stored states.
	 */
	void snapshotItems() {
	    if (itemList == null) {
	        return;
	    }

	    if (itemList == null || itemList.size() == 0) {
	        ItemStateCache.clearItemStates(true);
	    }

	    if (null == itemStates) {
	        itemStates = new SparseArray<ItemState>();
	    } else {
	        itemStates.clear();
	    }

	    for (GridItemInfo it : itemList) {
	        ItemState si = new ItemState();
	        si.id = it.id;
	        si.color = it.color;
	        si.tips = it.tips;
	        si.progress = it.progress;
	        itemStates.append(si.id, si);
	    }
	}

	/**
	 * A stored progress of 99 or more is not trusted, and the engine's status A is used instead.
	 */
	private void loadSavedState() {
	    itemStates = ItemStateCache.loadItemStates(true);
	    startProgress = ItemStateCache.loadProgress(true);
	    if (startProgress >= 99) {
	        startProgress = engine.getStatusA();
	    }
	}
	
	/**
	 * Reports dialog choice 2 and opens the backup screen, setting isLaunchingBackup first so the
	 * resulting onPause skips its page-leave report.
	 */
	private void startBackupEngine() {
		com.drarivik.kbackup.BmKInfoc.BackPressReporter.getInstance().reportDialog((byte)2);
		isLaunchingBackup = true;
		activity.launchBackup();
	}


}
