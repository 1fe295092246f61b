/*
 * Drives the top panel of the main screen as a small state machine over the MAIN_TOP_STATE_*
 * codes: a device page, a cloud account page, running and paused backup or restore, and success,
 * failure or cancel results. setState compares the requested code with mState and dispatches on
 * the old state to a refresh method. That method switches on the new state and runs a transition
 * (icon slides, 3D flips, cross-fades, point progress). The new code is stored only afterwards, so
 * animation callbacks that fire later read the new state. Collapsing the panel to the top goes
 * through onTopBegin and onTopEnd, which swap the live icons for a captured bitmap and track the
 * collapsed flag mIsInTop. Progress during a run goes through mCacheProgress, a ProgressAnimator
 * rebuilt on each start and a weakly held handler, while mSuccess pins the bar at 100 after a
 * successful run.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.RomUtils;
import com.drarivik.kbackup.BmKInfoc.HomepageShowReporter;
import com.drarivik.kbackup.BmKInfoc.ModelShowInfoc;
import com.drarivik.kbackup.BmKInfoc.MoreClickReport;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.ExpandSpaceWebActivity;
import com.drarivik.kbackup.activity.helper.CloudMsgViewHelper;
import com.drarivik.kbackup.aidl.CloudSpaceInfo;
import com.drarivik.kbackup.aidl.DeviceCoverInfo;
import com.drarivik.kbackup.animation.Rotate3dAnimation;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.config.DeviceInfo;
import com.drarivik.kbackup.define.DevicePhotoPaths;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.CloudMsgInfo;
import com.drarivik.kbackup.model.PageState;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.progress.CategoryProgress;
import com.drarivik.kbackup.ui.progress.ProgressAnimator;
import com.drarivik.kbackup.ui.progress.ProgressCallback;
import com.drarivik.kbackup.utils.BitmapUtil;
import com.drarivik.kbackup.utils.DensityUtils;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.StorageUtils;
import com.drarivik.kbackup.utils.ViewBackgroundUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.lang.ref.WeakReference;

public class MainTopView extends BaseTopView {

    /**
     * State codes are compared only by equality in switch and if tests, so their values need not
     * be in order; running restore uses 14 while the pause codes take 10 to 13.
     */
    public static final int MAIN_TOP_STATE_DEVICE = 0;
    public static final int MAIN_TOP_STATE_RUNNING_BACKUP = 1;
    public static final int MAIN_TOP_STATE_RUNNING_RESTORE = 14;
    public static final int MAIN_TOP_STATE_USERINFO = 2;
    public static final int MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS = 3;
    public static final int MAIN_TOP_STATE_BACKUP_RESULT_FAIL = 5;
    public static final int MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS = 6;
    public static final int MAIN_TOP_STATE_RESTORE_RESULT_FAIL = 7;
    public static final int MAIN_TOP_STATE_USERINFO_RESULT = 4;
    public static final int MAIN_TOP_STATE_BACKUP_RESULT_CANCEL = 8;
    public static final int MAIN_TOP_STATE_RESTORE_RESULT_CANCEL = 9;
    /**
     * Message code handled by BackupHandler, where arg1 carries the progress rate and arg2 a
     * pending figure; it is not a state code.
     */
    private static final int MSG_UPDATE_PROGRESS = 1001;
    public static final int MAIN_TOP_STATE_BACKUP_PAUSE_ING = 10;
    public static final int MAIN_TOP_STATE_BACKUP_PAUSE_DONE = 11;
    public static final int MAIN_TOP_STATE_RESTORE_PAUSE_ING = 12;
    public static final int MAIN_TOP_STATE_RESTORE_PAUSE_DONE = 13;
    
    /**
     * Page currently shown. setState reads it as the old state to choose the transition and
     * assigns the new code only after the transition has started; rotateToNext,
     * resetVisibilityOnTop and the pause helpers read it later.
     */
    int mState = MAIN_TOP_STATE_DEVICE;
    /**
     * Item counts for the result texts. They are copied from the PageState only when entering one
     * of the six result states and otherwise keep the last values; initText turns them into the
     * detail line.
     */
    private int mSuccessCount = 0;
    private int mFailCount = 0;
    Context mContext = null;
    private BackupEngineClient mEngineWrapper = null;
    private UserInfo mUserInfo = null;
    /**
     * Used cloud space remembered from the last result display. initData loads it from
     * BackupSettings and initView may replace it from the engine. refreshCloudSpaceInfo subtracts
     * it to show how much the latest operation added, then stores the new figure back.
     */
    private long mLastUsedSpace = 0L;
    /**
     * Smoothing animator for the running progress bar. startShowProgress replaces it with a new
     * instance each time and endShowProgress stops it; state changes away from running or pause
     * switch it to fast mode. It is null until the first run starts.
     */
    private ProgressAnimator mSmoothHelper = null;
    /**
     * Callback given to every ProgressAnimator; initView builds it as a CategoryProgress over
     * mHandler, the handler that processes MSG_UPDATE_PROGRESS.
     */
    private ProgressCallback mSmoothDelegate = null;
    private ImageView mDeviceIconShellView = null; // 设备图片外壳
    private ImageView mDeviceIconView = null; // 设备图片
    private TextView mDisplayNameTextView = null; // 设备名
    private TextView mRunningTextView = null; // 提示信息
    ImageView mSubscriptionIconView = null; // 订阅等级图标
    private ImageView mCustomerIconView = null; // 用户头像
    private ImageView mCloudIconView = null; // 结果图标
    private ImageView mCustomerTypeIconView = null; // 用户登录类型图标
    private PointProgress mPointProgress = null;
    private CMProgressBar mCmProgressBar = null; // 空间进度条
    LinearLayout mAlphaDeviceLayout = null; // 设备
    LinearLayout mAlphaRunningLayout = null; // 运行中布局
    private RunningProgressBar mRunningProgressBar = null; // 运行进度条
    private TextView mCloudSpaceLeftTextView = null; // (顶部)空间容量文字
    private ImageView mSmallIconView1 = null; // (顶部扩展区)小图标
    private ImageView mSmallIconView2 = null; // (顶部扩展区)小图标
    private ImageView mSmallSubscription = null; // (顶部扩展区)订阅小图标
    private TextView mSmallTextView1 = null; // (顶部扩展区)文字信息
    private TextView mSmallTextView2 = null; // (顶部扩展区)文字信息
    private TextView mCloudSpaceResultTextView = null;// (底部)本次操作使用空间
    private ImageView mIconCacheView = null;
    private View mDeviceIconShadowView = null; // 设备图片阴影
    private ImageView mDeviceIconLogoView = null; // 设备图片logo
    private View mIconCacheViewLayout = null;
    View mUserInfoContentLayout = null; // 上面的信息
    View mDeviceIconLayout = null; // 设备
    private View mCustomerIconScaleLayout = null; // 用户小图标布局 用于截图
    private View mCloudSpaceNormalLayout = null; // 云空间容量布局默认
    private View mCloudSpaceResultLayout = null; // 云空间容量结果布局
    private View mSmallUserInfoLayout = null; // 缩小后的布局信息
    private View mCustomerIconLayout = null; // 用户图标
    private View mCenterIconLayout = null;
    private View mUserInfoLayout = null; // 用户信息
    View mOperateResultLayout = null; // 操作结果
    private TextView mOperateResultTextView1 = null; // 成功|失败
    private View mBtnShare = null;   // 分享按钮
    private TextView mOperateResultTextView2 = null; // 结果描述
    private TextView mCloudSmallAddSpaceTextView = null; // 扩展容量
    private TextView mCloudAddSpaceTextView = null; // 扩展容量    
    private RelativeLayout mCloudAddSpaceLayout = null;// 扩展容量   
    
    private Animation mScaleSmallAnimation = null;
    private Animation mScaleNormalAnimation = null;

    /**
     * Set by setStopping or pureSetStoppingFlag and cleared on every real state change in
     * setState.
     */
    boolean mStopping = false;
    /**
     * True while the panel is collapsed to the top. onTopEnd records it and swithViewEnd clears
     * it. The result-to-device and result-to-user transitions check it; when collapsed they skip
     * the icon flip and only fade the whole view in.
     */
    private boolean mIsInTop = false;
    /**
     * Set when a run ends in success, so setRunningProgress keeps the bar at 100 whatever late
     * progress values arrive; startShowProgress clears it when a new run or resume starts.
     */
    private boolean mSuccess = false;

    /**
     * Both constructors call initData before initView because initView reads mUserInfo,
     * mEngineWrapper and mLastUsedSpace while it builds the views.
     */
    public MainTopView(Context context) {
        super(context);
        initData(context);
        initView(context);
    }

    public MainTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        initView(context);
    }

    /**
     * Forwards the button action code to the click report singleton.
     */
    private void reportClickMore(byte action) {
        MoreClickReport.getInstance().reportButtonClick(action);
    }

    /**
     * 跳转扩展空间页面
     */
    protected void gotoExpandSpace(byte action) {
        // Builds an explicit intent to ExpandSpaceWebActivity carrying the click time in
        // milliseconds and the caller's action byte, and starts it from the view's context.
        Intent rsIntent = new Intent(mContext, ExpandSpaceWebActivity.class);
        rsIntent.putExtra("extra_intent_click_et",
                System.currentTimeMillis());
        rsIntent.putExtra("extra_intent", action);
        mContext.startActivity(rsIntent);
    }

    protected void startUserProfileActivity() {
        // Asks the owner, through the handler passed to setMainHandler, to open the profile page
        // by sending message what 7012; before a handler is set the request is dropped.
        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(7012);
        }
    }

    /**
     * Handler supplied by the owning screen; here it is used only to post the profile request.
     */
    private Handler mMainHandler = null;

    @Override
    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    /**
     * Redraws the space area for whatever state is current; outside the two user-info states
     * refreshCloudSpaceInfo only shows the normal space layout without changing its text.
     */
    @Override
    public void refreshSpaceInfo() {
        refreshCloudSpaceInfo(mState);
    }

    /**
     * Fetches the UserInfo singleton again before redrawing, so a replaced account object is
     * picked up.
     */
    @Override
    public void refreshUserInfo() {
        mUserInfo = UserInfo.getInstance(getContext());
        refreshUserView();
    }

    /**
     * Uses the face bitmap from UserInfo when there is one and the bundled default avatar
     * otherwise; mUserInfo must already be set, which initData does before initView calls this.
     */
    private void refreshUserIcon() {
        Bitmap bitmap = mUserInfo.getUserFaceBitmap();
        if (bitmap != null) {
            mCustomerIconView.setImageBitmap(bitmap);
        } else {
            mCustomerIconView.setImageResource(R.drawable.ic_customer);
        }
    }

    // 设备图标类型：3 为默认样式，1、4 为已加载的设备图片
    private byte mDeviceIconType = 3;

    /**
     * 从设备封面信息中找设备图片，显示在设备图片区域
     */
    @Override
    public boolean refreshDeviceIcon() {
        // Starts from the default type 3 so every early return leaves hasDeviceIcon false. It then
        // reports to ModelShowInfoc which kind of image ended up shown: 3 for default, 1 for a
        // decoded cover file, 4 for the wallpaper image.
        mDeviceIconType = 3;
        boolean hasDeviceIcon = false;
        mDeviceIconView.setVisibility(View.VISIBLE);
        mDeviceIconShadowView.setVisibility(View.VISIBLE);
        ModelShowInfoc modelShowInfoc = ModelShowInfoc.getInstance();
        
        DeviceCoverInfo cover = mEngineWrapper.getDeviceCover();
        // With no cover or no URL the default image stays and false is returned.
        if (cover == null || cover.getCoverUrl() == null) {
            modelShowInfoc.setModelShow((byte) 3);
            modelShowInfoc.reportModelShow();
            return hasDeviceIcon;
        }
        String path = cover.getCoverUrl();
        // For cover id 6 the URL is treated as a local file path and decoded at reduced size.
        if (cover.getCoverId() == 6) {
            int dimensionPixelSize = getResources().getDimensionPixelSize(
                    R.dimen.main_top_icon_content_size);
            // Target size is half the icon content dimension minus 2 px; for a 120 px dimension
            // the decoder is asked for 58 px.
            Bitmap bitmap = BitmapUtil.decodeSampledFile(path, dimensionPixelSize / 2 - 2);

            if (bitmap == null) {
                modelShowInfoc.setModelShow((byte) 3);
                modelShowInfoc.reportModelShow();
            } else {
                mDeviceIconView.setImageBitmap(bitmap);
                mDeviceIconLogoView.setBackgroundResource(R.drawable.device_icon_bg);
                mDeviceIconType = 1;
                HomepageShowReporter.getInstance().setModelShow((byte) 1);
                modelShowInfoc.setModelShow((byte) 1);
                modelShowInfoc.reportModelShow();
                hasDeviceIcon = true;
            }
        } else if (cover.getCoverId() == 7) {
            // Cover id 7 ignores the cover URL and decodes the fixed wallpaper path from
            // DevicePhotoPaths instead.
            Bitmap bitmap = BitmapUtil.decodeBitmapFromPath(DevicePhotoPaths.deviceWallPaperPath);
            // 图片为空
            if (bitmap == null) {
                modelShowInfoc.setModelShow((byte) 3);
                modelShowInfoc.reportModelShow();
            } else {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // 横向图片的话，旋转使图片竖向
                if (width > height) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                }
                // The device shell frame is made visible only in this wallpaper case.
                mDeviceIconShellView.setVisibility(View.VISIBLE);
                mDeviceIconView.setImageBitmap(bitmap);
                mDeviceIconLogoView.setBackgroundResource(R.drawable.device_icon_bg);
                mDeviceIconType = 4;
                HomepageShowReporter.getInstance().setModelShow((byte) 4);
                modelShowInfoc.setModelShow((byte) 4);
                modelShowInfoc.reportModelShow();
                hasDeviceIcon = true;
            }
        } else {
            // Any other cover id keeps the default image and reports type 3.
            modelShowInfoc.setModelShow((byte) 3);
            modelShowInfoc.reportModelShow();
        }

        return hasDeviceIcon;
    }

    /**
     * 设备图标是否不是默认样式
     */
    private boolean hasDeviceIcon() {
        return mDeviceIconType != 3;
    }

    /**
     * 设备页面显示默认设备图标时，请求刷新设备信息
     */
    private void requestUpdateDeviceInfoIfNeed() {
        // Called on the way to the device page and on activity resume. Only while the default icon
        // is showing does it ask the engine to refresh the device state, so an already loaded
        // device image does not trigger another request.
        if (!hasDeviceIcon()) {
            mEngineWrapper.refreshDeviceState();
        }
    }

    /**
     * Changes the running line to the stopping message; the flag is reset by the next state change
     * in setState.
     */
    public void setStopping() {
        mStopping = true;
        mRunningTextView.setText(R.string.str_warnning_msg_stopping);
    }
    
    /**
     * Sets the same flag as setStopping without touching the running text.
     */
    public void pureSetStoppingFlag() {
        mStopping = true;
    }

    /**
     * Last known progress percent of the running operation. setStartProgress, setRunningProgress
     * and startShowProgress write it. The argument-less startShowProgress and the transitions into
     * pause states read it, so a resumed or paused display starts from the same value.
     */
    int mCacheProgress = 0;

    /**
     * Only records the value; nothing is drawn until a transition calls startShowProgress.
     */
    public void setStartProgress(int progress) {
        mCacheProgress = progress;
    }
    
    /**
     * Wraps a bare code in a PageState so both overloads share one path; counts for a result state
     * then come from whatever that PageState constructor sets.
     */
    public void setState(int state) {
        setState(new PageState(state));
    }

    /**
     * A request for the state already shown is logged and ignored, so repeated calls change
     * nothing and counts are not updated.
     */
    public void setState(PageState state) {
        int newState = state.state;
        KLog.debug(KLog.KLogFeature.alone, "setState : curr " + mState + " , new "
                + newState);
        if (mState != newState) {
            // Recomputes the top and bottom animation values from current view sizes before any
            // transition uses them; toNormal and cacheToNormal depend on these values, which are 0
            // until the first state change.
            initAnimationConfig();
            mStopping = false;
            // Counts are taken only for result states; other states keep the previous counts.
            if (isOnResult(newState)) {
                mSuccessCount = state.successCount;
                mFailCount = state.failCount;
            }
            // The share button shows only for a successful backup or restore result; INVISIBLE
            // rather than GONE keeps its space in the layout.
            if (newState == MainTopView.MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS
                    || newState == MainTopView.MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS) {
                mBtnShare.setVisibility(View.VISIBLE);
            } else {
                mBtnShare.setVisibility(View.INVISIBLE);
            }

            // 是否从其他状态切换用户信息页
            if ((mState != MAIN_TOP_STATE_USERINFO) && (newState == MAIN_TOP_STATE_USERINFO)) {
                // 上报云空间展示
                reportCloudShow();
            }

            // Dispatch is on the old state, and each refresh method then switches on the new
            // state. A pair with no case in the chosen method leaves the views as they are, but
            // mState still moves to the new code.
            switch (mState) {
                case MAIN_TOP_STATE_DEVICE:
                    refreshDeviceState(newState);
                    break;

                case MAIN_TOP_STATE_RUNNING_RESTORE:
                case MAIN_TOP_STATE_RUNNING_BACKUP:
                    refreshRunningState(newState);
                    break;

                case MAIN_TOP_STATE_USERINFO:
                    refreshUserInfoState(newState);
                    break;
                case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
                case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
                case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
                    refreshBackupResultSuccess(newState);
                    break;

                case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
                case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
                case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
                    refreshRestoreResultSuccess(newState);
                    break;

                case MAIN_TOP_STATE_USERINFO_RESULT:
                    refreshUserInfoResultState(newState);
                    break;

                case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
                case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
                    refreshBackupPauseState(newState);
                    break;
                case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
                case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
                    refreshRestorePauseState(newState);
                    break;
            }
            // Assigned after the transition starts, so listeners that fire when animations end,
            // such as rotateToNext, see the new state.
            mState = newState;
        }
    }

    /**
     * Reports a tab-show event with code 58 each time the user-info page is entered from another
     * state.
     */
    private void reportCloudShow() {
        TabShowStats.reportTabShow(58);
    }

    /**
     * Leaving a restore pause; the smoothing animator, if any, is put in fast mode first.
     */
    private void refreshRestorePauseState(int newState) {
        if (mSmoothHelper != null) {
            mSmoothHelper.enableFastMode();
        }
        // Both running codes resume with the restore text, since this method is reached from
        // setState only when the old state was a restore pause.
        switch (newState) {
            case MAIN_TOP_STATE_RUNNING_RESTORE:
            case MAIN_TOP_STATE_RUNNING_BACKUP:
                pauseRestoreToRunning();
                break;
            default:
                refreshPauseState(newState);
                break;
        }
        
    }
    
    /**
     * Resumes a paused restore: hides the result icon, restarts the point animation and restarts
     * smooth progress from mCacheProgress. The icons stay where the pause transition left them, so
     * no slide runs here.
     */
    private void pauseRestoreToRunning() {
        mRunningTextView.setText(R.string.str_warnning_msg_restoring);
        mCloudIconView.setVisibility(View.GONE);
        refreshPointProgress(MAIN_TOP_STATE_RUNNING_RESTORE);
        startShowProgress();
    }

    /**
     * Leaving a backup pause. Only RUNNING_BACKUP resumes; any other new state, including
     * RUNNING_RESTORE, goes through the shared refreshPauseState.
     */
    private void refreshBackupPauseState(int newState) {
        if (mSmoothHelper != null) {
            mSmoothHelper.enableFastMode();
        }
        switch (newState) {
            case MAIN_TOP_STATE_RUNNING_BACKUP:
                pauseBackupToRunning();
                break;
            default:
                refreshPauseState(newState);
                break;
        }
    }

    /**
     * Backup counterpart of pauseRestoreToRunning, using the backing-up text.
     */
    private void pauseBackupToRunning() {
        mCloudIconView.setVisibility(View.GONE);
        mRunningTextView.setText(R.string.str_warnning_msg_backuping);
        refreshPointProgress(MAIN_TOP_STATE_RUNNING_BACKUP);
        startShowProgress();
    }

    /**
     * Point progress is set for the new state before the view transition. Going to the device page
     * uses the user-info-to-device path, which also resets all icons with toNormal; moves from one
     * pause state to another only change the running text.
     */
    private void refreshPauseState(int newState) {
        refreshPointProgress(newState);
        switch (newState) {
            case MAIN_TOP_STATE_DEVICE:
                userInfoToDevice();
                break;
            case MAIN_TOP_STATE_USERINFO:
                deviceToUserInfo();
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
                runningToBackupSuccess();
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
                runningToBackupFail();
                break;
            case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
                runningToRestoreSuccess();
                break;
            case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
                runningToRestoreFail();
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
                runningToBackupCancel();
                break;
            case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
                runningToRestoreCancel();
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
                toPausing();
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
                toPauseDone();
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
                toPausing();
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
                toPauseDone();
                break;

        }
    }

    /**
     * Only the text differs between pausing and paused; the point progress stays visible and
     * frozen from refreshPointProgress.
     */
    private void toPausing() {
        mRunningTextView.setText(R.string.async_mainprogress_text_pause_ing);
    }

    private void toPauseDone() {
        mRunningTextView.setText(R.string.async_mainprogress_text_pause_end);
    }

    public int getState() {
        return mState;
    }
    
    /**
     * Enters a backup pause from a non-running state, such as a result or the device page. Icons
     * and the cache layer are reset first and any smoothing animator is stopped, so the bar holds
     * still until the slide ends.
     */
    private void setBackupPauseState(boolean pause, final int progress) {
        toNormal();
        cacheToNormal();
        if (mSmoothHelper != null) {
            mSmoothHelper.stop();
        }
        // pause true selects the in-progress pause state, false the completed one.
        final int newState = pause ? MAIN_TOP_STATE_BACKUP_PAUSE_ING
                : MAIN_TOP_STATE_BACKUP_PAUSE_DONE;
        // Coming from outside the backup pause states, the device icon slides left and the user
        // icon leaves to the right, as for a running backup. Point progress and the bar start only
        // when the slide ends, so they appear with the icons in place.
        if (mState != MAIN_TOP_STATE_BACKUP_PAUSE_ING && mState != MAIN_TOP_STATE_BACKUP_PAUSE_DONE) {
            int resId = pause ? R.string.async_mainprogress_text_pause_ing
                    : R.string.async_mainprogress_text_pause_end;
            mRunningTextView.setText(resId);
            mCloudIconView.setVisibility(View.GONE);

            centerToLeft(mDeviceIconLayout, new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshPointProgress(newState);
                    startShowProgress(progress);
                }
            });
            outToRight(mCustomerIconLayout);
        } else {
            int resId = pause ? R.string.async_mainprogress_text_pause_ing
                    : R.string.async_mainprogress_text_pause_end;
            mRunningTextView.setText(resId);

            refreshPointProgress(newState);
        }
    }

    /**
     * Restore counterpart of setBackupPauseState: the user icon goes left and the device icon
     * leaves to the right.
     */
    private void setRestorePauseState(boolean pause, final int progress) {
        toNormal();// 点击暂停时，回到正常状态
        cacheToNormal();
        if (mSmoothHelper != null) {
            mSmoothHelper.stop();
        }
        final int newState = pause ? MAIN_TOP_STATE_RESTORE_PAUSE_ING
                : MAIN_TOP_STATE_RESTORE_PAUSE_DONE;
        if (mState != MAIN_TOP_STATE_RESTORE_PAUSE_ING && mState != MAIN_TOP_STATE_RESTORE_PAUSE_DONE) {
            int resId = pause ? R.string.async_mainprogress_text_pause_ing
                    : R.string.async_mainprogress_text_pause_end;
            mRunningTextView.setText(resId);
            mCloudIconView.setVisibility(View.GONE);

            centerToLeft(mCustomerIconLayout, new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshPointProgress(newState);
                    startShowProgress(progress);
                }
            });
            outToRight(mDeviceIconLayout);
        } else {
            int resId = pause ? R.string.async_mainprogress_text_pause_ing
                    : R.string.async_mainprogress_text_pause_end;
            mRunningTextView.setText(resId);

            refreshPointProgress(newState);
        }
    }
    
    /**
     * Leaving a restore result. Both running codes go through restoreResultToRunning, and the
     * pause codes reuse setRestorePauseState with mCacheProgress; the user-info result code has no
     * case here.
     */
    private void refreshRestoreResultSuccess(int newState) {
        switch (newState) {
            case MAIN_TOP_STATE_DEVICE:
                restoreResultToDevice();
                break;
            case MAIN_TOP_STATE_RUNNING_RESTORE:
            case MAIN_TOP_STATE_RUNNING_BACKUP:
                restoreResultToRunning();
                break;
            case MAIN_TOP_STATE_USERINFO:
                restoreResultToUserInfo();
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
                restoreResultToPausing();
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
                restoreResultToPauseDone();
                break;

        }
    }

    /**
     * Resets the icons and the cache layer, then reuses the user-info path to start a running
     * restore, whichever running code was requested.
     */
    private void restoreResultToRunning() {
        toNormal();
        cacheToNormal();
        userInfoToRunningRestore();
    }
    
    /**
     * Pause transitions from a result reuse the progress cached from the last run.
     */
    private void restoreResultToPausing() {
        setRestorePauseState(true, mCacheProgress);
    }
    
    private void restoreResultToPauseDone() {
        setRestorePauseState(false, mCacheProgress);
    }

    /**
     * When collapsed, the result icon is swapped for the user icon directly and the whole view
     * fades in. Otherwise the result icon flips out while the result text fades out and the device
     * text block fades in. Name and space texts are refreshed at once in both branches.
     */
    private void restoreResultToUserInfo() {
        toNormal();
        cacheToNormal();
        mDeviceIconLayout.setVisibility(View.INVISIBLE);

        if (mIsInTop) {
            mCloudIconView.setVisibility(View.INVISIBLE);
            mCustomerIconLayout.setVisibility(View.VISIBLE);
            mOperateResultLayout.setVisibility(View.GONE);
            mAlphaDeviceLayout.setVisibility(View.VISIBLE);
            alphaShow();

            refreshDisplayName(MAIN_TOP_STATE_USERINFO);
            refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO);
        } else {
            rotateIcon(mCloudIconView, mCustomerIconLayout);
            alphaView(mOperateResultLayout, mAlphaDeviceLayout);
            refreshDisplayName(MAIN_TOP_STATE_USERINFO);
            refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO);
        }
    }

    /**
     * Device counterpart of restoreResultToUserInfo. It also asks for a device refresh when only
     * the default icon shows, and draws local storage instead of cloud space.
     */
    private void restoreResultToDevice() {
        requestUpdateDeviceInfoIfNeed();
        toNormal();
        cacheToNormal();
        mCustomerIconLayout.setVisibility(View.INVISIBLE);

        if (mIsInTop) {
            mCloudIconView.setVisibility(View.INVISIBLE);
            mDeviceIconLayout.setVisibility(View.VISIBLE);
            mOperateResultLayout.setVisibility(View.GONE);
            mAlphaDeviceLayout.setVisibility(View.VISIBLE);
            alphaShow();

            refreshDisplayName(MAIN_TOP_STATE_DEVICE);
            refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
        } else {
            rotateIcon(mCloudIconView, mDeviceIconLayout);
            alphaView(mOperateResultLayout, mAlphaDeviceLayout);
            refreshDisplayName(MAIN_TOP_STATE_DEVICE);
            refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
        }
    }

    /**
     * From the user-info result page, only the move to the device page has a transition.
     */
    private void refreshUserInfoResultState(int newState) {
        switch (newState) {
            case MAIN_TOP_STATE_DEVICE:
                userInfoToDevice();
                break;

        }
    }

    /**
     * 处于顶部的用户信息页时，截图并播放下移退出动画
     */
    @Override
    public void startHideLayoutAnim(final FrameLayout topContainerLayoutPart02) {
        // Runs only while collapsed on one of the two user-info pages; in any other case the
        // method returns without changes.
        if (mIsInTop) {
            if (mState == MAIN_TOP_STATE_USERINFO || mState == MAIN_TOP_STATE_USERINFO_RESULT) {
                // The capture is scaled to the small layout's height at the scale layout's width,
                // so the snapshot matches the collapsed panel's size.
                int smallViewHeight = mSmallUserInfoLayout.getHeight();
                Bitmap bitmap = null;
                try{
                    // Running out of memory during the capture is caught and leaves bitmap null;
                    // then no exit animation plays and the view stays as it was.
                    bitmap = ViewBackgroundUtils.captureScaled(
                            mCustomerIconScaleLayout,
                            mCustomerIconScaleLayout.getWidth(),
                           smallViewHeight);
                }catch(OutOfMemoryError e){
                    
                }

                if (bitmap != null) {
                    toNormal();
                    // The container gets only the snapshot image while this view is set GONE. The
                    // snapshot then slides down, and the container is hidden when the animation
                    // ends. cacheToNormal makes this view visible again on a later transition.
                    topContainerLayoutPart02.removeAllViews();
                    topContainerLayoutPart02.setVisibility(View.VISIBLE);
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageBitmap(bitmap);
                    setVisibility(View.GONE);
                    topContainerLayoutPart02.addView(imageView);

                    Animation animation = AnimationUtils.loadAnimation(mContext,
                            R.anim.translate_to_bottom_out);
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topContainerLayoutPart02.setVisibility(View.GONE);
                        }
                    });
                    topContainerLayoutPart02.startAnimation(animation);
                }
            }
        }
    }

    /**
     * After a success the bar stays at 100 and the cache is not touched. Otherwise the value is
     * drawn and truncated into mCacheProgress; for example, 42.7 becomes 42.
     */
    public void setRunningProgress(float progress) {
        if(mSuccess) {
            mRunningProgressBar.setProgress(100.0f);
        } else {
            mRunningProgressBar.setProgress(progress);
            mCacheProgress = (int) progress;
        }
    }

    /**
     * Returns the truncated cached percent, not the animated bar value.
     */
    public int getCurrentProgress() {
        return mCacheProgress;
    }

    /**
     * Shared interpolators; the accelerate-decelerate one is applied when collapsing to the top.
     */
    private DecelerateInterpolator mDecelerator = new DecelerateInterpolator();
    private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Total collapse time in milliseconds; 300 gives a 180 ms scale-and-fade part and a 120 ms
     * slide part.
     */
    final static int HIDE_TOP_ALPHA_ANIMATION_DURLATION = 300;
    final static int SHOW_TOP_ALPHA_ANIMATION_DURLATION = 600;
    /**
     * Animation endpoints: bottom is the full-size resting position, top the collapsed one. All
     * stay 0 until initAnimationConfig runs on the first state change.
     */
    private float mBottomScale = 0.0f;
    private float mTopScale = 0.0f;
    private float mTopY = 0.0f;
    private float mBottomY = 0.0f;
    private float mTopX = 0.0f;
    private float mBottomX = 0.0f;
    private float mTopAlpha = 0.0f;
    private float mBottomAlpha = 0.0f;
    private float mTopYContent = 0.0f;
    private float mBottomYContent = 0.0f;
    
    /**
     * 初始化开始参数
     */
    private void initAnimationConfig() {

        // Bottom values are the identity: scale 1, no offset, full alpha.
        mBottomScale = 1.0f;
        // Screens of 320 by 480 or 240 by 320 shrink the icon to 0.6 instead of 0.45, leaving it
        // larger on small displays.
        boolean isVoga3 = DensityUtils.isDeviceSize(mContext, 320, 480);
        boolean isClone = DensityUtils.isDeviceSize(mContext, 240, 320);
        if (isVoga3 || isClone) { // 低分辨率0.6倍
            mTopScale = 0.6f;
        } else {
            mTopScale = 0.45f;
        }
        // Raises the icon by half the height it loses when scaled; with a 200 px cache layout and
        // scale 0.45 this is -(200 * 0.55 / 2) = -55 px.
        mTopY = -(mIconCacheViewLayout.getHeight() * (1 - mTopScale) / 2.0f);
        
        mBottomY =  0.0f;
        // Moves the icon left by half the centre layout width less a third of the icon width; for
        // 600 px and 300 px that is -(300 - 100) = -200 px.
        mTopX = - (mCenterIconLayout.getWidth() / 2.0f - mIconCacheViewLayout.getWidth() / (float)3.0f) ;
        mBottomX =  0.0f;
        mTopAlpha = 0.0f;
        mBottomAlpha = 1.0f;
        
        mBottomYContent =  0.0f;
        // The content block moves up by the scaled icon height, -(200 * 0.45) = -90 px in the same
        // example, while it fades to alpha 0.
        mTopYContent = mBottomYContent - mIconCacheViewLayout.getHeight() * mTopScale;
    }

    /**
     * Puts the panel in its resting layout. It clears running icon animations, applies the bottom
     * scale, offset and alpha through ViewHelper, and sets baseline visibility: result icon
     * hidden, result text gone, running block gone. Callers then hide or show individual icons.
     */
    public void toNormal() {
        mDeviceIconLayout.clearAnimation();
        mCloudIconView.clearAnimation();
        mCustomerIconLayout.clearAnimation();
        ViewHelper.setScaleX(mDeviceIconLayout, mBottomScale);
        ViewHelper.setScaleY(mDeviceIconLayout, mBottomScale);
        ViewHelper.setScaleX(mCustomerIconLayout, mBottomScale);
        ViewHelper.setScaleY(mCustomerIconLayout, mBottomScale);
        ViewHelper.setScaleX(mUserInfoContentLayout, mBottomScale);
        ViewHelper.setScaleY(mUserInfoContentLayout, mBottomScale);
        ViewHelper.setTranslationY(mUserInfoContentLayout, mBottomYContent);
        ViewHelper.setAlpha(mUserInfoContentLayout, mBottomAlpha);

        // Animations are cleared again after the property resets, now also on the content layout,
        // so no fill-after transform stays on top of the new values.
        mDeviceIconLayout.clearAnimation();
        mCustomerIconLayout.clearAnimation();
        mUserInfoContentLayout.clearAnimation();

        mUserInfoContentLayout.setVisibility(View.VISIBLE);
        mCenterIconLayout.setVisibility(View.VISIBLE);
        mDeviceIconLayout.setVisibility(View.VISIBLE);
        mCustomerIconLayout.setVisibility(View.VISIBLE);        
        mCloudIconView.setVisibility(View.INVISIBLE);
        mOperateResultLayout.setVisibility(View.GONE);
        mAlphaDeviceLayout.setVisibility(View.VISIBLE);
        mAlphaRunningLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the captured icon layer to full size at its origin and hides it. It also makes this
     * whole view visible again after startHideLayoutAnim hid it.
     */
    public void cacheToNormal() {
        this.setVisibility(View.VISIBLE);
        ViewHelper.setScaleX(mIconCacheViewLayout, mBottomScale);
        ViewHelper.setScaleY(mIconCacheViewLayout, mBottomScale);
        ViewHelper.setTranslationY(mIconCacheViewLayout, mBottomY);
        ViewHelper.setTranslationX(mIconCacheViewLayout, mBottomX);
        mIconCacheViewLayout.clearAnimation();
        mIconCacheViewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * In a result state nothing animates when collapsing or expanding; onTopEnd then only fixes
     * visibility.
     */
    @Override
    public void onTopBegin(final boolean isTop) {
        if (isOnResultTopBegin(isTop)) {
            return;
        }

        /*---------------准备动画资源----------------*/
        onTopBeginPerpare(isTop);

        /*---------------开始动画资源-----------------*/
        startTopBeginAnimation(isTop);
    }

    /**
     * Collapsing runs from bottom to top values and expanding swaps every pair. The two parts are
     * staggered so the slide follows the scale and fade when collapsing and comes first when
     * expanding.
     */
    private void startTopBeginAnimation(boolean isTop) {
        Interpolator interpolator = mAccelerateDecelerateInterpolator;
        float startScale = mBottomScale;
        float endScale = mTopScale;
        float startY = mBottomYContent;
        float endY = mTopYContent;
        float startIconY = mBottomY;
        float endIconY = mTopY;
        float startX = mBottomX;
        float endX = mTopX;
        float startAlpha = mBottomAlpha;
        float endAlpha = mTopAlpha;
        if (!isTop) {
            interpolator = mDecelerator;
            startScale = mTopScale;
            endScale = mBottomScale;
            startY = mTopYContent;
            endY = mBottomYContent;
            startIconY = mTopY;
            endIconY = mBottomY;
            startX = mTopX;
            endX = mBottomX;
            startAlpha = mTopAlpha;
            endAlpha = mBottomAlpha;
        }
        AnimatorSet animator1 = buildOnTopBeginAnimatorPart1(startScale, endScale, startIconY, endIconY, startY, endY, startAlpha, endAlpha);
        ObjectAnimator animator2 = buildOnTopBeginAnimatorPart2(startX, endX);
        
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's 300 ms duration is set before the parts are added; the stagger below uses each
        // part's own duration read at build time.
        animatorSet.setDuration(HIDE_TOP_ALPHA_ANIMATION_DURLATION);
        // The chosen interpolator is applied to the set only when collapsing.
        if(isTop) {
            animatorSet.setInterpolator(interpolator);
            animator2.setStartDelay(animator1.getDuration());
        } else {
            // When expanding, the scale and fade part waits for the 120 ms slide.
            animator1.setStartDelay(animator2.getDuration());
        }
        animatorSet.playTogether(animator1, animator2);
        addOnTopBeginAnimatiorListener(animatorSet, isTop);
        animatorSet.start();
        
    }

    /**
     * Slides the captured icon layer horizontally for two fifths of the collapse time, 120 ms.
     */
    private ObjectAnimator buildOnTopBeginAnimatorPart2(float startX, float endX) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mIconCacheViewLayout, "translationX", startX, endX);
        animatorX.setDuration(HIDE_TOP_ALPHA_ANIMATION_DURLATION * 2 / 5);
        return animatorX;
    }

    /**
     * Scales and raises the captured icon layer and the content block together while the content
     * fades, for three fifths of the collapse time, 180 ms. The icon layer uses the icon Y values
     * and the content block the content Y values.
     */
    private AnimatorSet buildOnTopBeginAnimatorPart1(float startScale, float endScale, float startIconY, float endIconY, float startY, float endY, float startAlpha, float endAlpha) {
        ObjectAnimator animatorscaleX1 = ObjectAnimator.ofFloat(mIconCacheViewLayout, "scaleX", startScale, endScale);
        ObjectAnimator animatorscaleY1 = ObjectAnimator.ofFloat(mIconCacheViewLayout, "scaleY", startScale, endScale);
        ObjectAnimator animatorscaleY2 = ObjectAnimator.ofFloat(mIconCacheViewLayout, "translationY", startIconY, endIconY);
        ObjectAnimator animatorscaleXContent = ObjectAnimator.ofFloat(mUserInfoContentLayout, "scaleX", startScale, endScale);
        ObjectAnimator animatorscaleYContent = ObjectAnimator.ofFloat(mUserInfoContentLayout, "scaleY", startScale, endScale);
        ObjectAnimator animatorscaleContentY = ObjectAnimator.ofFloat(mUserInfoContentLayout, "translationY", startY, endY);
        ObjectAnimator animatorscaleContentAlpha = ObjectAnimator.ofFloat(mUserInfoContentLayout, "alpha", startAlpha, endAlpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorscaleX1, animatorscaleY1, animatorscaleY2, 
                animatorscaleXContent, animatorscaleYContent, animatorscaleContentY, animatorscaleContentAlpha);
        animatorSet.setDuration(HIDE_TOP_ALPHA_ANIMATION_DURLATION * 3 / 5);
        return animatorSet;
    }

    /**
     * The end listener is added only when nineoldandroids reports through
     * AnimatorProxy.NEEDS_PROXY that it emulates view properties; toTopEnd3_0 then hides the icon
     * layer once an expand finishes.
     */
    private void addOnTopBeginAnimatiorListener(AnimatorSet animatorSet, final boolean isTop) {
        if(AnimatorProxy.NEEDS_PROXY) {
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    toTopEnd3_0(isTop);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
                
            });
        }
    }

    /**
     * Result states skip the top animation in either direction; isTop does not affect the answer.
     */
    private boolean isOnResultTopBegin(boolean isTop) {
        return isOnResult();
    }

    /**
     * Hides the live icons and shows a bitmap of the current centre icon in mIconCacheView
     * instead, so one image can be scaled and moved. User info captures the user icon layout and
     * result states the result icon; other states keep whatever bitmap was set before.
     */
    private void onTopBeginPerpare(boolean isTop) {
        /*---------------准备动画资源----------------*/
        mSmallUserInfoLayout.clearAnimation();
        mCustomerIconLayout.clearAnimation();
        mCloudIconView.clearAnimation();
        mCenterIconLayout.setVisibility(View.INVISIBLE);
        mSmallUserInfoLayout.setVisibility(View.INVISIBLE);
        mCustomerIconLayout.setVisibility(View.INVISIBLE);
        mCloudIconView.setVisibility(View.INVISIBLE);
        Bitmap bitmap = null;
        switch (mState) {
            case MAIN_TOP_STATE_USERINFO:             
                    bitmap = ViewBackgroundUtils.captureView(mCustomerIconLayout);                  
                    mIconCacheView.setImageBitmap(bitmap);
                    break;
            case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
            case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
            case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
            case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
            case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
            case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
                    bitmap = ViewBackgroundUtils.captureViewBitmap(mCloudIconView);
                    mIconCacheView.setImageBitmap(bitmap);
                    break;
            default:
                    break;
        }
        // The cache layer is made visible only when collapsing; expanding animates the layer as it
        // is.
        if (isTop) {
            mIconCacheViewLayout.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Hides the icon layer after an expand; after a collapse it stays in place as the collapsed
     * icon.
     */
    final void toTopEnd3_0(final boolean isTop){
        if(!isTop){
            mIconCacheViewLayout.clearAnimation();
            mIconCacheViewLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when the collapse or expand movement finishes. Result states only reset visibility.
     * Otherwise collapsing hides the full block and fades in the small one-line layout, and
     * mIsInTop is updated last.
     */
    @Override
    public void onTopEnd(boolean isTop) {
        if (isOnResultTopEnd(isTop)) {
            mIsInTop = isTop;
            return;
        }

        /*---------------开始动画资源-----------------*/
        if (isTop) {
            mCenterIconLayout.setVisibility(View.INVISIBLE);
            mUserInfoContentLayout.setVisibility(View.GONE);
            // The fade-in runs only when the small layout was not already showing, so a repeated
            // top event does not replay it.
            if (mSmallUserInfoLayout.getVisibility() != View.VISIBLE) {
                mSmallUserInfoLayout.setVisibility(View.VISIBLE);
                Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_0_to_1);                
                mSmallUserInfoLayout.startAnimation(alphaAnim);
            }
        }
        // Called in both directions but acts only when expanding.
        resetVisibilityOnTop(isTop);
        mIsInTop = isTop;
    }

    private boolean isOnResultTopEnd(boolean isTop) {
        boolean result = false;
        if (isOnResult()) {
            result = true;
            resetVisibilityOnTop(isTop);
        }
        return result;
    }

    /**
     * When expanding, restores the live icon for the current state, shows the centre and content
     * blocks, and hides the cache layer and the small layout; collapsing leaves views unchanged
     * here.
     */
    private void resetVisibilityOnTop(boolean isTop) {
        if (!isTop) {
            switch (mState) {
                case MAIN_TOP_STATE_USERINFO:
                    mCustomerIconLayout.setVisibility(View.VISIBLE);
                    break;
                case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
                case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
                case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
                case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
                case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
                case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
                    mCloudIconView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            mCenterIconLayout.setVisibility(View.VISIBLE);
            mIconCacheViewLayout.clearAnimation();
            mIconCacheViewLayout.setVisibility(View.INVISIBLE);
            mSmallUserInfoLayout.setVisibility(View.INVISIBLE);
            mUserInfoContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers the six success, fail and cancel codes for backup and restore; pause and running
     * codes are not results.
     */
    private boolean isOnResult(int state) {
        return (state == MAIN_TOP_STATE_BACKUP_RESULT_FAIL
                || state == MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS
                || state == MAIN_TOP_STATE_RESTORE_RESULT_FAIL
                || state == MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS
                || state == MAIN_TOP_STATE_RESTORE_RESULT_CANCEL 
                || state == MAIN_TOP_STATE_BACKUP_RESULT_CANCEL);
    }

    private boolean isOnResult() {
        return isOnResult(mState);
    }

    /**
     * Resets to expanded bookkeeping when the owning view switches, hiding the small layout and
     * the cache layer without animation.
     */
    @Override
    public void swithViewEnd() {
        mIsInTop = false;
        mSmallUserInfoLayout.setVisibility(View.INVISIBLE);
        mIconCacheViewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the context and takes the engine client and user info singletons; mLastUsedSpace
     * starts from the persisted figure.
     */
    private void initData(Context context) {
        mContext = context;
        mEngineWrapper = BackupEngineClient.getInstance();
        mUserInfo = UserInfo.getInstance(getContext());
        mLastUsedSpace = BackupSettings.getInstance(mContext).getLastUsedSpaceSize();
    }

    /**
     * Inflates the layout into this view, binds the children and then draws the initial device
     * page: phone name, local storage, stopped point progress, device image and add-space texts.
     * mOnClickListener and mHandler are field initializers, which Java runs before the constructor
     * body, so both are set when used here.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_main_top, this);
        // 操作结果
        mOperateResultLayout = (View) findViewById(R.id.ll_main_top_operate_result_detail_layout);
        mOperateResultTextView1 = (TextView) findViewById(R.id.tv_main_top_operate_result_text_1);
        // 分享按钮
        mBtnShare = (View)findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mOnClickListener);

        mOperateResultTextView2 = (TextView) findViewById(R.id.tv_main_top_operate_result_text_2);
        // 底部空间信息
        mCloudSpaceNormalLayout = (View) findViewById(R.id.rl_cloud_space_bottom_normal_layout);
        // 底部空间信息-结果
        mCloudSpaceResultLayout = (View) findViewById(R.id.ll_cloud_space_bottom_result_layout);
        // 设备图标
        mDeviceIconLayout = (View) findViewById(R.id.rl_user_info_icon_device_layout);
        // 用户信息
        mUserInfoContentLayout = (View) findViewById(R.id.fl_user_info_content_layout);
        // 顶区图标
        mCustomerIconScaleLayout = (View) findViewById(R.id.fl_user_info_result_small_layout);
        // 扩展布局
        mSmallUserInfoLayout = (View) findViewById(R.id.ll_user_info_small_layout);
        // 用户图标
        mCustomerIconLayout = (View) findViewById(R.id.rl_user_info_icon_customer_layout);
        // 图标
        mCenterIconLayout = (View)findViewById(R.id.ll_main_top_user_info_icon_layout);
        // 图标
        mSmallIconView1 = (ImageView) findViewById(R.id.iv_user_info_small_ic_1);
        // 图标
        mSmallIconView2 = (ImageView) findViewById(R.id.iv_user_info_small_ic_2);
        mSmallTextView1 = (TextView) findViewById(R.id.tv_user_info_small_text_1);
        mSmallTextView2 = (TextView) findViewById(R.id.tv_user_info_small_text_2);
        mSmallSubscription = (ImageView) findViewById(R.id.small_top_subscription);
        // 过渡画面
        mIconCacheViewLayout = (View) findViewById(R.id.nfl_user_info_icon_cloud_scale_layout);
        mIconCacheView = (ImageView) findViewById(R.id.iv_user_info_icon_cloud_scale);
        mCloudSpaceResultTextView = (TextView) findViewById(R.id.tv_cloud_space_result);

        mDeviceIconView = (ImageView) findViewById(R.id.iv_user_info_icon_device);       
        mDeviceIconView.setOnClickListener(mOnClickListener);
        
        mCloudAddSpaceLayout = (RelativeLayout) findViewById(R.id.cloud_add_space_layout);
        mCloudAddSpaceTextView = (TextView) findViewById(R.id.tv_cloud_add_space);

        // Both add-space texts keep their current paint flags and add underlining.
        int flags = mCloudAddSpaceTextView.getPaintFlags(); //获取该TextView的画笔实例的 Flag
        mCloudAddSpaceTextView.getPaint().setFlags(flags | Paint.UNDERLINE_TEXT_FLAG); // +下划线

        mCloudSmallAddSpaceTextView = (TextView) findViewById(R.id.tv_cloud_small_add_space);
        mCloudSmallAddSpaceTextView.getPaint().setFlags(mCloudSmallAddSpaceTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // +下划线

        mCloudAddSpaceTextView.setOnClickListener(mOnClickListener);
        mCloudSmallAddSpaceTextView.setOnClickListener(mOnClickListener);
        
        mDeviceIconShellView = (ImageView) findViewById(R.id.iv_user_info_icon_device_shell);
        mDeviceIconShadowView = findViewById(R.id.iv_user_info_icon_device_shadow);
        mDeviceIconLogoView = (ImageView) findViewById(R.id.iv_user_info_icon_device_logo);
        mDisplayNameTextView = (TextView) findViewById(R.id.tv_user_info_device_name_text_view);

        mSubscriptionIconView = (ImageView) findViewById(R.id.main_top_subscription);
        mCustomerIconView = (ImageView) findViewById(R.id.iv_user_info_icon_customer);
        mCustomerIconView.setOnClickListener(mOnClickListener);
        mCustomerTypeIconView = (ImageView) findViewById(R.id.iv_user_info_small_icon);
        // The user icon starts hidden because the device page is the initial state.
        mCustomerIconLayout.setVisibility(View.INVISIBLE);
        // 初始化用户头像
        refreshUserIcon();
        // 初始化空间布局
        mCloudSpaceLeftTextView = (TextView) findViewById(R.id.tv_user_info_left_text_view);      
        mPointProgress = (PointProgress) findViewById(R.id.point_progress_user_info_running);
        // Point progress and the running block start hidden; refreshPointProgress and the running
        // transitions show them.
        mPointProgress.setVisibility(View.GONE);
        mCmProgressBar = (CMProgressBar) findViewById(R.id.main_top_cm_progress_bar);
        
        // 上半顶部Alpha动画布局
        mAlphaDeviceLayout = (LinearLayout) findViewById(R.id.ll_main_top_alpha_device_layout);
        mAlphaRunningLayout = (LinearLayout) findViewById(R.id.ll_main_top_alpha_running_layout);
        mAlphaRunningLayout.setVisibility(View.GONE);

        mRunningProgressBar = (RunningProgressBar) findViewById(R.id.main_top_running_progress_bar);

        mRunningTextView = (TextView) findViewById(R.id.tv_user_info_running_text_view);
        mCloudIconView = (ImageView) findViewById(R.id.iv_user_info_icon_cloud);
        mScaleSmallAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_small_main_top_icon);
        mScaleNormalAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_normal_main_top_icon);
        
        mUserInfoLayout = (View) findViewById(R.id.ll_user_info_layout);
        mUserInfoLayout.setVisibility(VISIBLE);
        // The display name falls back to the device name when the engine has none; see
        // getPhoneModel.
        mDisplayNameTextView.setText(getPhoneModel());
        // The initial page is the device page, so local storage is drawn rather than cloud space.
        refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
        // 初始化点状进度
        refreshPointProgress(MAIN_TOP_STATE_DEVICE);

        CloudSpaceInfo spaceInfo = new CloudSpaceInfo();
        // When the engine fills the info (returns 0), the last-used figure read from
        // BackupSettings is replaced by the info's used space.
        if (mEngineWrapper.fillCloudSpaceInfo(spaceInfo) == 0) {
            mLastUsedSpace = spaceInfo.getUsedSpace();
        }
        refreshDeviceIcon();
        refreshAddSpaceText();
        // The cache layer starts hidden; onTopBeginPerpare shows it during a collapse.
        mIconCacheViewLayout.setVisibility(View.INVISIBLE);
        // Created last, after the handler exists, so every ProgressAnimator built in
        // startShowProgress shares one delegate.
        mSmoothDelegate = new CategoryProgress(mHandler);
    }

    /**
     * Receiver created by registerUserInfoChangeReceiver; it stays null until that method runs.
     */
    private BroadcastReceiver mUserInfoChangeReceiver;
    /**
     * Message bindings returned by CloudMsgViewHelper for the small and full add-space texts.
     */
    CloudMsgInfo mFaceSmallViewCloudMsgInfo = null;
    CloudMsgInfo mFaceViewCloudMsgInfo = null;
    
    
    /**
     * Binds the two add-space texts to cloud messages with ids 3 and 4, each with the same
     * fallback string resource, and keeps the returned bindings.
     */
    private void refreshAddSpaceText() {
        mFaceViewCloudMsgInfo = CloudMsgViewHelper.bindCloudMessage(mCloudAddSpaceTextView, 3,
                R.string.main_drawer_expand_space_r1);
        
        mFaceSmallViewCloudMsgInfo = CloudMsgViewHelper.bindCloudMessage(mCloudSmallAddSpaceTextView, 4,
                R.string.main_drawer_expand_space_r1);
    }
    

    /**
     * Running states show and animate the dots, pause states keep them visible but still, and
     * every other state stops and hides them.
     */
    final void refreshPointProgress(int newState) {
        switch (newState) {
            case MAIN_TOP_STATE_RUNNING_BACKUP:
            case MAIN_TOP_STATE_RUNNING_RESTORE:
                mPointProgress.setVisibility(View.VISIBLE);
                mPointProgress.startShowAnimation();
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
            case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
            case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
            case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
                mPointProgress.setVisibility(View.VISIBLE);
                mPointProgress.stopAnimation();
                break;
            default:
                mPointProgress.stopAnimation();
                mPointProgress.setVisibility(View.GONE);
                break;
        }

    }
    
    /**
     * Names change only while the user-info page is shown, so the phone name on the device page is
     * left alone; the avatar is refreshed in every state.
     */
    private void refreshUserView() {
        if (mState == MAIN_TOP_STATE_USERINFO) {
            mDisplayNameTextView.setText(mUserInfo.getDisplayName());
            mSmallTextView1.setText(mUserInfo.getDisplayName());
        }
        refreshUserIcon();
    }

    /**
     * Leaving a backup result. Both running codes start a running backup through
     * backupResultToRunning; the restore pause codes have no case here.
     */
    private void refreshBackupResultSuccess(int newState) {
        switch (newState) {
            case MAIN_TOP_STATE_DEVICE:
                backupResultToDevice();
                break;
            case MAIN_TOP_STATE_RUNNING_RESTORE:
            case MAIN_TOP_STATE_RUNNING_BACKUP:
                backupResultToRunning();
                break;
            case MAIN_TOP_STATE_USERINFO:
                backupResultToUserInfo();
                break;
            case MAIN_TOP_STATE_USERINFO_RESULT:
                backupResultToUserInfoResult();
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
                backupResultToBackupPausing();
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
                backupResultToBackupPauseDone();
                break;
        }
    }
    
    /**
     * Resets the icons first because the result flip may have left the result icon visible and the
     * other icons transformed.
     */
    private void backupResultToRunning() {
        toNormal();
        cacheToNormal();
        deviceToRunningBackup();
    }
    
    /**
     * Pause transitions from a backup result reuse setBackupPauseState with the progress cached
     * from the last run.
     */
    private void backupResultToBackupPausing() {
        setBackupPauseState(true, mCacheProgress);
    }
    
    private void backupResultToBackupPauseDone() {
        setBackupPauseState(false, mCacheProgress);
    }

    /**
     * Same as backupResultToUserInfo, but the space area is drawn in result mode, which shows the
     * space this operation used and then stores the new used total.
     */
    private void backupResultToUserInfoResult() {
        toNormal();
        cacheToNormal();
        mDeviceIconLayout.setVisibility(View.INVISIBLE);

        if (mIsInTop) {
            mCloudIconView.setVisibility(View.INVISIBLE);
            mCustomerIconLayout.setVisibility(View.VISIBLE);
            mOperateResultLayout.setVisibility(View.GONE);
            mAlphaDeviceLayout.setVisibility(View.VISIBLE);
            alphaShow();
            refreshDisplayName(MAIN_TOP_STATE_USERINFO_RESULT);
            refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO_RESULT);
        } else {
            rotateIcon(mCloudIconView, mCustomerIconLayout);
            alphaView(mOperateResultLayout, mAlphaDeviceLayout);
            refreshDisplayName(MAIN_TOP_STATE_USERINFO_RESULT);
            refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO_RESULT);
        }
    }
    
    /**
     * Fades the whole view from 0 to 1; the collapsed branches use it instead of the icon flip.
     */
    private void alphaShow(){
        Animation refreshAnimation = AnimationUtils
                .loadAnimation(mContext, R.anim.alpha_0_to_1);
        startAnimation(refreshAnimation);
    }

    /**
     * Mirrors restoreResultToUserInfo for a backup result.
     */
    private void backupResultToUserInfo() {
        toNormal();
        cacheToNormal();
        mDeviceIconLayout.setVisibility(View.INVISIBLE);

        if (mIsInTop) {
            mCloudIconView.setVisibility(View.INVISIBLE);
            mCustomerIconLayout.setVisibility(View.VISIBLE);
            mOperateResultLayout.setVisibility(View.GONE);
            mAlphaDeviceLayout.setVisibility(View.VISIBLE);
            alphaShow();
            refreshDisplayName(MAIN_TOP_STATE_USERINFO);
            refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO);
        } else {
            rotateIcon(mCloudIconView, mCustomerIconLayout);
            alphaView(mOperateResultLayout, mAlphaDeviceLayout);
            refreshDisplayName(MAIN_TOP_STATE_USERINFO);
            refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO);
        }
    }

    /**
     * Mirrors restoreResultToDevice for a backup result; here the result icon is hidden before the
     * branch instead of inside it.
     */
    private void backupResultToDevice() {
        requestUpdateDeviceInfoIfNeed();
        toNormal();
        cacheToNormal();
        mCustomerIconLayout.setVisibility(View.INVISIBLE);
        // Hidden in both branches before any flip starts.
        mCloudIconView.setVisibility(View.INVISIBLE);
        if (mIsInTop) {
            mDeviceIconLayout.setVisibility(View.VISIBLE);
            mOperateResultLayout.setVisibility(View.GONE);
            mAlphaDeviceLayout.setVisibility(View.VISIBLE);
            alphaShow();
            refreshDisplayName(MAIN_TOP_STATE_DEVICE);
            refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
        } else {
            rotateIcon(mCloudIconView, mDeviceIconLayout);
            alphaView(mOperateResultLayout, mAlphaDeviceLayout);
            refreshDisplayName(MAIN_TOP_STATE_DEVICE);
            refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
        }
    }

    /**
     * Leaving the user-info page. The parameter, named mState, holds the new state and hides the
     * field inside this method. Result states hide the running block and cross-fade the device
     * text block out and the result text in before the icon flip.
     */
    private void refreshUserInfoState(int mState) {
        switch (mState) {
            case MAIN_TOP_STATE_DEVICE:
                refreshPointProgress(MAIN_TOP_STATE_DEVICE);
                userInfoToDevice();
                break;
            case MAIN_TOP_STATE_RUNNING_BACKUP:
                userInfoToRunningBackup();
                break;
            case MAIN_TOP_STATE_USERINFO:
                refreshPointProgress(MAIN_TOP_STATE_USERINFO);
                deviceToUserInfo();
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
                mAlphaRunningLayout.setVisibility(View.GONE);
                alphaView(mAlphaDeviceLayout, mOperateResultLayout);
                userInfoToBackupSuccess();
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
                mAlphaRunningLayout.setVisibility(View.GONE);
                alphaView(mAlphaDeviceLayout, mOperateResultLayout);
                userInfoToBackupFail();
                break;
            case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
                mAlphaRunningLayout.setVisibility(View.GONE);
                alphaView(mAlphaDeviceLayout, mOperateResultLayout);
                userInfoToRestoreSuccess();
                break;
            case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
                mAlphaRunningLayout.setVisibility(View.GONE);
                alphaView(mAlphaDeviceLayout, mOperateResultLayout);
                userInfoToRestoreFail();
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
                mAlphaRunningLayout.setVisibility(View.GONE);
                alphaView(mAlphaDeviceLayout, mOperateResultLayout);
                userInfoToBackupCancel();           
                break;
            case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
                mAlphaRunningLayout.setVisibility(View.GONE);
                alphaView(mAlphaDeviceLayout, mOperateResultLayout);
                userInfoToRestoreCancel();
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
                setBackupPauseState(true, mCacheProgress);
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
                setBackupPauseState(false, mCacheProgress);
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
                setRestorePauseState(true, mCacheProgress);
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
                setRestorePauseState(false, mCacheProgress);
                break;
            case MAIN_TOP_STATE_RUNNING_RESTORE:
                userInfoToRunningRestore();
                break;
        }
    }

    /**
     * Starts a backup from the user page. The device icon shrinks and slides left while the user
     * icon leaves to the right, and smooth progress starts from mCacheProgress at once rather than
     * after the slide.
     */
    private void userInfoToRunningBackup() {
        mRunningTextView.setText(R.string.str_warnning_msg_backuping);
        mCloudIconView.setVisibility(View.GONE);
        centerToLeft(mDeviceIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                
                
            }
        });
        outToRight(mCustomerIconLayout);
        startShowProgress();
    }
    
    /**
     * Fills the result texts with the restore-done title and a detail line from mSuccessCount,
     * then flips the user icon out; rotateToNext brings in the result icon because mState is the
     * result state by then.
     */
    private void userInfoToRestoreSuccess() {
        String finalMsg = mContext.getString(R.string.str_restore_done);
        String sdTip1 = initText(mSuccessCount, R.string.str_restore_done_detail_1, R.string.str_restore_done_detail_2);
        mCloudIconView.setImageResource(R.drawable.ic_restore_success);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip1);
        rotateIcon(mCustomerIconLayout, mCloudIconView);
        refreshSmallInfoLayout(finalMsg, sdTip1);
    }

    /**
     * Restore failure from the user page; the detail line uses mFailCount.
     */
    private void userInfoToRestoreFail() {
        String finalMsg = mContext.getString(R.string.str_restore_fail);
        String sdTip2 = initText(mFailCount, R.string.str_restore_fail_detail_1, R.string.str_restore_fail_detail_2);
        mCloudIconView.setImageResource(R.drawable.ic_restore_fail);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip2);
        rotateIcon(mCustomerIconLayout, mCloudIconView);
        refreshSmallInfoLayout(finalMsg, sdTip2);

    }
    
    /**
     * Shows one plan badge on both the full and small layouts. Negative values from the engine
     * count as 0, which hides both; 1 to 5 pick a badge; larger values leave the badges as they
     * were.
     */
    private void updateSubscriptionPlan() {
        int plan = BackupEngineClient.getInstance().getCloudQuotaC();
        if (plan < 0) {
            plan = 0;
        }

        switch (plan) {
        case 0:
            mSubscriptionIconView.setVisibility(GONE);
            mSmallSubscription.setVisibility(GONE);
            break;
        case 1:
            mSubscriptionIconView.setImageResource(R.drawable.icon_vip1);
            mSubscriptionIconView.setVisibility(VISIBLE);
            mSmallSubscription.setImageResource(R.drawable.icon_vip1);
            mSmallSubscription.setVisibility(VISIBLE);
            break;
        case 2:
            mSubscriptionIconView.setImageResource(R.drawable.icon_vip2);
            mSubscriptionIconView.setVisibility(VISIBLE);
            mSmallSubscription.setImageResource(R.drawable.icon_vip2);
            mSmallSubscription.setVisibility(VISIBLE);
            break;
        case 3:
            mSubscriptionIconView.setImageResource(R.drawable.icon_vip3);
            mSubscriptionIconView.setVisibility(VISIBLE);
            mSmallSubscription.setImageResource(R.drawable.icon_vip3);
            mSmallSubscription.setVisibility(VISIBLE);
            break;
        case 4:
            mSubscriptionIconView.setImageResource(R.drawable.icon_vip4);
            mSubscriptionIconView.setVisibility(VISIBLE);
            mSmallSubscription.setImageResource(R.drawable.icon_vip4);
            mSmallSubscription.setVisibility(VISIBLE);
            break;
        case 5:
            mSubscriptionIconView.setImageResource(R.drawable.icon_svip);
            mSubscriptionIconView.setVisibility(VISIBLE);
            mSmallSubscription.setImageResource(R.drawable.icon_svip);
            mSmallSubscription.setVisibility(VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Cancel uses the restore-fail icon with the cancel texts and mFailCount.
     */
    private void userInfoToRestoreCancel() {
        String finalMsg = mContext.getString(R.string.str_restore_cancel);
        String sdTip2 = initText(mFailCount, R.string.str_restore_cancel_detail_1, R.string.str_restore_cancel_detail_2);
        mCloudIconView.setImageResource(R.drawable.ic_restore_fail);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip2);
        rotateIcon(mCustomerIconLayout, mCloudIconView);
        refreshSmallInfoLayout(finalMsg, sdTip2);


    }

    /**
     * Starts a restore: the user icon slides left and the device icon leaves to the right, the
     * reverse of a backup.
     */
    private void userInfoToRunningRestore() {
        mRunningTextView.setText(R.string.str_warnning_msg_restoring);
        mCloudIconView.setVisibility(View.GONE);
        centerToLeft(mCustomerIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
               
            }
        });
        outToRight(mDeviceIconLayout);
        startShowProgress();
    }

    /**
     * Shows the icon, then plays a fixed 0.7 scale about the centre of the icon layout size
     * together with the slide-out. Fill-after keeps it at the end position until toNormal or
     * rotateIcon clears the animation.
     */
    private void outToRight(View icon) {
        icon.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        Animation outToRightAnimation = outToRightAnimation();
        float cx = (float) getResources().getDimensionPixelSize(
                R.dimen.main_top_icon_layout_size) / 2.0f;
        float cy = cx;
        set.addAnimation(new android.view.animation.ScaleAnimation(0.7f,
                0.7f, 0.7f, 0.7f, cx, cy));
        set.addAnimation(outToRightAnimation);
        set.setFillAfter(true);
        icon.startAnimation(set);
    }

    /**
     * Brings an icon back from the right at normal scale, using the shared scale animation loaded
     * in initView; the listener, if given, fires when the set ends.
     */
    private void rightToCenter(View icon, AnimationListener listener) {
        icon.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(mScaleNormalAnimation);        
        set.addAnimation(rightToCenterAnimation());        
        set.setFillAfter(true);
        if(listener != null) {
            set.setAnimationListener(listener);
        }
        icon.startAnimation(set);      
    }

    /**
     * Shrinks an icon with the shared small-scale animation while it slides left; fill-after
     * leaves it there for the whole running or pause display.
     */
    private void centerToLeft(View icon, AnimationListener listener) {
        icon.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(mScaleSmallAnimation);
        set.addAnimation(centerToLeftAnimation());
        set.setFillAfter(true);
        if(listener != null) {
            set.setAnimationListener(listener);
        }
        icon.startAnimation(set);
    }

    /**
     * Each call loads a new translate animation from resources, so sets built at the same time do
     * not share one.
     */
    private Animation outToRightAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.translate_out_to_right_main_top_icon);
    }
    
    private Animation rightToCenterAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.translate_right_to_center_main_top_icon);
    }
    
    private Animation leftToOutAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.translate_left_to_out_main_top_icon);
    }

    private Animation centerToLeftAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.translate_center_to_left_main_top_icon);
    }


    /**
     * Slides a view out to the left at a fixed 0.7 scale and hides it when the animation ends; the
     * pivot uses half the view width on both axes.
     */
    private void leftToOut(final View mView) {
        mView.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        float cx = (float) mView.getWidth() / 2.0f;
        float cy = cx;
        set.addAnimation(new android.view.animation.ScaleAnimation(0.7f,
                0.7f, 0.7f, 0.7f, cx, cy));
        set.addAnimation(leftToOutAnimation());        
        set.setFillAfter(true);
        mView.startAnimation(set);
        set.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mView.setVisibility(View.INVISIBLE);
            }
        });
        
    }

    /**
     * Goes to the device page. Collapsed, the device icon appears with a fade-in of the whole
     * view. Expanded, the user icon flips to the device icon while the content block fades, and
     * the name and local space are redrawn only when the fade ends.
     */
    private void userInfoToDevice() {
        requestUpdateDeviceInfoIfNeed();
        toNormal();
        cacheToNormal();
        mCustomerIconLayout.setVisibility(View.INVISIBLE);
        if (mIsInTop) {
            mCloudIconView.setVisibility(View.INVISIBLE);
            mDeviceIconLayout.setVisibility(View.VISIBLE);
            // 渐现效果
            alphaShow();
            refreshDisplayName(MAIN_TOP_STATE_DEVICE);
            refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
        } else {
            mCloudIconView.setVisibility(View.INVISIBLE);
            rotateIcon(mCustomerIconLayout, mDeviceIconLayout);
            // The fade belongs to the content block, so the texts change while it is not shown at
            // full opacity.
            alphaAnimationUserInfoContent(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshDisplayName(MAIN_TOP_STATE_DEVICE);
                    refreshLocalSpaceInfo(MAIN_TOP_STATE_DEVICE);
                }
            });
        }
    }

    /**
     * Leaving a running state. Fast mode is set on the smoothing animator before the transition;
     * for results and for the device or user page, the transition then stops it through
     * endShowProgress.
     */
    private void refreshRunningState(int newState) {
        if (mSmoothHelper != null) {
            mSmoothHelper.enableFastMode();
        }
        switch (newState) {
        case MAIN_TOP_STATE_DEVICE:
            runningToDevice();
            break;
        case MAIN_TOP_STATE_USERINFO:
            runningToUserInfo();
            break;
        case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
            runningToBackupSuccess();
            break;
        case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
            runningToBackupFail();
            break;
        case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
            runningToRestoreSuccess();
            break;
        case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
            runningToRestoreFail();
            break;
        case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
            runningToBackupCancel();
            break;
        case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
            runningToRestoreCancel();
            break;
        case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
            runningToBackupPausing();
            break;
        case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
            runningToBackupPaused();
            break;
        case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
            runningToRestorePausing();
            break;
        case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
            runningToRestorePaused();
            break;

        }
    }

    /**
     * Ends a run back on the device page. The user icon leaves to the left, the device icon
     * returns to the centre, and the account type badge fades out once it arrives.
     */
    private void runningToDevice() {
        leftToOut(mCustomerIconLayout);
        rightToCenter(mDeviceIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation alphaAnimation = AnimationUtils
                        .loadAnimation(mContext, R.anim.alpha_1_to_0);
                mCustomerTypeIconView.startAnimation(alphaAnimation);
                 
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_DEVICE);
        endShowProgress();
    }

    /**
     * Ends a run on the user page, the reverse of runningToDevice, without the badge fade.
     */
    private void runningToUserInfo() {
        leftToOut(mDeviceIconLayout);
        rightToCenter(mCustomerIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_USERINFO);
        endShowProgress();
    }

    /**
     * Pausing from a running state keeps the icons where they are; it stops the animator, changes
     * the text and freezes the dots.
     */
    private void runningToRestorePausing() {
        endShowProgress();
        mRunningTextView.setText(R.string.async_mainprogress_text_pause_ing);
        refreshPointProgress(MAIN_TOP_STATE_RESTORE_PAUSE_ING);
    }
    
    private void runningToRestorePaused() {
        endShowProgress();
        mRunningTextView.setText(R.string.async_mainprogress_text_pause_end);
        refreshPointProgress(MAIN_TOP_STATE_RESTORE_PAUSE_DONE);
        
    }
    
    private void runningToBackupPausing() {
        endShowProgress();
        mRunningTextView.setText(R.string.async_mainprogress_text_pause_ing);
        refreshPointProgress(MAIN_TOP_STATE_BACKUP_PAUSE_ING);
    }
    
    private void runningToBackupPaused() {
        endShowProgress();
        mRunningTextView.setText(R.string.async_mainprogress_text_pause_end);
        refreshPointProgress(MAIN_TOP_STATE_BACKUP_PAUSE_DONE);
    }

    /**
     * A cancelled restore returns the icons to the device page layout, with the device icon
     * centred, and hides the dots.
     */
    private void runningToRestoreCancel() {
        leftToOut(mCustomerIconLayout);
        rightToCenter(mDeviceIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
             
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_RESTORE_RESULT_CANCEL);
        endShowProgress();
    }

    /**
     * mSuccess is set before the bar jumps to 100, so later progress updates through
     * setRunningProgress cannot lower it.
     */
    private void runningToRestoreSuccess() {
        mSuccess = true;
        endShowProgress();
        mRunningProgressBar.setProgress(100.0f);
        leftToOut(mCustomerIconLayout);
        rightToCenter(mDeviceIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS);
    }

    /**
     * Backup success centres the user icon again, while restore success centres the device icon.
     */
    private void runningToBackupSuccess() {
        mSuccess = true;
        endShowProgress();
        mRunningProgressBar.setProgress(100.0f);
        leftToOut(mDeviceIconLayout);
        rightToCenter(mCustomerIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS);
    }

    private void runningToBackupCancel() {
        leftToOut(mDeviceIconLayout);
        rightToCenter(mCustomerIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_BACKUP_RESULT_CANCEL);
        endShowProgress();
    }

    /**
     * Backup cancel texts use mFailCount and the backup-fail icon.
     */
    final void userInfoToBackupCancel() {
        String backupCancel = mContext.getString(R.string.str_backup_cancel);
        String sdTip2 = initText(mFailCount, R.string.str_backup_cancel_detail_1, R.string.str_backup_cancel_detail_2);
        mOperateResultTextView1.setText(backupCancel);
        mOperateResultTextView2.setText(sdTip2);
        mCloudIconView.setImageResource(R.drawable.ic_backup_fail);

        rotateIcon(mCustomerIconLayout, mCloudIconView);
        refreshSmallInfoLayout(backupCancel, sdTip2);

    }

    /**
     * Backup success shows the cloud icon and a detail line from mSuccessCount.
     */
    final void userInfoToBackupSuccess() {
        String backupDone = mContext.getString(R.string.str_backup_done);
        String sdTip1 = initText(mSuccessCount, R.string.str_backup_done_detail_1, R.string.str_backup_done_detail_2);
        mOperateResultTextView1.setText(backupDone);
        mOperateResultTextView2.setText(sdTip1);
        mCloudIconView.setImageResource(R.drawable.ic_cloud);

        rotateIcon(mCustomerIconLayout, mCloudIconView);
        refreshSmallInfoLayout(backupDone, sdTip1);
    }

    private void runningToRestoreFail() {

        leftToOut(mCustomerIconLayout);
        rightToCenter(mDeviceIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_RESTORE_RESULT_FAIL);
        endShowProgress();
    }

    /**
     * Device-page counterparts of the user-page result methods: the device icon flips out instead
     * of the user icon.
     */
    final void deviceToRestoreFail() {
        String restoreFailed = mContext.getString(R.string.str_restore_fail);

        String sdTip2 = initText(mFailCount, R.string.str_restore_fail_detail_1, R.string.str_restore_fail_detail_2);
        mCloudIconView.setImageResource(R.drawable.ic_restore_fail);
        mOperateResultTextView1.setText(restoreFailed);
        mOperateResultTextView2.setText(sdTip2);
        rotateIcon(mDeviceIconLayout, mCloudIconView);
        refreshSmallInfoLayout(restoreFailed, sdTip2);
    }

    final void deviceToRestoreCancel() {
        String restoreFailed = mContext.getString(R.string.str_restore_cancel);
        String sdTip2 = initText(mFailCount, R.string.str_restore_cancel_detail_1, R.string.str_restore_cancel_detail_2);
        mCloudIconView.setImageResource(R.drawable.ic_restore_fail);
        mOperateResultTextView1.setText(restoreFailed);
        mOperateResultTextView2.setText(sdTip2);
        rotateIcon(mDeviceIconLayout, mCloudIconView);
        refreshSmallInfoLayout(restoreFailed, sdTip2);
    }

    final void deviceToRestoreSuccess(){
        String finalMsg = mContext.getString(R.string.str_restore_done);
        String sdTip1 = initText(mSuccessCount, R.string.str_restore_done_detail_1, R.string.str_restore_done_detail_2);
        mCloudIconView.setImageResource(R.drawable.ic_restore_success);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip1);
        rotateIcon(mDeviceIconLayout, mCloudIconView);
        refreshSmallInfoLayout(finalMsg, sdTip1);
    }
    
    /**
     * Backup failure during a run makes the same icon moves as runningToBackupSuccess, but leaves
     * the bar where it was and does not set mSuccess.
     */
    private void runningToBackupFail() {
        leftToOut(mDeviceIconLayout);

        rightToCenter(mCustomerIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               
            }
        });
        refreshPointProgress(MAIN_TOP_STATE_BACKUP_RESULT_FAIL);
        endShowProgress();
    }

    final void userInfoToBackupFail() {
        String backuptFailed = mContext.getString(R.string.str_backup_fail);
        String sdTip2 = initText(mFailCount, R.string.str_backup_fail_detail_1, R.string.str_backup_fail_detail_2);
        mOperateResultTextView1.setText(backuptFailed);
        mOperateResultTextView2.setText(sdTip2);
        mCloudIconView.setImageResource(R.drawable.ic_backup_fail);
        rotateIcon(mCustomerIconLayout, mCloudIconView);
        refreshSmallInfoLayout(backuptFailed, sdTip2);

    }

    /**
     * Fills the small layout's two lines with the result title and detail; both small icons are
     * hidden so only the two text lines show.
     */
    private void refreshSmallInfoLayout(String backupFail, String sdTip2) {
        mSmallIconView1.setVisibility(View.GONE);
        mSmallIconView2.setVisibility(View.GONE);
        mSmallTextView1.setText(backupFail);
        mSmallTextView2.setText(sdTip2);
    }

    /**
     * Cross-fades view1 out and view2 in, with both visible while it runs. Only the fade-in has a
     * listener; when it ends, view1 is set GONE and view2 stays visible.
     */
    final void alphaView(final View view1, final View view2) {
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        Animation alpha_0_to_1 = AnimationUtils
                .loadAnimation(mContext, R.anim.alpha_0_to_1);
        Animation alpha_1_to_0 = AnimationUtils
                .loadAnimation(mContext, R.anim.alpha_1_to_0);
        alpha_0_to_1.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 渐隐的布局隐藏，渐现的布局保持显示
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
            }
        });
        view1.startAnimation(alpha_1_to_0);
        view2.startAnimation(alpha_0_to_1);

    }

    /**
     * Leaving the device page; mirrors refreshUserInfoState, with the device icon as the one that
     * flips or slides.
     */
    private void refreshDeviceState(int newState) {
        switch (newState) {
        case MAIN_TOP_STATE_DEVICE:
            refreshPointProgress(MAIN_TOP_STATE_DEVICE);
            userInfoToDevice();
            break;
        case MAIN_TOP_STATE_RUNNING_BACKUP:
            deviceToRunningBackup();
            break;
        case MAIN_TOP_STATE_USERINFO:
            refreshPointProgress(MAIN_TOP_STATE_USERINFO);
            deviceToUserInfo();
            break;
        case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
            // The running block is hidden outright before the cross-fade, so only the device text
            // block fades.
            mAlphaRunningLayout.setVisibility(View.GONE);
            alphaView(mAlphaDeviceLayout, mOperateResultLayout);
            deviceToBackupSuccess();
            break;
        case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
            mAlphaRunningLayout.setVisibility(View.GONE);
            alphaView(mAlphaDeviceLayout, mOperateResultLayout);
            deviceToBackupFail();
            break;
        case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
            mAlphaRunningLayout.setVisibility(View.GONE);
            alphaView(mAlphaDeviceLayout, mOperateResultLayout);
            deviceToRestoreSuccess();
            break;
        case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
            mAlphaRunningLayout.setVisibility(View.GONE);
            alphaView(mAlphaDeviceLayout, mOperateResultLayout);
            deviceToRestoreFail();
            break;
        case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
            mAlphaRunningLayout.setVisibility(View.GONE);
            alphaView(mAlphaDeviceLayout, mOperateResultLayout);
            deviceToBackupCancel();
            break;
        case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
            mAlphaRunningLayout.setVisibility(View.GONE);
            alphaView(mAlphaDeviceLayout, mOperateResultLayout);
            deviceToRestoreCancel();
            break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_ING:
                setBackupPauseState(true, mCacheProgress);
                break;
            case MAIN_TOP_STATE_BACKUP_PAUSE_DONE:
                setBackupPauseState(false, mCacheProgress);
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_ING:
                setRestorePauseState(true, mCacheProgress);
                break;
            case MAIN_TOP_STATE_RESTORE_PAUSE_DONE:
                setRestorePauseState(false, mCacheProgress);
                break;
            case MAIN_TOP_STATE_RUNNING_RESTORE:
                deviceToRunningRestore();
                break;
        }
    }
    
    /**
     * Restore from the device page uses the same moves as from the user page.
     */
    private void deviceToRunningRestore() {
        mCloudIconView.setVisibility(View.GONE);
        mRunningTextView.setText(R.string.str_warnning_msg_restoring);
        centerToLeft(mCustomerIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        outToRight(mDeviceIconLayout);
        startShowProgress();
    }

    /**
     * Device-page backup success: texts, cloud icon, a flip from the device icon, then the small
     * layout.
     */
    private void deviceToBackupSuccess() {
        String finalMsg = mContext.getString(R.string.str_backup_done);
        String sdTip1 = initText(mSuccessCount, R.string.str_backup_done_detail_1, R.string.str_backup_done_detail_2);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip1);        
        mCloudIconView.setImageResource(R.drawable.ic_cloud);
        
        rotateIcon(mDeviceIconLayout, mCloudIconView);
        
        refreshSmallInfoLayout(finalMsg, sdTip1);
    }

    private void deviceToBackupFail() {

        String finalMsg = mContext.getString(R.string.str_backup_fail);
        String sdTip2 = initText(mFailCount, R.string.str_backup_fail_detail_1, R.string.str_backup_fail_detail_2);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip2);
        mCloudIconView.setImageResource(R.drawable.ic_backup_fail);
        rotateIcon(mDeviceIconLayout, mCloudIconView);        
        refreshSmallInfoLayout(finalMsg, sdTip2);
    }

    private void deviceToBackupCancel() {       
        String finalMsg = mContext.getString(R.string.str_backup_cancel);
        String sdTip2 = initText(mFailCount, R.string.str_backup_cancel_detail_1, R.string.str_backup_cancel_detail_2);
        mOperateResultTextView1.setText(finalMsg);
        mOperateResultTextView2.setText(sdTip2);
        mCloudIconView.setImageResource(R.drawable.ic_backup_fail);
        rotateIcon(mDeviceIconLayout, mCloudIconView); 
        refreshSmallInfoLayout(finalMsg, sdTip2);
    }

    /**
     * Goes to the user page. After the reset the device icon is hidden, and rotateIcon makes it
     * visible again for the flip; name and cloud space are redrawn when the content fade ends.
     */
    private void deviceToUserInfo() {
        toNormal();
        cacheToNormal();
        mDeviceIconLayout.setVisibility(View.INVISIBLE);
        mCloudIconView.setVisibility(View.GONE);
        rotateIcon(mDeviceIconLayout, mCustomerIconLayout);
        alphaAnimationUserInfoContent(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {                
                refreshDisplayName(MAIN_TOP_STATE_USERINFO);
                refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO);
            }
        });
    }

    /**
     * Fades the content block with the alpha_1_to_0 animation and hands its end event to the
     * caller, which redraws the texts then.
     */
    private void alphaAnimationUserInfoContent(AnimationListener mAnimationListener) {
        Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_1_to_0);
        alphaAnimation.setAnimationListener(mAnimationListener);
        mUserInfoContentLayout.startAnimation(alphaAnimation);
    }

    /**
     * Prefers the display name from the engine; TextUtils.isEmpty covers both null and empty, and
     * in either case the name from DeviceInfo is used.
     */
    private String getPhoneModel() {
        String deviceName = mEngineWrapper.getUserDisplayName();
        if (TextUtils.isEmpty(deviceName)) {
            DeviceInfo deviceInfo = new DeviceInfo(mContext);
            deviceName = deviceInfo.getDeviceName();
        }
        return deviceName;
    }

    /**
     * The device state shows the phone name and hides the add-space link and badge. The two
     * user-info states show the account name in both layouts, plus the badge when the account type
     * has one. Other states leave the views unchanged.
     */
    final void refreshDisplayName(int state) {
        switch (state) {
            case MAIN_TOP_STATE_DEVICE:
                mCloudAddSpaceLayout.setVisibility(View.INVISIBLE);
                mUserInfoLayout.setVisibility(View.VISIBLE);
                mCustomerTypeIconView.setVisibility(View.GONE);
                mDisplayNameTextView.setText(getPhoneModel());
                break;
            case MAIN_TOP_STATE_USERINFO_RESULT:
            case MAIN_TOP_STATE_USERINFO:
                mCloudAddSpaceLayout.setVisibility(View.VISIBLE);

                String displayName = mUserInfo.getDisplayName();
                mDisplayNameTextView.setText(displayName);
                mSmallTextView1.setText(displayName);

                int resId = getUserTypeIconRes();
                // A resource id of 0 means no badge for this account type, so both badge views are
                // hidden.
                if (resId != 0) {
                    mCustomerTypeIconView.setBackgroundResource(resId);
                    mSmallIconView1.setImageResource(resId);
                    mSmallIconView1.setVisibility(View.VISIBLE);
                    mCustomerTypeIconView.setVisibility(View.VISIBLE);
                } else {
                    mCustomerTypeIconView.setVisibility(View.GONE);
                    mSmallIconView1.setVisibility(View.GONE);
                }
                mUserInfoLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Account types 1 and 2 each map to a badge drawable; any other type returns 0.
     */
    private int getUserTypeIconRes() {
        switch (mUserInfo.getAccountType()) {
        case 1:
            return R.drawable.ic_google_plus;
        case 2:
            return R.drawable.ic_facebook;
        }
        return 0;
    }

    private void deviceToRunningBackup() {
        mCloudIconView.setVisibility(View.GONE);
        mRunningTextView.setText(R.string.str_warnning_msg_backuping);
        centerToLeft(mDeviceIconLayout, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        // RUNNING_BACKUP has no case in refreshDisplayName, so this call leaves the name as it
        // was.
        refreshDisplayName(MAIN_TOP_STATE_RUNNING_BACKUP);
        outToRight(mCustomerIconLayout);
        startShowProgress();
    }

    /**
     * Scales the running bar horizontally about its bottom centre for 300 ms: true grows it from
     * half to full width, false shrinks it to half. Without fill-after the bar is drawn at full
     * size again once the animation ends.
     */
    protected void scaleRunningProgress(boolean action) {
        float fromX = 1.0f;
        float toX = 0.5f;
        if (action) {
            toX = 1.0f;
            fromX = 0.5f;
        }

        ScaleAnimation animation = new ScaleAnimation(
                fromX, toX, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        mRunningProgressBar.startAnimation(animation);
    }

    /**
     * Reads quota and free space from UserInfo, with used = quota - free. The USERINFO state shows
     * used/quota text, updates the plan badge and fills the bar. USERINFO_RESULT draws the last
     * snapshot as secondary progress, current use as progress and the space added since the
     * snapshot, then stores current use as the new snapshot.
     */
    final void refreshCloudSpaceInfo(int state) {
        UserInfo user = UserInfo.getInstance(getContext());
        long totalSpaceSize = user.getSpaceQuota();
        long lastLeftSpaceSize = user.getSpaceLeftSize();
        String leftSizeStr = SizeFormatter.formatSizeWithPattern(
                totalSpaceSize - lastLeftSpaceSize, "#0.0");
        String totalSpaceSizeStr = SizeFormatter.formatSizeWithPattern(
                totalSpaceSize, "#0.0");
        // Space added since the last snapshot. With a 10 GB quota, 6 GB free and a 3 GB snapshot,
        // used is 4 GB and this is 1 GB; after the result shows, the snapshot becomes 4 GB.
        long usedSize = totalSpaceSize - lastLeftSpaceSize - mLastUsedSpace;

        // Both space layouts are hidden first, so the switch leaves exactly one of them showing.
        mCloudSpaceNormalLayout.setVisibility(View.GONE);
        mCloudSpaceResultLayout.setVisibility(View.GONE);
        switch (state) {
        case MAIN_TOP_STATE_USERINFO_RESULT:
            float progress = PercentCalculator.calculatePercent(mLastUsedSpace, totalSpaceSize);
            mCmProgressBar.setSecondaryProgress(progress);
            progress = PercentCalculator.calculatePercent(totalSpaceSize - lastLeftSpaceSize,
                    totalSpaceSize);
            mCmProgressBar.setProgress(progress);

            String result = String.format(mContext.getString(R.string.str_space_used_format_result),
                    SizeFormatter.formatSizeWithPattern(usedSize, "#0.0"));
            mSmallIconView2.setVisibility(View.VISIBLE);
            mSmallTextView2.setText(result);
            mCloudSpaceResultTextView.setText(result);
            mCloudSpaceResultLayout.setVisibility(View.VISIBLE);
            mLastUsedSpace = totalSpaceSize - lastLeftSpaceSize;
            // The snapshot is persisted, so the next result, even after a restart, measures from
            // this point.
            BackupSettings.getInstance(mContext).setLastUsedSpaceSize(mLastUsedSpace);
            break;
        case MAIN_TOP_STATE_USERINFO:
            progress = PercentCalculator.calculatePercent(totalSpaceSize - lastLeftSpaceSize,
                    totalSpaceSize);
            mCmProgressBar.setSecondaryProgress(progress);

            // 云空间信息：已用/总量
            String leftString = leftSizeStr + "/" + totalSpaceSizeStr;
            String cloudLabel = mContext.getString(R.string.str_space_cloud);
            mCloudSpaceLeftTextView.setText(cloudLabel + "   " + leftString);
            mSmallTextView2.setText(cloudLabel + ":" + leftString);
            mSmallIconView2.setVisibility(View.GONE);
            mCloudSpaceNormalLayout.setVisibility(View.VISIBLE);
            // The plan badge is refreshed only on the normal user-info page.
            updateSubscriptionPlan();
            break;
        default:
            // Any other state only shows the normal layout with its previous text.
            mCloudSpaceNormalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the device state draws local storage; other states return without changes.
     */
    final void refreshLocalSpaceInfo(int state) {
        switch (state) {
        case MAIN_TOP_STATE_DEVICE: {
            updateLocSpaceInfoShow();            
        }
            break;
        default:
            break;
        }
    }

    /**
     * Reads the storage pair from StorageUtils, with index 0 used as the total and index 1 as the
     * left space. It sets the bar's maximum width and secondary progress, zeroes primary progress
     * and writes the space text.
     */
    private void updateLocSpaceInfoShow() {
        /* 根据本地设备的空间信息显示进度 */
        long[] space = StorageUtils.getStorageSpace();
        long totalSpaceSize = space[0];
        long leftSpaceSize = space[1];

        mCloudSpaceResultLayout.setVisibility(View.GONE);
        mCloudSpaceNormalLayout.setVisibility(View.VISIBLE);

        float progress = PercentCalculator.calculatePercent(totalSpaceSize, leftSpaceSize);
        mCmProgressBar.setProgressWidthMax(getResources().getDimensionPixelSize(
                R.dimen.main_top_view_progress_bar_width));        
        mCmProgressBar.setSecondaryProgress(progress);
        mCmProgressBar.setProgress(0.0f);

        /* 空间文字：MIUI 系统使用另一种大小格式 */
        String leftString = "";
        // The text format depends on a ROM check. RomUtils decides first; if it answers false, a
        // system property is read with a fallback string, and only a version name equal to V5,
        // ignoring case, then defers to RomUtils.isRomVersionNewer.
        boolean bMIUIroom = RomUtils.isMiui();
        if (!bMIUIroom) {
            String sysProp = SystemProperties
                    .get("ro.miui.ui.version.name", "unkonw");
            if (sysProp.equalsIgnoreCase("V5")) {
                bMIUIroom = RomUtils.isRomVersionNewer();
            }
        }

        // That ROM case uses SizeFormatter.formatSize and all others use the one-decimal pattern
        // #0.0; both print the total first, then the left space.
        if (bMIUIroom) {
            leftString = SizeFormatter.formatSize(totalSpaceSize) + "/"
                    + SizeFormatter.formatSize(leftSpaceSize);
        } else {
            leftString = SizeFormatter.formatSizeWithPattern(totalSpaceSize,
                    "#0.0")
                    + "/"
                    + SizeFormatter.formatSizeWithPattern(leftSpaceSize,
                            "#0.0");
        }
        // Prefixed with the device-space label and three spaces.
        leftString = mContext.getString(R.string.str_space_device) + "   " + leftString;
        mCloudSpaceLeftTextView.setText(leftString);
    }

    /**
     * First half of a 3D flip: view1 turns from 0 to -90 degrees about its centre in 300 ms,
     * accelerating. view2 is only hidden here; when the first half ends, rotateToNext chooses from
     * mState which view turns back in.
     */
    private void rotateIcon(final View view1, final View view2) {
        /* compensate invisible during previous animation */
        ViewHelper.setScaleX(view1, 1.0f);
        ViewHelper.setScaleY(view1, 1.0f);
        ViewHelper.setScaleX(view2, 1.0f);
        ViewHelper.setScaleY(view2, 1.0f);

        // Clearing running animations first stops fill-after slides from an earlier transition
        // from holding the views out of place during the flip.
        view1.clearAnimation();
        view2.clearAnimation();
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.INVISIBLE);
        // The centres use integer division before conversion, so a 101 px wide view turns about x
        // = 50.
        final float centerX = view1.getWidth() / 2;
        final float centerY = view1.getHeight() / 2;
        Animation rotation = new Rotate3dAnimation(0, -90, centerX, centerY, true, false);
        rotation.setDuration(300);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 转出的视图隐藏，再按当前状态转入对应视图
                rotateToNext(view1);
            }
        });
        view1.startAnimation(rotation);
    }
    
    /**
     * Second half of the flip: hides the view that turned out and turns in the view for the
     * current state, from 90 to 0 degrees, decelerating. Running and pause states map to no view,
     * so in those states only the hide happens.
     */
    final void rotateToNext(final View view){
        view.setVisibility(View.INVISIBLE);
        View displayView = null;
        switch (mState) {
            case MAIN_TOP_STATE_DEVICE:
                displayView = mDeviceIconLayout;
                break;
            case MAIN_TOP_STATE_USERINFO_RESULT:
            case MAIN_TOP_STATE_USERINFO:
                displayView = mCustomerIconLayout;
                break;
            case MAIN_TOP_STATE_BACKUP_RESULT_SUCCESS:
            case MAIN_TOP_STATE_BACKUP_RESULT_FAIL:
            case MAIN_TOP_STATE_RESTORE_RESULT_SUCCESS:
            case MAIN_TOP_STATE_RESTORE_RESULT_FAIL:
            case MAIN_TOP_STATE_BACKUP_RESULT_CANCEL:
            case MAIN_TOP_STATE_RESTORE_RESULT_CANCEL:
                displayView = mCloudIconView;
                break;
        }
        if (displayView != null) {
            displayView.setVisibility(View.VISIBLE);
            final float centerX = displayView.getWidth() / 2;
            final float centerY = displayView.getHeight() / 2;
            Animation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, true, false);
            rotation.setDuration(300);
            rotation.setInterpolator(new DecelerateInterpolator());
            displayView.startAnimation(rotation);
        }
    }

    /**
     * Starts smooth progress from a given percent. mSuccess is cleared and the bar is set at once;
     * at exactly 100 no animator is created and mCacheProgress is not updated. Otherwise any old
     * animator is stopped and replaced by a new ProgressAnimator built with 500 and the shared
     * delegate, started at this value.
     */
    private void startShowProgress(int progress) {
        mSuccess = false;
        mRunningProgressBar.setProgress(progress);
        if (progress == 100) {
            return;
        }
        if (mSmoothHelper != null) {
            endShowProgress();
        }
        mSmoothHelper = new ProgressAnimator(500, mSmoothDelegate);
        mSmoothHelper.start(progress);
        // The cached progress becomes the started progress.
        mCacheProgress = progress;
    }
    
    /**
     * Stops the current animator if there is one; the reference is kept, so a later enableFastMode
     * or stop still reaches it.
     */
    public void endShowProgress() {
        if (mSmoothHelper != null) {
            mSmoothHelper.stop();
        }
    }

    /**
     * Restarts from mCacheProgress, the last cached percent.
     */
    private void startShowProgress() {
        startShowProgress(mCacheProgress);
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * this view.
     */
    Handler mHandler = new BackupHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep the view reachable;
     * once the view has been collected, messages are ignored.
     */
    private static class BackupHandler extends Handler {
        private final WeakReference<MainTopView> mActivity;

        public BackupHandler(MainTopView activity) {
            mActivity = new WeakReference<MainTopView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainTopView theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    int rate = msg.arg1;
                    int pending = msg.arg2;
                    // Both branches restart the animator at rate and stop it, which draws rate on
                    // the bar and caches it unless it is 100. When rate or pending is 0,
                    // setRunningProgress also runs; mSuccess was just cleared, so it draws and
                    // caches rate too. For rate 100 and pending 0, the bar shows 100, the old
                    // animator stops and the cache becomes 100.
                    if (rate * pending == 0) {
                        theActivity.startShowProgress(rate);
                        theActivity.endShowProgress();
                        theActivity.setRunningProgress(rate);
                    } else {
                        theActivity.startShowProgress(rate);
                        theActivity.endShowProgress();
                    }
                    break;
                }
            }
        }
    }

    /**
     * On resume, the device page asks for a device refresh when only the default image shows.
     */
    @Override
    public void onActivityResume() {
        resumeDeviceIcon();
    }
    
    private void resumeDeviceIcon() {
        if (mState == MAIN_TOP_STATE_DEVICE) {
            requestUpdateDeviceInfoIfNeed();
        }
    }
    
    /**
     * Nothing is done when the activity pauses.
     */
    @Override
    public void onActivityPause() {
    }

    /**
     * Registers a receiver with mContext for the user-info change action; each broadcast redraws
     * the cloud space as on the user-info page, whatever state is shown. The receiver is kept in
     * mUserInfoChangeReceiver.
     */
    protected final void registerUserInfoChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_user_user_info_change");
        mUserInfoChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onUserInfoChanged();
            }
        };
        mContext.registerReceiver(mUserInfoChangeReceiver, intentFilter);
    }

    private void onUserInfoChanged() {
        refreshCloudSpaceInfo(MAIN_TOP_STATE_USERINFO);
    }
    
    /**
     * Handles the two add-space links, which open the expand page with different action types, and
     * the avatar. The device icon also uses this listener but has no case, so taps on it do
     * nothing.
     */
    private OnClickListener mOnClickListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.tv_cloud_add_space:
                    gotoExpandSpace(ExpandSpaceWebActivity.INTENT_TYPE_RESULT);
                    break;
                case R.id.tv_cloud_small_add_space:
                    gotoExpandSpace(ExpandSpaceWebActivity.INTENT_TYPE_RESULT_SMALL);
                    break;
                // The avatar opens the profile only on the two user-info pages; elsewhere taps are
                // ignored.
                case R.id.iv_user_info_icon_customer:
                    if (mState == MAIN_TOP_STATE_USERINFO || mState == MAIN_TOP_STATE_USERINFO_RESULT) {
                        startUserProfileActivity();
                    }
                    break;
                default:
                	break;
            }
        }
  };
    
    /**
     * Builds a detail line from a count: 0 or less gives an empty string, 1 uses the first
     * resource and more uses the second, with the count passed as a string format argument. For
     * example, 3 selects the second resource with "3".
     */
    private String initText(int count, int first, int second) {
        String initText = "";
        if (count > 0) {
            if (count <= 1) {
                initText = mContext.getString(first, count + "");
            } else {
                initText = mContext.getString(second, count + "");
            }
        }
        return initText;
    }
}
