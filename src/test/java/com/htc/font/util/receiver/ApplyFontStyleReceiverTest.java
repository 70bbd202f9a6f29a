/*
 * Drives the font receiver under Robolectric. A broadcast carrying a font hash code runs the
 * intent service, which sets the flip-font system properties and the current font title. A
 * package-removed broadcast makes the receiver queue a check that puts the default font back. Each
 * test starts with the shared test font package installed and a font reload requested.
 */
package com.htc.font.util.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;

import com.htc.font.util.helper.Utilities;
import com.htc.home.personalize.TestScreens;
import com.htc.font.util.style.FontStyleActivityTest;
import com.htc.font.util.style.FontStyleIntentService;
import com.htc.font.util.style.HtcFontStyleManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplyFontStyleReceiverTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Requests a font reload before the package is installed, so styles held from an earlier
        // test are not reused.
        HtcFontStyleManager.setReloadFontStyle(true);
        FontStyleActivityTest.installFontPackage(mTemp.getRoot());
    }

    /**
     * The hash code goes in as an int, so a non-numeric string throws NumberFormatException here.
     * The intent is limited to this app's package.
     */
    private void applyByBroadcast(String hashCode) {
        mContext.sendBroadcast(new Intent(FontStyleIntentService.ACTION_APPLY_FONT_STYLE)
                .setPackage(mContext.getPackageName())
                .putExtra(FontStyleIntentService.EXTRA_FONT_HASH_CODE, Integer.parseInt(hashCode)));
        // The receiver runs only once the main looper is idled, and only then is its service start
        // queued for runStartedService to pick up.
        ShadowLooper.idleMainLooper();
        FontStyleActivityTest.runStartedService();
    }

    /**
     * The font's files go under /data/data/HTCFonts, which this host lacks: the writes fail and are
     * logged, as the code does. The code then stops at the HTC Configuration field before its
     * FONT_STYLE_CHANGED broadcast, which this host's Configuration lacks.
     */
    @Test
    public void appliesTheFontOfTheBroadcastHashCode() {
        applyByBroadcast(FontStyleActivityTest.FONT_HASH_CODE);

        assertEquals(FontStyleActivityTest.FONT_HASH_CODE, SystemProperties.get("persist.sys.flipfont_hashcode"));
        assertEquals(FontStyleActivityTest.FONT_HASH_CODE, Utilities.getCurrentFontHashcode(mContext));
        assertEquals("Test Sans", Utilities.getCurrentFontTitle(mContext));
        // The path is the font folder name, '#', then the font file name, under
        // /data/data/HTCFonts, even though the file writes there fail on this host.
        assertEquals("/data/data/HTCFonts/fontFolderName_1#fontFileName", SystemProperties.get("persist.sys.flipfontpath"));
    }

    @Test
    public void removedFontPackagePutsTheDefaultFontBack() {
        applyByBroadcast(FontStyleActivityTest.FONT_HASH_CODE);
        // The package is removed before the broadcast, so the service's check finds the applied
        // font gone.
        shadowOf(mContext.getPackageManager()).removePackage(FontStyleActivityTest.FONT_PACKAGE);

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", FontStyleActivityTest.FONT_PACKAGE, null));
        // This host drops the data scheme of a manifest receiver's filter, so the broadcast goes to
        // the receiver that the package manager routes it to, as the system would deliver it.
        assertTrue(TestScreens.routesTo(mContext, removed, ApplyFontStyleReceiver.class));
        new ApplyFontStyleReceiver().onReceive(mContext, removed);
        // peekNextStartedService leaves the intent queued, so runStartedService can still run it.
        // The extra must be the check code, not a real font's hash code.
        assertEquals(FontStyleIntentService.CHECK_CURRENT_FONT_EXIST_HASH_CODE, shadowOf((Application) mContext)
                .peekNextStartedService().getIntExtra(FontStyleIntentService.EXTRA_FONT_HASH_CODE, 0));
        FontStyleActivityTest.runStartedService();

        // After the check, both properties and the title are back at the default values.
        assertEquals(HtcFontStyleManager.DEFAULT_FLIPFONT_STR_VALUE, SystemProperties.get("persist.sys.flipfont_hashcode"));
        assertEquals("default", SystemProperties.get("persist.sys.flipfontpath"));
        assertEquals("Default", Utilities.getCurrentFontTitle(mContext));
    }
}
