/*
 * Robolectric tests that send broadcasts to the app's receivers and check their lasting effects.
 * Boot completion changes component and package enabled states, and dock launch events store a
 * dock type in the PersonalizeSummary preferences. broadcast idles the main looper after sending,
 * so the receivers have run before any assertion.
 */
package com.htc.home.personalize.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.htc.home.personalize.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootEnablesSimpleModeEntryAndDisablesSimpleLauncherOutsideSimpleMode() {
        // Installs a package under this name so its enabled setting can be changed and read back.
        PackageInfo simpleLauncher = new PackageInfo();
        simpleLauncher.packageName = "com.htc.simplelauncher";
        shadowOf(mApp.getPackageManager()).installPackage(simpleLauncher);

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        PackageManager pm = mApp.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(Utilities.SIMPLE_MODE_ENTRY_COMPONENT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getApplicationEnabledSetting("com.htc.simplelauncher"));
    }

    @Test
    public void dockLaunchEventRecordsOnlyKnownDockTypes() {
        // Sends type 1, then type 5, then no extra. The stored value staying 1 shows that 5 and a
        // missing extra are ignored rather than overwriting it; -1 would mean nothing was stored.
        broadcast(new Intent("com.htc.htcdockscreen.DOCKSCREEN_LAUNCH_EVENT").putExtra("dock_type", 1));
        broadcast(new Intent("com.htc.htcdockscreen.DOCKSCREEN_LAUNCH_EVENT").putExtra("dock_type", 5));
        broadcast(new Intent("com.htc.htcdockscreen.DOCKSCREEN_LAUNCH_EVENT"));

        assertEquals(1, mApp.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getInt("dock_type", -1));
    }
}
