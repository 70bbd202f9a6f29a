/*
 * Shows a dialog warning that internal storage is low, and checks free space against a 5120 KB
 * threshold. The positive button opens the activity named by LOW_MEMORY_WIZARD_PACKAGE and
 * LOW_MEMORY_WIZARD_MAIN_CLASS by explicit component. When isFinish is true, the host activity is
 * finished after the positive button, the negative button or the back key, so the screen behind
 * the dialog does not stay open.
 */
package com.htc.home.personalize.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.util.ContentUtils;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class StorageFullDialogUtil {
    /**
     * 5 * 1024 = 5120 KB; free space at or below this counts as under the threshold.
     */
    public static final int STORAGE_MINI_THRESHOLD_IN_KB = 5 * 1024;
    public static final String LOW_MEMORY_WIZARD_PACKAGE = "com.htc.lmw";
    public static final String LOW_MEMORY_WIZARD_MAIN_CLASS = "com.htc.lmw.MainActivity";

    public static void showStorageLowDialog(final Activity activity, final boolean isFinish) {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_storage_low_title);
        builder.setMessage(R.string.dialog_low_internal_storage_view_text);
        builder.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(LOW_MEMORY_WIZARD_PACKAGE, LOW_MEMORY_WIZARD_MAIN_CLASS);
                intent.setComponent(componentName);
                // Explicit component start; if no such activity is installed, startActivity throws
                // ActivityNotFoundException.
                activity.startActivity(intent);
                if (isFinish) {
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFinish) {
                    activity.finish();
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent keyEvent) {
                // Back is consumed only when isFinish is true, and the key action is not checked,
                // so this branch runs for each back key event delivered. Other keys, or back with
                // isFinish false, return false and get the dialog's default handling.
                if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode() && isFinish) {
                    activity.finish();
                    return true;
                } else
                    return false;
            }
        });

        HtcAlertDialog d = builder.create();
        // Outside touches do not dismiss the dialog, so leaving it goes through a button or a key.
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    public static boolean isUnderStorageThreshold() {
        // Uses ContentUtils.getAvailableKbSpace(true); equality counts as under, so exactly 5120
        // KB free returns true.
        return (ContentUtils.getAvailableKbSpace(true) <= STORAGE_MINI_THRESHOLD_IN_KB);
    }

}
