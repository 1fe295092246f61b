/*
 * Classifies the active connection as wifi, 2G, 3G, 4G or unknown, and reports whether a network
 * is usable. Every public method fetches the active NetworkInfo through getActiveNetworkInfo2,
 * then maps it to a type code in getNetworkTypeFromInfo or checks it in isInfoAvailable. Nothing
 * is cached, so each call queries the ConnectivityManager again.
 */
package com.drarivik.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

  /**
   * Codes returned by getNetworkType; 0, which has no constant here, means no network or an
   * unrecognised type.
   */
  private static final byte NET_TYPE_WIFI = 1;
  private static final byte NET_TYPE_2G = 2;
  private static final byte NET_TYPE_3G = 3;
  private static final byte NET_TYPE_4G = 4;

  public static byte getNetworkType(Context context) {
    NetworkInfo ni = getActiveNetworkInfo2(context);
    return getNetworkTypeFromInfo(ni);
  }

  /**
   * Mobile connections are split by telephony subtype, and an unlisted subtype maps to 0. A null
   * info, or any connection type other than mobile or wifi, also stays 0.
   */
  private static byte getNetworkTypeFromInfo(NetworkInfo ni) {
    byte type = 0;

    if (ni != null) {
      switch (ni.getType()) {
        case ConnectivityManager.TYPE_MOBILE:
          switch (ni.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              type = 3;
              break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: // iden
              type = 2;
              break;

            case TelephonyManager.NETWORK_TYPE_LTE:
              type = 4;
              break;

            default:
              type = 0;
              break;
          }
          break;

        case ConnectivityManager.TYPE_WIFI:
          type = 1;
          break;
      }
    }

    return type;
  }

  /**
   * Decides from the type alone, without checking that the connection is available or connected,
   * unlike isWifi.
   */
  public static boolean isMobileNetwork(Context context) {
    byte type = getNetworkTypeFromInfo(getActiveNetworkInfo2(context));
    return type == NET_TYPE_2G || type == NET_TYPE_3G || type == NET_TYPE_4G;
  }

  public static boolean isWifi(Context context) {
    NetworkInfo ni = getActiveNetworkInfo2(context);
    return isInfoAvailable(ni) && NET_TYPE_WIFI == getNetworkTypeFromInfo(ni);
  }

  public static boolean isNetworkAvailable(Context context) {
    return isInfoAvailable(getActiveNetworkInfo2(context));
  }

  private static boolean isInfoAvailable(NetworkInfo ni) {
    return null != ni && ni.isAvailable() && ni.isConnected();
  }

  /**
   * Any exception while getting the service or the info, for example from a null context, is
   * swallowed and gives null, which callers treat as no network.
   */
  private static NetworkInfo getActiveNetworkInfo2(Context context) {
    NetworkInfo ni = null;
    try {
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo tni = cm.getActiveNetworkInfo();
      ni = tni;
    } catch (Exception e) {
      // any failure is treated as no active network
    }

    return ni;
  }

}
