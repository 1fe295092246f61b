/*
 * Shows the signed-in user's profile screen: an avatar over a blurred header that scrolls at half
 * speed, the name, email, verification state, VIP badge and cloud space bar, plus actions for
 * upgrade, promotion, nickname, password, email verification and logout. onCreate restores any
 * pending camera URI and calls onAccountChanged, which inflates the layout, binds the views and
 * click listeners, measures the screen and then calls refreshUi to fill the views from the
 * UserInfo singleton. Server requests go to BackupEngineClient with mUserProfileHandler, or to
 * WalletTokenHelper with mUiHandler, and a loading dialog is shown while they run. Avatar changes
 * go through a chooser dialog, then the gallery or the camera, then a clip screen, and each step
 * returns through onActivityResult with request codes 0, 1 and 2.
 */
package com.drarivik.kbackup.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.BmKInfoc.MoreClickReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.config.BackupPrefs;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.UserErrorMessages;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.activity.helper.CloudMsgViewHelper;
import com.drarivik.kbackup.activity.helper.AccountHelper;
import com.drarivik.kbackup.activity.helper.PromotionActivityHelper;
import com.drarivik.kbackup.activity.helper.WalletTokenHelper;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.tasklist.BackupPromptDialogFragment;
import com.drarivik.kbackup.ui.dialog.LoadingDialog;
import com.drarivik.kbackup.ui.widget.CMProgressBar;
import com.drarivik.kbackup.ui.widget.ObservableScrollView;
import com.drarivik.kbackup.ui.widget.ScrollableImageView;
import com.drarivik.kbackup.ui.widget.TopCenterImageView;
import com.drarivik.kbackup.utils.ActivityUtils;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.BlurUtils;
import com.drarivik.kbackup.utils.BrowserLauncher;
import com.drarivik.kbackup.utils.ClickThrottle;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.IntentHelper;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.ToastUtils;
import com.drarivik.common.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

/**
 * One onClick serves every clickable view bound in onAccountChanged and dispatches on the view id.
 */
public class UserProfileActivity extends com.drarivik.kbackup.activity.UserBaseActivity
    implements android.view.View.OnClickListener
{

    public UserProfileActivity()
    {
        // Built with the no-argument Handler, so it runs on the thread that constructs the
        // activity. It receives the promotion token fetch started in onClick, and it dismisses the
        // loading dialog for every message, including codes it does not handle.
        mUiHandler = new Handler() {

            public final void handleMessage(Message message)
            {
                mLoadingDialog.dismiss();
                switch(message.what)
                {
                // The bundle must hold a non-empty "AccessToken". The token is built into a
                // promotion URL and opened in a browser. A missing bundle, an empty token or a
                // failed browser launch all end in the no-connection toast.
                case 120002:
                    Bundle bundle = message.getData();
                    if(bundle == null)
                    {
                        showNoConnection();
                        break;
                    }
                    String s = bundle.getString("AccessToken");
                    boolean flag = TextUtils.isEmpty(s);
                    if(flag)
                    {
                        showNoConnection();
                        break;
                    }
                    String s1 = PromotionActivityHelper.buildPromotionUrl(UserProfileActivity.this, s);
                    boolean flag1 = BrowserLauncher.openUrlInBrowser(UserProfileActivity.this, s1);
                    if(!flag1)
                        showNoConnection();
                    break;

                // This code only shows the toast. Any other code only closes the dialog.
                case 120003:
                    showNoConnection();
                    break;
                }
            }

        };
        // refreshUi fills this from bindCloudMessage, and the upgrade click reports it.
        mUpgradeCloudMsgInfo = null;
    }

    private void handleUserIconClick()
    {
        // AvatarSourceClickListener treats index 0 as the gallery and every other index as the
        // camera, so the order of this array decides which action each item starts.
        String as[] = getResources().getStringArray(R.array.set_usr_img_items);
        new AlertDialog.Builder(this).setItems(as, new AvatarSourceClickListener()).create().show();
    }

    /**
     * Handles the gallery pick (request 0). The picked URI is resolved to a file path, and both
     * are passed to the clip screen. An IOException from resolving the path is swallowed, so
     * nothing visible happens.
     */
    private void handleUserIconSet(Intent intent)
    {
        try
        {
            Uri uri = intent.getData();
            ActivityUtils.openAvatarClip(this, IntentHelper.getFilePathFromUri(uri, this), uri);
        }
        catch(IOException ioexception) { }
    }

    /**
     * When the camera is cancelled, this deletes the MediaStore row that was inserted before the
     * camera was launched, so no empty image entry is left. Nothing is deleted when no URI was
     * created.
     */
    private void onCancelSetUserIcon()
    {
        ContentResolver contentresolver = getContentResolver();
        if(contentresolver != null && mCaptureImageUri != null)
        {
            contentresolver.delete(mCaptureImageUri, null, null);
        }
    }

    /**
     * Rereads UserInfo and rebuilds every data-driven view. It runs at the end of onAccountChanged
     * and again when the upgrade screen returns (request 291).
     */
    private void refreshUi()
    {
        mUserInfo = UserInfo.getInstance(KBackupApplication.mContext);
        int i = mUserInfo.getAccountType();
        // Only account type 6 shows the email-verification and change-password rows (0 is
        // View.VISIBLE). Other types hide them (8 is View.GONE) and show two spacer views in their
        // place.
        if(i == 6)
        {
            mVerifyEmailLayout.setVisibility(0);
            mChangePasswordLayout.setVisibility(0);
            mEmptyLayout1.setVisibility(8);
            mEmptyLayout2.setVisibility(8);
            mDivider.setVisibility(0);
        } else
        {
            mVerifyEmailLayout.setVisibility(8);
            mChangePasswordLayout.setVisibility(8);
            mEmptyLayout1.setVisibility(0);
            mEmptyLayout2.setVisibility(0);
            mDivider.setVisibility(8);
        }
        // Both calls read mUserInfo, so it must be assigned above before they run.
        updateVerifyState();
        updateRedDot();
        // Types 1 and 2 each show their own badge drawable. Every other type hides the badge.
        switch(i)
        {
        default:
            mAccountTypeIcon.setVisibility(8);
            break;

        case 1:
            mAccountTypeIcon.setVisibility(0);
            mAccountTypeIcon.setImageResource(R.drawable.ic_google_plus);
            break;

        case 2:
            mAccountTypeIcon.setVisibility(0);
            mAccountTypeIcon.setImageResource(R.drawable.ic_facebook);
            break;
        }
        setUserNameAndEmail();
        setVipIcon();
        setBlurredIcon();
        setSpaceInfo();
        // Binds the upgrade button to cloud-message slot 5, with a fallback string. The returned
        // info is kept for the click report.
        mUpgradeCloudMsgInfo = CloudMsgViewHelper.bindCloudMessage(mUpgradeButton, 5, R.string.user_profile_btn_upgrade);
        mUpgradeButton.setVisibility(0);
    }

    final void sendUserInfoChangedBroadcast()
    {
        // Sent after the avatar changes or the red dot is cleared, so receivers of this action can
        // refresh.
        Intent intent = new Intent();
        intent.setAction("action_user_user_info_change");
        sendBroadcast(intent);
    }

    /**
     * With a face bitmap, this shows the sharp avatar, tints the background and feeds a blurred
     * copy, scaled to the screen width, to both header views. Without one, it shows the default
     * icon and a generated full-screen background bitmap.
     */
    private void setBlurredIcon()
    {
        Bitmap bitmap = mUserInfo.getUserFaceBitmap();
        if(bitmap != null)
        {
            mUserIconView.setImageBitmap(bitmap);
            mBgIconView.setBackgroundColor(getResources().getColor(R.color.user_profile_blue_alpha_bg));
            Bitmap bitmap1 = BlurUtils.fastBlur(bitmap);
            if(bitmap1 != null)
            {
                int i = mScreenWidth;
                // Keeps the aspect ratio at screen width. For example, a 100x80 blurred bitmap on
                // a 1080-pixel screen gets 80*1080/100 = 864 pixels of height. Float math avoids
                // truncating before the division.
                int j = (int)((float)bitmap1.getHeight() * (float)i / (float)bitmap1.getWidth());
                int k = mScreenWidth;
                Bitmap bitmap2 = BitmapUtil.scaleBitmap(bitmap1, k, j);
                // If scaling fails, the blurred intermediate is freed. If scaling returned a new
                // bitmap, the intermediate is freed too. If it returned the same object, that
                // object is kept, because it is now on screen.
                if(bitmap2 == null)
                {
                    BitmapUtil.recycleBitmap(bitmap1);
                } else
                {
                    if(bitmap2 != bitmap1)
                        BitmapUtil.recycleBitmap(bitmap1);
                    mBlurUserIconView.setImageBitmap(bitmap2);
                    // The alpha layer is drawn over a real photo but turned off for the default
                    // background.
                    mContentIconView.setNeedDrawAlphaLayer(true);
                    mContentIconView.setOriginalImage(bitmap2);
                }
            }
        } else
        {
            mUserIconView.setImageResource(R.drawable.ic_customer);
            mBlurUserIconView.setImageBitmap(null);
            // This may be null if allocation threw. In that case the background and header are
            // left as they were.
            Bitmap bitmap3 = createDefaultHeaderBitmap();
            if(bitmap3 != null)
            {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), bitmap3);
                mBgIconView.setBackgroundDrawable(bitmapdrawable);
                mContentIconView.setNeedDrawAlphaLayer(false);
                mContentIconView.setOriginalImage(bitmap3);
            }
        }
    }

    private void setSpaceInfo()
    {
        // Used space is the quota minus the free space. For example, a quota of 10 units with 4
        // left gives 6 used, which fills about 60% of the bar.
        long l = mUserInfo.getSpaceQuota();
        long l2 = l - mUserInfo.getSpaceLeftSize();
        float f = PercentCalculator.calculatePercent(l2, l);
        mSpaceInfoBar.setSecondaryProgress(f);
        String s = SizeFormatter.formatSizeWithPattern(l, "#0.0");
        // Both sizes are formatted with one decimal place ("#0.0"). The label shows "used/quota"
        // after the cloud-space string and three spaces.
        String s1 = (new StringBuilder()).append(SizeFormatter.formatSizeWithPattern(l2, "#0.0")).append("/").append(s).toString();
        String s2 = getResources().getString(R.string.str_space_cloud);
        String s3 = (new StringBuilder()).append(s2).append("   ").append(s1).toString();
        mSpaceInfoText.setText(s3);
    }

    final void setUserNameAndEmail()
    {
        String s = mUserInfo.getDisplayName();
        // The same display name fills both the top and the bottom nickname views.
        mNicknameTextContent.setText(s);
        mNicknameText.setText(s);
        String s1 = mUserInfo.getUserEmail();
        mEmailText.setText(s1);
    }

    private void setVipIcon()
    {
        // A negative level is clamped to 0, which hides the badge. Levels 1 to 4 get numbered
        // icons and 5 gets its own icon. A value above 5 matches no case, so the badge keeps its
        // previous state.
        int i = BackupEngineClient.getInstance().getCloudQuotaC();
        if(i < 0)
            i = 0;
        switch(i)
        {
        case 0:
            mVipIcon.setVisibility(8);
            break;

        case 1:
            mVipIcon.setImageResource(R.drawable.icon_vip1);
            mVipIcon.setVisibility(0);
            break;

        case 2:
            mVipIcon.setImageResource(R.drawable.icon_vip2);
            mVipIcon.setVisibility(0);
            break;

        case 3:
            mVipIcon.setImageResource(R.drawable.icon_vip3);
            mVipIcon.setVisibility(0);
            break;

        case 4:
            mVipIcon.setImageResource(R.drawable.icon_vip4);
            mVipIcon.setVisibility(0);
            break;

        case 5:
            mVipIcon.setImageResource(R.drawable.icon_svip);
            mVipIcon.setVisibility(0);
            break;
        }
    }

    /**
     * Also dismisses the dialog, because onClick shows it just before calling this when offline.
     */
    final void showNoConnection()
    {
        mLoadingDialog.dismiss();
        ToastUtils.showShortResource(this, R.string.user_error_no_connection);
    }

    void showErrorMessage(int i, int j)
    {
        // Looks up the message for the pair of codes in UserErrorMessages and shows it as a short
        // toast.
        ToastUtils.showShortMessage(UserErrorMessages.getInstance().getErrorMessage(i, j));
    }

    /**
     * The dot shows only for a type-6 account whose email is not verified and whose settings still
     * flag the dot for that email. Failing any check hides it.
     */
    private void updateRedDot()
    {
        boolean flag = true;
        if(mUserInfo == null)
            flag = false;
        else
        if(mUserInfo.getAccountType() != 6)
            flag = false;
        else
        if(mUserInfo.getUserEmailVerified() == 1)
            flag = false;
        else
        if(!mUserPrefs.isNeedShowRedDot(mUserInfo.getUserEmail()))
            flag = false;
        if(flag)
        {
            mRedDotImage.setVisibility(0);
        } else
        {
            mRedDotImage.setVisibility(8);
        }
    }

    /**
     * Request codes: 0 is the gallery, 1 the camera, 2 the clip screen, 3 email verification, and
     * 291 the upgrade screen. The gallery branch ignores the result code and only needs a non-null
     * intent.
     */
    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        if (i == 0) {
            if (intent != null) {
                handleUserIconSet(intent);
            }
        } else if (i == 1) {
            try {
                if (j == -1) {
                    // The camera wrote to the file behind mCaptureImageUri, so the path is
                    // resolved from that URI. The returned intent may be null here.
                    String filePath = IntentHelper.getFilePathFromIntent(this, this.mCaptureImageUri, intent);
                    if (!TextUtils.isEmpty(filePath)) {
                        ActivityUtils.openAvatarClipFromBitmap(this, filePath);
                    }
                } else if (j == 0) {
                    onCancelSetUserIcon();
                }
            } catch (IOException e) {
            }
        } else if (i == 2) {
            if (j == -1) {
                // A non-empty "user_bitmap" extra from the clip screen means a new avatar was
                // saved. The header is then redrawn from UserInfo and listeners are notified.
                String stringExtra = intent.getStringExtra("user_bitmap");
                if (!TextUtils.isEmpty(stringExtra)) {
                    sendUserInfoChangedBroadcast();
                    setBlurredIcon();
                }
            }
        } else if (i == 3) {
            updateVerifyState();
        } else if (i == 291) {
            refreshUi();
        }
    }

    @Override
    protected final void onAccountChanged(AccountInfo accountinfo)
    {
        // Every view field used by refreshUi and the click handlers is assigned here, so this must
        // run before any of them. onCreate calls it with currentAccount from the base class.
        setContentView(R.layout.activity_user_profile);
        mBackupPromptDialogFragment = BackupPromptDialogFragment.newInstance(getSupportFragmentManager());
        mLoadingDialog = new LoadingDialog(this);
        mEngine = BackupEngineClient.getInstance();
        mUserPrefs = BackupSettings.getInstance(KBackupApplication.mContext);
        mUpgradeButton = (Button)findViewById(R.id.btn_upgrade);
        mUpgradeButton.setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.change_nickname).setOnClickListener(this);
        mChangePasswordLayout = findViewById(R.id.change_password);
        mChangePasswordLayout.setOnClickListener(this);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.title_label).setOnClickListener(this);
        mNicknameText = (TextView)findViewById(R.id.tv_nickname_top);
        mVipIcon = (ImageView)findViewById(R.id.iv_subscription_icon);
        mNicknameTextContent = (TextView)findViewById(R.id.tv_nickname_bottom);
        mEmailText = (TextView)findViewById(R.id.tv_email);
        mVerifyTipsText = (TextView)findViewById(R.id.tv_verify_tips);
        mVerifiedText = (TextView)findViewById(R.id.tv_verified);
        mUserIconView = (ImageView)findViewById(R.id.iv_user_info_icon_customer);
        mUserIconView.setOnClickListener(this);
        mVerifyButton = (Button)findViewById(R.id.btn_verify);
        mVerifyButton.setOnClickListener(this);
        mSpaceInfoBar = (CMProgressBar)findViewById(R.id.space_info_progress_bar);
        mSpaceInfoText = (TextView)findViewById(R.id.tv_user_space_info);
        mAccountTypeIcon = (ImageView)findViewById(R.id.iv_account_type_icon);
        mRedDotImage = (ImageView)findViewById(R.id.iv_red_dot);
        mVerifyEmailLayout = findViewById(R.id.verify_email_layout);
        mEmptyLayout1 = findViewById(R.id.empty_layout_first);
        mEmptyLayout2 = findViewById(R.id.empty_layout_second);
        mEmptyLayoutAlt = findViewById(R.id.empty_layout_when_verified);
        mDivider = findViewById(R.id.divider_below_change_nickname);
        mBlurUserIconView = (TopCenterImageView)findViewById(R.id.iv_blur_user_icon);
        // Gives the blurred view its own mutable copy of each bitmap it receives.
        mBlurUserIconView.setImageScaler(new CopyImageScaler());
        mContentIconView = (ScrollableImageView)findViewById(R.id.blurred_image_header);
        mContentScrollView = (ObservableScrollView)findViewById(R.id.sv_content_layout);
        mContentScrollView.setScrollViewListener(new HeaderScrollListener());
        // The screen size in pixels drives the blur scaling and the size of the default header
        // bitmap, so it must be set before refreshUi.
        int ai[] = DensityUtils.getScreenSize(this);
        mScreenWidth = ai[0];
        mScreenHeight = ai[1];
        mContentIconView.setScreenWidth(mScreenWidth);
        int k = getResources().getDimensionPixelSize(R.dimen.user_profile_title_with_gradient_height);
        int l = getResources().getDimensionPixelSize(R.dimen.custom_title_height);
        // The gradient height is the title-with-gradient height minus the plain title height. For
        // example, 200 - 56 gives 144 pixels.
        mContentIconView.setGradientBottomHeight(k - l);
        mBgIconView = (ImageView)findViewById(R.id.iv_user_icon_bg);
        mPromotionImage = (ImageView)findViewById(R.id.iv_promotion);
        // The promotion image is made visible and clickable only when the helper allows it.
        if(PromotionActivityHelper.shouldShow(this))
        {
            mPromotionImage.setVisibility(0);
            mPromotionImage.setOnClickListener(this);
        }
        refreshUi();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(bundle != null)
        {
            // Restores the camera URI saved in onSaveInstanceState. The activity can be recreated
            // while the camera app runs, and request 1 and the cancel delete both need this URI.
            Parcelable parcelable = bundle.getParcelable("uri_photo_value");
            if(parcelable != null)
                mCaptureImageUri = (Uri)parcelable;
        }
        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("is_need_to_upload_setting", false))
        {
            // When the caller asks, the upload setting is reset to 0 before the UI is built.
            BackupEngineClient.getInstance().setUploadSetting(0);
        }
        onAccountChanged(currentAccount);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the header bitmaps once the activity is gone.
        mBlurUserIconView.recycleImageBitmap();
        mContentIconView.recycleBitmap();
    }

    @Override
    public final void onDialogCancel(int i, Bundle bundle)
    {
        super.onDialogCancel(i, bundle);
    }

    @Override
    public final void onDialogConfirm(int i, Bundle bundle)
    {
        super.onDialogConfirm(i, bundle);
        // Confirming closes both the prompt fragment and the loading dialog.
        mBackupPromptDialogFragment.dismiss();
        mLoadingDialog.dismiss();
    }

    @Override
    public final void onDialogResult(int i, int j, Bundle bundle)
    {
        super.onDialogResult(i, j, bundle);
        // Case 1020 is the nickname dialog and case 1021 the password dialog. j is the id of the
        // pressed button, and nothing happens without a bundle.
        switch(i)
        {
        case 1020:
            if(j == R.id.btn_change_nickname_ok && bundle != null)
            {
                if(NetworkUtils.isNetworkAvailable(this))
                {
                    mNewNickname = bundle.getString("extra_user_new_nickname");
                    String s1 = mUserInfo.getDisplayName();
                    mBackupPromptDialogFragment.dismissAllowingStateLoss();
                    // A request is sent and the loading dialog shown only when the nickname
                    // actually changed. The same name just closes the dialog.
                    if(!TextUtils.equals(mNewNickname, s1))
                    {
                        mEngine.startPathQuery(mNewNickname, mUserProfileHandler);
                        mLoadingDialog.show(1, R.string.str_loading);
                    }
                } else
                {
                    ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                }
            }
            break;

        case 1021:
            if(j == R.id.btn_change_password_ok && bundle != null)
            {
                if(NetworkUtils.isNetworkAvailable(this))
                {
                    String s3 = bundle.getString("extra_user_old_password");
                    String s4 = bundle.getString("extra_user_new_password");
                    String s5 = bundle.getString("extra_user_new_password_retype");
                    mBackupPromptDialogFragment.dismissAllowingStateLoss();
                    // The old, new and retyped passwords are passed as they are. This method does
                    // not compare them.
                    mEngine.startTripleTask(s3, s4, s5, mUserProfileHandler);
                    mLoadingDialog.show(1, R.string.str_loading);
                } else
                {
                    ToastUtils.showShortResource(this, R.string.user_error_no_connection);
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Key 4 is KEYCODE_BACK. An open loading dialog consumes it first. Otherwise the click is
        // reported and the activity finishes. Other keys return false.
        if(i == 4)
        {
            flag = mLoadingDialog.handleBackPressed();
            if(!flag)
            {
                LoginPageReporter.reportLoginClick(18);
                finish();
            }
        } else
        {
            flag = false;
        }
        return flag;
    }

    @Override
    protected final void onUserInfoChanged()
    {
        // Refreshes only the VIP badge and the space bar, not the whole screen.
        super.onUserInfoChanged();
        setVipIcon();
        setSpaceInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        if(bundle != null)
        {
            // Keeps the pending camera URI so onCreate can restore it after recreation.
            bundle.putParcelable("uri_photo_value", mCaptureImageUri);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onResume()
    {
        boolean flag;
        super.onResume();
        // The tab-show stat is reported only once while statsReported stays true.
        if(!statsReported)
        {
            statsReported = true;
            TabShowStats.reportTabShow(8);
        }
        // For an unverified type-6 account with a network, the engine is queried again on every
        // resume.
        if(mUserInfo != null && mUserInfo.getAccountType() == 6 && mUserInfo.getUserEmailVerified() != 1 && NetworkUtils.isNetworkAvailable(this))
            flag = true;
        else
            flag = false;
        if(flag)
        {
            mEngine.startBackupCount(mUserProfileHandler);
        }
    }

    @Override
    public void onClick(View view) {
        String email = null;
        switch (view.getId()) {
            case R.id.title_btn_left:
            case R.id.title_label:
                LoginPageReporter.reportLoginClick(18);
                finish();
                return;
            case R.id.iv_promotion:
                // The dialog is shown before the network check. When offline, showNoConnection
                // closes it again.
                this.mLoadingDialog.show(1, R.string.str_loading);
                if (NetworkUtils.isNetworkAvailable(this)) {
                    String userId = UserInfo.getInstance(this).getAccountName();
                    String token = UserInfo.getInstance(this).getToken();
                    WalletTokenHelper walletTokenHelper = new WalletTokenHelper();
                    Handler handler = this.mUiHandler;
                    String str = "cmb";
                    walletTokenHelper.fetchTokenAsync(handler, userId, str, token);
                } else {
                    showNoConnection();
                }
                LoginPageReporter.reportLoginClick(34);
                return;
            case R.id.iv_user_info_icon_customer:
                // Rapid repeat taps are ignored, but the click report is still sent.
                if (!ClickThrottle.isRapidRepeat()) {
                    handleUserIconClick();
                }
                LoginPageReporter.reportLoginClick(12);
                return;
            case R.id.change_nickname:
                // The nickname and password dialogs are opened through messages to
                // mUserProfileHandler, not directly.
                this.mUserProfileHandler.sendEmptyMessage(14006);
                LoginPageReporter.reportLoginClick(14);
                return;
            case R.id.change_password:
                this.mUserProfileHandler.sendEmptyMessage(14007);
                LoginPageReporter.reportLoginClick(16);
                return;
            case R.id.btn_verify:
                LoginPageReporter.reportLoginClick(17);
                // Tapping verify clears the red dot for this email first, then tells listeners
                // about it.
                if (this.mUserPrefs.isNeedShowRedDot(this.mUserInfo.getUserEmail())) {
                    this.mUserPrefs.clearRedDot(this.mUserInfo.getUserEmail());
                    updateRedDot();
                    sendUserInfoChangedBroadcast();
                }
                if (this.mUserInfo != null && !TextUtils.isEmpty(this.mUserInfo.getUserEmail())) {
                    email = this.mUserInfo.getUserEmail();
                }
                if (email != null) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // This applies a 60000 ms (60 s) cooldown since the last verification
                        // request. For example, a request 30 s ago gives 30000, which is not over
                        // 60000, so the verify screen opens without a new request. After 61 s, a
                        // new request goes to the engine.
                        if (System.currentTimeMillis() - this.mUserPrefs.getLastApplyVerifyEmailTime() > 60000) {
                            this.mEngine.startBackupState(this.mUserProfileHandler);
                            this.mLoadingDialog.show(1, R.string.str_loading);
                            return;
                        }
                        IntentHelper.gotoEmailVerify(this, email);
                        return;
                    }
                    ToastUtils.showLongResource(this, R.string.user_error_no_connection);
                    return;
                }
                return;
            case R.id.btn_upgrade:
                MoreClickReport.getInstance().reportButtonClick((byte) 13);
                CloudMsgViewHelper.reportCloudMessageShown(5, this.mUpgradeCloudMsgInfo);
                Intent intent = new Intent(this, ExpandSpaceWebActivity.class);
                intent.putExtra("extra_intent", (byte) 3);
                intent.putExtra("extra_intent_click_et", System.currentTimeMillis());
                // Request 291 makes onActivityResult rerun refreshUi when the upgrade screen
                // returns.
                startActivityForResult(intent, 291);
                LoginPageReporter.reportLoginClick(13);
                return;
            case R.id.btn_logout:
                // The account and prefs are cleared, the engine logs out and caches are emptied
                // before the result is set. setResult runs before finish so the caller receives
                // the back-to-option extra.
                AccountHelper.clearAccount(this);
                BackupPrefs instance = BackupPrefs.getInstance(this);
                instance.markLogoutBefore();
                instance.resetMissionCompletes();
                instance.setEnteredPay(false);
                this.mEngine.logout();
                AdapterCache.getInstance().clearAll();
                Intent intent2 = new Intent();
                intent2.putExtra("extra_is_need_back_to_option", true);
                setResult(-1, intent2);
                finish();
                LoginPageReporter.reportLoginClick(15);
                return;
            default:
                return;
        }
    }

    final void updateVerifyState()
    {
        boolean flag = false;
        // Only the value 1 counts as verified. Any other value shows the tips and the verify
        // button.
        int i = mUserInfo.getUserEmailVerified();
        if(i == 1)
            flag = true;
        if(flag)
        {
            mVerifyTipsText.setVisibility(8);
            mVerifiedText.setVisibility(0);
            mVerifyButton.setVisibility(8);
            mEmptyLayoutAlt.setVisibility(0);
        } else
        {
            mVerifyTipsText.setVisibility(0);
            mVerifiedText.setVisibility(8);
            mVerifyButton.setVisibility(0);
            mEmptyLayoutAlt.setVisibility(8);
        }
    }

    /**
     * Draws the default header layer drawable into a full-screen ARGB_8888 bitmap. Any Throwable,
     * OutOfMemoryError included, is swallowed. The result is null if allocation failed, or a
     * partly drawn bitmap if drawing failed.
     */
    private Bitmap createDefaultHeaderBitmap()
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            LayerDrawable layerdrawable = (LayerDrawable)getResources().getDrawable(R.drawable.user_profile_default_header_bg);
            layerdrawable.setBounds(0, 0, mScreenWidth, mScreenHeight);
            layerdrawable.draw(canvas);
        }
        catch(Throwable throwable) { }
        return bitmap;
    }

    /**
     * Set when the camera is launched and survives recreation through the saved state. It is used
     * to find the photo path and to delete the row on cancel.
     */
    Uri mCaptureImageUri;
    BackupPromptDialogFragment mBackupPromptDialogFragment;
    TopCenterImageView mBlurUserIconView;
    ImageView mBgIconView;
    View mChangePasswordLayout;
    ScrollableImageView mContentIconView;
    ObservableScrollView mContentScrollView;
    View mDivider;
    TextView mEmailText;
    View mEmptyLayout1;
    View mEmptyLayout2;
    View mEmptyLayoutAlt;
    private BackupEngineClient mEngine;
    LoadingDialog mLoadingDialog;
    String mNewNickname;
    TextView mNicknameText;
    TextView mNicknameTextContent;
    /**
     * Initialised to false.
     */
    private boolean mPendingHeader = false;
    ImageView mPromotionImage;
    ImageView mRedDotImage;
    int mScreenHeight;
    /**
     * Screen width in pixels, from DensityUtils. It is set in onAccountChanged before any bitmap
     * work.
     */
    int mScreenWidth;
    CMProgressBar mSpaceInfoBar;
    TextView mSpaceInfoText;
    Handler mUiHandler;
    /**
     * Kept so the upgrade click can report which cloud message was shown.
     */
    private CloudMsgInfo mUpgradeCloudMsgInfo;
    Button mUpgradeButton;
    ImageView mUserIconView;
    UserInfo mUserInfo;
    BackupSettings mUserPrefs;
    /**
     * Created with the activity at construction, so it exists before onCreate starts any engine
     * call.
     */
    UserProfileHandler mUserProfileHandler = new UserProfileHandler(this);
    TextView mVerifiedText;
    Button mVerifyButton;
    View mVerifyEmailLayout;
    TextView mVerifyTipsText;
    ImageView mAccountTypeIcon;
    ImageView mVipIcon;

    // Item 0 picks an image from the gallery, any other item captures a new photo.
    class AvatarSourceClickListener
        implements android.content.DialogInterface.OnClickListener
    {

        public final void onClick(DialogInterface dialoginterface, int i)
        {
            try
            {
                // Both choices need external storage. Any exception, like missing storage, shows
                // the same storage toast.
                if(StorageUtils.isExternalStorageAvailable())
                {
                    if(i == 0)
                    {
                        ActivityUtils.pickImageFromGallery(UserProfileActivity.this);
                    } else
                    {
                        ContentValues values = new ContentValues();
                        // Inserting empty values creates a new MediaStore image row. Its URI is
                        // kept in the field so that request 1, or a cancel, can find it.
                        mCaptureImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        String s = IntentHelper.getFilePathFromIntent(UserProfileActivity.this, mCaptureImageUri, null);
                        Uri uri1 = Uri.fromFile(new File(s));
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The camera writes to the file path of that row ("output" is the capture
                        // output extra), and request code 1 routes the result.
                        intent.putExtra("output", uri1);
                        startActivityForResult(intent, 1);
                    }
                } else
                {
                    ToastUtils.showLongResource(UserProfileActivity.this, R.string.user_avatar_str_sdcard_not_found);
                }
            }
            catch(Exception exception)
            {
                ToastUtils.showLongResource(UserProfileActivity.this, R.string.user_avatar_str_sdcard_not_found);
            }
        }

        AvatarSourceClickListener()
        {
        }
    }

    class CopyImageScaler
        implements com.drarivik.kbackup.ui.widget.RecyclableImageView.ImageScaler
    {

        /**
         * Returns a mutable copy with the same config, so the view can own and recycle it. A null
         * input gives null.
         */
        public final Bitmap scaleBitmap(Bitmap bitmap)
        {
            Bitmap bitmap1 = null;
            if(bitmap != null)
            {
                android.graphics.Bitmap.Config config = bitmap.getConfig();
                boolean flag = true;
                Bitmap bitmap2 = bitmap.copy(config, flag);
                bitmap1 = bitmap2;
            }
            return bitmap1;
        }

    }

    // Moves the header images at half the scroll speed.
    class HeaderScrollListener
        implements com.drarivik.kbackup.ui.widget.ObservableScrollView.ScrollViewListener
    {

        public final void onScrollChanged(ObservableScrollView observablescrollview, int i, int j, int k, int l)
        {
            ScrollableImageView scrollableimageview = mContentIconView;
            // j is the new vertical scroll offset. Dividing by -2 moves each header up at half
            // speed, so 300 gives -150. Integer division truncates, so 301 also gives -150.
            int i1 = j / -2;
            scrollableimageview.handleScroll(i1);
            TopCenterImageView topcenterimageview = mBlurUserIconView;
            int j1 = j / -2;
            // The blurred icon gets the same offset, so both header layers stay aligned.
            topcenterimageview.setTranslateYOffset(j1);
        }

        HeaderScrollListener()
        {
        }
    }

}
