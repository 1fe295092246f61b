/*
 * Drives a picture-slimming page: it lists the pictures of one directory in an expandable list,
 * lets the user pick which to compress, starts compression through the shared engine client and
 * turns progress bundles into list, progress-bar and header updates. onPageShown resets all
 * counters and, depending on the init mode, either asks the engine for aggregate size figures and
 * pages pictures in lazily, or loads the whole list at once and starts compressing immediately.
 * refreshList builds the adapter on first use and appends each loaded page to a single group,
 * while the adapter's selection callback feeds selectedCount back into the header checkbox and top
 * view. While a run is active isSlimming swaps the bottom buttons and the header spinner, and
 * handleStepMessage tracks per-picture results until the finishing message, whose bundle
 * reportDoneResult turns into a navigation to the done page.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.CompleteBackupInfoc;
import com.drarivik.kbackup.BmKInfoc.TrimPopupReport;
import com.drarivik.kbackup.BmKInfoc.TrimProcessReport;
import com.drarivik.kbackup.BmKInfoc.TrimSelectReport;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.CheckState;
import com.drarivik.kbackup.adapter.PictureDetailAdapter;
import com.drarivik.kbackup.adapter.PictureGroup;
import com.drarivik.kbackup.adapter.SelectionListener3;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.animation.HeightAnimator;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.widget.FrameRotateAnimationView;
import com.drarivik.kbackup.ui.widget.RectProgress;
import com.drarivik.kbackup.ui.widget.SlimTopView;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.NetworkOperationChecker;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class PictureSlimController extends BaseVerifyStep implements View.OnClickListener {

    /**
     * Read from the "init_key" extra in onPageShown; 0 selects full mode (see isFullMode), where
     * pictures are paged from the engine, while any other value loads the directory list at once
     * and starts slimming right away.
     */
    private int initMode = 0;

    ExpandableListView pictureListView;
    /**
     * Number of pictures in the directory; in full mode it comes from the engine's CompressInfo,
     * otherwise from the size of the loaded list.
     */
    long totalCount;
    /**
     * Kept current by the adapter's selection callback in refreshList; the slim button refuses to
     * start while it is 0.
     */
    long selectedCount;
    /**
     * Set in onPageShown; onEnter reports the difference to the current time as the stay time.
     */
    private long startTime = 0;

    /**
     * Whole directory list used outside full mode; startSlim sends all of its ids, and it is
     * cleared when a run starts or the page is left.
     */
    private List<Picture> pictures = new ArrayList<Picture>();

    /**
     * Becomes true once a short page arrives in full mode, or after the single load otherwise;
     * refreshList does nothing while it is true.
     */
    private boolean allLoaded;
    /**
     * Offset passed to engine.getPictures; it grows by the size of each page received.
     */
    private int loadedOffset = 0;

    /**
     * Running totals for one run: reset by the start message, increased per finished picture, and
     * used for the top view figure and for the progress percentage against slimTotal.
     */
    private long compressedBytes = 0;
    private int doneCount = 0;
    private int slimTotal;
    private String dirName;
    private long totalBytes;
    private long estimatedSaving;
    /**
     * Holds at most one group named after dirName; refreshList creates it from the first non-empty
     * page and appends later pages to it.
     */
    private ArrayList<PictureGroup> groups = new ArrayList<PictureGroup>();

    /**
     * Created once and reused for every scroll request, so only the position set last is used when
     * it runs.
     */
    private SelectionRunnable scrollRunnable; // 滚动到第N行
    private PictureDetailAdapter adapter;

    private FrameRotateAnimationView headerProgressView;
    private CheckBox headerCheckBox;
    private TextView headerCheckInfoView;
    private View contentView3 = null;
    TextView compressableCountView;
    private TextView slimmingInfoView;
    private RectProgress progress;
    View bottomButtonBar = null;
    private View slimLayout;
    private View slimButton;
    private View stopLayout;
    private View stopButton;
    /**
     * True from startSlim until the finishing message; decides whether back stops the engine and
     * which bottom buttons and header widgets show.
     */
    boolean isSlimming;
    private Handler handler;
    BackupEngineClient engine;

    SlimTopView topView = null;

    View previousView = null;
    View nextView = null;
    int scrollState = 0;

    private MainActivity activity;
    private TextView titleView = null;

    @Override
    public int getLayoutId() {
        return 1;
    }

    @Override
    public int getTitleId() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_minheight_slim);
    }

    @Override
    public int getMenuId() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_height);
    }

    /**
     * Inflates the content view and bottom button bar up front so initContent and
     * onContentAttached can find their children; the stop and slim buttons and their surrounding
     * layouts all route clicks to onClick.
     */
    public PictureSlimController(MainActivity activity, SlimTopView topView) {
        super();
        this.activity = activity;
        this.topView = topView;
        contentView3 = View.inflate(activity, com.drarivik.kbackup.R.layout.activity_picture_slim_bottom, null);
        bottomButtonBar = View.inflate(activity, R.layout.activity_slim_picture_bottom_button, null);
        stopLayout = bottomButtonBar.findViewById(R.id.bottom_btn_stop_layout);
        stopButton = bottomButtonBar.findViewById(R.id.bottom_btn_stop);
        slimLayout = bottomButtonBar.findViewById(R.id.bottom_btn_slim_layout);
        slimButton = bottomButtonBar.findViewById(R.id.bottom_btn_slim);
        stopLayout.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        slimLayout.setOnClickListener(this);
        slimButton.setOnClickListener(this);
        // Shared main-thread handler and engine singleton; handleStepMessage reads the progress
        // bundles delivered to this step.
        handler = MainActivity.getMainHandler();
        engine = BackupEngineClient.getInstance();
        listener = new AnimationEndCallback(this);
        hideAnimListener = new HideOnAnimationEnd(this);
        showAnimListener = new ShowOnAnimationEnd(this);
        dialogManager = MainActivity.getFragmentHelper();
        permissionChecker = new NetworkOperationChecker(activity, dialogManager);
        appSettings = HeightAnimator.getInstance();
    }

    @Override
    public View createView() {
        return contentView3;
    }

    @Override
    public boolean shouldShowBack() {
        return true;
    }

    @Override
    public int getTitleMode() {
        return R.id.lv_pictures;
    }

    @Override
    protected void initContent() {
        progress = (RectProgress) contentView3.findViewById(R.id.rect_progress);
        compressableCountView = (TextView) contentView3.findViewById(R.id.tv_compressable_count);
        slimmingInfoView = (TextView) contentView3.findViewById(R.id.tv_slimming_info);
        pictureListView = (ExpandableListView) contentView3.findViewById(R.id.lv_pictures);
        // Returning true consumes every group click, so the single group cannot be collapsed by
        // tapping its row.
        pictureListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        pictureListView.setOnScrollListener(new IdleScrollListener(this));
        View headerView = LayoutInflater.from(activity).inflate(R.layout.slim_picture_dir_detail_header, null);
        headerCheckInfoView = (TextView) headerView.findViewById(R.id.header_text_check_info);
        headerCheckBox = (CheckBox) headerView.findViewById(R.id.header_check_box);
        headerProgressView = (FrameRotateAnimationView) headerView.findViewById(R.id.header_progress_running);
        pictureListView.addHeaderView(headerView);
        // The header row only reports the click; which report is used depends on whether a run is
        // active.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSlimming) {
                    TrimProcessReport.getInstance().setButtonClick((byte) 3);
                } else {
                    TrimSelectReport.getInstance().setClickColumn();
                }
            }
        });

        // A blank footer of fixed height, added as non-selectable so it takes no clicks, pads the
        // end of the list.
        int footerHeight = activity.getResources().getDimensionPixelSize(R.dimen.picture_slim_footer_view_height);
        View footerView = new View(activity);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        pictureListView.addFooterView(footerView, null, false);

    }

    /**
     * 更新当前选中的数组和标题。
     * 
     * @param selected
     *            当前选中的个数
     * @param total
     *            总个数
     */
    private void updateCheckBox(long selected, final long total) {
        // With a positive total the checkbox shows one of three icons for none, part or all
        // selected; e.g. 3 of 10 gives the partial icon, unchecked, and the text 3/10. A selected
        // count above the total matches no branch and leaves the icon as it was. With total 0 the
        // checkbox is hidden and unwired and the text shows only the total.
        if (total > 0) {
            TrimSelectReport.getInstance().setCountSelect((int) selected);
            headerCheckBox.setVisibility(View.VISIBLE);
            headerCheckBox.setOnClickListener(this);
            Resources res = activity.getResources();
            if (selected == 0) {
                headerCheckBox.setCompoundDrawablesWithIntrinsicBounds(
                        res.getDrawable(R.drawable.checkbox_item_unselected), null, null, null);
                headerCheckBox.setChecked(false);
            } else if (selected > 0 && selected < total) {
                headerCheckBox.setCompoundDrawablesWithIntrinsicBounds(
                        res.getDrawable(R.drawable.checkbox_item_part_selected), null, null, null);
                headerCheckBox.setChecked(false);
            } else if (selected == total) {
                headerCheckBox.setCompoundDrawablesWithIntrinsicBounds(
                        res.getDrawable(R.drawable.checkbox_item_selected), null, null, null);
                headerCheckBox.setChecked(true);
            }

            headerCheckInfoView.setText(selected + "/" + total);
        } else {
            headerCheckBox.setChecked(false);
            headerCheckBox.setVisibility(View.GONE);
            headerCheckBox.setOnClickListener(null);
            headerCheckInfoView.setText("" + total);
        }
    }

    /**
     * 开始压缩
     */
    private void startSlim() {
        // Marks the run active first so the stop button replaces the slim button and back presses
        // stop the engine instead of leaving.
        this.isSlimming = true;
        updateBottomButtons(isSlimming);

        // List touches stay disabled for the whole run; onPageShown enables the list again.
        pictureListView.setEnabled(false);
        activity.setMainLocked(false);
        activity.refreshList();
        // 是否全量压缩
        if (isFullMode()) {
            CheckState state = adapter.getSelectionStatus();
            long[] checkIds = toIdArray(state.checkPictures);
            long[] cancelIds = toIdArray(state.cancelPictures);
            // In full mode the adapter's selection state decides the engine calls. When everything
            // is checked, one call passes true with the cancelled ids. Otherwise up to two calls
            // are made, false with the checked ids and then true with the cancelled ids, each only
            // when its array is non-empty, so with both empty no call is made.
            switch (state.status) {
                case ALL_CHECK:
                    engine.compressPictures(dirName, true, cancelIds); // 取消id
                    break;
                case NOT_ALL_CHECK:
                case NOT_CHECK:
                    // 选中的id
                    if (checkIds.length > 0) {
                        engine.compressPictures(dirName, false, checkIds);
                    }
                    // 取消的Id
                    if (cancelIds.length > 0) {
                        engine.compressPictures(dirName, true, cancelIds);
                    }
                    break;
            }
        } else {
            // Outside full mode every id of the loaded list is passed with false.
            long[] ids = toIdArray(pictures);
            engine.compressPictures(dirName, false, ids);
        }
    }

    /**
     * 获取文件的ID
     */
    private static long[] toIdArray(Collection<Picture> pictures) {
        // Returns an empty array for a null or empty collection; otherwise ids follow the
        // collection's iteration order.
        long[] ids;
        if (pictures == null || pictures.size() == 0) {
            ids = new long[0];
        } else {
            ids = new long[pictures.size()];
            int k = 0;
            for (Picture p : pictures) {
                ids[k++] = p.getFileId();
            }
        }
        return ids;
    }

    @Override
    protected void bindTitleViews(View titleBar, TextView tvTitle, ImageButton btnMenu,
            View menuInclude) {
        // Title bar clicks go to onClick, and the menu button and its include are hidden for this
        // page.
        titleView = tvTitle;
        titleBar.setOnClickListener(this);
        btnMenu.setVisibility(View.GONE);
        menuInclude.setVisibility(View.GONE);
        titleView.setText(R.string.picture_slimming_title);
    }

    @Override
    protected void onContentAttached(ViewGroup contentView) {
        // The bottom bar joins the host content but stays invisible until an animation or a
        // visibility change reveals it.
        contentView.addView(bottomButtonBar);
        bottomButtonBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void animateOut(boolean animate) {
        if (animate) {
            bottomButtonBar.setVisibility(View.INVISIBLE);
        } else {
            Animation hideAnim = animFactory.createSlideToAnimation(1.0f, true);
            hideAnim.setAnimationListener(hideAnimListener);
            bottomButtonBar.startAnimation(hideAnim);
        }
    }

    @Override
    protected void animateIn(boolean anim) {
        // Only the animated path does anything; the slide-in animation reports its end to
        // showAnimListener.
        if (anim) {
            Animation showAnim = animFactory.createSlideFromAnimation(1.0f, true);
            showAnim.setAnimationListener(showAnimListener);
            bottomButtonBar.startAnimation(showAnim);
        }
    }

    @Override
    protected void onHideAnimDone() {
        TrimSelectReport.getInstance().setClickSlide();
    }

    @Override
    protected void onTopBegin(boolean animate) {
    }

    // 初始化相关的参数
    @Override
    public void onPageShown(Bundle data) {
        sendHideMsg(handler);
        // Every per-visit value is reset before loading, so a returning page keeps no counts from
        // the previous visit; missing extras leave fromDoneCard false and full mode selected.
        initMode = 0;
        fromDoneCard = false;
        if (data != null) {
            fromDoneCard = data.getBoolean("isFromDoneViewCard", false);
            initMode = data.getInt("init_key", 0);
        }
        startTime = System.currentTimeMillis();
        isSlimming = false;

        // The directory key is always "camera", used for engine queries and for loadPictures.
        dirName = "camera";
        // 初始化参数
        selectedCount = 0;
        totalCount = 0;
        estimatedSaving = 0;
        totalBytes = 0;

        activity.setMainLocked(true);
        updateHeaderLoading(isSlimming);
        updateBottomButtons(isSlimming);

        // 是否自动加载完成图片
        if (isFullMode()) {
            // The engine fills the zero-initialised CompressInfo; its total size, count and
            // compressible size become totalBytes, totalCount and estimatedSaving, and every
            // picture starts selected.
            CompressInfo info = new CompressInfo(0, 0, 0);
            engine.queryCompressInfo(dirName, info); // 初始化数据
            totalBytes = info.getTotalSize();
            totalCount = info.getCount();
            estimatedSaving = info.getCompressibleSize();
            selectedCount = totalCount;
            updateCheckBox(selectedCount, totalCount);
        } else {
            // Without the engine summary, sizes are summed from the loaded list and the saving
            // estimate comes from PictureDirs.adjustSizeByCount; e.g. pictures of 2, 3 and 5 bytes
            // give totalBytes 10 and a count of 3.
            pictures = loadPictures(dirName);
            for (Picture p : pictures) {
                totalBytes += p.getSize();
            }
            totalCount = pictures.size();
            estimatedSaving = PictureDirs.adjustSizeByCount(totalBytes, (int) totalCount);
            selectedCount = totalCount;
            updateCheckBox(selectedCount, totalCount);
        }

        pictureListView.setEnabled(true);

        // allLoaded must be false and the adapter null here so refreshList builds a new adapter;
        // the setAllSelected call below relies on that adapter existing.
        loadedOffset = 0;
        allLoaded = false;
        adapter = null;
        groups.clear();
        refreshList();

        progress.setProgress(0);
        compressableCountView.setVisibility(View.VISIBLE);
        compressableCountView.setText(KBackupApplication.mContext.getString(
                R.string.picture_slimming_compressable, totalCount));
        slimmingInfoView.setVisibility(View.GONE);

        headerCheckBox.setChecked(true);
        adapter.setAllSelected(true);
        // Outside full mode compression starts at once, without waiting for the slim button.
        if (!isFullMode()) {
            TrimProcessReport.getInstance().setAccess((byte) 3);
            startSlim();
        }

        // The top view shows the estimate in state 1; once a run starts, handleStepMessage
        // switches it to state 2 with the bytes compressed so far.
        topView.setState(1, estimatedSaving);
    }

    /** 加载数据 */
    private List<Picture> loadPictures(String dirName) {
        // Returns the list taken from the engine's map as it is, or an empty list when the name is
        // empty, the map is null or empty, or the key is absent.
        List<Picture> result = new ArrayList<Picture>();
        if (!TextUtils.isEmpty(dirName)) {
            Map<String, List<Picture>> groupMap = engine.getPictureGroups();
            if (groupMap != null && groupMap.size() > 0) {
                List<Picture> pictures = groupMap.get(dirName);
                if (pictures != null) {
                    result = pictures;
                }
            }
        }
        return result;
    }

    /** 清空图片 */
    private void clearPictures() {
        pictures.clear();
    }

    /**
     * Read from the "isFromDoneViewCard" extra; picks the page back returns to and the access
     * value reported in onEnter, and is passed on in the done bundle.
     */
    boolean fromDoneCard = false;

    @Override
    public void onEnter() {
        // Drops the adapter reference; onPageShown later builds a new one through refreshList.
        if (adapter != null) {
            adapter = null;
        }
        // The null check skips reporting until initContent has created the header; the report
        // collects the first-visit flag, totals, the time since onPageShown and whether all was
        // checked.
        if (headerCheckBox != null) {
            if (fromDoneCard) {
                TrimSelectReport.getInstance().setAccess((byte) 1);
            } else {
                TrimSelectReport.getInstance().setAccess((byte) 3);
            }
            BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
            // The first-visit flag is stored after the first read, so later visits report false.
            if (prefs.isFirstTimeEnterTrimSelect()) {
                TrimSelectReport.getInstance().setFirstTrim(true);
                prefs.markFirstTimeEnterTrimSelect();
            } else {
                TrimSelectReport.getInstance().setFirstTrim(false);
            }
            TrimSelectReport.getInstance().setBulkAll(estimatedSaving);
            TrimSelectReport.getInstance().setCountAll((int) totalCount);
            TrimSelectReport.getInstance().setStayTime(
                    System.currentTimeMillis() - startTime);
            TrimSelectReport.getInstance().setClickAll(headerCheckBox.isChecked());
            TrimSelectReport.getInstance().reportTrimSelect();
        }
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void markInForeground() {
        super.markInForeground();
        // Asks the engine for its run state on each return to the foreground; the returned value
        // is not used here.
        engine.getRunState();
    }

    @Override
    public void markInBackground() {
        super.markInBackground();
    }

    // 跳转到具体的界面
    @Override
    public boolean onBackPressed() {
        // During a run back only stops the engine and stays on the page; otherwise it leaves for
        // page 1 when opened from the done card, else page 0, and empties the picture list. The
        // back press is always consumed.
        if (isSlimming) {
            stopSlim();
        } else {
            if (fromDoneCard) {
                activity.switchPage(1);
            } else {
                activity.switchPage(0);
            }
            clearPictures();
        }
        CompleteBackupInfoc.getInstance().setTrimAccess((byte) 2);
        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 停止压缩
            case R.id.bottom_btn_stop:
                stopSlim();
                break;
            // 开始压缩
            case R.id.bottom_btn_slim:
                TrimSelectReport.getInstance().setButtonClick((byte) 1);
                // Starting needs an adapter and at least one selected picture; when either is
                // missing a toast is shown instead.
                boolean hasChecked = adapter == null ? false : (selectedCount > 0 ? true : false);
                if (!hasChecked) {
                    ToastUtils.showShortResource(activity, R.string.picture_slimming_toast_no_checked_item);
                } else if (permissionChecker.checkOperationAllowed()) {
                    BackupSettings settings = BackupSettings.getInstance(KBackupApplication.mContext);
                    boolean showSlimTips = false;
                    if (settings.isFirstSlim()) {
                        settings.clearFirstSlim();
                        showSlimTips = true;
                    }
                    if (showSlimTips) {
                        dialogManager.showById(1030);
                        TrimPopupReport.getInstance().setPopup((byte) 1, (byte) 1);
                        TrimPopupReport.getInstance().reportTrimPopup();
                    } else {
                        TrimProcessReport.getInstance().setAccess((byte) 1);
                        startSlim();
                    }
                }
                break;
            case R.id.back_action_layout:
                TrimProcessReport.getInstance().setButtonClick((byte) 2);
                TrimSelectReport.getInstance().setButtonClick((byte) 2);
                onBackPressed();
                break;
            // The checkbox has already toggled when the click arrives, so its new state is applied
            // to every picture and the list is redrawn.
            case R.id.header_check_box:
                boolean flag = headerCheckBox.isChecked();
                adapter.setAllSelected(flag);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 取消压缩
     */
    private void stopSlim() {
        // Only asks the engine to stop; isSlimming is cleared in handleStepMessage, not here.
        TrimProcessReport.getInstance().setButtonClick((byte) 1);
        engine.stopService();
    }

    /**
     * 更新底部的按钮
     */
    private void updateBottomButtons(boolean slimming) {
        // Exactly one of the stop and slim layouts is visible after each call.
        if (slimming) {
            stopLayout.setVisibility(View.VISIBLE);
            slimLayout.setVisibility(View.GONE);
        } else {
            stopLayout.setVisibility(View.GONE);
            slimLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新全选与否的视图
     */
    private void updateHeaderLoading(boolean slimming) {
        // During a run the checkbox gives way to a rotating progress view, which is started and
        // stopped together with its visibility.
        if (slimming) {
            headerCheckBox.setVisibility(View.INVISIBLE);
            headerProgressView.setVisibility(View.VISIBLE);
            headerProgressView.start();
        } else {
            headerCheckBox.setVisibility(View.VISIBLE);
            headerProgressView.setVisibility(View.INVISIBLE);
            headerProgressView.stop();
        }
    }

    /** 隐藏前一个视图并显示下一个视图 */
    void switchToNextView() {
        // previousView and nextView must both be non-null before this is called.
        previousView.setVisibility(View.GONE);
        nextView.setVisibility(View.VISIBLE);
    }

    /** 播放下一个视图的显示动画 */
    void animateNextView() {
        // Plays the same slide-in animation used for the bottom bar, with no listener attached.
        Animation showAnim = animFactory.createSlideFromAnimation(1.0f, true);
        nextView.startAnimation(showAnim);
    }

    /**
     * Set in reportDoneResult when the header was checked and no pictures remain; reset when a run
     * starts.
     */
    boolean allSlimDone = false;

    // 处理不同类型的消息
    @Override
    public void handleStepMessage(Message msg) {
        // Each case reads its values from the message bundle; only the finishing case checks that
        // bundle for null.
        Bundle data = msg.getData();
        switch (msg.what) {
            // Start of a run: the local totalCount and totalBytes shadow the fields, so the fields
            // keep their values; only the counters and slimTotal are reset, the checkboxes hidden
            // and the picture list cleared.
            case 26001: {
                allSlimDone = false;
                updateHeaderLoading(isSlimming);
                adapter.hideAllCheckboxes();
                clearPictures();
                long totalCount = data.getLong("key_total_count");
                final long totalBytes = data
                        .getLong("key_compress_compressible_size");
                TrimSelectReport.getInstance().setBulkSelect(totalBytes);
                compressedBytes = 0;
                doneCount = 0;
                slimTotal = (int) totalCount;
                // 展示压缩的相关信息
                topView.setState(2, 0);
                progress.setProgress(0);
                compressableCountView.setVisibility(View.GONE);
                slimmingInfoView.setVisibility(View.VISIBLE);
                slimmingInfoView.setText("");
                break;
            }
            // Ends the run: clears the active flag, resets the adapter selection and groups, sends
            // the process report and hands the bundle to reportDoneResult, which leaves the page.
            case 26002: {
                isSlimming = false;
                updateHeaderLoading(isSlimming);
                adapter.resetSelection();
                groups.clear();

                TrimProcessReport.getInstance().reportTrimProcess();

                int resultCode = 0;
                if (data != null) {
                    resultCode = data.getInt("key_result_code");
                }
                reportDoneResult(data);
                break;
            }
            case 26005: {
                Picture picture = data.getParcelable("key_picture");
                // 根据id滚动视图
                long id = picture.getFileId();
                // The adapter row is shifted by the header views plus one; e.g. row 5 with one
                // header becomes 7.
                int row = adapter.getRow(id);
                row += pictureListView.getHeaderViewsCount() + 1;

                ExpandableListView view = pictureListView;
                if (scrollRunnable == null) {
                    scrollRunnable = new SelectionRunnable(this);
                }
                scrollRunnable.setPosition(row);
                // Posting runs the scroll later on the list's message queue instead of during this
                // message.
                view.post(scrollRunnable);
                adapter.markPictureDone(picture);
                break;
            }
            case 26006: {
                Picture picture = data.getParcelable("key_picture");
                boolean success = data.getBoolean("key_picture_is_success");
                long compressedSize = data.getLong("key_picture_compressed_size");
                // The next page is loaded before the picture status is updated whenever the last
                // visible row is within 100 rows of the end.
                if (isNearBottom(pictureListView)) {
                    refreshList();
                }
                adapter.setPictureStatus(picture, success);
                String title = picture.getName();
                compressedBytes += compressedSize;
                doneCount++;
                // 展示更新的压缩的一些相关信息
                topView.setState(2, compressedBytes);
                // Percentage of finished pictures, failures included; e.g. 3 done of 12 gives
                // 25.0.
                progress.setProgress((float) (doneCount * 100 / (slimTotal * 1.0)));
                slimmingInfoView.setVisibility(View.VISIBLE);
                slimmingInfoView.setText(KBackupApplication.mContext.getString(
                        R.string.picture_slimming_slimming, "" + title));
                break;
            }
        }
    }

    /**
     * 切换布局的
     * @param data 数据
     */
    private void reportDoneResult(Bundle data) {
        // Updates the stored slim totals, wraps the success and fail counts into at most one
        // RetryStats each for the done card manager, then navigates to page 4. A zero count yields
        // a null list; e.g. 5 successes and no failures give one success entry with maxRetries 5
        // and the compressed size, and a null fail list.
        int resultCode = data.getInt("key_result_code");

        long compressSuccessCount = data.getLong("key_compress_success_count");
        long compressFailCount = data.getLong("key_compress_fail_count");
        long compressedSize = data.getLong("key_compress_compressed_size");
        long compressibleSize = data.getLong("key_compress_compressible_size");
        BackupPrefs prefs = BackupPrefs.getInstance(KBackupApplication.mContext);
        prefs.incrementPicSlimOperationCount();
        prefs.addPicSlimTotalSize(compressedSize);
        List<RetryStats> successList = null;
        if (compressSuccessCount > 0) {
            successList = new ArrayList<RetryStats>();
            RetryStats stats = new RetryStats();
            stats.maxRetries = (int) (compressSuccessCount);
            stats.retryCount = 12;
            stats.lastRetryTime = compressedSize;
            successList.add(stats);
        }
        List<RetryStats> failedList = null;
        if (compressFailCount > 0) {
            failedList = new ArrayList<RetryStats>();
            RetryStats stats = new RetryStats();
            stats.maxRetries = (int) (compressFailCount);
            stats.retryCount = 12;
            stats.lastRetryTime = compressibleSize;
            failedList.add(stats);
        }
        DoneCardListStatusManager doneManager = new DoneCardListStatusManager();
        doneManager.updateCards(successList, failedList, resultCode);
        Bundle toDoneBundle = new Bundle();
        toDoneBundle.putSerializable("OprerateDoneInfo", doneManager);

        // allSlimDone is true only when the header checkbox was checked and the engine's map has
        // no pictures left for the directory.
        boolean checked = headerCheckBox.isChecked();
        List<Picture> remainPictures = loadPictures(dirName);
        boolean doneAll = remainPictures.size() == 0;
        allSlimDone = checked && doneAll;
        toDoneBundle.putBoolean("isAllSlimDone", allSlimDone);
        toDoneBundle.putBoolean("isFromDoneViewCard", fromDoneCard);
        activity.navigateTo(4, toDoneBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 点击弹窗选择 压缩和打开相册
    @Override
    public void onDialogConfirm(int requestCode, Bundle data) {
        // Every confirmed dialog is dismissed before its request code is handled.
        dialogManager.dismiss();
        switch (requestCode) {
            // Dialog 1030 is the first-slim prompt shown from onClick; confirming it starts the
            // run.
            case 1030: {
                TrimPopupReport.getInstance().setPopup((byte) 1, (byte) 2);
                TrimPopupReport.getInstance().reportTrimPopup();
                TrimProcessReport.getInstance().setAccess((byte) 1);
                TrimSelectReport.getInstance().setRemindClick((byte) 1);
                startSlim();
                break;
            }
            // Confirming opens the gallery and stores 0 as the last shown time, while cancelling
            // stores the current time; both then pass the dialog bundle to reportDoneResult.
            case 1047: {
                ActivityUtils.openGalleryAlbum(activity);
                BackupPrefs prefs = BackupPrefs.getInstance(activity);
                prefs.setLastShowPicSlimDirChangedTime(0);
                reportDoneResult(data);
                break;
            }
            case 1046: {
                BackupPrefs prefs = BackupPrefs.getInstance(activity);
                int count = prefs.getShowStartSlimPicDirChangedDialogCount();
                // A negative stored count is clamped before the increment, so -1 is stored as 1
                // and 2 as 3.
                if (count < 0) {
                    count = 0;
                }
                BackupPrefs prefs1 = BackupPrefs.getInstance(activity);
                count++;
                prefs1.setShowStartSlimPicDirChangedDialogCount(count);
                startSlim();
                TrimPopupReport.getInstance().setPopup((byte) 2, (byte) 2);
                TrimPopupReport.getInstance().reportTrimPopup();
                break;
            }
        }
    }

    @Override
    public void onDialogCancel(int requestCode, Bundle data) {
        dialogManager.dismiss();
        switch (requestCode) {
            case 1030: {
                TrimSelectReport.getInstance().setRemindClick((byte) 2);
                TrimPopupReport.getInstance().setPopup((byte) 1, (byte) 3);
                TrimPopupReport.getInstance().reportTrimPopup();
                break;
            }
            case 1046: {
                // Both branches report the same values, so back-key and button dismissals are
                // counted alike.
                boolean isFromBackKey = data.getBoolean("fragment_dialog_mgr_is_from_back_key", false);
                if (isFromBackKey) {
                    TrimPopupReport.getInstance().setPopup((byte) 2, (byte) 3);
                    TrimPopupReport.getInstance().reportTrimPopup();
                } else {
                    TrimPopupReport.getInstance().setPopup((byte) 2, (byte) 3);
                    TrimPopupReport.getInstance().reportTrimPopup();
                }
                break;
            }
            case 1047: {
                BackupPrefs prefs = BackupPrefs.getInstance(activity);
                prefs.setLastShowPicSlimDirChangedTime(System.currentTimeMillis());
                reportDoneResult(data);
                break;
            }
        }
    }


    HeightAnimator appSettings;
    private BackupPromptDialogFragment dialogManager = null;
    private NetworkOperationChecker permissionChecker;
    private AnimationEndCallback listener;
    private ShowOnAnimationEnd showAnimListener;
    private HideOnAnimationEnd hideAnimListener;

    @Override
    public void onDialogNeutral(int requestCode, Bundle data) {
    }

    final void refreshList() {
        // Each call appends at most one page; once allLoaded is set the method returns without
        // touching the adapter.
        if (!allLoaded) {
            if (adapter == null) {
                // Created once per visit; its callback keeps selectedCount, the header checkbox,
                // the top view estimate and the count text in step with the selection, clamping
                // negative selected bytes to 0 before estimating.
                adapter = new PictureDetailAdapter(groups, totalCount, totalBytes,
                        new SelectionListener3() {
                            @Override
                            public void onSelectionChanged(long selectedCount, long selectedBytes) {
                                PictureSlimController.this.selectedCount = selectedCount;
                                updateCheckBox(PictureSlimController.this.selectedCount, totalCount);
                                if (selectedBytes <= 0) {
                                    selectedBytes = 0;
                                }
                                topView.setState(1,
                                        PictureDirs.adjustSizeByCount(selectedBytes, (int) selectedCount));
                                compressableCountView.setText(KBackupApplication.mContext.getString(
                                        R.string.picture_slimming_compressable, selectedCount));
                            }
                        });
                pictureListView.setAdapter(adapter);
            }

            List<Picture> list;
            if (isFullMode()) {
                list = new ArrayList<Picture>();
                List<Picture> pictures = engine.getPictures(dirName,
                        loadedOffset);
                if (pictures != null) {
                    list = pictures;
                }
            } else {
                list = pictures;
            }

            // The new page goes through the adapter's status and row setup before it joins the
            // group.
            adapter.setStatusForAll(list, isSlimming);
            adapter.assignRows(list);

            if (list != null) {
                if (isFullMode()) {
                    int num = list.size();
                    // e.g. pages of 200 and then 50 move the offset to 200 and then 250, and
                    // loading stops after the second page.
                    loadedOffset += num;
                    // 每页最多 200 张，不足一页说明已全部加载
                    allLoaded = num != 200;
                } else {
                    allLoaded = true;
                }
            }

            // An empty page leaves the groups unchanged; a non-empty page creates the single group
            // or is appended to it, and every group is then expanded, since group clicks are
            // consumed and cannot expand them.
            if (!list.isEmpty()) {
                if (groups.isEmpty()) {
                    PictureGroup group = new PictureGroup(dirName, list);
                    groups.add(group);
                } else {
                    PictureGroup group = groups.get(groups.size() - 1);
                    group.addPictures(list);
                }
                adapter.notifyDataSetChanged();
                int n = groups.size();
                for (int i = 0; i < n; i++) {
                    pictureListView.expandGroup(i);
                }
            }
        }
    }

    private boolean isFullMode() {
        return initMode == 0;
    }

    static boolean isNearBottom(AbsListView listView) {
        // True when the last visible position is at least the count minus 100; e.g. a count of 300
        // needs position 200 or more. A null list gives false.
        return listView != null
                && listView.getLastVisiblePosition() >= listView.getCount() - 100;
    }
}
