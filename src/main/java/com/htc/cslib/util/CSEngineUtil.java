/*
 * Device and account queries used by the other utilities. The telephony and connectivity helpers
 * fetch the system service on each call and return its value directly. isCSAccountExist drives
 * clearConfig in CSAppProvisioning. getProvServeName opens the com.htc.cs package context and
 * reads "provServer" from that package's preferences, returning null when the package cannot be
 * opened. CSAppProvisioning then falls back to its default base URL. No state is held between
 * calls.
 */
package com.htc.cslib.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.htcjavaflag.HtcBuildFlag;

/**
 * CSEngineUtil includes functions involving the CS engine service.
 * It includes functions gather device radio info.
 *
 */
public class CSEngineUtil {
	private static final String TAG = "CSEngineUtil";
	/**
	 * This name is looked up inside the com.htc.cs package context, not in this app's own
	 * preferences.
	 */
	private static final String preferenceName = "CSShared";
	
	/**
	 *  getPhoneType 
	 *  @param Context userContext  
	 */
	public static int getPhoneType(Context userContext){
		TelephonyManager tm = (TelephonyManager) userContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType();
	}
	
	/**
	 *  getOperator
	 *  @param Context userContext  
	 */
	public static String getOperator(Context userContext){
		TelephonyManager tm = (TelephonyManager) userContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}
	
	/**
	 *  getNetwork
	 *  @param Context userContext  
	 */
	public static String getNetwork(Context userContext){
		TelephonyManager tm = (TelephonyManager) userContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperator();
	}
		
	/**
	 *  getNetworkType
	 *  @param Context userContext  
	 */
	public static String getNetworkType(Context userContext){
		TelephonyManager tm = (TelephonyManager) userContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkTypeName();
	}
	
	/**
	 *  getDeviceID
	 *  @param Context userContext  
	 */
	public static String getDeviceID(Context userContext){
		TelephonyManager tm = (TelephonyManager) userContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 *  getCurrentNetwork
	 *  @param Context userContext  
	 */
	public static String getCurrentNetwork(Context userContext){
		ConnectivityManager cm = (ConnectivityManager) userContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cm.getActiveNetworkInfo();  
        // No active network gives null instead of a type name.
        if (info == null) {
            return null;
        }
        return info.getTypeName();  
	}
	
	/**
	 * Get CS account and check if it exists
	 * @param context
	*/
	public static boolean isCSAccountExist(Context context){
		// Only accounts of this exact type count; an empty array gives false.
		Account[] account = AccountManager.get(context).getAccountsByType("com.htc.cs");
		return (account.length > 0);
	}
	
	 public static final float getFloatSenseVersion()
	    {
	        float senseVersion = 0.0F;
	        try
	        {
	            // A value that cannot be parsed as a number gives 0.0 instead of throwing.
	            senseVersion = Float.parseFloat(HtcBuildFlag.Htc_Sense_Version);
	        }
	        catch (NumberFormatException e)
	        {
	            senseVersion = 0.0F;
	        }
	        return senseVersion;
	    }

	/**
	 * Get CS package and check if it's created
	 * @param context
	*/
	public static boolean isCSAccountCreated(Context context) {
		boolean retval = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			// getPackageInfo throws when the package is unknown; the empty catch turns that into
			// false. GET_UNINSTALLED_PACKAGES also finds a package that was removed but kept its
			// data.
			PackageInfo pInfo = packageManager.getPackageInfo("com.htc.cs", PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pInfo.packageName.matches("com.htc.cs")){
				retval = true;
			}
		}catch (Exception e){
		}
		return retval;
	}
	
	/**
	 * GetProvServeName
	 * @param Context context
	 * Return provServer value
	 */
	public static String getProvServeName(Context context){
		Context cscontext;
		
	    try {
			// Fails when the package is missing, and null is returned so the caller uses its
			// fallback URL.
			cscontext = context.createPackageContext("com.htc.cs", 0);
		} catch (Exception e) {
			Log.i("cslib", "CSEngineUtilException = " + e.toString());
			return null;
		}	
	    SharedPreferences sharedPreferences = cscontext.getSharedPreferences(preferenceName, 1);
		String provServerValue = "";
		// Gives "" when the key is absent; CSAppProvisioning handles "" the same way as null.
		provServerValue = sharedPreferences.getString("provServer", "");
		
		return provServerValue;
	}

}
