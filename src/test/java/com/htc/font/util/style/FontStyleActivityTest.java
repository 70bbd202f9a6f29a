/*
 * Tests the font picker screen end to end under Robolectric and holds helpers for the other font
 * tests. installFontPackage puts a font APK into the shadow package manager, and runStartedService
 * runs the FontStyleIntentService start the app queued. One test lists fonts, taps one, checks the
 * flip-font property, reopens the screen to see the checked row, and opens the theme picker from
 * the menu. The other shows that the current theme's font is listed only while it is applied.
 */
package com.htc.font.util.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.htc.font.util.R;
import com.htc.font.util.helper.Utilities;
import com.htc.themepicker.CurrentThemeProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontStyleActivityTest {
    public static final String FONT_PACKAGE = "com.monotype.android.font.testsans";
    /** The flip-font value of the package's style, named by its XML file. */
    public static final String FONT_HASH_CODE = Integer.toString(Math.abs("TestSans.xml".hashCode()) + 1);

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Makes AsyncTask work run at once on the calling thread, so the font list is filled
        // before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HtcFontStyleManager.setReloadFontStyle(true);
    }

    /**
     * Installs a font package as the host would: an APK whose assets hold xml/TestSans.xml and
     * fonts/TestSans.ttf (a font file of this machine), its resources loaded from that APK.
     */
    public static void installFontPackage(File dir) throws Exception {
        File apk = new File(dir, "font.apk");
        // Try-with-resources closes the zip before the package manager reads it, so the APK is
        // complete.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/xml/TestSans.xml"));
            zip.write(("<font displayname=\"Test Sans\"><sans><file><filename>TestSans.ttf</filename>"
                    + "<droidname>DroidSans.ttf</droidname></file></sans></font>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("assets/fonts/TestSans.ttf"));
            // The font bytes are copied from Roboto-Regular.ttf under the host's system root, so
            // that file must exist where Robolectric puts its framework.
            zip.write(Files.readAllBytes(new File(Environment.getRootDirectory(), "fonts/Roboto-Regular.ttf").toPath()));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = FONT_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = FONT_PACKAGE;
        // sourceDir points at the APK just written, making it the package's code path.
        info.applicationInfo.sourceDir = apk.getPath();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // The APK is added as an asset path of the package's resources, so assets/xml and
        // assets/fonts can be read through getResourcesForApplication.
        pm.getResourcesForApplication(FONT_PACKAGE).getAssets().addAssetPath(apk.getPath());
    }

    /** Runs the FontStyleIntentService for the intent the app started last. */
    public static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs onHandleIntent on this thread, so the service's property writes are
        // done when the call returns.
        Robolectric.buildIntentService(FontStyleIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void listsInstalledFontsAndAppliesTheTappedOne() throws Exception {
        installFontPackage(mTemp.getRoot());
        Intent intent = new Intent("com.htc.font.util.intent.ACTION_FONT_STYLE");
        Context app = RuntimeEnvironment.getApplication();
        // Checks that the manifest maps the font style action to FontStyleActivity before building
        // the activity from the same intent.
        String activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(FontStyleActivity.class.getName(), activity);

        ActivityController<FontStyleActivity> controller = Robolectric.buildActivity(FontStyleActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ListView list = controller.get().findViewById(R.id.list);
        // The ListView has no children until its rows are laid out, and titleAt and checkedAt read
        // those children.
        shadowOf(list).populateItems();
        assertEquals("Default", titleAt(list, 0));
        assertEquals("Test Sans", titleAt(list, 1));
        // No font has been applied yet, so the Default row at position 0 is checked.
        assertTrue(checkedAt(list, 0));

        // Tapping position 1, the test font, queues the apply service run on the next line.
        list.performItemClick(list.getChildAt(1), 1, 1);
        runStartedService();
        assertEquals(FONT_HASH_CODE, SystemProperties.get("persist.sys.flipfont_hashcode"));

        // Pausing and resuming rebuilds the list, which now shows position 1 checked.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        shadowOf(list).populateItems();
        assertTrue(checkedAt(list, 1));

        shadowOf(controller.get()).clickMenuItem(R.id.action_more);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.htc.themepicker.ACTION_PICK_THEME", picker.getAction());
        assertEquals("font", picker.getStringExtra("type"));
    }

    /**
     * The current theme (the theme picker's provider and the theme folder in settings) has a
     * Font.apk; its font shows in the list only while it is the applied font.
     */
    @Test
    public void currentThemeFontIsListedWhileApplied() throws Exception {
        installFontPackage(mTemp.getRoot());
        File theme = mTemp.newFolder("theme");
        File assets = new File(theme, "assets");
        new File(assets, "xml").mkdirs();
        new File(assets, "fonts").mkdirs();
        Files.write(new File(theme, "AndroidManifest.xml").toPath(),
                "<manifest package=\"com.htc.theme.font.blue\"/>".getBytes("UTF-8"));
        Files.write(new File(assets, "xml/ThemeSans.xml").toPath(), ("<font displayname=\"Theme Sans\"><sans><file>"
                + "<filename>ThemeSans.ttf</filename><droidname>DroidSans.ttf</droidname></file></sans></font>").getBytes("UTF-8"));
        Files.copy(new File(Environment.getRootDirectory(), "fonts/Roboto-Regular.ttf").toPath(), new File(assets, "fonts/ThemeSans.ttf").toPath());
        // Builds the theme's Font.apk with the aapt tool, which must be on the PATH. An exit
        // status other than 0 fails here instead of in later lookups.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", theme + "/AndroidManifest.xml", "-A", assets.getPath(),
                "-F", theme + "/Font.apk").inheritIO().start().waitFor());
        Context app = RuntimeEnvironment.getApplication();
        // The theme folder is found through this settings key, and Font.apk is looked for inside
        // it.
        Settings.System.putString(app.getContentResolver(), "htc_current_theme", theme.getPath());
        Robolectric.setupContentProvider(CurrentThemeProvider.class, Utilities.CURRENT_THEME_AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(Utilities.COLUMN_NAME_FONT_THEME_ID, "blue");
        values.put(Utilities.COLUMN_NAME_FONT_TITLE, "Blue");
        // The provider row gives the theme id and the title Blue, which later prefixes the font's
        // row title.
        app.getContentResolver().update(Utilities.CURRENT_THEME_CONTENT_URI, values, null, null);

        ActivityController<FontStyleActivity> controller = Robolectric.buildActivity(FontStyleActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ListView list = controller.get().findViewById(R.id.list);
        // Two rows, Default and Test Sans: the theme's font is left out while another font is
        // applied.
        assertEquals(2, list.getAdapter().getCount());

        // Applies the current theme's font through its special hash code; the started service runs
        // next.
        HtcFontStyleManager.applyFontStyle(app, FontStyleIntentService.CURRENT_THEME_FONT_HASH_CODE, false);
        runStartedService();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        // The row title joins the provider's theme title and the font's displayname: Blue - Theme
        // Sans.
        assertEquals("Blue - Theme Sans", titleAt(list, 2));
        assertTrue(checkedAt(list, 2));
    }

    private static String titleAt(ListView list, int position) {
        // The text1 view is a ViewGroup whose first child is the TextView, so a change to the row
        // layout breaks these casts.
        return ((TextView) ((android.view.ViewGroup) list.getChildAt(position).findViewById(android.R.id.text1)).getChildAt(0)).getText().toString();
    }

    private static boolean checkedAt(ListView list, int position) {
        // The checkbox id holds a RadioButton in each row.
        return ((RadioButton) list.getChildAt(position).findViewById(android.R.id.checkbox)).isChecked();
    }
}
