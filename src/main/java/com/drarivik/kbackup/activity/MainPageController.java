/*
 * Manages the main screen's bottom pages and top headers. It builds five page kinds on demand,
 * caches them by page type, and swaps them inside a pull-zoom layout with a two-phase slide
 * animation. Lifecycle, dialog, activity-result and handler messages are forwarded to whichever
 * page is current. The constructor looks up every view from the activity and prepares two shared
 * headers that pages draw into. switchPage and reload both end in showPage. A change of view
 * slides the old one out, then ShowAnimationListener swaps the views and calls refreshLayout, and
 * HideAnimationListener handles the slide back in.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.animation.AnimationFactory;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.ui.widget.BaseTopView;
import com.drarivik.kbackup.ui.widget.MainTopView;
import com.drarivik.kbackup.ui.widget.PullZoomLayout.PullDelegate;
import com.drarivik.kbackup.ui.widget.ScrollPullZoomLayout;
import com.drarivik.kbackup.ui.widget.SlimTopView;

public final class MainPageController implements FragmentCallback {

    private MainActivity activity = null;

    private ViewGroup headLayout = null;
    private FrameLayout topLayout = null;
    private FrameLayout smallTopLayout = null;

    /**
     * Package-visible so the animation listeners can swap its child and start animations on it.
     */
    ScrollPullZoomLayout pullZoomLayout = null;
    private View promotionLayout = null;

    /**
     * The view currently attached to pullZoomLayout. It is null until the first showPage and again
     * after clearPages.
     */
    View mainView = null;
    /**
     * Holds the next page's view while the slide-out runs; ShowAnimationListener moves it into
     * mainView and clears it.
     */
    View pendingView = null;
    private FrameLayout extendedLayout = null;

    /**
     * Selects the page kind in showPage, where values 0 to 4 each build a different page, and is
     * also read by animatePromotion.
     */
    private int pageType = 0;

    /**
     * Each page type is created once and kept until clearPages, so switching back to a type reuses
     * the same instance.
     */
    private SparseArray<BaseVerifyStep> pages = new SparseArray<BaseVerifyStep>();
    BaseVerifyStep currentPage;
    /**
     * The page that was current before the latest showPage; ShowAnimationListener calls it during
     * each phase of the slide.
     */
    BaseVerifyStep previousPage;

    /**
     * The header currently placed in topLayout, chosen by refreshLayout from the page's layout id.
     * It is null until the first refreshLayout.
     */
    BaseTopView topView = null;
    private SparseArray<BaseTopView> topViews = new SparseArray<BaseTopView>();

    AnimationFactory animationFactory;

    /**
     * Arguments from the latest switchPage or reload. They are passed to onPageShown in
     * refreshLayout, including the refresh that follows the animation.
     */
    private Bundle savedArgs = null;
    private ShowAnimationListener showListener;
    HideAnimationListener hideListener;

    /**
     * Forwards pull-zoom top transitions to the header and the current page. When a transition
     * ends, the page gets onHideAnimDone whatever the show flag is.
     */
    private PullDelegate pullDelegate = new PullDelegate() {

        @Override
        public final void onTopEnd(boolean show) {
            if (topView != null) {
                topView.onTopEnd(show);
            }
            if (currentPage != null) {
                currentPage.onHideAnimDone();
            }
        }

        @Override
        public final void onTopBegin(boolean show) {
            if (topView != null) {
                topView.onTopBegin(show);
            }
            if (currentPage != null) {
                currentPage.onTopBegin(show);
            }
        }

    };

    /**
     * Must run after the activity's layout is set, because every view is looked up by id here. The
     * promotion icon uses the with-tips drawable until the promotion view with tips has been
     * clicked.
     */
    public MainPageController(MainActivity activity) {
        this.activity = activity;

        this.pullZoomLayout = (ScrollPullZoomLayout) activity
                .findViewById(R.id.main_bottom_layout);
        this.pullZoomLayout.setDelegate(pullDelegate);

        this.promotionLayout = activity.findViewById(R.id.promotion_layout);
        if (!BackupPrefs.getInstance(this.activity).isClickedPromotionViewWithTips()) {
            ImageView imageView = (ImageView) this.activity.findViewById(R.id.promotion_icon);
            imageView.setImageResource(R.drawable.main_activity_promotion_icon_with_tips_selector);
        }
        this.topLayout = (FrameLayout) activity.findViewById(R.id.main_top_view);
        MainTopView mainTopView = new MainTopView(this.activity);
        mainTopView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mainTopView.setMainHandler(MainActivity.getMainHandler());
        // Index 0 is the main header, which showPage hands to types 0 to 2. Index 1 is the slim
        // header, used by types 3 and 4.
        topViews.put(0, (BaseTopView) mainTopView);
        SlimTopView slimTopView = new SlimTopView(this.activity);
        slimTopView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        slimTopView.setMainHandler(MainActivity.getMainHandler());
        topViews.put(1, (BaseTopView) slimTopView);

        this.smallTopLayout = (FrameLayout) activity
                .findViewById(R.id.fl_main_top_small);
        this.headLayout = (ViewGroup) this.activity
                .findViewById(R.id.main_activity_head);
        this.extendedLayout = (FrameLayout) activity
                .findViewById(R.id.extended_layout);

        this.animationFactory = AnimationFactory.getInstance();
        // Both listeners ignore the byte argument.
        this.showListener = new ShowAnimationListener(this, (byte) 0);
        this.hideListener = new HideAnimationListener(this, (byte) 0);
    }

    public final void switchPage(int type, Bundle args) {
        // The type is stored before showPage, so the page lookup and the promotion logic see the
        // new type.
        pageType = type;
        showPage(args);
    }

    /**
     * Because clearPages drops mainView, showPage then builds the current type afresh and attaches
     * its view directly, with no slide.
     */
    public final void reload(Bundle args) {
        clearPages();
        showPage(args);
    }

    public final void clearPages() {
        pages.clear();
        // previousPage and topView keep their values.
        currentPage = null;
        mainView = null;
        pendingView = null;
    }

    public final boolean isCurrentReady() {
        // Returns the current page's onBackPressed result, or false when no page is current.
        return currentPage != null ? currentPage.onBackPressed() : false;
    }

    public final boolean isCurrentActive() {
        return currentPage != null ? currentPage.canGoBack() : false;
    }

    public final void resumeCurrent() {
        if (currentPage != null) {
            currentPage.markInForeground();
        }
        if (topView != null) {
            topView.onActivityResume();
        }
    }

    public final void pauseCurrent() {
        if (currentPage != null) {
            currentPage.markInBackground();
        }
        if (topView != null) {
            topView.onActivityPause();
        }
    }

    public final void stopCurrent() {
        if (currentPage != null) {
            currentPage.onPause();
        }
    }

    public final void checkCurrent() {
        if (currentPage != null) {
            BaseVerifyStep page = currentPage;
        }
    }

    public final int getPageType() {
        return pageType;
    }

    /**
     * Example: moving from type 0 to type 2 while a view is shown, the type 2 page's view differs
     * from mainView. It is parked in pendingView while the old header hides and the bottom slides
     * out, and ShowAnimationListener finishes the swap. If the page returns the same view, only
     * refreshLayout runs. On the first call, or after reload, mainView is null, so the view is
     * attached at once.
     */
    private void showPage(Bundle args){
        savedArgs = args;
        previousPage = currentPage;
        currentPage = pages.get(pageType);
        // A type with no cached page gets a new one bound to the header it draws into, and it is
        // cached under that type.
        if (currentPage == null) {
            BaseVerifyStep newPage = null;
            switch (pageType) {
                case 0:
                    MainTopView topView = (MainTopView) topViews.get(0);
                    newPage = new BackupBottomPanel(activity, topView);
                    break;
                case 1:
                    topView = (MainTopView) topViews.get(0);
                    newPage = new OperateDoneResultPage(activity, topView);
                    break;
                case 2:
                    topView = (MainTopView) topViews.get(0);
                    newPage = new ViewControllerCloud(activity, topView);
                    break;
                case 3:
                    SlimTopView slimTopView = (SlimTopView) topViews.get(1);
                    newPage = new PictureSlimController(activity, slimTopView);
                    break;
                case 4:
                    slimTopView = (SlimTopView) topViews.get(1);
                    newPage = new ControlPanel(activity, slimTopView);
                    break;
            }
            currentPage = newPage;
            pages.put(pageType, currentPage);
        }
        if (mainView != null) {
            View newView = currentPage.createView();
            if (mainView != newView) {
                pendingView = newView;
                // topView is still the previous page's header here, so that header is the one that
                // animates away.
                topView.startHideLayoutAnim(smallTopLayout);
                Animation slideTo = animationFactory.createSlideToAnimation(1.2f, false);
                slideTo.setAnimationListener(showListener);
                pullZoomLayout.startAnimation(slideTo);
                // The promotion is touched on the way out only if it is visible. It keeps sliding
                // with the page when the target type is 2 and is hidden for any other type.
                animatePromotion(slideTo, false);
            } else {
                refreshLayout();
            }
        } else {
            mainView = currentPage.createView();
            this.pullZoomLayout.removeAllViews();
            this.pullZoomLayout.addView(mainView);
            refreshLayout();
        }
    }

    /**
     * Called by showPage and by ShowAnimationListener after a swap. It chooses the header by the
     * page's layout id and reattaches it only when it is not already topLayout's first child. The
     * page then binds the head and extended layouts, and init and onPageShown run last, in that
     * order.
     */
    final void refreshLayout() {
        if (currentPage != null) {
            boolean canBack = currentPage.shouldShowBack();
            this.setPullEnabled(canBack);
            // Pulling is enabled only when shouldShowBack is true, and only then is the page's
            // view set as the pull layout's main view with its title mode.
            if (canBack) {
                pullZoomLayout.setMainView(currentPage.createView(), currentPage.getTitleMode());
            }
            int topViewIndex = currentPage.getLayoutId();

            topView = topViews.get(topViewIndex);

            pullZoomLayout.setExtendedView(topLayout, currentPage.getTitleId(),
                    currentPage.getMenuId());
            if (topLayout.getChildAt(0) != topView) {
                topLayout.removeAllViews();
                topLayout.addView(topView);
            }
            currentPage.bindViews(headLayout);
            currentPage.replaceContent(extendedLayout);

            currentPage.init();
            currentPage.onPageShown(savedArgs);
        }
    }

    /**
     * fromRight true is the slide-in after a swap: the promotion is shown and animated only for
     * type 0 and hidden otherwise. fromRight false is the slide-out and acts only on a visible
     * promotion. Example: a slide-in to type 2 hides it, and a slide-out from a visible promotion
     * to type 0 hides it too.
     */
    final void animatePromotion(Animation slideTo, boolean fromRight) {
        if (fromRight || promotionLayout.getVisibility() == View.VISIBLE) {
            if ((pageType == 0 && fromRight) ||
                    (pageType == 2 && !fromRight)) {
                promotionLayout.setVisibility(View.VISIBLE);
                promotionLayout.startAnimation(slideTo);
            } else {
                promotionLayout.setVisibility(View.GONE);
            }
        }
    }

    public final void setPullEnabled(boolean canPull) {
        this.pullZoomLayout.setPullEnabled(canPull);
    }

    public final void onGuideClosed() {
        pullZoomLayout.resetToNormalWithAnimation();
    }

    public final void dispatchMessage(Message msg) {
        // Messages are dropped while no page is current.
        if (currentPage != null) {
            currentPage.handleStepMessage(msg);
        }
    }

    @Override
    public final void onDialogConfirm(int dialogId, Bundle args) {
        if (currentPage != null) {
            currentPage.onDialogConfirm(dialogId, args);
        }
    }

    @Override
    public final void onDialogCancel(int dialogId, Bundle args) {
        if (currentPage != null) {
            currentPage.onDialogCancel(dialogId, args);
        }
    }

    @Override
    public final void onDialogResult(int dialogId, int result, Bundle args) {
        if (currentPage != null) {
            currentPage.onDialogResult(dialogId, result, args);
        }
    }

    @Override
    public final void onDialogNeutral(int dialogId, Bundle args) {
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public final void refreshUserInfo() {
        if (this.topView != null) {
            topView.refreshUserInfo();
        }
    }

    public final void refreshDeviceIcon() {
        if (this.topView != null) {
            topView.refreshDeviceIcon();
        }
    }

    /**
     * Calls onDetach on every cached page, including pages not on screen. It neither rebuilds nor
     * reattaches any view.
     */
    public final void refreshAllPages() {
        final int count = pages.size();
        for (int i = 0; i < count; i++) {
            pages.valueAt(i).onDetach();
        }
    }

    public final void scrollToTopPage() {
        if (pullZoomLayout != null){
            pullZoomLayout.scrollToTop(true);
        }
    }

    public final void refreshBackupPage() {
        if (currentPage != null && currentPage instanceof BackupBottomPanel) {
            ((BackupBottomPanel) currentPage).onResumeCheck();
        }
    }

}
