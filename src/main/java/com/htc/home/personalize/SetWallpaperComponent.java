/*
 * Receives a broadcast carrying a flattened component name in the wallpaper_component extra and
 * asks the system wallpaper service, through its binder interface, to make that component the
 * wallpaper. A missing, empty or unparseable extra is logged as a warning and the broadcast is
 * ignored. Failures of the service call are caught and logged only when localLOGV is set.
 */
package com.htc.home.personalize;

import android.app.IWallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

public class SetWallpaperComponent extends BroadcastReceiver {

    private static final String LOG_TAG = "SetWallpaperComponent";
    
    /**
     * Public and mutable; it gates the debug logs and the failure logs of the service call, but
     * the two warnings about a bad extra are always written.
     */
    public static boolean localLOGV = true;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if ( localLOGV ) Log.d(LOG_TAG, "onReceive");
        // check wallpaper_component
        String strComponent = intent.getStringExtra( "wallpaper_component" ); 
        if ( strComponent == null || strComponent.length() == 0 ) {
            Log.w(LOG_TAG, "wallpaper_component not found" );
            return;
        }
        
        // check if component unflatten success
        final ComponentName component = ComponentName.unflattenFromString( strComponent );
        if ( component == null ) {
            Log.w(LOG_TAG, "wallpaper_component can not be unfaltten - " 
                    + strComponent );
            return;
        }
        
        // get IWallpaperManager service
        final IBinder binder = ServiceManager.getService(Context.WALLPAPER_SERVICE);
        final IWallpaperManager mService = IWallpaperManager.Stub.asInterface(binder);
        if ( localLOGV ) Log.d(LOG_TAG, "mService - "+mService);

        // set the wallpaper
        try {
            mService.setWallpaperComponent( component );
            if ( localLOGV ) Log.d(LOG_TAG, "wallpaper component is set. - " + component );
        } catch (Exception ex) {
            if ( localLOGV ) Log.w(LOG_TAG, "fail to set wallpaper component - " + component );
            if ( localLOGV ) Log.w(LOG_TAG, ex.getMessage() );
        }
    }
}
