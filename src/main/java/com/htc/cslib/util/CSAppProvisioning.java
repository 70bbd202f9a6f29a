/*
 * Fetches a per-device configuration for one service name from a provisioning server, turns the
 * JSON reply into a WDeviceConfig, and saves selected fields in the private "appConfig"
 * SharedPreferences file. Every method here works on that same preferences file. The setters save
 * each config TTL as an absolute expiry time in milliseconds, and the getters read the values back
 * with "" or 0 as defaults. clearConfig compares whether an account exists with the stored
 * signed-in flag; when they disagree it zeroes the stores expiry and updates the flag to match.
 */
package com.htc.cslib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.htc.cslib.payload.MyDeviceConfigClass;
import com.htc.cslib.restHelper.CSRestProxy;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.TimeZone;

public class CSAppProvisioning {
	public static final String preferenceName = "appConfig"; 
	public static final String baseURL = "https://dm.example/";
	/** Setting that points baseURL elsewhere, e.g. at a stores server on this machine. */
	public static final String BASE_URL_PROPERTY = "profiler.csbaseurl";
	public static final Uri CONTENT_URI = Uri
	.parse("content://com.htc.csengine.csprovider/csengine");
	
	public static void GetCSAppConfig(CSRestProxy mRestProxy, Context context, String servicePath) throws Exception {
		// The profiler.csserialnum property overrides ro.serialno, and the value is "" when
		// neither is set; it becomes a path segment of the request URL.
		String serialNum = SystemProperties.get("profiler.csserialnum", SystemProperties.get("ro.serialno", ""));
		// An empty ticket is always passed to sendRequest.
		String uniticket = "";
		String url = "";
		String provURL = CSEngineUtil.getProvServeName(context);
		// A provisioning server read from the com.htc.cs package wins over baseURL. Null or empty
		// falls back to baseURL (or the address the profiler.csbaseurl setting names). Both are used as prefixes without adding a slash, so they must
		// end in "/".
		if (provURL != null && !provURL.isEmpty()){
			// With a prefix P, serial SN1 and servicePath "stores", the result is
			// "Pdevices/SN1/config?names=stores".
			url = String.format("%sdevices/%s/config?names=%s", provURL, serialNum, servicePath);
		}else{
			url = String.format("%sdevices/%s/config?names=%s", SystemProperties.get(BASE_URL_PROPERTY, baseURL), serialNum, servicePath);
		}
		try {			
			// The request is sent before the service name is checked, so a name other than the two
			// below still makes the GET, but its reply is dropped.
			String output = mRestProxy.sendRequest(url, JSONRequest.Method.GET, uniticket);
			// Only "stores" and "personalize" are parsed and saved; both reply shapes share the
			// WDeviceConfig type.
			if (servicePath.equals("stores") || servicePath.equals("personalize")){
				MyDeviceConfigClass.WDeviceConfig retObj = new MyDeviceConfigClass.WDeviceConfig();
				Class<MyDeviceConfigClass.WDeviceConfig> configClass = MyDeviceConfigClass.WDeviceConfig.class;
				Type genericType = new TypeToken<MyDeviceConfigClass.WDeviceConfig>() {}.getType();
				// The empty instance, the class and the generic Type are all handed to
				// CSRestProxyUtil.fromJson, which builds the result from the raw output.
				MyDeviceConfigClass.WDeviceConfig myDeviceConfigClass = CSRestProxyUtil.fromJson(retObj, output, configClass, genericType);
				if (servicePath.equals("stores")){
					setStoreConfig(context, myDeviceConfigClass);
				}else{
					setPersonalizeConfig(context, myDeviceConfigClass);
				}
			}			
		} catch (Exception e) {			
			Log.d("cslib", "HTTP Get e = " + e.toString());
			e.getStackTrace();
			// The same exception is rethrown so the caller sees the failure; preferences are
			// written only after a successful parse, so a failed request or parse leaves them
			// unchanged.
			throw (e);
		}
	}
	
	/**
	 * setPersonalizeConfig
	 * @param Context context
	 * @param Object of MyDeviceConfigClass
	 */
	public static void setPersonalizeConfig(Context context,
												MyDeviceConfigClass.WDeviceConfig myDeviceConfigClass) {
		SharedPreferences sharedPref = context.getSharedPreferences(
											preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("scenesBaseUri", myDeviceConfigClass.personalize.config.scenesBaseUri);
		// getTimeInMillis gives epoch milliseconds, which do not depend on the GMT zone chosen.
		Calendar myCalendar =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long now = myCalendar.getTimeInMillis();	
		// The TTL is treated as seconds and turned into an absolute expiry; for example, now =
		// 1,000,000 and ttl = 3600 stores 1,000,000 + 3,600,000 = 4,600,000. The long factor makes
		// the multiply use long arithmetic.
		editor.putLong("scenettl", now + myDeviceConfigClass.personalize.meta.ttl * (long)1000);		
		// commit writes synchronously, so a getter called right after sees the new values.
		editor.commit();
	}
	
	/**
	 * setStoreConfig
	 * @param Context context
	 * @param Object of MyDeviceConfigClass
	 */
	public static void setStoreConfig(Context context,
										MyDeviceConfigClass.WDeviceConfig myDeviceConfigClass) {
		SharedPreferences sharedPref = context.getSharedPreferences(
											preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// These two keys are the ones read by getBaseUrl and getSetUpURI.
		editor.putString("baseURL", myDeviceConfigClass.stores.config.baseURL);
		editor.putString("setupURI", myDeviceConfigClass.stores.config.setupURI);
		Calendar myCalendar =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long now = myCalendar.getTimeInMillis();	
		// Stored under "ttl", which getTTL reads and clearConfig resets to 0.
		editor.putLong("ttl", now + myDeviceConfigClass.stores.meta.ttl * (long)1000);		
		editor.commit();
	}
	
	/**
	 * Get base URL
	 * @param Context context 
	 */
	public static String getBaseUrl(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		// Returns "" until setStoreConfig has run at least once.
		String url = sharedPref.getString("baseURL", "");		
		return url;
	}
	
	/**
	 *Get Scenes base URI
	 * @param Contect context
	 */
	public static String getScenesBaseUri(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		String url = sharedPref.getString("scenesBaseUri", "");
		return url;
	}
	
	/**
	 *Get Setup URI
	 * @param Contect context
	 */
	public static String getSetUpURI(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		String url = sharedPref.getString("setupURI", "");
		return url;
	}
	
	/**
	 *Get Stores Config TTL
	 * @param Contect context
	 */
	public static long getTTL(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		// Returns 0 both when no stores config has been saved and after clearConfig has reset it.
		long ttl = sharedPref.getLong("ttl", 0);
		return ttl;
	}
	
	/**
	 *Get Scenes Config TTL
	 * @param Contect context
	 */
	public static long getScenesTTL(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		// Kept apart from the stores expiry; clearConfig never resets this key.
		long ttl = sharedPref.getLong("scenettl", 0);
		return ttl;
	}
	 	
	/**
	 * Clear Config TTL
	 * @param Contect context
	 */
	public static void clearConfig(Context context){
		// Case one: no account exists, but the flag still says signed in. The stores expiry is
		// zeroed and the flag is cleared.
		if ( (!CSEngineUtil.isCSAccountExist(context)) && getSignInFlag(context)){
			SharedPreferences sharedPref = context.getSharedPreferences(
					preferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putLong("ttl", 0);
			editor.commit();
			setSignInFlag(context, false);
		}
		// Case two: an account exists, but the flag says signed out. The expiry is zeroed and the
		// flag is set. When account and flag already agree, neither block runs. Both checks query
		// the account and the flag again, so the second sees any change made by the first.
		if (CSEngineUtil.isCSAccountExist(context) && !getSignInFlag(context)){
			SharedPreferences sharedPref = context.getSharedPreferences(
					preferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putLong("ttl", 0);
			editor.commit();
			setSignInFlag(context, true);
		}
	}
	
	/**
	 *Set SignIn Flag
	 * @param Contect context
	 * @param boolean result 
	 */
	public static void setSignInFlag(Context context, boolean result){
		SharedPreferences sharedPref = context.getSharedPreferences(
				preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// This flag exists only so that clearConfig can notice when the account state changes.
		editor.putBoolean("signedIn", result);
		editor.commit();
	}
	
	public static boolean getSignInFlag(Context context){
		SharedPreferences settings = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// Defaults to false, so a device with an account and no stored flag triggers the second
		// case in clearConfig.
		boolean bValue = settings.getBoolean("signedIn", false);
		return bValue;
	}
}
