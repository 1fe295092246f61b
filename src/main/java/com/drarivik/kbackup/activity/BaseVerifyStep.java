/*
 * Base for a step page that binds a shared title bar inside a content view and gets lifecycle,
 * dialog, activity-result and handler-message callbacks that subclasses override. bindViews looks
 * up the title bar views, switches between drawer and non-drawer layout by isDrawerMode, then
 * hands the views to the subclass's bindTitleViews. init runs initContent only on its first call.
 * markInForeground and markInBackground set the flag that isInBackground reads. playShowAnim needs
 * bindViews to have set contentView first.
 */
package com.drarivik.kbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.animation.AnimationFactory;
import com.drarivik.kbackup.tasklist.FragmentCallback;

public abstract class BaseVerifyStep implements FragmentCallback {

    private View drawerLayout;
    private View backLayout;
    private TextView mainTitleLabel;
    private ImageButton leftBtn;
    private ImageButton userIcon;
    private View asyncBtn;

    /**
     * Set by init and never cleared here, so initContent runs at most once for each instance.
     */
    protected boolean initialized = false;

    protected boolean inBackground = false;

    /**
     * Package-private so the animation listeners can change its visibility; it stays null until
     * bindViews runs.
     */
    View contentView;

    /**
     * The byte argument only picks the listener's package-private constructor, which passes the
     * step on.
     */
    private HideContentAnimListener hideListener = new HideContentAnimListener(
            this, (byte) 0);
    private ShowContentAnimListener showListener = new ShowContentAnimListener(
            this, (byte) 0);

    protected AnimationFactory animFactory = AnimationFactory.getInstance();

    public int getTitleMode() {
        return 0;
    }

    public boolean shouldShowBack() {
        return false;
    }

    protected boolean isDrawerMode() {
        return false;
    }

    /**
     * A view is looked up only while its field is null, so a later call with a different
     * contentView keeps the title views found the first time, though contentView itself is
     * replaced.
     */
    public final void bindViews(View contentView) {
        this.contentView = contentView;

        if (drawerLayout == null)
            drawerLayout = contentView.findViewById(R.id.drawer_action_layout);
        if (backLayout == null)
            backLayout = contentView.findViewById(R.id.back_action_layout);
        if (mainTitleLabel == null)
            mainTitleLabel = (TextView) contentView
                    .findViewById(R.id.main_title_label);
        if (leftBtn == null)
            leftBtn = (ImageButton) contentView
                    .findViewById(R.id.main_title_btn_left);
        if (userIcon == null)
            userIcon = (ImageButton) contentView
                    .findViewById(R.id.iv_user_icon);
        if (asyncBtn == null)
            asyncBtn = contentView.findViewById(R.id.btn_show_async);

        // Drawer mode hides the title label and left button, shows the drawer layout and uses the
        // cloud icon; the other mode does the reverse with the phone icon. The back layout is not
        // touched in either case.
        if (this.isDrawerMode()) {
            mainTitleLabel.setVisibility(View.GONE);
            leftBtn.setVisibility(View.GONE);
            drawerLayout.setVisibility(View.VISIBLE);
            userIcon.setImageResource(R.drawable.icon_cloud_selector);
        } else {
            mainTitleLabel.setVisibility(View.VISIBLE);
            leftBtn.setVisibility(View.VISIBLE);
            drawerLayout.setVisibility(View.GONE);
            userIcon.setImageResource(R.drawable.icon_phone_selector);
        }

        // Runs in both modes, so the left button gets its image from getLeftBtnBg even while it is
        // hidden in drawer mode.
        leftBtn.setImageResource(getLeftBtnBg());

        // Called last, after visibility and icons are set, so subclass code here can override
        // them.
        bindTitleViews(backLayout, mainTitleLabel, userIcon, asyncBtn);
    }

    protected int getLeftBtnBg() {
        return R.drawable.title_btn_left_bg;
    }

    /**
     * Removes every child of parent before onContentAttached, so the subclass adds its views to an
     * empty group.
     */
    public final void replaceContent(ViewGroup parent) {
        parent.removeAllViews();
        onContentAttached(parent);
    }

    protected void onContentAttached(ViewGroup parent) {
    }

    /**
     * Returns true only on the first call, when initContent ran. The flag is set before
     * initContent, so a nested call made from initContent returns false.
     */
    public final boolean init() {
        if (!initialized) {
            initialized = true;
            initContent();
            return true;
        }
        return false;
    }

    public void onPageShown(Bundle param) {
    }

    public void onEnter() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean canGoBack() {
        return false;
    }

    public void markInForeground() {
        inBackground = false;
    }

    public void markInBackground() {
        inBackground = true;
    }

    public void onPause() {
    }

    public final boolean isInBackground() {
        return inBackground;
    }

    public void handleStepMessage(Message msg) {
    }

    @Override
    public void onDialogConfirm(int requestCode, Bundle values) {
    }

    @Override
    public void onDialogCancel(int requestCode, Bundle values) {
    }

    @Override
    public void onDialogNeutral(int requestCode, Bundle values) {
    }

    @Override
    public final void onDialogResult(int requestCode, int resultCode,
            Bundle values) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDetach() {
    }

    // animation
    protected final void playShowAnim() {
        Animation anim;
        anim = animFactory.createSlideInFromTop();
        anim.setAnimationListener(showListener);
        // Throws if bindViews has not run, because contentView is still null; showListener sets
        // the content visible when the slide-in ends.
        contentView.startAnimation(anim);
    }

    protected void animateOut(boolean visible) {
    }

    protected void animateIn(boolean shown) {
    }

    protected void onHideAnimDone() {
    }

    protected void onTopBegin(boolean isVisible) {
    }

    /**
     * Sends what 7015 with arg1 = 1; sendHideMsg sends the same what with arg1 = 0, so a receiver
     * tells show from hide by arg1. A null handler sends nothing.
     */
    protected static final void sendShowMsg(Handler handler) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 7015;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    }

    protected static final void sendHideMsg(Handler handler) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 7015;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }

    public abstract int getLayoutId();

    public abstract int getTitleId();

    public abstract int getMenuId();

    protected abstract void initContent();

    public abstract View createView();

    protected abstract void bindTitleViews(View backLayout,
            TextView mainTitleLabel, ImageButton userIcon, View asyncBtn);
}
