/*
 * Shows the low-storage dialog over the styled action bar as soon as the activity is created. Back
 * simply finishes the activity, and key events pass unchanged to the superclass.
 */
package com.htc.home.personalize;

import android.os.Bundle;
import android.view.KeyEvent;

import com.htc.home.personalize.app.HtcActionBarActivity;
import com.htc.home.personalize.util.StorageFullDialogUtil;

public class StorageFullActivity extends HtcActionBarActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.initHtcStyleActionBar();
        StorageFullDialogUtil.showStorageLowDialog(this, true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
