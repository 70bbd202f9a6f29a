/*
 * Receives widget-scan broadcasts and hands each one on to HtcWidgetScannerService as a copied
 * intent aimed at that service. Static helpers read the widget item-type table in the launcher
 * settings provider. getWidgetGroupItem looks up a row by widget type and loads that row's plugin
 * class through the owning package's class loader. It then creates the plugin with the class's
 * no-argument constructor. getResources fetches another installed application's resources.
 */
package com.htc.home.personalize;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.home.WidgetGroupItemInterface;

import java.lang.reflect.Constructor;

public class HtcWidgetScanner extends BroadcastReceiver {

	private static final String TAG = "HtcWidgetScanner";

	public static final String REFERENCES = "WidgetPackageScanner";

	public static final String ACTION_SCAN_HTC_WIDGET = "com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET";
    public static final String ACTION_UPDATE_HTC_WIDGET = "com.htc.rosie.ACTION_START_UPDATE_HTC_WIDGET";
	public static final String ACTION_SCAN_HTC_WIDGET_DONE = "com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE";

	public static final String EXTRA_PROPERTIES = "extra_properties";

	public static final int ITEM_TYPE_OFFSET = 1100;
	public static final Uri CONTENT_URI = Uri.parse("content://com.htc.launcher.settings/widget_item_types?notify=false");

	public static final String TEXT_RESOURCE 	= "text_resource";
	public static final String ICON_RESOURCE 	= "icon_resource";
	public static final String ITEM_CATEGORY 	= "item_category";
	public static final String LAYOUT_RESOURCE 	= "layout_resource";
	public static final String SPAN_X 			= "span_x";
	public static final String SPAN_Y 			= "span_y";
	public static final String PACKAGE_NAME 	= "package_name";
	public static final String PLUGIN_CLASSNAME = "plugin_classname";
	public static final String WIDGET_NAME 		= "widget_name";
	public static final String ID 		= "_id";
	public static final String PARENT_ID 		= "parent_id";

	public static int ITEM_CAT_NONE 	= 0;
	public static int ITEM_CAT_GROUP 	= 1;
	public static int ITEM_CAT_ITEM 	= 2;

	public static String PROPS_CATEGORY_ID 	 = "category_id";
	public static String PROPS_MAX_INSTANCES = "max_instances";

	/**
	 * Builds the URI of a single row by id, with notify carried as a query parameter, in the same
	 * form that CONTENT_URI fixes to false.
	 */
	static Uri getContentUri(long id, boolean notify) {
		return Uri.parse("content://com.htc.launcher.settings/widget_item_types/" + id + "?notify=" + notify);
	}

	public static class WidgetGroupItem {
		public WidgetGroupItemInterface mGroupItem;
		public String mPackageName;
	}

	/**
	 * Returns null instead of throwing when the package is not installed, so callers must check
	 * the result.
	 */
	public static Resources getResources(Context context,String packageName) {
		Resources pResources;
		try {
			PackageManager pm = context.getPackageManager();
			pResources = pm.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "widget package not found - " + packageName);
			pResources = null;
		}
		return pResources;
	}

	/**
	 * Returns null when no row matches, when the plugin is not a WidgetGroupItemInterface, or when
	 * loading or creating it fails; each failure is logged.
	 */
	public static WidgetGroupItem getWidgetGroupItem(Context context,int widgetType) {
		Cursor c = null;
		ContentResolver cr = context.getContentResolver();
		String packageName = null, pluginClassname = null;

		WidgetGroupItem widgetGroup = null;

		try {
			c = cr.query(getContentUri(widgetType,false), null, null, null, null);

			int id_package_name = c.getColumnIndex(PACKAGE_NAME);
			int id_plugin_classname = c.getColumnIndex(PLUGIN_CLASSNAME);

			while (c.moveToNext()) {
				packageName 	= c.getString(id_package_name);
				pluginClassname = c.getString(id_plugin_classname);

				Context pContext = null;

				// CONTEXT_INCLUDE_CODE gives the package context a class loader able to load the
				// plugin's classes from that package.
				pContext = context.createPackageContext(packageName, 
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

				ClassLoader cLoader = pContext.getClassLoader();

				// create the plugin Item object
				Class<?> clazz = Class.forName(pluginClassname, true, cLoader);
				// The plugin class must declare a public no-argument constructor, or the
				// NoSuchMethodException handler below returns null.
				Constructor<?> ctor  = clazz.getConstructor();
				Object obj = ctor.newInstance();
				// An object of any other type is dropped, leaving widgetGroup null.
				if (obj instanceof WidgetGroupItemInterface) {
					widgetGroup = new WidgetGroupItem();
					widgetGroup.mPackageName = packageName;
					widgetGroup.mGroupItem = (WidgetGroupItemInterface)obj;
				}

				break; // find by widget type, so we only need the 1st entry.
			}

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Widget Plugin Class not found - " + pluginClassname);
			return null;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Widget Plugin Class doesn't have default constructor.");
			return null;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			// Runs on every path, including the early returns from the catch blocks, so the cursor
			// is closed in each case.
			if (c != null && !c.isClosed()) c.close();
		}
		return widgetGroup;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	    Log.d(TAG, "onReceive +");

	    if(intent != null) {
	        Log.d(TAG, "onReceive with action: " + intent.getAction());
	    }
		// Copying keeps the action and extras, so the service gets the same request; setClass
		// turns the copy into an explicit intent for the service.
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClass(context,HtcWidgetScannerService.class);
		context.startService(serviceIntent);

		Log.d(TAG, "onReceive -");
	}

}
