/*
 * A dialog button listener that dismisses WallpaperPicker's dialog 1 and then clears the picker's
 * mIsWallpaperSet flag, for any button pressed.
 */
package com.htc.home.personalize;

import android.content.DialogInterface;

class WallpaperPickerDismissListener1
  implements DialogInterface.OnClickListener
{
  final WallpaperPicker wallpaperPicker;

  WallpaperPickerDismissListener1(WallpaperPicker picker)
  {
    this.wallpaperPicker = picker;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.wallpaperPicker.dismissDialog(1);
    this.wallpaperPicker.mIsWallpaperSet = false;
  }
}
