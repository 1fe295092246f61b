/*
 * Shows the home grid of backup categories and drives its item animations. setItems builds the
 * adapter, and onCreateView attaches it to the grid, wires taps and long presses, and queues
 * message 14004 to a TaskListHandler. That handler also receives 10004 ticks from item progress
 * animators, 19018 after a press and 19015 when editing ends. Edit mode, long-click enabling and
 * the edit listener are static, so every instance shares them. resetAnimations stops the tickers
 * kept in ItemCache and sets animating, which blocks progress updates and grid refreshes until
 * finishEditing clears it. setItems has to run before onCreateView, or the grid gets a null
 * adapter.
 */
package com.drarivik.kbackup.tasklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.BmKInfoc.HomepageClickReporter;
import com.drarivik.kbackup.BmKInfoc.NewAddClickReporter;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.adapter.ListItem;
import com.drarivik.kbackup.adapter.MainItemAdapter;
import com.drarivik.kbackup.adapter.ItemViewHolder;
import com.drarivik.kbackup.animation.FinishCallback;
import com.drarivik.kbackup.animation.GridItemAnimator;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.progress.HandlerProgress;
import com.drarivik.kbackup.ui.progress.ProgressAnimator;
import com.drarivik.kbackup.ui.widget.GridViewGlanceSpaceAreaClick;
import com.drarivik.kbackup.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public final class MainBottomFragment extends CallbackFragment implements View.OnClickListener, FinishCallback {

    /**
     * Animation lengths in milliseconds: 300 for the scale animations and 500 for the slide in
     * animateReorder.
     */
    public static int animationDurationShort;
    public static int animationDurationLong;
    static AccelerateDecelerateInterpolator accelerateInterpolator;
    static AccelerateInterpolator accelerateOnlyInterpolator;
    /**
     * Because this is static, disabling it blocks both taps and long presses on every instance's
     * grid.
     */
    static boolean longClickEnabled;
    static boolean editMode;
    static EditListener listener;
    /**
     * Only setUserVisibleHint writes this, and nothing here reads it.
     */
    protected boolean userVisible;
    
    GridViewGlanceSpaceAreaClick gridView = null;
    MainItemAdapter adapter = null;
    /**
     * Receives this fragment's own messages and the ticks that item progress animators post.
     * startItemTicker reaches it as entry.owner.owner.handler.
     */
    Handler handler = new TaskListHandler(this);
    BackupEngineClient engine;
    RefreshListener dataLoader;
    MainActivity activity;
    /**
     * Created lazily on the first tap on the type 0 tile.
     */
    BackupPrefs settingsManager;
    /**
     * True from resetAnimations until finishEditing. While it is set, updateItemProgress leaves
     * items unchanged and updateItemStates skips notifyDataSetChanged.
     */
    private boolean animating;
    int category;
    /**
     * animateReorder sets this to the start position when it builds slides over more than one
     * item, and otherwise resets it to 0.
     */
    int selectedPosition;
    int lastPosition;
    /**
     * Rebuilt on each animateReorder call, with one entry per pair of neighbouring grid children.
     */
    ArrayList<ItemAnimation> animationPairs;
    /**
     * Keeps each item's TaskItemState in a SparseArray keyed by itemId.
     */
    ItemCache animationHelper;
    /**
     * Shared animator. onCreateView registers this fragment as its callback, so animated removals
     * can end in onFinished.
     */
    GridItemAnimator taskScheduler;

    static {
        animationDurationShort = 300;
        animationDurationLong = 500;
    }
    
    public MainBottomFragment() {
        super();
        this.engine = BackupEngineClient.getInstance();
        this.settingsManager = null;
        this.animating = false;
        this.selectedPosition = 0;
        this.lastPosition = 0;
        this.animationPairs = new ArrayList<ItemAnimation>();
        this.animationHelper = new ItemCache(this);
        this.taskScheduler = GridItemAnimator.getInstance();
    }
    
    static {
        MainBottomFragment.longClickEnabled = true;
        MainBottomFragment.editMode = false;
        MainBottomFragment.listener = null;
        MainBottomFragment.accelerateInterpolator = new AccelerateDecelerateInterpolator();
        MainBottomFragment.accelerateOnlyInterpolator = new AccelerateInterpolator();
    }

    // Starts the progress ticker of the item at the given adapter position.
    void startItemTicker(final int position) {
        // Any exception, for example from an out-of-range position, only leaves the item without a
        // ticker.
        try {
            final ItemCache cache = this.animationHelper;
            final TaskItemState entry = new TaskItemState(cache, position);
            // Only bound entries are registered in the cache and ticked.
            if (entry.isBound) {
                // SparseArray.append replaces any entry already stored under the same itemId.
                cache.items.append(entry.itemId, entry);
                // Released entries, and fragments without a handler, get no timer.
                if (entry.isBound && !entry.isReleased && entry.owner.owner.handler != null) {
                    // Any existing timer is stopped first, so one entry never runs two timers.
                    if (entry.loader != null) {
                        entry.loader.stop();
                        entry.loader = null;
                    }
                    // The progress sink carries the fragment's handler, message code 10004 and the
                    // entry's itemId, which tie each tick to this entry.
                    entry.thumbnail = new HandlerProgress(entry.owner.owner.handler, 10004, entry.itemId);
                    entry.loader = new ProgressAnimator(100, entry.thumbnail);
                    final ListItem item = entry.owner.owner.adapter.getItem(entry.position);
                    // The ticker starts from the adapter item's current progress, not from zero.
                    entry.loader.start(item.progress);
                }
            }
        } catch (final Exception e) {
            // ignored
        }
    }

    /**
     * The position is an index among the grid's visible children, not an adapter position. The
     * result is null before onCreateView, or when no child sits at that index.
     */
    ItemViewHolder getItemViewHolder(final int position) {
        View childView;
        if (this.gridView != null) {
            childView = this.gridView.getChildAt(position);
        } else {
            childView = null;
        }
        return childView != null ? new ItemViewHolder(childView) : null;
    }
    
    public final void setItems(final int category, final List<ListItem> items) {
        // Every call builds a new adapter, but only onCreateView hands it to the grid, so a later
        // call leaves an existing grid on the old adapter.
        this.category = category;
        this.adapter = new MainItemAdapter(KBackupApplication.mContext, items, this.category);
    }
    
    @Override
    public final void onAttach(final Activity activity) {
        // The host must be a MainActivity; any other activity throws ClassCastException here.
        this.activity = (MainActivity)activity;
        super.onAttach(activity);
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main_bottom, container, false);
        final View headView = rootView.findViewById(R.id.layout_root);
        // A tap on the root layout outside the items reaches onClick, which calls onEditStart when
        // edit mode is on.
        headView.setOnClickListener((View.OnClickListener)this);
        (this.gridView = (GridViewGlanceSpaceAreaClick)rootView.findViewById(R.id.grid_root)).setAdapter(this.adapter);
        this.taskScheduler.setCallback(this);
        this.gridView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener)new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                boolean consumed = false;
                // While long clicks are disabled, the event is left unconsumed and nothing is
                // posted.
                if (MainBottomFragment.longClickEnabled) {
                    consumed = true;
                    MainBottomFragment.this.handler.post((Runnable)new Runnable() {
                        @Override
                        public final void run() {
                            // Only non-zero item types react, and only when a listener is set.
                            // Outside edit mode, setShieldOneSpaceAreaClick(true) is called before
                            // onEditEnd.
                            if (MainBottomFragment.this.adapter.getItemType(position) != 0 && null != MainBottomFragment.listener) {
                                if (!isEditMode()) {
                                    GridViewGlanceSpaceAreaClick.setShieldOneSpaceAreaClick(true);
                                }
                                MainBottomFragment.listener.onEditEnd();
                            }
                        }
                    });
                }
                return consumed;
            }
        });
        this.gridView.setOnItemClickListener((AdapterView.OnItemClickListener)new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            	// Taps are ignored in edit mode or while long clicks are disabled. Each category
            	// type opens its local detail screen, passing the type both as the detail type and
            	// mapped to a media type, and most types report their own click code.
            	if (MainBottomFragment.longClickEnabled && !isEditMode()) {
	                final int type = MainBottomFragment.this.adapter.getItemType(position);
	                if (1 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(1);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 1,  true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 6);
	                } else if (2 == type) {
	                    int mediaType = ActivityUtils.mapDetailTypeToMediaType(2);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 2,  true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 7);
	                } else if (3 == type) {
	                    int mediaType = ActivityUtils.mapDetailTypeToMediaType(3);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 3, true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 8);
	                } else if (12 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(12);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 12, true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 9);
	                } else if (4 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(4);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 4, true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 10);
	                } else if (9 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(9);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 9, true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 11);
	                } else if (10 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(10);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 10, true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 12);
	                } else if (7 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(7);
	                    ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 7, true, mediaType);
	                    HomepageClickReporter.getInstance().reportButtonClick((byte) 13);
	                } else if (type == 0) {
	                	// Type 0 is the add tile. It sends 19004 to the main activity handler,
	                	// skipped when MainActivity has no handler, and marks the add button as
	                	// clicked in BackupPrefs.
	                	final Handler mainHandler = MainActivity.getMainHandler();
	                	if (null != mainHandler) {
	                		mainHandler.sendEmptyMessage(19004);
	                		HomepageClickReporter.getInstance().reportButtonClick((byte) 4);
	                	} 
                        if (null == MainBottomFragment.this.settingsManager) {
                            MainBottomFragment.this.settingsManager = BackupPrefs.getInstance(KBackupApplication.mContext);
                        }
                        MainBottomFragment.this.settingsManager.markHasClickAddBtn();
                        NewAddClickReporter.getInstance();
                        NewAddClickReporter.reportNewAddClick();
					} else if (13 == type) {
                        // Type 13 opens its detail screen without a click report; types not listed
                        // do nothing.
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(13);
						ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 13, true, mediaType);
					} else if (14 == type) {
                        int mediaType = ActivityUtils.mapDetailTypeToMediaType(14);
						ActivityUtils.openLocalDetail(MainBottomFragment.this.activity, 14, true, mediaType);
                        HomepageClickReporter.getInstance().reportButtonClick((byte) 14);
					}
            	}
            }
        });
        // Queued after the grid and its listeners are set, so the handler's work for 14004 runs
        // against a ready view.
        this.handler.sendEmptyMessage(14004);
        return rootView;
    }
    
    public static void disableLongClick() {
        MainBottomFragment.longClickEnabled = false;
    }
    
    public static void enableLongClick() {
        MainBottomFragment.longClickEnabled = true;
    }
    
    public final void setDataLoader(final RefreshListener loader) {
        this.dataLoader = loader;
    }
    
    public static void setListener(final EditListener l) {
        MainBottomFragment.listener = l;
    }
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
    }
    
    @Override
    public final void onClick(final View view) {
        // Only the root layout is handled, and only in edit mode with a listener set.
        switch (view.getId()) {
            case R.id.layout_root: {
                if (MainBottomFragment.listener != null && MainBottomFragment.editMode) {
                    MainBottomFragment.listener.onEditStart();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Empty means no adapter, no items, or a single item of type 0. A grid holding only the add
     * tile counts as empty; one category plus the add tile does not.
     */
    public final boolean isEmpty() {
        boolean result = true;
        if (this.adapter == null) {
            return result;
        }
        final int count = this.adapter.getCount();
        if (0 == count) {
            return result;
        }
        if (1 == count) {
            final ListItem item = (ListItem)this.adapter.getItem(0);
            if (item.type == 0) {
                return result;
            }
        }
        result = false;
        return result;
    }
    
    /**
     * Reads each item and discards it, then notifies the adapter so the grid rebinds from the
     * current list. The adapter must exist before this is called.
     */
    public final void refreshList() {
        for (int i = 0; i < this.adapter.getCount(); ++i) {
            this.adapter.getItem(i);
        }
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Settles items at the end of editing. The first item with status 1 becomes status 4, with its
     * progress restarted at 1 if it was 99 or more, and every later status 1 item becomes status 2
     * and is animated out. For example, statuses 1,3,1,1 become 4,3,2,2, and positions 2 and 3 are
     * animated.
     */
    public final void finishEditing() {
        this.animating = false;
        if (Build.VERSION.SDK_INT >= 11) {
            if (null != this.adapter) {
                int positiv = 0;
                final List<Integer> positions = new ArrayList<Integer>();
                for (int i = 0; i < this.adapter.getCount(); ++i) {
                    final ListItem item = (ListItem)this.adapter.getItem(i);
                    if (1 == item.status) {
                        if (positiv == 0) {
                            positiv = 1;
                            item.status = 4;
                            if (item.progress >= 99) {
                            	item.progress = 1;
                            }
                        }
                        else {
                            positions.add(i);
                            item.status = 2;
                        }
                    }
                    // The type 0 tile is made visible again.
                    if (item.type == 0) {
                        item.visibility = 0;
                    }
                }
                // With nothing to animate, onFinished runs at once. Otherwise completion is left
                // to GridItemAnimator, which holds this fragment as its callback.
                if (positions.size() == 0) {
                    this.onFinished(true);
                }
                else {
                    this.taskScheduler.animateItemsOut(this.gridView, positions);
                }
                this.animationHelper.release();
            }
        }
        else {
            // Below API level 11 the legacy path is used instead.
            this.finishEditingLegacy();
        }
    }
    
    /**
     * Every status 1 item becomes status 2 at once and the type 0 tile is shown. onFinished then
     * fires without animation, and the ticker cache is cleared.
     */
    public final void finishEditingLegacy() {
        if (null != this.adapter) {
            for (int i = 0; i < this.adapter.getCount(); ++i) {
                final ListItem item = (ListItem)this.adapter.getItem(i);
                if (1 == item.status) {
                    item.status = 2;
                }
                if (item.type == 0) {
                    item.visibility = 0;
                }
            }
            this.onFinished(true);
            this.animationHelper.clear();
        }
    }
    
    public final void updateItemStates(final boolean inEditMode) {
        if (null != this.adapter) {
            for (int i = 0; i < this.adapter.getCount(); ++i) {
                final ListItem item = (ListItem)this.adapter.getItem(i);
                // Every item gets visibility 3, except that the type 0 tile gets 0 outside edit
                // mode; in edit mode it keeps 3 like the rest.
                item.visibility = 3;
                if (item.type == 0 && !inEditMode) {
                    item.visibility = 0;
                }
            }
            // The rebind is skipped while animating, so the grid is not rebound in the middle of
            // an animation.
            if (!this.animating) {
            	this.adapter.notifyDataSetChanged();
            }
            this.animationHelper.clear();
        }
    }
    
    /**
     * Sets animating and stops every ticker. On the first call the map is only created, since
     * there is nothing to stop yet.
     */
    public final void resetAnimations() {
        this.animating = true;
        final ItemCache cache = this.animationHelper;
        if (cache.items == null) {
            cache.items = new SparseArray<TaskItemState>();
        }
        else {
            // stop every running ticker before dropping the entries
            for (int i = 0; i < cache.items.size(); ++i) {
                final TaskItemState entry = cache.items.get(cache.items.keyAt(i));
                if (entry.isBound && !entry.isReleased) {
                    if (entry.loader != null) {
                        entry.loader.stop();
                        entry.loader = null;
                    }
                    if (entry.thumbnail != null) {
                        entry.thumbnail = null;
                        // This only requests a collection; the runtime may ignore it.
                        System.gc();
                    }
                }
            }
            cache.items.clear();
        }
    }
    
    /**
     * Sets the item to status 4 and rebinds the grid. The position is not range-checked, and the
     * result is null only when there is no adapter.
     */
    public final ListItem pressItem(final int position) {
        ListItem item;
        if (null == this.adapter) {
            item = null;
        }
        else {
            item = (ListItem)this.adapter.getItem(position);
            item.status = 4;
            this.adapter.notifyDataSetChanged();
            if (Build.VERSION.SDK_INT >= 11) {
                // Posted, so the reset animation runs on a later looper turn, after the notify
                // above has been issued.
                this.handler.post((Runnable)new Runnable() {
                    @Override
                    public final void run() {
                        MainBottomFragment.this.taskScheduler.animateItemReset(MainBottomFragment.this.gridView, position);
                    }
                });
            }
            // 300 ms later the handler gets 19018, with the position in arg1.
            final Message msg = Message.obtain();
            msg.what = 19018;
            msg.arg1 = position;
            this.handler.sendMessageDelayed(msg, 300);
        }
        return item;
    }
    
    public final ListItem updateItemProgress(final int position, final int progress) {
        ListItem item;
        if (null == this.adapter) {
            item = null;
        }
        else {
            item = (ListItem)this.adapter.getItem(position);
            // While animating, the item is returned unchanged and its ticker keeps running.
            if (!this.animating) {
                // A progress of 0 or less means status 3 with a count of 0. Any other value means
                // status 1 with count equal to progress.
                if (progress <= 0) {
                    item.status = 3;
                    item.count = 0;
                }
                else {
                    item.status = 1;
                    item.count = progress;
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    // The badge animation receives the raw progress, including zero or negative
                    // values.
                    this.taskScheduler.animateBadgeUpdate(this.gridView, position, progress);
                }
                // The item is done, so its ticker stops. Entries are keyed by the item type.
                final ItemCache cache = this.animationHelper;
                final int key = cache.owner.adapter.getItemType(position);
                if (cache.items != null) {
                    final TaskItemState entry = cache.items.get(key);
                    if (entry != null) {
                        entry.release();
                    }
                }
            }
        }
        return item;
    }
    
    @Override
    public final void onFinished(final boolean lastItem) {
        // Only the last finished item triggers 19015, and only while an adapter exists.
        if (true == lastItem && null != this.adapter) {
            this.handler.sendEmptyMessage(19015);
        }
    }
    
    /**
     * Builds one slide for each pair of neighbouring items from position to the end, then starts
     * them. Each pair records child i, child i+1 and the offset from the centre of i+1 to the
     * centre of i. Child indexes match adapter positions only while the grid shows its first item.
     */
    public final void animateReorder(final int position) {
        this.selectedPosition = 0;
        this.animationPairs.clear();
        int count;
        if (this.adapter != null) {
            count = this.adapter.getCount();
        }
        else {
            count = 0;
        }
        boolean check;
        // With no items or an out-of-range position, no animation starts. With a single item, only
        // that item shrinks.
        if (count == 0) {
            check = false;
        }
        else if (position < 0 || position >= count) {
            check = false;
        }
        else if (1 == count) {
            check = true;
        }
        else {
            check = true;
            this.selectedPosition = position;
            // Example: with 4 items whose last is the add tile and position 1, i=1 gives the pair
            // (2,1), and i=2 is skipped because child 3 is the type 0 tile, so one pair results.
            for (int i = position; i + 1 < count; ++i) {
                // A pair is skipped when its second item is the last one and has type 0, so the
                // add tile never slides.
                if (i + 1 != count - 1 || ((ListItem)this.adapter.getItem(i + 1)).type != 0) {
                    final View currentView = this.gridView.getChildAt(i);
                    final View nextView = this.gridView.getChildAt(i + 1);
                    final int[] loc2 = new int[2];
                    final int[] loc3 = new int[2];
                    currentView.getLocationInWindow(loc3);
                    nextView.getLocationInWindow(loc2);
                    // A current child centred at x=100 and a next child centred at x=300 give dX =
                    // -200.
                    final float dX = loc3[0] + currentView.getWidth() / 2 - (loc2[0] + nextView.getWidth() / 2);
                    final float dY = loc3[1] + currentView.getHeight() / 2 - (loc2[1] + nextView.getHeight() / 2);
                    final ItemAnimation pair = new ItemAnimation(i + 1, i, nextView, currentView, dX, dY);
                    this.animationPairs.add(pair);
                }
            }
        }
        if (check) {
            if (this.animationPairs.size() == 0) {
                // With no pairs, the item at position just shrinks away.
                this.gridView.getChildAt(position).startAnimation(createScaleAnimation(false, animationDurationShort));
            }
            else {
                for (int i = 0; i < this.animationPairs.size(); ++i) {
                    final ItemAnimation pair = this.animationPairs.get(i);
                    if (i == 0) {
                        // Only the first pair's nextView shrinks. Every pair's currentView slides
                        // over the long duration and, with fill-after, stays at its end offset.
                        pair.nextView.startAnimation(createScaleAnimation(false, animationDurationShort));
                    }
                    final View targetView = pair.currentView;
                    final float x = pair.deltaX;
                    final float y = pair.deltaY;
                    final long duration = animationDurationLong;
                    final TranslateAnimation animation = new TranslateAnimation(0.0f, x, 0.0f, y);
                    animation.setDuration(duration);
                    animation.setFillAfter(true);
                    animation.setInterpolator(MainBottomFragment.accelerateInterpolator);
                    targetView.startAnimation(animation);
                }
            }
        }
    }
    
    /**
     * true grows the child from nothing to full size, and false shrinks it away. Nothing happens
     * when no child exists at that index.
     */
    public final void animateItem(final int position, final boolean highlightState) {
        final View currentView = this.gridView.getChildAt(position);
        if (null != currentView) {
            currentView.startAnimation(createScaleAnimation(highlightState, animationDurationShort));
        }
    }
    
    private static Animation createScaleAnimation(final boolean toHighlight, final int duration) {
        Animation animation;
        if (toHighlight) {
            // Pivot type 1 is relative to the view itself and 0.5 is its centre, so the view
            // scales about its middle.
            animation = (Animation)new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
        }
        else {
            animation = (Animation)new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        }
        animation.setDuration((long)duration);
        animation.setInterpolator(MainBottomFragment.accelerateOnlyInterpolator);
        // The final scale is kept after the animation ends, so a shrunk view stays at zero size.
        animation.setFillAfter(true);
        return animation;
    }
    
    public static boolean isEditMode() {
        return MainBottomFragment.editMode;
    }
    
    /**
     * Keeps the adapter's own edit flag in step with this one.
     */
    public static void setEditMode(final boolean editMode) {
        MainBottomFragment.editMode = editMode;
        MainItemAdapter.setEditMode(editMode);
    }
}
