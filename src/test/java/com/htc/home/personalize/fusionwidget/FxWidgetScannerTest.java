/*
 * Checks how FxWidgetScanner keeps the fusion-widget table behind FxWigetProviderMetaData's
 * content URI in step with installed packages. install registers a package in Robolectric's
 * package manager with a receiver that answers the rosie UPDATE_WIDGET action. handle hands the
 * scanner an ACTION_SERVICE intent carrying a command and a package name. rows reads the table
 * back as "provider version label" strings. The tests cover update and remove, repeated discover
 * across a version change, direct inserts through the resolver, and removes with look-alike
 * package names.
 */
package com.htc.home.personalize.fusionwidget;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FxWidgetScannerTest {

    /**
     * Providers show up as the short component name, for example com.example.fusion/.Weather.
     */
    private static final String PKG = "com.example.fusion";
    private static final Uri URI = FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI;

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
    }

    /** Installs the fusion widget package, whose receiver answers UPDATE_WIDGET. */
    private void install(String version) {
        // Its nonLocalizedLabel, Weather, is the label that the table row is expected to carry.
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = PKG;
        receiver.name = PKG + ".Weather";
        receiver.nonLocalizedLabel = "Weather";
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionName = version;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        // Calling install again with another version is how the discover test makes the stored row
        // stale.
        shadowOf(mApp.getPackageManager()).installPackage(pi);
        shadowOf(mApp.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(mApp.getPackageManager()).addIntentFilterForReceiver(new ComponentName(PKG, receiver.name),
                new IntentFilter("com.htc.android.rosie.intent.action.UPDATE_WIDGET"));
    }

    private void handle(String command, String pkg) {
        // Creates a scanner and passes the intent straight to handleIntent, with no service
        // lifecycle around it.
        FxWidgetScanner.create(mApp).handleIntent(new Intent(FxWidgetScanner.ACTION_SERVICE)
                .putExtra(FxWidgetScanner.HOST_ACTION, command).putExtra(FxWidgetScanner.PARAM_PACKAGE, pkg));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // Ordered by _id for a stable order; a column never written prints as null, as pkg_version
        // does in the insert test.
        Cursor c = mResolver.query(URI, new String[] {"provider", "pkg_version", "label"}, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        return rows;
    }

    @Test
    public void updateWritesThePackagesProvidersAndRemoveDropsThem() {
        install("1.0");

        handle(FxWidgetScanner.CMD_UPDATE, PKG);
        assertEquals("[com.example.fusion/.Weather 1.0 Weather]", rows().toString());
        // The update must also send the WIDGET_DISCOVERD broadcast as the first broadcast of the
        // test.
        Intent sent = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("com.htc.android.rosie.host_app.intent.action.WIDGET_DISCOVERD", sent.getAction());

        handle(FxWidgetScanner.CMD_REMOVE, PKG);
        assertEquals("[]", rows().toString());
    }

    @Test
    public void discoverKeepsUpToDateRowsAndReplacesStaleOnes() {
        install("1.0");
        // Discovering twice must not duplicate the row.
        handle(FxWidgetScanner.CMD_DISCOVER, null);
        handle(FxWidgetScanner.CMD_DISCOVER, null);
        assertEquals("[com.example.fusion/.Weather 1.0 Weather]", rows().toString());

        // Version 2.0 makes the stored 1.0 row stale; after discover exactly one row must remain,
        // now reading 2.0.
        install("2.0");
        handle(FxWidgetScanner.CMD_DISCOVER, null);
        assertEquals("[com.example.fusion/.Weather 2.0 Weather]", rows().toString());
    }

    @Test
    public void providerInsertNeedsTheProviderColumn() {
        // Without a provider column the insert must throw SQLException; fail() is reached only if
        // it does not.
        ContentValues values = new ContentValues();
        values.put("label", "Weather");
        try {
            mResolver.insert(URI, values);
            fail();
        } catch (SQLException expected) {
        }
        // With provider set the insert succeeds; an update through the returned row URI changes
        // one row, and pkg_version stays null because it was never given.
        values.put("provider", PKG + "/.Weather");
        Uri row = mResolver.insert(URI, values);
        values.put("label", "Clock");
        assertEquals(1, mResolver.update(row, values, null, null));
        assertEquals("[com.example.fusion/.Weather null Clock]", rows().toString());
        // Deleting through the row URI removes exactly that row.
        assertEquals(1, mResolver.delete(row, null, null));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void removeKeepsTheRowsOfAPackageWhoseNameDiffersOnlyWhereTheRemovedOneHasAnUnderscore() {
        install("1.0");
        handle(FxWidgetScanner.CMD_UPDATE, PKG);

        // A name with an underscore where the installed one has a dot, or one differing only in
        // case, must not match, so the row survives both removes.
        handle(FxWidgetScanner.CMD_REMOVE, "com.example_fusion");
        assertEquals("[com.example.fusion/.Weather 1.0 Weather]", rows().toString());
        handle(FxWidgetScanner.CMD_REMOVE, "com.example.FUSION");
        assertEquals("[com.example.fusion/.Weather 1.0 Weather]", rows().toString());
    }
}
