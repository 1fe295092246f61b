/*
 * Read-only view of a map loaded once, in the constructor, from an XML file at the given path
 * using Android's internal XmlUtils.readMapXml. Lookups are synchronized and read the loaded map.
 * A missing or unreadable file leaves the map empty, so every lookup returns its fallback.
 */
package com.drarivik.kbackup.config;

import android.content.Context;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public final class XmlPreferences
{

    Context context;
    HashMap<String, Object> values;
    HashMap<String, Object> pending;
    boolean isLoaded;
    File file;
    String path;
    boolean changed;

    public XmlPreferences(String path, Context context)
    {
        this.context = null;
        values = null;
        pending = null;
        isLoaded = false;
        file = null;
        this.path = null;
        changed = false;
        this.context = context;
        values = new HashMap<String, Object>();
        pending = new HashMap<String, Object>();
        this.path = path;
        load();
    }

    /**
     * A stored value of another type throws ClassCastException instead of returning the fallback.
     */
    public final synchronized String getString(String key, String value)
    {
        String s = (String)values.get(key);
        if(s == null)
            return value;
        return s;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public final synchronized int getInt(String key)
    {
        Integer value = (Integer)values.get(key);
        if(value != null)
            return value.intValue();
        return 0;
    }

    /**
     * Returns 0 on success or when the file does not exist, and 2 when opening, parsing or closing
     * fails. isLoaded becomes true once the file has opened, even if parsing then failed, and
     * stays false when the file is missing.
     */
    private synchronized int load()
    {
        int ret = 0;
        file = new File(path);
        if(!file.exists())
            return ret;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        if(in == null)
        {
            ret = 2;
        } else
        {
            try
            {
                values = (HashMap<String, Object>) XmlUtils.readMapXml(in);
            }
            catch(XmlPullParserException e)
            {
                e.printStackTrace();
                ret = 2;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                ret = 2;
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                    ret = 2;
                }
            }
            isLoaded = true;
        }
        return ret;
    }
}
