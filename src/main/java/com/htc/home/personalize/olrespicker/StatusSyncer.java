/*
 * Receives broadcasts and handles each one on a new background thread, routing by action. It
 * handles local resource status changes, wallpaper reload requests, the launcher's scene-saved
 * reply, store on-demand commands (go to, download, remove), aspect changes, and the store data
 * manager's download-URL and item-list replies. A download normally runs as follows:
 * startGetDownloadUrl records the guid and asks for a URL, the URL reply starts
 * OnlineResource.download, and status broadcasts are then forwarded to the store as
 * UPDATE_DOWNLOAD_STATUS. A finished scene is first handed to the launcher, and only its
 * ACTION_SCENE_INSTALLED reply reports it downloaded, stores its scene id and posts a
 * notification. The static lists, map and flag keep pending work across receiver instances and
 * threads.
 */
package com.htc.home.personalize.olrespicker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.DownloadedScene;
import com.htc.home.personalize.SceneProvider.SceneProvider;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.localresource.LocalResource;
import com.htc.home.personalize.localresource.LocalResourceList;
import com.htc.home.personalize.onlineresource.OnlineResource;
import com.htc.home.personalize.onlineresource.OnlineResourceList;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <code>StatusSyncer</code> handles the line of messages from detail pages. It's
 * also the hub incoming messages from online resources to details pages.
 * 
 */
public class StatusSyncer extends BroadcastReceiver {
	private static final String TAG = StatusSyncer.class.getSimpleName();

	/**
	 * Broadcast that makes onReceive reload the wallpaper LocalResourceList; the name is built
	 * from LocalResource's class name when the class loads.
	 */
	public static final String ACTION_REQUEST_LOAD_WALLPAPER = LocalResource.class
			.getName() + ".action.requestLoadWallpaper";
	/**
	 * Status broadcast carrying the TYPE, GUID, OLD_STATUS, NEW_STATUS, ACTION and RESULT extras,
	 * which handleLocalResourceStatusChanged reads.
	 */
	public static final String ACTION_RES_STATUSCHANGED = LocalResource.class
			.getName() + ".action.notification";
	/**
	 * Extra keys of the ACTION_SCENE_DOWNLOADED broadcast built in installScene; EXTRA_SCENE_GUID
	 * and EXTRA_SCENE_ID are also read back from the launcher's ACTION_SCENE_INSTALLED reply.
	 */
	public static final String EXTRA_SCENE_ICON = "com.htc.launcher.scene.THUMBNAIL_PATH";
	public static final String EXTRA_SCENE_RES = "com.htc.launcher.scene.SCENE_PATH";
	public static final String EXTRA_SCENE_THUMB = "com.htc.launcher.scene.PREVIEW_PATH";
	private static final String EXTRA_SCENE_THUMB_LANDSCAPE = "com.htc.launcher.scene.PREVIEW_LAND_PATH";
	public static final String EXTRA_SCENE_GUID = "com.htc.launcher.scene.ONLINE_SCENE_ID";
	public static final String EXTRA_SCENE_ID = "com.htc.launcher.scene.EXTRA_SCENE_ID";
	private static final String EXTRA_SCENE_LABEL = "com.htc.launcher.scene.LOCALIZED_SCENE_NAME";
	/**
	 * Boolean extra of ACTION_ASPECT_CHANGED, also used as the key under which onReceive stores it
	 * in the PREF preferences; it defaults to true when absent.
	 */
	public static final String EXTRA_ASPECT_ISTHUMB = "EXTRA_ASPECT_ISTHUMB";
	/**
	 * Sent by the launcher once a scene is saved; onReceive matches the same text as a literal.
	 */
	public static final String ACTION_SCENE_INSTALLED = "com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED";
	/**
	 * Sent by installScene to hand a downloaded scene to the launcher.
	 */
	public static final String ACTION_SCENE_DOWNLOADED = "com.htc.launcher.scene.ACTION_DOWNLOAD_COMPLETE";
	public static final String ACTION_ASPECT_CHANGED = "com.htc.launcher.scene.ACTION_ASPECT_CHANGED";
	/**
	 * Package holding both pickers, which OAD go-to and notifications open by explicit class name.
	 */
	public static final String PICKER_PACKAGE = "com.htc.home.personalize";
	public static final String WALLPAPER_PICKER_CLASS = PICKER_PACKAGE
			+ ".WallpaperPicker";
	public static final String SCENE_PICKER_CLASS = PICKER_PACKAGE
			+ ".scene.ScenePicker";
	/**
	 * Marks an unknown scene id: queryDownloadSceneId returns it when no row matches, and intent
	 * lookups default to it.
	 */
	public static final int SCENE_ID_INVALID = -1;

	public static final String PREF = "PREF";
	/**
	 * True while a scene item-list request sent by syncDB is unanswered; syncDB sets it and the
	 * ACTION_GETITEMLIST_RESPONSE branch clears it.
	 */
	private static boolean mIsSyncingSceneDB = false;
	/**
	 * Guids whose download URL was requested but not yet answered. A URL reply is acted on only
	 * while its guid is here, so removing the guid cancels the request. This list is also the lock
	 * for mListPreparingDownloadWallpaper.
	 */
	private static ArrayList<String> mListPreparingDownloadItem = new ArrayList<String>();
	/**
	 * Scene guids that wait for an item-list sync before they can be downloaded; the item-list
	 * reply drains it.
	 */
	private static ArrayList<String> mListWaitingDownloadItem = new ArrayList<String>();
	/**
	 * OnlineResource objects built from store intent extras for items missing from
	 * OnlineResourceList, keyed by guid, so that the URL reply and propagate2DetailsView can still
	 * find them.
	 */
	private static HashMap<String, OnlineResource> mListPreparingDownloadWallpaper = new HashMap<String, OnlineResource>();

	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		// Each broadcast gets its own thread, so provider queries, bitmap decoding and file moves
		// stay off the thread onReceive runs on; separate broadcasts may therefore be handled at
		// the same time.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Log.d(TAG, "onReceive: intent=" + intent);
				String act = intent.getAction();
				if (ACTION_RES_STATUSCHANGED.equals(act))
					handleLocalResourceStatusChanged(ctx, intent);
				else if (ACTION_REQUEST_LOAD_WALLPAPER.equals(act))
					reloadWallpapers(ctx);
				else if ("com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED".equals(act))
					handleSceneInstalled(ctx, intent);
				else if ("com.htc.store.action.NOTIFY_OAD".equals(act)) {
					String viewType = intent
							.getStringExtra("online_item_content_type");
					if ("Scene".equals(viewType) || "Wallpaper".equals(viewType)) {
						int type = StoreDataConsts.toIntType(viewType);
						String guid = intent
								.getStringExtra("online_item_id");
						int action = intent.getIntExtra(
								"online_item_action", -1);
						// Go-to opens the picker for the item; the scene id comes from the
						// optional bundle or, when that bundle is missing or empty, from the
						// downloaded-scene provider.
						if (StoreDataConsts.OAD_GO_TO == action) {
							Bundle bundle = intent
									.getBundleExtra("online_item_optional_data");
							int sceneId;
							if (bundle == null || bundle.isEmpty()) {
								sceneId = queryDownloadSceneId(
										ctx, guid);
							} else {
								sceneId = bundle.getInt(
										"com.htc.launcher.scene.EXTRA_SCENE_ID", SCENE_ID_INVALID);
							}
							// click Apply: open the matching picker
							Intent intent1 = new Intent();
							intent1.putExtra("GUID", guid);
							// The extra is added only for a known id, so for an unknown scene the
							// picker gets no EXTRA_SCENE_ID at all.
							if (sceneId != SCENE_ID_INVALID) {
								intent1.putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", sceneId);
							}
							// Only the wallpaper type opens WallpaperPicker; the other handled
							// type, Scene, opens ScenePicker.
							if (StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER == type) {
								intent1.setClassName(PICKER_PACKAGE, WALLPAPER_PICKER_CLASS);
							} else {
								intent1.setClassName(PICKER_PACKAGE, SCENE_PICKER_CLASS);
							}
							// Needed because the activity is started from a receiver Context
							// rather than from an Activity.
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent1);
						} else {
							// Every other action value goes here, where download and remove are
							// handled and any remaining value does nothing.
							downloadOrCancelOrRemove(type, guid, action, ctx,
									intent);
						}
					}
				} else if (ACTION_ASPECT_CHANGED.equals(act)) {
					boolean isThumb = intent.getBooleanExtra(EXTRA_ASPECT_ISTHUMB, true);
					SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
					// apply writes asynchronously, and the last value received wins.
					pref.edit().putBoolean(EXTRA_ASPECT_ISTHUMB, isThumb).apply();
				} 
				else if ("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL_RESPONSE".equals(act)) {
					Log.d(TAG,
							"Get ACTION_GETDOWNLOADURL_RESPONSE");
					int type = intent.getIntExtra("storedata_type", -1);
					// Only storedata types 1 and 2 are handled; any other value, including the -1
					// default, is dropped.
					if (type == 1 || type == 2) {
						String strProductID = intent.getStringExtra("store_productid");
						// The lock covers the check, the removal and the start of the download, so
						// cancelGetDownloadUrl cannot remove the guid between these steps.
						synchronized (mListPreparingDownloadItem) {

							// A guid that is no longer listed was cancelled or never requested, so
							// its URL is ignored.
							if (!mListPreparingDownloadItem.contains(strProductID)) {
								Log.d(TAG,
										"download has canceled guid = "
												+ strProductID);
							} else {
								// Removed before use, so a second reply for the same guid lands in
								// the cancelled branch.
								mListPreparingDownloadItem.remove(strProductID);
								OnlineResource res = OnlineResourceList.getOnlineResourceByGuid(strProductID, type, ctx);
								// Items built from store extras by handleDownloadByDetailData are
								// not in OnlineResourceList, so the map is the fallback.
								if (res == null) {
									if (mListPreparingDownloadWallpaper.containsKey(strProductID)) {
										Log.d(TAG, "get OnlineResource from mListPreparingDownloadWallpaper");
										res = mListPreparingDownloadWallpaper.get(strProductID);
									}
								}

								if (res != null) {
									int result = intent.getIntExtra("result_code", -1);
									String strURI = intent.getStringExtra("store_url");
									// Result code 0 means a URL was obtained; the resource then
									// downloads from it.
									if (result == 0) {
										Log.d(TAG,
												"download online resource uri success: "
														+ strProductID + ", "
														+ strURI);
										Log.d(TAG, "Set targetUri and start download");
										res.setTargetUrl(strURI);
										res.download();
									} else {
										Log.d(TAG,
												"download online resource uri fail");
										// On failure the store is told the item is ONLINE, which
										// propagate2DetailsView maps to NOTDOWNLOAD, so it shows
										// as downloadable again.
										propagate2DetailsView(
												ctx,
												strProductID,
												Resource.Const.ONLINE,
												type,
												Resource.Const.DOWNLOADING, -1,
												10,
												-1);
									}

									// The panel-item update is broadcast on success and on failure
									// alike, carrying the raw result code.
									Intent intent1 = new Intent();
									intent1.setAction("com.htc.home.personalize.action.UPDATE_PANELITEM");
									intent1.putExtra("extra_update_guid", strProductID);
									intent1.putExtra("extra_update_result", result);
									ctx.sendBroadcast(intent1);
								} else {
									Log.w(TAG,
											"download: fail to get resource info. type="
													+ type + " guid="
													+ strProductID);
									// With no resource the download cannot start, so the store is
									// reset to not-downloaded here as well.
									propagate2DetailsView(
											ctx,
											strProductID,
											Resource.Const.ONLINE,
											type,
											Resource.Const.DOWNLOADING, -1,
											10,
											-1);
								}

							}
						}
					}
				} else if ("com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST_RESPONSE".equals(act)){
					Log.d(TAG,
							"Get ACTION_GETITEMLIST_RESPONSE");

					int resultType = intent.getIntExtra("storedata_type", -1);
					// A scene reply counts only while syncDB is waiting for one; clearing the flag
					// lets the next syncDB call send a fresh request. A scene reply nobody asked
					// for ends the thread here, while other types go on.
					if (resultType == StoreDataConsts.DATATYPE_SCENE) {//scene
						if (mIsSyncingSceneDB)
							mIsSyncingSceneDB = false;
						else
							return;
					}
					// Each waiting guid is removed before it is handed to DownloadService, so each
					// guid is started once; the whole list is emptied while it is locked.
					synchronized (mListWaitingDownloadItem) {
						if (mListWaitingDownloadItem != null
								&& mListWaitingDownloadItem.size() > 0) {
							Log.d(TAG,
									"handle waiting download items after retrieve list");

							do {
								String guid = mListWaitingDownloadItem.get(0);
								mListWaitingDownloadItem.remove(0);
								handleDownloadByIntent(ctx, guid, resultType);
							} while (mListWaitingDownloadItem.size() > 0);
						}
					}
					// The result code is only logged; the waiting items have already been
					// dispatched whatever it says.
					int result = intent.getIntExtra("result_code", -1);
					if (result == 0) {
						Log.d(TAG,
								"OnlineResourceList.onReceive: success");
					} else {
						Log.d(TAG,
								"OnlineResourceList.onReceive: unknown problem...");
					}
				} else {
					Log.d(TAG, "onReceive: unknown act=" + act);
				}
			}
		});
		// One below the priority of the thread onReceive was called on, so this work yields to it.
		t.setPriority(t.getPriority() - 1);
		t.start();
	}
	/**
	 * Rereads the wallpaper local list; the sizes before and after are only logged.
	 */
	private void reloadWallpapers(Context ctx) {
		LocalResourceList list = LocalResourceList.getInstance2(
				StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER, ctx);

		int origSize = list.size();
		list.reload2();
		Log.d(TAG, "original size=" + origSize + " size=" + list.size());

	}
	/**
	 * Hands the guid and type to DownloadService as GUID and TYPE extras; used for scene items
	 * that were queued until the item list arrived.
	 */
	private void handleDownloadByIntent(Context ctx, String guid, int type) {
		Log.d(TAG,
				"onReceive: get start download intent"
						+ " guid=" + guid
						+ " type=" + type);
		Intent target2download = new Intent();
		target2download.setClass(ctx, DownloadService.class);
		target2download.putExtra("GUID", guid);
		target2download.putExtra("TYPE", type);
		ctx.startService(target2download);
	}

	/**
	 * Runs when the launcher reports a scene saved. The steps are: move the previews to files
	 * named by the new scene id, drop the guid from pending work, report DOWNLOADED to the store,
	 * record the guid-to-id row, then notify.
	 */
	private void handleSceneInstalled(Context ctx, Intent intent) {
		int type = StoreDataConsts.DATATYPE_SCENE;
		String guid = intent.getStringExtra(EXTRA_SCENE_GUID);
		int installedSceneId = intent.getIntExtra(EXTRA_SCENE_ID, SCENE_ID_INVALID);
		LocalResourceList list = LocalResourceList.getInstance2(type, ctx);
		LocalResource resource = null;
		if (list == null) {
			resource = null;
		} else {
			resource = list.getByGuid(guid);
		}

		// Moving the previews and notifying need the local resource; the status report and the
		// provider insert happen even without it.
		if (resource != null) {
			copyScenePreviewImage(ctx, installedSceneId, resource);
		}
        // Action 1 with an empty Intent: unless 1 equals OAD_DOWNLOAD, this removes the guid from
        // the waiting and preparing lists and calls removeOrCancel on the local resource, and no
        // detail extras are read.
        downloadOrCancelOrRemove(type, guid, 1, ctx, new Intent());
		propagate2DetailsView(ctx, guid, Resource.Const.DOWNLOADED, type,
				Resource.Const.DOWNLOADING, installedSceneId,
				10, 0);
		// Inserted for any id, SCENE_ID_INVALID included.
		insertDownloadSceneId(ctx, guid, installedSceneId);

		// The notification opens ScenePicker for this scene id, so it is posted only when the id
		// is valid.
		if (resource != null && SCENE_ID_INVALID != installedSceneId) {
			notify(ctx, installedSceneId, resource, PICKER_PACKAGE, SCENE_PICKER_CLASS);
		}
	}

	/**
	 * Moves the portrait and landscape previews into the picker's files directory under names
	 * built from the scene id; for example, id 7 gives scenes_picker_7.png and
	 * scenes_picker_land_7.png. The sources are renamed, not copied, so they are gone afterwards.
	 */
	private void copyScenePreviewImage(Context mContext, int sceneId, LocalResource res) {
        String strSrc = res.getPreviewPath(Resource.Const.THUMBNAIL_PORTRAIT);
        String strDest = "/data/data/" + StatusSyncer.PICKER_PACKAGE + "/files/scenes_picker_" + sceneId + ".png";

        String strSrc_land = res.getPreviewPath(Resource.Const.THUMBNAIL_LANDSCAPE);
        String strDest_land = "/data/data/" + StatusSyncer.PICKER_PACKAGE + "/files/scenes_picker_land_" + sceneId + ".png";

        File filesDir = mContext.getFilesDir();
        // The directory is created only when it is missing and the destination lies under it.
        if (!filesDir.exists()) {
            if (strDest.startsWith(filesDir.getPath())) {
            	filesDir.mkdir();
            }
        }
		// Both moves depend only on the portrait source path being non-null.
		if (strSrc != null && strDest != null) {
			Log.d(TAG, "ACTION_RENAME_FILE from " + strSrc + " to " + strDest);
			renameFile(strSrc, strDest);
			Log.d(TAG, "ACTION_RENAME_FILE from " + strSrc_land + " to "	+ strDest_land);
			renameFile(strSrc_land, strDest_land);
		}
	}

	/**
	 * Moves a file with File.renameTo. A missing source is logged and skipped, while an existing
	 * destination is only logged and the rename is still attempted.
	 */
	private void renameFile(String strSrc, String strDest) {
		File srcFile = new File(strSrc);
		File desFile = new File(strDest);

		if (srcFile == null) {
			Log.d(TAG, "srcFile " + srcFile + " is null");
			return;
		} else if (desFile == null) {
			Log.d(TAG, "desFile " + desFile + " is null");
			return;
		}

		if (!srcFile.exists()) {
			Log.d(TAG, "srcFile " + srcFile + " does not exist");
			return;
		}

		if (desFile.exists()) {
			Log.d(TAG, "desFile " + desFile + "' already exists");
		}

		srcFile.renameTo(desFile);

	}

	/**
	 * Posts an auto-cancelling download-done notification whose tap opens the given picker
	 * activity with the scene id and guid as extras.
	 */
	public static void notify(Context ctx, int installedSceneId,
			LocalResource res, String pkgName, String className) {
		int icon = android.R.drawable.stat_sys_download_done;
		CharSequence tickerText = res.getDisplayName();
		long when = System.currentTimeMillis();

		Notification notification = null;
		PendingIntent displayIntent = null;
		CharSequence contentTitle = res.getDisplayName();
		CharSequence contentText = ctx.getString(R.string.olrespicker_notification_downloaded);
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(pkgName, className);
		// Using the post time as the action makes each PendingIntent differ from earlier ones
		// under Intent.filterEquals, so an earlier notification keeps its own extras.
		notificationIntent.setAction(Long.toString(when));
		notificationIntent.putExtra(EXTRA_SCENE_ID, installedSceneId);
		notificationIntent.putExtra("GUID", res.getProductID());

		displayIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(ctx, contentTitle, contentText,
				displayIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final NotificationManager nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// For scenes the tag adds the scene id to the guid (guid "abc" with id 5 gives tag
		// "abc5"), so installs of one guid under different ids keep separate notifications; the
		// notification id is the view type.
		if (res.getViewType() == StoreDataConsts.DATATYPE_SCENE) {
			nManager.notify(res.getProductID() + installedSceneId,
					res.getViewType(), notification);
		} else {
			nManager.notify(res.getProductID(), res.getViewType(),
					notification);
		}
	}

	/**
	 * Handles an OAD action: OAD_DOWNLOAD starts a download, 1 removes or cancels, and any other
	 * value does nothing. intentData is read only for a download of an unknown item that is not a
	 * scene.
	 */
	private void downloadOrCancelOrRemove(int type, String guid, int action, Context ctx, Intent intentData) {
		if (action == StoreDataConsts.OAD_DOWNLOAD) { // download
			OnlineResource res = OnlineResourceList.getOnlineResourceByGuid(guid, type, ctx);
			if (res != null) {
				File details = LocalResource.check(
                        LocalResourceList.getResourcePath(ctx, type, res),
                        res, LocalResourceList.getInstance2(type, ctx), ctx);
				// Only a non-null result from LocalResource.check leads to the URL request.
				if (details != null) {
					Intent intent = new Intent();
					intent.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL");
					intent.putExtra("storedata_type", type);
					intent.putExtra("store_productid", guid);
					// Records the guid as well, so that the URL reply is acted on.
					startGetDownloadUrl(ctx, intent, guid);
				}
			} else {
				Log.w(TAG,
						"downloadOrCancelOrRemove: fail to get resource info. "
								+ "type="
								+ type
								+ " guid="
								+ guid
								+ " action=" + action);
				// An unknown scene starts an item-list sync and waits for it; the item-list reply
				// then starts the download through DownloadService. If a sync is already running,
				// syncDB sends nothing and the guid joins the same wait.
				if (type == StoreDataConsts.DATATYPE_SCENE) {
					syncDB(type, guid, ctx);
					synchronized (mListWaitingDownloadItem) {
						mListWaitingDownloadItem.add(guid);
					}
				} else {
					// Other types are built from the store's extras right away instead of waiting
					// for a sync.
					String displayName = intentData.getStringExtra("online_item_label");
					String iconUrl = intentData.getStringExtra("online_item_icon");
					String previewPortraitUrl = intentData.getStringExtra("online_item_preview");
					String previewLandscapeUrl = intentData.getStringExtra("online_item_preview_landscape");
					String contentSize = intentData.getStringExtra("online_item_size");
					handleDownloadByDetailData(ctx, type, guid, displayName, contentSize, iconUrl, previewPortraitUrl, previewLandscapeUrl);
				}
			}
		} else {

			int DOWNLOAD_REMOVE = 1;
			// Removal first drops the guid from both pending lists, so neither a sync in progress
			// nor a URL reply can start it again.
			if (DOWNLOAD_REMOVE == action) {
				// cancel
				synchronized (mListWaitingDownloadItem) {
					mListWaitingDownloadItem.remove(guid);
				}
				cancelGetDownloadUrl(guid);

				LocalResourceList list = LocalResourceList
						.getInstance2(type, ctx);
				LocalResource res = null;
				if (list != null) {
					res = list.getByGuid(guid);
				}
				// Without a local resource nothing can be cancelled, so the store is told directly
				// that the item is not downloaded, with result 1.
				if (res != null) {
					res.removeOrCancel();
				} else {
					Log.w(TAG, "downloadOrCancelOrRemove: "
							+ "local resource doesn't exist. " + "type=" + type
							+ " guid=" + guid + " action=" + action);
					propagate2DetailsView(ctx, guid, Resource.Const.ONLINE,
							type, Resource.Const.DOWNLOADING, -1,
							10, 1);
				}
			}
		}
	}

	/**
	 * Reacts to a LocalResource status broadcast. It forwards the change to the store, starts
	 * launcher installation for a finished scene, and notifies for a finished non-scene item. An
	 * unknown status name ends handling, while a missing name is allowed and means no status.
	 */
	private void handleLocalResourceStatusChanged(Context ctx, Intent intent) {
		int type = intent.getIntExtra("TYPE", -1);
		String guid = intent.getStringExtra("GUID");
		String sOldStatus = intent.getStringExtra("OLD_STATUS");
		String sNewStatus = intent.getStringExtra("NEW_STATUS");
		int action = intent.getIntExtra("ACTION",
				1);
		int result = intent.getIntExtra("RESULT", -1);
		Resource.Const newStatus, oldStatus;
		try {
			// valueOf throws for a name that is not a constant; that is caught below.
			newStatus = sNewStatus == null ? null : Resource.Const.valueOf(sNewStatus);
			oldStatus = sOldStatus == null ? null : Resource.Const.valueOf(sOldStatus);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "handleLocalResourceStatusChanged: unknown status old=" + sOldStatus + " new=" + sNewStatus);
			return;
		}
		LocalResource res = null;
		Log.d(TAG,
				"handleLocalResourceStatusChanged: " + "guid=" + guid
						+ " oldStatus=" + oldStatus + " newStatus="
						+ newStatus + " type=" + type + " action=" + action
						+ " result=" + result);
		LocalResourceList list = LocalResourceList.getInstance2(type, ctx);
		if (list == null) {
			res = null;
		} else {
			res = list.getByGuid(guid);
		}

		// Two scene transitions are not forwarded: DOWNLOADING to DOWNLOADED, which
		// handleSceneInstalled reports later along with the scene id, and DOWNLOADED to no status.
		// Every other change is forwarded.
		if (StoreDataConsts.DATATYPE_SCENE == type
				&& Resource.Const.DOWNLOADED == newStatus
				&& Resource.Const.DOWNLOADING == oldStatus) {
			// scene downloaded: reported once the launcher has installed it

		} else if (StoreDataConsts.DATATYPE_SCENE == type && newStatus == null && Resource.Const.DOWNLOADED == oldStatus) {

		} else {

			propagate2DetailsView(ctx, guid, newStatus, type, oldStatus, -1,
					action, result);
		}
		// Installation follows from the same transition that was held back above; it needs the
		// local resource for its paths.
		if (StoreDataConsts.DATATYPE_SCENE == type
				&& Resource.Const.DOWNLOADED == newStatus
				&& Resource.Const.DOWNLOADING == oldStatus) {
			Log.d(TAG,
					"handleLocalResourceStatusChanged: install scene guid="
							+ guid);
			if (res != null) {
				installScene(ctx, res);
			} else {
				Log.w(TAG, "handleLocalResourceStatusChanged: null res. guid="
						+ guid);
			}
		}
		// Scenes are notified from handleSceneInstalled, which knows the scene id; here only other
		// types get a notification, with SCENE_ID_INVALID.
		if (res != null && Resource.Const.DOWNLOADING == oldStatus && Resource.Const.DOWNLOADED == newStatus) {
			if (type != StoreDataConsts.DATATYPE_SCENE) {
				notify(ctx, SCENE_ID_INVALID, res, PICKER_PACKAGE, WALLPAPER_PICKER_CLASS);
			}
        }
	}

	/**
	 * Broadcasts one item's status to the store as UPDATE_DOWNLOAD_STATUS, with a bundle holding
	 * its icon, label and version. A null newStatus counts as ONLINE; ONLINE, DOWNLOADING and
	 * DOWNLOADED map to store constants, and any other status sends -1.
	 */
	private void propagate2DetailsView(Context ctx, String guid,
			Resource.Const newStatus, int type, Resource.Const oldStatus, int sceneId,
			int action, int result) {
		// A null or empty guid sends nothing.
		if (guid == null || guid.isEmpty()) {
			Log.d(TAG,
					"invalid guid, does not propagate to detail.");

			return;
		}

		int status = -1;
		if (newStatus == null) {
			newStatus = Resource.Const.ONLINE;
		}
		switch (newStatus) {
		case ONLINE:
			status = StoreDataConsts.NOTDOWNLOAD;
			break;
		case DOWNLOADING:
			status = StoreDataConsts.DOWNLOADING;
			break;
		case DOWNLOADED:
			status = StoreDataConsts.DOWNLOADED;
			break;
		default:
			break;
		}

		Intent intent = new Intent();
		intent.setAction("com.htc.store.action.UPDATE_DOWNLOAD_STATUS");
		intent.putExtra("requester", "com.htc.store_oad");
		ArrayList<String> GUIDs = new ArrayList<String>();
		GUIDs.add(guid);
		intent.putExtra("online_item_ids", GUIDs);
		intent.putExtra("online_item_content_type", StoreDataConsts.toStringType(type));
		intent.putExtra("download_status", status);

        Bundle bundle = new Bundle();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which lowers the
        // chance of OutOfMemoryError.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        final int maxTryCount = 3;
        
        // Lookup order for the label and icon: OnlineResourceList, then the map of store-built
        // items, then the local list.
        Resource res = OnlineResourceList.getOnlineResourceByGuid(guid, type, ctx);
        if (res == null) {
        	synchronized (mListPreparingDownloadItem) {
        	if (mListPreparingDownloadWallpaper.containsKey(guid)) {
        		Log.d(TAG, "get OnlineResource from mListPreparingDownloadWallpaper");
        		res = mListPreparingDownloadWallpaper.get(guid);
    		} else {
    			Log.d(TAG, "get LocalResource from LocalResourceList");
    			LocalResourceList list = LocalResourceList.getInstance2(type, ctx);
                if (list == null) {
                    res = null;
                } else {
                    res = list.getByGuid(guid);
                }
    		}
        	}
        }
        
        if (res == null) {
        	Log.d(TAG, "Cannot get OnlineResource or LocalResource, productID = " + guid);
        }
        
        File iconFile = (res == null) ? null : new File(res.getPreviewPath(Resource.Const.ICON_PORTRAIT));

        // retry decoding after freeing memory on OutOfMemoryError
        Bitmap icon = null;
        // Up to three attempts; after an OutOfMemoryError a GC is requested and the next attempt
        // runs. A missing resource or icon file falls back to the default wallpaper icon. If all
        // three attempts fail, a null icon goes into the bundle.
        for (int count = 0; count < maxTryCount; ++count) {
            try {
                icon = (iconFile != null && iconFile.exists()) ? BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options) :
                    BitmapFactory.decodeResource(ctx.getResources(), R.drawable.home_picker_wallpaper_default_icon, options);
                break;
            } catch (OutOfMemoryError e) {
            	System.gc();
                Log.w(TAG, "OutOfMemoryError guid="+guid);
            }
        }
        
        bundle.putParcelable("online_item_optional_icon", icon);
        // Empty strings are sent as label and version when no resource was found.
        bundle.putString("online_item_optional_label", (res == null) ? "" : res.getDisplayName());
        bundle.putString("online_item_optional_version", (res == null) ? "" : res.getVersionCode());
        
        intent.putExtra("online_item_optional_data", bundle);
        ctx.sendBroadcast(intent);
	}

	/**
	 * Hands a downloaded scene to the launcher with its package path, preview and icon paths, guid
	 * and label; the launcher's ACTION_SCENE_INSTALLED reply continues in handleSceneInstalled.
	 */
	private void installScene(Context ctx, LocalResource res) {
		Log.d(TAG, "installScene: " + "guid=" + res.getProductID());
		Intent downloadCompleteIntent = new Intent(ACTION_SCENE_DOWNLOADED);
		downloadCompleteIntent.putExtra(EXTRA_SCENE_RES, res.getResourcePath());
		downloadCompleteIntent.putExtra(EXTRA_SCENE_THUMB,
				res.getPreviewPath(Resource.Const.THUMBNAIL_PORTRAIT));
		downloadCompleteIntent.putExtra(EXTRA_SCENE_ICON,
				res.getPreviewPath(Resource.Const.ICON_PORTRAIT));
		downloadCompleteIntent.putExtra(EXTRA_SCENE_THUMB_LANDSCAPE, 
				res.getPreviewPath(Resource.Const.THUMBNAIL_LANDSCAPE));
		downloadCompleteIntent.putExtra(EXTRA_SCENE_GUID, res.getProductID());
		downloadCompleteIntent.putExtra(EXTRA_SCENE_LABEL,
				res.getDisplayName());
		ctx.sendBroadcast(downloadCompleteIntent);
	}

	/**
	 * Asks for the item list of a type with base_idx and page_size both -1; for scenes,
	 * mIsSyncingSceneDB keeps only one request outstanding.
	 */
	public void syncDB(int type, String guid, Context ctx) {
		Log.d(TAG, "syncDB type = " + type);
		if (type == StoreDataConsts.DATATYPE_SCENE) {
			if (mIsSyncingSceneDB)
				return;
			else
				mIsSyncingSceneDB = true;
		}

		Intent intentToService = new Intent(
				"com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST");
		intentToService.putExtra("storedata_type", type);
		intentToService.putExtra("base_idx", -1);
		intentToService.putExtra("page_size", -1);
		ctx.sendBroadcast(intentToService);
	}
	/**
	 * Sends the URL request and records the guid so that its reply is accepted; every reader and
	 * writer of the list locks on it.
	 */
	public static void startGetDownloadUrl(Context context, Intent intent, String guid) {
		context.sendBroadcast(intent);
		synchronized (mListPreparingDownloadItem) {
			mListPreparingDownloadItem.add(guid);

		}
	}
	/**
	 * Once the guid is removed, a later URL reply for it is ignored.
	 */
	public static void cancelGetDownloadUrl(String guid) {
		synchronized (mListPreparingDownloadItem) {
			mListPreparingDownloadItem.remove(guid);
		}
	}
	/**
	 * Builds an OnlineResource from store extras for an item missing from OnlineResourceList and
	 * starts its URL request; null extras become empty strings. Nothing happens if the local list
	 * already holds the guid.
	 */
	private void handleDownloadByDetailData(Context context, int type, String productID,
											 String displayName, String contentSize,
											 String iconUrl, String previewPortraitUrl, String previewLandscapeUrl) {
		Log.d(TAG, "handleDownloadByDetailData productID = " 
				+ productID + ", type = " + type);
		if (displayName == null) {
			Log.w(TAG, "displayName == null");
			displayName = "";
		}
		
		if (contentSize == null) {
			Log.w(TAG, "contentSize == null");
			contentSize = "";
		}
		
		if (iconUrl == null) {
			Log.w(TAG, "iconUrl == null");
			iconUrl = "";
		}
		if (previewPortraitUrl == null) {
			Log.w(TAG, "previewPortraitUrl == null");
			previewPortraitUrl = "";
		}
		if (previewLandscapeUrl == null) {
			Log.w(TAG, "previewLandscapeUrl == null");
			previewLandscapeUrl = "";
		}
		
		LocalResource res = null;
		LocalResourceList list = LocalResourceList.getInstance2(type, context, true);
		if (list != null) {
			res = list.getByGuid(productID);
		}
		if (res == null) {
			OnlineResource olRes = new OnlineResource (
					productID, iconUrl, "", displayName, "", 0, "", 
					"", "", "", "", "", "", 
					contentSize, previewLandscapeUrl, previewPortraitUrl, type,
					context, FileHelper.getPreviewDir(context)
					+ productID, null);			
			
			// Get Resource download path
	        File details = LocalResource.check(
                    LocalResourceList.getResourcePath(context, type, olRes), olRes,
                    LocalResourceList.getInstance2(type, context), context);
			if (details != null) {
				Intent intent = new Intent();
				intent.setAction("com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL");
				intent.putExtra("storedata_type", type);
				intent.putExtra("store_productid", productID);
				startGetDownloadUrl(context, intent, productID);
				// add OnlineResource into HashMap
				synchronized (mListPreparingDownloadItem) {
					mListPreparingDownloadWallpaper.remove(productID);
					mListPreparingDownloadWallpaper.put(productID, olRes);
				}
			}	
		}
	}  	
	/**
	 * Records a guid-to-scene-id row in the downloaded-scene provider; queryDownloadSceneId reads
	 * these rows back.
	 */
	public static void insertDownloadSceneId(Context context, String productID, int sceneID) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("productID", productID);
		values.put("sceneID", sceneID);
		contentResolver.insert(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, values);
	}
	/**
	 * Deletes the rows holding this scene id; the id is an int, so the where clause contains only
	 * digits and an optional sign.
	 */
	public static void deleteDownloadSceneId(Context context, int sceneID) {
		ContentResolver contentResolver = context.getContentResolver();
		String where = "sceneID = " + sceneID;
		contentResolver.delete(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, where, null);
	} 
	/**
	 * Sets the scene id of the matching rows to -1 (SCENE_ID_INVALID) and keeps their guids.
	 */
	public static void resetDownloadSceneId(Context context, int sceneID) {
		ContentResolver contentResolver = context.getContentResolver();
		String where = "sceneID = " + sceneID;
		ContentValues values = new ContentValues();
		values.put("sceneID", -1);
		contentResolver.update(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, values, where, null);
	}
	/**
	 * Returns the sceneID of the first row for the guid, or SCENE_ID_INVALID when the cursor is
	 * null or empty. String.valueOf turns a null guid into the text "null".
	 */
	public static int queryDownloadSceneId(Context context, String productID) {
		ContentResolver contentResolver = context.getContentResolver();
		String where = "productID = ?";
		Cursor cursor = contentResolver.query(SceneProvider.DOWNLOADED_SCENE_CONTENT_URI, DownloadedScene.DOWNLOADED_SCENE_PROJECTION, where, new String[] { String.valueOf(productID) }, null);
		int sceneId = SCENE_ID_INVALID;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst())
					sceneId = cursor.getInt(cursor.getColumnIndex("sceneID"));
			}
			if(!cursor.isClosed()) {
				cursor.close();
			}
		}
		return sceneId;
	}

	/*
	 * @Param type : "Wallpaper" or "Scene"
	 * Resets the download status of all items of the given content type
	 * to download available.
	 */
	public static void resetDownloadStatus(Context context, String type) {
		Log.d(TAG, "reset My Activity download status, type: " + type);

		Intent intent = new Intent();
		intent.setAction("com.htc.store.action.UPDATE_DOWNLOAD_STATUS");
		intent.putExtra("requester", "com.htc.store_oad");
		ArrayList<String> GUIDs = new ArrayList<String>();

		// The list carries one marker string in place of guids, sent together with NOTDOWNLOAD.
		GUIDs.add("setAllItemsToDownloadAvailableByContentType");
		intent.putExtra("online_item_ids", GUIDs);
		intent.putExtra("online_item_content_type", type);
		intent.putExtra("download_status", StoreDataConsts.NOTDOWNLOAD);
		context.sendBroadcast(intent);
	}

	/**
	 * Deletes the portrait, landscape and icon preview files of each id; each path is the preview
	 * directory, then the id, then the string form of the Resource.Const value.
	 */
	public static void cleanPreview(Context context, List<String> IdList) {
		Log.d(TAG, "clean preview");
		for (String id : IdList) {
			String portPreview = FileHelper.getPreviewDir(context) + id + Resource.Const.THUMBNAIL_PORTRAIT;
			
			FileHelper.DeleteFile(context, portPreview);
			String landPreview = FileHelper.getPreviewDir(context) + id + Resource.Const.THUMBNAIL_LANDSCAPE;

			FileHelper.DeleteFile(context, landPreview);
			String iconPreview = FileHelper.getPreviewDir(context) + id + Resource.Const.ICON_PORTRAIT;

			FileHelper.DeleteFile(context, iconPreview);			
		}		
	}
	
}
