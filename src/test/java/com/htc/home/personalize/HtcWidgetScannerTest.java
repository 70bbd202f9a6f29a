/*
 * Drives the widget scanner end to end. Each broadcast is first checked to be routed by the
 * manifest to the receiver. The receiver is then called directly, and the service it starts is
 * built and its handler run on the test thread. Results are read back from the scanner's content
 * URI, shared preferences and the broadcasts the app sent. Setup registers the launcher provider
 * and installs a launcher package with a fixed uid. The plug-in is installed with a chosen uid and
 * resources from a built APK, so tests can vary whether it shares the launcher's uid. The nested
 * classes are the plug-in's widget items.
 */
package com.htc.home.personalize;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.launcher.LauncherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtcWidgetScannerTest {

    /**
     * Uid shared by the launcher package and, in most tests, the plug-in; package events for other
     * uids are ignored.
     */
    private static final int LAUNCHER_UID = 10050;
    private static final String PLUGIN = "com.example.widgetplugin";

    /** A widget item of the plug-in package (named in its home_widget_plugins). */
    public static class Clock implements WidgetItemInterface {
        public String getName() { return getClass().getSimpleName(); }
        public int getTextResource() { return 1; }
        public int getIconResource() { return 2; }
        public WidgetItemProperties getExtraProperties() { return new WidgetItemProperties(3, 1); }
        public WidgetViewInterface createWidgetView() {
            return new WidgetViewInterface() {
                // The scanned rows record this span as span_x 4 for Clock and Torch, but null for
                // the Tools group, which inherits it.
                public int getSpanX() { return 4; }
                public int getSpanY() { return 2; }
                public int getLayoutResource() { return 5; }
            };
        }
    }

    /**
     * Torch appears as the sub item of Tools; its row carries parent_id 1102, the _id of the Tools
     * row.
     */
    public static class Torch extends Clock {
    }

    /** A group of the plug-in package, with one sub item. */
    public static class Tools extends Clock implements WidgetGroupItemInterface {
        /**
         * A new sub item array and instance is returned on each call.
         */
        public WidgetItemInterface[] listSubItems() { return new WidgetItemInterface[] {new Torch()}; }
    }

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Registered before each test so broadcasts and row queries in that test have a launcher
        // provider to work against.
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        install("com.htc.launcher", LAUNCHER_UID);
    }

    private void install(String name, int uid) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.uid = uid;
        // Both packageName and applicationInfo.uid are set so the package can be looked up by name
        // and its uid compared with the launcher's.
        shadowOf(mApp.getPackageManager()).installPackage(pi);
    }

    /** The plug-in package and its resources (target/widgetplugin.apk, built from src/test/plugin). */
    private void installPlugin(int uid) {
        install(PLUGIN, uid);
        // Resources for PLUGIN are served from the built APK by putting them into the shadow
        // package manager's per-package resources map.
        AssetManager assets = new AssetManager();
        assets.addAssetPath("target/widgetplugin.apk");
        ShadowPackageManager.resources.put(PLUGIN, new Resources(assets, null, null));
    }

    /**
     * Delivers a broadcast to the receiver the manifest routes it to, as the host would, then runs
     * the service it started.
     */
    private void broadcast(Intent intent) throws Exception {
        // Fails early if the manifest does not route this intent to the scanner, since the
        // receiver below is called directly rather than by broadcast delivery.
        assertTrue(TestScreens.routesTo(mApp, intent, HtcWidgetScanner.class));
        new HtcWidgetScanner().onReceive(mApp, intent);
        // The receiver must have started the scanner service; the intent it used is taken from the
        // queue and passed to both the builder and onHandleIntent.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(HtcWidgetScannerService.class.getName(), started.getComponent().getClassName());
        // Calling onHandleIntent directly makes the scan finish before the caller's assertions
        // run.
        Robolectric.buildService(HtcWidgetScannerService.class, started).create().get().onHandleIntent(started);
    }

    private Intent packageIntent(String action, String pkg, int uid) {
        // Builds a package URI such as "package:com.example.widgetplugin" carrying the package's
        // uid as EXTRA_UID.
        return new Intent(action, Uri.fromParts("package", pkg, null)).putExtra(Intent.EXTRA_UID, uid);
    }

    /**
     * Reads all rows ordered by _id, each turned into its column values joined by single spaces; a
     * null column shows as "null", e.g. "1102 Tools 1 -1 null".
     */
    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<String>();
        Cursor c = mApp.getContentResolver().query(uri, columns, null, null, "_id");
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                row.append(i == 0 ? "" : " ").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /**
     * Actions of every broadcast the app has sent so far, in send order.
     */
    private List<String> sentActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void scanWritesOneRowPerWidgetItemType() throws Exception {
        installPlugin(LAUNCHER_UID);

        broadcast(new Intent(HtcWidgetScanner.ACTION_SCAN_HTC_WIDGET));

        // Ids count up from 1100. The first row has category 0 with null parent and span. Clock
        // and Torch have category 2, and the Tools group has category 1. Top-level items have
        // parent_id -1, while Torch points at 1102.
        assertEquals("[1100 widget name 0 null null, 1101 Clock 2 -1 4, 1102 Tools 1 -1 null, 1103 Torch 2 1102 4]",
                rows(HtcWidgetScannerService.CONTENT_URI, "_id", "widget_name", "item_category", "parent_id", "span_x")
                        .toString());
        // A scan also marks the scanner's preferences as Initialized and broadcasts the done
        // action.
        assertTrue(mApp.getSharedPreferences(HtcWidgetScanner.REFERENCES, Context.MODE_PRIVATE)
                .getBoolean("Initialized", false));
        assertTrue(sentActions().contains(HtcWidgetScanner.ACTION_SCAN_HTC_WIDGET_DONE));
    }

    @Test
    public void packageEventsRescanOnlyPackagesSharingTheLauncherUid() throws Exception {
        // With uid 10060, which differs from the launcher's 10050, an added package writes no rows
        // and sends no widget update.
        installPlugin(10060);
        broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, PLUGIN, 10060));
        assertEquals("[]", rows(HtcWidgetScannerService.CONTENT_URI, "widget_name").toString());
        assertFalse(sentActions().contains("com.htc.launcher.action.htcWidgetUpdate"));

        // Reinstalling replaces the plug-in's uid. ADDED followed by CHANGED still leaves one set
        // of four rows, not eight.
        installPlugin(LAUNCHER_UID);
        broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, PLUGIN, LAUNCHER_UID));
        broadcast(packageIntent(Intent.ACTION_PACKAGE_CHANGED, PLUGIN, LAUNCHER_UID));
        assertEquals("[widget name 0, Clock 2, Tools 1, Torch 2]", rows(HtcWidgetScannerService.CONTENT_URI, "widget_name", "item_category").toString());
        assertTrue(sentActions().contains("com.htc.launcher.action.htcWidgetUpdate"));

        // Removal keeps the rows but sets item_category to 0 on every one of them.
        broadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, PLUGIN, LAUNCHER_UID));
        assertEquals("[widget name 0, Clock 0, Tools 0, Torch 0]", rows(HtcWidgetScannerService.CONTENT_URI, "widget_name", "item_category").toString());
    }

    @Test
    public void updateOnAnEmptyTableNumbersTheRowsAfterTheItemTypeOffset() throws Exception {
        installPlugin(LAUNCHER_UID);

        // The update action on an empty table still numbers rows from 1100, as a full scan does.
        broadcast(new Intent(HtcWidgetScanner.ACTION_UPDATE_HTC_WIDGET));

        assertEquals("[1100 widget name, 1101 Clock, 1102 Tools, 1103 Torch]",
                rows(HtcWidgetScannerService.CONTENT_URI, "_id", "widget_name").toString());
    }
}
