/*
 * Headless entry point for simple mode. A shortcut-creation request returns a shortcut that points
 * back here. Any other launch switches to simple mode if needed, opens the home screen and
 * finishes.
 */
package com.htc.home.personalize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SimpleModeUtil;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class SimpleModeEntryActivity extends Activity {
    private static final String LOG_TAG = Logger.getLogTag(SimpleModeEntryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        Logger.d(LOG_TAG, "onCreate, intent: %s", i);
        if (i != null && Intent.ACTION_CREATE_SHORTCUT.equals(i.getAction())) {
            createShortcutAndFinish();
        } else {
            // The switch waits until the main looper's queue is idle. Returning false removes the
            // handler, so it runs only once.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    enterSimpleMode();
                    launchHomeAndFinish();
                    return false;
                }
            });
        }
    }

    /**
     * The result extras carry a name, an icon and a launch intent for this activity, so tapping
     * the shortcut comes back through the non-shortcut branch.
     */
    private void createShortcutAndFinish() {
        Intent shortcut = new Intent();

        // shortcut name
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.home_style_label_easy_mode));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_launcher_easy_mode));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, SimpleModeEntryActivity.class));

        setResult(RESULT_OK, shortcut);
        finish();
    }

    private void enterSimpleMode() {
        boolean bSimpleMode = false;
        // If the mode query throws, bSimpleMode stays false and the switch still runs.
        try {
            bSimpleMode = HtcWrapConfiguration.getMode(getApplicationContext(), 1);
        } catch (HDKLib0Util.HDKException e1) {
            e1.printStackTrace();
        }
        Logger.d(LOG_TAG, "enterSimpleMode: SimpleMode? %b", bSimpleMode);
        if (!bSimpleMode) {
            SimpleModeUtil.enterSimpleMode(getApplicationContext());
            SimpleModeUtil.setSimpleModeEnabled(getApplicationContext(), true);
        }

    }

    private void launchHomeAndFinish() {
        Logger.d(LOG_TAG, "launchHomeAndFinish");
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // A failure to start home is only logged, and the activity finishes either way.
        try {
            startActivity(home);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
