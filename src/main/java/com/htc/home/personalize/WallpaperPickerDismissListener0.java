/*
 * A dialog button listener that dismisses WallpaperPicker's dialog 0 and then clears the picker's
 * mIsWallpaperSet flag, for any button pressed.
 */
package com.htc.home.personalize;

import android.content.DialogInterface;

class WallpaperPickerDismissListener0
  implements DialogInterface.OnClickListener
{
  final WallpaperPicker wallpaperPicker;

  WallpaperPickerDismissListener0(WallpaperPicker picker)
  {
    this.wallpaperPicker = picker;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.wallpaperPicker.dismissDialog(0);
    this.wallpaperPicker.mIsWallpaperSet = false;
  }
}
