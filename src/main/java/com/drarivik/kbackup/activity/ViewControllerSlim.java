/*
 * Runs a page for slimming (compressing) the pictures of one album inside MainActivity. On entry
 * it reads totals from the engine, builds an expandable list with a select-all header, and marks
 * every picture selected. A slim request becomes one or two engine.startAsyncOp calls, chosen by
 * the adapter's check state. Progress arrives later as handler messages that update the adapter,
 * the progress ring and the top view, and a final result opens fragment 4. The views made in the
 * constructor and initViews must exist before onEnter, and onEnter builds the adapter before it
 * marks all pictures selected.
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

import com.drarivik.kbackup.BmKInfoc.PageReporter;
import com.drarivik.kbackup.BmKInfoc.PictureSlimStats;
import com.drarivik.kbackup.BmKInfoc.SlimResultStats;
import com.drarivik.kbackup.BmKInfoc.SlimStartStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.anim.AnimationHelper;
import com.drarivik.kbackup.adapter.CheckStatusInfo;
import com.drarivik.kbackup.adapter.PictureGroup2;
import com.drarivik.kbackup.adapter.PictureSlimListener;
import com.drarivik.kbackup.adapter.SlimPictureDetailAdapter;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.config.AppSettings;
import com.drarivik.kbackup.config.BackupController;
import com.drarivik.kbackup.define.SizeEstimator;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.fragment.FragmentDialogMgr;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.OperateDoneItem;
import com.drarivik.kbackup.ui.widget.FrameRotateAnimationView;
import com.drarivik.kbackup.ui.widget.RectProgress;
import com.drarivik.kbackup.ui.widget.SlimTopView;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.DialogHelper;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ViewControllerSlim extends BaseViewController implements View.OnClickListener {

    /**
     * 0 selects first-page mode, where the list is paged from the engine and the user picks
     * pictures. Any other value loads the whole album group at once and starts slimming on entry.
     */
    private int initMode = 0;

    private SlimPictureDetailAdapter adapter;
    /**
     * Holds the album pictures only in non-first-page mode; first-page mode fetches pages from the
     * engine instead.
     */
    private List<Picture> pictures = new ArrayList<Picture>();
    /**
     * Offset of the next engine page in first-page mode; it grows by the size of each fetched
     * page.
     */
    private int loadedCount = 0;
    /**
     * While true, refreshAdapter returns at once and adds nothing; resetList sets it back to
     * false.
     */
    private boolean hasMorePages;
    private String albumKey;

    long totalCount;
    private long totalBytes;
    /**
     * Kept in step with the adapter by its selection listener; hasCheckedItems relies on it to
     * allow a slim.
     */
    long selectedCount;
    private long estimatedSize;

    private ArrayList<PictureGroup2> groups = new ArrayList<PictureGroup2>();

    private View bottomView = null;
    private RectProgress progressRing;
    TextView compressableCountView;
    private TextView slimmingInfoView;

    ExpandableListView listView;
    private CheckBox selectAllBox;
    private TextView headerInfo;
    private FrameRotateAnimationView headerProgress;

    View buttonView = null;
    private View stopLayout;
    private View stopButton;
    private View slimLayout;
    private View slimButton;

    SlimTopView topView = null;

    private TextView titleView = null;

    private FragmentDialogMgr dialogMgr = null;
    private DialogHelper dialogHelper;

    private View initialView = null;
    private View slimView = null;

    private MainActivity activity;
    private Handler uiHandler;
    KEngineWrapper engine;

    /**
     * True from startSlim until onSlimFailed clears it; it picks which of the stop and slim
     * buttons is shown and what back does.
     */
    boolean slimming;

    private StopSlimCallback stopCallback;
    private ShowAnimationListener showListener;
    private HideAnimationListener hideListener;

    private ScrollToPositionTask scrollTask;
    AnimationHelper animationHelper;

    private long startTime = 0;

    int pendingAction = 0;

    /**
     * Set from the "isFromDoneViewCard" argument; it picks the mode that back returns to and the
     * source value in the result stats.
     */
    boolean fromDoneCard = false;

    /**
     * Running totals for the current run, filled by updateSlimProgress and cleared by
     * resetSlimProgress.
     */
    private long slimmedBytes = 0;
    private int slimmedCount = 0;
    /**
     * Divisor for the progress ring percentage; set from the engine's total count in
     * onSlimFinished.
     */
    private int expectedCount;

    /**
     * Inflates the content and button views without a parent and wires the four bottom controls to
     * onClick. The list and header views are looked up later, in initViews.
     */
    public ViewControllerSlim(MainActivity activity, SlimTopView topView) {
        this.activity = activity;
        this.topView = topView;

        bottomView = View.inflate(this.activity, R.layout.activity_picture_slim_bottom, null);
        buttonView = View.inflate(this.activity, R.layout.activity_slim_picture_bottom_button, null);
        stopLayout = buttonView.findViewById(R.id.bottom_btn_stop_layout);
        stopButton = buttonView.findViewById(R.id.bottom_btn_stop);
        slimLayout = buttonView.findViewById(R.id.bottom_btn_slim_layout);
        slimButton = buttonView.findViewById(R.id.bottom_btn_slim);
        stopLayout.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        slimLayout.setOnClickListener(this);
        slimButton.setOnClickListener(this);

        uiHandler = MainActivity.getUiHandler();
        engine = KEngineWrapper.getInstance();

        stopCallback = new StopSlimCallback(this);
        showListener = new ShowAnimationListener(this);
        hideListener = new HideAnimationListener(this);

        dialogMgr = MainActivity.getDialogMgr();
        dialogHelper = new DialogHelper(activity, dialogMgr);

        animationHelper = AnimationHelper.getInstance();
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getMinHeight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_minheight_slim);
    }

    @Override
    public int getHeight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_top_view_height);
    }

    @Override
    public View getContentView() {
        return bottomView;
    }

    @Override
    public boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public int getListViewId() {
        return R.id.lv_pictures;
    }

    /**
     * Looks up the list and the progress views, then adds a header holding the select-all box and
     * a progress spinner, and adds a blank footer.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        progressRing = (RectProgress) bottomView.findViewById(R.id.rect_progress);
        compressableCountView = (TextView) bottomView.findViewById(R.id.tv_compressable_count);
        slimmingInfoView = (TextView) bottomView.findViewById(R.id.tv_slimming_info);
        listView = (ExpandableListView) bottomView.findViewById(R.id.lv_pictures);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v,
                                        int groupPosition,
                                        long id) {
                // Returning true consumes the group click, so tapping a group header never
                // collapses or expands it; refreshAdapter keeps every group expanded.
                return true;
            }
        });

        listView.setOnScrollListener(new ScrollStateListener(this));
        View header = LayoutInflater.from(activity).inflate(R.layout.slim_picture_dir_detail_header, null);
        headerInfo = (TextView) header.findViewById(R.id.header_text_check_info);
        selectAllBox = (CheckBox) header.findViewById(R.id.header_check_box);
        headerProgress = (FrameRotateAnimationView) header.findViewById(R.id.header_progress_running);
        listView.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slimming) {
                    SlimStartStats.getInstance().setClickAction((byte) 3);
                } else {
                    SlimResultStats.getInstance().setHeaderClicked(true);
                }
            }
        });

        int view_h = activity.getResources().getDimensionPixelSize(R.dimen.picture_slim_footer_view_height);
        View footer = new View(activity);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, view_h));
        // The footer is a fixed-height, non-selectable blank row.
        listView.addFooterView(footer, null, false);
    }


    /**
     * Clears the run totals and switches the bottom text from the compressible count to the
     * per-picture slimming line. The top view is put in state 2 with zero bytes.
     */
    void resetSlimProgress(int count) {
        slimmedBytes = 0;
        slimmedCount = 0;
        expectedCount = count;
        topView.setState(2, 0L);
        progressRing.setProgress(0f);
        compressableCountView.setVisibility(View.GONE);
        slimmingInfoView.setVisibility(View.VISIBLE);
        slimmingInfoView.setText("");
    }

    /**
     * Called once per compressed picture. Its saved bytes are added to the top view total, and the
     * ring is set to slimmedCount out of expectedCount as a percentage. For example, the 3rd of 12
     * pictures gives 3*100/12.0 = 25.0.
     */
    void updateSlimProgress(long savedBytes, String name) {
        slimmedBytes += savedBytes;
        slimmedCount++;
        topView.setState(2, slimmedBytes);
        progressRing.setProgress((float)(slimmedCount * 100 / (expectedCount * 1.0)));
        slimmingInfoView.setVisibility(View.VISIBLE);
        slimmingInfoView.setText(KBackupApplication.appContext.getString(R.string.picture_slimming_slimming, "" + name));
    }

    void onSlimDataLoaded(boolean hasMoreData) {

    }

    /**
     * Picks the select-all drawable from count against total. With 0 of 10 it is unselected, with
     * 3 of 10 it is part-selected and shows "3/10", and with 10 of 10 it is selected and checked.
     * When total is 0 or less the box is hidden and loses its click listener, and the header shows
     * only the total.
     */
    private void updateCheckBox(long count, long total) {
        if (total > 0) {
            SlimResultStats.getInstance().setSelectedCount((int) count);  //记已选择的图片数
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            Resources res = activity.getResources();
            if (count == 0) {
                selectAllBox.setCompoundDrawablesWithIntrinsicBounds(
                        res.getDrawable(R.drawable.checkbox_item_unselected),
                        null,
                        null,
                        null);
                selectAllBox.setChecked(false);
            } else if (count > 0 && count < total) {
                selectAllBox.setCompoundDrawablesWithIntrinsicBounds(
                        res.getDrawable(R.drawable.checkbox_item_part_selected),
                        null,
                        null,
                        null);
                selectAllBox.setChecked(false);
            } else if (count == total) {
                selectAllBox.setCompoundDrawablesWithIntrinsicBounds(
                        res.getDrawable(R.drawable.checkbox_item_selected),
                        null,
                        null,
                        null);
                selectAllBox.setChecked(true);
            }

            headerInfo.setText(count + "/" + total);
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setVisibility(View.GONE);
            selectAllBox.setOnClickListener(null);
            headerInfo.setText("" + total);
        }
    }

    /**
     * Locks the list and the top bar, shows the stop button, and then asks the engine to slim. In
     * first-page mode the adapter's selection is used; otherwise every loaded picture is sent.
     */
    private void startSlim() {
        slimming = true;
        setButtonsVisible(slimming);
        listView.setEnabled(false);
        activity.setTopBarEnabled(false);
        activity.refreshTopBar();
        if (isFirstPage()) {
            slimByCheckedState();
        } else {
            slimPictures(toIds(pictures));
        }
    }

    /**
     * With ALL_CHECK one call passes true with the unchecked ids. Otherwise the checked ids go
     * with false and the unchecked ids with true, and a list is only sent when it is non-empty.
     * For example, checked {5,7} and unchecked {9} give two calls, while checked {} and unchecked
     * {9} give one.
     */
    private void slimByCheckedState() {
        CheckStatusInfo state = adapter.getSelection();
        long[] checkedIds = toIds(state.checkedItems);
        long[] uncheckedIds = toIds(state.uncheckedItems);
        switch (state.status) {
            case ALL_CHECK:
                engine.startAsyncOp(albumKey, true, uncheckedIds);
                break;
            case NOT_ALL_CHECK:
            case NOT_CHECK:
                if (checkedIds.length > 0) {
                    engine.startAsyncOp(albumKey, false, checkedIds);
                }
                if (uncheckedIds.length > 0) {
                    engine.startAsyncOp(albumKey, true, uncheckedIds);
                }
                break;
        }
    }

    private void slimPictures(long[] ids) {
        engine.startAsyncOp(albumKey, false, ids);
    }

    /**
     * Returns a zero-length array for a null or empty collection; otherwise ids come in the
     * collection's iteration order.
     */
    private static long[] toIds(Collection<Picture> photos) {
        long[] result;
        if (photos == null || photos.size() == 0) {
            result = new long[0];
        } else {
            result = new long[photos.size()];
            int i = 0;
            for (Picture photo : photos) {
                result[i++] = photo.getId();
            }
        }

        return result;
    }

    @Override
    protected void initTitleBar(View titleBar, TextView title, ImageButton actionBtn, View backLayout) {
        this.titleView = title;
        titleBar.setOnClickListener(this);
        actionBtn.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        titleView.setText(R.string.picture_slimming_title);
    }

    @Override
    protected void attachBottomView(ViewGroup layout) {
        layout.addView(buttonView);
        buttonView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBottomView(boolean animeOrNot) {
        // true fades the buttons in with showListener, and false shows them at once.
        if (animeOrNot) {
            Animation anime = animationFactory.createShowAnimation(0f, 1f, true);
            anime.setAnimationListener(showListener);
            buttonView.startAnimation(anime);
        } else {
            buttonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideBottomView(boolean animeOrNot) {
        // With false nothing is changed here.
        if (animeOrNot) {
            Animation anime = animationFactory.createHideAnimation(1f, 0f, true);
            anime.setAnimationListener(hideListener);
            buttonView.startAnimation(anime);
        }
    }

    @Override
    protected void onTopBarToggled(boolean z) {
        SlimResultStats.getInstance().setTopViewToggled(true);
    }

    @Override
    protected void onPageSelected(boolean isInit) {

    }

    /**
     * The order matters here. refreshHeader loads the totals and builds the adapter, resetCheckBox
     * needs that adapter, and startSlimIfNeeded then runs with everything selected.
     */
    @Override
    public void onEnter(Bundle arguments) {
        setHandler(uiHandler);
        readArguments(arguments);
        refreshHeader();
        resetCheckBox();
        startSlimIfNeeded();
        topView.setState(1, estimatedSize);
    }

    private void resetCheckBox() {
        selectAllBox.setChecked(true);
        adapter.setAllSelected(true);
    }

    /**
     * Only non-first-page entries slim at once, with start source 3; first-page entries wait for
     * the slim button.
     */
    private void startSlimIfNeeded() {
        if (!isFirstPage()) {
            SlimStartStats.getInstance().setStartSource((byte) 3);
            startSlim();
        }
    }

    /**
     * Resets every per-visit value before the totals are loaded; loadCompressInfo adds to
     * totalBytes, so it must be zero here first. The album key is always "camera", and startTime
     * feeds the stay time reported on leave.
     */
    private void readArguments(Bundle args) {
        initMode = 0;
        fromDoneCard = false;
        if (args != null) {
            fromDoneCard = args.getBoolean("isFromDoneViewCard", false);
            initMode = args.getInt("init_key", 0);
        }
        startTime = System.currentTimeMillis();
        slimming = false;
        albumKey = "camera";
        selectedCount = 0;
        totalCount = 0;
        estimatedSize = 0;
        totalBytes = 0;
        activity.setTopBarEnabled(true);
    }

    /**
     * loadCompressInfo runs before resetList because the adapter is built with totalCount and
     * totalBytes.
     */
    private void refreshHeader() {
        setLoading(slimming);
        setButtonsVisible(slimming);
        loadCompressInfo();

        resetList();
        progressRing.setProgress(0f);
        compressableCountView.setVisibility(View.VISIBLE);
        compressableCountView.setText(KBackupApplication.appContext.getString(R.string.picture_slimming_compressable, totalCount));
        slimmingInfoView.setVisibility(View.GONE);
    }

    /**
     * Returns an empty list when the category is empty or the engine has no group for it.
     * Otherwise it returns the list held in the engine's map for that key.
     */
    private List<Picture> loadPictures(String category) {
        List<Picture> pictures = new ArrayList<Picture>();
        if (!TextUtils.isEmpty(category)) {
            Map<String, List<Picture>> groups = engine.getPictureGroups();
            if (groups != null && groups.size() > 0) {
                List<Picture> group = groups.get(category);
                if (group != null) {
                    pictures = group;
                }
            }
        }
        return pictures;
    }

    /**
     * In first-page mode the engine fills a zeroed CompressInfo, and its totals are read back
     * after the call. Otherwise the sizes of the album pictures are summed and passed to
     * SizeEstimator. Both branches start with every picture counted as selected.
     */
    private void loadCompressInfo() {
        if (isFirstPage()) {
            CompressInfo compressInfo = new CompressInfo(0l, 0l, 0l);
            engine.compressAndSend(albumKey, compressInfo);
            totalBytes = compressInfo.getTotalBytes();
            totalCount = compressInfo.getCount();
            estimatedSize = compressInfo.getEstimatedSize();
            selectedCount = totalCount;
            updateCheckBox(selectedCount, totalCount);
        } else {
            pictures = loadPictures(albumKey);
            for (Picture pic : pictures) {
                totalBytes += pic.getSize();
            }
            totalCount = pictures.size();
            estimatedSize = SizeEstimator.estimate(totalBytes, (int) totalCount);
            selectedCount = totalCount;
            updateCheckBox(selectedCount, totalCount);
        }
    }

    private void clearPictures() {
        pictures.clear();
    }

    /**
     * Dropping the adapter and clearing hasMorePages makes the next refreshAdapter build a new
     * adapter and load from offset 0.
     */
    private void resetList() {
        listView.setEnabled(true);
        loadedCount = 0;
        hasMorePages = false;
        adapter = null;
        groups.clear();
        refreshAdapter();
    }

    @Override
    public void onLeave() {
        if (adapter != null) {
            adapter = null;
        }
        reportResult();
    }

    private void reportSlimStop() {
        SlimStartStats.getInstance().finish();
    }

    /**
     * A null selectAllBox means initViews has not run, so there is no page state to report. Each
     * report gathers source, first-slim flag, estimated size, total count, time since onEnter and
     * whether all is checked.
     */
    private void reportResult() {
        if (selectAllBox == null) {
            return;
        }

        if (fromDoneCard) {
            SlimResultStats.getInstance().setSource((byte) 1);
        } else {
            SlimResultStats.getInstance().setSource((byte) 3);
        }

        BackupController controller = BackupController.get(KBackupApplication.appContext);
        if (controller.isFirstSlim()) {
            SlimResultStats.getInstance().setFirstSlim(true);
            controller.setFirstSlim(true);
        } else {
            SlimResultStats.getInstance().setFirstSlim(false);
        }
        SlimResultStats.getInstance().setEstimatedSize(estimatedSize);
        SlimResultStats.getInstance().setTotalCount((int) totalCount);
        long slimTime = System.currentTimeMillis() - startTime;
        SlimResultStats.getInstance().setStayTime(slimTime);
        SlimResultStats.getInstance().setAllChecked(selectAllBox.isChecked());

        SlimResultStats.getInstance().report();
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.getStateP();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBack() {
        if (slimming) {
            stopSlim();
        } else {
            if (fromDoneCard) {
                activity.switchMode(1);
            } else {
                activity.switchMode(0);
            }
            clearPictures();
        }

        PageReporter.getInstance().report((byte) 2);
        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn_stop:
                stopSlim();
                break;
            // A slim needs at least one selected picture and dialogHelper.canProceed(). Then
            // dialog 1046 or 1030 may come first, and only without either does slimming start
            // here; otherwise onDialogPositive starts it.
            case R.id.bottom_btn_slim:
                SlimResultStats.getInstance().setClickAction((byte) 1);
                if (!hasCheckedItems()) {
                    ToastUtils.showToast(activity, R.string.picture_slimming_toast_no_checked_item);
                } else {
                    if (dialogHelper.canProceed()) {
                        if (isPendingCloud()) {
                            dialogMgr.showDialog(1046);
                            PictureSlimStats.getInstance().setDialogAction((byte) 2, (byte) 1);
                            PictureSlimStats.getInstance().report();
                        } else if (consumeFirstSlimFlag()) {
                            dialogMgr.showDialog(1030);
                            PictureSlimStats.getInstance().setDialogAction((byte) 1, (byte) 1);
                            PictureSlimStats.getInstance().report();
                        } else {
                            SlimStartStats.getInstance().setStartSource((byte) 1);
                            startSlim();
                        }
                    }
                }
                break;
            case R.id.back_action_layout:
                SlimStartStats.getInstance().setClickAction((byte) 2);
                SlimResultStats.getInstance().setClickAction((byte) 2);
                onBack();
                break;
            case R.id.header_check_box:
                // The box state has already toggled when the click arrives, so its new value is
                // pushed to every item.
                boolean check = selectAllBox.isChecked();
                adapter.setAllSelected(check);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Stopping is done through the engine, and the run state is cleared only when the engine's
     * result message arrives.
     */
    private void stopSlim() {
        SlimStartStats.getInstance().setClickAction((byte) 1);
        engine.startEngine();
    }

    private boolean hasCheckedItems() {
        // Needs both a built adapter and a selection count above zero.
        return adapter != null && selectedCount > 0;
    }

    private boolean isPendingCloud() {
        boolean PENDING_CLOUD = false;

        return PENDING_CLOUD;
    }

    private boolean isRetryableError(int errorCode) {
        return false;
    }

    /**
     * Reads the AppSettings cloud-pending flag and clears it, so it returns true once per time the
     * flag is set, and dialog 1030 is shown just that once.
     */
    private boolean consumeFirstSlimFlag() {
        boolean FIRST_3G_OR_4G = false;
        AppSettings appInfo = AppSettings.get(KBackupApplication.appContext);
        if (appInfo.isCloudPending()) {
            FIRST_3G_OR_4G = true;
            appInfo.setCloudPending(false);
        }
        return FIRST_3G_OR_4G;
    }

    private void setButtonsVisible(boolean slimming) {
        if (slimming) {
            stopLayout.setVisibility(View.VISIBLE);
            slimLayout.setVisibility(View.GONE);
        } else {
            stopLayout.setVisibility(View.GONE);
            slimLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While loading, the spinner takes the checkbox's place in the header.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            selectAllBox.setVisibility(View.INVISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
            headerProgress.startRotate();
        } else {
            selectAllBox.setVisibility(View.VISIBLE);
            headerProgress.setVisibility(View.INVISIBLE);
            headerProgress.stopRotate();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message.getData() creates an empty Bundle when none was set, so the handlers never get
        // null from here. Message codes not listed are ignored.
        Bundle data = msg.getData();
        switch (msg.what) {
            case 26001:
                onSlimFinished(data);
                break;
            case 26002:
                onSlimFailed(data);
                break;
            case 26005:
                onPictureRemoved(data);
                break;
            case 26006:
                onPictureCompressed(data);
                break;
        }
    }

    boolean allSlimDone = false;
    /**
     * Clears the adapter and loaded pictures and restarts the progress, using the engine's total
     * count as the expected count. The compressible size is only recorded for stats.
     */
    private void onSlimFinished(Bundle result) {
        allSlimDone = false;
        setLoading(slimming);
        adapter.reset();
        clearPictures();
        long totalCount = result.getLong("key_total_count");
        long savedSize = result.getLong("key_compress_compressible_size");
        SlimResultStats.getInstance().setCompressibleSize(savedSize);
        resetSlimProgress((int)totalCount);
    }

    /**
     * Ends the run: slimming goes false, the header spinner stops, the adapter hides its items and
     * the groups are cleared. The error code is -1 when there is no result bundle; the code picks
     * between dialog 1047 and the result fragment.
     */
    private void onSlimFailed(Bundle result) {
        slimming = false;
        setLoading(slimming);
        adapter.markAllHidden();
        groups.clear();
        onSlimDataLoaded(false);
        reportSlimStop();

        int errorCode = result != null ? result.getInt("key_result_code") : -1;
        if (isRetryableError(errorCode)) {
            dialogMgr.showDialog(1047, result);
        } else {
            showResultDialog(result);
        }

    }

    /**
     * The list may be refreshed first, when near its end, and then the picture's result is marked
     * in the adapter. The saved bytes and the name then go to the progress display.
     */
    private void onPictureCompressed(Bundle result) {
        Picture pic = result.getParcelable("key_picture");
        boolean success = result.getBoolean("key_picture_is_success");
        long savedSize = result.getLong("key_picture_compressed_size");
        refreshListIfNeeded();
        adapter.setPictureResult(pic, success);
        updateSlimProgress(savedSize, pic.getName());
    }

    /**
     * Scrolls the picture into view before the adapter marks it done.
     */
    private void onPictureRemoved(Bundle result) {
        Picture pic = (Picture) result.getParcelable("key_picture");
        scrollToPicture(pic);
        adapter.markPictureDone(pic);
    }

    /**
     * The row position adds the header rows and one row for the group header to the adapter's
     * index. For example, index 4 with one list header gives 6. The scroll is posted so it runs
     * after the current layout pass.
     */
    private void scrollToPicture(Picture picture) {
        long id = picture.getId();
        int position = adapter.getGroupIndex(id) +
                listView.getHeaderViewsCount() +
                1; //偏移group头
        listView.post(createScrollTask(position));
    }

    private void refreshListIfNeeded() {
        if (isNearBottom(listView)) {
            refreshAdapter();
        }
    }

    /**
     * One task object is reused for every scroll. A later call moves its target even if an earlier
     * post has not run yet.
     */
    private ScrollToPositionTask createScrollTask(int position) {
        if (scrollTask == null) {
            scrollTask = new ScrollToPositionTask(this);
        }
        scrollTask.setPosition(position);
        return scrollTask;
    }

    /**
     * Builds done-card items of type 12: successes carry the saved size, failures carry the
     * compressible size, and a list stays null when its count is zero. Before adding this run's
     * saved size, the controller's compress stats are reset.
     */
    private void showResultDialog(Bundle result) {
        int resultCode = result.getInt("key_result_code");

        long success = result.getLong("key_compress_success_count");
        long failed = result.getLong("key_compress_fail_count");
        long savedSize = result.getLong("key_compress_compressed_size");
        long allSize = result.getLong("key_compress_compressible_size");

        BackupController controller = BackupController.get(KBackupApplication.appContext);
        controller.resetCompressStats();
        controller.addCompressedSize(savedSize);

        List<OperateDoneItem> successList = null;
        if (success > 0) {
            successList = new ArrayList<OperateDoneItem>();
            OperateDoneItem photoSuccess = new OperateDoneItem();
            photoSuccess.count = (int)success;
            photoSuccess.type = 12;
            photoSuccess.size = savedSize;
            successList.add(photoSuccess);
        }

        List<OperateDoneItem> failList = null;
        if (failed > 0) {
            failList = new ArrayList<OperateDoneItem>();
            OperateDoneItem photoFail = new OperateDoneItem();
            photoFail.count = (int)failed;
            photoFail.type = 12;
            photoFail.size = allSize;
            failList.add(photoFail);
        }

        DoneCardListStatusManager operDoneInfo = new DoneCardListStatusManager();
        operDoneInfo.setData(successList, failList, resultCode, true);

        Bundle args = new Bundle();
        args.putSerializable("OprerateDoneInfo",  operDoneInfo);

        // Stored in the field as well as passed on, so the value computed for this result is kept.
        allSlimDone = isAllSlimDone();
        args.putBoolean("isAllSlimDone",  allSlimDone);
        args.putBoolean("isFromDoneViewCard", fromDoneCard);
        activity.showFragment(4, args);
    }

    /**
     * True only when the select-all box is checked and the engine no longer holds any picture in
     * the album group.
     */
    private boolean isAllSlimDone() {
        boolean checked = selectAllBox.isChecked();
        List<Picture> allPics = loadPictures(albumKey);
        boolean empty = allPics.size() == 0;
        return checked && empty;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogPositive(int dialogId, Bundle data) {
        // Each case dismisses the dialog before acting on the choice.
        dialogMgr.dismiss();
        switch (dialogId) {
            case 1030:
                PictureSlimStats.getInstance().setDialogAction((byte) 1, (byte) 2);
                PictureSlimStats.getInstance().report();
                SlimStartStats.getInstance().setStartSource((byte) 1);
                SlimResultStats.getInstance().setDialogChoice((byte) 1);
                startSlim();
                break;
            case 1046:
                // The stored count is clamped to zero before it is incremented. For example, -3
                // becomes 0 and then 1, and 2 becomes 3.
                int s = BackupController.get(activity).getSlimCount();
                if (s < 0) {
                    s = 0;
                }
                s++;
                BackupController.get(activity).setSlimCount(s);

                startSlim();
                PictureSlimStats.getInstance().setDialogAction((byte) 2, (byte) 2);
                PictureSlimStats.getInstance().report();
                break;
            case 1047:
                // Both answers to dialog 1047 end in the result fragment; positive stores 0 as the
                // last slim time, while negative stores the current time.
                ActivityUtils.clearTaskStack(activity);
                BackupController.get(activity).setLastSlimTime(0L);
                showResultDialog(data);
                break;
        }
    }

    @Override
    public void onDialogNegative(int dialogId, Bundle data) {
        dialogMgr.dismiss();
        switch (dialogId) {
            case 1030:
                SlimResultStats.getInstance().setDialogChoice((byte) 2);
                PictureSlimStats.getInstance().setDialogAction((byte) 1, (byte) 3);
                PictureSlimStats.getInstance().report();
                break;
            case 1046:
                if (data.getBoolean("fragment_dialog_mgr_is_from_back_key", false)) {
                    PictureSlimStats.getInstance().setDialogAction((byte) 2, (byte) 3);
                    PictureSlimStats.getInstance().report();
                } else {
                    PictureSlimStats.getInstance().setDialogAction((byte) 2, (byte) 3);
                    PictureSlimStats.getInstance().report();
                }
                break;
            case 1047:
                BackupController.get(activity).setLastSlimTime(System.currentTimeMillis());
                showResultDialog(data);
                break;
        }
    }

    @Override
    public void onDialogShown(int dialogId, Bundle data) {
    }

    final void animateStopOut() {
        Animation anime = animationFactory.createHideAnimation(1f, 0f, true);
        slimView.startAnimation(anime);
    }

    final void showSlimLayout() {
        initialView.setVisibility(View.GONE);
        slimView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the adapter on first use with a listener that mirrors each selection change into
     * selectedCount, the header, the top view and the count text. New pictures go to a single
     * group keyed by albumKey: the first batch creates it, and later ones are appended to the last
     * group. Every group is expanded after each change.
     */
    final void refreshAdapter() {
        if (hasMorePages) {
            return;
        }

        if (adapter == null) {
            PictureSlimListener _l = new PictureSlimListener() {
                @Override
                public void onSelectionChanged(long count, long size) {
                    selectedCount = count;
                    updateCheckBox(selectedCount, totalCount);
                    // A negative size is passed as 0 to the estimator.
                    topView.setState(1, SizeEstimator.estimate(size > 0 ? size : 0, (int)count));
                    compressableCountView.setText(KBackupApplication.appContext
                            .getString(R.string.picture_slimming_compressable,
                                    count));
                }
            };
            adapter = new SlimPictureDetailAdapter(groups, totalCount, totalBytes, _l);
            listView.setAdapter(adapter);
        }

        List<Picture> newPics = currentPictures();
        adapter.setStatusForPictures(newPics, slimming);
        adapter.assignGroups(newPics);
        updateHasMore(newPics);
        if (!newPics.isEmpty()) {
            if (groups.isEmpty()) {
                PictureGroup2 group = new PictureGroup2(albumKey, newPics);
                groups.add(group);
            } else {
                groups.get(groups.size() - 1).addPictures(newPics);
            }
            adapter.notifyDataSetChanged();

            int count = groups.size();
            for (int i = 0; i < count; ++i) {
                listView.expandGroup(i);
            }
        }
    }

    private boolean isFirstPage() {
        return initMode == 0;
    }

    /**
     * In non-first-page mode this always sets hasMorePages, so the same pictures list is added to
     * the groups only once per resetList.
     */
    private void updateHasMore(List<Picture> newPics) {
        if (newPics == null) {
            return;
        }
        if (isFirstPage()) {
            hasMorePages = newPics.size() == 200 ? false : true;
            loadedCount += newPics.size();
        } else {
            hasMorePages = true;
        }
    }

    private List<Picture> currentPictures() {
        return isFirstPage() ? loadFirstPage() : pictures;
    }

    /**
     * Asks the engine for up to 200 pictures starting at loadedCount, and a null reply becomes an
     * empty list. For example, the first call reads from offset 0, and after a 200-picture page
     * loadedCount is 200.
     */
    private List<Picture> loadFirstPage() {
        List<Picture> page = new ArrayList<Picture>();
        List<Picture> _p = engine.fetchPicturePage(albumKey, loadedCount, 200);
        page = _p != null ? _p : page;
        return page;
    }

    /**
     * True when the last visible row is within 100 rows of the end. For example, with 250 rows, a
     * last visible position of 160 passes (160 >= 150) and 140 does not.
     */
    private static boolean isNearBottom(AbsListView view) {
        return view != null && view.getLastVisiblePosition() >= view.getCount() - 100;
    }
}
