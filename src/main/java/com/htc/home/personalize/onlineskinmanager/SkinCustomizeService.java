/*
 * Removes user-installed skin packages that fail the skin utility's version-code check. Each start
 * spawns a CustomizeThread that lists those packages, checks each one and asks the package manager
 * to delete the ones that fail. A SkinUninstallObserver hears each delete result. On success it
 * clears the stored previous-skin preference and sets that package's status back to 0 in the
 * shared SkinDatabase. The thread stops the service with its start intent once every delete has
 * been requested, which can be before their results arrive.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.home.personalize.widget.SkinPickerAdapter;
import com.htc.util.skin.HtcSkinUtil;

import java.util.ArrayList;

public class  SkinCustomizeService extends Service {
	
	private static final String TAG = "SkinCustomizeService";
	private static final boolean LOG = true;
	private Context mContext = null;
	/**
	 * Assigned at the start of the worker thread, before any delete is requested, and read later
	 * from the delete callbacks.
	 */
	private SkinDatabase mSkinDB=null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
		if (LOG)Log.d(TAG, "onStartCommand()");
		mContext = getApplicationContext();		
		new CustomizeThread(intent).start();
		
		// With START_STICKY_COMPATIBILITY the system may restart the service after its process
		// dies, and such a restart can carry a null intent; the thread checks mIntent before using
		// it to stop the service.
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Calls PackageManager.deletePackage with no flags. The call returns before the delete
	 * finishes and the outcome reaches the observer; a null context logs an error and requests
	 * nothing.
	 */
	private void uninstallApk(Context context, String packageName, IPackageDeleteObserver observer)
    {
		if (LOG)Log.d(TAG, "uninstallApk");
        if (context == null)
        {
            Log.e(TAG, "invalid context");
            return;
        }

        PackageManager pm = context.getPackageManager();
        pm.deletePackage(packageName, observer, 0);
    }
	
	class CustomizeThread extends Thread{
		
		Intent mIntent;
        public CustomizeThread(Intent intent){
        	mIntent=intent;
        }

        public void run(){
			mSkinDB = SkinDatabase.getInstance(mContext);
	  		
			ArrayList<String> DownloadedSkinList = null;	

			DownloadedSkinList = HtcSkinUtil.getUserInstallSkinPackageName(mContext);
			
  		    if (DownloadedSkinList != null)
  		    {
	  		    for (String SkinPackageName : DownloadedSkinList)
	  		    {
	  				// A false result marks the skin for removal; a true result leaves the package
	  				// installed and its row untouched.
	  				boolean checkStatus=HtcSkinUtil.checkSkinVersionCode(mContext, SkinPackageName);
					  	
					if(!checkStatus)
					{
						// The uninstall is asynchronous. The package's status is reset only when the
						// listener hears that the delete succeeded.
						final ArrayList<String> DeletedSkinList = new ArrayList<String>();
						DeletedSkinList.add(SkinPackageName);
						uninstallApk(SkinCustomizeService.this, SkinPackageName, new SkinUninstallObserver(SkinPackageName, new SkinPickerAdapter.ApplySkinListener(){

							@Override
							public void notifyComplete() {
								mSkinDB.UpdateSkinDatabaseByFOTA(DeletedSkinList);
							}

							@Override
							public void notifyFail() {
							}
							
						}));
					}	  				
	  			}
	  		}
  		    
			
			// Stop this service so that it doesn't take up any resources.
            if (mIntent != null) {
            	// Stopping with the start intent ends the service; each confirmed delete still
            	// resets its skin's status through the observer.
            	SkinCustomizeService.this.stopService(mIntent);
            	mIntent = null;
            }		
        }
	}    		  

	private class SkinUninstallObserver extends IPackageDeleteObserver.Stub
	{
		private String mPackageName = null;
		private SkinPickerAdapter.ApplySkinListener mListener = null;

		public SkinUninstallObserver(String packageName, SkinPickerAdapter.ApplySkinListener listener)
		{
			mPackageName = packageName;
			mListener = listener;
		}

		@Override
		public void packageDeleted(String packageName, int returnCode)
				throws RemoteException {
			// Any return code other than DELETE_SUCCEEDED counts as failure, and a failure does
			// nothing, so the skin's stored status and the preference stay as they were.
			packageDeleted(returnCode == PackageManager.DELETE_SUCCEEDED);
		}

		public void packageDeleted(boolean succeeded) throws RemoteException {

			if (succeeded)
			{
				Log.d(TAG, "skin" + mPackageName + " has been uninstalled. result: " + succeeded);

				cleanPreSkinPackage();

				if (mListener != null)
				{
					mListener.notifyComplete();
				}
			}

		}
	}
	
    /**
     * Putting null under preskinpackage in the default preferences removes that key, and commit
     * writes it before returning.
     */
    private void cleanPreSkinPackage()
    {
		// Update preference setting
		SharedPreferences settings = getSharedPreferences("default", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("preskinpackage", null);
		editor.commit();
	}

}
