/*
 * Tests SimpleModeEntryActivity in its two roles. Started with ACTION_CREATE_SHORTCUT, it returns
 * a shortcut that points back at itself and then finishes. Started with a plain intent, it turns
 * on configuration mode 1, makes the simple launcher the default home, starts the home screen and
 * finishes. ShadowHomeActivitiesPackageManager lets the test install home activities and read back
 * the default through getHomeActivities.
 */
package com.htc.home.personalize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.htc.home.personalize.picker.DefaultLauncherPickerTest;
import com.htc.home.personalize.host.ShadowHomeActivitiesPackageManager;
import com.htc.home.personalize.util.DefaultLauncherUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The easy mode shortcut, and the switch to the simple launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowHomeActivitiesPackageManager.class)
public class SimpleModeEntryActivityTest {
    @Test
    public void createShortcutReturnsTheEntryShortcut() {
        Activity activity = Robolectric.buildActivity(SimpleModeEntryActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // setup() runs the whole lifecycle, so the result has already been set and the activity
        // has called finish by the time these checks run.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(activity.getString(R.string.home_style_label_easy_mode), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SimpleModeEntryActivity.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entrySwitchesToTheSimpleLauncher() throws Exception {
        // Both homes are installed, so the activity has to pick the simple launcher over the other
        // one.
        DefaultLauncherPickerTest.installHomes(DefaultLauncherUtil.HTC_SENSE, DefaultLauncherUtil.SIMPLE_LAUNCHER);
        // Mode 1 is set to false first, so the true read back afterwards shows that the activity
        // changed it.
        HtcWrapConfiguration.setMode(RuntimeEnvironment.getApplication(), 1, false);
        Activity activity = Robolectric.buildActivity(SimpleModeEntryActivity.class, new Intent()).setup().get();
        // Lets any work posted during setup run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(HtcWrapConfiguration.getMode(activity, 1));
        assertEquals(DefaultLauncherUtil.SIMPLE_LAUNCHER,
                activity.getPackageManager().getHomeActivities(new ArrayList<ResolveInfo>()));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
