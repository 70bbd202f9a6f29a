/*
 * Checks SkinDatabase's status rows and how SkinCustomizeService treats installed skins after an
 * upgrade, using Robolectric's shadow package manager as the device. setUp clears the database
 * singleton so each test gets a fresh instance. installSkin registers a package whose metadata
 * carries a version string, and installed asks the package manager whether it is still there. The
 * upgrade tests start the service, poll from the test thread because its work finishes elsewhere,
 * then release the shadow's queued uninstall callbacks before asserting on both the database and
 * the package manager.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.htc.util.skin.HtcSkinUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinCustomizeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SkinDatabase db;

    @Before
    public void setUp() {
        // a new process for each test, as the database singleton lives in one
        ReflectionHelpers.setStaticField(SkinDatabase.class, "mInstance", null);
        db = SkinDatabase.getInstance(app);
    }

    /**
     * The version goes into application metadata under HtcSkinUtil.SENSE_VERSION, the key the
     * service compares to decide which skins to remove.
     */
    private void installSkin(String pkg, String senseVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(HtcSkinUtil.SENSE_VERSION, senseVersion);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private boolean installed(String pkg) {
        try {
            return app.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Test
    public void upgradeUninstallsTheSkinsMadeForAnotherSenseVersion() throws Exception {
        // "0" is the version the tests treat as fitting this device; "5.0" is one the service must
        // remove.
        installSkin("com.example.skin.fits", "0");
        installSkin("com.example.skin.old", "5.0");
        db.InsertNewItem("fits");
        db.InsertNewItem("old");
        // Both rows get status 2 with a package name, linking each database item to its installed
        // package.
        db.SetDownloadStatus("fits", 2, "com.example.skin.fits", "Fits", "1");
        db.SetDownloadStatus("old", 2, "com.example.skin.old", "Old", "1");

        app.sendBroadcast(new Intent("android.htc.intent.action.CUSTOMIZATION_CHANGE")
                .putExtra("com.htc.CUSTOMIZED_REASON", "com.htc.FOTA_UPGRADE"));
        // Runs the broadcast's receivers, one of which starts SkinCustomizeService with an intent
        // the test collects next.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started;
        // Skips any other started service intents until it reaches the one naming
        // SkinCustomizeService.
        while (!SkinCustomizeService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
            assertNotNull(started);
        }
        // Robolectric records started services without running them, so the test builds the
        // service from the captured intent.
        Robolectric.buildService(SkinCustomizeService.class, started).create().startCommand(0, 1);
        // Polls for up to 250 × 20 ms = 5 s for the old skin's row to drop to 0.
        for (int i = 0; i < 250 && db.GetDownloadStatus("old") != 0; i++) {
            Thread.sleep(20);
        }
        // The shadow holds uninstall results until this call, so the package is removed only here.
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();

        assertEquals(0, db.GetDownloadStatus("old"));
        assertFalse(installed("com.example.skin.old"));
        assertEquals(2, db.GetDownloadStatus("fits"));
        assertTrue(installed("com.example.skin.fits"));
    }

    @Test
    public void statusRecordsStartFromTheInstalledPackagesAndKeepTheirRows() {
        // -1 is the answer for an id with no row, and SetDownloadStatus does not create one.
        assertEquals(-1, db.GetDownloadStatus("unknown"));
        db.SetDownloadStatus("unknown", 1, "", "Unknown", "1");
        assertEquals("only listed items get a row", -1, db.GetDownloadStatus("unknown"));

        db.InsertNewItem("new");
        assertEquals(0, db.GetDownloadStatus("new"));
        db.SetDownloadStatus("new", 1, "", "New", "1");
        // InsertNewItem on an existing id keeps its row and status rather than resetting it to 0.
        db.InsertNewItem("new");
        assertEquals("listing again keeps the status", 1, db.GetDownloadStatus("new"));
        db.SetDownloadStatus("new", 2, "com.example.skin", "New", "1");
        assertEquals("com.example.skin", db.getPackageName("new"));
        assertEquals(2, db.GetDownloadStatusByPackageName("com.example.skin"));
    }

    @Test
    public void upgradeKeepsTheStatusOfASkinThatFailsToUninstall() throws Exception {
        installSkin("com.example.skin.old", "5.0");
        db.InsertNewItem("old");
        db.SetDownloadStatus("old", 2, "com.example.skin.old", "Old", "1");
        // without DELETE_PACKAGES the host's package manager answers the delete with a failure
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];

        Robolectric.buildService(SkinCustomizeService.class, new Intent(app, SkinCustomizeService.class))
                .create().startCommand(0, 1);
        // pendingDeleteCallbacks is the shadow's static queue of requested deletes; once it has an
        // entry, the service has asked to uninstall.
        java.util.Map<?, ?> pending = ReflectionHelpers.getStaticField(
                org.robolectric.shadows.ShadowPackageManager.class, "pendingDeleteCallbacks");
        for (int i = 0; i < 250 && pending.isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        // Gives the service time to handle the failed delete before checking that status 2 was
        // left alone.
        Thread.sleep(200);

        assertTrue(installed("com.example.skin.old"));
        assertEquals(2, db.GetDownloadStatus("old"));
    }
}
