/*
 * Keeps scene preview images and version records up to date when customization or scene-init
 * intents arrive, running on the IntentService worker thread. onHandleIntent reads the last stored
 * SDK level from the "PersonalizeSummary" preferences and updates the version record, which may
 * set a redraw flag. For the plain customization action on API 14 or later it then saves the
 * default bottom-bar apps. If the intent has FOTA_UPGRADE as its reason, the stored redraw flag is
 * set and scenes exist, a device build flag picks one of two paths. One deletes the old previews
 * and points each scene at local file paths; the other redraws every scene's portrait and
 * landscape preview with a bottom-bar overlay. Both paths reset the redraw flag through Utilities
 * after handling their scene list.
 */
package com.htc.home.personalize.scene;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.DefaultBottomApps;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Utilities;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;
import com.htc.htcjavaflag.HtcBuildFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SceneCustomizeService extends IntentService {

	private static final String TAG = "SceneCustomizeService";
	private static final boolean LOG = true;

	/**
	 * API level of Android 4.0 (Ice Cream Sandwich), compared with Build.VERSION.SDK_INT and the
	 * stored previous level to detect an upgrade that crosses this boundary.
	 */
	private static final int ICE_CREAM_SANDWICH = 14;

	public SceneCustomizeService() {
		super("SceneCustomizeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String strAction = intent.getAction();

		// for scenePrference
		SharedPreferences preferences = context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE);
		// Defaults to -1 when no level has been stored yet, which counts as below 14, so a first
		// run on API 14 or later is handled like an upgrade by isNeedReDrawSceneImage.
		int nAndroidPreviousVer = preferences.getInt("AndroidCurrentVersion", -1);
		int nAndroidCurrentVer = Build.VERSION.SDK_INT;
		String strCustomizeMsg = intent.getStringExtra(SceneDefines.CUSTOMIZED_REASON);
		SceneManager sceneManager = SceneManager.getInstance(context);

		// Runs before the FOTA check, so the version record and any redraw flag set through
		// Utilities.editReDrawFlag are written before the flag preference is read below.
		updateVersionInfo(strAction, preferences, nAndroidPreviousVer, nAndroidCurrentVer, strCustomizeMsg);

		// Bottom-bar defaults are saved for the plain customization action on API 14 or later,
		// whether or not the reason is a FOTA upgrade.
		if (isDoCustomizationToICS(strAction, nAndroidCurrentVer)) {
			DefaultBottomApps.saveDefaultBottomBarApps(context, sceneManager);
		}

		//condition-1 identify fota upgrade
		//condition-2 check need redraw scene preview image or not
		if (isFotaCase(strAction, strCustomizeMsg, preferences)) {
			// The flag may have been set earlier in this same call, by updateVersionInfo or by
			// isFotaCase for the GB2ICS action.
			boolean bIsNeedRedrawScene = preferences.getBoolean("NeedRedrawScenePreivewImage", false);

			if (LOG) {
				Log.d(TAG, "bISNeedRedrawScene = " + bIsNeedRedrawScene);
			}

			if (bIsNeedRedrawScene) {
				List<Scene> mSceneList = sceneManager.getSceneList(false);

				// Skip the fota when there are no scenes.
				if (mSceneList == null || (mSceneList != null && mSceneList.size() < 1)) {
					if (LOG) {
						Log.d(TAG, "SceneList size < 1, no need do fota");
					}
				} else {
					// When the device build flag matches, previews are deleted and scenes are
					// pointed at new paths; on any other device previews are redrawn in both
					// orientations.
					if (isNeedtoDeletePreviewImage()) {
						startDeleteScenePreviewImageAndChangeFilePath(context, sceneManager, preferences);
					} else {
						CustomizeICSBottomBarImage(context, sceneManager, preferences);
					}
				}// if(mSceneList.size() >= 1)

			} //if bIsNeedRedrawScene == true
		}// end isFotaCase
	}

	/*
	 * condition-1 identify fota upgrade
	 * condition-2 check need redraw scene preview image or not
	 */
	private boolean isFotaCase(String strAction, String strCustomizeMsg,  SharedPreferences preferences) {
		boolean bIsFotaCase = false;

		// True only for the GB2ICS or plain customization action with exactly FOTA_UPGRADE as its
		// reason; GB2ICS also forces the redraw flag on, so previews are rebuilt even when the
		// version levels alone would not require it.
		if ((strAction.equals(SceneDefines.ACTION_CUSTOMIZATION_SCENE_GB2ICS) 
				|| strAction.equals(SceneDefines.ACTION_CUSTOMIZATION)) 
				&& strCustomizeMsg != null && strCustomizeMsg.equals(SceneDefines.FOTA_UPGRADE)) {
			bIsFotaCase = true;
			// for SceneChange Case
			if (strAction.equals(SceneDefines.ACTION_CUSTOMIZATION_SCENE_GB2ICS)) {
				Utilities.editReDrawFlag(preferences, true);
			}
		} else {
			Log.d(TAG, "isFotaCase fail: Action = " + strAction + ", CUSTOMIZED_REASON = " + strCustomizeMsg);
		}

		return bIsFotaCase;
	}

	private void updateVersionInfo(String strAction, SharedPreferences preferences, int nAndroidPreviousVer, int nAndroidCurrentVer, String strCustomizeMsg) {
		Log.d(TAG, "updateVersionInfo strAction = " + strAction);
		// update version information
		if (isNeedToUpdateVersionInfo(strAction)) {

			if (isNeedReDrawSceneImage(strAction, strCustomizeMsg, nAndroidPreviousVer, nAndroidCurrentVer, preferences)) {
				Utilities.editReDrawFlag(preferences, true);
			}
			// Runs for every accepted action, after the redraw decision has used the old stored
			// level.
			Utilities.recordVersion(preferences);
		}// end isNeedToUpdateVersionInfo
	}

	private boolean isNeedToUpdateVersionInfo(String strAction) {
		boolean shouldDoUpdate = false;
		// Only the scene-init, GB2ICS and plain customization actions update version info; any
		// other action leaves the stored level and the flag untouched.
		if (("com.htc.android.rosie.scene.ACTION_SCENE_INIT".equals(strAction))
			|| strAction.equals(SceneDefines.ACTION_CUSTOMIZATION_SCENE_GB2ICS)
			|| strAction.equals(SceneDefines.ACTION_CUSTOMIZATION)) {
			shouldDoUpdate = true;
		}
		return  shouldDoUpdate;
	}

	private boolean isDoCustomizationToICS(String strAction, int nCurVersion) {
		boolean bIsCustomizationToICS = false;

		if (strAction != null && strAction.equals(SceneDefines.ACTION_CUSTOMIZATION)) {
			if (nCurVersion < ICE_CREAM_SANDWICH) {
				if (LOG) {
					Log.d(TAG, "androidCurrentVer = " + nCurVersion + ", currentVersion is small than ICS ,no need do get launch bar shortcuts");
				}
			} else {
				bIsCustomizationToICS = true;
			}
		} else {
			Log.d(TAG, "isDoCustomizeToICS action fail: " + strAction);
		}

		return bIsCustomizationToICS;
	}


	/**
	 * Returns true whenever the stored redraw flag is already set; otherwise only for an upgrade
	 * across API 14. Example: previous -1 or 10 with current 15 gives true; previous 15 with
	 * current 16 gives false; current 10 gives false whatever the previous level.
	 */
	private boolean isNeedReDrawSceneImage(String strAction, String strCustomizeMsg, int nPreVersion, int nCurVersion, SharedPreferences preferences) {
		boolean b_needRedrawPreviewImage = true;

		// for sceneChange -> ICS
		boolean b_needRedrawScene = preferences.getBoolean("NeedRedrawScenePreivewImage", false);

		// check need redraw scene or not
		if (!b_needRedrawScene) {
			if (nCurVersion < ICE_CREAM_SANDWICH) {
				if (LOG) {
					Log.d(TAG, "androidCurrentVer = " + nCurVersion + ", currentVersion is small than ICS ,no need do fota ");
				}
				b_needRedrawPreviewImage = false;
			} else if (nPreVersion >= ICE_CREAM_SANDWICH) {
				if (LOG) {
					Log.d(TAG, "androidPreviousVer = " + nPreVersion + ", androidPreviousVer is bigger than ICS ,no need do fota");
				}
				b_needRedrawPreviewImage = false;
			}
		}
		return b_needRedrawPreviewImage;
	}

	/**
	 * Redraws previews for the current orientation first, then for the other one. The redraw flag
	 * is cleared only when the list is non-empty, so a null or empty list leaves it set for a
	 * later attempt.
	 */
	public void CustomizeICSBottomBarImage(Context context, SceneManager manager, SharedPreferences preferences) {

		if (LOG) {
			Log.d(TAG, "Customize scene preview+");
		}

		Long startTime = System.currentTimeMillis();
		ArrayList<Scene> mSceneList = manager.getSceneList();

		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (mSceneList != null && mSceneList.size() > 0) {

			saveScenePreviewImage(context, manager, mSceneList, isPortrait);
			saveScenePreviewImage(context, manager, mSceneList, ! isPortrait);

			Long diff = (System.currentTimeMillis() - startTime);

			Utilities.editReDrawFlag(preferences, false);
			if (LOG) {
				Log.d(TAG, "Customize scene preview- ," + diff + "ms");
			}
		} else {
			if (LOG) {
				if (mSceneList != null) {
					Log.d(TAG, "mSceneList.size() = " + mSceneList.size());
				}
				Log.d(TAG, "Customize scene preview- ,didn't reDrawPreviewImage due to mSceneList = null or mSceneList.size() <= 0 ");
			}
		}
	}

	private void saveScenePreviewImage(Context context, SceneManager mSceneManager, ArrayList<Scene> mSceneList, boolean isPortrait) {
		int size = mSceneList.size();
		for (int i = 0; i < size; i++) {
			Scene scene = mSceneList.get(i);
			// Each scene is handled on its own: a null scene, a source that won't decode or a
			// failed write skips only that scene, and the loop goes on.
			if (scene != null) {
				String srcPath;
				if (isPortrait) {
					srcPath = scene.getPreviewPathPort();
				} else {
					srcPath = scene.getPreviewPathLand();
				}

				Bitmap mPreviewBitmap = refactoryPreviewImage(context, srcPath);
				if (mPreviewBitmap != null) {
					int sceneId = scene.getId();
					// The output path comes from ScenePickerAdapter for this orientation and id;
					// the composed image is written there even if that is the same file it was
					// read from.
					String sceneFileName = ScenePickerAdapter.getSceneFileName(isPortrait, sceneId);

					try {
						File filesDir = context.getFilesDir();
						if (!filesDir.exists()) {
							filesDir.mkdir();
						}

						FileOutputStream out = new FileOutputStream(sceneFileName);
						try {
							mPreviewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
						} finally {
							out.close();
						}

						// Only the path for the current orientation is replaced; the other path is
						// passed back unchanged so updateScenePreviewPath keeps it.
						String portPath = scene.getPreviewPathPort();
						String landPath = scene.getPreviewPathLand();
						boolean bFileNameChange = false;
						if (isPortrait) {
							if (portPath == null || !portPath.equals(sceneFileName)) {
								portPath = sceneFileName;
								bFileNameChange = true;
							}
						} else {
							if (landPath == null || !landPath.equals(sceneFileName)) {
								landPath = sceneFileName;
								bFileNameChange = true;
							}
						}
						// The database update and change notification happen only when the stored
						// path differed, so rewriting a file in place triggers no notification.
						if (bFileNameChange) {
							Log.d(TAG, "update preview path to: " + sceneFileName);
							mSceneManager.updateScenePreviewPath(sceneId, portPath, landPath);
							mSceneManager.notifySceneChanged(3, new int[] {sceneId});
						}

						// Recycling frees the composed bitmap's pixel memory before the next scene
						// is drawn.
						if (mPreviewBitmap != null && ! mPreviewBitmap.isRecycled()) {
							mPreviewBitmap.recycle();
						}
					} catch (Exception e) {
						Log.e(TAG, "update preview fail with scene: "
								+ scene + ", isPortrait: " + isPortrait);
						e.printStackTrace();
					}
				}// mPreviewBitmap != null
			}// scene != null
		}// end of size loop
	}

	/** merge customization to draw image **/
	private Bitmap refactoryPreviewImage(Context context, String srcPath) {
		// Returns null if the source can't be decoded or drawing fails. Otherwise it returns a new
		// RGB_565 bitmap at the picker item size, so any transparency in the source is lost.
		Bitmap result = null;
		try {
			Bitmap src = BitmapFactory.decodeFile(srcPath);
			if (src == null) {
				return result;
			}
			Resources res = context.getResources();
			BitmapFactory.Options options = BitmapUtils.getWallpaperOptions();

			//Load workspace refactory base bar overlay.
			Bitmap refactoryBar = BitmapFactory.decodeResource(
					res,
					R.drawable.scenes_picker_refactorybar,
					options);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);

			float imageWidth = context.getResources().getDimension(R.dimen.picker_item_width);
			float imageHeight = context.getResources().getDimension(R.dimen.picker_item_height);
			result = Bitmap.createBitmap((int) imageWidth, (int) imageHeight,
					Bitmap.Config.RGB_565);

			Canvas previewCanvas = new Canvas(result);
			int saveStateOriginal = previewCanvas.save();
			// Maps overlay pixels to output pixels. Example: an output 200 wide with an overlay
			// 400 wide gives a ratio of 0.5.
			float ratio = imageWidth / refactoryBar.getWidth();
			int saveState = previewCanvas.save();
			Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
			Rect dstRect = new Rect(0, 0, (int) imageWidth, (int) imageHeight);
			previewCanvas.drawBitmap(src, srcRect, dstRect, paint);

			// If the overlay already matches the output size, both saves are popped and it is
			// drawn unscaled; otherwise the canvas is scaled so that the overlay spans the full
			// output width.
			if ((refactoryBar.getHeight() == previewCanvas.getHeight()) && (refactoryBar.getWidth() == previewCanvas.getWidth()) ) {
				previewCanvas.restoreToCount(saveStateOriginal);
			} else {
				// With this scale the overlay is drawn at y = imageHeight / ratio - barHeight,
				// which puts its bottom edge on the output's bottom edge: for height 300 and ratio
				// 0.5, y = 600 - barHeight, and 600 scaled by 0.5 is 300.
				previewCanvas.scale(ratio, ratio);
			}
			//Draw HTC default launcher bottom bar.
			previewCanvas.drawBitmap(
					refactoryBar,
					0,
					imageHeight / ratio - refactoryBar.getHeight(),
					paint);
			previewCanvas.restoreToCount(saveState);
			}
			catch (RuntimeException ex) {
				Log.e(TAG, "draw failed : " + ex);
				ex.printStackTrace();
				result = null;
			} catch (OutOfMemoryError ex) {
				Log.e(TAG, "OutOfMemory : " + ex);
				// After an out-of-memory failure it asks for garbage collection and returns null,
				// so the caller skips this scene.
				System.gc();
				ex.printStackTrace();
				result = null;
			}
		return result;
	}

	private boolean isNeedtoDeletePreviewImage() {
		// Compares the device build flag with one fixed value; a match makes onHandleIntent delete
		// previews instead of redrawing them.
		return HtcBuildFlag.Htc_DEVICE_flag == 173;
	}

	private void startDeleteScenePreviewImageAndChangeFilePath(Context mContext, SceneManager mSceneManager, SharedPreferences preferences) {
		// Reads the scene list again; a null list leaves the redraw flag set, while an empty list
		// clears it without doing any work.
		ArrayList<Scene> mSceneList = mSceneManager.getSceneList();
		if (mSceneList == null) {
			Log.d(TAG, "mSceneList = " + mSceneList);
		} else {
			int size = mSceneList.size();
			for (int i = 0; i < size; i++) {
				// Both current preview paths are captured before the database is updated, so the
				// old files can still be found and deleted afterwards.
				ArrayList<String> srcPath = new ArrayList<String>();
				Scene scene = mSceneList.get(i);

				if (scene != null) {
					srcPath.add(scene.getPreviewPathPort());
					srcPath.add(scene.getPreviewPathLand());

					String localPortPath = getLocalPreviewPath(scene, true);
					String localLandPath = getLocalPreviewPath(scene, false);
					// The new paths are fixed local file names keyed by scene id; no image is
					// written to them here.
					mSceneManager.updateScenePreviewPath(scene.getId(), localPortPath, localLandPath);

					for (int j = 0; j < srcPath.size(); j++) {
						// A null stored path makes new File throw inside this try, so the error is
						// only logged and the other path is still tried.
						try {
							File srcFile = new File(srcPath.get(j));
							if (srcFile.exists()) {
								srcFile.delete();
							}
						} catch (Exception e) {
							Log.e(TAG, "failed to delete scene preview image file" + " srcPath= " + srcPath
									+ ",scene.getId() = " + scene.getId());
							e.printStackTrace();
						}
					}
				}
			}// end of size loop
			Utilities.editReDrawFlag(preferences, false);
		}// end of else mSceneList = null
	}

	/**
	 * Example: scene id 5 maps to scenes_picker_5.png in portrait and scenes_picker_land_5.png in
	 * landscape, both under the fixed files path.
	 */
	private String getLocalPreviewPath(Scene scene, boolean isPortrait) {
		String srcPath;
		if (isPortrait) {
            srcPath = "/data/data/com.htc.home.personalize/files/scenes_picker_" + scene.getId() + ".png";
        } else {
        	srcPath = "/data/data/com.htc.home.personalize/files/scenes_picker_land_" +  scene.getId() + ".png";
        }
		return srcPath;
	}

}
