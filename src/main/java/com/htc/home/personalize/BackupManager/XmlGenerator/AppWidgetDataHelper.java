/*
 * Reads per-widget option data from a widget content provider and turns it into string maps for
 * backup. queryAllAppWidgetData reads every row's widget id and XML text, and convertXMLToBunble
 * parses that text into a Bundle of string entries. The result is a map from widget id to Bundle.
 * Callers then pass one Bundle through convertBundleToProperties, which keeps only String values
 * and returns them as Properties. Nothing is cached between calls, so each query reads the
 * provider afresh.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.htc.home.personalize.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppWidgetDataHelper
{
    private static final String LOG_TAG = Logger.getLogTag(AppWidgetDataHelper.class);
    /**
     * The XML read here is a flat list of entry elements, each naming its key in a key attribute
     * and holding its value as text.
     */
    private final static String XML_TAG_ENTRY = "entry";
    private final static String XML_ATTR_KEY = "key";

	/**
	 * Column names of the widget data provider; AUTHORITY is used only to build the query URI in
	 * queryAllAppWidgetData.
	 */
	private static class AppWidgetDataColumns implements BaseColumns {
		public static final String AUTHORITY = "com.htc.launcher.AppWidgetDataProvider";
        public static final String APP_WIDGET_ID = "APP_WIDGET_ID";
        public static final String APP_WIDGET_DATA = "APP_WIDGET_DATA";
    }

    /**
     * Queries every row of the widget table with no projection, selection or sort order, and maps
     * each row's widget id to the Bundle parsed from its XML column.
     */
    public static Map<Integer, Bundle> queryAllAppWidgetData(Context contxt) {
        Logger.d(LOG_TAG, "queryAllAppWidgetData() +");
        Map<Integer, Bundle> apWidgetDataList = new HashMap<Integer, Bundle>();

        ContentResolver cr = contxt.getContentResolver();
        Uri uri = Uri.parse("content://" + AppWidgetDataColumns.AUTHORITY + "/widget");

        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        Bundle bundle = new Bundle();

        // A null cursor, for example when the provider is missing, gives an empty map rather than
        // an error.
        if (cursor != null) {
            int nIndexAppWidgetId = cursor.getColumnIndex(AppWidgetDataColumns.APP_WIDGET_ID);
            int nIndexAppWidgetData = cursor.getColumnIndex(AppWidgetDataColumns.APP_WIDGET_DATA);

            try {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int nAppWidgetId = cursor.getInt(nIndexAppWidgetId);
                    String strXML = cursor.getString(nIndexAppWidgetData);
                    bundle = convertXMLToBunble(strXML);
                    // If two rows share a widget id, the later row's Bundle replaces the earlier
                    // one.
                    apWidgetDataList.put(nAppWidgetId, bundle);
                    cursor.moveToNext();
                }
            } finally {
                // Closing in finally releases the cursor even when reading a column or parsing
                // throws.
                cursor.close();
            }
        }
        Logger.d(LOG_TAG, "queryAllAppWidgetData() -");
        return apWidgetDataList;
    }

    /**
     * Copies only String values into a new Bundle, so the result never holds null or other types.
     * A null value fails the instanceof test and is dropped with a warning, and a null input gives
     * an empty Bundle.
     */
    private static Bundle filterBundle(Bundle options) {
        Bundle bundleNew = new Bundle();

        if (options != null) {
            Set<String> keySet = options.keySet();
            for (String key : keySet) {
                Object obj = options.get(key);
                if (obj instanceof String) {
                    String strValue = (String)obj;
                    bundleNew.putString(key, strValue);
                } else {
                    Logger.w(LOG_TAG, "The value of %s is not the String type. It's filtered", key);
                }
            }
        } else {
            Logger.w(LOG_TAG, "The bundle is null");
        }

        return bundleNew;
    }

    /**
     * Properties extends Hashtable, which rejects null keys and values. Values are never null here
     * because filterBundle removed everything that is not a String.
     */
    public static Properties convertBundleToProperties(Bundle options) {
        Bundle bundle = filterBundle(options);

        Properties props = new Properties();
        Iterator<String> iterator = bundle.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = bundle.getString(key);

            if (key != null) {
                props.put(key, value);
            }
        }
        return props;
    }

    /**
     * Builds a Bundle from entry elements, for example entry key="color" with text red becomes
     * color mapped to "red". An entry with no text, such as an empty element, maps its key to the
     * empty string.
     */
    private static Bundle convertXMLToBunble(String strXML) {
        Bundle bundle = new Bundle();
        XmlPullParserFactory factory;
        XmlPullParser parser;

        if (strXML == null) {
            return bundle;
        }

        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            StringReader in = new StringReader(strXML);
            parser.setInput(in);

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (XML_TAG_ENTRY.equals(parser.getName())) {
                        // The empty namespace matches a key attribute that has no namespace
                        // prefix.
                        String tag = parser.getAttributeValue("", XML_ATTR_KEY);
                        // Advances to the entry's text or, for an element with no text, to its
                        // closing tag, so value stays empty in that case.
                        while (parser.getEventType() != XmlPullParser.TEXT &&
                                !(parser.getEventType() == XmlPullParser.END_TAG && XML_TAG_ENTRY.equals(parser.getName()))) {
                            parser.next();
                        }
                        String value = "";
                        if (parser.getEventType() == XmlPullParser.TEXT) {
                            value = parser.getText();
                        }
                        // An entry with no key attribute is skipped.
                        if (tag != null)
                            bundle.putString(tag, value);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bundle;
    }
}
