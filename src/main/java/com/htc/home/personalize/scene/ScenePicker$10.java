package com.htc.home.personalize.scene;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Scene picker creating new scene dialog
 */
class ScenePicker$10 implements DialogInterface.OnClickListener {
   final ScenePicker picker;

ScenePicker$10(ScenePicker scenePicker) {
      
   picker = scenePicker;
}

   public void onClick(DialogInterface dialog, int which) {
      Log.d("ScenePicker", "NewSceneDialog.onClick(" + which + ")");
      // Item 0 starts the new-scene activity and item 1 calls startBrowserHtcDirect. Any other
      // index does nothing.
      switch(which) {
         case 0:
            picker.startNewSceneActivity();
            break;
         case 1:
            picker.startBrowserHtcDirect();
            break;
      }
   }
}
