/*
 * Keeps a content-provider table of widget providers in step with installed packages, driven by a
 * command string in an Intent extra. handleIntent reads the "hostAction" extra and routes to
 * discover, forced rediscover, update, add or remove. The scan paths ask PackageManager for
 * broadcast receivers of the UPDATE_WIDGET action, load each provider through ProviderInfoHelper,
 * and write rows keyed by flattened component name; the update and remove paths first delete the
 * package's rows. Every path except an unknown command ends with a WIDGET_DISCOVERD broadcast.
 * mInstalledProviders is an in-memory list of package names kept alongside the table.
 */
package com.htc.home.personalize.fusionwidget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.android.rosie.widget.ProviderInfoHelper;
import com.htc.android.rosie.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class FxWidgetScanner
{
    private static final String TAG = "FxWidgetScanner";

    public static final String ACTION_SERVICE = "com.htc.home.personalize.fusionwidget.fxwidgetservice";
    public static final String HOST_ACTION = "hostAction";

    public static final String CMD_DISCOVER = "discover";
    public static final String CMD_FORCE_REDISCOVER = "rediscover";
    public static final String CMD_UPDATE = "update";
    public static final String CMD_ADD = "add";
    public static final String CMD_REMOVE = "remove";
    public static final String PARAM_PACKAGE = "package";

    Context mContext;
    /**
     * Holds one entry per loaded provider, not per package, so a package with several providers
     * appears several times; the removal loops drop every matching entry.
     */
    ArrayList<String> mInstalledProviders = new ArrayList<String>();
    PackageManager mPackageManager;

    /**
     * Private, so instances come only from create.
     */
    private FxWidgetScanner(Context context){
        mContext =context;
        mPackageManager = context.getPackageManager();
    }

    public static FxWidgetScanner create(Context context) {
        Log.d(TAG,"create");
        return new FxWidgetScanner(context);
    }

    /**
     * Replaces every row of one package and skips the version check that writeProviderToDB does:
     * old rows are deleted first, then every provider found is inserted fresh. Unlike addProvider,
     * this path does not put the package back into mInstalledProviders.
     */
    private void updateFxWidgetList(String pName) {
        Log.d(TAG,"updateFxWidgetList");
        removeProviderFromDB(pName);

        int size = mInstalledProviders.size();
        if (size > 0) {
            // Walks backwards so that remove(i) does not shift entries that are still to be
            // visited.
            for (int i = size - 1; i >= 0; i--){
                String pkg = mInstalledProviders.get(i);
                if (pkg != null && pkg.equals(pName)) {
                    mInstalledProviders.remove(i);
                }
            }
        }

        PackageManager pm = mPackageManager;

        Intent intent = new Intent("com.htc.android.rosie.intent.action.UPDATE_WIDGET");
        // Limits the query to receivers declared in pName's package.
        intent.setPackage(pName);
        List<ResolveInfo> riList = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);

        // A null result counts as zero receivers, so the loop is skipped.
        int count = (riList == null? 0: riList.size());
        Log.d(TAG, "ResolveInfo size " + count);
        for (int i = 0; i < count; i++) {
            ResolveInfo ri = riList.get(i);
            WidgetProvider.Info p = ProviderInfoHelper.load(pm, ri.activityInfo, true);
            if (p != null) {
                List<ContentValues> contentValuesList = ProviderInfoHelper.toContentValuesList(p);
                if (contentValuesList != null){
                    for(ContentValues values : contentValuesList){
                        mContext.getContentResolver().insert(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI,values);
                    }
                } else {
                    Log.e(TAG, "no ContentValues");
                }
            }
        }

        // Sent even when no provider was found, so listeners reload after each update.
        Intent intentWidgetDis = new Intent();
        intentWidgetDis.setAction("com.htc.android.rosie.host_app.intent.action.WIDGET_DISCOVERD");
        mContext.sendBroadcast(intentWidgetDis);
    }

    private void removeFxWidgetList(String pName) {
        Log.d(TAG,"removeFxWidgetList");
        removeProviderFromDB(pName);

        int size = mInstalledProviders.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--){
                String pkg = mInstalledProviders.get(i);
                if (pkg != null && pkg.equals(pName))
                    mInstalledProviders.remove(i);
            }
        }

        Intent intentWidgetDis = new Intent();
        intentWidgetDis.setAction("com.htc.android.rosie.host_app.intent.action.WIDGET_DISCOVERD");
        mContext.sendBroadcast(intentWidgetDis);
    }

    /**
     * A null pName leaves the query unrestricted, so every UPDATE_WIDGET receiver on the device is
     * loaded; loadFxWidgetList relies on this. Existing rows go through writeProviderToDB, which
     * skips providers whose stored version still matches.
     */
    private void addFxWidgetList(String pName) {
        Log.d(TAG,"addWidgetList");

        PackageManager pm = mPackageManager;

        Intent intent = new Intent("com.htc.android.rosie.intent.action.UPDATE_WIDGET");
        if (pName != null) {
            intent.setPackage(pName);
        }

        List<ResolveInfo> riList = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);

        int count = (riList == null? 0: riList.size());
        Log.d(TAG, "ResolveInfo size " + count);
        for (int i = 0; i < count; i++) {
            ResolveInfo ri = riList.get(i);
            addProvider(pm,ri);
        }

        Intent intentWidgetDis = new Intent();
        intentWidgetDis.setAction("com.htc.android.rosie.host_app.intent.action.WIDGET_DISCOVERD");
        mContext.sendBroadcast(intentWidgetDis);
    }

    private void loadFxWidgetList() {
        Log.d(TAG,"loadFxWidgetList");
        addFxWidgetList(null);
    }

    /**
     * Returns false when ProviderInfoHelper.load gives null or when writeProviderToDB reports no
     * content values. The package name is recorded before the write, so it is listed even if the
     * write fails.
     */
    private boolean addProvider(PackageManager pm,ResolveInfo ri){
        boolean success = false;

        WidgetProvider.Info p = ProviderInfoHelper.load(pm,ri.activityInfo, true);
            if (p != null) {
                mInstalledProviders.add(p.provider.getPackageName());
                success = writeProviderToDB(p);
            }
        return success;
    }

    /**
     * Matches flattened component names of the form "package/class", so every provider of pName
     * goes in one delete. For example, pName "a.b" gives the pattern "a.b/*".
     */
    private boolean removeProviderFromDB(String pName){
        String selection = ProviderInfoHelper.DbColumn.PROVIDER.name + " GLOB ?";
        String[] selectionArgs = {pName + "/*"};
        int dbcount = mContext.getContentResolver().delete(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI, selection, selectionArgs);

        Log.d(TAG, "delete " + dbcount);

        return (dbcount > 0 ? true : false);
    }

    /**
     * The argument is the flattened component name, the form used by lookupProviderFromDB and
     * isProviderUptodate, so all three match the same stored value.
     */
    private boolean removeProviderFromDB(WidgetProvider.Info p){
        String selection = ProviderInfoHelper.DbColumn.PROVIDER.name + " = ?";
        String[] selectionArgs = {p.provider.flattenToShortString()};
        int dbcount = mContext.getContentResolver().delete(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI, selection, selectionArgs);

        Log.d(TAG, "delete " + dbcount);

        return (dbcount > 0 ? true : false);
    }

    /**
     * Counts rows whose provider and stored package version both match the installed package's
     * versionName. A version change therefore gives false, and so does a package that
     * PackageManager no longer knows.
     */
    private boolean isProviderUptodate(WidgetProvider.Info p) {
        Log.d(TAG, "isProviderUptodate");

        PackageManager pm = mPackageManager;
        PackageInfo pI;
        try {
            pI = pm.getPackageInfo(p.provider.getPackageName(),0);
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }

        String packageVersionName = pI.versionName;

        String[] projection = ProviderInfoHelper.getProjection(ProviderInfoHelper.DbProjection.INFO);
        String selection = ProviderInfoHelper.DbColumn.PROVIDER.name + " = ?" + " AND " + ProviderInfoHelper.DbColumn.PKG_VERSION.name + " = ?";
        String[] selectionArgs = {p.provider.flattenToShortString(),packageVersionName};
        Cursor cur = mContext.getContentResolver().query(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI,
                projection, selection, selectionArgs, null);

        // Stays -1 when the query returns a null cursor, which the final test treats as no match.
        int rows = -1;
        if (cur != null) {
            rows = cur.getCount();
            if (!cur.isClosed())
                cur.close();
        }
        Log.d(TAG, "getCount " + rows);

        return (rows > 0 ? true : false);
    }

    private boolean lookupProviderFromDB(WidgetProvider.Info p){
        Log.d(TAG, "lookupProviderFromDB");

        String[] projection = ProviderInfoHelper.getProjection(ProviderInfoHelper.DbProjection.INFO);
        String selection = ProviderInfoHelper.DbColumn.PROVIDER.name + " = ?";
        String[] selectionArgs = {p.provider.flattenToShortString()};
        Cursor cur = mContext.getContentResolver().query(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI,
                projection, selection, selectionArgs, null);

        int rows = -1;
        if (cur != null) {
            rows = cur.getCount();
            if (!cur.isClosed())
                cur.close();
        }
        Log.d(TAG, "getCount " + rows);

        return (rows > 0 ? true : false);
    }

    /**
     * Rows present with a matching version: nothing is written and true is returned. Rows present
     * with another version: they are deleted and reinserted. No rows: they are inserted. False
     * comes only when toContentValuesList gives null.
     */
    private boolean writeProviderToDB(WidgetProvider.Info p) {
        boolean success = true;

        if(lookupProviderFromDB(p)){
            if(isProviderUptodate(p))
                return success;
            else{
                removeProviderFromDB(p);
            }
        }

        List<ContentValues> contentValuesList = ProviderInfoHelper.toContentValuesList(p);
        if(contentValuesList != null){
            for(ContentValues values : contentValuesList){
                Uri uri = mContext.getContentResolver().insert(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI,values);
                Log.d(TAG, "Uri " + uri.toString());
            }
        } else {
            success = false;
            Log.e(TAG, "no ContentValues");
        }

        return success;
    }

    public void handleIntent(Intent intent) {
        String command = intent.getStringExtra(HOST_ACTION);
        Log.d(TAG, "onHandleIntent " + command);

        // A missing or unrecognised command matches no branch and does nothing, not even the
        // discovery broadcast.
        if (CMD_DISCOVER.equals(command)) {
            loadFxWidgetList();
        }else if (CMD_FORCE_REDISCOVER.equals(command)) {
            // Clears both the list and the whole table before reloading, so lookupProviderFromDB
            // finds nothing and every provider is written fresh.
            mInstalledProviders.clear();

            int rowdeleted = mContext.getContentResolver().delete(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI,null,null);
            Log.d(TAG,"delete " + rowdeleted);
            loadFxWidgetList();
        } else if (CMD_UPDATE.equals(command)) {
            // The update, add and remove commands read the target package from the "package"
            // extra.
            String pkg = intent.getStringExtra(PARAM_PACKAGE);
            Log.d(TAG, "provider " + pkg);
            updateFxWidgetList(pkg);
        } else if (CMD_ADD.equals(command)) {
            String pkg = intent.getStringExtra(PARAM_PACKAGE);
            Log.d(TAG, "provider " + pkg);
            // If the extra is absent, pkg is null and addFxWidgetList scans every package.
            addFxWidgetList(pkg);
        } else if (CMD_REMOVE.equals(command)) {
            String pkg = intent.getStringExtra(PARAM_PACKAGE);
            Log.d(TAG, "provider " + pkg);
            removeFxWidgetList(pkg);
        }
    }
}
