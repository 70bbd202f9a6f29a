/*
 * Backup agent that saves and restores the current home scene as XML, a wallpaper file and the
 * backup preferences. onCreate registers a file helper and a preferences helper. onBackup first
 * decides whether to back up at all, then regenerates the scene XML and the live wallpaper entry
 * before the helpers copy them. onRestore lets the helpers write the data back, then broadcasts
 * the scene restore request and applies the wallpaper from the restored data.
 */
package com.htc.home.personalize.BackupManager;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.htc.home.personalize.BackupManager.XmlGenerator.SceneItem;
import com.htc.home.personalize.BackupManager.XmlGenerator.SceneItemData;
import com.htc.home.personalize.BackupManager.XmlGenerator.Utils;
import com.htc.home.personalize.BackupManager.XmlGenerator.XmlGenerator;
import com.htc.home.personalize.SceneProvider.SceneManager;
import com.htc.home.personalize.util.Logger;

import java.io.IOException;

public class PersonalizeBackupAgent extends BackupAgentHelper {

	private static String LOG_TAG = Logger.getLogTag(PersonalizeBackupAgent.class);

	@Override
	public void onCreate() {
		Logger.d(LOG_TAG, "PersonalizeBackupAgent onCreate");

		// FileBackupHelper resolves these names in the app files directory, so they must match
		// where Utils.getFilesDirPath puts the scene XML and wallpaper files.
		FileBackupHelper filesHelper = new FileBackupHelper(this, BackupManagerUtils.CURRENT_SCENE_XML_BACKUP,
				BackupManagerUtils.CURRENT_WALLPAPER_BACKUP);

		SharedPreferencesBackupHelper sharedPerferencesHelper = new SharedPreferencesBackupHelper(this,
				BackupPreference.BACKUP_SETTING_PREFERENCE);

		addHelper(BackupManagerUtils.FILES_BACKUP_KEY, filesHelper);

		addHelper(BackupManagerUtils.PREFS_BACKUP_KEY, sharedPerferencesHelper);

	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		Logger.d(LOG_TAG, "onBackup()+");

		boolean bBoomerang = false;
		boolean bFrisbee = false;
		boolean bHTCSyncManager = false;

		// All three checks run even when an earlier one is true, since each result is logged. Each
		// check returns false on any failure.
		bBoomerang = isHtcTransportActive();
		bFrisbee = isFrisbeeActive();
		bHTCSyncManager = isHSMRunning();

		Logger.i(LOG_TAG, "Active Boomerang:%b, Frisbee:%b, HSM:%b", bBoomerang, bFrisbee, bHTCSyncManager);

		//after Lollipop MR1 always back up; before that only when an HTC transport is active
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			Logger.d(LOG_TAG, "Support Google backup mechanism");
		} else {
			if (bBoomerang || bFrisbee || bHTCSyncManager) {
				Logger.d(LOG_TAG, "is HtcTransportActive or FrisbeeActive or HTCSyncManager");
			} else {
				Logger.d(LOG_TAG, "not HtcTransportActive or FrisbeeActive or HTCSyncManager");
				// Returning before super.onBackup writes no entities for this pass.
				return;
			}
		}

		// The scene XML and the live wallpaper preference must be refreshed before super.onBackup,
		// because the helpers copy whatever is on disk at that moment.
		prepareBackupData();
		super.onBackup(oldState, data, newState);
		Logger.d(LOG_TAG, "onBackup()-");

	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		Logger.d(LOG_TAG, "onRestore()+");
		// Order matters here: the helpers must first write back the scene XML, wallpaper file and
		// preferences, because the broadcast and restoreWallpaper read them.
		super.onRestore(data, appVersionCode, newState);

		notifyRestoreScene();
		BackupManagerUtils.restoreWallpaper(this);

		Logger.d(LOG_TAG, "onRestore()-");
	}

	/***
	 * prepare backup data, generate the current scene xml file
	 */
	private void prepareBackupData() {

		XmlGenerator xmlGenerator = new XmlGenerator();
		String desXmlPath = Utils.getFilesDirPath(this, BackupManagerUtils.CURRENT_SCENE_XML_BACKUP);
		
		SceneManager manager = SceneManager.getInstance(this);
		int nSceneID = manager.getCurrentSceneId();
		SceneItem sceneItem = SceneItemData.generateSceneItem(this, nSceneID);
		// The result is only logged. A failed generation still goes on, and the helper backs up
		// whatever scene file is already on disk.
		boolean bIsGenerateSuccess = xmlGenerator.genXml(this, desXmlPath, sceneItem);

		//LiveWallpaper
		String liveWallpaper = BackupManagerUtils.getCurrentLiveWallpaper(this);
		// A null name removes the key so that restore takes the static wallpaper branch. Otherwise
		// a stale name from an earlier backup would be restored as the live wallpaper.
		if (liveWallpaper != null) {
			BackupPreference.setLiveWallpaper(this, liveWallpaper);
		} else {
			BackupPreference.removeLiveWallpaper(this);
		}
		Logger.d(LOG_TAG, "prepareBackupData()");
		Logger.d(LOG_TAG, "generateXml = %b", bIsGenerateSuccess);

	}

	private void notifyRestoreScene() {
		Intent intent = BackupManagerUtils.getIntentToRestoreScene(this);
		sendBroadcast(intent);
	}

	private boolean isHtcTransportActive() {
		boolean result = false;
		try {
			String isBoomerangRunningAsString = Settings.Secure.getString(this.getContentResolver(),
					"com.htc.backup.transport_active");
			// parseBoolean gives true only for the string true, in any letter case. A missing
			// setting returns null, which parses to false.
			result = Boolean.parseBoolean(isBoomerangRunningAsString);
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.getMessage());
		}
		Logger.i(LOG_TAG, "isHtcTransportActive() %b", result);
		return result;
	}

	private boolean isFrisbeeActive() {
		boolean result = false;
		ContentProviderClient contentProviderClient = null;
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(Uri.parse("content://com.htc.dnatransfer.public"), "is_dna_running");
			// An unstable client means a crash of the remote provider does not kill this process.
			// A null client means no provider is installed under that authority.
			contentProviderClient = getContentResolver().acquireUnstableContentProviderClient(uri);
			if (contentProviderClient == null) {
				Logger.i(LOG_TAG, "isFrisbeeActive no Frisbee provider");
				result = false;
			} else {
				cursor = contentProviderClient.query(uri, null, null, null, null);
				// Only the first row is read, and only a value of 1 gives true. An empty or null
				// cursor keeps false, and any exception is logged and also keeps false.
				if (cursor != null && cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex("IS_DNA_RUNNING");
					if (cursor.getInt(idx) == 1) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.getMessage());
		} finally {
			// The cursor and client are released in finally on every path, including when the
			// query throws.
			if (cursor != null) {
				cursor.close();
			}
			if (contentProviderClient != null) {
				contentProviderClient.release();
			}
		}
		Logger.i(LOG_TAG, "isFrisbeeActive() %b", result);
		return result;
	}

	private boolean isHSMRunning() {
		boolean result = false;
		ContentProviderClient contentProviderClient = null;
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(Uri.parse("content://com.nero.htc.neroconnect.provider"), "is_hsm_running");
			contentProviderClient = getContentResolver().acquireUnstableContentProviderClient(uri);
			if (contentProviderClient == null) {
				Logger.i(LOG_TAG, "isHSMRunning no HSM provider");
				result = false;
			} else {
				cursor = contentProviderClient.query(uri, null, null, null, null);
				// This follows the same rule as the check above: true only when the first row's
				// column holds 1.
				if (cursor != null && cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex("IS_HSM_RUNNING");
					if (cursor.getInt(idx) == 1) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (contentProviderClient != null) {
				contentProviderClient.release();
			}
		}
		Logger.i(LOG_TAG, "isHSMRunning() %b", result);
		return result;
	}
}
