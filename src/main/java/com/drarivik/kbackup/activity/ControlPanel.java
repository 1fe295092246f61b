package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.model.DoneCardListStatusManager;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.ui.widget.OperateDoneCardListView;
import com.drarivik.kbackup.ui.widget.SlimTopView;

import java.util.List;

/**
 * Page 4 of the main screen: the result of a picture slim run. PictureSlimController hands over
 * the run's cards under "OprerateDoneInfo", whether every picture of the directory was slimmed
 * under "isAllSlimDone", and where it was opened from under "isFromDoneViewCard". The slim top
 * view shows the space saved, the card list the results.
 */
public final class ControlPanel extends BaseVerifyStep implements View.OnClickListener,
        OperateDoneCardListView.NotifyClickCallback {

    MainActivity activity;
    private SlimTopView topView;

    private View contentView;
    /** The bottom bar: the loading dots and the done button. */
    View infoPanel;
    OperateDoneCardListView panelLayout;
    View spinnerA;
    View spinnerB;

    /** The main screen's handler. Loading frames and forwarded card actions are posted here. */
    Handler panelHandler;
    private PanelHandler cardHandler;
    private LoadingAnimator loadingAnimator;

    private ShowP2OnAnimationEnd showAnimListener;
    private HideP2OnAnimationEnd hideAnimListener;

    private DoneCardListStatusManager statusManager;
    private boolean fromDoneCard = false;

    public ControlPanel(MainActivity activity, SlimTopView topView) {
        this.activity = activity;
        this.topView = topView;
        contentView = View.inflate(activity, R.layout.activity_slim_result_bottom, null);
        infoPanel = View.inflate(activity, R.layout.activity_slim_result_bottom_button, null);
        spinnerA = infoPanel.findViewById(R.id.slim_result_spinner_a);
        spinnerB = infoPanel.findViewById(R.id.slim_result_spinner_b);
        infoPanel.findViewById(R.id.bottom_btn_done).setOnClickListener(this);
        panelHandler = MainActivity.getMainHandler();
        cardHandler = new PanelHandler(this);
        loadingAnimator = new LoadingAnimator(this);
        showAnimListener = new ShowP2OnAnimationEnd(this);
        hideAnimListener = new HideP2OnAnimationEnd(this);
    }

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

    @Override
    public View createView() {
        return contentView;
    }

    @Override
    public boolean shouldShowBack() {
        return true;
    }

    @Override
    public int getTitleMode() {
        return R.id.root_scroll_view;
    }

    @Override
    protected void initContent() {
        panelLayout = (OperateDoneCardListView) contentView.findViewById(R.id.done_card_list_view);
    }

    @Override
    protected void bindTitleViews(View titleBar, TextView titleView, ImageButton menuButton,
            View menuInclude) {
        titleBar.setOnClickListener(this);
        menuButton.setVisibility(View.GONE);
        menuInclude.setVisibility(View.GONE);
        titleView.setText(R.string.picture_slimming_title);
    }

    @Override
    protected void onContentAttached(ViewGroup parent) {
        parent.addView(infoPanel);
        infoPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * true hides the bar at once; false plays the hide animation, after which it is invisible.
     */
    @Override
    protected void animateOut(boolean quick) {
        if (quick) {
            infoPanel.setVisibility(View.INVISIBLE);
        } else {
            Animation hideAnim = animFactory.createSlideToAnimation(1.0f, true);
            hideAnim.setAnimationListener(hideAnimListener);
            infoPanel.startAnimation(hideAnim);
        }
    }

    /**
     * Slides the bar back in; it is made visible once the animation has ended.
     */
    @Override
    protected void animateIn(boolean anim) {
        if (anim) {
            Animation showAnim = animFactory.createSlideFromAnimation(1.0f, true);
            showAnim.setAnimationListener(showAnimListener);
            infoPanel.startAnimation(showAnim);
        }
    }

    @Override
    public void onPageShown(Bundle data) {
        sendHideMsg(panelHandler);
        boolean allSlimDone = false;
        fromDoneCard = false;
        statusManager = null;
        if (data != null) {
            statusManager = (DoneCardListStatusManager) data.getSerializable("OprerateDoneInfo");
            allSlimDone = data.getBoolean("isAllSlimDone", false);
            fromDoneCard = data.getBoolean("isFromDoneViewCard", false);
        }
        if (statusManager == null) {
            statusManager = new DoneCardListStatusManager();
        }
        // Once the whole directory is slimmed, its pictures live in the cloud gallery, so the
        // shortcut to that gallery is offered.
        statusManager.showCloudPicShortcut = allSlimDone;
        topView.setState(SlimTopView.SIM_TOP_STATE_DONE, getSavedSize(statusManager));

        // The dots run while the cards are built and stop once the list has been laid out.
        startLoading();
        panelLayout.initStuffThing(activity, statusManager, this);
        panelLayout.refeshWholeView();
        panelHandler.post(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
    }

    /**
     * The space saved is the sum of the sizes of the successful cards.
     */
    private static long getSavedSize(DoneCardListStatusManager manager) {
        long total = 0;
        List<RetryStats> cards = manager.pendingCards;
        if (cards != null) {
            for (RetryStats stats : cards) {
                total += stats.lastRetryTime;
            }
        }
        return total;
    }

    private void startLoading() {
        if (loadingAnimator.thread == null || !loadingAnimator.thread.isAlive()) {
            loadingAnimator.running = true;
            loadingAnimator.thread = new AnimationThread(loadingAnimator);
            loadingAnimator.thread.start();
        }
    }

    final void stopLoading() {
        loadingAnimator.running = false;
        spinnerA.clearAnimation();
        spinnerB.clearAnimation();
    }

    @Override
    public void onListItemClick(int itemId) {
        if (itemId == ITEM_CLICK_ID_CREATE_CLOUD_PIC_SHORTCUT) {
            cardHandler.sendEmptyMessage(19023);
        }
    }

    @Override
    public void onClick(View v) {
        leavePage();
    }

    @Override
    public boolean onBackPressed() {
        leavePage();
        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onEnter() {
        stopLoading();
    }

    /**
     * Back goes to the page the slim run was started from: the done page when it came from a
     * done card, the backup page otherwise.
     */
    private void leavePage() {
        stopLoading();
        if (fromDoneCard) {
            activity.switchPage(1);
        } else {
            activity.switchPage(0);
        }
    }
}
