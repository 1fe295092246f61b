/*
 * Carries per-request HTTP headers and a source string alongside the error fields inherited from
 * ErrorInfo, and is bound to one BackupClient.
 */
package com.drarivik.kbackup.net;

import com.drarivik.kbackup.net.request.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

final class ExtraParams extends ErrorInfo 
{
    final BackupClient client;
    private String source = null;
    private Map<String, String> headers = new HashMap<String, String>();

    private ExtraParams(BackupClient backupclient)
    {
    	client = backupclient;
    }

    ExtraParams(BackupClient backupclient, byte marker)
    {
        this(backupclient);
    }

    /**
     * Pairs with a null or empty name or value are dropped silently; a repeated name replaces the
     * earlier value.
     */
    public final void putHeader(String param, String value)
    {
        if (param != null && !param.isEmpty() && value != null
                && !value.isEmpty())
            headers.put(param, value);
    }

    /**
     * Returns the live map, so a caller's changes alter the headers this object holds.
     */
    public final Map<String, String> getHeaders()
    {
        return headers;
    }

    public final void setSource(String value)
    {
        source = value;
    }

    public final String getSource()
    {
        return source;
    }

}
