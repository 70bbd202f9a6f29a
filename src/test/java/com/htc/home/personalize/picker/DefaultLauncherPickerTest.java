/*
 * Tests the default launcher picker against a package manager holding three home activities, with
 * ShadowHomeActivitiesPackageManager installed through @Config so getHomeActivities reports the
 * preferred one. setUp installs the homes and turns mode 1 of HtcWrapConfiguration off. start
 * opens StandAloneListPicker for the default launcher action and waits until its list is filled.
 * Each test taps one row, then checks the preferred home and mode 1, which the simple launcher
 * turns on and any other launcher turns off.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.htc.home.personalize.host.ShadowHomeActivitiesPackageManager;
import com.htc.home.personalize.util.DefaultLauncherUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home apps of this host's package manager, one made preferred, easy mode entered or left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowHomeActivitiesPackageManager.class)
public class DefaultLauncherPickerTest {
    /**
     * A third-party launcher besides the two that DefaultLauncherUtil names.
     */
    static final ComponentName OTHER_HOME = new ComponentName("com.example.home", "com.example.home.Home");

    /** Puts home activities into the host's package manager, as installed launchers. */
    public static void installHomes(ComponentName... homes) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ComponentName home : homes) {
            shadowOf(pm).addActivityIfNotPresent(home);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            // MAIN with HOME and DEFAULT is the filter a launcher needs for a home activity query
            // to return it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(pm).addIntentFilterForActivity(home, filter);
        }
    }

    @Before
    public void setUp() throws Exception {
        installHomes(DefaultLauncherUtil.HTC_SENSE, DefaultLauncherUtil.SIMPLE_LAUNCHER, OTHER_HOME);
        // Starts with mode 1 off, so the simple launcher test sees it switch on.
        HtcWrapConfiguration.setMode(RuntimeEnvironment.getApplication(), 1, false);
    }

    private static ListView start() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(StandAloneListPicker.class,
                new Intent("com.htc.intent.ACTION_PERSONALIZE_DEFAULT_LAUNCHER")).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Up to 200 rounds of 10 ms, idling the main looper each time so results posted back to it
        // fill the list.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs anything posted after the first rows arrived.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static ComponentName preferredHome() {
        // Only the returned component matters; the list the call fills is discarded.
        return RuntimeEnvironment.getApplication().getPackageManager().getHomeActivities(new ArrayList<ResolveInfo>());
    }

    @Test
    public void listsHomeAppsAndMakesTheTappedOnePreferred() throws Exception {
        ListView list = start();
        assertEquals(3, list.getAdapter().getCount());
        // Rows follow the order the homes were installed, so position 2 is OTHER_HOME.
        list.performItemClick(null, 2, 2);
        assertEquals(OTHER_HOME, preferredHome());
        assertFalse(HtcWrapConfiguration.getMode(RuntimeEnvironment.getApplication(), 1));
    }

    @Test
    public void simpleLauncherEntersEasyMode() throws Exception {
        ListView list = start();
        list.performItemClick(null, 1, 1);
        assertEquals(DefaultLauncherUtil.SIMPLE_LAUNCHER, preferredHome());
        assertTrue(HtcWrapConfiguration.getMode(RuntimeEnvironment.getApplication(), 1));
    }

    @Test
    public void anotherLauncherLeavesEasyMode() throws Exception {
        // Mode 1 is turned on first so that tapping row 0, the HTC_SENSE home, can be seen to turn
        // it off.
        HtcWrapConfiguration.setMode(RuntimeEnvironment.getApplication(), 1, true);
        ListView list = start();
        list.performItemClick(null, 0, 0);
        assertEquals(DefaultLauncherUtil.HTC_SENSE, preferredHome());
        assertFalse(HtcWrapConfiguration.getMode(RuntimeEnvironment.getApplication(), 1));
    }
}
