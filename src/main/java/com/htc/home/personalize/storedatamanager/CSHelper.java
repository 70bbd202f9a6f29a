/*
 * Wraps the REST proxy for the store service: each do* method builds a request URI, issues one
 * HTTP GET through the proxy, appends any response body to the caller's StringBuffer and returns a
 * status code. The codes are 0 for a non-null body, -1 for a null body or other failure, -2 for a
 * CommandAndControlException, and -3 or -4 for the device and credential errors mapped by
 * handleAndReturnMyCSException. A -2 result also clears all StoreDataDB data before returning.
 * doSetup gets its URI from the proxy, doGetMore looks one up under "getmoreURI", and the other
 * methods take a base URI as an argument.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.htc.cslib.exceptions.CommandAndControlException;
import com.htc.cslib.exceptions.ErrorCode;
import com.htc.cslib.exceptions.MyCSException;
import com.htc.cslib.restHelper.CSRestProxy;

public class CSHelper {

	private final static String LOG_TAG = "HomePersonalize CSHelper";
	private final static boolean LOGV = true;
	/**
	 * Static, so each CSHelper constructed replaces the one proxy that every instance shares; the
	 * constructor passes "stores" to the proxy.
	 */
	private static CSRestProxy csrest = null;
	private Context mContext = null;

	private static final String GETMORE_SKIN = "/Skin";
	private static final String GETMORE_SCENE = "/Scene";
	private static final String GETMORE_WALLPAPER = "/Wallpaper";
	
	private static final String QUESTION_MARK = "?";
	private static final String AND = "&";
	private static final String PARAM_SIZE = "pageSize=";
    private static final String PARAM_IDX = "startIndex=";
    /**
     * Passed as the second httpGet argument on every request in this class.
     */
    private static final String NA = "";
    
	public CSHelper(Context context, Handler h) throws Exception {
    	mContext = context;
    	csrest = new CSRestProxy(mContext, h, "stores");
	}
	
	/**
	 * Asks the proxy for the setup URI and then GETs it. Returns 0 and appends the body only when
	 * the GET returns non-null text; a null body leaves ret at -1.
	 */
	public int doSetup(StringBuffer strResult) {
		
		if (LOGV) { Log.d(LOG_TAG, "doSetup+ "); }
		int ret = -1;
		String strUri = null;
		String strOutput = null;

		
		try {
			strUri = csrest.setupURI();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			strOutput = csrest.httpGet(strUri, NA);
		} catch (CommandAndControlException e) {
			Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
			// All StoreDataDB data is cleared before -2 is returned; every request method in this
			// class repeats this handling.
			StoreDataDB.getInstance(mContext).clearAllData();
			ret = -2;
			e.printStackTrace();
			return ret;
		} catch(MyCSException e) {
			ret = handleAndReturnMyCSException(e);
			return ret;
		} catch (Exception e) {
			Log.i(LOG_TAG, "doSetup-: " + e.getMessage());
			e.printStackTrace();
			return -1;
		}

		if (null != strOutput) {
			ret = 0;
			strResult.append(strOutput);
		}

		// The body is appended rather than replacing the buffer, so this logs anything the caller
		// had already put in it as well.
		logResultDataOnlyInDebugMode(strResult);
		Log.d(LOG_TAG, "doSetup-, ret =" + ret);

		return ret;
	}

	/**
	 * type selects the path suffix: 0 gives /Skin, 1 /Scene and 2 /Wallpaper, so type 1 with a
	 * stored URI "base" requests "base/Scene". Any other type sends no request and returns -1.
	 */
	public int doGetMore(final int type, StringBuffer strResult) {
		
		Log.d(LOG_TAG, "doGetMore+ type = " + type);
		int ret = 0;
		String strOutput = null;
		
		// The lookup key is the same string as SetupItemColumn.GETMORE_URI; a null or empty result
		// returns -1 before any request is made.
		final String strGetMoreUri = StoreDataUtils.getUriByFunction(mContext, "getmoreURI");
		if (strGetMoreUri == null || strGetMoreUri.isEmpty()) {
			Log.e(LOG_TAG, "doGetMore invalid func uri " + strGetMoreUri);
			return -1;
		}

		// type: 0 = skin, 1 = scene, 2 = wallpaper
		switch (type) {
		case 0:
			try {
				strOutput = csrest.httpGet(strGetMoreUri + GETMORE_SKIN, NA);
			} catch (CommandAndControlException e) {
				Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
			    StoreDataDB.getInstance(mContext).clearAllData();
				ret = -2;
				e.printStackTrace();
				return ret;
			} catch(MyCSException e) {
				ret = handleAndReturnMyCSException(e);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			break;

		case 1:
			try {
				strOutput = csrest.httpGet(strGetMoreUri + GETMORE_SCENE, NA);
			} catch (CommandAndControlException e) {
				Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
				StoreDataDB.getInstance(mContext).clearAllData();
				ret = -2;
				e.printStackTrace();
				return ret;
			} catch(MyCSException e) {
				ret = handleAndReturnMyCSException(e);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			break;

		case 2:
			try {
				strOutput = csrest.httpGet(strGetMoreUri + GETMORE_WALLPAPER, NA);
			} catch (CommandAndControlException e) {
				Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
				StoreDataDB.getInstance(mContext).clearAllData();
				ret = -2;
				e.printStackTrace();
				return ret;
			} catch(MyCSException e) {
				ret = handleAndReturnMyCSException(e);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			break;

		default:
			Log.e(LOG_TAG, "should not input this type");
			ret = -1;
			break;
		}

		// ret is still 0 here only when cases 0 to 2 ran without an exception; a null body then
		// becomes -1, so 0 means text was appended.
		if (ret == 0) {
			if (null == strOutput) {
				ret = -1;
			} else {
				strResult.append(strOutput);
			}
		}
		
		logResultDataOnlyInDebugMode(strResult);
		
		Log.d(LOG_TAG, "doGetMore- type = " + type  + ", ret =" + ret);
		return ret;
	}
	
	/**
	 * Requests strCateCallUri + "/" + strID, so "base" and "7" give "base/7". nBaseIdx and
	 * nPageSize appear only in the log lines and add nothing to the URI.
	 */
	public int doGetSubcategoryList(final String strCateCallUri, final String strID, int nBaseIdx, int nPageSize, StringBuffer strResult) {
		Log.d(LOG_TAG, "doGetSubcategoryList+ strID = " + strID + ", nBaseIdx = " + nBaseIdx + "nPageSize = " + nPageSize);
		int ret = -1;
		String strUri = strCateCallUri + "/" + strID;
		String strOutput = null;				

		try {
			strOutput = csrest.httpGet(strUri, NA);
		} catch (CommandAndControlException e) {
			Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
			StoreDataDB.getInstance(mContext).clearAllData();
			ret = -2;
			e.printStackTrace();
			return ret;
		} catch (MyCSException e) {
			ret = handleAndReturnMyCSException(e);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (null != strOutput) {
			ret = 0;
			strResult.append(strOutput);
		}

		logResultDataOnlyInDebugMode(strResult);
		Log.d(LOG_TAG, "doGetSubcategoryList- strID = " + strID + ", ret =" + ret + ", nBaseIdx = " + nBaseIdx);
		
		return ret;
	}

	/**
	 * Builds strItemListCallUri/strID plus an optional query, where -1 means omit that parameter.
	 * 20 and 10 give "?startIndex=20&pageSize=10", -1 and 10 give "?pageSize=10", 20 and -1 give
	 * "?startIndex=20", and -1 and -1 add nothing.
	 */
	public int doGetItemList(final String strItemListCallUri, final String strID, int nBaseIdx, int nPageSize, StringBuffer strResult) {
		
		Log.d(LOG_TAG, "doGetItemList+ strItemListCallUri = " + strItemListCallUri + ", strID = " + strID + ", nBaseIdx = " + nBaseIdx + "nPageSize = " + nPageSize);
		int ret = -1;
		String strUri = strItemListCallUri + "/" + strID;
		String strOutput = null;
		StringBuilder strPara = new StringBuilder("");
		 if (nBaseIdx != -1)
         {
             strPara.append(QUESTION_MARK).append(PARAM_IDX).append(nBaseIdx); 
             strPara.toString();
             if (nPageSize != -1) strPara.append(AND).append(PARAM_SIZE).append(nPageSize);
         }
         else if (nPageSize != -1)
         {
             strPara.append(QUESTION_MARK).append(PARAM_SIZE).append(nPageSize);
         }
		
		if ( strPara.length()>0 ) strUri = strUri + strPara.toString();
		try {
			strOutput = csrest.httpGet(strUri, NA);
		} catch (CommandAndControlException e) {
			Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
			StoreDataDB.getInstance(mContext).clearAllData();
			ret = -2;
			e.printStackTrace();
			return ret;
		} catch(MyCSException e) {
			ret = handleAndReturnMyCSException(e);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (null != strOutput) {
			ret = 0;
			strResult.append(strOutput);
		}
		
		logResultDataOnlyInDebugMode(strResult);
		Log.d(LOG_TAG, "doGetItemList- ret =" + ret);
		Log.d(LOG_TAG, "doGetItemList- para = " + strPara.toString());
		
		return ret;
	}

	/**
	 * Sends the purchase as a GET to strPurchaseCallUri/strProductID and handles the body and
	 * errors the same way as the other requests.
	 */
	public int doPurchaseCall(final String strPurchaseCallUri, final String strProductID, StringBuffer strResult) {
		Log.d(LOG_TAG, "doPurchaseCall+ strProductID = " + strPurchaseCallUri + "/" + strProductID);
		
		int ret = -1;
		String strOutput = null;
					
		try {
			strOutput = csrest.httpGet(strPurchaseCallUri + "/" + strProductID, NA);
		} catch (CommandAndControlException e) {
			Log.i(LOG_TAG, "CommandAndControlException: " + e.getMessage());
			StoreDataDB.getInstance(mContext).clearAllData();
			ret = -2;
			e.printStackTrace();
			return ret;
		} catch (MyCSException e) {
			ret = handleAndReturnMyCSException(e);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		if (null != strOutput) {
			ret = 0;
			strResult.append(strOutput);
		}

		logResultDataOnlyInDebugMode(strResult);
		Log.d(LOG_TAG, "doPurchaseCall- " + ret);
		return ret;
	}
	
	/**
	 * Maps a proxy error to a status code: MissingDevice gives -3 and InvalidCredentials gives -4.
	 * Any other code, or an exception with no custom message, gives -1.
	 */
	public int handleAndReturnMyCSException(MyCSException e) {
		
		int ret = -1; 
		
		// The message serves only as a presence check; the error string and code are read only
		// when it is non-null.
		if (e.getCustomErrorMessage() != null) {
			String errorString = e.getCustomErrorString();
			ErrorCode errorCode = e.getCustomErrorCode();
			Log.w(LOG_TAG, "MyCSException errorString: " + errorString + ", errorCode: " + errorCode);
			
			if(errorCode == ErrorCode.MissingDevice)
			{
				ret = -3;
			}
			else if(errorCode == ErrorCode.InvalidCredentials)
			{
				ret = -4;
			}
			else 
			{
				Log.w(LOG_TAG, "Unknow ErrorMessge");
			}
		} else {
			Log.w(LOG_TAG, "ErrorMessge = null");
		}
		return ret;
	}
	
	/**
	 * LOGV is a constant true, so the full buffer is always written to the debug log.
	 */
	private void logResultDataOnlyInDebugMode(StringBuffer strResult)
    {
        if (LOGV) Log.d(LOG_TAG, "logResultDataOnlyInDebugMode(), result = " + strResult);
    }
}
