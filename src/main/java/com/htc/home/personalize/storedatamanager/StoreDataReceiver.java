package com.htc.home.personalize.storedatamanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.home.personalize.util.Logger;

/**
 * Takes the store data requests (ACTION_GETITEMLIST, ACTION_GETSUBCATEGORYLIST,
 * ACTION_GETDOWNLOADURL) that the pickers broadcast and hands each to StoreDataService.
 */
public class StoreDataReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = Logger.getLogTag(StoreDataReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG, "onReceive %s", intent);
        Intent service = new Intent(intent);
        service.setClass(context, StoreDataService.class);
        context.startService(service);
    }
}
