/*
 * Static helpers for a local store-data cache: checking and computing expiry times, reading ids
 * and URIs from cached tables through StoreDataDB, and tracking the device language so that cached
 * items are wiped when it changes. Expiry values are decimal strings of epoch seconds.
 * computeCacheExpireTTL produces that format and checkNeedUpdateByTTL reads it. Each table lookup
 * reads only the first row of its cursor and closes the cursor before returning. The only state
 * kept between calls is the saved language in the "store_data" preferences file.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Locale;

public class StoreDataUtils {
    private static final String TAG = "HomePersonalize StoreDataUtils";

    /**
     * Returns true, meaning a refresh is needed, unless strTTL parses as an epoch time in seconds
     * that is still in the future. Null, empty or unparseable input all count as expired. For
     * example, strTTL "100" gives an expiry of 100000 ms, so any current time of 100000 ms or
     * later returns true.
     */
    public static boolean checkNeedUpdateByTTL(String strTTL) {
        boolean bNeedUpdate = true;
        if (null == strTTL || strTTL.isEmpty()) {
            Log.e(TAG, "Invalid input strTTL " + strTTL);
        } else {
            Long currentTime = System.currentTimeMillis();
            Long expireTime = 0L;

            try {
                expireTime = Long.parseLong(strTTL);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "parsing ttl exception");
                return bNeedUpdate;
            }

            Log.d(TAG, "currentTime = " + currentTime + ", expireTime = " + (expireTime * 1000));
            // The TTL is in seconds while currentTimeMillis is in milliseconds, hence the scaling;
            // a current time equal to the expiry counts as expired.
            if (currentTime < expireTime * 1000) {
                bNeedUpdate = false;
            }
        }
        return bNeedUpdate;
    }

    /**
     * Returns the id from the first row of the given type only while that row's ttl is unexpired.
     * An expired row causes every row matching the same where clause to be cleared, and null is
     * returned. Null is also returned when the query gives no cursor or no rows.
     */
    public static String getValidIDfromGetMoreTable(Context ctx, int nType) {
        String strSubID = null;

        Log.d(TAG, "getValidSubcategoryIDbyType " + nType);
        String where = "type=" + nType;
        Log.d(TAG, "where = " + where);
        Cursor cr = StoreDataDB.getInstance(ctx).queryData(GetMoreItem.class, where);
        Log.d(TAG, "cr = " + cr);
        if (null != cr) {
            if (!cr.moveToFirst()) {
                Log.d(TAG, "getValidIDfromGetMoreTable moveToFirst fail");
                if (!cr.isClosed()) {
                    cr.close();
                }
                return strSubID;
            }

            String temp = cr.getString(cr.getColumnIndex("ttl"));

            if (!checkNeedUpdateByTTL(temp)) {
                strSubID = cr.getString(cr.getColumnIndex("id"));
            } else {
                // entry already expired, delete it
                StoreDataDB.getInstance(ctx).clearData(GetMoreItem.class, where);
            }
            // Closing happens after clearData, so the expired row is deleted while this cursor is
            // still open.
            if (!cr.isClosed()) {
                cr.close();
            }
        }
        return strSubID;
    }

    /**
     * The same first-row lookup as getValidIDfromGetMoreTable but with no TTL check, so an expired
     * id is still returned and nothing is deleted.
     */
    public static String getIDFromGetMoreTablebyType(Context ctx, int nType) {
        String strSubID = null;

        Log.d(TAG, "getValidSubcategoryIDbyType+ " + nType);
        String where = "type=" + nType;
        Log.d(TAG, "where = " + where);
        Cursor cr = StoreDataDB.getInstance(ctx).queryData(GetMoreItem.class, where);
        Log.d(TAG, "cr = " + cr);
        if (null == cr) {
            Log.d(TAG, "can not find cat id");
        } else {
            if (!cr.moveToFirst()) {
                Log.d(TAG, "getSubcategoryIDbyType moveToFirst fail");
                if (!cr.isClosed()) {
                    cr.close();
                }
                return strSubID;
            }

            strSubID = cr.getString(cr.getColumnIndex("id"));

            if (!cr.isClosed()) {
                cr.close();
            }

            Log.d(TAG, "getValidSubcategoryIDbyType- " + strSubID);
        }

        return strSubID;
    }

    /**
     * Queries the setup table with no filter and returns, from its first row, the column whose
     * name equals strFunc. Only the four listed names are recognised, and any other value returns
     * null. strFunc must not be null, because equals is called on it.
     */
    public static String getUriByFunction(Context ctx, String strFunc) {
        String strUri = null;
        Cursor cr = StoreDataDB.getInstance(ctx).queryData(SetupItem.class, null);
        if (null == cr) {
            Log.e(TAG, "getUriByFunction fail cr == null");
            return strUri;
        }

        if (!cr.moveToFirst()) {
            if (!cr.isClosed()) {
                cr.close();
            }

            return strUri;
        }

        if (strFunc.equals("categorylistURI")) {
            strUri = cr.getString(cr.getColumnIndex("categorylistURI"));
        } else if (strFunc.equals("getmoreURI")) {
            strUri = cr.getString(cr.getColumnIndex("getmoreURI"));
        } else if (strFunc.equals("itemlistURI")) {
            strUri = cr.getString(cr.getColumnIndex("itemlistURI"));
        } else if (strFunc.equals("buyURI")) {
            strUri = cr.getString(cr.getColumnIndex("buyURI"));
        }

        if (!cr.isClosed()) {
            cr.close();
        }
        return strUri;
    }

    /**
     * Compares the locale's language code with the one saved in preferences. When they differ, it
     * saves the new code, clears all cached item data and returns true. Because the method is
     * synchronized on the class, the read, compare and write run as one step per caller.
     */
    public synchronized static boolean checkLangChange(Context ctx) {
        boolean bChanged = true;
        Locale locale = ctx.getResources().getConfiguration().locale;
        // A null locale falls back to the same placeholder that loadPreviousLang returns by
        // default, so with nothing saved yet it reports no change and clears nothing.
        String strCurrLang = "unknown_lang";
        if (locale != null) {
            strCurrLang = locale.getLanguage();
        } else {
            Log.e(TAG, "invalid locale and set");
        }

        String strPreLang = loadPreviousLang(ctx);
        Log.d(TAG, "current lang = " + strCurrLang + ", previous lang = " + strPreLang);

        if (!strCurrLang.equals(strPreLang)) {
            storeLastLang(ctx, strCurrLang);
            StoreDataDB.getInstance(ctx).clearAllItemData();
        } else {
            bChanged = false;
        }

        return bChanged;
    }

    /**
     * Returns "unknown_lang" when no language has been saved yet or the preferences are
     * unavailable.
     */
    private static String loadPreviousLang(Context context) {
        String strLang = "unknown_lang";
        SharedPreferences sf = context.getSharedPreferences("store_data", Context.MODE_PRIVATE);
        if (null == sf) {
            Log.e(TAG, "loadPreviousLang. can not get valid preferences");
        } else {
            strLang = sf.getString("pref_storedata_lang", "unknown_lang");
        }

        Log.d(TAG, "loadPreviousLang " + strLang);

        return strLang;
    }

    private static void storeLastLang(Context context, String strLang) {
        Log.d(TAG, "storeLastLang " + strLang);
        SharedPreferences sf = context.getSharedPreferences("store_data", Context.MODE_PRIVATE);

        if (null == sf) {
            Log.e(TAG, "storeLastLang. can not get valid preferences");
        } else {
            SharedPreferences.Editor sfEditor = sf.edit();
            sfEditor.putString("pref_storedata_lang", strLang);
            // commit writes synchronously, so a later loadPreviousLang sees the new value.
            sfEditor.commit();
        }
    }

    // Parses a TTL such as "1d2h3m4s" and returns the expiry time in epoch seconds
    public static String computeCacheExpireTTL(String staticAssetCacheTTL) {
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "computeCacheExpireTTL: currentTimeMillis = " + currentTimeMillis);

        // Null or empty input returns an empty string instead of an expiry, which
        // checkNeedUpdateByTTL treats as expired.
        String result = "";
        if (staticAssetCacheTTL == null || staticAssetCacheTTL.isEmpty()) {
            Log.d(TAG, "computeCacheExpireTTL: invalid staticAssetCacheTTL = " + staticAssetCacheTTL);
            return result;
        }

        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        int startIndex = 0;

        // Each unit letter is found by its first occurrence. A unit counts only if its letter sits
        // after index 0, and its number is the text between the previous found letter and this
        // one. For "2h30s" that gives hour "2", then second "30" from index 2. Missing units stay
        // 0, and an unparseable number is logged and left at 0.
        int dayIndex = staticAssetCacheTTL.indexOf("d");
        int hourIndex = staticAssetCacheTTL.indexOf("h");
        int minuteIndex = staticAssetCacheTTL.indexOf("m");
        int secondIndex = staticAssetCacheTTL.indexOf("s");

        if (dayIndex > 0) {
            try {
                day = Integer.parseInt(staticAssetCacheTTL.substring(startIndex, dayIndex));
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            startIndex = dayIndex+1;
        }

        if (hourIndex > 0) {
            try {
                hour = Integer.parseInt(staticAssetCacheTTL.substring(startIndex, hourIndex));
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            startIndex = hourIndex+1;
        }

        if (minuteIndex > 0) {
            try {
                minute = Integer.parseInt(staticAssetCacheTTL.substring(startIndex, minuteIndex));
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            startIndex = minuteIndex+1;
        }

        if (secondIndex > 0) {
            try {
                second = Integer.parseInt(staticAssetCacheTTL.substring(startIndex, secondIndex));
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // For "1d2h3m4s": ((1*24+2)*60+3)*60+4 = 93784 seconds.
        long totalSumSec = ((day * 24 + hour) * 60 + minute) * 60 + second;
        Log.d(TAG, "computeCacheExpireTTL: totalSumSec = " + totalSumSec);

        // Dividing the milliseconds by 1000 truncates to whole seconds before the duration is
        // added, which gives the seconds unit that checkNeedUpdateByTTL expects.
        result = Long.toString(currentTimeMillis/1000 + totalSumSec);
        return result;
    }
}
