/*
 * Reacts to three broadcast actions. A scene-changed event marks the scene manager as updated and
 * is relayed as an "updateSceneList" broadcast carrying the same type and ids. An init request
 * starts a thread that sets each scene's translate id, which is the index of its name in a string
 * array of original names, or -1. When data is cleared for the package named in
 * strLauncherDataClear, a thread deletes each scene's preview and wallpaper files and then removes
 * all scenes. Both jobs run on their own threads rather than inside onReceive.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.home.personalize.R;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;

import java.io.File;
import java.util.ArrayList;

public class UpdateSceneReceiver extends BroadcastReceiver {

    private static String TAG = "UpdateSceneReceiver";
    /**
     * Compared with the intent's data string, which for package broadcasts carries the "package:"
     * scheme prefix.
     */
    private static String strLauncherDataClear = "package:com.htc.launcher";

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	Log.d(TAG, "onReceive : " + intent.getAction());
		String action = intent.getAction();
    	
		if (action.equals("com.htc.home.personalize.SceneProvider.ACTION_SCENE_CHANGED")) {
    		// Notify current scene changed
			SceneManager.getInstance(context).setSceneUpdate(true);
			
			Intent updateScene = new Intent("com.htc.home.personalize.updateSceneList");
			// Type and ids are forwarded unchanged; the type defaults to -1 and the ids are null
			// when absent.
			updateScene.putExtra("scene_changed_type", intent.getIntExtra("scene_changed_type", -1));
			updateScene.putExtra("scene_changed_id", intent.getIntArrayExtra("scene_changed_id"));
			context.sendBroadcast(updateScene);
		}
    	else if(action.equals("com.htc.home.personalize.init_translateId")){
    		// Initialize translate id 
			int[] sceneIds = intent.getIntArrayExtra("translate_ids");
			// A null id array makes the thread update every scene instead of just the listed ones.
			initSceneTranslateId initScene = new initSceneTranslateId(context, sceneIds);
			initScene.start();
    	}
    	else if(action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)){
    		String strPackage = intent.getDataString();
    		Log.d(TAG, "PACKAGE_DATA_CLEARED: " + strPackage);
    		// Data clears of any other package are ignored.
    		if(strPackage == null || !(strPackage.equals(strLauncherDataClear))){
    			return;
    		}
    		// Clear all the scenes
    		ClearAllScenes CLS = new ClearAllScenes(context);
    		CLS.start();
    	}
    }
    /**
     * Linear search in which the first match wins; a name not in the array, such as a renamed
     * scene, gets -1.
     */
    private int getTranslateId(Context context, String sceneName) {
		String[] defaultNames = context.getResources().getStringArray(R.array.original_workspace_names);
        for (int i = 0; i < defaultNames.length; i++) {
            if (defaultNames[i].equals(sceneName)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Deletes each scene's files while collecting its id, then removes all collected scenes in one
     * call, so the paths are still read from live scene objects.
     */
    private class ClearAllScenes extends Thread {
    	
    	private Context mContext;
    	
    	public ClearAllScenes(Context context){
    		this.mContext = context;
    	}
    	
    	// Run thread
    	public void run(){

    		SceneManager mSceneManager = SceneManager.getInstance(mContext);
    		ArrayList<Scene> sceneList = mSceneManager.getSceneList();
    		int sceneSize = sceneList.size();
    		Scene scene;
    		int[] sceneIds = new int[sceneSize];
    		for(int i = 0; i < sceneSize; i++){
    			// For each scene
    			scene = sceneList.get(i);

    			// Remove  files
    			String previewPathForPortrait = scene.getPreviewPathPort();
    			String previewPathForLandscape = scene.getPreviewPathLand();
    			String wallpaperPath = scene.getStaticWallpaperPath();
    			if(previewPathForPortrait != null){
    				File deleteScene = new File(previewPathForPortrait);
    				if(deleteScene.exists()){
    					deleteScene.delete();
    				}
    			}
    			if(previewPathForLandscape != null){
    				File deleteScene = new File(previewPathForLandscape);
    				if(deleteScene.exists()){
    					deleteScene.delete();
    				}
    			}
    			if(wallpaperPath != null){
    				File deleteScene = new File(wallpaperPath);
    				if(deleteScene.exists()){
    					deleteScene.delete();
    				}
    			}
    			sceneIds[i] = scene.getId();
    		}
    		mSceneManager.removeScenes(sceneIds);
    	}
    }
    
    /**
     * Chooses between all scenes and a given id list, depending on whether the constructor
     * received null.
     */
    private class initSceneTranslateId extends Thread {
    	
    	private Context mContext;
    	private int[] mSceneIds = null;
    	
    	public initSceneTranslateId(Context context, int[] sceneIds){
    		this.mContext = context;
    		this.mSceneIds = sceneIds;
    	}

    	// Run thread
    	public void run(){
    		if(mSceneIds == null){
    			setAllTranslateId();
    		}else{
    			setSceneTranslateId();
    		}
    	}
    	private void setAllTranslateId() {
    		Log.d(TAG, "setAllTranslateId");
    		SceneManager mSceneManager = SceneManager.getInstance(mContext);
    		ArrayList<Scene> sceneList = mSceneManager.getSceneList();
    		int sceneSize = sceneList.size();

    		Scene scene;
    		int[] sceneIds = new int[sceneSize];
    		for(int i = 0; i < sceneSize; i++){
    			// For each scene
    			scene = sceneList.get(i);
    			
    			// Set the translate id for this scene
    			mSceneManager.updateTranslateId(scene.getId(), getTranslateId(mContext, scene.getName()));
    			sceneIds[i] = scene.getId();
    		}
    		// Sends change type 3 together with every scene id that was updated.
    		mSceneManager.notifySceneChanged(3, sceneIds);
    	}
    	private void setSceneTranslateId() {
    		Log.d(TAG, "setSceneTranslateId");
    		SceneManager mSceneManager = SceneManager.getInstance(mContext);
    		int sceneSize = mSceneIds.length;
    		
    		Scene scene;
    		for(int i = 0; i < sceneSize; i++){
    			// For each scene
    			scene = mSceneManager.getSceneById(mSceneIds[i]);
    			// Unknown ids are skipped with a warning, but the notify below still sends the
    			// whole original array, including those ids.
    			if(scene == null){
    				Log.w(TAG, "There is no scene with id: " + mSceneIds[i]);
    				continue;
    			}
    			mSceneManager.updateTranslateId(scene.getId(), getTranslateId(mContext, scene.getName()));
    		}
    		mSceneManager.notifySceneChanged(3, mSceneIds);
    	}
    	
    }    
}
