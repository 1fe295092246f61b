/*
 * Shows pending and active tasks and keeps the list in step with an engine that reports through
 * Handler messages. Items live in mItems and in two groups: group 0 holds items moved there by
 * moveToDone, and group 1 shows a window onto mItems that collapses to eight rows and grows fifty
 * at a time through the footer button. goalHandler dispatches engine messages to handlers that
 * move items between these lists, remove finished ones and switch the bottom buttons. Non-file
 * categories in group 0 also get a ProgressSimulator whose updates return through mProgressHandler
 * as estimated sizes. Most methods do nothing unless mAttached is true.
 */
package com.drarivik.kbackup.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.drarivik.base.locale.LocaleUtils;
import com.drarivik.common.utils.DeviceUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.ErrorCodes;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.ui.progress.ProgressListener;
import com.drarivik.kbackup.ui.progress.ProgressSimulator;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class TaskListFragment extends Fragment implements View.OnClickListener{
    KEngineWrapper mEngine = null;
    private View mButtonsLayout = null;
    private View mBigCancelLayout = null;
    private View mBigCancelButton = null;
    private View mCancelRetryLayout = null;
    private View mSmallCancelButton = null;
    private View mRetryButton = null;

    private Button mFooterButton;
    private View mFooterView;
    PinnedHeaderExpandableListView mListView;
    View mEmptyView;
    /**
     * Every item not in group 0, in order; group 1 holds a prefix of this list, so additions and
     * removals update both.
     */
    ArrayList<TaskAddedEvent> mItems;
    /**
     * Index 0 holds items promoted by moveToDone and index 1 the window onto mItems; code
     * throughout expects both to exist once attached.
     */
    ArrayList<TaskGroup> mGroups;
    /**
     * Set by startTask; while true, startTask refuses further actions.
     */
    boolean mWorking = false;
    boolean mAttached = false;
    /**
     * While true, goalHandler drops list-changing messages; handleBackupBegin clears it.
     */
    boolean mBackupFinished = false;
    boolean mBackupStopping = false;
    boolean mRestoring = false;
    boolean mIsBackup = true;
    /**
     * Set by every list-changing message, even one that is then dropped.
     */
    boolean mDataChanged = false;
    TaskListFragment$TaskDoingListAdapter mAdapter;
    /**
     * Keyed by category: one simulator, and one listener in the map below, per non-file category
     * promoted to group 0.
     */
    private SparseArray<ProgressSimulator> mProgressTasks;
    private SparseArray<ProgressListener> mProgressListeners;
    LoadDataTask mLoadTask;
    private SimpleDateFormat mDateFormat;
    int mPageCount;
    int mPageSize;
    TaskListener mListener;
    /**
     * 介入重试逻辑，防止循环重试，此处进行记录
     * */
    private int mRetryCount = 0;
    /**
     * Static, so shared by all instances: the latest estimated size per category, reset to 0 when
     * a category finishes or fails.
     */
    static SparseArray<Long> progressMap = new SparseArray<Long>();
    
    /**
     * Receives what 10004 from listeners built in addProgress, reading the percentage from obj and
     * the category from arg2, and turns it into an estimated size for the category's group 0 entry
     * (key -1).
     */
    private Handler mProgressHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10004:
                    if (mAttached && !mBackupFinished && !mBackupStopping && !mRestoring) {
                        if (msg.obj != null) {
                            float percentage = (Float) msg.obj;
                            int categoryId = msg.arg2;
                            TaskAddedEvent item = findGroupItem(categoryId, -1);
                            if (item != null) {
                                // Estimates stop below 98% and only raise currentSize; 40% of a
                                // 1000-byte total gives 400, applied only if the item shows less,
                                // so real progress is never pulled back.
                                if (percentage < 98.0f) {
                                    long estimateSize = (long)((percentage / 100) * item.totalSize);
                                    if (estimateSize > item.currentSize) {
                                        item.currentSize = estimateSize;
                                        progressMap.put(categoryId, item.currentSize);
                                        mAdapter.notifyDataSetChanged();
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
        
    };
    // recieve backup/restore messages from engine
    Handler goalHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // End messages come before the attachment check, so the stopped state is recorded, or
            // the activity finished, even after detaching.
            if (msg.what == 16002
                    || msg.what == 17002) {
                handleBackupEnd(msg);
                return;
            }
            if (!mAttached || !isAdded()) {
                return;
            }
            // List-changing messages are dropped while stopping, stopped or restoring, so late
            // engine reports cannot rearrange a stopped list.
            if (msg.what == 16003
                    || msg.what == 17003
                    || msg.what == 16004
                    || msg.what == 17004
                    || msg.what == 16006
                    || msg.what == 17006
                    || msg.what == 16007
                    || msg.what == 17007
                    || msg.what == 16008
                    || msg.what == 17008) {

                mDataChanged = true;
                if (mBackupStopping || mBackupFinished || mRestoring) {
                    return;
                }
            }

            switch (msg.what) {
            case 16001:
            case 17001:
                handleBackupBegin(msg);
                break;
            case 16002:
            case 17002:
                handleBackupEnd(msg);
                break;
            case 16003:
            case 17003:
                handleCategoryDone(msg);
                break;
            case 16004:
            case 17004:
                handleItemError(msg);
                break;
            case 16006:
            case 17006:
                handleItemSkip(msg);
                break;
            case 16007:
            case 17007:
                handleItemResult(msg);
                break;
            case 16008:
            case 17008:
                handleItemProgress(msg);
                break;
            case 40005:
                mListener.onResult(msg.getData());
                break;
            case 50006:
                {
                    mRestoring = false;
                    mBackupFinished = false;
                    if (mListener != null) {
                        mListener.onStateReset();
                    }
                }
                break;
            case 60001:
                handleTaskUpdate(msg);
                break;
            default:
                break;
            }

            // Every message that reaches the switch redraws the list, so the handlers below change
            // items without notifying.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Default icon per category id; SparseIntArray.get returns 0 for an unmapped id.
     */
    public static final SparseIntArray iconMap = new SparseIntArray();
    static{
        iconMap.put(1, R.drawable.icon_blue_contacts);
        iconMap.put(2, R.drawable.icon_blue_sms);
        iconMap.put(3, R.drawable.icon_blue_calllog);
        iconMap.put(4, R.drawable.icon_blue_calendar);
        iconMap.put(7, R.drawable.icon_blue_dictionary);
        iconMap.put(9, R.drawable.icon_blue_alarm);
        iconMap.put(10, R.drawable.icon_blue_bookmark);
        iconMap.put(12, R.drawable.icon_blue_photo);
        iconMap.put(14, R.drawable.icon_blue_music);
        iconMap.put(15, R.drawable.icon_blue_video);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_task_list, container,
                false);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        KLog.debug(KLogFeature.toulan, "onDetach");
        // Keys are copied first because removeProgress deletes from mProgressTasks, which would
        // shift indices during a live keyAt loop.
        int count = mProgressTasks.size();
        int[] keys = new int[count];
        for (int i = 0; i < count; i++) {
            keys[i] = mProgressTasks.keyAt(i);
        }
        for(int key : keys){
            removeProgress(key);
        }

        mAttached = false;

        // cancel(true) also interrupts the loading thread if it is running.
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData sets the adapter on mListView, so the views must exist first.
        initViews();
        initData();
    }

    private void initViews() {
        mListView = (PinnedHeaderExpandableListView) getView().findViewById(
                R.id.list);
        mFooterView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_task_list_footer, mListView, false);
        mFooterButton = (Button) mFooterView
                .findViewById(R.id.list_footer_button);
        mFooterButton.setOnClickListener(this);
        mFooterView.setVisibility(View.GONE);

        mListView.addFooterView(mFooterView);

        mEmptyView = getView().findViewById(R.id.empty);

        // Returning true consumes group clicks, so groups cannot be collapsed or expanded by
        // tapping.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });

        mButtonsLayout = getView().findViewById(R.id.layout_buttons);
        mBigCancelLayout = mButtonsLayout
                .findViewById(R.id.bottom_btn_big_cancel_layout);
        mBigCancelButton = mButtonsLayout
                .findViewById(R.id.bottom_btn_big_cancel);
        mCancelRetryLayout = mButtonsLayout
                .findViewById(R.id.bottom_btn_cancel_retry_layout);
        mSmallCancelButton = mButtonsLayout
                .findViewById(R.id.bottom_btn_small_cancel);
        mRetryButton = mButtonsLayout
                .findViewById(R.id.bottom_btn_retry);
        View deleteLayout = mButtonsLayout.findViewById(R.id.bottom_btn_delete_history_layout);
        deleteLayout.setVisibility(View.GONE);

        mBigCancelButton.setOnClickListener(this);
        mSmallCancelButton.setOnClickListener(this);
        mRetryButton.setOnClickListener(this);
        showButtons(1, false);
    }

    /**
     * Runs action 2 unless there are no tasks, which shows a toast; it also returns false when
     * detached or when another action is running.
     */
    public boolean startAllTasks() {
        boolean ret = false;

        if (mAttached) {
            if (totalCount() == 0) {
                String str = getString(R.string.async_no_task_to_process);
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
                        .show();
            } else {
                ret = startTask(2);
            }
        }

        return ret;
    }

    /**
     * Same checks as startAllTasks but with action 3, which the retry button also runs.
     */
    public boolean startRestoreTasks() {
        boolean ret = false;

        if (mAttached) {
            if (totalCount() == 0) {
                String str = getString(R.string.async_no_task_to_process);
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
                        .show();
            } else {
                ret = startTask(3);
            }
        }

        return ret;
    }

    /**
     * The buttons are hidden only if startTask accepted action 1.
     */
    public boolean cancelAllTasks() {
        boolean ret = false;

        if (mAttached) {
            if (totalCount() == 0) {
                String str = getString(R.string.async_no_task_to_process);
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (startTask(1)) {
                    showButtons(1, false);
                    ret = true;
                }
            }
        }

        return ret;
    }

    public void setListener(TaskListener listener) {
        mListener = listener;
    }

    private void initData() {
        mEngine = KEngineWrapper.getInstance();
        mEngine.attachSecondaryHandler(goalHandler);

        mAdapter = new TaskListFragment$TaskDoingListAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mProgressTasks = new SparseArray<ProgressSimulator>();
        mProgressListeners = new SparseArray<ProgressListener>();

        mDataChanged = false;
        loadData(true);
    }

    private void loadData(boolean asc) {
        mLoadTask = new LoadDataTask(this);
        // executeOnExecutor exists only from API 11; the thread pool lets the load run beside
        // other AsyncTasks instead of queuing on the default serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    asc);
        } else {
            mLoadTask.execute(asc);
        }
    }

    // 1: hide the buttons, 2: big cancel button, 3: cancel and retry buttons
    private void showButtons(int state, boolean showSwitcher) {
        switch (state) {
        case 1: {
            mButtonsLayout.setVisibility(View.GONE);
        }
            break;
        case 2: {
            mButtonsLayout.setVisibility(View.VISIBLE);
            mBigCancelLayout.setVisibility(View.VISIBLE);
            mCancelRetryLayout.setVisibility(View.INVISIBLE);
        }
            break;
        case 3: {
            mButtonsLayout.setVisibility(View.VISIBLE);
            mBigCancelLayout.setVisibility(View.INVISIBLE);
            mCancelRetryLayout.setVisibility(View.VISIBLE);
        }
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds the format once from a localized pattern resource. An invalid pattern falls back to
     * "MMM d,yyyy" in the US locale. A formatting failure goes to formatDateFallback, which
     * returns an empty string if it fails too.
     */
    private String formatDate(long date) {
        if (mDateFormat == null) {
            String fmt = KBackupApplication.getInstance().getString(R.string.str_async_time_formater);
            try {
                mDateFormat = new SimpleDateFormat(fmt, LocaleUtils.getLocale());
            } catch (Exception e) {
                KLog.error(KLogFeature.alone, e.getMessage());
                mDateFormat = new SimpleDateFormat("MMM d,yyyy", Locale.US);
            }           
        }
        Date d = new Date(date);
        try {           
            return mDateFormat.format(d) ;
        } catch (Exception e) {
            return formatDateFallback(date);
        } 
    }
    
    private String formatDateFallback(long date) {
        String result = "";
        Date d = new Date(date);
        try {
            result = new SimpleDateFormat("MMM d,yyyy", LocaleUtils.getLocale()).format(d);
        } catch (Exception e) {
            
        }
        return result;
    }

    /**
     * Fetches all keys in one engine call and fills title, icon and size for each item found;
     * items whose key is missing keep buildItem's values, such as the unknown title. An empty
     * title falls back to the file name.
     */
    private void loadMusicInfo(List<TaskAddedEvent> list) {

        if (!CollectionUtils.isEmpty(list)) {
            List<Long> idList = new ArrayList<Long>();
            for (TaskAddedEvent item : list) {
                idList.add(item.key);
            }

            Map<Long, Music> musics = mEngine.getMusicByIds(idList);
            for (TaskAddedEvent item : list) {
                long id = item.key;
                if (musics.containsKey(id)) {
                    Music music = musics.get(id);
                    item.music = music;
                    item.title = music
                            .getTitle();
                    if (TextUtils.isEmpty(item.title)) {
                        item.title = music.getFileName();
                    }
                    item.icon = KBackupApplication.getInstance().getResources()
                            .getDrawable(iconMap.get(item.category));

                    item.totalSize = music.getSize();
                }
            }
        }
    }

    /**
     * Same batch lookup as loadMusicInfo, and also keeps the Video object the adapter uses for the
     * thumbnail.
     */
    private void loadVideoInfo(List<TaskAddedEvent> list) {

        if (!CollectionUtils.isEmpty(list)) {
            List<Long> idList = new ArrayList<Long>();
            for (TaskAddedEvent item : list) {
                idList.add(item.key);
            }

            Map<Long, Video> videos = mEngine.getVideoByIds(idList);
            for (TaskAddedEvent item : list) {
                long id = item.key;
                if (videos.containsKey(id)) {
                    Video video = videos.get(id);
                    item.video = video;
                    item.title = video.getTitle();
                    if (TextUtils.isEmpty(item.title)) {
                        item.title = video.getFileName();
                    }
                    item.icon = KBackupApplication.getInstance().getResources()
                            .getDrawable(iconMap.get(item.category));

                    item.totalSize = video.getSize();
                }
            }
        }
    }

    /**
     * Calls stop on each simulator; handleBackupEnd uses it when the end code is 512.
     */
    private void resumeProgressViews() {
        if (mProgressTasks != null) {
            int count = mProgressTasks.size();
            for (int i = 0; i < count; i++) {
                ProgressSimulator view = mProgressTasks.valueAt(i);
                if (view != null) {
                    view.stop();
                }
            }
        }
    }

    /**
     * Calls start on each simulator; handleBackupBegin uses it when resuming after a stop.
     */
    private void pauseProgressViews() {
        if (mProgressTasks != null) {
            int count = mProgressTasks.size();
            for (int i = 0; i < count; i++) {
                ProgressSimulator view = mProgressTasks.valueAt(i);
                if (view != null) {
                    view.start();
                }
            }
        }
    }
    
    /**
     * Stops the category's simulator and drops both map entries; missing entries are ignored.
     */
    private void removeProgress(int category){
        ProgressSimulator progress = mProgressTasks.get(category);
        if(progress != null){
            progress.stop();
        }
        mProgressTasks.remove(category);
        ProgressListener listener = mProgressListeners.get(category);
        if(listener != null){
        }   
        mProgressListeners.remove(category);
    }

    /**
     * The simulator runs to 100. Its listener keeps the latest integer percent and passes each
     * update to the base class, which is built with mProgressHandler, what 10004 and the category.
     */
    private void addProgress(int category, int percent){
        ProgressListener listener = new ProgressListener(mProgressHandler, 10004, category) {
            private int mPercent;
            @Override
            public int getProgress() {
                return mPercent;
            }
            
            @Override
            public void onProgress(float percent) {
                mPercent = (int) percent;
                super.onProgress(percent);
            }
        };
        
        ProgressSimulator progress = new ProgressSimulator(100, listener);
        progress.setProgress(percent);
        mProgressTasks.put(category, progress);
        mProgressListeners.put(category, listener);
    }
    
    /**
     * A non-numeric key becomes id -1, the key category-wide events use. The title starts as the
     * unknown string and the icon as null until the info loaders fill them.
     */
    private TaskAddedEvent buildItem(TaskDetail detail) {
        String key = detail.getKey();
        long id = -1;
        try {
            id = Long.valueOf(key);
        } catch (NumberFormatException e) {

        }

        TaskAddedEvent item = new TaskAddedEvent(detail.getCategory(),
                id);
        item.totalSize = detail.getSize() ;
        item.icon = null;
        item.title = KBackupApplication.getInstance()
                .getString(R.string.unknown);

        // Shown paused only when the task is paused for one of three reasons: stopped, interrupted
        // or canceled.
        item.paused = detail.getState() == TaskDetail.STATE_PAUSED
                && (detail.getReason() == TaskDetail.REASON_STOPPED || detail.getReason() == TaskDetail.REASON_INTERRUPTED || detail
                        .getReason() == TaskDetail.REASON_CANCELED);
        if (!CategoryIds.isFileCategory(item.category)) {
            item.count = detail.getCount();
        }

        item.taskId = detail.getTaskId();
        item.isBackup = mIsBackup;
        // -1 marks no progress yet, so the adapter shows only the total size.
        item.currentSize = -1;
        // A failed task shows error text only when restoring; in backup mode errorMsg stays null.
        if (detail.getState() == TaskDetail.STATE_FAILED) {
            if (mIsBackup) {
                item.errorMsg = null;
            } else {
                item.errorMsg = KBackupApplication.getInstance()
                        .getString(R.string.async_error_msg);
            }
        }
        
        return item;
    }

    void expandAllGroups() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * With more than eight items the footer appears. While the last group shows fewer than all
     * items, its button offers the rest with tag true, e.g. 20 items with 8 shown gives 12. Once
     * all show, it offers to fold with tag false. onClick, refillFirstGroup and moveToErrorList
     * act on that tag.
     */
    void refreshFooter() {
        if (mGroups != null) {
            if (mItems.size() > 8) {
                String text = null;
                TaskGroup group = mGroups.get(mGroups.size() - 1);
                if (group.items.size() < mItems.size()) {
                    text = KBackupApplication.getInstance()
                            .getString(R.string.str_async_view_check_more_btn,
                                    (mItems.size() - group.items.size()));
                    mFooterButton.setTag(true);
                } else {
                    text = KBackupApplication.getInstance()
                            .getString(R.string.str_async_view_fold_list_btn);
                    mFooterButton.setTag(false);
                }

                mFooterButton.setText(text);

                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mFooterView.setVisibility(View.GONE);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.list_footer_button:
            KLog.debug(KLogFeature.toulan, "list_footer_button");
            // setTag(true) autoboxes to the cached Boolean.TRUE, so this identity check matches a
            // tag set by refreshFooter.
            if (v.getTag() == Boolean.TRUE) {
                int index = 1;
                appendItems(index);
                refreshFooter();
            } else {
                collapseItems();
                refreshFooter();
            }

            mAdapter.notifyDataSetChanged();
            break;
        case R.id.bottom_btn_big_cancel:
        case R.id.bottom_btn_small_cancel: {
            KLog.debug(KLogFeature.toulan, "bottom_btn_small_cancel");
            if (startTask(1)) {
                showButtons(1, false);
            }
        }
            break;
        case R.id.bottom_btn_retry: {
            KLog.debug(KLogFeature.toulan, "bottom_btn_retry");
            if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showShortResource(getActivity(), R.string.toast_no_network_to_operate);
                return ;
            }
            // Each retry raises mRetryCount; if a later error leaves only errors, moveToErrorList
            // offers the big cancel button instead of another retry.
            mRetryCount++;
            startTask(3);
            showButtons(1, false);
        }
            break;
        default:
            break;
        }
    }

    /**
     * Adds the next 50 * index items of mItems to group 1, capped at the end of mItems; 8 shown of
     * 100 becomes 58, and 8 of 30 becomes 30.
     */
    private void appendItems(int index) {
        TaskGroup firstGroup = mGroups.get(1);
        int oldSize = firstGroup.items.size();
        int totalSize = mItems.size();
        int diff = totalSize - oldSize;
        if (diff > 0) {
            int newPageSize = 50 * index;
            int newSize = oldSize + newPageSize;
            if (newSize > totalSize) {
                newSize = totalSize;
            }
            for (int i = oldSize; i < newSize; i++) {
                firstGroup.items.add(mItems.get(i));
            }
        }
    }

    /**
     * Resets group 1 to the first eight items of mItems, or all of them when there are fewer.
     */
    private void collapseItems() {
        TaskGroup firstGroup = mGroups.get(1);
        int count = 8 > mItems.size() ? mItems.size()
                : 8;
        firstGroup.items.clear();

        for (int i = 0; i < count; i++) {
            firstGroup.items.add(mItems.get(i));
        }
    }

    /**
     * Searches only group 0, by category and key; key -1 matches the entry used for category-wide
     * events.
     */
    private TaskAddedEvent findGroupItem(int type, long key) {

        if (mGroups == null || mGroups.size() == 0){
            return null;
        }
        return mGroups.get(0).findItem(type, key);
    }

    /**
     * Matches by equals against a probe built from category and key, so the result depends on
     * TaskAddedEvent.equals.
     */
    private TaskAddedEvent findItem(int type, long key) {
        TaskAddedEvent target = new TaskAddedEvent(type, key);
        if (mItems != null) {
            for (TaskAddedEvent item : mItems) {
                if (item.equals(target)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when detached; otherwise returns the first item with that task id.
     */
    private TaskAddedEvent findTaskItem(long task) {
        if (mAttached) {
            // check done
            for (TaskAddedEvent item : mGroups.get(0).items) {
                if(item.taskId == task){
                    return item;
                }
            }

            // check doing
            for (TaskAddedEvent item : mItems) {
                if (item.taskId == task) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Clears error and pause and moves the item from mItems and group 1 to group 0. For non-file
     * categories it restarts currentSize at 0 with a new simulator. It then tops up group 1,
     * refreshes the footer and hides the buttons; a null item or detached fragment returns false.
     */
    private boolean moveToDone(TaskAddedEvent item) {
        boolean ret = false;
        if (mAttached && item != null) {
            item.errorMsg = null;
            item.paused = false;
            mItems.remove(item);
            mGroups.get(1).items.remove(item);
            mGroups.get(0).items.add(item);
            if(!CategoryIds.isFileCategory(item.category)){
                item.currentSize = 0;
                addProgress(item.category, 0);
            }
            if (mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
            }
            refillFirstGroup();
            refreshFooter();
            showButtons(1, false);
            ret = true;
        }
        return ret;
    }

    /**
     * Runs only while the footer is unused or offering more (tag null or true), appending one page
     * once group 1 drops below eight rows; a folded list (tag false) is left alone.
     */
    private void refillFirstGroup() {
        if (mAttached && (mFooterButton.getTag() == null || (Boolean)
                mFooterButton.getTag() == true)) {
            if (mGroups.get(1).items.size() < 8) {
                appendItems(1);
                refreshFooter();
            }
        }
    }

    /**
     * bDone picks the list. True removes from group 0 and, on success, resets mRetryCount; false
     * removes from mItems and group 1. The return value reflects only the first list touched.
     */
    private boolean removeItem(TaskAddedEvent item, boolean bDone) {

        boolean result = false;

        if (mAttached && item != null) {
            if (bDone) {
                result = mGroups.get(0).items
                        .remove(item);
                if (result) {
                    mRetryCount = 0;
                }
            } else {
                result = mItems.remove(item);
                mGroups.get(1).items.remove(item);
            }
            if (!CategoryIds.isFileCategory(item.category)) {
                removeProgress(item.category);
            }
            if (mListener != null) {
                // A picture item's title is refreshed from the picture, falling back to the file
                // name, before the listener sees it.
                Picture picture = item.picture;
                if (picture != null) {
                    item.title = TextUtils.isEmpty(picture
                            .getTitle()) ? picture.getFileName() : picture
                                    .getTitle();
                }
                mListener.onItemRemoved(totalCount(), item);
            }
            // When nothing is left, the list gives way to the empty view and a finished toast
            // names backup or restore.
            if (totalCount() == 0) {
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                String operationType = mIsBackup ? getString(R.string.async_alerm_dlg_msg_backup)
                        : getString(R.string.async_alerm_dlg_msg_restore);
                String str = getString(R.string.str_async_toast_backup_finish,
                        operationType);

                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }

            if (hasOnlyErrors()) {
                showButtons(3, false);
            }
        }

        return result;
    }

    /**
     * Removes the item from every list and appends it to the end of mItems with currentSize -1,
     * returning it to the waiting side.
     */
    private boolean moveToErrorList(TaskAddedEvent item, int result) {
        boolean ret = false;
        if (mAttached && item != null) {
            KLog.debug(KLogFeature.toulan, "[moveItemToErrorList] error " + result);
            if (mIsBackup) {
                item.errorMsg = null;
            } else {
                item.errorMsg = getString(R.string.async_error_msg);
            }
            item.currentSize = -1;
            mItems.remove(item);
            mGroups.get(1).items.remove(item);
            mGroups.get(0).items.remove(item);

            mItems.add(item);
            // With no footer or an unfolded list (tag false), group 1 already shows all of mItems,
            // so appending directly keeps it a prefix; otherwise refillFirstGroup decides.
            if (mListView.getFooterViewsCount() == 0
                    || mFooterButton.getTag() == Boolean.FALSE) {
                mGroups.get(1).items.add(item);
            }
            else {
                refillFirstGroup();
            }

            if (mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
            }

            if (hasOnlyErrors()) {
                // Once a retry has been used, an all-error list offers only the big cancel button,
                // tells the listener the tasks stopped and resets the counter; the first time it
                // offers cancel and retry.
                if (mRetryCount > 0) {
                    showButtons(2, false);
                    if (mListener != null) {
                        mListener.onTasksStopped();
                    }
                    mRetryCount = 0;
                } else {
                    showButtons(3, false);
                }
            }
            ret = true;
        }

        return ret;
    }

    /**
     * True only when group 0 is empty and the first item of mItems has an error message; later
     * items are not checked.
     */
    final boolean hasOnlyErrors() {
        if(!mAttached){
            return false;
        }
        if(mGroups.get(0).items.size() > 0){
            return false;
        }
        if (mItems.size() > 0 && mItems.get(0).errorMsg != null) {
            return true;
        }
        return false;
    }

    /**
     * Group 1 is not added, since its items are also in mItems.
     */
    final int totalCount() {
        if(!mAttached || mGroups == null || mGroups.size() <= 0){
            return 0;
        }
        return mGroups.get(0).items.size() + mItems.size();
    }

    /**
     * Clears error text only on items currently shown in group 1.
     */
    private void clearErrors() {
        if (mAttached && !CollectionUtils.isEmpty(mGroups)) {
            for(TaskAddedEvent item : mGroups.get(1).items) {
                item.errorMsg = null;
            }
        }
    }

    /**
     * Runs the numbered action in a CategoryOperationTask; returns false without running when
     * detached or while mWorking is set.
     */
    private boolean startTask(int action) {
        boolean ret = false;
        if (!mWorking && mAttached) {
            ret = true;
            mWorking = true;
            if (Build.VERSION.SDK_INT >= 11) {
                new CategoryOperationTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        action);
            } else {
                new CategoryOperationTask(this).execute(action);
            }
        }

        return ret;
    }

    /**
     * If the last run stopped, restarts the simulators, clears every paused flag and tells the
     * listener the tasks resumed; errors on shown rows are cleared either way.
     */
    private void handleBackupBegin(Message msg) {
        KLog.debug(KLogFeature.toulan, "handleBackupBeginMsg");
        clearErrors();
        if (mBackupFinished) {
            mBackupFinished = false;
            pauseProgressViews();

            mAdapter.setAllChecked(false);
            for (TaskAddedEvent item : mItems) {
                item.paused = false;
            }

            if (mListener != null) {
                mListener.onTasksResumed();
            }
        }
        showButtons(1, false);
    }

    /**
     * Code 512 enters the stopped state: simulators stop, every item is marked paused,
     * mBackupStopping clears and mBackupFinished sets. Any other code finishes the host activity
     * when backing up, but when restoring only if the code is 0.
     */
    private void handleBackupEnd(Message msg) {
        KLog.debug(KLogFeature.toulan, "handleBackupEndMessage");
        int errcode = ErrorCodes.getCode(msg.arg1);
        if (errcode == 512) {
            resumeProgressViews();
            mAdapter.setAllChecked(true);
            if(mItems != null){
                for (TaskAddedEvent item : mItems) {
                    item.paused = true;
                }
            }
            mBackupStopping = false;
            mBackupFinished = true;
            if (mListener != null) {
                mListener.onTasksStopped();
            }
        } else if (mIsBackup || errcode == 0) {
            FragmentActivity act = getActivity();
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * Category-wide completion: the key -1 entry moves from mItems to group 0 and its estimate
     * resets; moveToDone ignores a null item.
     */
    private void handleCategoryDone(Message msg) {
        int categoryId = msg.arg1;
        progressMap.put(categoryId, 0L);
        TaskAddedEvent item = findItem(categoryId, -1);
        KLog.debug(KLogFeature.toulan, "categoryId=" + categoryId + "; item=" + item);
        moveToDone(item);
    }

    final void handleItemError(Message msg) {
        int categoryId = msg.arg1;
        Bundle data = msg.getData();
        long key = -1L;
        int result = 0;
        // A missing or unparsable key stays -1, and a missing result becomes -1.
        if (data != null) {
            String keyStr = data.getString("key");

            try {
                key = Long.valueOf(keyStr);
            } catch (NumberFormatException e) {
            }
            result = data.getInt("result", -1);
        }
        KLog.debug(KLogFeature.toulan, "categoryId=" + categoryId);
        // For non-file categories, a positive itemErr moves the group 0 entry to the error list
        // with that count. Otherwise the category entry is removed from group 0, or from mItems if
        // not found there.
        if (!CategoryIds.isFileCategory(categoryId)) {
            int errCout = msg.getData().getInt(
                    "itemErr", 0);
            KLog.debug(KLogFeature.toulan, "errCout ： " + errCout);
            if (errCout > 0) {
                TaskAddedEvent item = findGroupItem(categoryId, key);
                KLog.debug(KLogFeature.toulan, "item " + item);
                if(item != null){
                    item.count = errCout;
                    moveToErrorList(item, result);
                }
                return;
            }
        }

        progressMap.put(categoryId, 0L);
        TaskAddedEvent item = findGroupItem(categoryId, -1);
        KLog.debug(KLogFeature.toulan, "item " + item);
        if(item != null){
            removeItem(item, true);
        } else {
            item = findItem(categoryId, -1);
            KLog.debug(KLogFeature.toulan, "item " + item);
            if(item != null){
                removeItem(item, false);
            }
        }
    }

    final void handleItemSkip(Message msg) {
        int categoryId = msg.arg1;
        long key = -1L;
        String keyStr;
        Bundle data = msg.getData();
        if (data != null) {
            keyStr = data.getString("key");
            try {
                key = Long.valueOf(keyStr);
            } catch (NumberFormatException e) {
            }
        }

        // A skipped item counts as started: it moves to group 0 with zero progress.
        TaskAddedEvent item = findItem(categoryId, key);
        if (item != null) {
            item.currentSize = 0;
            item.errorMsg = null;
            moveToDone(item);
        }
    }

    /**
     * Any non-zero result, including the -1 used when the bundle lacks one, sends the item to the
     * error list, while zero removes it; group 0 is searched before mItems.
     */
    final void handleItemResult(Message msg) {
        int categoryId = msg.arg1;
        String keyStr;
        long key = -1L;
        int result = 0;
        Bundle imageData = msg.getData();
        if (imageData != null) {
            keyStr = imageData.getString("key");
            try {
                key = Long.valueOf(keyStr);
            } catch (NumberFormatException e) {
            }
            result = imageData.getInt("result", -1);
        }

        KLog.debug(KLogFeature.toulan, "pciture.key:" + key);

        TaskAddedEvent item = findGroupItem(categoryId, key);
        if (item != null) {
            item.currentSize = item.totalSize;
            if (result != 0) {
                moveToErrorList(item, result);
            } else {
                removeItem(item, true);
            }
        } else {
            item = findItem(categoryId, key);
            if (item != null) {
                item.currentSize = item.totalSize;
                if (result != 0) {
                    moveToErrorList(item, result);
                } else {
                    removeItem(item, false);
                }
            }
        }

    }


    /**
     * Sizes are taken only when both are valid and the new current size is larger, so progress
     * never moves back. A waiting item is promoted on its first progress event, and for non-file
     * categories moveToDone then resets currentSize to 0.
     */
    final void handleItemProgress(Message msg) {
        int categoryId = msg.arg1;
        long key = -1;
        String keyStr;
        long currentSize = -1l;
        long totalSize = -1L;

        Bundle data = msg.getData();
        if (data != null) {
            keyStr = data.getString("key");
            try {
                key = Long.valueOf(keyStr);
            } catch (NumberFormatException e) {
            }
            currentSize = data.getLong("currentSize",
                    -1);
            totalSize = data.getLong("totalSize", -1);
        }

        TaskAddedEvent item = findGroupItem(categoryId, key);
        if (item != null) {
            if (currentSize >= 0 && totalSize > 0 && currentSize > item.currentSize) {
                item.currentSize = currentSize;
                item.totalSize = totalSize;
            }
            item.errorMsg = null;
        } else {
            item = findItem(categoryId, key);
            if (item != null) {
                if (currentSize >= 0 && totalSize > 0 && currentSize > item.currentSize) {
                    item.currentSize = currentSize;
                    item.totalSize = totalSize;
                }
                item.errorMsg = null;
                moveToDone(item);
            }
        }
    }

    /**
     * A total count of 0 removes the item, trying mItems first and then group 0; a non-zero count
     * updates the shown count for non-file categories.
     */
    final void handleTaskUpdate(Message msg) {
        Bundle event = msg.getData();
        if (event != null) {
            int totalCount = event.getInt("key_total_count");
            long taskId = event.getLong("task_id");
            TaskAddedEvent item = findTaskItem(taskId);
            KLog.debug(KLogFeature.toulan, "taskUpdate count:" + totalCount
                    + " taskId:" + taskId + " item:" + item);
            if (item != null) {
                if (totalCount == 0) {
                    boolean hit = removeItem(item, false);
                    if (!hit) {
                        removeItem(item, true);
                    }
                } else if (!CategoryIds.isFileCategory(item.category)) {
                    // not children refresh
                    item.count = totalCount;
                }
            }
        }
    }
}
