package com.htc.cslib.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Wraps the WebKit cookie manager to deliver cookies.
 */
public class CSCookie {
	private CookieSyncManager mCookieSyncManager;
	private CookieManager mCookieManager;

	/**
	 * @param mContext
	 */
	public CSCookie(Context mContext) {
		// The sync manager is created for this context before the process-wide CookieManager
		// singleton is taken.
		mCookieSyncManager = CookieSyncManager.createInstance(mContext);
		mCookieManager = CookieManager.getInstance();
	}

	/**
	 * use CSCookie to deliver cookies 
	 * 
	 * @param url
	 * @param cookie
	 */
	public void setCookie(String url, String cookie)
	{
		mCookieManager.acceptCookie();
		// Cookies set here go into the shared WebKit store, so WebViews in the same process see
		// them too.
		mCookieManager.setCookie(url, cookie);
	}

	/**
	 * get cookie for the given url
	 * 
	 * @param url
	 * @return 
	 */
	public String getCookie(String url)
	{
		mCookieManager.acceptCookie();
		return mCookieManager.getCookie(url);
	}

	/**
	 * Removes all cookies
	 */
	private void deleteCookie() 
	{
		mCookieManager.acceptCookie();
		mCookieManager.removeAllCookie();
	}

}
