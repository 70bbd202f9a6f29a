package com.htc.home.personalize.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.htc.home.personalize.SceneProvider.SaveHomeWallpaper;
import com.htc.home.personalize.SceneProvider.WallpaperChangedManager;

class ScenePicker$12 implements DialogInterface.OnClickListener {
   final ScenePicker picker;

ScenePicker$12(ScenePicker scenePicker) {
      
   picker = scenePicker;
}

   public void onClick(DialogInterface dialog, int which) {
   int currentSceneId;
   
      // If onDelete returns false, only the position is clamped. If deleting leaves no scenes, a
      // new scene is created and made current, so one always exists. Otherwise the first remaining
      // scene becomes current with auto-save off.
      if(picker.mAdapter.onDelete()) {
         if(picker.mAdapter.getCount() == 0) {
            if(picker.mAdapter != null && picker.mAdapter.getCount() == 0) {
               currentSceneId = ScenePicker.mSceneManager.createNewScene(NewSceneActivity.generateHint(picker));
               boolean bApply = ScenePicker.mSceneManager.setCurrentScene(currentSceneId);
               if(bApply) {
                  Intent intent = new Intent();
                  intent.setAction("com.htc.launcher.ThemeChooser.action.theme_change");
                  intent.putExtra("workspace_id", currentSceneId);
                  Log.d("ScenePicker", "new scene " + currentSceneId);
                  picker.sendBroadcast(intent);
                  WallpaperChangedManager.getInstance().setInSceneChange();
                  SaveHomeWallpaper.loadHomeWallpaper(picker, currentSceneId);
               }

               // The new scene is the only item, so it sits at position 0.
               picker.mCurScenePos = 0;
            }
         } else {
            currentSceneId = ((ScenePickerItem)picker.mAdapter.getItem(0)).getId();
            ScenePicker.mSceneManager.setCurrentScene(currentSceneId);
            Intent intent = new Intent();
            intent.setAction("com.htc.launcher.ThemeChooser.action.theme_change");
            intent.putExtra("workspace_id", currentSceneId);
            intent.putExtra("extra_auto_save", false);
            Log.d("ScenePicker", "Delete current scene we set current scene as scene " + ((ScenePickerItem)picker.mAdapter.getItem(0)).getId() + "(" + ((ScenePickerItem)picker.mAdapter.getItem(0)).getName() + ")");
            picker.sendBroadcast(intent);
            WallpaperChangedManager.getInstance().setInSceneChange();
            SaveHomeWallpaper.loadHomeWallpaper(picker, currentSceneId);
            ScenePicker.mSceneManager.setSceneUpdate(true);
            if(picker.mIsPanelView) {
               picker.mDeckControl.setSelection(0, true);
            }

            // This keeps the position within the shrunken list. For example, position 4 with 3
            // items left becomes 2.
            picker.mCurScenePos = Math.min(picker.mCurScenePos, picker.mAdapter.getCount() - 1);
         }
      } else {
         picker.mCurScenePos = Math.min(picker.mCurScenePos, picker.mAdapter.getCount() - 1);
      }

      picker.updateSceneTitle(picker.mCurScenePos);
      picker.switchMode(0);
   }
}
