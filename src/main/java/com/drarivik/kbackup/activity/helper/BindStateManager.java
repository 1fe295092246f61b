/*
 * Persists one binding flag in BackupSettings as 1 or 0. isBinding reads it through the instance,
 * and the static setBinding writes it through the singleton's stored application context.
 */
package com.drarivik.kbackup.activity.helper;

import android.content.Context;

import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.net.UserInfo;

/**
 * 是否有一个绑定手机的流程正在进行（验证码已发出、还没绑定完成），保存在设置里。
 * 静态的 setBinding 写入 getInstance 时给的 context 的设置，所以要先调用 getInstance。
 */
public final class BindStateManager {
    /**
     * Settings key holding 1 while binding and 0 otherwise; 0 is also the default when unset.
     */
    private static final String KEY_BINDING = "bind_phone_binding";

    private static BindStateManager instance = null;

    private final Context context;

    private BindStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BindStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new BindStateManager(context);
        }
        return instance;
    }

    /**
     * Before any getInstance call there is no stored context, so the write is skipped.
     */
    public static synchronized void setBinding(boolean binding) {
        if (instance != null) {
            BackupSettings.getInstance(instance.context).putInt(KEY_BINDING, binding ? 1 : 0);
        }
    }

    public final boolean isBinding() {
        return BackupSettings.getInstance(context).getInt(KEY_BINDING, 0) == 1;
    }

    /**
     * 帐号已经绑定了手机时，流程就结束了
     */
    public final void refresh() {
        // Clears the flag only when it is set and UserInfo reports a mobile account; otherwise
        // nothing changes.
        if (isBinding() && UserInfo.getInstance(context).isMobile()) {
            setBinding(false);
        }
    }

    public final void clear() {
        setBinding(false);
    }
}
