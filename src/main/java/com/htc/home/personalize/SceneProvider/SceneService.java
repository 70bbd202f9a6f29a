/*
 * Runs scene work on the IntentService worker thread. Each start intent carries the real request
 * as an Intent in the extra "extra_intent_service", and onHandleIntent dispatches on that inner
 * action: it clears scenes when the launcher's data is cleared, passes home-layout and restore
 * requests to ClientSetupUtils, or applies the default scene and shows the home screen. The
 * service can also be bound, and its binder's requestDefaultScene marks OOBE as finished, resets
 * the loading status, loads customization and returns the default scene id. Worker-thread intents
 * and binder calls lock the same service object, so they never run at the same time.
 */
package com.htc.home.personalize.SceneProvider;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.picker.util.SceneDefines;
import com.htc.home.personalize.util.Logger;

import java.io.File;

public class SceneService extends IntentService {
	private static final String LOG_TAG = Logger.getLogTag(SceneService.class);
	private static final String WALLPAPER_ROOT_PATH = "/system/customize/resource/";
	private static final String PREFERENCE_OOBE_FINISHED = "OOBE_FINISHED";
	/**
	 * Data string of a PACKAGE_DATA_CLEARED intent for the launcher package; scenes are cleared
	 * only on an exact match.
	 */
	private static String strLauncherDataClear = "package:com.htc.launcher";

	public SceneService() {
		super(LOG_TAG);
	}

	/**
	 * Keeps the IntentService start mode, except for a default-scene request, which returns
	 * START_REDELIVER_INTENT so the system delivers the intent again if the process dies before it
	 * is handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int nStartMode = super.onStartCommand(intent, flags, startId);
		if (null != intent) {
			Intent sceneIntent = (Intent) intent.getParcelableExtra("extra_intent_service");
			String strAction = sceneIntent.getAction();
			Logger.d(LOG_TAG, "SceneService.onStartCommand with intent: " + strAction);

			if ("com.htc.home.personalize.ACTION_APPLY_DEFAULT_SCENE".equals(strAction)) {
				nStartMode = Service.START_REDELIVER_INTENT;
			}
		} else {
			Logger.d(LOG_TAG, "SceneService.onStartCommand with null intent");
		}

		return nStartMode;
	}

	/**
	 * Handles one intent at a time. Synchronized on the service so it cannot overlap a binder call
	 * to requestDefaultScene, which locks the same object.
	 */
	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		Intent sceneIntent = (Intent) intent.getParcelableExtra("extra_intent_service");
		Logger.d(LOG_TAG, "onHandleIntent+: " + sceneIntent.getAction());
		Context context = this.getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
		String action = sceneIntent.getAction();
		if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
			String strPackage = sceneIntent.getDataString();
			Logger.d(LOG_TAG, "PACKAGE_DATA_CLEARED: " + strPackage);
			if (strPackage != null) {
				if (strPackage.equals(strLauncherDataClear))
					ClearAllScenes(context);
			}
		} else if ("com.htc.launcher.action.SETUP_HOME_LAYOUT".equals(action)) {
			ClientSetupUtils.handleClientSceneBroadcast(context, sceneIntent);
			ClientSetupUtils.handleAuroraWallpaperBroadcast(context, sceneIntent);
		} else if ("com.htc.launcher.ACTION_APPLY_RESTORE_SCENE".equals(action)) {
			boolean bWidgetReset = sceneIntent.getBooleanExtra("extra_widget_reset", false);
			// The restored flag is recorded before the restore scene is applied, and both calls
			// get the same widget-reset value.
			ClientSetupUtils.setHostRestored(context, true, bWidgetReset);
			ClientSetupUtils.ApplyRestoreScene(context, sceneIntent, bWidgetReset);
			Logger.d(LOG_TAG, "bWidgetReset: " + bWidgetReset);
		} else if (SceneDefines.ACTION_APPLY_DEFAULT_SCENE.equals(action)) {
			// Before OOBE has finished, the default scene is loaded and applied the way a bound
			// requestDefaultScene loads it; then the home screen is shown.
			if (!getIsOobeFinished(preferences)) {
				try {
					// Calls the binder method in-process rather than over IPC. Its synchronized
					// block re-enters the monitor this method already holds, and it sets the OOBE
					// flag, so a later default-scene intent goes straight to launchHome.
					int nSceneId = m_Binder.requestDefaultScene();
					SceneManager.getInstance(context).applyScene(context, nSceneId);
				} catch (RemoteException e) {
					Logger.w(LOG_TAG, "requestDefaultScene failed", e);
				}
			}
			launchHome(context);
		}
		Logger.d(LOG_TAG, "onHandleIntent-");
	}

	private void launchHome(Context context) {
		Intent intent = PickerIntentFactory.getIntentToLaunchLauncher(context);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	/**
	 * Binder handed out by onBind to clients of IRemoteSceneService.
	 */
	private final IRemoteSceneService.Stub m_Binder = new IRemoteSceneService.Stub() {

		@Override
		public int requestDefaultScene() throws RemoteException {
			synchronized (SceneService.this) {
				Context context = SceneService.this.getApplicationContext();
				SharedPreferences preferences = context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
				SceneStatusItemManager.updateLoadingStatus(context, SceneStatusItem.LOADING_STATUS_INIT);
				// From here on getIsOobeFinished returns true, so onHandleIntent no longer applies
				// the default scene itself.
				setIsOobeFinished(preferences, true);
				PreSceneLoader.loadCustomization(context);
				SceneManager manager = SceneManager.getInstance(context);
				int nSceneId = manager.getDefaultScene(context);
				Logger.d(LOG_TAG, "requestDefaultScene()- " + nSceneId);
				return nSceneId;
			}
		}
	};

	/**
	 * Empties the scenes held by SceneManager and puts the provider's loading status back to
	 * STATUS_INIT.
	 */
	private void ClearAllScenes(Context context) {
		SceneManager sceneManager = SceneManager.getInstance(context);
		sceneManager.clearAllScenes();
		SceneStatusItemManager.updateLoadingStatus(context, SceneStatusItem.LOADING_STATUS_INIT);
	}

	/**
	 * Relative names are resolved under the wallpaper root and absolute paths pass through. For
	 * example "a.jpg" becomes "/system/customize/resource/a.jpg" while "/sdcard/a.jpg" is returned
	 * unchanged. A null name becomes the root followed by "null" through string concatenation.
	 */
	public static String manipulateResourcePath(String fileName) {
		if ((null == fileName) || !fileName.startsWith(File.separator)) {
			fileName = WALLPAPER_ROOT_PATH + fileName;
		}

		return fileName;
	}

	/**
	 * Writes with apply(), which is asynchronous. A null preferences object is only logged.
	 */
	private void setIsOobeFinished(SharedPreferences preferences, boolean bOobeFinished) {
		if (preferences == null) {
			Logger.d(LOG_TAG, "setIsOobeFinished preferences is null");
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(PREFERENCE_OOBE_FINISHED, bOobeFinished);
			editor.apply();
		}
	}

	/**
	 * Returns false when the key is absent or preferences is null, so a fresh install counts as
	 * OOBE not finished.
	 */
	private boolean getIsOobeFinished(SharedPreferences preferences) {
		boolean bOobeFinished = false;
		if (preferences == null) {
			Logger.d(LOG_TAG, "getIsOobeFinished preferences is null");
		} else {
			bOobeFinished = preferences.getBoolean(PREFERENCE_OOBE_FINISHED, false);
		}
		return bOobeFinished;
	}

}
