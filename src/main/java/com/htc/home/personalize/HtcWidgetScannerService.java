/*
 * Keeps a launcher content provider's table of widget item types in step with the widget plugins
 * installed on the device, and runs each request on an IntentService worker thread. onHandleIntent
 * passes every intent to onReceiveInternal, which picks a path by action: first-time or on-demand
 * table build, full rescan, single-package update, or package removal. Scanning takes every
 * package that shares the launcher's uid, reads its "home_widget_plugins" string resource, loads
 * each named class through that package's class loader and writes one row per item or group. Each
 * path also forwards a command to FxWidgetScanner. The launcher uid is cached in a static field,
 * and a shared preference flag records that the table has been built once.
 */
package com.htc.home.personalize;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.home.personalize.fusionwidget.FxWidgetScanner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

public class HtcWidgetScannerService extends IntentService {
	private static final String TAG = "HtcWidgetScannerService";
    private static final String PREF_KEY_INIT = "Initialized";
    private static final String ROSIE_PACKAGE_NAME = "com.htc.launcher";

    /**
     * -1 means not yet looked up; getRosieUid fills it on first use and keeps it for the life of
     * the process, across every service instance.
     */
    private static int sRosieUid = -1;

	private static final boolean localLOGV = true;
	
	// widget item types table -----
	public static final Uri CONTENT_URI = Uri.parse("content://" + "com.htc.launcher.settings" + "/widget_item_types?notify=false");

	/**
	 * @param id row id of the widget item type
	 * @param notify whether the provider should notify observers
	 * @return uri of a single widget item type row
	 */
	static Uri getContentUri(long id, boolean notify) {
	    return Uri.parse("content://" + "com.htc.launcher.settings" + "/widget_item_types" + "/" + id + "?notify=" + notify);
	}

	public static final String ID = "_id";
	public static final String PACKAGE_NAME = "package_name";
	public static final String WIDGET_NAME = "widget_name";
	public static final String PLUGIN_CLASSNAME = "plugin_classname";
	public static final String ITEM_CATEGORY = "item_category";
	public static final String PARENT_ID = "parent_id";
	public static final String TEXT_RESOURCE = "text_resource";
	public static final String ICON_RESOURCE = "icon_resource";
	public static final String SPAN_X = "span_x";
	public static final String SPAN_Y = "span_y";
	public static final String LAYOUT_RESOURCE = "layout_resource";
	public static final String EXTRA_PROPERTIES = "extra_properties";

	/**
	 * Rows of removed or not-yet-rescanned packages are set to NONE instead of being deleted;
	 * GROUP marks a group plugin and ITEM marks a single widget or a group's subitem.
	 */
	public static int ITEM_CAT_NONE = 0; 
	public static int ITEM_CAT_GROUP = 1; 
	public static int ITEM_CAT_ITEM = 2;

	public static final String REFERENCES = "WidgetPackageScanner";
    public static final String PARAM_PACKAGE = "package";
	
	public static final int ITEM_TYPE_OFFSET = 1100;

	/**
	 * Returns null when the package is not installed, so callers must check the result before use.
	 */
	public static Resources getResources(Context pluginContext, String targetPackageName) {
        Resources resultResources = null;
        
		try {
        	resultResources = pluginContext.getPackageManager().getResourcesForApplication(targetPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "widget package not found - " + targetPackageName);
        }
        return resultResources;
    }

	public static class WidgetGroupItem {
		public String mPackageName;
		public WidgetGroupItemInterface mGroupItem;
	}

    /**
     * Keys in the Properties object that saveWidgetItem serializes into the extra_properties
     * column.
     */
    public static String PROPS_CATEGORY_ID = "category_id";
    public static String PROPS_MAX_INSTANCES = "max_instances";
	
	// ---------------------------------------------------------------
	
	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public HtcWidgetScannerService() {
		super("HtcWidgetScannerService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent +");
		// Any exception from the request is logged and swallowed, so one failing intent does not
		// end the worker; the elapsed time in milliseconds is logged on success.
		try {
			long begin = System.currentTimeMillis(); 
			onReceiveInternal(getApplicationContext(), intent);
			Log.d(TAG, "diff - " + (System.currentTimeMillis() - begin));
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}
		Log.d(TAG, "onHandleIntent -");
	}

	public void onReceiveInternal(Context context, Intent intent) {
		Log.d(TAG, "onReceiveInternal +");
		String action = intent.getAction();
		// Defaults to -1 when the extra is absent; it is only compared against the launcher uid in
		// the package added or changed branch.
		int packageUid = intent.getIntExtra(Intent.EXTRA_UID, -1);

		Log.d(TAG, "packageUid - " + packageUid);
		Log.d(TAG, "action - " + action);
		
		// Boot and the explicit scan action share one path; they differ only in whether the done
		// broadcast goes out when the table already has rows.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			scanAllPackages(context, true);
		} else if ("com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET".equals(action)) {
			scanAllPackages(context, false);
		} else if ("com.htc.rosie.ACTION_START_UPDATE_HTC_WIDGET".equals(action)) {
            // The 3D scanner rediscovers first; the 2D table is then reset and rescanned in place.
            fxWidgetTrigger("rediscover", null);

            updateAllPackages(context);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			// The data uri is expected to be a package: uri, whose scheme-specific part is the
			// package name.
			String packageName = intent.getData().getSchemeSpecificPart();
            // fx package added
            fxWidgetTrigger("update", packageName);

			// Every added or changed package is forwarded to the 3D scanner, but only packages
			// sharing the launcher's uid are scanned for 2D plugins.
			int rosieUid = getRosieUid(context);
			if (rosieUid == packageUid) {
				Log.d(TAG, "sharedUserId matches with Rosie.");
				onPackageUpdated(packageName, context);
			} else {
				Log.d(TAG, "sharedUserId doesn't match with Rosie.");
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String packageName = intent.getData().getSchemeSpecificPart();
            // fx package removed
            String[] pkgList = {packageName};
            for (String pkg : pkgList)
                fxWidgetTrigger("remove", pkg);

			onPackageRemoved(context, packageName);
		}
		Log.d(TAG, "onReceiveInternal -");
	}

    // forwards a host command to the fusion widget scanner
    private void fxWidgetTrigger(String cmd, String packageName) {
        // The intent is never sent; it is handed directly to a scanner instance created with this
        // service as its context.
        Intent intentWidgetService = new Intent();
        intentWidgetService.setAction("com.htc.home.personalize.fusionwidget.fxwidgetservice");
        intentWidgetService.putExtra("hostAction", cmd);
        intentWidgetService.putExtra(PARAM_PACKAGE, packageName);
        FxWidgetScanner fxWidgetScanner = FxWidgetScanner.create(this);
        fxWidgetScanner.handleIntent(intentWidgetService);
    }

	private void onPackageRemoved(Context context, String packageName) {
		// mark the items of the removed package as none
		ContentResolver cr = context.getContentResolver();

		ContentValues updateValues = new ContentValues();
		updateValues.put(ITEM_CATEGORY, ITEM_CAT_NONE);

		// Every row of the package is set to NONE, so row ids survive a later reinstall, which
		// then updates those rows by package and widget name.
		cr.update(CONTENT_URI, updateValues, PACKAGE_NAME + "=?", new String[]{packageName});
	}

	private void onPackageUpdated(String packageName, Context context) {
		final ContentResolver cr = context.getContentResolver();

		// The query is used only to count rows, to decide whether the pseudo row must be seeded.
		Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			if (!cursor.isClosed()) cursor.close();
			cursor = null;
		}
		Log.d(TAG, "count(onPackageUpdated) - " + count);

        // The same pseudo row that createHtcWidgetTable_2D writes after clearing the table is
        // added here, but only when the table is empty.
        if (count == 0) {
            ContentValues cv = new ContentValues();

            // pseudo item values
            cv.put(ID, 1100); 
            cv.put(PACKAGE_NAME, "package name");
            cv.put(WIDGET_NAME, "widget name");
            cv.put(PLUGIN_CLASSNAME, "plugin classname");
            cv.put(ITEM_CATEGORY, ITEM_CAT_NONE);

            cr.insert(CONTENT_URI, cv);
        }

		// update
		scanPackage(packageName, context, false);

		// Listeners get the package name in the "package" extra after its rows have been written.
		Intent broadcastIntent = new Intent("com.htc.launcher.action.htcWidgetUpdate");
		broadcastIntent.putExtra("package", packageName);
		context.sendBroadcast(broadcastIntent);
	}
	
	private void updateAllPackages(Context context) {
		Log.d(TAG, "updateAllPackages +");
		updateAllPackagesInternal(context);
		Log.d(TAG, "updateAllPackages -");
	}

	private void updateAllPackagesInternal(Context context) {
		Log.d(TAG, "search widgets in background ...");
		final ContentResolver cr = context.getContentResolver();

		Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            if (!cursor.isClosed()) cursor.close();
            cursor = null;
        }
        Log.d(TAG, "count(updateAllPackages) - " + count);

        if (count == 0) {
            ContentValues cv = new ContentValues();

            // pseudo item values
            cv.put(ID, 1100); 
            cv.put(PACKAGE_NAME, "package name");
            cv.put(WIDGET_NAME, "widget name");
            cv.put(PLUGIN_CLASSNAME, "plugin classname");
            cv.put(ITEM_CATEGORY, ITEM_CAT_NONE);

            cr.insert(CONTENT_URI, cv);
        }

		// reset all items to none before rescanning
		ContentValues cv = new ContentValues();
		cv.put(ITEM_CATEGORY, ITEM_CAT_NONE);
		cr.update(CONTENT_URI, cv, null, null);

		int uid = getRosieUid(context); 

		PackageManager pm = context.getPackageManager();
		// A null result only logs; a one-entry result scans nothing, and in longer lists the
		// launcher package itself is skipped.
		String array[] = pm.getPackagesForUid(uid);
		if (array == null) {
			Log.d(TAG, "package not found for uid - " + uid);
		} else if (array.length > 1) {
			for (String packageName : array) {
				if (packageName.equals(ROSIE_PACKAGE_NAME)) {
					Log.d(TAG, "skip packageName - " + packageName);
					continue;
				}

				Log.d(TAG, "scan packageName - " + packageName);
				scanPackage(packageName, context, false);
			}
		}

		// The done broadcast goes out even when no package was scanned.
		broadcastScanHtcWidgetDone(context);

		Log.d(TAG, "finish searching.");
	}

	private void scanAllPackages(Context context, boolean isBootCompleted) {
		Log.d(TAG, "scanAllPackages +");
		initScanPackages(context, isBootCompleted);
		Log.d(TAG, "scanAllPackages -");
	}

	/**
	 * create tables if they don't exist
	 * @param context
	 */
	private void initScanPackages(Context context, boolean isBootCompleted) {
		// The flag is set only after a full table rebuild below.
		final SharedPreferences sharedPrefs = context.getSharedPreferences(REFERENCES, Context.MODE_PRIVATE);
		boolean initialized = sharedPrefs.getBoolean(PREF_KEY_INIT, false); // default - false
		Log.d(TAG, "initialized(SharedPreference) ? " + initialized);

		if (initialized) {
			Cursor cursor = null;
			try {
				final ContentResolver cr = context.getContentResolver();

				cursor = cr.query(CONTENT_URI, null, null, null, null);
				int count = 0;
				if (cursor != null) {
					count = cursor.getCount();
				}
				Log.d(TAG, "count - " + count);
				// With the flag set and rows present, no rebuild happens; an explicit scan request
				// still gets the done broadcast, but a boot does not.
				if (count > 0) {
					if (!isBootCompleted) broadcastScanHtcWidgetDone(context);
					return;
				}
			} catch (RuntimeException ex) {
				// A provider failure ends the call without a rebuild and without changing the
				// flag.
				if (!isBootCompleted) broadcastScanHtcWidgetDone(context);
				ex.printStackTrace();			
				return;
			} finally {
				if (cursor != null) {
				    if (!cursor.isClosed()) cursor.close();
				    cursor = null;
				}
			}
		}
		// Reached when the flag is unset or the table is empty. The order is 3D rediscovery, 2D
		// clear and rescan, set the flag, then broadcast done.
		createHtcWidgetTable_3D();
		createHtcWidgetTable_2D(context);

		SharedPreferences.Editor editor = context.getSharedPreferences(REFERENCES, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREF_KEY_INIT, true);
		editor.apply();
		broadcastScanHtcWidgetDone(context);
	}

	private void createHtcWidgetTable_3D() {
        // 3D widgets are discovered by FxWidgetScanner
        fxWidgetTrigger("rediscover", null);
    }

	private void createHtcWidgetTable_2D(Context context) {
		ContentResolver cr = context.getContentResolver();

		// All rows are deleted before the pseudo row is inserted, so the batch scan that follows
		// can insert without producing duplicates of old rows.
		cr.delete(CONTENT_URI, null, null);

		ContentValues cv = new ContentValues();

		// add a pseudo item
		cv.put(ID, 1100); 
		cv.put(PACKAGE_NAME, "package name");
		cv.put(WIDGET_NAME, "widget name");
		cv.put(PLUGIN_CLASSNAME, "plugin classname");
		cv.put(ITEM_CATEGORY, ITEM_CAT_NONE);

		cr.insert(CONTENT_URI, cv);

		scanPackages(context);
	}

	private void broadcastScanHtcWidgetDone(Context context) {
		Log.d(TAG, "broadcast for com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE");
		Intent intent = new Intent("com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE");
		context.sendBroadcast(intent);
	}

	private void scanPackages(Context context) {
		Log.d(TAG, "search widgets in background ...");
		int uid = getRosieUid(context); 

		PackageManager pm = context.getPackageManager();
		String array[] = pm.getPackagesForUid(uid);
		if (array == null) {
			Log.d(TAG, "package not found for uid - " + uid);
		} else if (array.length > 1) {
			for (String packageName : array) {
				if (packageName.equals(ROSIE_PACKAGE_NAME)) {
					Log.d(TAG, "skip packageName - " + packageName);
					continue;
				}

				Log.d(TAG, "scan packageName - " + packageName);
				// batchUpdate true makes every plugin row an insert, which suits the freshly
				// cleared table.
				scanPackage(packageName, context, true);
			}
		}

		Log.d(TAG, "finish searching.");
	}

	private void scanPackage(String targetPackageName, Context context, boolean batchUpdate) {
		try {
			PackageManager pm = context.getPackageManager();

			Resources resultResources = pm.getResourcesForApplication(targetPackageName);
			// getIdentifier returns 0 when the package has no such string, and the package is then
			// skipped.
			int stringResourceId = resultResources.getIdentifier("home_widget_plugins", "string", targetPackageName);

            if (stringResourceId != 0) {
                String widgetPlugins = resultResources.getString(stringResourceId);
                Log.d(TAG, "widgetPlugins - " + widgetPlugins);
                // The value is comma separated: "a.B, c.D" gives "a.B" and " c.D", which are
                // trimmed below. An empty value yields one empty name, which fails class lookup
                // and is only logged.
                String array[] = widgetPlugins.split(",");

                if (array == null || array.length == 0) {
                    return;
                }

                // CONTEXT_INCLUDE_CODE gives a class loader able to load the package's classes;
                // CONTEXT_IGNORE_SECURITY allows loading code from another package.
                Context pluginContext = context.createPackageContext(targetPackageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader classloader = pluginContext.getClassLoader();
                
                for (String str : array) {
                    str = str.trim();
                    // Each class name is handled with its own exception catching, so one bad
                    // plugin does not stop the rest.
                    saveWidgetItem(targetPackageName, context, classloader, str, batchUpdate);
                }
            }
		} catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, "Package not found : " + ex.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "saveWidgetItem fail -" + e.getMessage());
		}
	}

	private void saveWidgetItem(String packageName, Context context, ClassLoader classloader, String classname, boolean batchUpdate) {
		try {
			Log.d(TAG, "Widget Plugin Class - " + classname);
			// The class is initialized on load and must have a public no-argument constructor.
			Class<?> myclass = Class.forName(classname, true, classloader);
			Constructor<?> constructor = myclass.getConstructor();

			Object object = constructor.newInstance();
			if (object instanceof WidgetItemInterface) {
				// The group row is saved first so its returned id can be each subitem's parent_id;
				// if that insert fails, subitems get -1. Subitems are recorded under their runtime
				// class name.
				if (object instanceof WidgetGroupItemInterface) {
					// group
					int id = saveWidgetItem(context, packageName, classname, (WidgetItemInterface) object, ITEM_CAT_GROUP, -1, batchUpdate);
					WidgetGroupItemInterface plugin = (WidgetGroupItemInterface) object;

					for (WidgetItemInterface subItem : plugin.listSubItems()) {
						saveWidgetItem(context, packageName, subItem.getClass().getName(), subItem, ITEM_CAT_ITEM, id, batchUpdate);
					}
				} else {
					// normal
					saveWidgetItem(context, packageName, classname, (WidgetItemInterface) object, ITEM_CAT_ITEM, -1, batchUpdate);
				}
			} else {
				// Caught by the general handler below and logged, so no row is written for this
				// class.
				throw new IllegalStateException("Widget Plugin Class doesn't implement WidgetItemInterface");
			}
		} catch (ClassNotFoundException ex) {
			Log.e(TAG, "Widget Plugin Class not found - " + classname);
			return;
		} catch (NoSuchMethodException ex) {
			Log.e(TAG, "Widget Plugin Class doesn't have default constructor.");
			return;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return;
		}
	}

    /**
     * Builds one row from the plugin and returns its row id, either the new one from an insert or
     * the existing one that was updated, or -1 if the insert returned no uri.
     */
    private int saveWidgetItem(Context context, String packageName, String classname, WidgetItemInterface plugin, int item_type, int parentId, boolean batchUpdate) {
        final ContentResolver cr = context.getContentResolver();

        // save item
        ContentValues cv = new ContentValues();

        cv.put(PACKAGE_NAME, packageName);
        cv.put(WIDGET_NAME, plugin.getName());
        cv.put(PLUGIN_CLASSNAME, classname);
        cv.put(ITEM_CATEGORY, item_type);
        cv.put(PARENT_ID, parentId);
        cv.put(TEXT_RESOURCE, plugin.getTextResource());
        cv.put(ICON_RESOURCE, plugin.getIconResource());

        // extra properties
        try {
            Properties props = new Properties();
            WidgetItemProperties wip = plugin.getExtraProperties();
            // Properties only holds strings, so both ints are converted. If getExtraProperties
            // throws or returns null, the catch below drops only the extra_properties column and
            // the row is still saved.
            props.setProperty(PROPS_CATEGORY_ID, "" + wip.getCategoryId());
            props.setProperty(PROPS_MAX_INSTANCES, "" + wip.getMaxInstances());

            // stored as a serialized blob
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(props);
            byte [] object = bos.toByteArray();

            cv.put(EXTRA_PROPERTIES, object);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        // Only items carry a view. A failure here aborts this row, and for a group it also skips
        // the remaining subitems, since the exception reaches the class-level saveWidgetItem.
        if (item_type == ITEM_CAT_ITEM) {
            try {
                WidgetViewInterface widgetView = plugin.createWidgetView();
                // span_x
                cv.put(SPAN_X, widgetView.getSpanX());

                // span_y
                cv.put(SPAN_Y, widgetView.getSpanY());

                // layout_resource
                cv.put(LAYOUT_RESOURCE, widgetView.getLayoutResource()); 
            } catch (Exception e) {
                throw new IllegalStateException("Widget Plugin Class failed to createWidgetView");
            }
        }

        int existId = -1;

        // look for an existing row of the same package and widget name
        Cursor c = null;
        try {
            c = cr.query(CONTENT_URI, new String[]{ID}, PACKAGE_NAME
                    + "=? AND " + WIDGET_NAME + "=?", new String[] {packageName, plugin.getName()},
                    null);

            // Only the first matching row's id is used.
            while (c.moveToNext()) {
                int idxId = c.getColumnIndex(ID);
                existId = c.getInt(idxId);
                break;
            }
        } finally {
        	if (c != null) {
        	    if (!c.isClosed()) c.close();
        	    c = null;
        	}
        }

        // Inserts when batching or when no row matches; otherwise the matched row is overwritten
        // so its id stays stable.
        if (batchUpdate || existId < 0) {
            // insert
            Uri uripost = cr.insert(CONTENT_URI, cv);
            if (uripost != null) {
                // The id is read from the second path segment, e.g. .../widget_item_types/1105
                // gives segments ["widget_item_types", "1105"] and an id of 1105.
                existId = Integer.parseInt(uripost.getPathSegments().get(1));
            } else {
                existId = -1;
            }
        } else {
            // update
            Uri uriput = getContentUri(existId, false);
            cr.update(uriput, cv, null, null);
        }

        return existId;
    }
	
	// -----------------------------------------------------------

	private int getRosieUid(Context context) {
        // Looked up once; if the launcher package is missing, getUid throws IllegalStateException,
        // which reaches onHandleIntent's catch.
        if (sRosieUid < 0) {
            sRosieUid  = getUid(context, ROSIE_PACKAGE_NAME);
        }
        return sRosieUid;
	}

	// -----------------------------------------------------------

	private int getUid(Context context, String packageName) {
		Log.d(TAG, "packageName - " + packageName);
		int UID = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			Log.d(TAG, "uid - " + pi.applicationInfo.uid);
			UID = pi.applicationInfo.uid;
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage());
			// Any lookup failure, including a missing package, is rethrown unchecked, so callers
			// never receive -1 from this method.
			throw new IllegalStateException(ex);
		}
		return UID;
	}
	
}
