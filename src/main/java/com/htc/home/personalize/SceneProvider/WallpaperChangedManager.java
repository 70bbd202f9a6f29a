package com.htc.home.personalize.SceneProvider;

import android.util.Log;

public class WallpaperChangedManager {

	private final static  String TAG = "HomePersonalize.WallpaperChangedManager";
	
	private static WallpaperChangedManager sWallpaperChangedManager = null;
	
	// Tell us if it's in scene change
	private boolean flagInSceneChange;
	
	// Constructor
	private WallpaperChangedManager(){
		Log.i(TAG, "In WallpaperChangedManager()");
		this.flagInSceneChange = false;
	}
	
	// Get instance of WallpaperChangedManager
	public static WallpaperChangedManager getInstance(){
		if (sWallpaperChangedManager == null) {
			sWallpaperChangedManager = new WallpaperChangedManager();
		}
		return sWallpaperChangedManager;
	}
	
	/**
	 * Call this method to set wallpaper changing warning.
	 */
	public void setInSceneChange(){
		Log.i(TAG, "In setInSceneChange()");
		this.flagInSceneChange = true;
	}
	
	/**
	 * Call this method to unset wallpaper changing warning.
	 */
	public void unsetInSceneChange(){
		Log.i(TAG, "In unsetInSceneChange()");
		this.flagInSceneChange = false;
	}
	
	/**
	 * Call this method to check the status of wallpaper changing.
	 * @return boolean tell if it's in scene change or not
	 */
	public boolean isInSceneChange(){
		return this.flagInSceneChange;
	}
}
