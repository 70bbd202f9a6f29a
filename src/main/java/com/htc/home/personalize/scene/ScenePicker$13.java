package com.htc.home.personalize.scene;

import android.content.DialogInterface;

class ScenePicker$13 implements DialogInterface.OnClickListener {
   final ScenePicker picker;

ScenePicker$13(ScenePicker scenePicker) {
      
   picker = scenePicker;
}

   public void onClick(DialogInterface dialog, int which) {
      // This only dismisses the dialog and changes no state.
      dialog.dismiss();
   }
}
