/*
 * Handles a broadcast announcing a finished download of a builder scene preview image. onReceive
 * hands the intent to a new worker thread. That thread queries the download's content URI for its
 * file path, type and title, and looks the scene up by GUID in both the SceneManager and the
 * builder database. It then posts a "downloaded" notification, copies the file into the scene's
 * portrait or landscape preview path, deletes the downloaded copy and reports the scene as
 * changed. A missing cursor row, scene or database entry ends the run early with only a log line.
 */
package com.htc.home.personalize.scene;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.BuilderSceneDatabase;
import com.htc.home.personalize.util.FileHelper;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;

import java.io.File;
import java.io.IOException;

public class BuilderSceneDownloadReceiver extends BroadcastReceiver {

    private static String TAG = "BuilderSceneDownloadReceiver";
    public BuilderSceneDownloadReceiver() {
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
        // The query, database lookups and file copy run off the thread that calls onReceive, which
        // returns as soon as the worker thread is started.
        Thread th = new Thread(new DownloadBuilderSceneComplete(context, intent));
        th.start();
    }
    
    /**
     * Non-static inner class, so each instance holds a reference to the receiver that created it;
     * it keeps the context and intent for use on the worker thread.
     */
    public class DownloadBuilderSceneComplete implements Runnable {
        Context mContext;
        Intent mIntent;
        
        public DownloadBuilderSceneComplete(Context context, Intent intent) {
            mContext = context;
            mIntent = intent;
        }
        @Override
        public void run() {
            SceneManager sceneManager = SceneManager.getInstance(mContext);
            BuilderSceneDatabase mDatabase = BuilderSceneDatabase.getInstance(mContext);
            
            // The intent's data is the content URI that is queried below, and the
            // "notificationextras" extra is the GUID used for both scene lookups and the
            // notification tag.
            String atrUri = mIntent.getDataString();
            Log.d(TAG, "atrUri: " + atrUri);
            String strGUID = mIntent.getStringExtra("notificationextras");
            
            Cursor cursor = mContext.getContentResolver().query(Uri.parse(atrUri), 
                    new String[] {"_data", "mimetype", "title", "_id"}, 
                    null, null, null);
            String strBuilderType;
            String strFilePath;
            String strName;
            // Only the first row is read, and the cursor is closed on both paths before any
            // further work; a null cursor or an empty result returns without notifying.
            if (cursor != null && cursor.moveToFirst()) {
                strBuilderType = cursor.getString(cursor.getColumnIndex("mimetype"));
                strFilePath = cursor.getString(cursor.getColumnIndex("_data"));
                strName = cursor.getString(cursor.getColumnIndex("title"));
                cursor.close();
            }
            else {
                Log.e(TAG, "cursor fail: " + cursor);
                if (cursor != null)
                    cursor.close();
                return;
            }
            
            Scene scene = sceneManager.getBuilderSceneById(strGUID);
            BuilderSceneInfo builderSceneInfo = mDatabase.getBuilderSceneByGUID(strGUID);
            // Both sources must know the GUID: the SceneManager scene supplies the id and the
            // destination paths, and the database entry supplies the expected preview file names.
            if (scene == null || builderSceneInfo == null) {
                Log.w(TAG, "Get no scene or builderInfo => scene: " + scene + ", builderInfo: " + builderSceneInfo);
                return;
            }
            
            int sceneId = scene.getId();
            
            // The notification is posted as soon as both lookups succeed, before the downloaded
            // file's fields are checked or copied, so strName may still be null here.
            notify(strGUID, strName, sceneId);
            
            Log.d(TAG, strBuilderType + ", " + strFilePath + ", " + strName);
            if (strBuilderType != null && strFilePath != null && strName != null) {
                try {
                    String strPortFileName = builderSceneInfo.getBasePortraitPreviewFileName();
                    String strLandFileName = builderSceneInfo.getBaseLandscapePreviewFileName();
                    // strFileName keeps the leading separator, as baseName in BuilderSceneInfo
                    // does, so the contains checks compare like with like, e.g. "/dl/abc_port.jpg"
                    // gives "/abc_port.jpg", which contains the base name "/abc_port".
                    String strFileName = strFilePath.substring(strFilePath
                            .lastIndexOf(File.separator));
                    Log.d(TAG, "strPortFileName: " + strPortFileName + ", strLandFileName: "
                            + strLandFileName + ", strFileName: " + strFileName);
                    
                    // Portrait is tested first, so a file name that matches both base names is
                    // copied to the portrait path only.
                    if (strFileName.contains(strPortFileName)) {
                        FileHelper.CopyFileWithFullPath(mContext, strFilePath, scene.getPreviewPathPort());
                    }
                    else if (strFileName.contains(strLandFileName)) {
                        FileHelper.CopyFileWithFullPath(mContext, strFilePath, scene.getPreviewPathLand());
                    }
                    else {
                        Log.w(TAG, "Error file path: " + strFilePath + " for scene: " + builderSceneInfo);
                    }
                    // The downloaded file is deleted whether or not it matched a preview name, but
                    // only when no IOException was thrown during the copy.
                    File preCacheFile = new File(strFilePath);
                    if (preCacheFile.exists()) {
                        if (!preCacheFile.delete()) {
                            Log.w(TAG, "Fail to delete preview cache image.");
                        }
                    }
                    
                    // 3: scene data changed
                    sceneManager.notifySceneChanged(3, new int [] {sceneId});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                Log.e(TAG, "Invalid download file: " + strBuilderType + ", " + strFilePath + ", "
                        + strName);
            }
        }
        
        /**
         * Builds an auto-cancelling notification that opens ScenePicker with the GUID as an extra
         * when tapped. Appending the GUID to the action makes each scene's intent distinct, so
         * with request code 0 and FLAG_UPDATE_CURRENT one scene's PendingIntent does not overwrite
         * another's. The notification is keyed by GUID tag and scene id, so a repeat for the same
         * scene replaces the earlier one.
         */
        private void notify(String strGUID, String sceneName, int sceneId) {
            Log.d(TAG, "notify strGUID: " + strGUID + ", sceneName: " + sceneName
                    + ", sceneId: " + sceneId);
            final int icon = android.R.drawable.stat_sys_download_done;
            final String tickerText = sceneName;
            final long when = System.currentTimeMillis();
            final String contentTitle = sceneName;
            final String contentText = mContext.getString(R.string.olrespicker_notification_downloaded);
            final Intent notificationIntent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED" + strGUID);
            notificationIntent.setClassName( mContext.getPackageName(), ScenePicker.class.getName());
            notificationIntent.putExtra("com.htc.home.personalize.builderSceneGuid", strGUID);
            final PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
            Notification notification = new Notification(icon, tickerText, when);
            notification.setLatestEventInfo(mContext, contentTitle, contentText, pIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            
            NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.notify(strGUID, sceneId, notification);
        }
    }
}
