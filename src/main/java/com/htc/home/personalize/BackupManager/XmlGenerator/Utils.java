/*
 * Helpers for building backup XML entries. Each generateFor* method creates a
 * FavoriteItemFromRosie at a screen, cell and span, then tags it with a type string (htc_widget,
 * htc_fx_widget, app_widget, application or folder) and with package, class, provider or widget
 * names. Those names come from an intent URI, a flattened component string, or AppWidgetManager.
 * The private getComponentName* helpers do the parsing and return null for unparsable input. Each
 * generator decides separately whether that null gives an item with null names, an untyped item,
 * or no item at all. Other helpers read the current live wallpaper, build a files-dir path, and
 * read launcher grid counts from the launcher package's resources with fallback defaults.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.htc.home.personalize.util.Logger;

import java.io.File;
import java.net.URISyntaxException;

public class Utils {

	private static String LOG_TAG = Logger.getLogTag(Utils.class);

	// Launcher
	private static final String COLUMN_ID = "_id";
	private final static String PACKAGENAME_COM_HTC_LAUNCHER = "com.htc.launcher";
	// Launcher

	// personalize SceneProvider.
	private static String AUTHORITY_PERSONALIZE = "com.htc.home.personalize.SceneProvider.SceneProvider";
	private static String PATAMETER_CURRENT_SCENE_ID = "current_scene_id";
	private static String PATAMETER_CURRENT_SCENE = "current_scene";
	static final Uri CURRENT_SCENE_ID_URI = Uri.parse("content://" + AUTHORITY_PERSONALIZE + "/"
			+ PATAMETER_CURRENT_SCENE_ID);
	static final Uri CURRENT_SCENE_URI = Uri.parse("content://" + AUTHORITY_PERSONALIZE + "/" + PATAMETER_CURRENT_SCENE);
	// personalize SceneProvider.

	private static String XML_VALUE_FXWIDGET = "htc_fx_widget";
	private static String XML_VALUE_HTCWIDGET = "htc_widget";
	private static String XML_VALUE_APPWIDGET = "app_widget";
	static String XML_VALUE_APPLICATION = "application";
	/**
	 * Used both as the folder type tag and as the prefix of folder IDs, so folder 7 becomes
	 * "folder7".
	 */
	public static String XML_VALUE_FLODER = "folder";

	private final static String LIVEWALLPAPER_PATH = "live_wallpaper_path";
	/**
	 * Resource type name passed to getIdentifier when looking up the grid count integers.
	 */
	private final static String INTEGER = "integer";

	public final static String CELL_COUNT_X = "cell_count_x";
	public final static String CELL_COUNT_Y = "cell_count_y";
	/**
	 * Fallback grid size returned by getCellCountFromPrism when the launcher package or its
	 * resource cannot be found.
	 */
	public static final int DEFAULT_CELL_COUNT_X = 4;
	public static final int DEFAULT_CELL_COUNT_Y = 4;

	/**
	 * Get the flattened component name of the current live wallpaper.
	 * 
	 * @param context
	 * @return Current live wallpaper component, or null if none.
	 */
	public static String getCurrentLiveWallpaper(Context context) {
		String strCurrentLiveWallpaper = null;
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		WallpaperInfo currentWallpaperInfo = wallpaperManager.getWallpaperInfo();
		if (currentWallpaperInfo != null) {
			// getWallpaperInfo is null for a static wallpaper, so only a live wallpaper yields a
			// value, in the flattened "package/class" form.
			strCurrentLiveWallpaper = currentWallpaperInfo.getComponent().flattenToString();
		}
		Logger.d(LOG_TAG, "Utils strCurrentLiveWallpaper = " + strCurrentLiveWallpaper);

		return strCurrentLiveWallpaper;
	}

	/**
	 * The widget's package and class come from the intent's data string, not from its component.
	 * Data "com.example/Clock" gives package com.example and class Clock. When parsing fails, the
	 * item is still typed htc_widget but carries null package and class.
	 */
	public static FavoriteItemFromRosie generateForHTCWidget(String intentDescription, Context context, int screen, int cellx, int celly, int spanx,
			int spany) {
		FavoriteItemFromRosie item = new FavoriteItemFromRosie(screen, cellx, celly, spanx, spany);
		String packageName = null;
		String className = null;

		ComponentName componentName = getComponentNameForHtcWidget(intentDescription);

		if (componentName != null) {
			packageName = componentName.getPackageName();
			className = componentName.getClassName();
		} else {
			Logger.i(LOG_TAG, "componentName is null ");
		}

		Logger.d(LOG_TAG, "#intent=" + intentDescription);
		Logger.d(LOG_TAG, "package=" + packageName);
		Logger.d(LOG_TAG, "class=" + className);
		item.setItemType(XML_VALUE_HTCWIDGET, packageName, className, null, null);

		return item;
	}

	/**
	 * Both arguments are parsed as flattened component strings. Package and provider come from
	 * intentDescription, and only the class part of uri is kept as the widget name. Any part that
	 * fails to parse stays null, but the item is still typed htc_fx_widget.
	 */
	public static FavoriteItemFromRosie generateForFxWidget(String intentDescription, String uri, int screen, int cellx, int celly, int spanx,
			int spany) {
		FavoriteItemFromRosie item = new FavoriteItemFromRosie(screen, cellx, celly, spanx, spany);
		ComponentName componentNameForPackageNameAndProviderName = getComponentNameForWidget(intentDescription);
		String packageName = null;
		String providerName = null;
		if (null != componentNameForPackageNameAndProviderName) {
			packageName = componentNameForPackageNameAndProviderName.getPackageName();
			providerName = componentNameForPackageNameAndProviderName.getClassName();
		}
		ComponentName componentNameForWidget = getComponentNameForWidget(uri);
		String widgetName = null;
		if (null != componentNameForWidget) {
			widgetName = componentNameForWidget.getClassName();
		}

		Logger.d(LOG_TAG, "packageName=" + packageName);
		Logger.d(LOG_TAG, "providerName=" + providerName);
		Logger.d(LOG_TAG, "widgetName(className)=" + widgetName);
		item.setItemType(XML_VALUE_FXWIDGET, packageName, null, providerName, widgetName);

		return item;
	}

	/**
	 * The provider is looked up from the live AppWidgetManager by widget ID. A missing provider or
	 * package returns the item without setItemType being called, so it carries only position and
	 * span.
	 */
	public static FavoriteItemFromRosie generateForAppWidget(String intentDescription, int appWidgetId, Context context, int screen, int cellx, int celly,
			int spanx, int spany) {
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo provider = widgets.getAppWidgetInfo(appWidgetId);

		FavoriteItemFromRosie item = new FavoriteItemFromRosie(screen, cellx, celly, spanx, spany);

		// The checks go in this order so that the package name read below is never null.
		if (null == provider || null == provider.provider || null == provider.provider.getPackageName()) {
			return item;
		}
		String packageName = provider.provider.getPackageName();
		String className = provider.provider.getClassName();

		Logger.d(LOG_TAG, "#intent=" + intentDescription);
		Logger.d(LOG_TAG, "package=" + packageName);
		Logger.d(LOG_TAG, "class=" + className);
		item.setItemType(XML_VALUE_APPWIDGET, packageName, className, null, null);
		return item;
	}

	/**
	 * A null intentDescription gives an application item with null package and class. A non-null
	 * description that fails to parse, or that names no component, returns null instead, so
	 * callers must handle null.
	 */
	public static FavoriteItemFromRosie generateForApplication(String intentDescription, int screen, int cellx, int celly, int spanx, int spany) {
		FavoriteItemFromRosie item = new FavoriteItemFromRosie(screen, cellx, celly, spanx, spany);

		String packageName = null;
		String className = null;
		if (intentDescription != null) {
			// app
			ComponentName componentName = getComponentNameForApplication(intentDescription);
			if (componentName == null) {
				return null;
			}

			packageName = componentName.getPackageName();
			className = componentName.getClassName();
			Logger.d(LOG_TAG, "#intent=" + intentDescription);
			Logger.d(LOG_TAG, "componentName=" + componentName);
			Logger.d(LOG_TAG, "package=" + packageName);
			Logger.d(LOG_TAG, "class=" + className);
		}

		item.setItemType(XML_VALUE_APPLICATION, packageName, className, null, null);
		return item;
	}

	/**
	 * A description that fails to parse returns null. Otherwise the item is typed application and
	 * flagged as a non-app shortcut, and it keeps the title, icon and raw intent string alongside
	 * the component names.
	 */
	public static FavoriteItemFromRosie generateForNonAppShortcut(PackageManager manager, String intentDescription, String title, Bitmap icon,
			int screen, int cellx, int celly, int spanx, int spany) {
		Intent intent = null;
		try {
			intent = Intent.parseUri(intentDescription, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (null == intent)
			return null;

		FavoriteItemFromRosie item = new FavoriteItemFromRosie(screen, cellx, celly, spanx, spany);
		String packageName = null;
		String className = null;
		if (intent != null) {
			ComponentName componentName = intent.getComponent();
			if (componentName == null) {
				// An intent without a component records empty strings rather than null for package
				// and class.
				componentName = new ComponentName("", "");
			}
			packageName = componentName.getPackageName();
			className = componentName.getClassName();
			Logger.d(LOG_TAG, "componentName=" + componentName);
			Logger.d(LOG_TAG, "package=" + packageName);
			Logger.d(LOG_TAG, "class=" + className);
		}
		item.setItemType(XML_VALUE_APPLICATION, packageName, className, null, null);

		item.setNoneAppShortcut(true);
		item.setTitle(title);
		item.setIcon(icon);
		item.setIntentSerialized(intentDescription);

		return item;
	}

	/**
	 * Get ComponentName for application action.
	 * 
	 * Type: Application.
	 * 
	 * @param intentDescription
	 * @return ComponentName Class.
	 */
	private static ComponentName getComponentNameForApplication(String intentDescription) {
		ComponentName componentName = null;
		if (intentDescription != null) {
			try {
				// The component is read only from the parsed intent's explicit component. A
				// description that names no component returns null even though it parsed.
				Intent intent = Intent.parseUri(intentDescription, 0);
				componentName = intent.getComponent();
				Logger.d(LOG_TAG, "#intent=" + intentDescription);
				Logger.d(LOG_TAG, "intent=" + intent);
				Logger.d(LOG_TAG, "componentName=" + componentName);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				componentName = null;
			}
		}

		return componentName;
	}

	/**
	 * Get ComponentName for HTC widget.
	 * 
	 * Type: HTCWidget
	 * 
	 * @param intentDescription
	 * @return ComponentName Class.
	 */
	private static ComponentName getComponentNameForHtcWidget(String intentDescription) {
		ComponentName componentName = null;
		if (intentDescription != null) {
			try {
				Intent intent = Intent.parseUri(intentDescription, 0);
				String dataString = intent.getDataString();
				// A null data string becomes an empty array, so the length check below rejects it.
				// Data "a/b/c" splits into three parts and is rejected the same way.
				String[] data = dataString == null ? new String[0] : dataString.split("/");
				if (data.length != 2) {
					return componentName;
				}
				componentName = new ComponentName(data[0], data[1]);

				Logger.d(LOG_TAG, "#intent=" + intentDescription);
				Logger.d(LOG_TAG, "intent=" + intent);
				Logger.d(LOG_TAG, "componentName=" + componentName);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				componentName = null;
			}
		}
		return componentName;
	}

	/**
	 * get ComponentName for widget.
	 * 
	 * Type: FxWidget.
	 * 
	 * @param uri
	 * @return ComponentName Class.
	 */
	private static ComponentName getComponentNameForWidget(String uri) {
		ComponentName componentName = null;
		if (null != uri) {
			// unflattenFromString returns null when the string has no "/", so plain names yield
			// null.
			componentName = ComponentName.unflattenFromString(uri);
		}

		return componentName;
	}

	/**
	 * The folder ID string is the prefix plus the numeric ID, so id 12 gives "folder12". Package
	 * and class stay null.
	 */
	public static FavoriteItemFromRosie generateForFolder(int id, String title, int screen, int cellx, int celly, int spanx, int spany) {
		String strFolderId = XML_VALUE_FLODER + id;
		FavoriteItemFromRosie item = new FavoriteItemFromRosie(screen, cellx, celly, spanx, spany);
		item.setItemType(XML_VALUE_FLODER, null, null, null, null);
		item.setTitle(title);
		item.setFolderId(strFolderId);
		return item;
	}

	/**
	 * Get files dir path.
	 * 
	 * @param context
	 *            Context.
	 * 
	 * @param fileName
	 *            Subfile name.
	 * 
	 * @return a string of files dir path.
	 */
	public static String getFilesDirPath(Context context, String fileName) {
		// Joins the app's private files directory and the given name with the platform separator.
		// The file is neither created nor checked.
		String fileDirPath = context.getFilesDir() + File.separator + fileName;
		return fileDirPath;
	}

	/**
	 * Looks up an integer resource by name inside the launcher package. If that package is not
	 * installed, the default is kept. If the name is unknown, getIdentifier returns 0 and
	 * getInteger throws Resources.NotFoundException, which also keeps the default. For example, a
	 * missing cell_count_x gives DEFAULT_CELL_COUNT_X, which is 4.
	 */
	public static int getCellCountFromPrism(Context context, String strCellCountName, int nDefaultCellCount) {
		int nCellCount = nDefaultCellCount;
		PackageManager packageManager = context.getPackageManager();

		try {
			Resources res = packageManager.getResourcesForApplication(Utils.PACKAGENAME_COM_HTC_LAUNCHER);
			int nResId = res.getIdentifier(strCellCountName, INTEGER, PACKAGENAME_COM_HTC_LAUNCHER);
			nCellCount = res.getInteger(nResId);
			Logger.d(LOG_TAG, "%s get from prism = %d", strCellCountName, nCellCount);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		Logger.d(LOG_TAG, "%s = %d", strCellCountName, nCellCount);

		return nCellCount;
	}

}
