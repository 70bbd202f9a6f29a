/*
 * Sends REST requests for an app by putting a base URL, read from the app provisioning store, in
 * front of each path, after making sure device and app provisioning have run. Most constructors
 * call init, which checks the installed engine versions and, depending on the stage isTtlExpired
 * reports, either broadcasts an engine start and registers a content observer or fetches and reads
 * the app config. The observer sets the static updated_ flag, which all instances share, and the
 * request and URL getters poll that flag for up to 25 seconds before going on. sendRequest makes
 * up to three attempts and renews the auth key on some server errors.
 */
package com.htc.cslib.restHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.htc.cslib.exceptions.CommandAndControlException;
import com.htc.cslib.exceptions.CustomErrorMessage;
import com.htc.cslib.exceptions.ErrorCode;
import com.htc.cslib.exceptions.ErrorType;
import com.htc.cslib.exceptions.MyCSException;
import com.htc.cslib.util.CSAppProvisioning;
import com.htc.cslib.util.CSAuthKeyUtil;
import com.htc.cslib.util.CSCookie;
import com.htc.cslib.util.CSDatabaseUtil;
import com.htc.cslib.util.CSEngineUtil;
import com.htc.cslib.util.JSONRequest;
import com.htc.cslib.util.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sends REST calls to the app's provisioned base URL. An app type of "stores" uses the store base
 * URL; any other type uses the scenes base URI, and no type the base URL it was built with.
 * Requests first wait for device provisioning when init() started it.
 */
public class CSRestProxy implements RestHelper {

	private static final String LOG_TAG = "CSRestProxy";
	final private Context mContext_;
	private String baseURL_;
	private String accountId_;
	private String deviceId_;
	/**
	 * Static, so a change seen by any instance's observer releases the waits of every instance;
	 * only init resets it to false.
	 */
	private static volatile boolean updated_ = false;
	private Handler handler_;
	private String appType_;
	private final String ACT_DEVICE_CONFIG_FAIL = "com.htc.cs.provisioning.fail";
	/**
	 * True only when init registered the observer; the wait loops run while it is set, and
	 * httpResquest, serverURL and cmsURL clear it after waiting.
	 */
	private boolean hasProvisioning = false;
	private boolean hasAppProvisioning = false;
	private boolean isPersonalize = false;

	/**
	 * call_provisioning means no device TTL is stored; recall_provising means the app base URL is
	 * empty or the app TTL is not after now; no_provisioning means the stored app config is still
	 * valid.
	 */
	private enum AppStage {
		call_provisioning, recall_provising, no_provisioning
	}

	/**
	 * Compared against the custom code of a Sense35 MyCSException in sendRequest; httpGet also
	 * throws it directly.
	 */
	private static final int CommandAndControl = 251;
	private static final int InvalidAuthKey = 200;
	private ContentObserverDeviceConfig contentObserverDeviceConfig = null;

	/**
	 * Reads the base URL from the database before init, but init's TTL check can overwrite
	 * baseURL_ with the provisioned value.
	 */
	@Deprecated
	public CSRestProxy(Context context) throws Exception {
		mContext_ = context;
		baseURL_ = CSDatabaseUtil.getBaseURL(mContext_);
		accountId_ = "";
		deviceId_ = "";
		handler_ = null;
		appType_ = "";

		try {
			init();
		} catch (Exception e) {
			Log.d("cslib", "CSRestProxy Init Exception " + e.toString());
			throw e;
		}

	}

	/**
	 * Skips init, so no version check or provisioning wait happens, and with an empty app type
	 * every request goes to URL plus the path.
	 */
	@Deprecated
	public CSRestProxy(Context context, String URL) throws Exception {
		mContext_ = context;
		baseURL_ = URL;
		accountId_ = "";
		deviceId_ = "";
		handler_ = null;
		appType_ = "";
	}

	@Deprecated
	public CSRestProxy(Context context, Handler handler) throws Exception {
		mContext_ = context;
		baseURL_ = CSDatabaseUtil.getBaseURL(mContext_);
		accountId_ = "";
		deviceId_ = "";
		appType_ = "";
		handler_ = handler;

		try {
			init();
		} catch (Exception e) {
			Log.d("cslib", "CSRestProxy Init Exception " + e.toString());
			throw e;
		}
	}

	/**
	 * Like the URL-only constructor, this does not call init; the handler is kept only for the
	 * observer, which init never creates here.
	 */
	@Deprecated
	public CSRestProxy(Context context, String URL, Handler handler)
			throws Exception {
		mContext_ = context;
		baseURL_ = URL;
		accountId_ = "";
		deviceId_ = "";
		appType_ = "";
		handler_ = handler;
	}

	/**
	 * Clears the stored app config before init runs its TTL check.
	 */
	public CSRestProxy(Context context, Handler handler, String app)
			throws Exception {
		mContext_ = context;
		appType_ = app;
		accountId_ = "";
		deviceId_ = "";
		handler_ = handler;

		CSAppProvisioning.clearConfig(mContext_);

		try {
			init();
		} catch (Exception e) {
			Log.d("cslib", "CSRestProxy Init Exception " + e.toString());
			throw e;
		}
	}

	/**
	 * Unboxing isPer throws NullPointerException when it is null; the app type stays empty, so
	 * init passes only on its observer branch.
	 */
	public CSRestProxy(Context context, Handler handler, Boolean isPer)
			throws Exception {
		mContext_ = context;
		if (isPer) {
			isPersonalize = true;
		}
		appType_ = "";
		accountId_ = "";
		deviceId_ = "";
		handler_ = handler;

		CSAppProvisioning.clearConfig(mContext_);
		try {
			init();
		} catch (Exception e) {
			Log.d("cslib", "CSRestProxy Init Exception " + e.toString());
			throw e;
		}
	}

	/**
	 * Chooses a provisioning path from isTtlExpired; each call to it rereads the stores and
	 * rewrites baseURL_.
	 */
	private void init() throws Exception {

		if (!checkPreCondition()) {
			throw new Exception("Incompatible CS engine version!");
		}

		if (isTtlExpired() == AppStage.call_provisioning) {

			if (handler_ == null) {
				throw new Exception(
						"Handler is null - Fail to create content observer; Please use CSRestProxy(Context context, String URL, Handler handle).");
			} else {
				// Resetting the shared flag before the broadcast means only a change seen after
				// this point ends the later waits.
				updated_ = false;
				hasProvisioning = true;

				// Start the CS engine and watch for the device config update
				Intent csIntent = new Intent("com.htc.csengine.startservice");
				mContext_.sendBroadcast(csIntent);
				// Registered with notifyForDescendants true, so a change to any URI under
				// CONTENT_URI counts; the wait loops unregister it.
				contentObserverDeviceConfig = new ContentObserverDeviceConfig();
				mContext_.getContentResolver().registerContentObserver(
						CSDatabaseUtil.CONTENT_URI, true,
						contentObserverDeviceConfig);
			}
		} else if (isTtlExpired() == AppStage.recall_provising) {

			if (appType_ == null || appType_.isEmpty()) {
				throw new Exception("Unknown App Type");
			}

			// app config is missing or its TTL expired, fetch it again
			try {
				// After the fetch the base URL is read again below for the configured app type.
				CSAppProvisioning.GetCSAppConfig(this, mContext_, appType_);

			} catch (Exception e) {
				throw e;
			}

			if (appType_.equals("stores")) {

				baseURL_ = CSAppProvisioning.getBaseUrl(mContext_);
			} else {
				baseURL_ = CSAppProvisioning.getScenesBaseUri(mContext_);
			}
		} else {

			if (appType_ == null || appType_.isEmpty()) {
				throw new Exception("Unknown App Type");
			}

			if (appType_.equals("stores")) {
				baseURL_ = CSAppProvisioning.getBaseUrl(mContext_);
			} else {
				baseURL_ = CSAppProvisioning.getScenesBaseUri(mContext_);
			}
			LogUtil.Console(String.format("base url %s", baseURL_));

		}

	}

	/**
	 * Takes the first three characters of the versionName, so "2.7.1" gives 2.7 and passes, while
	 * "2.6.0" gives 2.6 and fails.
	 */
	private boolean checkPreCondition() {
		boolean valid = false;
		PackageInfo pInfo = null;
		PackageInfo cslibengine = null;
		String ver = "";
		float verf = 0;
		PackageManager pm = mContext_.getPackageManager();

		// Any failure, such as a missing package or a versionName shorter than three characters,
		// is caught and leaves valid false.
		try {
			pInfo = pm.getPackageInfo("com.htc.cs", PackageManager.GET_META_DATA);

			ver = pInfo.versionName.substring(0, 3);
			verf = Float.parseFloat(ver);

			if (verf < 2.7) {
				valid = false;
			} else {
				// If the engine package is not found this throws, so valid stays false.
				cslibengine = pm.getPackageInfo("com.htc.csengine", PackageManager.GET_UNINSTALLED_PACKAGES);
				valid = (cslibengine.packageName.matches("com.htc.csengine")) ? true : true;
			}
		} catch (Exception e) {

		}
		return valid;
	}

	/**
	 * Also sets baseURL_ as a side effect whenever a device TTL is stored.
	 */
	private AppStage isTtlExpired() {
		AppStage state = AppStage.call_provisioning;
		Long ttl = CSDatabaseUtil.getTTL(mContext_);

		// A null or zero device TTL means device provisioning never ran, so the default
		// call_provisioning is returned.
		if (ttl != null && ttl != 0) {

			long appttl;

			if (appType_.equals("stores")) {
				baseURL_ = CSAppProvisioning.getBaseUrl(mContext_);
				appttl = CSAppProvisioning.getTTL(mContext_);
			} else {
				baseURL_ = CSAppProvisioning.getScenesBaseUri(mContext_);
				appttl = CSAppProvisioning.getScenesTTL(mContext_);
			}

			if (baseURL_.isEmpty()) {
				state = AppStage.recall_provising;
			} else {

				// Check if it is expired
				Calendar calendar = Calendar.getInstance(TimeZone
						.getTimeZone("GMT"));
				// Epoch milliseconds are the same in any time zone, so GMT here does not shift the
				// comparison.
				long currentTime = calendar.getTimeInMillis();

				// The app TTL must be strictly later: with appttl equal to now the result is
				// recall_provising.
				if (appttl > currentTime) {
					state = AppStage.no_provisioning;
				} else {
					state = AppStage.recall_provising;
				}
			}
		}

		return state;
	}

	@Override
	public String httpGet(String uri, String payload) throws Exception {
		// Any path containing "retry", such as "/a/retry", fails at once with code 251 and sends
		// nothing.
		if (uri.contains("retry")) {
			throw new CommandAndControlException("callSetUp",
					CommandAndControl, new Exception());
		}
		try {
			return httpResquest(uri, payload, JSONRequest.Method.GET);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String httpPut(String uri, String payload) throws Exception {
		try {
			return httpResquest(uri, payload, JSONRequest.Method.PUT);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String httpPost(String uri, String payload) throws Exception {
		try {
			return httpResquest(uri, payload, JSONRequest.Method.POST);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public String httpDelete(String uri, String payload) throws Exception {
		try {
			return httpResquest(uri, payload, JSONRequest.Method.DELETE);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Waits for provisioning, resolves the base URL for the app type, fetching the app config once
	 * if it is empty, and then sends the request.
	 */
	private String httpResquest(String uri, String payload,
			JSONRequest.Method method) throws Exception {
		String response = null;
		int time = 0;

		// wait provisioning, if application is the first time to get config
		if (hasProvisioning) {
			// The wait is at most 50 sleeps of 500 ms, about 25 seconds; an interrupted sleep does
			// not advance the count.
			while (!updated_ && time < 50) {
				try {
					Thread.sleep(500);
					time++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Runs after every wait, so later calls unregister an observer that is no longer
			// registered.
			mContext_.getContentResolver().unregisterContentObserver(contentObserverDeviceConfig);

			if (!updated_ && time >= 50) {
				throw new MyCSException(
						"Provisioning time out! Fail to perform provisioning",
						new Exception("Time out"));
			}

		}

		// A proxy built without an app type sends to the base URL it was built with.
		if (appType_ == null || appType_.isEmpty()) {
			// This branch returns before hasProvisioning is cleared, so later calls repeat the
			// wait check.
			return sendRequest(String.format("%s%s", baseURL_, uri), method, payload);
		}
		// fetch the app config if there is no base URL yet
		if (appType_.equals("stores")) {
			baseURL_ = CSAppProvisioning.getBaseUrl(mContext_);
		} else {
			baseURL_ = CSAppProvisioning.getScenesBaseUri(mContext_);
		}

		// The config is fetched only when the stored base URL is empty; either way the URL is read
		// again below.
		if (baseURL_.isEmpty()) {
			try {
				CSAppProvisioning.GetCSAppConfig(this, mContext_, appType_);
			} catch (Exception e) {
				throw e;
			}
		}

		if (appType_.equals("stores")) {
			baseURL_ = CSAppProvisioning.getBaseUrl(mContext_);
		} else {
			baseURL_ = CSAppProvisioning.getScenesBaseUri(mContext_);
		}

		// Cleared so that later requests skip the provisioning wait.
		hasProvisioning = false;

		// No separator is added: base "a/" and path "b" give "a/b".
		String url = String.format("%s%s", baseURL_, uri);

		try {
			response = sendRequest(url, method, payload);
		} catch (Exception e) {
			throw e;
		}

		return response;
	}

	// call jsonrequest to do transfer
	public String sendRequest(String url, JSONRequest.Method method,
			String param) throws Exception {
		// Turns each pair of backslashes in the payload into one before sending; the same cookie
		// and buffers are reused across attempts.
		JSONRequest.StreamableString outParam = new JSONRequest.StreamableString(
				param.replace("\\\\", "\\"));
		JSONRequest.StreamableString inParam = new JSONRequest.StreamableString();
		CSCookie cookie = new CSCookie(mContext_);

		// Up to three attempts. An exception thrown from a catch clause is not caught by the other
		// catch, so those throws end the loop at once, and the return is reached only after a
		// successful attempt.
		for (int i = 0; i < 3; i++) {
			try {
				// Check if cs account exists
				if (CSEngineUtil.isCSAccountExist(mContext_)) {
					// Get AuthKey from CS database
					String authkey = CSAuthKeyUtil.getAuthKey(mContext_);

					// If there is no auth key in the database, then create a
					// new one.
					if (authkey == null) {
						// With no stored key, a handset login supplies one.
						authkey = CSAuthKeyUtil.HandsetLogin(mContext_);
					}

					JSONRequest.sendHttpRequestViaStreamables(mContext_,
							cookie, accountId_, deviceId_, url, method,
							authkey, outParam, inParam);

				} else {
					// Without a CS account the request is sent with an empty auth key.
					JSONRequest.sendHttpRequestViaStreamables(mContext_, cookie,
							accountId_, deviceId_, url, method, "", outParam,
							inParam);
				}
				break;

			} catch (MyCSException csException) {
				int err;

				if (csException.getErrorType() == ErrorType.Sense35) {
					err = csException.getCustomCode();

					// Invalid key: log in again and retry. A third failure throws, so two bad keys
					// then success means three requests and two logins.
					if (err == InvalidAuthKey) {

						CSAuthKeyUtil.HandsetLogin(mContext_);
						if (i >= 2) {
							throw new MyCSException(
									"Fail to renew auth key", csException);
						}

					} else if (err == CommandAndControl) {
						throw new CommandAndControlException(
								csException.getCustomMessage(), err,
								new Exception());
					} else {
						throw csException;
					}
				} else {
					ErrorCode errorCode = csException.getCustomErrorCode();

					if (errorCode == ErrorCode.TokenExpired) {
						CSAuthKeyUtil.HandsetLogin(mContext_);
						if (i >= 2) {
							throw new MyCSException(
									"Fail to renew auth key (InvalidCredential)",
									csException);
						}
					} else if (errorCode == ErrorCode.WrongDataCenter) {
						// The server's error string is stored as the new service URL before
						// logging in again; the url used for the retry stays the same.
						CustomErrorMessage cem = csException
								.getCustomErrorMessage();
						CSDatabaseUtil.setServiceUrl(mContext_,
								cem.ErrorString);
						CSAuthKeyUtil.HandsetLogin(mContext_);
						if (i >= 2) {
							throw new MyCSException(
									"Fail to renew auth key (WrongDataCenter)",
									csException);
						}
					} else {
						throw csException;
					}
				}

			} catch (Exception e) {
				// Other failures are retried silently until the third attempt.
				if (i >= 2) {
					throw new MyCSException("Fail to make http request", e);
				}
			}
		}
		return inParam._s;
	}

	/**
	 * Reads the provisioned URL fresh each time and does not change baseURL_.
	 */
	public String baseURL() {
		return appType_.equals("stores") ? CSAppProvisioning.getBaseUrl(mContext_) : CSAppProvisioning.getScenesBaseUri(mContext_);
	}

	/**
	 * Sent with every request that sendRequest makes.
	 */
	public void setAccountID(String ID) {
		accountId_ = ID;
	}

	public void setDeviceID(String ID) {
		deviceId_ = ID;
	}

	// Returns the setup URI from the app config, provisioning first if needed.
	public String setupURI() throws Exception {

		// Waits like httpResquest but does not clear hasProvisioning, so each call repeats the
		// wait check.
		int time = 0;

		// wait provisioning, if application is the first time to get config
		if (hasProvisioning) {

			while (!updated_ && time < 50) {
				try {
					Thread.sleep(500);
					time++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mContext_.getContentResolver().unregisterContentObserver(contentObserverDeviceConfig);

			if (!updated_ && time >= 50) {
				throw new MyCSException(
						"Provisioning time out! Fail to perform provisioning",
						new Exception("Time out"));
			}
		}

		// check application provisioning is first time or app TTL expired.
		if (isTtlExpired() == AppStage.recall_provising) {

			if (appType_ == null || appType_.isEmpty()) {
				throw new Exception("Unknown App Type");
			}

			try {
				CSAppProvisioning.GetCSAppConfig(this, mContext_, appType_);
			} catch (Exception e) {
				throw e;
			}
		}

		if (appType_.equals("stores")) {
			baseURL_ = CSAppProvisioning.getBaseUrl(mContext_);
		} else {
			baseURL_ = CSAppProvisioning.getScenesBaseUri(mContext_);
		}

		return CSAppProvisioning.getSetUpURI(mContext_);
	}

	/**
	 * @return Service URL stored in the CS database
	 * @throws Exception
	 */
	public String serverURL() throws Exception {
		// wait provisioning
		if (hasProvisioning) {
			int time = 0;
			while (!updated_ && time < 50) {
				try {
					Thread.sleep(500);
					time++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mContext_.getContentResolver().unregisterContentObserver(contentObserverDeviceConfig);

			if (!updated_ && time >= 50) {
				throw new MyCSException(
						"Provisioning time out! Fail to perform provisioning",
						new Exception("Time out"));
			}

			hasProvisioning = false;
		}
		// Returns whatever service URL is stored, including one that sendRequest's WrongDataCenter
		// handling wrote.
		String serverURL = CSDatabaseUtil.getServiceURL(mContext_);
		return serverURL;
	}

	/**
	 * @return CMS URL stored in the CS database
	 * @throws Exception
	 */
	public String cmsURL() throws Exception {

		// wait provisioning
		if (hasProvisioning) {
			int time = 0;
			while (!updated_ && time < 50) {
				try {
					Thread.sleep(500);
					time++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mContext_.getContentResolver().unregisterContentObserver(contentObserverDeviceConfig);

			if (!updated_ && time >= 50) {
				throw new MyCSException(
						"Provisioning time out! Fail to perform provisioning",
						new Exception("Time out"));
			}

			hasProvisioning = false;
		}

		// Same wait as serverURL, then reads the CMS URL from the database.
		String cmsURL = CSDatabaseUtil.getCMSURL(mContext_);
		return cmsURL;
	}

	private class ContentObserverDeviceConfig extends ContentObserver {

		public ContentObserverDeviceConfig() {
			// Change callbacks are delivered on handler_, which must be non-null when init creates
			// this.
			super(handler_);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Any change sets the shared flag, whatever the URI or the source.
			updated_ = true;
		}
	}

}
