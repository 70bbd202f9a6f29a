package com.htc.home.personalize.scene;

import android.content.DialogInterface;

class ScenePicker$11 implements DialogInterface.OnClickListener {
   final ScenePicker picker;

ScenePicker$11(ScenePicker scenePicker) {
      
   picker = scenePicker;
}

   /**
    * This only dismisses the dialog and changes no state.
    */
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
