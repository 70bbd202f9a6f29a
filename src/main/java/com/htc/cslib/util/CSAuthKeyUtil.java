/*
 * Logs the device in to the account service and keeps the returned auth key. HandsetLogin reads
 * the service URL and the account fields from the first row of the engine content provider, posts
 * the email with a time-stamped ticket, and parses the token from the reply. It stores the full
 * AuthKey back in the provider and returns only the part after the first dot. getAuthKey reads the
 * stored key and trims it the same way, so the service URL and account columns must be filled in
 * before a login can build a working request.
 */
package com.htc.cslib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.htc.cscore.restapi.utility.Whirlpool;
import com.htc.cscore.util.CSUtil;
import com.htc.cslib.exceptions.MyCSException;
import com.htc.cslib.payload.MyDeviceToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class CSAuthKeyUtil {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.htc.csengine.csprovider/csengine");	
	/**
	 * Same cursor position as AUTHKEY_COLUMN in CSDatabaseUtil; the provider must return its
	 * columns in that order.
	 */
	public static final int AUTHKEY_COLUMN = 9;
	
	
	public static String HandsetLogin(Context mContext_) throws Exception{
		try {
			// If the provider query fails, the Info fields stay null and are sent that way.
			Info info = new Info(mContext_);
			CSCookie cookie = new CSCookie(mContext_);
			String authTicket = createAuthTicket(mContext_, info.hashpw);
			String url;
			String sUrl = CSDatabaseUtil.getServiceURL(mContext_);
			// Both "S/" and "S" lead to
			// "S/Services/Accounts.svc/Accounts/HandsetLogin/<deviceID>/", so no double or missing
			// slash appears.
			if (sUrl.endsWith("/")) {
				url = String.format("%sServices/Accounts.svc/Accounts/HandsetLogin/%s/", sUrl, info.deviceID);
			}else{
				url = String.format("%s/Services/Accounts.svc/Accounts/HandsetLogin/%s/", sUrl, info.deviceID);
			}			
			JSONObject paramObj = new JSONObject();
			// Each value is first passed through CSRestProxyUtil.toJson before it is placed in the
			// request object.
			paramObj.put("emailAddress", CSRestProxyUtil.toJson(info.email));
			paramObj.put("AuthTicket", CSRestProxyUtil.toJson(authTicket));			
			String jsonSend = paramObj.toString();
			// Every pair of backslashes in the serialized body is collapsed into one before
			// sending.
			JSONRequest.StreamableString outputStreamable = new JSONRequest.StreamableString(jsonSend.replace("\\\\","\\"));
			JSONRequest.StreamableString inputStreamable = new JSONRequest.StreamableString();
			
			JSONRequest
			.sendHttpRequestViaStreamables(mContext_,
					cookie, info.email, info.deviceID, url,
					JSONRequest.Method.POST, "", outputStreamable,
					inputStreamable);
			// The reply body is left in the input streamable's _s field after the request returns.
			String jsonRec = inputStreamable._s;
			MyDeviceToken.WDeviceToken retObj = new MyDeviceToken.WDeviceToken();
			Class<MyDeviceToken.WDeviceToken> tokenClass = MyDeviceToken.WDeviceToken.class;
			Type genericType = new TypeToken<MyDeviceToken.WDeviceToken>() {}.getType();
			MyDeviceToken.WDeviceToken tokenJSON = CSRestProxyUtil.fromJson(retObj, jsonRec, tokenClass, genericType);
			// The untrimmed key is saved, and trimming is applied again on every read.
			CSDatabaseUtil.setAuthKey(mContext_, tokenJSON.AuthKey);
			return _getAuthKey(tokenJSON.AuthKey);
		}catch (MyCSException  csException) {	
			Log.d("cslib", " HandsetLogin CSException " + csException.toString());
			throw csException;
		}catch (Exception e) {	
			Log.d("cslib", " HandsetLogin Exception " + e.toString());
			throw e;
		}
	}
	/**
	 * Builds the ticket "<serverTime>.<hash>"; for server time 12345 the hash input is hashpw
	 * followed by "12345", and the result is "12345.<hash>".
	 */
	public static String createAuthTicket(Context context, String hashpw) {		
		long rawDate = CSUtil.getServerTime(context);
		String token = Whirlpool.WhirlPoolHash(hashpw + rawDate);
		return String.format("%s.%s", rawDate, token);		
	}
	
	public static String getAuthKey(Context context) {
		ContentResolver cr = context.getContentResolver();
		String temp = "";
		try {
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c.moveToFirst()) {
				temp = c.getString(AUTHKEY_COLUMN);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
		// Returns null when the query throws or the column is null or empty; otherwise it returns
		// the trimmed key.
		return temp == null || temp.isEmpty() ? (String) null : _getAuthKey(temp);
	}
	private static String _getAuthKey(String AuthKey){
		// Cuts the text at the first dot only: "a.b.c" gives "b.c", and "abc" is returned
		// unchanged.
		return AuthKey.contains(".") ? AuthKey.substring(AuthKey.indexOf(".") + 1) : AuthKey;
	}
	

	
	/**
	 * Account fields read by position from the same provider row; the column indices follow the
	 * layout used in CSDatabaseUtil.
	 */
	private static class Info {
		private static final int EMAIL_COLUMN = 13;
		private static final int DEVICEID_COLUMN = 14;
		private static final int HASHPW_COLUMN = 15;

		public String email;
		public String deviceID;
		public String hashpw;

		Info(Context context) {
			getAccountInfo(context);
		}

		private void getAccountInfo(Context context) {
			ContentResolver cr = context.getContentResolver();
			try {
				Cursor c = cr.query(CONTENT_URI, null, null, null, null);
				if (c.moveToFirst()) {
					email = c.getString(EMAIL_COLUMN);
					deviceID = c.getString(DEVICEID_COLUMN);
					hashpw = c.getString(HASHPW_COLUMN);
				}
				c.close();
			} catch (Exception e) {
				Log.d("cslib", " getAccountInfo Exception " + e.toString());
				e.printStackTrace();
			}
		}
	}
}
