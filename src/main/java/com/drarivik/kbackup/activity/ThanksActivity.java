/*
 * Shows a list of thanks entries read from the bundled thanks.xml asset, plus a button that opens
 * a web page and title controls that close the screen. onCreate fills a fresh list through
 * loadThanks, which opens the asset and hands the stream to parseThanks. Each parsed ThanksItem
 * pairs one language name with its names joined by line breaks, and the list then backs a
 * ThanksAdapter for the ListView. onResume sends a show report guarded by the statsReported flag.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ThanksAdapter;
import com.drarivik.kbackup.adapter.ThanksItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThanksActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_thanks);

        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);
        findViewById(R.id.btn_bottom_btn).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.custom_title_label);
        title.setText(R.string.activity_title_thanks);
        // The title label is made clickable so it works as a second back control; onClick finishes
        // on it just as on the left title button.
        title.setClickable(true);
        title.setOnClickListener(this);

        List<ThanksItem> thanklist = new ArrayList<ThanksItem>();
        // Assets are read through the application context rather than this activity; the list is
        // filled before the adapter is built, so an unreadable asset just gives an empty list.
        loadThanks(KBackupApplication.mContext, thanklist);
        ThanksAdapter adapter = new ThanksAdapter(this, thanklist);

        ListView lv = (ListView) findViewById(R.id.list_thanks_names);
        lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_bottom_btn:
            // The URL comes from a string resource and is opened with ACTION_VIEW; startActivity
            // is wrapped so that having no app to handle the link only logs the error instead of
            // crashing.
            Uri uri = Uri.parse(getString(R.string.volunter_url));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.custom_title_btn_left:
        case R.id.custom_title_label:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Clears the target list, then parses the asset into it when it can be opened; an open failure
     * is logged and leaves the list empty, and the stream is closed once parseThanks returns.
     */
    private boolean loadThanks(Context context, List<ThanksItem> thanksitems) {
        thanksitems.clear();
        AssetManager assetsMgr = context.getAssets();
        InputStream is = null;
        try {
            is = assetsMgr.open("thanks.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            parseThanks(is, thanksitems);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Walks the XML events with a pull parser, using users both as the buffer of names for the
     * current language and as the sign that a thanks element has started. A language start tag
     * empties the buffer and takes its name attribute, each user tag appends its name attribute
     * plus \r\n, and the language end tag adds one item. For example <thanks><language
     * name="en"><user name="A"/><user name="B"/></language></thanks> yields one item ("en",
     * "A\r\nB\r\n"). Returns false only on a parser or I/O error, and items added before the error
     * stay in the list.
     */
    private static boolean parseThanks(InputStream input, List<ThanksItem> thanksitems) {
        boolean isParseSuccess = true;

        XmlPullParser parser = Xml.newPullParser();
        String language = null;
        StringBuilder users = null;
        int type;
        try {
            parser.setInput(input, "UTF-8");
            type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_TAG:
                    if ("thanks".equals(parser.getName())) {
                        users = new StringBuilder();
                    } else if ("language".equals(parser.getName())) {
                        if (users != null) {
                            users.delete(0, users.length());
                            for (int j = 0; j < parser.getAttributeCount(); ++j) {
                                String attr = parser.getAttributeName(j);
                                String value = parser.getAttributeValue(j);
                                if ("name".equals(attr)) {
                                    language = value;
                                    break;
                                }
                            }
                        } else {
                            // A language element seen before any thanks element stops parsing
                            // early and still reports success.
                            return isParseSuccess;
                        }

                    } else if ("user".equals(parser.getName())) {
                        if (users != null) {
                            for (int j = 0; j < parser.getAttributeCount(); ++j) {
                                String attr = parser.getAttributeName(j);
                                String value = parser.getAttributeValue(j);
                                if ("name".equals(attr)) {
                                    users.append(value);
                                    users.append("\r\n");
                                    break;
                                }
                            }
                        } else {
                            // A user element outside a thanks element likewise ends parsing with a
                            // success result.
                            return isParseSuccess;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("language".equals(parser.getName())) {
                        // An item needs both a language name seen so far and a started thanks
                        // element; otherwise parsing stops with success.
                        if (language != null && users != null) {
                            ThanksItem item = new ThanksItem(language, users.toString());
                            thanksitems.add(item);
                        }
                        else {
                            return isParseSuccess;
                        }
                    }
                // The END_TAG case has no break and falls through to this break.
                case XmlPullParser.START_DOCUMENT:
                    break;
                default:
                    break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            isParseSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            isParseSuccess = false;
        }
        return isParseSuccess;
    }

    @Override
    protected void onResume() {
        // The flag is set before reporting, so later resumes skip the report while it stays true.
        if (!statsReported) {
            statsReported = true;
            TabShowStats.reportTabShow(22);
        }
        super.onResume();
    }
}
