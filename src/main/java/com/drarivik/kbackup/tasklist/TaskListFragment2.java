/*
 * Shows the items of a backup or restore task in a two-group expandable list and keeps that list
 * in step with events from the shared BackupEngineClient. Group 0 collects items the engine has
 * reported starting or making progress on. The items list holds every remaining item, and group 1
 * shows a prefix of it that the footer button grows by 50 or folds back to 8. messageHandler moves
 * items between these lists as engine messages arrive, while per-category ProgressAnimators send
 * ticks to progressHandler that raise an item's transferred amount. Cancel, retry and start
 * requests go through runTask, which queues one ActionTask at a time, and the running flag gates
 * nearly every handler and list method.
 */
package com.drarivik.kbackup.tasklist;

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

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.aidl.TaskDetail;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.progress.HandlerProgress;
import com.drarivik.kbackup.ui.progress.ProgressAnimator;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.utils.CollectionUtils;
import com.drarivik.kbackup.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 任务列表页
 */
public final class TaskListFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Static, so its values outlive this fragment and every instance shares them. progressHandler
     * stores each category's latest transferred amount here, and the category-level start and
     * finish events reset the entry to 0.
     */
    static SparseArray<Long> lastUpdateTimes = new SparseArray<Long>();
    private View buttonsLayout = null;
    private View bigCancelLayout = null;
    private View bigCancelButton = null;
    private View cancelRetryLayout = null;
    private View smallCancelButton = null;
    private View retryButton = null;

    PinnedHeaderExpandableListView listView;
    View emptyView;
    private View footerView;
    private Button footerButton;

    TaskListAdapter adapter;
    /**
     * Every remaining item, pending or failed, in display order; moveItemToError re-appends failed
     * items at the end, and getPendingCount adds this size to group 0's size.
     */
    ArrayList<MediaItem> items;
    /**
     * Index 0 collects items the engine has begun on; index 1 shows a prefix of items that
     * showMoreItems extends and the footer folds back to 8. Every groups.get(1) call relies on
     * both groups existing.
     */
    ArrayList<ItemGroup> groups;

    /**
     * One animator and one tick target per non-media category, keyed by category id; addProgress
     * fills both maps and removeProgress clears both.
     */
    SparseArray<ProgressAnimator> progressAnimators;
    private SparseArray<HandlerProgress> progressTargets;
    int pendingCount;

    TaskListListener listener;
    InitListTask loadTask;

    /**
     * Checked by both handlers and by every list-changing method; while false, events are dropped
     * and requests return false or zero. onDetach clears it.
     */
    boolean running = false;
    /**
     * Set when the end message reports status 512 and cleared by the next begin message or by
     * 50006; while set, progress ticks and item events are ignored.
     */
    boolean backupFinished = false;
    boolean backupPending = false;
    /**
     * Cleared in this class only by resetTaskState and message 50006; while set, both handlers
     * drop progress ticks and item events.
     */
    boolean paused = false;

    /** 是备份操作(false 表示是恢复操作) */
    boolean isBackupMode = true;
    boolean hasErrors = false;
    int retryLimit;
    /**
     * Counts retry clicks. When the list settles with errors after a retry, moveItemToError shows
     * the big cancel bar and calls onListReady instead of showing the cancel/retry pair, then
     * resets it; a successful removal from group 0 also resets it.
     */
    private int retryCount = 0;

    BackupEngineClient backupEngine = null;
    boolean busy = false;

    private SimpleDateFormat dateFormat;

    /**
     * Icon per category id. Ids without an entry make get return 0, so loadMusicItems and
     * loadVideoItems need entries 14 and 15 to be present.
     */
    public static final SparseIntArray categoryIcons;
    static {
        categoryIcons = new SparseIntArray();
        categoryIcons.put(1, R.drawable.icon_blue_contacts);
        categoryIcons.put(2, R.drawable.icon_blue_sms);
        categoryIcons.put(3, R.drawable.icon_blue_calllog);
        categoryIcons.put(4, R.drawable.icon_blue_calendar);
        categoryIcons.put(7, R.drawable.icon_blue_dictionary);
        categoryIcons.put(9, R.drawable.icon_blue_alarm);
        categoryIcons.put(10, R.drawable.icon_blue_bookmark);
        categoryIcons.put(12, R.drawable.icon_blue_photo);
        categoryIcons.put(14, R.drawable.icon_blue_music);
        categoryIcons.put(15, R.drawable.icon_blue_video);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        KLog.debug(KLogFeature.toulan, "onDetach");

        // Keys are copied first because removeProgress deletes from progressAnimators, and
        // removing entries while walking it by index would skip some.
        int count = progressAnimators.size();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = progressAnimators.keyAt(i);
        }
        for (int id : ids) {
            removeProgress(id);
        }

        // Clearing running makes both handlers drop any message still queued after detach.
        running = false;

        // cancel(true) may interrupt the load thread; a task that has already finished is left
        // alone.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up before the engine handler is registered, because messageHandler uses
        // listView, the footer, the adapter and the button bar.
        listView = (PinnedHeaderExpandableListView) getView().findViewById(R.id.list);

        // The footer starts hidden; refreshFooter shows it only when there are more than 8 items.
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_task_list_footer, listView, false);
        footerButton = (Button) footerView
                .findViewById(R.id.list_footer_button);
        footerButton.setOnClickListener(this);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        emptyView = (View) getView().findViewById(R.id.empty);

        // Returning true consumes group clicks, so tapping a header never collapses a group;
        // expandAllGroups opens them instead.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });

        buttonsLayout = (View) getView().findViewById(R.id.layout_buttons);
        bigCancelLayout = buttonsLayout
                .findViewById(R.id.bottom_btn_big_cancel_layout);
        bigCancelButton = buttonsLayout
                .findViewById(R.id.bottom_btn_big_cancel);
        cancelRetryLayout = buttonsLayout
                .findViewById(R.id.bottom_btn_cancel_retry_layout);
        smallCancelButton = buttonsLayout
                .findViewById(R.id.bottom_btn_small_cancel);
        retryButton = buttonsLayout.findViewById(R.id.bottom_btn_retry);
        buttonsLayout.findViewById(R.id.bottom_btn_delete_history_layout)
                .setVisibility(View.GONE);

        bigCancelButton.setOnClickListener(this);
        smallCancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // State 1 hides the whole bar until an error round needs it.
        updateButtons(1);

        // The engine client is shared; registering messageHandler here routes its begin, end, item
        // and task events into this fragment.
        backupEngine = BackupEngineClient.getInstance();
        backupEngine.setEventHandler(messageHandler);

        adapter = new TaskListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Both progress maps are created here, and onDetach and removeProgress read them.
        progressAnimators = new SparseArray<ProgressAnimator>();
        progressTargets = new SparseArray<HandlerProgress>();

        hasErrors = false;
        // true marks this as the initial load; it runs on a background executor.
        loadDetails(true);
    }

    /**
     * startTask, retryTask and cancelTask share the same guards: nothing happens until running is
     * set, and an empty pending count shows a toast instead of queuing an action.
     */
    public boolean startTask() {
        if (!running) {
            return false;
        }

        if (getPendingCount() == 0) {
            Toast.makeText(getActivity(), getString(R.string.async_no_task_to_process), Toast.LENGTH_SHORT).show();
            return false;
        }
        return runTask(2);
    }

    public boolean retryTask() {
        if (!running) {
            return false;
        }
        if (getPendingCount() == 0) {
            Toast.makeText(getActivity(), getString(R.string.async_no_task_to_process), Toast.LENGTH_SHORT).show();
            return false;
        }
        return runTask(3);
    }

    public boolean cancelTask() {
        if (!running) {
            return false;
        }
        if (getPendingCount() == 0) {
            Toast.makeText(getActivity(), getString(R.string.async_no_task_to_process), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The bar is hidden only when runTask accepted the request; a busy or stopped fragment
        // leaves it as it is.
        if (runTask(1)) {
            updateButtons(1);
            return true;
        }
        return false;
    }

    /**
     * Runs on the action task's thread before the engine call: the list takes the round's progress
     * ticks and item events again, which a cancel had stopped.
     */
    final void resetTaskState() {
        paused = false;
    }

    public void setListener(TaskListListener listener) {
        this.listener = listener;
    }

    final void loadDetails(boolean bInit) {
        loadTask = new InitListTask(this);
        // On API 11 and later, execute() runs tasks one at a time on a shared serial executor, so
        // the thread-pool executor lets this load run alongside other AsyncTasks such as
        // ActionTask.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bInit);
        } else {
            loadTask.execute(bInit);
        }
    }

    /**
     * Any other state leaves visibility unchanged. INVISIBLE rather than GONE keeps each inner
     * layout's space, so switching between states 2 and 3 does not resize the bar.
     */
    private void updateButtons(int state) {
        switch (state) {
        case 1:
            buttonsLayout.setVisibility(View.GONE);
            break;

        case 2:
            buttonsLayout.setVisibility(View.VISIBLE);
            bigCancelLayout.setVisibility(View.VISIBLE);
            cancelRetryLayout.setVisibility(View.INVISIBLE);
            break;

        case 3:
            buttonsLayout.setVisibility(View.VISIBLE);
            bigCancelLayout.setVisibility(View.INVISIBLE);
            cancelRetryLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * The formatter is built once from the localized pattern and reused. If that pattern is
     * rejected, a US "MMM d,yyyy" formatter is cached instead, and a failure while formatting
     * falls back to formatDefaultDate.
     */
    final String formatDate(long time) {
        if (dateFormat == null) {
            String pattern = KBackupApplication.mContext.getString(R.string.str_async_time_formater);
            try {
                dateFormat = new SimpleDateFormat(pattern, AccountUtils.getLocale());
            } catch (Exception e) {
                KLog.error(KLogFeature.alone, e.getMessage());
                dateFormat = new SimpleDateFormat("MMM d,yyyy", Locale.US);
            }
        }
        Date date = new Date(time);
        String text;
        try {
            text = dateFormat.format(date);
        } catch (Exception e) {
            text = formatDefaultDate(time);
        }
        return text;
    }

    /**
     * Returns an empty string if even the default pattern fails.
     */
    private static String formatDefaultDate(long time) {
        String text = "";
        Date date = new Date(time);
        try {
            text = new SimpleDateFormat("MMM d,yyyy", AccountUtils.getLocale()).format(date);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Works for a category with no animator: stop is skipped and both removals do nothing.
     */
    private void removeProgress(int category) {
        ProgressAnimator animator = progressAnimators.get(category);
        if (animator != null) {
            animator.stop();
        }
        progressAnimators.remove(category);
        progressTargets.get(category);
        progressTargets.remove(category);
    }

    final void addProgress(int category, int progress) {
        // The anonymous target remembers the last value the animator set and reports it as its
        // maximum. Each value is also passed to super, which was given progressHandler, code 10004
        // and the category; progressHandler reads those ticks back with the category in arg2.
        HandlerProgress target = new HandlerProgress(progressHandler, 10004, category) {
            private int current;

            @Override
            public final int getMaxProgress() {
                return current;
            }

            @Override
            public final void setProgress(float value) {
                current = (int) value;
                super.setProgress(value);
            }
        };
        ProgressAnimator animator = new ProgressAnimator(100, target);
        animator.start(progress);
        // put replaces any earlier animator entry for this category.
        progressAnimators.put(category, animator);
        progressTargets.put(category, target);
    }

    final MediaItem createItem(TaskDetail detail) {
        // The task name is parsed as the item's timestamp; a non-numeric name leaves -1. The title
        // starts as the "unknown" string and the thumbnail as null, and loadMusicItems or
        // loadVideoItems replace them for media items found by id.
        String key = detail.getTaskName();
        long timeStamp = -1;
        try {
            timeStamp = Long.valueOf(key);
        } catch (NumberFormatException e) {
        }
        MediaItem item = new MediaItem(detail.getTotalCount(), timeStamp);
        item.size = detail.getTransferredBytes();
        item.thumbnail = null;
        item.title = KBackupApplication.mContext.getString(R.string.unknown);
        item.checked = detail.getSuccessCount() == TaskDetail.TYPE_ONE
                && (detail.getFailCount() == TaskDetail.TYPE_THREE
                        || detail.getFailCount() == TaskDetail.TYPE_FOUR
                        || detail.getFailCount() == TaskDetail.TYPE_EIGHT);
        // For non-media groups, type carries the item count, which the 60001 update and the 16004
        // error path later overwrite.
        if (!BackupTypes.isMediaType(item.groupId)) {
            item.type = detail.getItemCount();
        }
        item.taskId = detail.getTaskId();
        item.hidden = isBackupMode;
        // In this list dateModified holds the transferred amount; -1 means nothing has been
        // transferred yet, so any real progress value is larger.
        item.dateModified = -1;
        // path carries the error text shown for an item. Only restore mode sets it, so backup rows
        // never show one.
        if (detail.getSuccessCount() == TaskDetail.TYPE_SIX) {
            if (isBackupMode) {
                item.path = null;
            } else {
                item.path = KBackupApplication.mContext.getString(R.string.async_error_msg);
            }
        }
        return item;
    }

    /**
     * One batched lookup by itemId covers the whole list. Items the engine does not return keep
     * their placeholder title, null thumbnail and task byte count, and an empty title falls back
     * to getName2.
     */
    final void loadMusicItems(List<MediaItem> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return;
        }
        List<Long> keys = new ArrayList<Long>();
        for (MediaItem item : list) {
            keys.add(Long.valueOf(item.itemId));
        }
        Map<Long, Music> musicMap = backupEngine.getMusicsByIds(keys);
        for (MediaItem item : list) {
            long key = item.itemId;
            if (musicMap.containsKey(key)) {
                Music music = musicMap.get(key);
                item.music = music;
                item.title = music.getTitle();
                if (TextUtils.isEmpty(item.title)) {
                    item.title = music.getName2();
                }
                item.thumbnail = KBackupApplication.mContext.getResources().getDrawable(categoryIcons.get(item.groupId));
                item.size = music.getSize();
            }
        }
    }

    /**
     * Same flow as loadMusicItems, with the file name as the fallback title.
     */
    final void loadVideoItems(List<MediaItem> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return;
        }
        List<Long> keys = new ArrayList<Long>();
        for (MediaItem item : list) {
            keys.add(Long.valueOf(item.itemId));
        }
        Map<Long, Video> videoMap = backupEngine.getVideosByIds(keys);
        for (MediaItem item : list) {
            long key = item.itemId;
            if (videoMap.containsKey(key)) {
                Video video = videoMap.get(key);
                item.video = video;
                item.title = video.getTitle();
                if (TextUtils.isEmpty(item.title)) {
                    item.title = video.getFileName();
                }
                item.thumbnail = KBackupApplication.mContext.getResources().getDrawable(categoryIcons.get(item.groupId));
                item.size = video.getSize();
            }
        }
    }

    /**
     * Expands by index up to the adapter's current group count, so it opens whatever groups exist
     * when it is called.
     */
    final void expandAllGroups() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 10004:
                // Ticks are dropped once the round has ended or is pending, while paused, or
                // before running is set.
                if (!running || backupFinished || backupPending) {
                    return;
                }
                if (paused) {
                    return;
                }
                if (msg.obj == null) {
                    return;
                }

                float progress = (Float) msg.obj;
                int category = msg.arg2;

                // Only items in group 0 advance. A category with no such item, or a tick at 98 or
                // above, is ignored, so the final stretch comes only from the 16008 and 16007
                // events.
                MediaItem item = findDoneItem(category, -1);
                if (item == null || progress >= 98) {
                    return;
                }

                // Example: a tick of 50 on an item of size 2000 gives 1000. The value is stored
                // only if it exceeds the current amount, so the shown progress never moves
                // backwards.
                long now = (long) (progress / 100 * item.size);
                if (now > item.dateModified) {
                    item.dateModified = now;
                    lastUpdateTimes.put(category, item.dateModified);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // End messages are handled before the running and isAdded check, so a round that ends
            // after detach can still close the activity.
            if (msg.what == 16002 || msg.what == 17002) {
                handleBackupEndMessage(msg);
                return;
            }
            // All later cases, and the notifyDataSetChanged at the end, are skipped while not
            // running or not attached.
            if (!running || !TaskListFragment2.this.isAdded()) {
                return;
            }
            // Every item event sets hasErrors, and while a round is pending, finished or paused
            // these events are dropped before they touch the lists.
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
                hasErrors = true;

                if (backupPending || backupFinished || paused) {
                    return;
                }
            }

            switch (msg.what) {
            case 16001:
            case 17001: {
                KLog.debug(KLogFeature.toulan, "handleBackupBeginMsg");
                // A new round clears the error text on the visible group 1 items; items beyond the
                // visible prefix keep theirs.
                if (running) {
                    if (!CollectionUtils.isCollectionEmpty(groups)) {
                        for (MediaItem item : groups.get(1).items) {
                            item.path = null;
                        }
                    }
                }

                // Starting again after a finished round restarts the category animators and clears
                // all selection before the listener resets its own state.
                if (backupFinished) {
                    backupFinished = false;

                    if (progressAnimators != null) {
                        int count = progressAnimators.size();
                        for (int i = 0; i < count; i++) {
                            ProgressAnimator a = progressAnimators.valueAt(i);
                            if (a != null) {
                                a.restart();
                            }
                        }
                    }

                    adapter.setAllSelected(false);
                    for (MediaItem item : items) {
                        item.checked = false;
                    }
                    if (listener != null) {
                        listener.onClear();
                    }
                }
                updateButtons(1);
                break;
            }

            case 16002:
            case 17002:
                handleBackupEndMessage(msg);
                break;

            case 16003:
            case 17003: {
                // Category-level start: the first match in items for this category moves to group
                // 0, and the category's last update time resets to 0.
                int category = msg.arg1;

                lastUpdateTimes.put(category, 0L);
                MediaItem item = findItem(category, -1);
                KLog.debug(KLogFeature.toulan, "categoryId=" + category + "; item=" + item);
                moveItemToDone(item);
                break;
            }

            case 16004:
            case 17004: {
                int category = msg.arg1;
                int errCout = 0;

                long timeStamp = -1;

                // If the bundle lacks "result", errCout becomes -1; that value is passed on only
                // through moveItemToError.
                Bundle b = msg.getData();
                if (b != null) {
                    String key = b.getString("key");
                    try {
                        timeStamp = Long.valueOf(key);
                    } catch (NumberFormatException e) {
                    }

                    errCout = b.getInt("result", -1);
                }

                KLog.debug(KLogFeature.toulan, "categoryId=" + category);

                // For non-media categories, an itemErr above 0 marks the group 0 entry as failed
                // with that many errors and stops here; otherwise the category counts as done.
                if (!BackupTypes.isMediaType(category)) {
                    int itemErr = msg.getData().getInt("itemErr", 0);

                    KLog.debug(KLogFeature.toulan, "errCout \uff1a " + itemErr);
                    if (itemErr > 0) {
                        MediaItem item = findDoneItem(category, timeStamp);
                        KLog.debug(KLogFeature.toulan, "item " + item);
                        if (item != null) {
                            // 错误数目
                            item.type = itemErr;
                            moveItemToError(item, errCout);
                        }
                        break;
                    }
                }

                // Success path: the match is removed from group 0 if it is there; if the category
                // never reached group 0, it is dropped from items instead.
                lastUpdateTimes.put(category, 0L);
                MediaItem item = findDoneItem(category, -1);

                KLog.debug(KLogFeature.toulan, "item " + item);

                if (item != null) {
                    removeItem(item, true);
                } else {
                    item = findItem(category, -1);
                    KLog.debug(KLogFeature.toulan, "item " + item);
                    if (item != null) {
                        removeItem(item, false);
                    }
                }
                break;
            }

            case 16006:
            case 17006: {
                int category = msg.arg1;
                long timeStamp = -1;

                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String key = bundle.getString("key");
                    try {
                        timeStamp = Long.valueOf(key);
                    } catch (NumberFormatException e) {
                    }
                }

                // Item start: the matching entry in items moves to group 0 with progress reset to
                // 0 and no error text.
                MediaItem item = findItem(category, timeStamp);
                if (item != null) {
                    item.dateModified = 0;
                    item.path = null;
                    moveItemToDone(item);
                }
                break;
            }

            case 16007:
            case 17007: {
                int category = msg.arg1;
                int errCount = 0;
                long timeStamp = -1;

                Bundle data = msg.getData();
                if (data != null) {
                    String key = data.getString("key");
                    try {
                        timeStamp = Long.valueOf(key);
                    } catch (NumberFormatException e) {
                    }

                    errCount = data.getInt("result", -1);
                }

                KLog.debug(KLogFeature.toulan, "pciture.key:" + timeStamp);
                // Item end: progress is set to the full size, then a non-zero result moves the
                // item to the error list and zero removes it. A bundle without "result" gives -1,
                // so the item is treated as failed.
                MediaItem item = findDoneItem(category, timeStamp);
                if (item != null) {
                    item.dateModified = item.size;
                    if (errCount != 0) {
                        moveItemToError(item, errCount);
                    } else {
                        removeItem(item, true);
                    }
                } else {
                    // An item that never reached group 0 is looked up in items and handled the
                    // same way.
                    item = findItem(category, timeStamp);
                    if (item != null) {
                        item.dateModified = item.size;
                        if (errCount != 0) {
                            moveItemToError(item, errCount);
                        } else {
                            removeItem(item, false);
                        }
                    }
                }
                break;
            }

            case 16008:
            case 17008: {
                int category = msg.arg1;
                long timeStamp = -1;
                long currentSize = -1;
                long totalSize = -1;

                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String key = bundle.getString("key");
                    try {
                        timeStamp = Long.valueOf(key);
                    } catch (NumberFormatException e) {
                    }

                    currentSize = bundle.getLong("currentSize", -1);
                    totalSize = bundle.getLong("totalSize", -1);
                }

                // Byte progress is accepted only with a non-negative current size, a positive
                // total and a current size above the stored one. For example, current 300 of total
                // 1000 raises an item at 200 to 300 and sets its size to 1000. An item still in
                // items is also moved to group 0.
                MediaItem mediaItem = findDoneItem(category, timeStamp);
                if (mediaItem != null) {
                    if (currentSize >= 0 && totalSize > 0
                            && currentSize > mediaItem.dateModified) {
                        mediaItem.dateModified = currentSize;
                        mediaItem.size = totalSize;
                    }
                    mediaItem.path = null;
                } else {
                    mediaItem = findItem(category, timeStamp);
                    if (mediaItem == null) {
                        break;
                    }
                    if (currentSize >= 0 && totalSize > 0
                            && currentSize > mediaItem.dateModified) {
                        mediaItem.dateModified = currentSize;
                        mediaItem.size = totalSize;
                    }
                    mediaItem.path = null;
                    moveItemToDone(mediaItem);
                }
                break;
            }

            case 40005:
                TaskListFragment2.this.listener.onStateRestored(msg.getData());
                break;

            case 50006:
                // Clears the paused and finished flags so later events are processed again, then
                // tells the listener to hide.
                paused = false;
                backupFinished = false;
                if (listener != null) {
                    listener.onHide();
                }
                break;

            case 60001: {
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    break;
                }
                int total = bundle.getInt("key_total_count");
                // Task count update: while running, the item with this task_id is searched for in
                // group 0 first, then in items.
                long id = bundle.getLong("task_id");

                MediaItem item = null;
                if (running) {
                    for (MediaItem tempItem : groups.get(0).items) {
                        if (tempItem.taskId != id) {
                            continue;
                        }
                        item = tempItem;
                        break;
                    }

                    if (item == null) {
                        for (MediaItem tempItem : items) {
                            if (tempItem.taskId == id) {
                                item = tempItem;
                                break;
                            }
                        }
                    }
                }

                KLog.debug(KLogFeature.toulan, "taskUpdate count:" + total + " taskId:" + id + " item:" + item);
                if (item != null) {
                    // A count of 0 removes the item: removeItem(false) drops it from items, and if
                    // that removed nothing, removeItem(true) tries group 0.
                    if (total == 0) {
                        if (!removeItem(item, false)) {
                            removeItem(item, true);
                        }
                    } else {
                        // A non-zero count replaces the shown count for non-media items only.
                        if (!BackupTypes.isMediaType(item.groupId)) {
                            item.type = total;
                        }
                    }
                }
                break;
            }
            }
            // Reached by every message that passes the running check, so each one ends with a
            // single adapter refresh.
            TaskListFragment2.this.adapter.notifyDataSetChanged();
        }

    };

    private void handleBackupEndMessage(Message msg) {
        KLog.debug(KLogFeature.toulan, "handleBackupEndMessage");
        // normalizeFlag maps the raw arg1 before the comparison. Status 512 freezes the animators,
        // selects every item and marks the round finished before onShow. Any other status closes
        // the activity in backup mode, while a restore round closes only on status 0.
        int status = FlagNormalizer.normalizeFlag(msg.arg1);
        if (status == 512) {
            if (progressAnimators != null) {
                int count = progressAnimators.size();
                for (int i = 0; i < count; i++) {
                    ProgressAnimator a = progressAnimators.valueAt(i);
                    if (a != null) {
                        a.stop();
                    }
                }
            }

            adapter.setAllSelected(true);
            if (items != null) {
                for (MediaItem item : items) {
                    item.checked = true;
                }
            }

            backupPending = false;
            backupFinished = true;
            if (listener != null) {
                listener.onShow();
            }
        } else if (isBackupMode || status == 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    final void refreshFooter() {
        if (groups != null) {
            // The footer appears only above 8 items. Its tag records what the next click does:
            // FALSE when the last group already holds all items, so the button folds; TRUE
            // otherwise, with the hidden count in the text. For example, 20 items with 8 shown
            // passes 12 to the check-more string.
            if (items.size() > 8) {
                ItemGroup group = groups.get(groups.size() - 1);

                String text;
                if (group.items.size() >= items.size()) {
                    text = KBackupApplication.mContext
                            .getString(R.string.str_async_view_fold_list_btn);
                    footerButton.setTag(Boolean.FALSE);
                } else {
                    footerButton.setTag(Boolean.TRUE);

                    text = KBackupApplication.mContext
                            .getString(R.string.str_async_view_check_more_btn,
                                    items.size() - group.items.size());
                }
                footerButton.setText(text);
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bottom_btn_big_cancel:
        case R.id.bottom_btn_small_cancel:
            KLog.debug(KLogFeature.toulan, "bottom_btn_small_cancel");
            if (runTask(1)) {
                updateButtons(1);
            }
            break;
        case R.id.bottom_btn_retry:
            KLog.debug(KLogFeature.toulan, "bottom_btn_retry");
            // Retry needs a network connection; without one, only a toast appears and retryCount
            // is unchanged.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showShortResource(getActivity(),
                        R.string.toast_no_network_to_operate);
                return;
            }
            // retryCount rises before the request, and the bar is hidden even if runTask rejects
            // it.
            retryCount++;
            runTask(3);
            updateButtons(1);

            break;

        case R.id.list_footer_button:
            KLog.debug(KLogFeature.toulan, "list_footer_button");
            // The tag set by refreshFooter picks the action: TRUE appends up to 50 more rows, and
            // anything else rebuilds group 1 from the first 8 items, or from all of them if there
            // are fewer.
            if (v.getTag() == Boolean.TRUE) {
                showMoreItems();
            } else {
                int fold = 8;
                if (fold > items.size()) {
                    fold = items.size();
                }

                groups.get(1).items.clear();
                for (int i = 0; i < fold; i++) {
                    groups.get(1).items.add(items.get(i));
                }
            }

            refreshFooter();
            adapter.notifyDataSetChanged();
            break;
        }
    }

    private void showMoreItems() {
        // Relies on group 1 holding the first count entries of items and appends the next ones, at
        // most 50. Example: 8 shown of 30 adds indexes 8 to 29; 8 shown of 100 adds 8 to 57.
        List<MediaItem> subitems = groups.get(1).items;
        int count = subitems.size();
        int total = items.size();
        if (total - count > 0) {
            int more = count + 50;
            if (more > total) {
                more = total;
            }
            while (count < more) {
                subitems.add(items.get(count));
                count++;
            }
        }
    }

    /**
     * Searches group 0 only, comparing each entry with MediaItem.equals against a probe built from
     * the category and timestamp.
     */
    private MediaItem findDoneItem(int category, long timeStamp) {
        if (groups == null || groups.size() == 0) {
            return null;
        }
        ItemGroup group = groups.get(0);

        MediaItem lookfor = new MediaItem(category, timeStamp);
        for (MediaItem item : group.items) {
            if (item.equals(lookfor)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Searches the whole items list, not only the visible rows in group 1, so hidden items are
     * found too; returns null before the list is loaded.
     */
    final MediaItem findItem(int category, long timeStamp) {
        MediaItem lookfor = new MediaItem(category, timeStamp);
        if (items != null) {
            for (MediaItem item : items) {
                if (item.equals(lookfor)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 此项进行完成任务
     */
    private boolean moveItemToDone(MediaItem item) {
        // Returns false without changing anything while not running or for a null item.
        if (!running || item == null) {
            return false;
        }

        item.path = null;

        item.checked = false;

        // Removing the item from both items and group 1 before appending it to group 0 means it is
        // not listed in both places.
        items.remove(item);
        groups.get(1).items.remove(item);

        groups.get(0).items.add(item);

        // Non-media categories get a fresh animator starting at 0, and their shown progress
        // restarts at 0.
        if (!BackupTypes.isMediaType(item.groupId)) {
            item.dateModified = 0;
            addProgress(item.groupId, 0);
        }

        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        // A row leaving group 1 may drop it below 8 rows, so maybeShowMore refills it before the
        // footer text is recomputed.
        maybeShowMore();
        refreshFooter();

        updateButtons(1);
        return true;
    }

    final void maybeShowMore() {
        if (!running) {
            return;
        }
        // Refills only while the footer tag is unset or in its show-more state and fewer than 8
        // rows are visible; in the unfolded state, group 1 already holds every item.
        if (footerButton.getTag() != null
                && footerButton.getTag() != Boolean.TRUE) {
            return;
        }
        if (groups.get(1).items.size() >= 8) {
            return;
        }
        showMoreItems();
        refreshFooter();
    }

    /**
     * 此项添加到错误项
     */
    private boolean moveItemToError(MediaItem item, int err) {
        if (!running || item == null) {
            return false;
        }
        KLog.debug(KLogFeature.toulan, "[moveItemToErrorList] error " + err);
        // Error text is shown only in restore mode, and dateModified -1 clears the shown progress.
        if (isBackupMode) {
            item.path = null;
        } else {
            item.path = getString(R.string.async_error_msg);
        }

        item.dateModified = -1;
        // The item is taken out of every list and appended to the end of items, so failed items
        // collect after pending ones.
        items.remove(item);
        groups.get(1).items.remove(item);
        groups.get(0).items.remove(item);
        items.add(item);

        // With no footer, or with the list fully unfolded, group 1 mirrors items and takes the
        // item directly; otherwise maybeShowMore decides whether it becomes visible.
        if (listView.getFooterViewsCount() == 0
                || footerButton.getTag() == Boolean.FALSE) {
            groups.get(1).items.add(item);
        } else {
            maybeShowMore();
        }

        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        // Once group 0 is empty and the first item has error text, a round after a retry shows the
        // big cancel bar, calls onListReady and resets retryCount; a first round shows cancel and
        // retry.
        if (allFinished()) {
            if (retryCount > 0) {
                updateButtons(2);
                if (listener != null) {
                    listener.onListReady();
                }
                retryCount = 0;
            } else {
                updateButtons(3);
            }
        }
        return true;
    }

    private boolean removeItem(MediaItem item, boolean isSuccess) {
        if (!running || item == null) {
            return false;
        }

        boolean removed;
        // isSuccess picks the list: true removes from group 0 and resets retryCount, false removes
        // from items and group 1. The return value reports only that first removal, which the
        // 60001 update uses to decide whether to try group 0 next.
        if (isSuccess) {
            removed = groups.get(0).items.remove(item);
            if (removed) {
                retryCount = 0;
            }
        } else {
            removed = items.remove(item);
            groups.get(1).items.remove(item);
        }

        // Non-media categories lose their animator even when nothing was removed.
        if (!BackupTypes.isMediaType(item.groupId)) {
            removeProgress(item.groupId);
        }

        if (listener != null) {
            // For picture items, the title given to the listener is the picture's name, or its
            // original path when the name is empty.
            Picture t = item.picture;
            if (t != null) {
                item.title = TextUtils.isEmpty(t.getName2()) ? t
                        .getOriginalPath() : t.getName2();
            }
            listener.onItemChanged(getPendingCount(), item);
        }

        // When nothing is pending, the empty view replaces the list and a toast names the finished
        // operation.
        if (getPendingCount() == 0) {
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            String op;
            if (isBackupMode) {
                op = getString(R.string.async_alerm_dlg_msg_backup);
            } else {
                op = getString(R.string.async_alerm_dlg_msg_restore);
            }
            Toast.makeText(
                    getActivity(),
                    getString(R.string.str_async_toast_backup_finish, op),
                    Toast.LENGTH_SHORT).show();
        }

        // Reaching the finished state here shows cancel and retry without the retry-round check
        // that moveItemToError makes.
        if (allFinished()) {
            updateButtons(3);
        }

        return removed;
    }

    /** 没有进行中的项, 且剩余的第一项带有错误信息 */
    final boolean allFinished() {
        if (!running) {
            return false;
        }
        if (groups.get(0).items.size() > 0) {
            return false;
        }
        // True only when group 0 is empty and the first remaining item carries an error message.
        // In backup mode moveItemToError leaves the message (path) null, so only restore runs can reach
        // this state.
        return items.size() > 0 && items.get(0).path != null;
    }

    /**
     * Returns 0 until running is set and groups are loaded; otherwise counts group 0 plus every
     * remaining item, including failed ones.
     */
    final int getPendingCount() {
        int total = 0;
        if (running && groups != null && groups.size() > 0) {
            total = groups.get(0).items.size() + items.size();
        }
        return total;
    }

    private boolean runTask(int action) {
        // ActionTask clears busy when it is done. While it is set, every request returns false.
        if (busy || !running) {
            return false;
        }
        busy = true;
        if (Build.VERSION.SDK_INT >= 11) {
            // Action 1 cancels, 2 pauses all, 3 resumes, pauses or starts.
            new ActionTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, action);
        } else {
            new ActionTask(this).execute(action);
        }
        // true means the action was queued, not that it has run.
        return true;
    }
}
