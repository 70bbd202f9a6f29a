/*
 * Blocks use of the app by sending every activity created while these callbacks are registered to
 * a screen whose dialog reports the device as unauthorized, then ending the process. Creating any
 * other activity starts ForbiddenActivity and finishes the creator. Creating ForbiddenActivity
 * shows the dialog. Dismissing the dialog or pressing OK finishes ForbiddenActivity, and its pause
 * kills the process.
 */
package com.htc.home.personalize;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.htc.home.personalize.util.Utilities;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class ForbiddenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_forbidden_activity);
    }

    /**
     * Each creation or pause is checked by type, so ForbiddenActivity is never redirected to
     * itself.
     */
    public final static class ForbiddenActivityLifecycleCallbacks extends PersonalizeApplication.ActivityLifecycleCallbackAdapter {
        private final void showDialog(Activity activity) {
            ForbiddenDialogBuilder.create(activity).show();
        }

        private final static Intent getIntent(Context context) {
            Intent intent = new Intent(context, ForbiddenActivity.class);
            return intent;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof ForbiddenActivity) {
                showDialog(activity);
            } else {
                Utilities.startActivitySafely(activity, getIntent(activity), true);
                activity.finish();
            }
        }

        /**
         * Pausing ForbiddenActivity, as happens when its dialog finishes it, kills the whole
         * process. Any other paused activity that is not already finishing is finished, so it
         * cannot linger behind the redirect.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof ForbiddenActivity) {
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private final static class ForbiddenDialogBuilder {
        private static final Dialog create(final Activity activity) {
            String title = activity.getString(R.string.unauthorized_device);
            String message = activity.getString(R.string.app_not_compatible);
            String neutralButton = activity.getString(R.string.dialog_button_ok_label);
            Dialog dialog = new HtcAlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    }).setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).create();
            // Touches outside the dialog are ignored, so only the button or a dismiss such as Back
            // closes it, and either path finishes the activity.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
