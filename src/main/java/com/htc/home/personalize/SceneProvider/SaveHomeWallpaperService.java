/*
 * Runs on a worker thread as an intent service. It unwraps the request intent from the
 * "extra_intent_service" extra and dispatches on its action: wallpaper changed, init wallpaper,
 * copy file, or init finished. For a changed static wallpaper it copies the current bitmap, writes
 * it as JPEG to temp files and renames them over the default (-1) path and the current scene's
 * path, then records the path on the scene. A changed live wallpaper stores its flattened
 * component on the scene instead. Init takes the wallpaper either from the system (OOBE) or from a
 * module bundle entry whose prefix selects a drawable resource, a live component or a file path.
 * The WallpaperChangedManager singleton flag makes one wallpaper-changed event be skipped.
 */
package com.htc.home.personalize.SceneProvider;

import android.app.IntentService;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.FileUtils;
import android.util.Log;

import com.htc.home.personalize.WallpaperLoader;
import com.htc.home.personalize.util.DrawWallpaperUtils;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveHomeWallpaperService extends IntentService {
	/** Prefix of a wallpaper value that names a drawable resource. */
	public static final String DRAWABLE_TOKEN = "Local_";
	/** Prefix of a wallpaper value that names a live wallpaper component. */
	public static final String LIVE_TOKEN = "Live_";

	
	/**
	 * Base directory that manipulateResourcePath puts in front of relative file names; it ends in
	 * a separator because it is concatenated directly.
	 */
	private static final String WALLPAPER_ROOT_PATH = "/system/customize/resource/";
	/** Rosie's package name for widget utility */
	static final String WIDGET_UTILITY_PACKAGE = "com.htc.AddProgramWidget";
	private static final String TAG = "SaveHomeWallpaperService";
	
	/**
	 * The name passed to super becomes the name of the worker thread.
	 */
	public SaveHomeWallpaperService() {
		super("SaveHomeWallpaperService");
	}
	@Override
	protected void onHandleIntent(Intent intent){
		
		// Callers must supply the request intent under this extra, since its action drives every
		// branch below.
		Intent saveWallpaperIntent = (Intent)intent.getParcelableExtra("extra_intent_service");
		Log.d(TAG, "onHandleIntent: " + saveWallpaperIntent.getAction());
		Context mContext = this.getApplicationContext();
		SceneManager mSceneManager = SceneManager.getInstance(mContext);
	    String action = saveWallpaperIntent.getAction();
	    
	    if(action.equals(Intent.ACTION_WALLPAPER_CHANGED)){
	    	// Falls back to the scene manager's current id when the extra is absent; only -1
	    	// disables saving.
	    	int sceneId = saveWallpaperIntent.getIntExtra("com.htc.home.personalize.current_scene_id", mSceneManager.getCurrentSceneId());
	    	
	        Log.d(TAG, "ACTION_WALLPAPER_CHANGED : " + sceneId);

	        // Don't save wallpaper if it's in scene change
	        WallpaperChangedManager wallpaperChangeManager = WallpaperChangedManager.getInstance();
	        // When the flag is set, this event is skipped and the flag cleared, so each
	        // setInSceneChange call suppresses exactly one save.
	        if(wallpaperChangeManager.isInSceneChange()){
	        	wallpaperChangeManager.unsetInSceneChange();
	        }
	        else{
		        if (sceneId != -1) {
		        	WallpaperManager wm = WallpaperManager.getInstance(this);
		            WallpaperInfo wallpaperInfo = wm.getWallpaperInfo();
		            // Null wallpaper info means a static image rather than a live wallpaper.
		            if (wallpaperInfo == null) {
		            	Drawable drawable = wm.getDrawable();
		            	Bitmap wallpaperBitmap = null;
		                // Up to three attempts (i = 1, 2, 3): an OutOfMemoryError while copying
		                // triggers a GC and another try, while normal completion, including a
		                // non-bitmap drawable, breaks out at once.
		                for (int i = 1; i < 4; i++) {
		                	try{
			                	if(drawable instanceof BitmapDrawable) {
			                		// The copy is an immutable ARGB_8888 bitmap that
			                		// saveHomeWallpaper recycles, so the manager's own bitmap is
			                		// never recycled here.
			                		wallpaperBitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			                        saveHomeWallpaper(mContext, wallpaperBitmap);
			                	}
			                    break;
			                } catch (OutOfMemoryError e0) {
			                	// Add log and use for loop to try again
			                	System.gc();
			                	Log.e(TAG, "saveHomeWallpaper() OutOfMemoryError");
			                	Log.e(TAG, "retry times = " + i);
			                }
		            	}
		            } else {
		                StringBuilder strLiveWallpaper = new StringBuilder(WallpaperLoader.WALLPAPER_PATH);
		                strLiveWallpaper.append(wallpaperInfo.getServiceName());
		                strLiveWallpaper.append(".jpg");

		                saveLiveWallpaper(mContext, wallpaperInfo);
		            }
		            // Runs after either branch, once the scene record has been updated.
		            DrawWallpaperUtils.drawWallpaper(this);
		        }
	        }

	    }
	    else if(action.equals("com.htc.home.personalize.initWallpaper")){			
			// Defaults to -1; with no wallpaperKey extra, initWallpaper then looks up the key
			// "-1_wallpaper".
			int sceneId = saveWallpaperIntent.getIntExtra("com.htc.home.personalize.init_scene_id", -1);
			boolean isOOBE = saveWallpaperIntent.getBooleanExtra("com.htc.home.personalize.isOOBE", false);
			String strWallpaperKey = saveWallpaperIntent.getStringExtra("com.htc.home.personalize.wallpaperKey");
			Log.d(TAG, "ACTION_INIT_WALLPAPER sceneId: " + sceneId + ", strWallpaperKey: " + strWallpaperKey + ", isOOBE: " + isOOBE);
			Bundle moduleBundle = saveWallpaperIntent.getBundleExtra("com.htc.home.personalize.moduleBundle");
			initWallpaper(moduleBundle, mContext, sceneId, strWallpaperKey, mSceneManager, isOOBE);
	    }
	    else if(action.equals("com.htc.home.personalize.copyFile")){
			 String strSrc = saveWallpaperIntent.getStringExtra("com.htc.home.personalize.fileSrc");
			 String strDest = saveWallpaperIntent.getStringExtra("com.htc.home.personalize.fileDest");
			 Log.d(TAG, "ACTION_COPY_FILE from " + strSrc + " to " + strDest);
			
			 File filesDir = mContext.getFilesDir();
			 // The files directory is created only when the destination is meant to lie under it.
			 if(!filesDir.exists() && strDest != null && strDest.startsWith(filesDir.getPath())){
				 filesDir.mkdir();
			 }
			
			 if (strSrc != null && strDest != null) {
				 File destFile = new File(strDest);
				 // Comparing canonical paths rejects destinations that resolve outside the files
				 // directory, for example through ".." segments.
				 if (isInsideDir(filesDir, destFile)) {
					 FileUtils.copyFile(new File(strSrc), destFile);
				 } else {
					 Log.w(TAG, "ACTION_COPY_FILE destination outside files dir: " + strDest);
				 }
			 }
		}
	    else if(action.equals("com.htc.home.personalize.initFinish")){
			SaveHomeWallpaper.loadHomeWallpaper(mContext, 1);
	    }
	}
	/**
	 * Stores the live wallpaper's flattened component on the current scene and persists it through
	 * the content resolver; with no current scene it only logs.
	 */
	public static void saveLiveWallpaper(Context context, WallpaperInfo wallpaperInfo) 
	{
		Log.d(TAG, "saveLiveWallpaper: " + wallpaperInfo.getServiceName());
		SceneManager mSceneManager = SceneManager.getInstance(context);
		Scene scene = mSceneManager.getCurrentScene();
		if (null == scene) {
			Log.e(TAG, "Current scene is null!");
			return;
		}

		scene.setLiveWallpaperComponent(wallpaperInfo.getComponent().flattenToString());
		SceneManager.updateScene(context.getContentResolver(), scene);
	}
	
	/**
	 * Writes the bitmap to the default (-1) path and to the current scene's path, each first to
	 * the path with "temp" appended, then deletes the old file and renames the temp into place.
	 * The scene then records the final scene path. The bitmap is recycled at the end, so callers
	 * must not use it afterwards.
	 */
	public static void saveHomeWallpaper(Context context, Bitmap bitmap) {
		Log.d(TAG, "saveHomeWallpaper");
		
        SceneManager mSceneManager = SceneManager.getInstance(context);
        Scene scene = mSceneManager.getCurrentScene();
		if (null == scene) {
			Log.e(TAG, "Current scene is null!");
			return;
		}

		File filesDir = context.getFilesDir();
		if(!filesDir.exists()){
			filesDir.mkdir();
		}

        writeBitmap(context, bitmap, Scene.getHomeWallpaper(context, -1) + "temp");
        writeBitmap(context, bitmap, Scene.getHomeWallpaper(context, scene.getId()) + "temp");

        File defaultWallpaper = new File(Scene.getHomeWallpaper(context, -1));
        File defaultWallpaperTemp = new File(Scene.getHomeWallpaper(context, -1) + "temp");
        if(defaultWallpaper.exists()){
        	defaultWallpaper.delete();
        }
        defaultWallpaperTemp.renameTo(defaultWallpaper);

        File sceneWallpaper = new File(Scene.getHomeWallpaper(context, scene.getId()));
        File sceneWallpaperTemp = new File(Scene.getHomeWallpaper(context, scene.getId()) + "temp");
        boolean bDelete = false;
        boolean bRename = false;

        if(sceneWallpaper.exists())
        {
        	Log.d(TAG, "SceneWallpaper exists and will be removed: " + sceneWallpaper.getPath());
            bDelete = sceneWallpaper.delete();
        }
        bRename = sceneWallpaperTemp.renameTo(sceneWallpaper);
        Log.d(TAG, "bDelete: " + bDelete + ", bRename: " + bRename);

        scene.setStaticWallpaperPath(Scene.getHomeWallpaper(context, scene.getId()));
        SceneManager.updateScene(context.getContentResolver(), scene);
        
        // to recycle bitmap
        bitmap.recycle();
	}
	
	/**
	 * Compresses as JPEG at quality 90 to the given absolute path. Null bitmaps are skipped, and
	 * an IOException is only logged, so callers cannot tell that a write failed. The finally block
	 * closes the stream even if compress or flush throws.
	 */
	private static void writeBitmap(Context context, Bitmap bitmap, String filename) {
        if (bitmap != null) {
            try {
                Log.d(TAG, "saving bitmap : " + filename);
                File filesDir = context.getFilesDir();
        		if(!filesDir.exists()){
        			filesDir.mkdir();
        		}
                FileOutputStream out = new FileOutputStream(filename);
                try {
                    boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    Log.d(TAG, "saved bitmap : " + success);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Could not save bitmap : " + filename);
            }
        }
    }
	
	/**
	 * Picks the wallpaper for workspaceId and writes it to that scene's path, and also to the
	 * default (-1) path when workspaceId is 1. It then records the result with
	 * updateSceneWallpaper: a path for a static image or a component for a live one.
	 */
	private void initWallpaper(Bundle moduleBundle, Context context, int workspaceId, String strWallpaperKey, SceneManager sm, boolean isOOBE) {
		Log.d(TAG, "initWallpaper() - workspaceId: " + workspaceId + ", strWallpaperKey: " + strWallpaperKey);
		// Get the bundle of the wallpaper. Keys are like: WORKSPACE_NUM_wallpaper.
		String key;
		if (strWallpaperKey != null) {
			key = strWallpaperKey;
			// Only logs the part before the first underscore, e.g. "2_wallpaper" gives "2"; key
			// itself stays whole.
			String defaultThemeFromKey = key.contains("_") ? key.substring(0, key.indexOf("_")) : String.valueOf(-1);
			Log.i(TAG, "Cust_DefaultThemeWallpaper: ThemeNumber> " + defaultThemeFromKey);
		} else {
		key = getPresetWallpaperKey(workspaceId);
		Log.i(TAG,"Cust_DefaultThemeWallpaper: ThemeNumber> " + workspaceId);
		}
		
		// OOBE takes whatever wallpaper is currently set on the system, and moduleBundle is not
		// read in this branch.
		if (isOOBE) {
			Log.d(TAG, "apply Wallpaper from OOBE");
			Drawable drawable = null;
			Bitmap WallpaperBitmap = null;
			WallpaperManager wm = WallpaperManager.getInstance(context);
            WallpaperInfo wallpaperInfo = wm.getWallpaperInfo();
            if (wallpaperInfo == null) {
            	Log.d(TAG, "apply static wallpaper from OOBE");
            	drawable = wm.getDrawable();
            	if(drawable instanceof BitmapDrawable) {
            		WallpaperBitmap = ((BitmapDrawable) drawable).getBitmap();
            	}
            	else {
            		// A static wallpaper that is not a BitmapDrawable ends the service call with
            		// this exception.
            		throw new IllegalStateException("The wallpaper must be a BitmapDrawable.");
            	}
            
        		String target;
				// Workspace 1 also seeds the default path that id -1 maps to.
				if (workspaceId == 1) {
					target = Scene.getHomeWallpaper(context, -1);
					writeBitmap(context, WallpaperBitmap, target);
				}
				target = Scene.getHomeWallpaper(context, workspaceId);
				writeBitmap(context, WallpaperBitmap, target);
				sm.updateSceneWallpaper(workspaceId, false, null, target);
            } else {
            	Log.d(TAG, "apply live wallpaper from OOBE");
            	String componentName = wallpaperInfo.getComponent().flattenToString();
            	if (componentName != null) {
        			sm.updateSceneWallpaper(workspaceId, true, componentName, null);
            	}
            }
        } else {
		// Outside OOBE, moduleBundle must be non-null; the entry under key holds the wallpaper
		// spec as an "image" string.
		Bundle wallpaperBundle = moduleBundle.getBundle(key);
		Log.v(TAG, "wallpaperBundle : " + wallpaperBundle);
		if(wallpaperBundle != null) {

			// Apply drawable resource
			key = "image";
			String value = wallpaperBundle.getString(key);
			Log.i(TAG,"Cust_DefaultThemeWallpaper: Wallpaper> " + value);
			
			// The prefix picks the source: "Local_foo" loads drawable foo from
			// WIDGET_UTILITY_PACKAGE, "Live_x" stores component x, and anything else is treated as
			// a file path.
			if(value.startsWith(DRAWABLE_TOKEN)) {
				Log.v(TAG, "Use Local drawable : " + value);
				String source = value.substring(DRAWABLE_TOKEN.length());
				try {
					// Use Rosie's AddProgramWidget as wallpaper library
					PackageManager pm = context.getPackageManager();
					Resources resources = pm.getResourcesForApplication(WIDGET_UTILITY_PACKAGE);
					// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
					// Resources.NotFoundException, which is caught below.
					int DrawableResId = resources.getIdentifier(source, "drawable", WIDGET_UTILITY_PACKAGE);
					Drawable WallpaperDrawable = resources.getDrawable(DrawableResId);
					Bitmap WallpaperBitmap = null;
					if(WallpaperDrawable instanceof BitmapDrawable) {
						WallpaperBitmap = ((BitmapDrawable) WallpaperDrawable).getBitmap();
					} else {
						throw new IllegalStateException("The wallpaper must be a BitmapDrawable.");
					}
					
            		String target;
					if (workspaceId == 1) {
						target = Scene.getHomeWallpaper(context, -1);
						writeBitmap(context, WallpaperBitmap, target);
					}
					target = Scene.getHomeWallpaper(context, workspaceId);
					writeBitmap(context, WallpaperBitmap, target);
					sm.updateSceneWallpaper(workspaceId, false, null, target);
				}
					catch (Resources.NotFoundException ex) {
						Log.e(TAG, "resource not found : " + source, ex);
					} catch (PackageManager.NameNotFoundException e) {
						Log.d(TAG, "Rosie Utility not found : " + WIDGET_UTILITY_PACKAGE);
					}
			} else if (value.startsWith(LIVE_TOKEN)) {
				// Apply live wallpaper
				String component = value.substring(LIVE_TOKEN.length());
				sm.updateSceneWallpaper(workspaceId, true, component, null);
			} else {
				// Relative names resolve under WALLPAPER_ROOT_PATH, and a missing file falls back
				// to a fixed image in that directory.
				String source = manipulateResourcePath(value);

				Log.d(TAG, "source - " + source);

				if(!new File(source).exists()){
					source = "/system/customize/resource/htc_wallpaper_01.jpg";
				}
				
				File filesDir = context.getFilesDir();
				if(!filesDir.exists()){
					filesDir.mkdir();
				}
				
				String target;
				if (workspaceId == 1) {
					target = Scene.getHomeWallpaper(context, -1);
					Log.d(TAG, "target() - " + target);
					// The default copy is written only if absent, while the workspace copy below
					// is always overwritten.
					if(!new File(target).exists()){
						Log.d(TAG, "target(1) - " + target);
						FileUtils.copyFile(new File(source), new File(target));					
					}
				}
				target = Scene.getHomeWallpaper(context, workspaceId);
				Log.d(TAG, "target - " + target);
				boolean bCopySuc = FileUtils.copyFile(new File(source), new File(target));
				Log.d(TAG, "Copy wallpape from " + source + " to " + target + " is " + bCopySuc);
				sm.updateSceneWallpaper(workspaceId, false, null, target);
			}
		}
		else {
			Log.w(TAG, "no wallpaper for - " + key);
		}
		}
	}	
	
	/**
	 * Appending a separator to the base stops a sibling such as "files2" from matching "files".
	 * The directory itself also fails the test, since its own path lacks the trailing separator,
	 * and a canonicalization error counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * E.g. workspace 3 gives "3_wallpaper", the key looked up in moduleBundle.
	 */
	private String getPresetWallpaperKey(int workspaceId) {
		return workspaceId + "_wallpaper";
	}
	
	
	/**
	 * Absolute names pass through unchanged, and "a.jpg" becomes WALLPAPER_ROOT_PATH + "a.jpg". A
	 * null name yields the root path followed by "null".
	 */
	public static String manipulateResourcePath(String fileName) {
		return fileName != null && fileName.startsWith(File.separator) ? fileName : WALLPAPER_ROOT_PATH + fileName;
	}
	
}
