package com.drarivik.kbackup.config;

import android.content.Context;
import android.net.Uri;

import com.drarivik.kbackup.AppContextHolder;

/**
 * The "host" setting of init.xml, such as http://127.0.0.1:8080, in place of the servers the code
 * names.
 */
public final class ServerHost {

    /**
     * A URL gets the setting's scheme, host and port, and keeps its path; a plain host name or IP
     * gets the setting's host. With no setting the address is kept. init.xml is read on every call.
     */
    public static String withHost(String address) {
        Context context = AppContextHolder.context;
        String host = new XmlPreferences(context.getExternalFilesDir(null) + "/init.xml", context)
                .getString("host", null);
        if (host == null)
            return address;
        if (!address.contains("://"))
            return Uri.parse(host).getHost();
        int path = address.indexOf('/', address.indexOf("://") + 3);
        return path < 0 ? host : host + address.substring(path);
    }
}
