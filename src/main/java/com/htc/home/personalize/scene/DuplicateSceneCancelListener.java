/*
 * Click handler for NewSceneActivity's duplicate scene name dialog that only writes a cancel debug
 * log when SettingUtil.localLOGD is set; it makes no change to the activity.
 */
package com.htc.home.personalize.scene;

import android.content.DialogInterface;
import android.util.Log;

import com.htc.home.personalize.util.SettingUtil;

class DuplicateSceneCancelListener implements DialogInterface.OnClickListener
{
    final NewSceneActivity activity;

    DuplicateSceneCancelListener(NewSceneActivity newSceneActivity)
    {
        activity = newSceneActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (SettingUtil.localLOGD)
            Log.d("NewSceneActivity", "Duplicate scene name dialog: click cancel");
    }
}
