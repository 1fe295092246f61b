/*
 * Forwards log calls from the user module to KLog: install creates one shared instance,
 * initialises UserManager with the context and registers the instance as its logger, and each
 * LogSink callback maps its type string to a KLogFeature before writing.
 */
package com.drarivik.user.core.sdk;

import android.content.Context;

import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.user.core.sdk.usermanager.UserManager;
import com.drarivik.user.log.LogSink;

public final class LogForwarder implements LogSink {

    private static LogForwarder INSTANCE = null;

    public static final void install(Context context) {
        // Repeat calls reuse the instance but still run UserManager.init and setLogger each time.
        if (INSTANCE == null) {
            INSTANCE = new LogForwarder();
        }
        UserManager.init(context);
        UserManager.setLogger(INSTANCE);
    }

    private LogForwarder() {
    }

    @Override
    public final void debug(String type, String str) {
        KLogFeature tType;
        try {
            tType = KLogFeature.valueOf(type);
        } catch (Exception e) {
            // valueOf throws for a null or unknown name, so such types are logged under
            // KLogFeature.alone.
            tType = KLogFeature.alone;
        }
        KLog.debug(tType, str);
    }
	@Override
	public final void error(String type, String str) {
        KLogFeature tType;
        try {
            tType = KLogFeature.valueOf(type);
        } catch (Exception e) {
            tType = KLogFeature.alone;
        }
		KLog.info(tType, str);
	}
	@Override
	public final void warn(String type, String str) {
        KLogFeature tType;
        try {
            tType = KLogFeature.valueOf(type);
        } catch (Exception e) {
            tType = KLogFeature.alone;
        }
		KLog.error(tType, str);
	}
}
