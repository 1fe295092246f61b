/*
 * Holds one HTTP reply: status code, header map, request URL, content length, and either a
 * buffered body or an open input stream. The mode is fixed at construction and read through
 * getMode. Callers in this package pair mode 0 with getBody, and mode 1 with getStream followed by
 * close.
 */
package com.drarivik.kbackup.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class HttpResponse2
{
    private int statusCode;
    private byte[] body;
    private long length;
    private Map<String, String> headers;
    private InputStream stream;
    private Map<String, String> params;
    private String url;
    private int mode;

    public HttpResponse2()
    {
        this(0);
    }

    public HttpResponse2(int responseMode)
    {
        body = null;
        headers = new HashMap();
        params = new HashMap();
        mode = 0;
        mode = responseMode;
    }

    public final void setBody(byte data[])
    {
        body = data;
    }

    public final byte[] getBody()
    {
        return body;
    }

    public final Map<String, String> getHeaders()
    {
        return headers;
    }

    public final void addHeader(String name, String value)
    {
        // A repeated header name replaces the earlier value, since the map keeps one value per
        // key.
        headers.put(name, value);
    }

    public final void setLength(long contentLength)
    {
        length = contentLength;
    }

    public final void setStream(InputStream inputstream)
    {
        stream = inputstream;
    }

    public final InputStream getStream()
    {
        return stream;
    }

    public final void setUrl(String requestUrl)
    {
        url = requestUrl;
    }

    public final void setStatusCode(int code)
    {
        statusCode = code;
    }

    public final void close()
    {
        // With no stream there is nothing to release. An IOException is printed rather than
        // thrown, so callers can call close after failed requests too.
        if(stream == null)
            return;
        try
        {
            stream.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public final int getMode()
    {
        return mode;
    }
}
