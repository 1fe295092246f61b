/*
 * Shows a byte count as a large savable or saved number with an MB or GB unit image, or as a small
 * number with a flipping icon and a share button once finished. setState converts the bytes to MB
 * below 800 MiB and to GB otherwise, caches the value and unit, then shows the normal or done
 * panel for the new state. Before anything else it calls onTopEnd(false), which restores panel
 * visibility from the state held before the change. onTopBegin and onTopEnd fade or toggle the
 * panels as the view moves up or down, and the share button builds its text from the cached size.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.animation.AnimationFactory;
import com.drarivik.kbackup.animation.Rotate3dAnimation;
import com.drarivik.kbackup.cache.CacheClearHandler;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.utils.ShareUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SlimTopView extends BaseTopView implements View.OnClickListener {
    public static final int SIM_TOP_STATE_NORMAL = 1;
    public static final int SIM_TOP_STATE_RUNNING = 2;
    public static final int SIM_TOP_STATE_STOPING = 3;
    public static final int SIM_TOP_STATE_DONE = 4;

    static final int HIDE_TOP_ALPHA_ANIMATION_DURLATION = 300;
    static final int SHOW_TOP_ALPHA_ANIMATION_DURLATION = 600;
    static final int ROTATE3D_ANIMATION_DURLATION = 600;
    static final int CYCLE_ANIM_SHOW_DURATION = 25;
    /**
     * Sizes below 838,860,800 bytes (800 MiB) are shown in MB; for example, 500 MiB shows as 500
     * MB and 900 MiB as about 0.88 GB.
     */
    static final long DISTINGUISH_SHOW_BYE_MB_GB = 800 * 1024 * 1024;
    static final double ONE_MB = 1024 * 1024;
    /**
     * 1024 * 1024 * 1024 is 1,073,741,824, which still fits in an int before it is widened to
     * double.
     */
    static final double ONE_GB = 1024 * 1024 * 1024;
    private int mState = SIM_TOP_STATE_NORMAL;
    private boolean mStopping = false;
    private boolean mSuccess = false;
    private Context mContext = null;
    private BackupEngineClient mEngineWrapper = null;

    AnimationFactory mAnimFactory = AnimationFactory.getInstance();
    DecelerateInterpolator mDecelerator = new DecelerateInterpolator();
    private Handler mMainHandler = null;
    // View
    ViewGroup mRootLayout;

    ViewGroup mLayoutNormal;
    PercentNumberViewNew mBigPercentNumber;
    ImageView mTvBig_MB_GB;
    TextView mTvSave;

    ViewGroup mLayoutDone;
    View mDoneCentreIcon;
    View mDoneCnetreIcon1;
    View mDoneCnetreIcon2;
    PercentNumberViewNew mSmallPercentNumber;
    ImageView mTvSmall_MB_GB;

    // animation controller
    Timer mCycleAnimaTimer = null;
    TimerTask mCycleAnimaTimeTask = null;
    float mCycleAnimaValCache = 0f;
    /**
     * 100 * 25 / 600, about 4.17 per tick.
     */
    float mCycleAnimaIncVal = 100 * (float) CYCLE_ANIM_SHOW_DURATION / 600;
    
    /**
     * These three caches are set only by the size-taking setState overload; the unit flag starts
     * false, so it assumes GB until an MB-sized value arrives.
     */
    long mSizeByeByteCache = 0;
    boolean mIsCurNumberShowByMB = false;
    float mShowSizeCache = 0f;

    private Handler mHandler = new BackupHandler();
    float debugVal = 1234.5677F;

    public SlimTopView(Context context) {
        super(context);
        initData(context);
        initView(context);
    }

    public SlimTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        initView(context);
    }

    private void initData(Context context) {
        this.mContext = context;
        this.mEngineWrapper = BackupEngineClient.getInstance();
    }

    public void setMainHandler(Handler handler) {
        this.mMainHandler = handler;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootLayout = (ViewGroup) inflater.inflate(R.layout.activity_slim_top, this);
        // init normal layout
        mLayoutNormal = (ViewGroup) mRootLayout.findViewById(R.id.top_normal);
        mBigPercentNumber = (PercentNumberViewNew) mLayoutNormal.findViewById(R.id.big_numbers);
        mTvBig_MB_GB = (ImageView) mLayoutNormal.findViewById(R.id.iv_big_mb_gb);
        mTvSave = (TextView) mLayoutNormal.findViewById(R.id.tv_save);
        // init done layout
        mLayoutDone = (ViewGroup) mRootLayout.findViewById(R.id.top_done);
        mDoneCentreIcon = mLayoutDone.findViewById(R.id.layout_main_top_done_cental_icon);
        mDoneCnetreIcon1 = mLayoutDone.findViewById(R.id.iv_main_top_done_cental_icon1);
        mDoneCnetreIcon2 = mLayoutDone.findViewById(R.id.iv_main_top_done_cental_icon2);
        mSmallPercentNumber = (PercentNumberViewNew) mLayoutDone.findViewById(R.id.small_numbers);
        mTvSmall_MB_GB = (ImageView) mLayoutDone.findViewById(R.id.iv_small_mb_gb);
        
        View doneShareView = mLayoutDone.findViewById(R.id.btn_share);
        doneShareView.setOnClickListener(this);
    }
    
    //for BaseTopView
    public void refreshSpaceInfo() {
    }

    public void refreshUserInfo() {
    }

    private void refreshUserIcon() {
    }

    public boolean refreshDeviceIcon() {
        return false;
    }

    /**
     * Divides in double and only then narrows to float, so fractions survive; for example,
     * 5,242,880 bytes gives 5.0.
     */
    static float _caleMB(long byteSize) {
    	return (float)(byteSize / ONE_MB);
    }
    
    static float calcGB(long byteSize) {
    	return (float)(byteSize / ONE_GB);
    }
    
    static boolean isNeedShowByeMB(long byteSize) {
    	return (byteSize < DISTINGUISH_SHOW_BYE_MB_GB);
    }
    
    /**
     * When stateChanged is false, sizeByte is ignored and the previously cached size is shown
     * again. onTopEnd(false) runs before mState is updated, so it lays out the panels for the old
     * state, and the switch below then corrects visibility only when the state really changes.
     */
    private void setState(int state, boolean stateChanged, long sizeByte) {
        onTopEnd(false);
        int preState = mState;
        mState = state;
        
        if (stateChanged) {
        	mSizeByeByteCache = sizeByte;
        	boolean preIsShowByeMB = mIsCurNumberShowByMB;
        	mIsCurNumberShowByMB = isNeedShowByeMB(sizeByte);
        	mShowSizeCache = mIsCurNumberShowByMB ? _caleMB(sizeByte) : calcGB(sizeByte);
        	// Unit images are reloaded only when the unit flips. Because the flag starts false, a
        	// first GB value does not reload them and keeps the images the layout set.
        	if( preIsShowByeMB != mIsCurNumberShowByMB ) {
        		// switch unit images
        		mTvBig_MB_GB.setImageResource(mIsCurNumberShowByMB ? R.drawable.img_big_mb : R.drawable.img_big_gb);
        		mTvSmall_MB_GB.setImageResource(mIsCurNumberShowByMB ? R.drawable.img_small_mb : R.drawable.img_small_gb);
        	}
        }
        

        switch (this.mState) {
        case SIM_TOP_STATE_NORMAL:
            if (preState != mState) {
                mLayoutNormal.setVisibility(VISIBLE);
                mLayoutDone.setVisibility(INVISIBLE);
                mTvSave.setText(R.string.picture_slimming_savable);
            }
            // NORMAL and DONE call initNumber on each call, whereas RUNNING calls updateNumber,
            // even when the state has not changed.
            mBigPercentNumber.initNumber(mShowSizeCache, true);
            break;
        case SIM_TOP_STATE_RUNNING:
            if (preState != mState) {
                mLayoutNormal.setVisibility(VISIBLE);
                mLayoutDone.setVisibility(INVISIBLE);
                mTvSave.setText(R.string.picture_slimming_saved);
            }
            mBigPercentNumber.updateNumber(mShowSizeCache);
            break;
        case SIM_TOP_STATE_STOPING:
            if (preState != mState) {
                mLayoutNormal.setVisibility(VISIBLE);
                mLayoutDone.setVisibility(INVISIBLE);
            }
            break;
        case SIM_TOP_STATE_DONE:
            if (preState != mState) {
                mLayoutNormal.setVisibility(INVISIBLE);
                mLayoutDone.setVisibility(VISIBLE);
                // The flip animation runs only on the transition into DONE, not on repeated DONE
                // updates.
                dealDoneAnimation();
            }
            mSmallPercentNumber.initNumber(mShowSizeCache, false);
            break;
        default:
            break;
        }
    }
    
    public void setState(int state, long sizeByte) {
    	setState(state, true, sizeByte);
    }
    
    /**
     * Keeps the cached size and unit, for example when switching to STOPING or DONE without a new
     * byte count.
     */
    public void setState(int state) {
    	setState(state, false, 0);
    }

    /**
     * Two-stage flip of the centre icon. The first icon turns from 0 to -90 degrees over 300 ms;
     * when that ends, the second icon is shown and turns from 90 to 0 degrees over another 300 ms.
     */
    void dealDoneAnimation() {
        mDoneCnetreIcon1.setVisibility(VISIBLE);
        mDoneCnetreIcon2.setVisibility(INVISIBLE);
        // This is integer division before widening, so a width of 101 gives a pivot of 50. Before
        // layout the width is 0, so the pivot becomes 0.
        final float centreX = mDoneCentreIcon.getWidth() / 2;
        final float centreY = mDoneCentreIcon.getHeight() / 2;
        Animation anim = new Rotate3dAnimation(0, -90, centreX, centreY, true, false);
        anim.setDuration(HIDE_TOP_ALPHA_ANIMATION_DURLATION);
        anim.setInterpolator(mDecelerator);
        // Fill-after keeps the icon at -90 degrees, edge-on, until the second animation replaces
        // it.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDoneCnetreIcon1.setVisibility(INVISIBLE);
                mDoneCnetreIcon2.setVisibility(VISIBLE);
                Animation nextAnim = new Rotate3dAnimation(90, 0, centreX, centreY, true, false);
                nextAnim.setDuration(HIDE_TOP_ALPHA_ANIMATION_DURLATION);
                nextAnim.setInterpolator(mDecelerator);
                nextAnim.setFillAfter(true);
                mDoneCentreIcon.startAnimation(nextAnim);
            }

        });
        mDoneCentreIcon.startAnimation(anim);
    }

    private void setRunningProgress(float percent) {
        if (mStopping || !mSuccess) {
            return;
        }
    }

    private void startShowProgress(int animDuration) {
        mSuccess = false;
    }

    private void endShowProgress() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    private void resumeRunningProgress() {
    }

    private void pauseRunningProgress() {
    }

    public void startHideLayoutAnim(FrameLayout viewGroup) {

    }

    public void swithViewEnd() {
    }

    /**
     * When true, the view is moving to the top and the current panel fades out; otherwise it fades
     * back in.
     */
    public void onTopBegin(boolean topOrDown) {
        if (topOrDown) {
            dealPreToTopStuff();
        } else {
            dealPreDownStuff();
        }
    }

    public void onTopEnd(boolean topOrDown) {
        if (topOrDown) {
            dealToTopStuff();
        } else {
            dealToDownStuff();
        }
    }

    /**
     * Fades out over 300 ms the panel that matches mState and hides the other one at once.
     */
    void dealPreToTopStuff() {
        // hide last down of texts
        Animation anim = new AlphaAnimation(1f, 0);
        anim.setDuration(HIDE_TOP_ALPHA_ANIMATION_DURLATION);
        if (mState == SIM_TOP_STATE_DONE) {
            mLayoutNormal.setVisibility(INVISIBLE);
            mLayoutDone.startAnimation(anim);
        } else {
            mLayoutNormal.startAnimation(anim);
            mLayoutDone.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same panel choice as dealPreToTopStuff, but fades in over 600 ms.
     */
    void dealPreDownStuff() {
        // fade the texts back in
        Animation anim = new AlphaAnimation(0, 1f);
        anim.setDuration(SHOW_TOP_ALPHA_ANIMATION_DURLATION);
        if (mState == SIM_TOP_STATE_DONE) {
            mLayoutNormal.setVisibility(INVISIBLE);
            mLayoutDone.startAnimation(anim);
        } else {
            mLayoutNormal.startAnimation(anim);
            mLayoutDone.setVisibility(INVISIBLE);
        }
    }

    /**
     * At the top, neither panel is visible.
     */
    void dealToTopStuff() {
        mLayoutNormal.setVisibility(INVISIBLE);
        mLayoutDone.setVisibility(INVISIBLE);
    }

    /**
     * The done panel is shown only in DONE; all other states show the normal panel.
     */
    void dealToDownStuff() {
        if (mState == SIM_TOP_STATE_DONE) {
            mLayoutNormal.setVisibility(INVISIBLE);
            mLayoutDone.setVisibility(VISIBLE);
        } else {
            mLayoutNormal.setVisibility(VISIBLE);
            mLayoutDone.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_share:
            String shareTxt = bulildSharStr();
            ShareUtils.share(getContext(), shareTxt);
            break;
        }
    }
    
    /**
     * Combines the cached displayed number and unit with a count derived from the cached bytes
     * into the share string resource, using the application-wide context.
     */
    String bulildSharStr() {
		String numberString = PercentNumberViewNew.fromatFloatNum(mShowSizeCache) + (mIsCurNumberShowByMB ? "MB" : "GB");
		// Truncates toward zero, so the result is 0 for any cached size smaller than the divisor,
		// including when no size was ever set.
		int gb100Count = (int)(mSizeByeByteCache / 1.193046471111111E06);
		
		return KBackupApplication.mContext.getString(R.string.picture_slimming_share_detail, numberString, gb100Count);
	}
    
    /**
     * Stateless version of the same MB/GB choice and formatting that setState uses, for callers
     * outside this view.
     */
    public static String buildSlimSizeFormat(long sizeByte) {
        boolean isShowMB = isNeedShowByeMB(sizeByte);
        float showSize = isShowMB ? _caleMB(sizeByte) : calcGB(sizeByte);
        return PercentNumberViewNew.fromatFloatNum(showSize) + (isShowMB ? "MB" : "GB");
    }
    
    // BackupHandler
    class BackupHandler extends CacheClearHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    }

}
