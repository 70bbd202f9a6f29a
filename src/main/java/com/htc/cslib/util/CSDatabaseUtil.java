/*
 * Reads and writes a single-row table served by the engine content provider. writeDeviceConfig
 * deletes every row and inserts one new row with the service URIs, the TTL and the write time.
 * Each getter queries the whole table and reads one column of the first row by a fixed index. Each
 * setter updates every row, since no selection is given. The KEY_* names are used for writes and
 * the *_COLUMN indices for reads, so the indices must match the provider's default column order.
 */
package com.htc.cslib.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.htc.cslib.payload.MyDeviceConfigClass;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * CSDatabaseUtil includes functions involving the CS database.
 * It includes functions getting config data from the database. 
 *
 */
public class CSDatabaseUtil {
	private static final String KEY_SERVICE = "service";
	private static final String KEY_IMC = "imc";
	private static final String KEY_CMS = "cms";
	private static final String KEY_STATUS = "status";
	private static final String KEY_TTL = "ttl";
	private static final String KEY_DATE = "date";
	private static final String KEY_AUTHKEY = "authkey";
	private static final String KEY_STOREURL = "store";
	private static final String KEY_PERSONALIZEURL = "personalize";
	private static final String KEY_STORETTL = "storettl";
	private static final String KEY_PERSONALIZETTL = "personalizettl";
	private static final String KEY_SETUPURI = "setup";	
	/**
	 * Positions in the cursor returned for a null projection; a change in the provider's column
	 * order would make each getter read the wrong field.
	 */
	private static final int DATE_COLUMN = 1;
	private static final int SERVICE_COLUMN = 2;
	private static final int IMC_COLUMN = 3;
	private static final int CMS_COLUMN = 4;
	private static final int STATUS_COLUMN = 5;
	private static final int STORE_COLUMN = 6;
	private static final int PERSONALIZE_COLUMN = 7;
	private static final int SETUP_COLUMN = 8;
	private static final int AUTHKEY_COLUMN = 9;
	private static final int TTL_COLUMN = 10;
	private static final int STORETTL_COLUMN = 11;
	private static final int PERSONALIZETTL_COLUMN = 12;
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.htc.csengine.csprovider/csengine");
	
	public static void writeDeviceConfig(Context context,
			MyDeviceConfigClass.WCSCore myDeviceConfigClass) {
		ContentResolver cr = context.getContentResolver();
		// Clearing all rows first keeps the table at one row, so the getters' first row is always
		// the latest config.
		cr.delete(CONTENT_URI, null, null);
		ContentValues values = new ContentValues();

		values.put(KEY_SERVICE, myDeviceConfigClass.config.ServiceUri);
		values.put(KEY_IMC, myDeviceConfigClass.config.ImcUri);
		values.put(KEY_CMS, myDeviceConfigClass.config.CmsUri);
		values.put(KEY_STATUS, myDeviceConfigClass.config.UpUri);
		// The TTL is stored as received, next to the write time below; unlike CSAppProvisioning,
		// no absolute expiry is computed here.
		values.put(KEY_TTL, myDeviceConfigClass.meta.ttl);

		Calendar myCalendar =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long now = myCalendar.getTimeInMillis();	
		// Epoch milliseconds at write time; the GMT calendar does not change this value.
		values.put(KEY_DATE, now);
		
		cr.insert(CONTENT_URI, values);	
	}
	
	/**
	 * Returns "" when there is no row or the query throws. A null column comes back as null, and
	 * CSAuthKeyUtil.HandsetLogin then calls endsWith on the result.
	 */
	public static String getServiceURL(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = "";
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(SERVICE_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	public static String getCMSURL(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = "";
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(CMS_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return temp;
	}
	
	/**
	 * Reads the store column, so the name differs from the key it reads; this is separate from
	 * CSAppProvisioning.getBaseUrl, which uses SharedPreferences.
	 */
	public static String getBaseURL(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = "";
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(STORE_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return temp;
	}
	
	public static String getPersonalizeBaseURL(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = "";
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(PERSONALIZE_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return temp;
	}
	
	
	public static String getSetUpUri(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = "";
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(SETUP_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return temp;
	}
	
	/**
	 * null means no row was found or the query failed; callers must check before unboxing.
	 */
	public static Long getTTL(Context context) {
		ContentResolver cr = context.getContentResolver();
		Long temp = null;
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getLong(TTL_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return temp;
	}
	
	public static Long getDate(Context context) {
		ContentResolver cr = context.getContentResolver();
		Long temp = null;
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getLong(DATE_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return temp;
	}
	
	/**
	 * Starts as null rather than "", so this getter returns null when no row exists, unlike the
	 * other String getters. The value is untrimmed; CSAuthKeyUtil.getAuthKey removes the prefix.
	 */
	public static String getAuthKey(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = null;
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(AUTHKEY_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return temp;
	}
	
	public static void setServiceUrl(Context context, String url) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(KEY_SERVICE, url);		
		// A null selection applies the update to every row; writeDeviceConfig keeps that to a
		// single row.
		cr.update(CONTENT_URI, values, null, null);
	}
	
	public static void setAuthKey(Context context, String authkey) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(KEY_AUTHKEY, authkey);
		cr.update(CONTENT_URI, values, null, null);
	}
	
	
}
