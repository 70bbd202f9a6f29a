/*
 * Handles clicks in a list shown by PersonalizeMain. Position 0 calls
 * startWallpaperNoLiveWallpaper, position 1 calls startLockScreenWallpaper, and then dialog 101 is
 * dismissed.
 */
package com.htc.home.personalize;

import android.view.View;
import android.widget.AdapterView;

class PersonalizeMainItemClickListener implements AdapterView.OnItemClickListener {

    final PersonalizeMain main;
    
    PersonalizeMainItemClickListener(PersonalizeMain personalizemain) {
        super();
        main = personalizemain;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(position) {
            case 0:
                main.startWallpaperNoLiveWallpaper();
                break;
            case 1:
                main.startLockScreenWallpaper();
        }
        // Runs for every position, including ones the switch ignores, so any click closes the
        // dialog.
        main.dismissDialog(101);
    }
}
