/*
 * Handles the replace click in NewSceneActivity's duplicate scene name dialog by running the
 * activity's pending action. Launch mode 0 creates a new scene and mode 1 renames the scene. Any
 * other mode does nothing except the optional debug log.
 */
package com.htc.home.personalize.scene;

import android.content.DialogInterface;
import android.util.Log;

import com.htc.home.personalize.util.SettingUtil;

class DuplicateSceneReplaceListener implements DialogInterface.OnClickListener
{
    final NewSceneActivity activity;

    DuplicateSceneReplaceListener(NewSceneActivity newSceneActivity)
    {
        activity = newSceneActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.mEditText.getText().toString();

        if (activity.mLaunchMode == 0)
        {
            activity.createNewScene();
        } else if (activity.mLaunchMode == 1)
        {
            activity.renameScene();
        }

        if (SettingUtil.localLOGD)
        {
            Log.d("NewSceneActivity", "Duplicate scene name dialog: click replace");
        }
    }
}
