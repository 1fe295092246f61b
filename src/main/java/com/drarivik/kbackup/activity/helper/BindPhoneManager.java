/*
 * Singleton that drives phone binding on the main looper. startCountDown posts a Runnable that
 * reschedules itself once a second. requestVoiceCode and verifyCode each run a blocking server
 * call on a new thread and post the result back through the handler. The result goes to whichever
 * listener is set when the reply runs. stopCountDown, reset and a successful verify all end the
 * countdown.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.user.core.net.account.AccountManager2;
import com.drarivik.user.core.net.account.SessionInfo;

/**
 * 绑定手机的流程：验证码的倒计时、语音验证码、用验证码绑定。
 * 结果在主线程交给当前设置的监听者。
 */
public final class BindPhoneManager {
    /**
     * No countdown running; stopCountDown and reset put the state back here.
     */
    public static final int STATE_IDLE = 0;
    /** 等待短信验证码的倒计时 */
    public static final int STATE_SMS_COUNTDOWN = 1;
    /** 等待语音验证码的倒计时 */
    public static final int STATE_VOICE_COUNTDOWN = 2;

    /**
     * Created once; the first caller's application context is kept.
     */
    private static BindPhoneManager instance = null;

    private final Context context;
    /**
     * Countdown steps and server replies all run on the main looper through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    /**
     * Runnable of the live countdown, or null, which is what isCountingDown reports.
     */
    private Runnable countDownTask = null;
    /**
     * True from verifyCode until its reply is posted; reset and setBinding also write it.
     */
    private boolean binding = false;
    private BindCallback bindCallback = null;
    private VerifyResultListener verifyResultListener = null;
    /**
     * One listener of each kind; a setter replaces the previous one, and reset clears all three.
     */
    private VoiceRequestListener voiceRequestListener = null;

    private BindPhoneManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls build one instance; later calls ignore the context
     * argument.
     */
    public static synchronized BindPhoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new BindPhoneManager(context);
        }
        return instance;
    }

    public final BindCallback getBindCallback() {
        return bindCallback;
    }

    public final void setBindCallback(BindCallback callback) {
        bindCallback = callback;
    }

    public final VerifyResultListener getVerifyResultListener() {
        return verifyResultListener;
    }

    public final void setVerifyResultListener(VerifyResultListener listener) {
        verifyResultListener = listener;
    }

    public final void setVoiceRequestListener(VoiceRequestListener listener) {
        voiceRequestListener = listener;
    }

    public final void setBinding(boolean binding) {
        this.binding = binding;
    }

    public final int getState() {
        return state;
    }

    public final boolean isCountingDown() {
        return countDownTask != null;
    }

    /**
     * 每秒把剩余时间填进 textResId 的文字交给 listener。unit 为 "hour" 时显示为 时:分:秒，
     * 否则为 分:秒。结束时 getState() 仍为 countDownState，listener 处理完之后才回到空闲。
     */
    public final void startCountDown(final int countDownState, final int textResId,
            final int seconds, final String unit, final VerifyStateListener listener) {
        // Any earlier countdown is cancelled first, so only one runnable stays scheduled.
        stopCountDown();
        state = countDownState;
        // Example: seconds 3 shows 3 at once, then 2 and 1 a second apart, and the fourth run, at
        // about 3 seconds, finds remaining 0 and calls onCountDownEnded.
        countDownTask = new Runnable() {
            private int remaining = seconds;

            @Override
            public void run() {
                // A runnable cancelled by stopCountDown or replaced by a newer countdown exits
                // here without ticking.
                if (countDownTask != this) {
                    return;
                }
                if (remaining <= 0) {
                    // Cleared before the listener runs, so isCountingDown is false inside
                    // onCountDownEnded while state still names the finished countdown.
                    countDownTask = null;
                    if (listener != null) {
                        listener.onCountDownEnded();
                    }
                    // If onCountDownEnded started a new countdown, countDownTask is set again and
                    // that countdown's state is kept.
                    if (countDownTask == null) {
                        state = STATE_IDLE;
                    }
                    return;
                }
                if (listener != null) {
                    listener.onCountDownTick();
                    // textResId needs one format argument for the time; 75 seconds without unit
                    // "hour" gives "01:15".
                    listener.onCountDownUpdate(context.getString(textResId, formatTime(remaining, unit)));
                }
                remaining--;
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick is posted rather than run inline, so it runs on the main looper whatever
        // thread called.
        handler.post(countDownTask);
    }

    /**
     * 停止正在进行的倒计时，不通知结束
     */
    public final void stopCountDown() {
        if (countDownTask != null) {
            handler.removeCallbacks(countDownTask);
            countDownTask = null;
        }
        // State returns to idle even when nothing was counting.
        state = STATE_IDLE;
    }

    /**
     * 结束倒计时，按上次保存的号码再发一次短信验证码
     */
    public final void requestSmsCode() {
        stopCountDown();
        CodeVerifySwitch.getInstance(context).start();
    }

    /**
     * 给上次保存的号码打语音电话读出验证码，结果交给 VoiceRequestListener
     */
    public final void requestVoiceCode() {
        // Code, number and geo are read on the calling thread before the worker starts.
        final BackupSettings settings = BackupSettings.getInstance(context);
        final String countryCode = settings.getBindPhoneCountryCode();
        final String phoneNumber = settings.getBindPhoneNumber();
        final String geo = settings.getBindPhoneGeo();
        new Thread() {
            @Override
            public void run() {
                UserInfo userInfo = UserInfo.getInstance(context);
                SessionInfo session = userInfo.toAccountInfo();
                // Blocking call on the worker thread; 0 means the call was placed, and any other
                // value goes to onVoiceFailed.
                final int result = new AccountManager2(context).sendVoiceWithLogin(phoneNumber,
                        geo, countryCode, session);
                // The session object passed to the call is saved back afterwards, whatever the
                // result.
                userInfo.saveAccountInfo(session);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the reply runs, so after reset() or a cleared
                        // listener the result is dropped.
                        if (voiceRequestListener == null) {
                            return;
                        }
                        if (result == 0) {
                            voiceRequestListener.onVoiceRequested();
                        } else {
                            voiceRequestListener.onVoiceFailed(result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 用验证码 code 绑定号码，进度与结果交给 BindCallback
     */
    public final void verifyCode(final String code, final String countryCode, final String phoneNumber) {
        binding = true;
        if (bindCallback != null) {
            bindCallback.onBindingStart();
            bindCallback.onBinding(code, countryCode, phoneNumber);
        }
        new Thread() {
            @Override
            public void run() {
                // Code and number are joined with no separator: "86" and "1380000" give
                // "861380000".
                final int result = BackupEngineClient.getInstance().sendVerifySms(code,
                        countryCode + phoneNumber);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread for both success and failure.
                        binding = false;
                        if (result == 0) {
                            // On success the countdown stops before onBindComplete, so the
                            // callback sees the idle state.
                            stopCountDown();
                            if (bindCallback != null) {
                                bindCallback.onBindComplete(phoneNumber, countryCode);
                            }
                        } else if (bindCallback != null) {
                            // On failure the countdown is left as it is.
                            bindCallback.onBindFail(result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 放弃当前的绑定流程：停止倒计时，清掉所有监听者
     */
    public final void reset() {
        stopCountDown();
        binding = false;
        bindCallback = null;
        verifyResultListener = null;
        voiceRequestListener = null;
    }

    private static String formatTime(int seconds, String unit) {
        if ("hour".equals(unit)) {
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
