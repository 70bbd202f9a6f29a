/*
 * Static helpers that read and write the scene loading status and scene version through the
 * SceneStatusItem content URI. Each call acquires an unstable ContentProviderClient, runs one
 * query or update, and releases the client in finally. Any exception is logged and swallowed, so
 * reads fall back to a default and updates are best-effort.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.htc.home.personalize.util.Logger;

public class SceneStatusItemManager {

	private static final String LOG_TAG = Logger.getLogTag(SceneStatusItemManager.class);

	/**
	 * Returns the "status" column of the first row. It returns STATUS_INIT when the query gives no
	 * cursor or reading the row throws, and null when the query itself throws.
	 */
	public static String getLoadingStatus(Context context) {
		Uri uri = SceneStatusItem.CONTENT_URI;
		// The projection is empty, so which columns come back depends on how the provider handles
		// it.
		String strProjection[] = {};
		ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
		String strStatus = null;
		Cursor cursor = null;
		try {
			cursor = client.query(uri, strProjection, null, null, null);
			strStatus = SceneStatusItem.LOADING_STATUS_INIT;
			if (null != cursor) {
				cursor.moveToFirst();
				int nIndex = cursor.getColumnIndex(SceneStatusItem.LOADING_STATUS);
				strStatus = cursor.getString(nIndex);
			}
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at getLoadingStatus", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != client) {
				client.release();
			}
		}
		return strStatus;
	}

	/**
	 * Same pattern as getLoadingStatus, but the default of 0 is in place from the start, so it is
	 * also returned when the query throws.
	 */
	public static int getSceneVersion(Context context) {
		Uri uri = SceneStatusItem.CONTENT_URI;
		String strProjection[] = {};
		ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
		int nVersion = SceneStatusItem.DEFAULT_SCENE_VERSION;
		Cursor cursor = null;
		try {
			cursor = client.query(uri, strProjection, null, null, null);
			if (null != cursor) {
				cursor.moveToFirst();
				int nIndex = cursor.getColumnIndex(SceneStatusItem.SCENE_VERSION);
				nVersion = cursor.getInt(nIndex);
			}
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at getSceneVersion", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != client) {
				client.release();
			}
		}
		return nVersion;
	}

	/**
	 * Updates with no selection, so the provider decides which rows the status URI covers.
	 * Failures are only logged.
	 */
	public static void updateLoadingStatus(Context context, String strStatus) {
		Uri uri = SceneStatusItem.CONTENT_URI;
		ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
		ContentValues contentValues = new ContentValues();
		contentValues.put(SceneStatusItem.LOADING_STATUS, strStatus);
		try {
			client.update(uri, contentValues, null, null);
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at updateLoadingStatus", e);
		} finally {
			if (null != client) {
				client.release();
			}
		}
	}

	/**
	 * Counterpart of updateLoadingStatus for the scene_version column.
	 */
	public static void updateSceneVersion(Context context, int nVersion) {
		Uri uri = SceneStatusItem.CONTENT_URI;
		ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
		ContentValues contentValues = new ContentValues();
		contentValues.put(SceneStatusItem.SCENE_VERSION, nVersion);
		try {
			client.update(uri, contentValues, null, null);
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at updateSceneVersion", e);
		} finally {
			if (null != client) {
				client.release();
			}
		}
	}

}
