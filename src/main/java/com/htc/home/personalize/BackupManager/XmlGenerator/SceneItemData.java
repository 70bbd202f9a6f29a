/*
 * Builds a SceneItem snapshot for one scene ID. It combines the system version string, the
 * launcher grid size, the scene's display name, layout and feed settings read from the launcher's
 * workspaceConfig provider, and the scene's favorites list. generateSceneItem is the entry point
 * and fills one shared SceneItem step by step. Each private query helper opens its own unstable
 * provider client, reads the first row whose _id equals the scene ID, and writes its fields into
 * that item. A failed query is logged and leaves its fields unset rather than aborting the whole
 * build.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneManager;
import com.htc.home.personalize.picker.datamanager.HomeScreenStyleDataManager;
import com.htc.home.personalize.util.AccCustomizationUtil;
import com.htc.home.personalize.util.Logger;

import java.util.List;

public class SceneItemData {
	private static String LOG_TAG = Logger.getLogTag(SceneItemData.class);

	// Launcher
	private static String AUTHORITY_LAUNCHER = "com.htc.launcher.settings";
	private static String TABLE_WORKSPACECONFIG = "workspaceConfig";

	/**
	 * Added to the provider URI as the query string notify=false, so every workspaceConfig query
	 * goes through that parameterised URI.
	 */
	private static String PARAMETER_NOTIFY = "notify";

	// Launcher

	// 'workspaceConfig' table columns
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_HOMEINDEX = "homeIndex";
	private static final String COLUMN_FEEDINDEX = "feedIndex";
	private static final String COLUMN_PAGECOUNT = "pageCount";
	private static final String COLUMN_HOMESCREENSTYLE = "homeScreenStyle";
	private static final String COLUMN_FEEDENABLE = "feedEnable";
	// 'workspaceConfig' table columns

	private static final Uri LAUNCHER_DB_WORKSPACECONFIG_URI = Uri.parse("content://" +
			AUTHORITY_LAUNCHER + "/" + TABLE_WORKSPACECONFIG + "?" + PARAMETER_NOTIFY + "=" + "false");

	/**
	 * Reads pageCount, homeIndex and feedIndex from the matching row and turns each int into a
	 * string, so a pageCount of 5 is stored as "5". It passes them to the item together with the
	 * home screen style. If no row matches, the item is left untouched. Any exception is logged
	 * and swallowed, so the item keeps whatever it already had.
	 */
	private static void setHomeScreenAndPageCount(Context context, int sceneID, SceneItem sceneItem) {
		Cursor c = null;
		String strSelectWhere_workspaceconfig = COLUMN_ID + "=?";
		// acquireUnstableContentProviderClient returns null when no provider serves this
		// authority. The query below then throws, and the catch block absorbs that.
		ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(LAUNCHER_DB_WORKSPACECONFIG_URI);
		try {
			c = providerClient.query(LAUNCHER_DB_WORKSPACECONFIG_URI, null, strSelectWhere_workspaceconfig, new String[] { String.valueOf(sceneID) },
					null);

			Logger.d(LOG_TAG, "selectWhere = " + strSelectWhere_workspaceconfig + ", sceneID = " + sceneID);
			Logger.d(LOG_TAG, "found favorites cursor count=" + (c == null ? "null" : c.getCount()));
			// Only the first row is read. _id is matched with a single bound argument, so at most
			// one scene row is expected.
			if (c != null && c.moveToNext()) {
				int n_SceneHomePage = c.getInt(c.getColumnIndex(COLUMN_PAGECOUNT));
				int n_SceneHomeScreen = c.getInt(c.getColumnIndex(COLUMN_HOMEINDEX));
				int n_SceneFeedIndex = c.getInt(c.getColumnIndex(COLUMN_FEEDINDEX));
				String strScenePageCount = String.valueOf(n_SceneHomePage);
				String strSceneHomeScreen = String.valueOf(n_SceneHomeScreen);
				String strSceneFeedIndex = String.valueOf(n_SceneFeedIndex);
				// The style falls back to the default when the column is missing or holds null, so
				// a row without that column still yields a usable value.
				String strSceneHomeScreenStyle = getHomeScreenStyle(c);
				sceneItem.setSceneHomeScreenAndPageCount(strSceneHomeScreen, strScenePageCount, strSceneFeedIndex, strSceneHomeScreenStyle);
			}

		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at setHomeScreenAndPageCount", e);
		} finally {
			// The cursor is closed and the client released on every path, including after an
			// exception and when the query returned nothing.
			if (c != null) {
				c.close();
			}
			if (null != providerClient) {
				providerClient.release();
			}
		}
	}

	/**
	 * Repeats the same _id lookup as setHomeScreenAndPageCount with a fresh client, but copies
	 * only the feedEnable int onto the item, unchanged. Failures are logged under the other
	 * method's message and leave feedEnable unset.
	 */
	private static void setFeedEnable(Context context, int sceneID, SceneItem sceneItem) {
		Cursor c = null;
		String strSelectWhere_workspaceconfig = COLUMN_ID + "=?";
		ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(LAUNCHER_DB_WORKSPACECONFIG_URI);
		try {
			c = providerClient.query(LAUNCHER_DB_WORKSPACECONFIG_URI, null, strSelectWhere_workspaceconfig, new String[] { String.valueOf(sceneID) },
					null);

			Logger.d(LOG_TAG, "selectWhere = " + strSelectWhere_workspaceconfig + ", sceneID = " + sceneID);
			Logger.d(LOG_TAG, "found favorites cursor count=" + (c == null ? "null" : c.getCount()));
			if (c != null && c.moveToNext()) {
				int nFeedEnable = c.getInt(c.getColumnIndex(COLUMN_FEEDENABLE));
				sceneItem.setFeedEnable(nFeedEnable);
			}

		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at setHomeScreenAndPageCount", e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (null != providerClient) {
				providerClient.release();
			}
		}
	}

	/**
	 * Returns the default style in three cases: a null cursor, a result without a homeScreenStyle
	 * column (getColumnIndex gives -1), or a null value in that column. Otherwise it returns the
	 * stored string as is.
	 */
	private static String getHomeScreenStyle(Cursor cursor) {
		String strHomeScreenStyle;
		if (cursor == null) {
			Logger.w(LOG_TAG, "Null cursor, return default home screen style.");
			strHomeScreenStyle = HomeScreenStyleDataManager.getDefaultHomeScreenStyle();
		} else {
			int nIndexHomeScreenStyle = cursor.getColumnIndex(COLUMN_HOMESCREENSTYLE);
			if (nIndexHomeScreenStyle == -1) {
				Logger.w(LOG_TAG, "Cannot find \"" + COLUMN_HOMESCREENSTYLE + "\" column in \"" + TABLE_WORKSPACECONFIG
						+ "\" table. Return default home screen style.");
				strHomeScreenStyle = HomeScreenStyleDataManager.getDefaultHomeScreenStyle();
			} else {
				strHomeScreenStyle = cursor.getString(nIndexHomeScreenStyle);
				if (strHomeScreenStyle == null) {
					strHomeScreenStyle = HomeScreenStyleDataManager.getDefaultHomeScreenStyle();
				}
			}
		}
		return strHomeScreenStyle;
	}

	/**
	 * Fills the item in a fixed order: version, grid size (4x4 when the launcher resources lack
	 * the values), name, layout fields, feed flag, then favorites. Provider failures only leave
	 * fields unset, so a SceneItem is returned for any scene ID, even one with no row.
	 */
	public static SceneItem generateSceneItem(Context context, int sceneID) {
		SceneItem sceneItem = new SceneItem();

		// scene version
		String strSceneVersion = AccCustomizationUtil.readSenseVersion();
		sceneItem.setSceneVersion(strSceneVersion);
		// scene version

		// cell Count X and Y
		int nCellCountX = Utils.getCellCountFromPrism(context, Utils.CELL_COUNT_X, Utils.DEFAULT_CELL_COUNT_X);
		int nCellCountY = Utils.getCellCountFromPrism(context, Utils.CELL_COUNT_Y, Utils.DEFAULT_CELL_COUNT_Y);
		sceneItem.setCellCountX(nCellCountX);
		sceneItem.setCellCountY(nCellCountY);
		// cell Count X and Y

		// scene name
		SceneManager sceneManager = SceneManager.getInstance(context);
		Scene scene = sceneManager.getSceneById(sceneID);
		// An unknown scene ID gives an empty name rather than null.
		String strSceneName = "";
		if (scene != null) {
			strSceneName = SceneManager.getSceneName(scene, context);
		}
		sceneItem.setSceneName(strSceneName);
		// scene name

		// scene page count
		setHomeScreenAndPageCount(context, sceneID, sceneItem);
		// scene page count
		
		// scene feed enabled
		setFeedEnable(context, sceneID, sceneItem);
		// scene feed enabled
		// favorites
		List<FavoriteItemFromRosie> sceneFavoriteItems = FavoritesData.getFavoritesDataFromDB(context, sceneID);
		// The favorites list comes from a separate lookup keyed by the same scene ID, so a scene
		// can have a name and layout fields but no favorites.
		sceneItem.setfavoriteItemFromRosie(sceneFavoriteItems);
		// favorites

		return sceneItem;
	}

}
