/*
 * Asks a content provider whether manage-ads entries should be shown, using the show_manage_ads
 * column of the first row, and answers false when any step fails.
 */
package com.htc.home.personalize.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ADsConfigUtil {

	private final static String TAG = "ADSConfigUtil";

	private final static Uri ADS_PROVIDER_URI = Uri
			.parse("content://com.htc.launcher.settings.ads");
	private final static String SHOW_MANAGE_ADS = "show_manage_ads";

	/**
	 *
	 * @param c
	 *            the activity for ContentResolver
	 * @return whether this carrier wants to show user ads
	 */
	public static boolean isSupportingAds(Context c) {
		Cursor cursor = null;
		boolean supportingAds = false;
		ContentProviderClient client = null;
		try {
			client = c.getContentResolver().acquireContentProviderClient(
					ADS_PROVIDER_URI);
			// A missing provider leaves client null, so this call throws, and the Throwable catch
			// turns that into a false result.
			cursor = client.query(ADS_PROVIDER_URI, null, null, null, null);
			// no use if we have more than 1 row..
			if (cursor.moveToFirst()) {
				String showAds = cursor.getString(cursor
						.getColumnIndex(SHOW_MANAGE_ADS));
				// parseBoolean gives true only for "true" in any letter case, so "1", "yes" or a
				// null cell all give false.
				supportingAds = Boolean.parseBoolean(showAds);
				Logger.d(TAG, "supportingAds? %s", supportingAds);
			}
		} catch (Throwable t) {
			Logger.w(TAG, "query ADs provider failed", t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (client != null) {
				client.release();
			}
		}

		return supportingAds;
	}

}
