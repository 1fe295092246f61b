/*
 * Finds the device's default SMS app and builds the system request to change it.
 * getDefaultSmsPackage reads Telephony.Sms.getDefaultSmsPackage by reflection and never returns
 * null, so isDefaultSmsApp can compare it with the app's own package directly.
 */
package com.drarivik.kbackup.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IntentUtil {
    public static String getDefaultSmsPackage(Context context) {
        String defaultSmsApp = "";
        // Below KitKat the lookup is skipped and "" is returned, so isDefaultSmsApp gives false
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clz = Class.forName("android.provider.Telephony$Sms");
                Method smsPkgMethod = clz.getMethod("getDefaultSmsPackage", Context.class);
                // The method is static, so the receiver argument is ignored.
                defaultSmsApp = (String) smsPkgMethod.invoke(clz, context);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // A null result, or a failed lookup, becomes or stays "", keeping equals in
            // isDefaultSmsApp null-free.
            if (defaultSmsApp == null) {
                defaultSmsApp = "";
            }
        }
        return defaultSmsApp;
    }

    /**
     * The caller must start this intent; the system then asks the user to make pkg the default SMS
     * app.
     */
    public static Intent createChangeDefaultSmsIntent(String pkg) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, pkg);
        return intent;
    }

    public static boolean isDefaultSmsApp(Context context) {
        return getDefaultSmsPackage(context).equals(context.getPackageName());
    }
}
