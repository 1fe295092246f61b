/*
 * Shows a grid of GridItemInfo entries, opens a page or signals the main activity when an item is
 * tapped, and drives per-item state, progress and removal animations. setAdapterData supplies the
 * items before onCreateView hands that adapter to the grid. An outside caller then changes item
 * state through markItems, markItemLoading, updateItemProgress and the reset methods. Each of
 * these either notifies the adapter directly or posts a message that MainHandler turns back into a
 * refresh or presenter call, and each reports to a GridPresenter. The static flags clickEnabled
 * and selectionShielded, and the static callback, are shared by every instance and gate taps and
 * long presses. beginRefresh sets pendingRefresh, which holds back progress updates and direct
 * notifications until resetSelectionState clears it.
 */
package com.drarivik.kbackup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import com.drarivik.kbackup.BmKInfoc.BackupEntryReporter;
import com.drarivik.kbackup.BmKInfoc.HomepageClickReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.state.BackupStateListener;
import com.drarivik.kbackup.state.BackupStateManager;
import com.drarivik.kbackup.activity.MainActivity;
import com.drarivik.kbackup.adapter.GridItemHolder;
import com.drarivik.kbackup.adapter.GridItemInfo;
import com.drarivik.kbackup.adapter.MainBottomGridAdapter;
import com.drarivik.kbackup.controller.BackupController;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.ui.widget.GridViewGlanceSpaceAreaClick;
import com.drarivik.kbackup.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class MainBottomFragment extends BaseFragment implements View.OnClickListener,BackupStateListener{

   

    GridViewGlanceSpaceAreaClick gridView = null;

    /**
     * Shared by all instances; while true, plain item taps are ignored and a tap on the root area
     * leaves edit mode through the callback. setSelectionShielded keeps the adapter's edit mode in
     * step with it.
     */
    static boolean selectionShielded = false;
    MainBottomGridAdapter adapter = null;

    /**
     * Carries deferred and delayed messages; MainHandler dispatches them back to this fragment's
     * adapter, presenter and page listener.
     */
    Handler handler = new MainHandler(this);

    static AccelerateDecelerateInterpolator decelerateInterpolator = new AccelerateDecelerateInterpolator();
    static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    
    /**
     * Durations in milliseconds: the short one is used for scale animations, the long one for
     * sliding later items into a freed slot.
     */
    public static int longAnimDuration = 500;
    public static int shortAnimDuration = 300;
    
    KEngineWrapper engine = KEngineWrapper.getInstance();
    /**
     * Created lazily on the first tap of a type 0 item.
     */
    BackupController backupController = null;

    public static  boolean isSelectionShielded() {
        return selectionShielded;
    }

    public static  void setSelectionShielded(boolean flag) {
        selectionShielded = flag;
        MainBottomGridAdapter.setEditMode(selectionShielded);
    }

    private MainActivity activity;

    protected boolean userVisible;

    /**
     * Set by beginRefresh and cleared only by resetSelectionState; while set, updateItemProgress
     * leaves items untouched and markItems skips its adapter notification.
     */
    private boolean pendingRefresh = false;
    
    /**
     * Written by prepareAnimations: the chosen position, or 0 when preparation fails or there is a
     * single item.
     */
    int selectedIndex = 0;
    int counter = 0;
    /**
     * Rebuilt on each prepareAnimations call and consumed by startItemAnimation.
     */
    ArrayList<AnimationPair> animPairs = new ArrayList<AnimationPair>();

    static ClickCallback callback = null;

    int pageType;
    PageListener pageListener;

    static boolean clickEnabled = true;

    /**
     * Only builds the adapter; onCreateView hands the grid whichever adapter exists at that
     * moment.
     */
    public void setAdapterData(int type, List<GridItemInfo> list) {
        pageType = type;
        adapter = new MainBottomGridAdapter(KBackupApplication.getInstance(), list, pageType);
    }

    BackupStateManager eventManager = BackupStateManager.getInstance();
    GridPresenter presenter = new GridPresenter(this);

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException, and openPage depends on this reference.
        this.activity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_main_bottom,
                container, false);

        mainView.findViewById(R.id.layout_root).setOnClickListener(this);

        gridView = (GridViewGlanceSpaceAreaClick) mainView
                .findViewById(R.id.grid_root);

        gridView.setAdapter(adapter);
        
        eventManager.addListener(this);
        
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {

                // Returning false leaves the long press unconsumed while clicks are disabled.
                if (!clickEnabled)
                    return false;
                

                // Deferred to a later handler turn; type 0 items never reach the long-click
                // callback, and space-area shielding is switched on only when selection is not
                // already shielded.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        int type = adapter.getItemType(position);
                        
                        if (type != 0 && callback != null) {
                            if (!isSelectionShielded()) {
                                GridViewGlanceSpaceAreaClick
                                        .setShieldOneSpaceAreaClick(true);
                            }
                            callback.onGridItemLongClick();
                        }
                    }
                });

                // Consumes the long press even when the posted work ends up doing nothing.
                return true;
            }
        });
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Taps do nothing while clicks are disabled or selection is shielded. Each
                // recognised type opens the page with the same number and reports its click code;
                // type 0 signals the main activity instead, type 13 opens its page without a
                // report, and any other type is ignored.
                if (clickEnabled) {
                    if (!isSelectionShielded()) {
                        int idx = adapter.getItemType(position);
                        if (1 == idx) {
                            openPage(1);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)6);
                        } else if (2 == idx) {
                            openPage(2);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)7);
                        } else if (3 == idx) {
                            openPage(3);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)8);
                        } else if (12 == idx) {
                            openPage(12);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)9);
                        } else if (4 == idx) {
                            openPage(4);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)10);
                        } else if (9 == idx) {
                            openPage(9);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)11);
                        } else if (10 == idx) {
                            openPage(10);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)12);
                        } else if (7 == idx) {
                            openPage(7);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)13);
                        } else if (0 == idx) {
                            // The click report goes out only when the main activity's handler
                            // exists, but the entry flag and entry report below run either way.
                            Handler handler = MainActivity.getMainHandler();
                            if (handler != null) {
                                handler.sendEmptyMessage(19004);
                                HomepageClickReporter.getInstance().reportButtonClick((byte)4);
                            }
                            if(backupController == null) {
                                backupController = BackupController.getInstance(KBackupApplication.getInstance());
                            }
                            backupController.setEntryClicked(true);
                            BackupEntryReporter.getInstance().report();
                        } else if(13 == idx) {
                            openPage(13);
                        } else if(14 == idx) {
                            openPage(14);
                            HomepageClickReporter.getInstance().reportButtonClick((byte)14);
                        }
                    }
                }

            }
        });
        
        // Posted rather than called directly so the page listener hears about creation after this
        // method has returned the view.
        handler.sendEmptyMessage(14004);

        return mainView;
    }

    public static void disableClicks() {
        clickEnabled = false;
    }

    public static void enableClicks() {
        clickEnabled = true;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public static void setCallback(ClickCallback callback) {
        MainBottomFragment.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_root:
            if (callback != null) {
                // A tap on the root area clears edit mode only while selection is shielded and a
                // callback is set.
                if (isSelectionShielded()) {
                    callback.setEditMode(false);
                }
            }
            break;

        }
    }
    
    /**
     * Looks up the referrer id for the page type and opens the matching activity from the attached
     * MainActivity, so onAttach must have run.
     */
    final void openPage(int type) {
        int referById = ActivityUtils.getReferId(type);
        ActivityUtils.openActivity(activity,
                type, true, referById);
        return;
    }

    /**
     * Empty means no adapter, no items, or exactly one item of type 0; for example a grid holding
     * only a type 0 entry gives true, while any two items give false.
     */
    public boolean isAdapterEmpty() {
        boolean flag;
        if (adapter == null) {
            flag = true;
        } else {
            int count = adapter.getCount();
            if (count == 0) {
                flag = true;
            } else if (1 != count) {
                flag = false;
            } else {
                GridItemInfo itemInfo = adapter.getItem(0);
                flag = itemInfo.type == 0;
            }
        }
        return flag;
    }

    public void notifyAdapterChanged() {
        for (int i = 0; i < adapter.getCount(); i++) {
            GridItemInfo item = adapter.getItem(i);
        }

        adapter.notifyDataSetChanged();
    }

    public void resetSelectionState() {
        pendingRefresh = false;
        // Clears pendingRefresh first, then uses the animated path on API 11 and later.
        if (Build.VERSION.SDK_INT >= 11) {
            resetSelectionAnimated();
        } else {
            resetSelection();
        }
    }

    /**
     * Among items in state 1, the first becomes state 4, with a percent of 99 or more wound back
     * to 1, and each later one becomes state 2 and is queued for animation; every type 0 item gets
     * markState 0. For example, states [1,3,1,1] become [4,3,2,2] and positions [2,3] are
     * animated.
     */
    private void resetSelectionAnimated() {
        if (adapter != null) {
            List<Integer> positions = new ArrayList<Integer>();
            boolean removedSelection = false;
            for (int i = 0, l = adapter.getCount(); i < l; i++) {
                GridItemInfo itemInfo = adapter.getItem(i);
                if (1 == itemInfo.state) {
                    if (!removedSelection) {
                        removedSelection = true;
                        itemInfo.state = 4;
                        if (itemInfo.percent >= 99) {
                            itemInfo.percent = 1;
                        }
                    } else {
                        positions.add(i);
                        itemInfo.state = 2;
                    }
                }

                if (itemInfo.type == 0)
                    itemInfo.markState = 0;
            }
            
            // With nothing queued, the adapter refresh is requested through onDataChanged instead
            // of the state manager's animation.
            if(positions.size() == 0) {
                onDataChanged(true);
            } else {
                eventManager.animateItems(gridView, positions);
            }
            
            presenter.onSelectionReset();
        }
    }

    /**
     * Non-animated variant: every state 1 item becomes state 2, none becomes state 4 and no
     * percent changes, then a refresh goes through onDataChanged.
     */
    public void resetSelection() {
        if (adapter != null) {
            for (int i = 0, l = adapter.getCount(); i < l; i++) {
                GridItemInfo itemInfo = adapter.getItem(i);
                if (1 == itemInfo.state) {
                    itemInfo.state = 2;
                }
                
                if (itemInfo.type == 0)
                    itemInfo.markState = 0;
            }
            onDataChanged(true);
            
            presenter.onSelectionReset();
        }
    }
    
    /**
     * Every item gets markState 3, except that type 0 items get 0 when included is false.
     */
    public void markItems(boolean included) {
        if (adapter != null) {
            for (int i = 0, l = adapter.getCount(); i < l; i++) {
                GridItemInfo itemInfo = adapter.getItem(i);
                itemInfo.markState = 3;
                
                if (itemInfo.type == 0 && !included) {
                    itemInfo.markState = 0;
                }
            }
            
            if(!pendingRefresh) {
                adapter.notifyDataSetChanged();
            }
            
            presenter.onItemsMarked();
        }
    }

    public void beginRefresh() {
        pendingRefresh = true;
        presenter.onRefreshStarted();
    }

    /**
     * Puts the item in state 4 and asks for a refresh at once, then 300 ms later MainHandler calls
     * processPendingItem for the same position. Returns null when there is no adapter.
     */
    public GridItemInfo markItemLoading(int position) {
        GridItemInfo retItem = null;
        if (adapter == null)
            return null;
        
        final int position_final = position;

        retItem = adapter.getItem(position);
        retItem.state = 4;
        adapter.notifyDataSetChanged();
        
        if (Build.VERSION.SDK_INT >= 11) {
            // The animation runs on a later handler turn than the refresh request above.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    eventManager.animateItem(gridView, position_final);
                }
            });
        }
        
        // arg1 carries the position so the handler can pass it to processPendingItem.
        Message nMsg = Message.obtain();
        nMsg.what = 19018;
        nMsg.arg1 = position;
        handler.sendMessageDelayed(nMsg, 300L);
        
        return retItem;
    }
    
    /**
     * Any exception from the presenter is caught and discarded, so the delayed message finishes
     * normally.
     */
    final void processPendingItem(int position) {
        try{
            presenter.processItem(position);
        } catch(Exception e) {
        }
    }
    
    /**
     * While a refresh is pending the item comes back unchanged. Otherwise progress of 0 or less
     * sets state 3 with progress 0 (e.g. -5 gives state 3, progress 0), and a positive value sets
     * state 1 and stores it (e.g. 40 gives state 1, progress 40). The adapter is not notified
     * here.
     */
    public GridItemInfo updateItemProgress(int position, int progress) {
        GridItemInfo retItem = null;
        if (adapter == null)
            return null;

        retItem = adapter.getItem(position);

        if (pendingRefresh) {
            return retItem;
        }

        if (progress <= 0) {
            retItem.state = 3;
            retItem.progress = 0;
        } else {
            retItem.state = 1;
            retItem.progress = progress;
        }
        
        if (Build.VERSION.SDK_INT >= 11) {
            eventManager.animateProgress(gridView, position, progress);
        }
        
        presenter.onProgressUpdated(position);

        return retItem;
    }
    
    /**
     * index is a child index among the views currently laid out, not an adapter position; the
     * result is null before the grid exists or when no child sits there.
     */
    final GridItemHolder getItemHolder(int index) {
        View child = null;
        if(gridView != null) {
            child = gridView.getChildAt(index);
        }
        return child != null ? new GridItemHolder(child) : null;
    }

    /**
     * Only history-list changes with an adapter present trigger a refresh, and that refresh goes
     * through the handler.
     */
    @Override
    public void onDataChanged(boolean historyList) {
        if((true == historyList) && (adapter != null)) {
            handler.sendEmptyMessage(19015);
        }
    }
    
    /**
     * With one item, or with the last item, only that item shrinks, if it is shown. Otherwise it
     * shrinks while each later item slides into the previous slot.
     */
    public void startItemAnimation(int position) {
        if (prepareAnimations(position)) {
            if (animPairs.size() == 0) {
                // Converts the adapter position into a child index by subtracting the first
                // visible position.
                View child = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
                if (child != null) {
                    child.startAnimation(createScaleAnimation(false, shortAnimDuration));
                }
            } else {
                for (int i = 0, l = animPairs.size(); i < l; i++) {
                    AnimationPair pair = animPairs.get(i);
                    // Only the first pair's current view, the removed item, shrinks; every pair's
                    // next view slides by its stored offset.
                    if (i == 0) {
                        pair.currentView.startAnimation(createScaleAnimation(false,
                                shortAnimDuration));
                    }

                    pair.nextView.startAnimation(createTranslateAnimation(pair.deltaX,
                            pair.deltaY, longAnimDuration));
                }
            }
        }
        
    }
    
    /**
     * position is used directly as a child index, unlike startItemAnimation, which subtracts the
     * first visible position.
     */
    public void animateItem(int position, boolean isEnlarge) {
        View child = gridView.getChildAt(position);
        if(child != null) {
            child.startAnimation(createScaleAnimation(isEnlarge, shortAnimDuration));
        }
    }
    
    // Collects, for each item after the given position, the offset it has to move to take the previous slot.
    boolean prepareAnimations(int position) {
        // Reset up front so a false return leaves no stale pairs or index.
        selectedIndex = 0;
        animPairs.clear();

        int itemCount = adapter != null ? adapter.getCount() : 0;
        if (itemCount == 0) {
            return false;
        }

        if (position < 0 || position >= itemCount) {
            return false;
        }

        // A single item returns true with no pairs, so the caller shrinks just that view.
        if (1 == itemCount) {
            return true;
        }

        selectedIndex = position;

        int idx = position;
        while ((idx + 1) < itemCount) {
            // A trailing type 0 item stays in place: the loop stops before pairing the last slot
            // when that item is type 0.
            if (idx + 1 == itemCount - 1) {
                GridItemInfo next = adapter.getItem(idx + 1);
                if (0 == next.type) {
                    break;
                }
            }

            int firstVisible = gridView.getFirstVisiblePosition();
            View curChild = gridView.getChildAt(idx - firstVisible);
            View nexChild = gridView.getChildAt(idx + 1 - firstVisible);

            // If the current view is off screen, preparation fails; any pairs already gathered
            // stay in animPairs but go unused, because the caller checks the result.
            if (curChild == null) {
                selectedIndex = 0;
                return false;
            }
            // An off-screen next view ends the chain, and the pairs gathered so far still animate.
            if (nexChild == null) {
                break;
            }

            int left1[] = new int[2];
            int left2[] = new int[2];

            curChild.getLocationInWindow(left1);

            nexChild.getLocationInWindow(left2);

            // Centre-to-centre offset, with integer halving of the sizes. Example: current at
            // (0,0) and next at (120,0), both 100 wide and high, give xDelta 50 - 170 = -120 and
            // yDelta 0, so the next view slides 120 px left.
            final float xDelta = left1[0] + curChild.getWidth() / 2
                    - (left2[0] + nexChild.getWidth() / 2);
            
            final float yDelta = left1[1] + curChild.getHeight() / 2
                    - (left2[1] + nexChild.getHeight() / 2);

            AnimationPair animationPair = new AnimationPair(idx + 1,
                    idx,
                    nexChild,
                    curChild,
                    xDelta,
                    yDelta);
            
            animPairs.add(animationPair);
            idx++;
        }

        return true;
    }
    
    
   
    /**
     * Moves from the view's own spot by the delta; fillAfter keeps the view drawn at the end
     * position after the animation finishes.
     */
    static TranslateAnimation createTranslateAnimation(float deltaX, float deltaY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(0, deltaX, 0,
                deltaY);
        animation.setDuration(
                duration);
        animation.setFillAfter(
                true);
        animation.setInterpolator(
                decelerateInterpolator);
        return animation;
    }
    

    /**
     * Scales about the view's centre between 0 and 1; fillAfter keeps the final scale, so a shrunk
     * view stays invisible until its animation is replaced or cleared.
     */
    static Animation createScaleAnimation(boolean enlarge, int duration) {
        Animation animation;
        if (enlarge) {
            animation = new ScaleAnimation(0, 1, 0, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5,
                    ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5);
        } else {
            animation = new ScaleAnimation(1, 0, 1, 0,
                    ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5,
                    ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5);
        }
        animation.setDuration(duration);
        animation.setInterpolator(accelerateInterpolator);
        animation.setFillAfter(true);
        return animation;
    }
}
