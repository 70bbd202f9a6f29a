/*
 * Hands each received broadcast, except the init action, to a new background thread that passes
 * the intent to SceneManager.addDownloadScene, keeping that work off the receiver's thread.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.htcSceneManager.scene.SceneManager;

public class DownloadSceneReceiver extends BroadcastReceiver {
    private static final String TAG = "ListPicker";
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "DownloadSceneReceiver");
        String action = intent.getAction();
        // The init action returns at once with no work, so only other actions start a thread.
        if("com.htc.home.personalize.SceneProvider.ACTION_INIT".equals(action)){
            return;
        }
        SaveSceneThread ss = new SaveSceneThread(context, intent);
        ss.start();
    }
    private class SaveSceneThread extends Thread {
        private Context mContext;
        private Intent mIntent;
        public SaveSceneThread(Context cx, Intent it) {
            mContext = cx;
            mIntent = it;
        }
        @Override
        public void run() {
            super.run();
            Log.d(TAG, "manager.addDownloadScene");
            SceneManager manager = SceneManager.getInstance(mContext);
            manager.addDownloadScene(mIntent);
            // Dropping the references after use lets the context and intent be collected even if
            // the thread object is still held.
            mContext = null;
            mIntent = null;
        }
    }
}
