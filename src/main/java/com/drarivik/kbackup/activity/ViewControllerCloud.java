/*
 * Runs the cloud page of the main activity. The page is a list of backup categories that switches
 * between a browse list, a cloud-management list, a restore-selection list and a running or paused
 * restore view, with a bottom bar whose layouts slide in and out. The constructor inflates the
 * views, initContent wires the list, and onPageShown picks a view from the engine's task state and
 * the saved Bundle. During a restore, engine progress arrives as Handler messages in
 * handleStepMessage, which mark rows, drive a per-row progress ring and collect succeeded and
 * failed counts for the result page. Most methods branch on the integer currentMode, and
 * saveRestoreState and loadRestoreState persist a row snapshot and the top-view progress through
 * ItemStateHelper so a paused restore can be shown again.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.NumberUtils;
import com.drarivik.kbackup.BmKInfoc.BackgroundPopupReport;
import com.drarivik.kbackup.BmKInfoc.CloudPageClickStat;
import com.drarivik.kbackup.BmKInfoc.PayGwRetireInfoc;
import com.drarivik.kbackup.BmKInfoc.CloudStat;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.CategoryItem;
import com.drarivik.kbackup.adapter.CloudItemHolder;
import com.drarivik.kbackup.adapter.CloudItemListener;
import com.drarivik.kbackup.adapter.CloudListAdapter;
import com.drarivik.kbackup.aidl.CategoryInfo;
import com.drarivik.kbackup.anim.ListItemAnimator;
import com.drarivik.kbackup.animation.AnimationFactory;
import com.drarivik.kbackup.animation.HeightAnimator;
import com.drarivik.kbackup.animation.Rotate3dAnimation;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.ItemInfo;
import com.drarivik.kbackup.config.ItemStateHelper;
import com.drarivik.kbackup.define.BackupTypeNames;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.progress.HandlerProgress;
import com.drarivik.kbackup.ui.progress.ProgressAnimator;
import com.drarivik.kbackup.ui.progress.ProgressCallback;
import com.drarivik.kbackup.ui.util.DisplayUtils;
import com.drarivik.kbackup.ui.widget.MainTopView;
import com.drarivik.kbackup.ui.widget.NumberAnimTextView;
import com.drarivik.kbackup.ui.widget.RoundProgress;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.IntentUtil;
import com.drarivik.kbackup.utils.NetworkOperationChecker;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.account.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * A step hosted by MainActivity that handles clicks on its bottom buttons and title views and taps
 * on list rows. currentMode is -1 before any list is shown and after a restore ends.
 * showBackupList sets it to 0, showCloudManageList to 1 and showRestoreList to 2. It is 3 while a
 * restore runs, 4 while it is pausing, 5 once it is paused and 6 while the engine waits to retry.
 */
public class ViewControllerCloud extends BaseVerifyStep implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Inflated once from activity_cloud_bottom and returned by createView; initContent finds the
     * list and both headers inside it, so every show method depends on this view.
     */
    private View bottomView = null;

    /**
     * Bar holding the to-restore, cancel/restore and stop layouts; onContentAttached adds it to
     * the page root, and animateOut and restoreScrollPositions slide it out and back.
     */
    View bottomButtonView = null;

    /**
     * Shared header widget; this class pushes state codes and a start progress into it and reads
     * getCurrentProgress back whenever restore state is saved.
     */
    private MainTopView topView = null;

    private TextView titleText = null;

    private View actionButton = null;

    private View titleActionView = null;

    ListView listView;

    /**
     * Header shown only while choosing what to restore; its measured height sizes hideHeader, and
     * its centre is the pivot for rotateHeader.
     */
    View infoListHeader;

    /**
     * Spacer whose height is copied from infoListHeader and animated between zero and that height
     * when the page switches between the backup and restore lists.
     */
    View hideHeader;

    /**
     * Singleton that builds the category rows for each mode and holds their per-row state; each
     * mark call on it is followed by notifyDataSetChanged so the adapter redraws, and indexOfId
     * maps a category id to a list position.
     */
    CategoryManager cloudDataManager;

    private Semaphore restoreSemaphore = null;

    /**
     * Replaced on every mode switch; getMode() equal to 2 marks a restore list, which
     * setupListAdapter uses to pick the tall footer.
     */
    CloudListAdapter adapter;

    /**
     * Dialog helper from MainActivity; the dialog ids it shows here are handled in onDialogConfirm
     * and onDialogCancel.
     */
    BackupPromptDialogFragment dialogMgr = null;

    /**
     * Its checkOperationAllowed result gates the restore button before startRestore can run.
     */
    private NetworkOperationChecker dialogHelper;

    /**
     * Makes setupListAdapter create the two footer views only once, so later removeFooterView
     * calls are given the same instances that were added.
     */
    boolean footersAdded = false;

    /**
     * Spacer footer 105 dp high, used when the adapter is in restore mode 2.
     */
    View tallFooterView = null;

    /**
     * Spacer footer 75 dp high, used for every other adapter mode.
     */
    View shortFooterView = null;

    /**
     * Progress ring of the row now being restored, taken from that row's visible child view; it is
     * null when the row is scrolled off screen, and then no animator runs.
     */
    private RoundProgress roundProgress = null;

    /**
     * Row whose progress field is updated along with roundProgress in message 10004, so
     * snapshotItems saves the latest value.
     */
    CategoryItem currentItem = null;

    /**
     * At most one animator exists: every place that starts, ends or aborts an item stops it and
     * sets it to null before anything else.
     */
    private ProgressAnimator progressAnimator = null;

    /**
     * Posts message 10004 with the category to the handler each time the animator ticks.
     */
    private ProgressCallback progressCallback = null;

    /**
     * This and the two scroll fields below are written only when list scrolling comes to rest.
     */
    int savedFirstPosition = 0;

    int savedScrollX = 0;

    int savedScrollY = 0;

    int currentMode = -1;

    /**
     * Set together with hidingView before startShowingAnimation: the slide-to animation plays on
     * this view, and swapBottomViews makes it GONE while hidingView becomes VISIBLE.
     */
    private View showingView = null;

    private View hidingView = null;

    HeightAnimator animationHelper;

    ListItemAnimator listAnimator;

    /**
     * Each RetryStats is reused as a result record: retryCount holds the category id, maxRetries
     * the item count and lastRetryTime the byte size of succeeded items.
     */
    List<RetryStats> restoredItems = new ArrayList<RetryStats>();

    /**
     * Same layout as restoredItems, but counts and sizes of failed items; collectUnrestoredItems
     * adds selected categories that reported nothing.
     */
    List<RetryStats> failedItems = new ArrayList<RetryStats>();

    /**
     * Category ids that cloudDataManager reports when a restore starts; used after the restore to
     * find categories with no result.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    Button toRestoreButton;

    Button cancelButton;

    Button restoreButton;

    /**
     * Its Integer tag picks the click action: 1 goes back to the browse list, 2 opens the async
     * detail screen, 3 resumes the engine task.
     */
    Button stopButton;

    /**
     * True when the shown Bundle held keys starting with "itemId--"; restoreScrollPositions then
     * replays add-count animations from savedItemCounts.
     */
    private boolean hasItemIds = false;

    /**
     * Category id mapped to the count read from the Bundle by readItemCounts.
     */
    private SparseIntArray savedItemCounts = null;

    /**
     * False when the restore list has no supported rows. In that case the stop layout, showing a
     * Back button, takes the place of the cancel/restore layout, and the animations and
     * showBackupList choose which layout to move from this flag.
     */
    private boolean useStopButton = true;

    // restore state kept across re-creation of the page
    private boolean restoreRunning = false;

    /**
     * Snapshot of rows keyed by category, filled by snapshotItems or ItemStateHelper.loadItems and
     * used to rebuild a paused or running restore list; null after resetRestoreState.
     */
    private SparseArray<ItemInfo> savedItems = null;

    /**
     * Top-view progress carried across pause and page re-creation; values above 98 are reset by
     * loadRestoreState and onRestoreBegin.
     */
    private int savedProgress = 0;

    /**
     * Set when a pause begins and cleared by message 17001; while it is set, item begin messages
     * leave rows untouched and item end messages only stop the animator.
     */
    private boolean restoreAborted = false;

    /**
     * Main-thread handler; this class also posts its own follow-up messages to it (10004, 13004 to
     * 13009, 14003, 19003, 19014).
     */
    private Handler handler;

    /**
     * Sent to the result page as is_need_to_restore_default_sms_app; true while this app has been,
     * or has asked to become, the default SMS app.
     */
    boolean needRestoreSmsApp = false;

    MainActivity activity;

    BackupEngineClient engine;

    View restoreLayout;

    View cancelRestoreLayout;

    View stopLayout;

    /**
     * 86,400,000 ms, the minimum gap between two showings of the guide dialog.
     */
    private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Kept in a field so the dialog's own button listener can dismiss it.
     */
    AlertDialog2 guideDialog = null;

    private FlipAnimListener switchAnimListener;

    private HideViewAnimListener bottomShowListener;

    private ShowPanelAnimationListener bottomHideListener;

    /**
     * Its click listener is swapped for startClickListener once a restore starts.
     */
    private View titleLayout;

    /**
     * Inflates both bottom views and finds every button here, before any lifecycle call, so
     * initContent, onPageShown and onClick always find them. The storage quota is read into
     * cloudTimestamp only here, so the check in itemActionListener uses this value.
     */
    public ViewControllerCloud(MainActivity context, MainTopView topView) {
        activity = context;
        this.topView = topView;
        bottomView = View.inflate(activity, R.layout.activity_cloud_bottom, null);
        bottomButtonView = View.inflate(activity, R.layout.activity_cloud_bottom_button, null);
        restoreLayout = bottomButtonView.findViewById(R.id.bottom_btn_to_restore_layout);
        cancelRestoreLayout = bottomButtonView.findViewById(R.id.bottom_btn_cancel_restore_layout);
        stopLayout = bottomButtonView.findViewById(R.id.bottom_btn_stop_layout);
        stopButton = (Button)bottomButtonView.findViewById(R.id.bottom_btn_stop);
        // Makes the activity's back action area visible while this page is in use.
        activity.findViewById(R.id.back_action_layout).setVisibility(View.VISIBLE);

        handler = MainActivity.getMainHandler();
        engine = BackupEngineClient.getInstance();

        switchAnimListener = new FlipAnimListener(this, (byte) 0);
        bottomShowListener = new HideViewAnimListener(this, (byte) 0);
        bottomHideListener = new ShowPanelAnimationListener(this, (byte) 0);
        dialogMgr = MainActivity.getFragmentHelper();
        dialogHelper = new NetworkOperationChecker(context, dialogMgr);
        animationHelper = HeightAnimator.getInstance();
        listAnimator = ListItemAnimator.getInstance();
        toRestoreButton = (Button)bottomButtonView.findViewById(R.id.bottom_btn_to_restore);
        cancelButton = (Button)bottomButtonView.findViewById(R.id.bottom_btn_cancel);
        restoreButton = (Button)bottomButtonView.findViewById(R.id.bottom_btn_restore);

        toRestoreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        cloudTimestamp = engine.getStorageQuota();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getTitleId() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_minheight);
    }

    @Override
    public int getMenuId() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_height);
    }

    @Override
    public View createView() {
        return bottomView;
    }

    @Override
    public boolean shouldShowBack() {
        return true;
    }

    @Override
    public int getTitleMode() {
        return R.id.cloud_info_list;
    }

    @Override
    protected int getLeftBtnBg() {
        return R.drawable.title_btn_drawer_action;
    }

    /**
     * Finds the list and headers inside bottomView; this must run before any show method, because
     * they all dereference listView and the two headers.
     */
    @Override
    protected void initContent() {
        listView = (ListView)bottomView.findViewById(R.id.cloud_info_list);
        infoListHeader = bottomView.findViewById(R.id.info_list_header);
        hideHeader = bottomView.findViewById(R.id.hide_header);
        cloudDataManager = CategoryManager.getInstance();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Position and scroll offsets are recorded only when the list settles into the
                // idle state, not on every onScroll call.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    savedScrollX = listView.getScrollX();
                    savedScrollY = listView.getScrollY();
                    savedFirstPosition = listView.getFirstVisiblePosition();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }

    /**
     * Routes clicks on the title area and action button to onClick; startRestore later replaces
     * the title area listener.
     */
    @Override
    protected void bindTitleViews(View titleLayout, TextView titleText, ImageButton actionButton,
            View titleActionView) {
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.titleActionView = titleActionView;
        titleLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        this.titleText.setText(R.string.activity_title_manage_cloud);
        this.titleLayout = titleLayout;
    }

    @Override
    protected void onContentAttached(ViewGroup root) {
        root.addView(bottomButtonView);
    }

    /**
     * With target true the bar is hidden at once, and restoreScrollPositions runs 400 ms later
     * with any exception from it swallowed. With target false the bar slides away with
     * bottomShowListener attached.
     */
    @Override
    protected void animateOut(boolean target) {
        if (target) {
            bottomButtonView.setVisibility(View.INVISIBLE);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            restoreScrollPositions();
                        }
                        catch (Exception e) {
                            // ignored
                        }
                    }
                }, 400);

            }
        }
        else {
            Animation cloudAnimation = animFactory.createSlideToAnimation(1.0f, true);
            cloudAnimation.setAnimationListener(bottomShowListener);
            bottomButtonView.startAnimation(cloudAnimation);
        }
    }

    /**
     * Slides the bottom bar back in and checks whether the guide dialog is due. When the Bundle
     * carried item ids, it then plays an add-count animation for each saved category at the list
     * position indexOfId returns for it.
     */
    final void restoreScrollPositions() {
        Animation buttonAnimation = animFactory.createSlideFromAnimation(1.0f, true);
        buttonAnimation.setAnimationListener(bottomHideListener);
        listView.requestFocus();
        bottomButtonView.startAnimation(buttonAnimation);

        checkShowExpandSpaceGuide();
        if (hasItemIds && null != savedItemCounts) {
            for (int i = 0; i < savedItemCounts.size(); ++i) {
                int id = savedItemCounts.keyAt(i);
                int cnt = savedItemCounts.get(id);
                int position = cloudDataManager.indexOfId(id);
                listAnimator.animateAddCount(listView, position, cnt);
            }
        }
    }

    /**
     * Only below API 11 are the add-count views blanked; from API 11 on nothing runs here.
     */
    @Override
    protected void animateIn(boolean target) {
        if (Build.VERSION.SDK_INT < 11) {
            resetAddCountViews(listView);
        }
    }

    @Override
    protected void onTopBegin(boolean target) {
    }

    /**
     * For visible child views that carry a CloudItemHolder tag, empties the tv_addcount text and
     * makes it visible.
     */
    public void resetAddCountViews(ListView listView) {
        int firstCellPos = listView.getFirstVisiblePosition();
        int cnt = listView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            if (i >= firstCellPos) {
                View convertView = listView.getChildAt(i - firstCellPos);
                if (null != convertView) {
                    CloudItemHolder holder = (CloudItemHolder)convertView.getTag();
                    if (null != holder) {
                        NumberAnimTextView animTextView = (NumberAnimTextView)convertView
                                .findViewById(R.id.tv_addcount);
                        animTextView.setText("");
                        animTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onPageShown(Bundle savedState) {
        KLog.info(KLog.KLogFeature.restore, "restore page shown");
        // If fetching the main handler throws, or the handler or activity is null, the method
        // returns here and the page is left as it was.
        try {
            handler = MainActivity.getMainHandler();
        }
        catch (Exception e) {
            return;
        }
        finally {
            if (handler == null || activity == null) {
                return;
            }
        }

        activity.setDrawerEnabled(true);
        // The drawer is unlocked here and locked again in onRestoreBegin, so it stays closed while
        // a restore is running.
        sendShowMsg(handler);

        // Restore state is cleared first, then taken from the engine: when no task is running but
        // the task count is above 0, or the task state is 4, the saved snapshot is loaded and the
        // drawer locked. Only the first case also sets the restore title.
        restoreRunning = false;
        resetRestoreState();
        if (!engine.isTaskRunning()) {
            if (engine.getTaskCount() > 0) {
                restoreRunning = true;
                loadRestoreState();
                activity.setDrawerEnabled(false);
                titleText.setText(R.string.activity_title_restore);
            }
            else if (4 == engine.getTaskStateA()) {
                restoreRunning = true;
                loadRestoreState();
                activity.setDrawerEnabled(false);
            }
        }

        // Add counts are read only when at least one key has the item-id prefix; otherwise
        // hasItemIds stays false and no count animations are replayed.
        if (hasItemIdKeys(savedState)) {
            hasItemIds = true;
            readItemCounts(savedState);
        }
        else {
            hasItemIds = false;
        }

        topView.setState(2);
        activity.setMainLocked(true);

        // Chooses the view. A null Bundle gives the browse list, or the paused list with saved
        // progress and top state 13 if a restore was left over. Otherwise the first true flag
        // wins, in the order back_restore, isNeedAutoRestore, to_restore, and else the management
        // list is shown. A Bundle with both back_restore and to_restore true therefore shows the
        // running restore.
        if (savedState == null) {
            if (!restoreRunning) {
                showBackupList(false);
            }
            else {
                topView.setStartProgress(savedProgress);
                topView.setState(13);
                activity.setMainLocked(false);
                showPausedRestoreList();
            }
        }
        else if (savedState.getBoolean("back_restore")) {
            showRunningRestore();
        }
        else if (savedState.getBoolean("isNeedAutoRestore")) {
            showRestoreList(false, false);
            // Message 19014 calls startRestore once the queue reaches it, after showRestoreList
            // has set mode 2, so the restore starts with the animated path.
            handler.sendEmptyMessage(19014);
        }
        else if (savedState.getBoolean("to_restore")) {
            showRestoreList(false, true);
        }
        else {
            showCloudManageList();
        }

        updateButtonTypeface();
        // Posted rather than called directly, so the arrow update runs after the views set up
        // above.
        handler.post(new Runnable() {

            @Override
            public void run() {
                activity.updateArrowAnimation();
            }
        });
    }

    /**
     * Rebuilds the restore list from savedItems in adapter mode 2, hides both headers and shows
     * only the stop layout, tagged 3 so its click resumes the engine. The mode becomes 5, the same
     * as after onRestorePaused.
     */
    private void showPausedRestoreList() {
        ArrayList<CategoryItem> itemsData = cloudDataManager.buildCachedCategories(savedItems, engine);
        adapter = new CloudListAdapter(activity, itemsData, 2);
        setupListAdapter();
        infoListHeader.setVisibility(View.GONE);
        hideHeader.setVisibility(View.GONE);
        activity.setMainLocked(false);
        restoreLayout.setVisibility(View.GONE);
        cancelRestoreLayout.setVisibility(View.GONE);

        // show the "start all" button
        stopButton.setTag(3);
        stopButton.setText(R.string.str_async_view_menu_start_all);
        stopLayout.setVisibility(View.VISIBLE);
        currentMode = 5;
    }

    /**
     * snapshotItems must run first because saveItems writes out savedItems; the progress is then
     * read back from the top view and stored as well, both with the flag false.
     */
    void saveRestoreState() {
        snapshotItems();
        ItemStateHelper.saveItems(false, savedItems);
        savedProgress = topView.getCurrentProgress();
        ItemStateHelper.saveFlag(false, savedProgress);
    }

    /**
     * Returns without touching savedItems when there is no adapter. Otherwise each adapter row
     * becomes an ItemInfo keyed by category, holding its status in type and its progress in count.
     */
    void snapshotItems() {
        if (null == adapter) {
            return;
        }

        if (null == savedItems) {
            savedItems = new SparseArray<ItemInfo>();
        }
        else {
            savedItems.clear();
        }
        ArrayList<CategoryItem> items = adapter.getItems();
        if (null != items) {
            for (int i = 0; i < items.size(); ++i) {
                CategoryItem current = items.get(i);
                ItemInfo currentItem = new ItemInfo();
                currentItem.key = current.category;
                currentItem.type = current.status;
                // Packs both counts into one long, with totalCount in the high 32 bits and
                // selectedCount in the low 32. For example, total 5 and selected 3 give (5 << 32)
                // | 3 = 21474836483. CategoryManager.buildCachedCategories splits it the same way.
                currentItem.timestamp = ((long)(current.totalCount) << 32) | current.selectedCount;
                currentItem.count = current.progress;
                savedItems.append(currentItem.key, currentItem);
            }
        }
    }

    // clears the saved restore snapshot
    void resetRestoreState() {
        savedItems = null;
        savedProgress = 0;
        topView.setStartProgress(savedProgress);
    }

    /**
     * Applies a two-step range check to the stored progress. A value above 98 is replaced by
     * engine.getPendingCount(), and if that is also above 98 it becomes 0. For example, stored 99
     * with pending 40 gives 40, stored 99 with pending 120 gives 0, and stored 50 stays 50.
     */
    private void loadRestoreState() {
        savedItems = ItemStateHelper.loadItems(false);
        savedProgress = ItemStateHelper.loadFlag(false);
        if (savedProgress > 98) {
            savedProgress = engine.getPendingCount();
        }
        if (savedProgress > 98) {
            savedProgress = 0;
        }
    }

    /**
     * All four bottom buttons become bold when the locale language starts with
     * AccountInfo.LANGUAGE_CODE_2, and normal when it doesn't or the language is null.
     */
    private void updateButtonTypeface() {
        String lang = AccountUtils.getLocale().getLanguage();
        if (lang == null || !lang.startsWith(AccountInfo.LANGUAGE_CODE_2)) {
            stopButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            toRestoreButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            cancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            restoreButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        else {
            stopButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            toRestoreButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            cancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            restoreButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void markInForeground() {
        super.markInForeground();
    }

    @Override
    public void markInBackground() {
        super.markInBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Saves the row snapshot and progress each time this step is entered.
     */
    @Override
    public void onEnter() {
        saveRestoreState();
    }

    public void onDestroy() {
    }

    /** Free space for a restore (engine reserve taken off); 1052 compares the cloud pictures' size with it. */
    private long cloudTimestamp;

    /**
     * Shows the guide dialog only when the pay-out flag is set, fewer than 3 showings are recorded
     * and more than a day has passed since the last one. For example, a count of 2 with the last
     * showing 25 hours ago shows it and raises the count to 3, after which this method shows no
     * more. Time and count are updated only after a showing.
     */
    private void checkShowExpandSpaceGuide() {
        UserInfo store = UserInfo.getInstance(activity);
        if (store.isGoogleWalletPayOut()) {
            int guideRecordTimes = store.getGoogleWalletGuideCount();
            if (guideRecordTimes < 3) {
                long lastGuideRecordTimestamp = store.getGoogleWalletGuideTime();
                if ((System.currentTimeMillis() - lastGuideRecordTimestamp) > ONE_DAY_MILLIS) {
                    showGuideDialog();
                    store.setGoogleWalletGuideTime(System.currentTimeMillis());
                    store.setGoogleWalletGuideCount(guideRecordTimes + 1);
                }
            }
        }
    }

    /**
     * Reports 1 when the dialog is shown; its button reports 2 after opening the web page.
     */
    private void showGuideDialog() {
        guideDialog = createGuideDialog();
        guideDialog.show();
        PayGwRetireInfoc.reportGwRetire(1);
    }

    private AlertDialog2 createGuideDialog() {
        AliDialogBuilder builder = new AliDialogBuilder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.google_wallet_guide_dialog,
                null);
        TextView titleView = (TextView)view.findViewById(R.id.alertTitle);
        TextView messageView = (TextView)view.findViewById(R.id.message);
        Button gotoBuyBtn = (Button)view.findViewById(R.id.button1);
        builder.setView(view);
        titleView.setText(R.string.google_wallet_guide_dialog_title);
        messageView.setText(R.string.google_wallet_guide_dialog_detail);
        gotoBuyBtn.setText(R.string.google_wallet_guide_dialog_button);
        gotoBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpandSpaceWeb();
                if (guideDialog != null) {
                    guideDialog.dismiss();
                }
                PayGwRetireInfoc.reportGwRetire(2);
            }
        });
        return builder.create();
    }

    /**
     * Opens the expand-space web screen with request code 291, passing a byte extra and the click
     * time in milliseconds.
     */
    protected void openExpandSpaceWeb() {
        Intent intent = new Intent(activity, ExpandSpaceWebActivity.class);
        intent.putExtra("extra_intent", (byte)47);
        long time = System.currentTimeMillis();
        intent.putExtra("extra_intent_click_et", time);
        activity.startActivityForResult(intent, 291);
    }

    /**
     * Every key in the Bundle becomes an entry, not only the prefixed ones. The prefix is stripped
     * with replace, the rest is parsed as the id and the int value stored, so "itemId--5" with
     * value 3 maps 5 to 3. It is only called after hasItemIdKeys found a prefixed key.
     */
    void readItemCounts(Bundle savedState) {
        savedItemCounts = new SparseIntArray();
        if (savedState != null) {
            Set<String> keys = savedState.keySet();
            String prefix = "itemId--";
            for (String tmpKey : keys) {
                String id = tmpKey.replace(prefix, "");
                int key = NumberUtils.parseInt(id);
                int cnt = savedState.getInt(tmpKey);
                savedItemCounts.put(key, cnt);
            }
        }
    }

    /**
     * True as soon as one key starts with "itemId--" (prefix at index 0); a key holding the prefix
     * further in does not count.
     */
    boolean hasItemIdKeys(Bundle savedState) {
        boolean hasItemIds = false;
        if (savedState != null) {
            Set<String> keys = savedState.keySet();
            String prefix = "itemId--";
            for (String tmpKey : keys) {
                int index = tmpKey.indexOf(prefix);
                if (index == 0) {
                    hasItemIds = true;
                    break;
                }
            }
        }
        return hasItemIds;
    }

    /**
     * Also run when detail screens return (request codes 261 and 262). For modes 0 to 2 it
     * rebuilds the adapter from fresh categories; in mode 2 it also pauses the rows, reattaches
     * the item listener and keeps the drawer locked. In any other mode the existing adapter is
     * only reset on the list. The space info is refreshed either way.
     */
    @Override
    public void onDetach() {
        if (null != cloudDataManager) {
            switch (currentMode) {
            case 0:
                cloudDataManager.clearItems();
                adapter = new CloudListAdapter(activity, cloudDataManager.getCategories(0), 0);
                break;
            case 1:
                cloudDataManager.clearItems();
                adapter = new CloudListAdapter(activity, cloudDataManager.getCategories(1), 1);
                break;
            case 2:
                cloudDataManager.clearItems();
                ArrayList<CategoryItem> dataTemp = cloudDataManager.refreshCategories(false);
                cloudDataManager.markAllPaused();
                adapter = new CloudListAdapter(activity, dataTemp, 2);
                adapter.setListener(itemActionListener);
                activity.setDrawerEnabled(false);
                titleText.setText(R.string.activity_title_restore);
                break;
            }
            setupListAdapter();
        }
        topView.refreshSpaceInfo();
    }

    @Override
    public boolean onBackPressed() {
        return onBackAction();
    }

    /**
     * Returns whether the back action was consumed. Modes 0 and 1 go to page 0 without refreshing
     * data. Mode 2 either asks to hand the default SMS role back (request 3) or returns to the
     * browse list. Modes 3 and 4 send 14003, which shows dialog 1022. Modes 5 and 6 return false
     * so the caller handles back, and mode -1 consumes it without doing anything.
     */
    final boolean onBackAction() {
        Intent intent = null;
        String cat = null;
        Bundle bundle = null;

        boolean isHandled = true;
        switch (currentMode) {
        case 0:
        case 1:
            bundle = new Bundle();
            bundle.putBoolean("doNotRefeshData", true);
            activity.navigateTo(0, bundle);
            isHandled = true;
            break;
        case 2:
            // A saved package name is only used when it is non-empty and this app currently holds
            // the default SMS role; onActivityResult handles request 3.
            cat = BackupSettings.getInstance(activity).getDefaultSms("");
            if (null != cat && cat.length() > 0 && IntentUtil.isDefaultSmsApp(activity)) {
                intent = IntentUtil.createChangeDefaultSmsIntent(cat);
                activity.startActivityForResult(intent, 3);
            }
            else {
                showBackupList(true);
            }
            break;
        case 3:
        case 4:
            BackgroundPopupReport.getInstance().setPopupState((byte)2);
            handler.sendEmptyMessage(14003);
            break;
        case 5:
        case 6:
            isHandled = false;
            break;
        default:
            break;
        }
        return isHandled;
    }

    @Override
    public boolean canGoBack() {
        return currentMode == 3 || currentMode == 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bottom_btn_stop:
            // An untagged stop button does nothing. Tag 3 resumes only with a network connection,
            // then retags the button 2 so the next click opens the async detail screen.
            if (null != v.getTag()) {
                Integer status = (Integer)v.getTag();
                if (status == 1) {
                    showBackupList(true);
                }
                else if (status == 2) {
                    activity.markAsyncNavigated();
                    activity.setAsyncOpened(true);
                    AsyncDetailActivity.start(activity, false);
                }
                else if (status == 3) {

                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showShortResource(activity, R.string.toast_no_network_to_operate);
                    }
                    else {
                        resumeEngineTask();
                        stopButton.setTag(2);
                        stopButton.setText(R.string.str_async_view_title);
                        topView.setStartProgress(savedProgress);
                    }
                }
            }
            break;

        // Same default-SMS check as back in mode 2: hand the role back if this app holds it and a
        // previous package is saved, otherwise return to the browse list.
        case R.id.bottom_btn_cancel:
            reportClick((byte)16);
            String cat = BackupSettings.getInstance(activity).getDefaultSms("");
            Intent intent = null;
            if (null != cat && cat.length() > 0 && IntentUtil.isDefaultSmsApp(activity)) {
                intent = IntentUtil.createChangeDefaultSmsIntent(cat);
                activity.startActivityForResult(intent, 3);
            }
            else {
                showBackupList(true);
            }
            break;

        // Blocked while a video move runs. Once the operation check passes, a running task with a
        // non-zero count blocks the start with a toast. Click code 15 is reported whenever no
        // video move is running, even if the check fails.
        case R.id.bottom_btn_restore:
            if (this.engine.isVideoMoving(true)) {
                ToastUtils.showShortResource(activity, R.string.video_move_doting_tip);
            }
            else {
                if (dialogHelper.checkOperationAllowed()) {
                    if (engine.isTaskRunning() && engine.getTaskCount() != 0) {
                        Toast.makeText(activity, R.string.toast_can_not_resotore,
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        startRestore();
                    }
                }
                reportClick((byte)15);
            }
            break;

        case R.id.bottom_btn_to_restore:
            if (this.engine.isVideoMoving(true)) {
                ToastUtils.showShortResource(activity, R.string.video_move_doting_tip);
            }
            else {
                showRestoreList(true, true);
                reportClick((byte)0);
            }
            break;

        // In the browse and management modes this area opens the drawer; in every other mode it
        // acts as back.
        case R.id.back_action_layout:
            if (currentMode == 0 || currentMode == 1) {
                activity.openDrawer();
            }
            else {
                onBackPressed();
            }
            break;

        case R.id.iv_user_icon:
            Bundle bundle = new Bundle();
            bundle.putBoolean("doNotRefeshData", true);
            activity.navigateTo(0, bundle);
            reportClick((byte)1);
            break;
        }
    }

    /**
     * Sets the click code on the shared stat object before reporting, so each report carries the
     * latest action.
     */
    private void reportClick(byte action) {
        CloudPageClickStat.getInstance().setButtonClick(action);
        CloudPageClickStat.getInstance().report();
    }

    /**
     * On first use creates both spacer footers. Each call then removes both before adding the one
     * matching the adapter mode, so switching modes never leaves two footers. Footers are added
     * non-selectable and before setAdapter, which older ListView versions require, and a pending
     * selection is applied last.
     */
    private void setupListAdapter() {
        if (!footersAdded) {
            footersAdded = true;
            int tallHeight = DisplayUtils.dpToPx(105);
            View tallFooterView = new View(activity);
            tallFooterView.setLayoutParams(new ListView.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT, tallHeight));
            this.tallFooterView = tallFooterView;

            int shortHeight = DisplayUtils.dpToPx(75);
            View shortFooterView = new View(activity);
            shortFooterView.setLayoutParams(new ListView.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT, shortHeight));
            this.shortFooterView = shortFooterView;

            tallFooterView.setVisibility(View.GONE);
            shortFooterView.setVisibility(View.VISIBLE);
        }

        if (null != adapter) {
            if (null != tallFooterView) {
                listView.removeFooterView(tallFooterView);
            }

            if (null != shortFooterView) {
                listView.removeFooterView(shortFooterView);
            }

            if (adapter.getMode() == 2) {
                if (null != tallFooterView) {
                    listView.addFooterView(tallFooterView, null, false);
                }
            }
            else {
                if (null != shortFooterView) {
                    listView.addFooterView(shortFooterView, null, false);
                }
            }
        }

        listView.setAdapter(adapter);

        applyPendingSelection();
    }

    /**
     * Does nothing if the restore list is already shown. An empty result with an existing adapter
     * keeps that adapter's rows in the manager and toasts why nothing can be restored. With
     * fromCache false the rows are paused and the adapter set at once; with fromCache true the
     * adapter is set later by message 13005.
     */
    private void showRestoreList(boolean fromCache, boolean isToRestore) {
        if (currentMode == 2) {
            return;
        }
        ArrayList<CategoryItem> restoreList = cloudDataManager.refreshCategories(isToRestore);
        if (restoreList.size() <= 0 && null != adapter) {

            cloudDataManager.setItems(adapter.getItems());

            // The toast is chosen in order: pending updates first, then a zero total count,
            // otherwise the data is reported as already equal.
            if (cloudDataManager.hasPendingUpdates()) {
                ToastUtils.showShortResource(activity, R.string.toast_restore_data_canbackup);
            }
            else if (cloudDataManager.getTotalCount() == 0) {
                ToastUtils.showShortResource(activity, R.string.toast_restore_data_empty);
            }
            else {
                ToastUtils.showShortResource(activity, R.string.toast_restore_data_equal);
            }

            return;
        }
        activity.setDrawerEnabled(false);
        titleText.setText(R.string.activity_title_restore);
        adapter = new CloudListAdapter(activity, restoreList, 2);
        adapter.setListener(itemActionListener);

        if (!fromCache) {
            cloudDataManager.markAllPaused();
            setupListAdapter();
        }

        // when no item to restore disable the restore button
        if (CategoryManager.countSupported(restoreList) == 0) {
            cancelRestoreLayout.setVisibility(View.GONE);
            stopButton.setTag(1);
            stopButton.setText(R.string.btn_back);
            useStopButton = false;
        }
        else {
            stopLayout.setVisibility(View.GONE);
            useStopButton = true;
        }
        infoListHeader.setVisibility(View.VISIBLE);
        hideHeader.setVisibility(View.VISIBLE);
        if (!fromCache) {
            syncHideHeaderHeight();
        }
        // On the first show (mode -1) or a non-cached show the layouts are switched at once;
        // otherwise animateToRestoreMode slides them.
        if (-1 == currentMode || !fromCache) {
            restoreLayout.setVisibility(View.GONE);
            if (useStopButton) {
                cancelRestoreLayout.setVisibility(View.VISIBLE);
            }
            else {
                stopLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            animateToRestoreMode();
        }

        currentMode = 2;
    }

    /**
     * Copies infoListHeader's height to hideHeader on the first layout pass only, since getHeight
     * returns 0 until the view has been laid out.
     */
    private void syncHideHeaderHeight() {
        infoListHeader.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            ViewGroup.LayoutParams lp = hideHeader.getLayoutParams();
                            lp.height = infoListHeader.getHeight();
                            hideHeader.setLayoutParams(lp);
                        }
                    }
                });
    }

    /**
     * Slides the to-restore layout out and brings in the cancel or stop layout. Message 13005 then
     * sets the adapter, expands the spacer and rotates the header in. It also sends 13004, whose
     * staggered row animation ends by sending 13006 to pause the rows.
     */
    private void animateToRestoreMode() {
        showingView = restoreLayout;
        if (useStopButton) {
            hidingView = cancelRestoreLayout;
        }
        else {
            hidingView = stopLayout;
        }
        startShowingAnimation();
        handler.sendEmptyMessage(13005);
    }

    /**
     * Returns early if a restore is already shown. It builds rows from savedItems and shows only
     * the stop layout. Then it loads the saved state, lets onRestoreBegin push that progress into
     * the header, and replays per-category results from the engine.
     */
    private void showRunningRestore() {
        if (currentMode == 3) {
            return;
        }
        ArrayList<CategoryItem> restoreList = cloudDataManager.buildAllCategories(savedItems, engine);
        adapter = new CloudListAdapter(activity, restoreList, 2);
        setupListAdapter();
        infoListHeader.setVisibility(View.GONE);
        hideHeader.setVisibility(View.GONE);
        activity.setMainLocked(false);
        bottomButtonView.setVisibility(View.VISIBLE);
        cancelRestoreLayout.setVisibility(View.GONE);
        restoreLayout.setVisibility(View.GONE);
        stopLayout.setVisibility(View.VISIBLE);
        stopButton.setText(R.string.cloud_btn_stop);
        activity.setDrawerEnabled(false);
        titleText.setText(R.string.activity_title_restore);
        currentMode = 3;
        loadRestoreState();
        onRestoreBegin();
        loadRestoreResults();
    }

    private void loadRestoreResults() {
        // 获取恢复结果
        restoredItems.clear();
        failedItems.clear();
        // Each type id is queried from the engine. Status 1 saves the info and records its counts
        // as a finished category; status 2 saves it and restarts that row's progress animation.
        // Other statuses change nothing.
        for (int cat = 0; cat < BackupTypes.allTypeIds.length; cat++) {
            int category = BackupTypes.allTypeIds[cat];
            CategoryInfo cateinfo = new CategoryInfo();
            engine.fillErrorCategoryInfo(category, cateinfo);
            int errorCnt = (int)cateinfo.getErrorCount();
            int completeCnt = (int)cateinfo.getSucceedCount();
            long errorSize = cateinfo.getErrorSize();
            long completeSize = cateinfo.getSucceedSize();
            switch (cateinfo.getStatus()) {
            case 1:
                engine.saveCategoryInfo(category, cateinfo);
                recordRestoreResult(category, errorCnt, completeCnt, completeSize, errorSize);
                break;
            case 2:
                engine.saveCategoryInfo(category, cateinfo);
                startItemRestore(category);
                break;
            }
        }
    }

    /**
     * The list is rebuilt only when mode 1 is not already showing, but the action button is made
     * visible on every call.
     */
    private void showCloudManageList() {
        if (currentMode != 1) {
            ArrayList<CategoryItem> backupList = cloudDataManager.getCategories(1);
            adapter = new CloudListAdapter(activity, backupList, 1);

            setupListAdapter();

            titleText.setText(R.string.activity_title_manage_cloud);

            titleActionView.setVisibility(View.VISIBLE);

            stopLayout.setVisibility(View.GONE);
            infoListHeader.setVisibility(View.GONE);
            hideHeader.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.VISIBLE);
            cancelRestoreLayout.setVisibility(View.GONE);
            currentMode = 1;
        }
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Drawer and title are reset on every call; the list is rebuilt only when leaving another
     * mode. With fromCache true, the adapter and header changes are left to message 13008 from
     * animateToBackupMode. A cloud stat is then reported with whether any row has category 15.
     */
    private void showBackupList(boolean fromCache) {
        activity.setDrawerEnabled(true);
        titleText.setText(R.string.activity_title_manage_cloud);
        if (currentMode != 0) {
            ArrayList<CategoryItem> backupList = cloudDataManager.getCategories(0);
            adapter = new CloudListAdapter(activity, backupList, 0);

            if (!fromCache) {
                setupListAdapter();
            }
            actionButton.setVisibility(View.VISIBLE);
            titleActionView.setVisibility(View.VISIBLE);
            if (useStopButton) {
                stopLayout.setVisibility(View.GONE);
            }
            else {
                cancelRestoreLayout.setVisibility(View.GONE);
            }
            if (!fromCache) {
                infoListHeader.setVisibility(View.GONE);
                hideHeader.setVisibility(View.GONE);
            }

            if (-1 == currentMode || !fromCache) {
                restoreLayout.setVisibility(View.VISIBLE);
                if (useStopButton) {
                    cancelRestoreLayout.setVisibility(View.GONE);
                }
                else {
                    stopLayout.setVisibility(View.GONE);
                }
            }
            else {
                animateToBackupMode();
            }
            currentMode = 0;
            CloudStat.reportCloud(containsPrivacyPhotos(backupList),
                    CloudStat.clickTypeZero);
        }
    }

    private boolean containsPrivacyPhotos(ArrayList<CategoryItem> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return false;
        }
        for (CategoryItem item : list) {
            if (item.category == 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse of animateToRestoreMode: the cancel or stop layout slides out and the to-restore
     * layout comes in. Message 13008 sets the adapter, collapses the spacer and rotates the header
     * out. Its 13009 follow-up runs the row animation and ends by sending 13007 to mark the rows
     * ready.
     */
    private void animateToBackupMode() {
        if (useStopButton) {
            showingView = cancelRestoreLayout;
        }
        else {
            showingView = stopLayout;
        }
        hidingView = restoreLayout;
        startShowingAnimation();
        handler.sendEmptyMessage(13008);
    }

    private void startRestore() {
        selectedIds.clear();
        selectedIds = cloudDataManager.getIds();
        // An unfinished earlier task lets the restore start without checks; otherwise at least one
        // ready row is needed, or a toast is shown and nothing starts.
        boolean hasLastBackupData = (!engine.isTaskRunning() && engine.getTaskCount() != 0);
        if (!hasLastBackupData) {
            int localBackupDataNum = cloudDataManager.countReady();
            if (localBackupDataNum == 0) {
                ToastUtils.showShortResource(activity, R.string.toast_restore_data_nocheck);
                return;
            }
        }
        // Unchecked rows are dropped before the view changes, so only chosen categories are shown
        // during the restore.
        keepCheckedItems();

        if (currentMode != 3) {
            infoListHeader.setVisibility(View.GONE);
            hideHeader.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);
            activity.showBackTitle(R.string.async_alerm_dlg_msg_restore);
            titleLayout.setOnClickListener(startClickListener);
            stopButton.setTag(2);
            stopButton.setText(R.string.str_async_view_title);
            // With currentMode at -1 the layouts and title still change, but no animation runs and
            // resumeEngineTask is not called from here.
            if (currentMode != -1) {
                activity.setMainLocked(false);
                activity.contentController.scrollToTopPage();
                animateRestoreStart();
            }

            currentMode = 3;
        }
    }

    /**
     * Removes unchecked rows in place, stepping the index back after each removal so the row
     * shifted into that slot is checked too. For example, [A checked, B unchecked, C unchecked, D
     * checked] becomes [A, D]. The list is then set on the manager and shown in a mode 2 adapter
     * without footer handling.
     */
    private void keepCheckedItems() {
        ArrayList<CategoryItem> itemsData = cloudDataManager.refreshCategories(false);
        if (itemsData != null) {
            for (int i = 0; i < itemsData.size(); ++i) {
                if (!itemsData.get(i).checked) {
                    itemsData.remove(i);
                    i = i - 1;
                }
            }
            cloudDataManager.setItems(itemsData);
            adapter = new CloudListAdapter(activity, itemsData, 2);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Task states -1, 0, 3 and 4 start a new restore, state 2 resumes the paused task, and any
     * other state leaves the engine as it is.
     */
    private void resumeEngineTask() {
        switch (engine.getTaskStateA()) {
        case -1:
        case 0:
        case 3:
        case 4:
            engine.startRestore(true);
            break;
        case 2:
            engine.resumeTask(true);
            break;
        }
    }

    /**
     * Slides the cancel layout out, brings in the stop layout tagged 2, resets rows to idle,
     * collapses the spacer and clears row progress, and only then asks the engine to run.
     */
    private void animateRestoreStart() {
        showingView = cancelRestoreLayout;
        hidingView = stopLayout;
        stopButton.setTag(2);
        stopButton.setText(R.string.str_async_view_title);
        startShowingAnimation();
        cloudDataManager.markAllIdle();
        adapter.notifyDataSetChanged();
        collapseHideHeader();
        cloudDataManager.resetProgress();
        adapter.notifyDataSetChanged();
        resumeEngineTask();
    }

    private void releaseSemaphore() {
        if (null != restoreSemaphore) {
            restoreSemaphore.release();
            restoreSemaphore = null;
        }
    }

    @Override
    public void handleStepMessage(Message m) {
        Bundle extras = m.getData();
        switch (m.what) {
        // Sent by HandlerProgress with a Float in obj; it moves the ring and copies the truncated
        // value into the row so a later snapshot saves it.
        case 10004:
            if (null != m.obj && null != roundProgress) {
                float p = (Float)m.obj;
                roundProgress.setProgress(p);
                if (currentItem != null) {
                    currentItem.progress = (int)p;
                }
            }
            break;
        case 12013:
            for (int i = 0; i < listView.getCount(); i++) {
                ListItemAnimator.getInstance().resetItem(listView, i);
            }
            break;
        case 13004:
            animateListToRestore();
            break;
        // First step of the restore-mode transition; it sends 13004, and the row animation started
        // there sends 13006 when done.
        case 13005:
            setupListAdapter();
            expandHideHeader();
            rotateHeader(true);
            handler.sendEmptyMessage(13004);
            break;
        case 13006:
            cloudDataManager.markAllPaused();
            adapter.notifyDataSetChanged();
            break;
        case 13007:
            cloudDataManager.markAllReady();
            adapter.notifyDataSetChanged();
            break;
        // First step of the backup-mode transition; it sends 13009, and the row animation started
        // there sends 13007 when done.
        case 13008:
            setupListAdapter();
            collapseHideHeader();
            rotateHeader(false);
            handler.sendEmptyMessage(13009);
            break;
        case 13009:
            animateListToBackup();
            break;
        // Dialog 1014, when confirmed, queries the engine's task manager state and puts the header
        // into its stopping state.
        case 14001: {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackup", false);
            showDialog(1014, bundle);
            break;
        }
        case 14003: {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackup", false);
            showDialog(1022, bundle);
            break;
        }
        // Start of a restore: the pause flag is cleared before onRestoreBegin, and the badge is
        // updated only when the extras carry totalCnt, with -1 meaning it is absent.
        case 17001:
            restoreAborted = false;
            KLog.info(KLog.KLogFeature.restore, "================= restore begin =================");
            activity.showBackTitle(R.string.async_alerm_dlg_msg_restore);
            onRestoreBegin();
            if (null != extras) {
                final int totalCnt = extras.getInt("totalCnt", -1);
                if (-1 != totalCnt) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showAsyncBadge(totalCnt);
                            activity.updateArrowAnimation();
                        }
                    });
                }
            }
            break;
        case 17002: {
            if (m.arg1 == 0) {
                KLog.info(KLog.KLogFeature.restore, "================= restore end =================");
            }
            else {
                KLog.warn(KLog.KLogFeature.restore, "================= restore end : code "
                        + m.arg1 + " =================");
            }
            // A normalized code of 512 ends handling here; the pause messages 50003 and 50004
            // update the page instead.
            if (512 == FlagNormalizer.normalizeFlag(m.arg1)) {
                KLog.debug(KLog.KLogFeature.restore, String.format("========restore end --- user pause"));
                break;
            }
            int status = engine.getTaskStateA();
            KLog.debug(KLog.KLogFeature.restore, String.format("========restore end --- TaskStatus:" + status));
            boolean isCalcErrno = engine.isTaskRunning();
            // When the task state is neither 4 nor 1, or the engine still reports a running task,
            // the restore is treated as over. Rows are marked ready, the mode becomes -1, state is
            // saved and 19003 carries the code after 500 ms. Otherwise the engine is waiting to
            // retry: state 4 with no running task, for example, goes to onRestoreWaitingRetry.
            if ((4 != status && 1 != status) || isCalcErrno) {
                if (cloudDataManager != null) {
                    cloudDataManager.markAllReady();
                }
                currentMode = -1;
                saveRestoreState();
                Message msg = Message.obtain();
                msg.what = 19003;
                msg.arg1 = m.arg1;
                handler.sendMessageDelayed(msg, 500L);
                break;
            }
            KLog.debug(KLog.KLogFeature.restore,
                    String.format(
                            "========restore end --- 引擎处于等待重试状态,屏蔽一次跳备份结果页"));
            onRestoreWaitingRetry();
            break;
        }
        case 17003: {
            String name = null;
            // The type name is only used for the log line; if the lookup throws, the trace is
            // printed and null is logged.
            try {
                name = BackupTypeNames.getTypeName(KBackupApplication.mContext, m.arg1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                KLog.info(KLog.KLogFeature.restore,
                        String.format("restore %s(%s) begin ", name, m.arg1));
            }
            if (!restoreAborted) {
                startItemRestore(m.arg1);
            }
            break;
        }
        case 17004: {
            int category = m.arg1;
            // Without extras every count stays -1, while extras missing a key give 0. Either way
            // recordRestoreResult adds nothing for that count, because it only records values
            // above 0.
            int errCount = -1, itemCount = -1;
            long itemSize = -1, itemErrSize = -1;
            if (null != extras) {
                errCount = extras.getInt("itemErr", 0);
                itemCount = extras.getInt("itemCnt", 0);
                itemSize = extras.getLong("itemSize", 0L);
                itemErrSize = extras.getLong("itemErrSize", 0L);
            }
            String name = null;
            try {
                name = BackupTypeNames.getTypeName(KBackupApplication.mContext, m.arg1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (errCount > 0) {
                    KLog.warn(KLog.KLogFeature.restore, String.format("restore %s(%s) end : error %s , total %s",
                            name, m.arg1, errCount, itemCount));
                }
                else {
                    KLog.info(KLog.KLogFeature.restore, String.format("restore %s(%s) end : total %s",
                            name, m.arg1, itemCount));
                }
            }
            if (restoreAborted) {
                if (null != progressAnimator) {
                    progressAnimator.stop();
                    progressAnimator = null;
                    System.gc();
                }
            }
            else {
                recordRestoreResult(category, errCount, itemCount, itemSize, itemErrSize);
            }
            break;
        }
        // Normally goes straight to the result page with the engine code in arg1.
        case 19003: {
            int result = m.arg1;
            if (needCheckRestoreResult(result)) {
                Bundle bundle = new Bundle();
                bundle.putInt("restore_result", result);
                dialogMgr.showWithArgs(1048, bundle);
                break;
            }
            showRestoreResult(result);
            break;
        }
        case 19014:
            startRestore();
            break;
        // Shown only when the page is in the foreground and no other dialog is up.
        case 23004:
            if (!isInBackground() && !dialogMgr.isShown()) {
                Bundle pauseAsinterruptTimeout = new Bundle();
                pauseAsinterruptTimeout.putBoolean("isBackup", false);
                dialogMgr.showWithArgs(1023, pauseAsinterruptTimeout);
            }
            break;
        case 50001:
        case 50002:
            break;
        // This and the three cases below act only when the extras are absent or isBackup is false,
        // so notices about a backup leave this page alone.
        case 50003:
            if (null != extras ? !extras.getBoolean("isBackup", false) : true) {
                KLog.info(KLog.KLogFeature.restore, "restore pausing");
                onRestorePausing();
            }
            break;
        case 50004:
            if (null != extras ? !extras.getBoolean("isBackup", false) : true) {
                KLog.info(KLog.KLogFeature.restore, "restore paused");
                onRestorePaused();
            }
            break;
        case 50005:
            if (null != extras ? !extras.getBoolean("isBackup", false) : true) {
                KLog.info(KLog.KLogFeature.restore, "restore canceling");
                onRestoreCanceling();
            }
            break;
        case 50006:
            if (null != extras ? !extras.getBoolean("isBackup", false) : true) {
                KLog.info(KLog.KLogFeature.restore, "restore canceled");
                onRestoreCanceled();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Waiting for a retry: pending rows are queued, the header is set to state 13 and a snapshot
     * is saved, so a later onPageShown can show the list again.
     */
    private void onRestoreWaitingRetry() {
        currentMode = 6;
        if (cloudDataManager != null) {
            cloudDataManager.markPendingQueued();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        topView.setState(13);
        savedProgress = topView.getCurrentProgress();
        saveRestoreState();
    }

    private void showDialog(int dialogId, Bundle data) {
        if (null != dialogMgr) {
            dialogMgr.showWithArgs(dialogId, data);
        }
    }

    /**
     * If the engine has already stopped, the page goes back to the restore-selection list with the
     * header reset; otherwise the header only shows that it is stopping.
     */
    void onRestoreCanceling() {
        if (!engine.isTaskRunning()) {
            restoreRunning = false;
            topView.setState(2);
            showRestoreList(false, false);
        }
        else {
            topView.setStopping();
        }
    }

    void onRestoreCanceled() {
        sendShowMsg(handler);
    }

    /**
     * Setting restoreAborted first keeps item messages that arrive during the pause from changing
     * rows; the snapshot is saved with rows queued and the mode becomes 4.
     */
    void onRestorePausing() {
        restoreAborted = true;
        if (cloudDataManager != null) {
            cloudDataManager.markPendingQueued();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentMode = 4;
        saveRestoreState();
        topView.setState(12);
    }

    /**
     * Retags the stop button 3 so the next click resumes, and stores the progress with the flag
     * true, unlike saveRestoreState which uses false.
     */
    void onRestorePaused() {
        currentMode = 5;
        topView.setState(13);
        stopButton.setTag(3);
        stopButton.setText(R.string.str_async_view_menu_start_all);
        savedProgress = topView.getCurrentProgress();
        ItemStateHelper.saveFlag(true, savedProgress);
        handler.post(new Runnable() {

            @Override
            public void run() {
                activity.updateArrowAnimation();
            }
        });
    }

    /**
     * Everything here is skipped when there is no category manager. Progress above 98 is reset to
     * 0 before reaching the header, unsupported rows are removed, and the result lists are cleared
     * so counts from an earlier run are not carried over.
     */
    private void onRestoreBegin() {
        if (null != cloudDataManager) {
            currentMode = 3;
            if (savedProgress > 98) {
                savedProgress = 0;
            }
            topView.setStartProgress(savedProgress);
            topView.setState(14);
            stopButton.setTag(2);
            stopButton.setText(R.string.str_async_view_title);
            cloudDataManager.removeUnsupported();
            restoredItems.clear();
            failedItems.clear();
            sendHideMsg(handler);
            activity.setMainLocked(false);
        }
    }

    /**
     * Marks the category's row as waiting and finds its position; out-of-range positions stop
     * here. The child index is relative to the first visible row, so an off-screen row yields no
     * ring and no animator. The animator's maximum is the ring width times pi, truncated: a 48 px
     * ring gives 150.
     */
    private void startItemRestore(int category) {
        if (null != cloudDataManager) {
            cloudDataManager.markWaiting(category);
            adapter.notifyDataSetChanged();
            int pos = cloudDataManager.indexOfId(category);
            if (pos >= 0 && pos < adapter.getCount()) {
                currentItem = (CategoryItem)adapter.getItem(pos);
                View child = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                roundProgress = child != null ? new CloudItemHolder(child).progressBar : null;
                if (roundProgress != null && handler != null) {
                    int maxProgress = (int)(roundProgress.getWidth() * Math.PI);
                    progressCallback = new HandlerProgress(handler, 10004, category);
                    if (progressAnimator != null) {
                        progressAnimator.stop();
                        progressAnimator = null;
                        System.gc();
                    }
                    progressAnimator = new ProgressAnimator(maxProgress, progressCallback);
                    progressAnimator.start(0);
                }
            }
        }
    }

    /**
     * Calls markCancelled for the category's row, then records a success entry when the total is
     * above 0 and a failure entry when errors are above 0. For example, 10 items with 2 errors add
     * one entry to each list. The row's animator is stopped last.
     */
    private void recordRestoreResult(int category, int fileErrCount, int totl, long itemSize, long itemErrSize) {
        if (null != cloudDataManager) {
            cloudDataManager.markCancelled(category);
            adapter.notifyDataSetChanged();
            if (totl > 0) {
                RetryStats item = new RetryStats();
                item.retryCount = category;
                item.maxRetries = totl;
                item.lastRetryTime = itemSize;
                restoredItems.add(item);
            }
            if (fileErrCount > 0) {
                RetryStats failed = new RetryStats();
                failed.retryCount = category;
                failed.maxRetries = fileErrCount;
                failed.lastRetryTime = itemErrSize;
                failedItems.add(failed);
            }
            if (null != progressAnimator) {
                progressAnimator.stop();
                progressAnimator = null;
                System.gc();
            }
        }

    }

    /**
     * Codes 261 and 262 come back from the detail screens and rebuild the list. Code 2 follows the
     * request to become default SMS app: if the app is still not default, row 2 is refreshed and
     * the flag cleared. Code 3 follows the request to hand the role back. The super call runs for
     * every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 261:
        case 262:
            onDetach();
            break;
        case 2:
            releaseSemaphore();
            if (!IntentUtil.isDefaultSmsApp(activity)) {
                adapter.refreshItem(2);
                needRestoreSmsApp = false;
            }
            else {
                needRestoreSmsApp = true;
            }
            break;
        case 3:
            if (IntentUtil.isDefaultSmsApp(activity)) {
                // Still holding the role after request 3, dialog 1051 is shown; confirming it
                // issues request 3 again.
                dialogMgr.showById(1051);
                needRestoreSmsApp = true;
            }
            else {
                needRestoreSmsApp = false;
                showBackupList(true);
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogConfirm(int dialogId, Bundle dialogBundle) {
        Intent intent;
        String cat;
        // 1012 asks to make this app the default SMS app (request 2), and 1013 and 1051 hand the
        // role to the saved package (request 3) if one is non-empty. 1022 and 1023 go home, and
        // 1048 shows the result, goes home and stores 0 as the last show time. 1052 disables
        // category 12 and opens its restore detail with code 262, which returns through
        // onActivityResult.
        switch (dialogId) {
        case 1012:
            releaseSemaphore();
            intent = IntentUtil.createChangeDefaultSmsIntent(activity.getPackageName());
            activity.startActivityForResult(intent, 2);
            break;
        case 1013:
        case 1051:
            releaseSemaphore();
            cat = BackupSettings.getInstance(activity).getDefaultSms("");
            intent = null;
            if (null != cat && cat.length() > 0) {
                intent = IntentUtil.createChangeDefaultSmsIntent(cat);
                activity.startActivityForResult(intent, 3);
            }
            break;
        case 1014:
            this.engine.getTaskManagerState();
            topView.setStopping();
            break;
        case 1022:
            BackgroundPopupReport.getInstance().reportPopupClick((byte)2);
            activity.goHome();
            break;
        case 1023:
            activity.goHome();
            break;
        case 1048:
            showRestoreResult(dialogBundle.getInt("restore_result", -1));
            ActivityUtils.backToHome(activity);
            BackupPrefs.getInstance(activity).setLastShowPicRestoreDirChangedTime(0L);
            break;
        case 1052:
            this.engine.setCategoryEnabled(12, false);
            ActivityUtils.startRestoreDetail(activity, 12, false, 262);
            break;
        }
    }

    @Override
    public void onDialogCancel(int dialogId, Bundle dialogBundle) {
        // Cancelling 1048 still shows the result but stores the current time, where confirming
        // stores 0; cancelling 1052 refreshes row 12 and disables that category.
        switch (dialogId) {
        case 1022:
            BackgroundPopupReport.getInstance().reportPopupClick((byte)3);
            break;
        case 1040:
            showRestoreList(false, false);
            break;
        case 1048:
            showRestoreResult(dialogBundle.getInt("restore_result", -1));
            BackupPrefs.getInstance(activity).setLastShowPicRestoreDirChangedTime(System.currentTimeMillis());
            break;
        case 1052:
            adapter.refreshItem(12);
            engine.setCategoryEnabled(12, false);
            dialogMgr.dismiss();
            break;
        }
    }

    private boolean needCheckRestoreResult(int category) {
        return false;
    }

    /**
     * Adds the selected categories that neither succeeded nor failed to the failed list.
     */
    void collectUnrestoredItems() {
        // A selected category counts only if the engine has a restore task for it and it appears
        // in neither result list. Its count and size then come from engine.getIdsByKind, as
        // element 0 and element 1.
        if (null != restoredItems && null != selectedIds) {
            if (null == failedItems) {
                failedItems = new ArrayList<RetryStats>();
            }
            for (int i = 0; i < selectedIds.size(); ++i) {
                int category = selectedIds.get(i);
                if (engine.hasRestoreTask(category)) {
                    // 检查这个大项是否为恢复成功
                    boolean isSuccess = false;
                    for (int index = 0; index < restoredItems.size(); ++index) {
                        if (category == restoredItems.get(index).retryCount) {
                            isSuccess = true;
                            break;
                        }
                    }
                    if (!isSuccess) {
                        boolean isFailed = false;
                        for (int index = 0; index < failedItems.size(); ++index) {
                            if (category == failedItems.get(index).retryCount) {
                                isFailed = true;
                                break;
                            }
                        }
                        if (!isFailed) {
                            RetryStats item = new RetryStats();
                            item.retryCount = category;
                            long[] res = engine.getIdsByKind(category);
                            item.maxRetries = (int)res[0];
                            item.lastRetryTime = res[1];
                            failedItems.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument is the engine's end code, passed on by message 19003 or dialog 1048. The
     * animator is stopped first; only a normalized code of 1 adds unfinished categories to the
     * failed list. Both lists go to page 1 along with the SMS flag.
     */
    private void showRestoreResult(int category) {
        // stop animator
        if (null != progressAnimator) {
            progressAnimator.stop();
            progressAnimator = null;
            System.gc();
        }
        int error = FlagNormalizer.normalizeFlag(category);
        if (1 == error) {
            collectUnrestoredItems();
        }

        // switch to restore result page
        DoneCardListStatusManager dataIn = new DoneCardListStatusManager(2,
                false, restoredItems, failedItems, false, false, category);
        Bundle bundle = new Bundle();
        bundle.putSerializable("OprerateDoneInfo", dataIn);
        bundle.putBoolean("is_need_to_restore_default_sms_app", needRestoreSmsApp);
        activity.navigateTo(1, bundle);
    }

    /**
     * Installed on the title area when a restore starts; it sets the popup state to 0 and then
     * runs the same back handling, which in mode 3 shows dialog 1022.
     */
    View.OnClickListener startClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BackgroundPopupReport.getInstance().setPopupState((byte)0);
            onBackAction();
        }
    };

    CloudItemListener itemActionListener = new CloudItemListener() {
        @Override
        public void onItemChanged(CategoryItem item) {
            if (item.category == 2
                    && Build.VERSION.SDK_INT >= 19
                    && !IntentUtil.isDefaultSmsApp(activity)) {
                dialogMgr.showById(1012);
                String cat = IntentUtil.getDefaultSmsPackage(activity);
                BackupSettings.getInstance(activity).setDefaultSms(cat);
                needRestoreSmsApp = true;
            }
            else if (item.category == 12
                    && item.checked
                    && cloudTimestamp >= 0
                    && item.extraSize >= 0
                    && item.extraSize > cloudTimestamp) {
                dialogMgr.showById(1052);
            }
        }
    };

    /**
     * Applies the row index saved before opening a cloud detail screen, then resets it to 0 so it
     * is used once; an index outside the adapter is kept for a later call.
     */
    public void applyPendingSelection() {
        if (listView != null && adapter != null && pendingSelection >= 0
                && pendingSelection < adapter.getCount()) {
            listView.setSelection(pendingSelection);
            pendingSelection = 0;
        }
    }

    private int pendingSelection = 0;

    public void setPendingSelection(int index) {
        pendingSelection = index;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions at or beyond BackupTypes.allTypeIds.length are ignored, which also keeps footer
        // rows from being looked up.
        if (position >= BackupTypes.allTypeIds.length) {
            return;
        }
        CategoryItem item = cloudDataManager.getItem(position);

        if (item != null) {
            // In modes 0 and 1 the cloud detail opens with request 261 only for rows that have
            // cloud data, and the click stat is reported either way. In mode 2, category 15 opens
            // its own restore screen and the others open the restore detail with request 262.
            // Other modes ignore the tap.
            switch (currentMode) {
            case 0:
            case 1:
                if (item.cloudCount == 0) {
                    ToastUtils.showShortResource(activity, R.string.toast_cloud_item_data_empty);
                }
                else {
                    setPendingSelection(position);
                    ActivityUtils.startCloudDetail(activity, item.category, 261);
                }

                CloudPageClickStat.getInstance().setButtonCode(item.category);
                CloudPageClickStat.getInstance().report();
                if (item.category == 15) {
                    CloudStat.reportCloud(true,
                            CloudStat.clickTypeOne);
                }
                break;
            case 2:
                if (item.category == 15) {
                    ActivityUtils.startPrivacyPhotoRestore(activity);
                }
                else {
                    ActivityUtils.startRestoreDetail(activity, item.category, false, 262);
                }
                break;
            }
        }
    }

    /**
     * Plays the slide-to animation on showingView with switchAnimListener attached, so the
     * listener sees the end of the bottom-bar swap.
     */
    private void startShowingAnimation() {
        Animation showingAnimation = animFactory.createSlideToAnimation(1.0f, true);
        showingAnimation.setAnimationListener(switchAnimListener);
        showingView.startAnimation(showingAnimation);
    }

    /**
     * Counterpart of startShowingAnimation: plays the slide-from animation on hidingView.
     */
    final void startHidingAnimation() {
        Animation hidingAnimation = animFactory.createSlideFromAnimation(1.0f, true);
        hidingView.startAnimation(hidingAnimation);
    }

    final void swapBottomViews() {
        showingView.setVisibility(View.GONE);
        hidingView.setVisibility(View.VISIBLE);
    }

    /**
     * Grows hideHeader from zero to infoListHeader's height, with the height animator where
     * HeightAnimator supports it and the size animation otherwise.
     */
    private void expandHideHeader() {
        if (HeightAnimator.isAnimationSupported()) {
            animationHelper.createHeightAnimator(hideHeader, infoListHeader.getHeight(), 0.0f, 1.0f).start();
        }
        else {
            HeightAnimator.createSizeAnimation(hideHeader, infoListHeader.getHeight(), 0.0f, 1.0f).start();
        }
    }

    /**
     * Shrinks hideHeader from infoListHeader's height back to zero, choosing the animation path
     * the same way as expandHideHeader.
     */
    private void collapseHideHeader() {
        if (HeightAnimator.isAnimationSupported()) {
            animationHelper.createHeightAnimator(hideHeader, infoListHeader.getHeight(), 1.0f, 0.0f).start();
        }
        else {
            HeightAnimator.createSizeAnimation(hideHeader, infoListHeader.getHeight(), 1.0f, 0.0f).start();
        }
    }

    /**
     * Rotates the header about its centre, from -90 to 0 degrees to bring it in or from 0 to -90
     * to turn it away. The centre comes from integer division, so a width of 721 px gives 360.
     */
    private void rotateHeader(boolean showNumText) {
        float cx = infoListHeader.getWidth() / 2;
        float cy = infoListHeader.getHeight() / 2;
        Animation animation = animFactory.createCustomAnimation(showNumText ? -90 : 0,
                showNumText ? 0 : -90, cx, cy);
        infoListHeader.startAnimation(animation);
    }

    /**
     * Each visible row gets a delay step one higher than the row before. If the list is not laid
     * out yet (last position -1), every row up to count - 1 is animated. Once the total duration
     * for that many rows has passed, 13007 marks the rows ready; for example, rows 0 to 5 get
     * steps 0 to 5 and a duration for 6 rows.
     */
    private void animateListToBackup() {
        int firstCellPos = listView.getFirstVisiblePosition();
        int lastCellPos = listView.getLastVisiblePosition();
        if (lastCellPos == -1) {
            lastCellPos = listView.getCount() - 1;
        }
        int delay = 0;
        for (int i = firstCellPos; i <= lastCellPos; ++i) {
            listAnimator.animateToBackup(listView, i, delay++);
        }
        long duration = listAnimator.getDuration(lastCellPos - firstCellPos + 1);
        handler.sendEmptyMessageDelayed(13007, duration);
    }

    /**
     * Same staggering as animateListToBackup with the restore animation; when it finishes, 13006
     * marks the rows paused.
     */
    private void animateListToRestore() {
        int firstCellPos = listView.getFirstVisiblePosition();
        int lastCellPos = listView.getLastVisiblePosition();
        if (lastCellPos == -1) {
            lastCellPos = listView.getCount() - 1;
        }
        int delay = 0;
        for (int i = firstCellPos; i <= lastCellPos; ++i) {
            listAnimator.animateToRestore(listView, i, delay++);
        }
        long duration = listAnimator.getDuration(lastCellPos - firstCellPos + 1);
        handler.sendEmptyMessageDelayed(13006, duration);
    }

}
