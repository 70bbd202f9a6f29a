/*
 * Tests the font style manager directly: the main screen's font summary, parsing a font XML into
 * families and languages, finding the current style from the flip-font property, falling back to
 * the default on an unknown code, and building the list when the current theme has no Font.apk.
 * setUp installs the shared test font package and requests a reload, so the style list holds
 * Default and Test Sans.
 */
package com.htc.font.util.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.font.util.helper.Utilities;
import com.htc.home.personalize.main.PersonalizeMainActivity;
import com.htc.themepicker.CurrentThemeProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtcFontStyleManagerTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        HtcFontStyleManager.setReloadFontStyle(true);
        FontStyleActivityTest.installFontPackage(mTemp.getRoot());
    }

    @Test
    public void mainScreenFontSummaryShowsTheAppliedFont() {
        // Set before the activity is built, so the summary reads the test font as the applied one.
        SystemProperties.set("persist.sys.flipfont_hashcode", FontStyleActivityTest.FONT_HASH_CODE);

        Activity activity = Robolectric.buildActivity(PersonalizeMainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The summary fills in after posted work. The loop runs up to 100 rounds, each sleeping 50
        // ms of SystemClock time and idling the main looper, and stops as soon as the text shows.
        for (int i = 0; i < 100 && !hasText(decor, "Test Sans"); i++) {
            SystemClock.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(hasText(decor, "Test Sans"));
        assertEquals("Test Sans", HtcFontStyleManager.getCurrentFontTitle(mContext, null));
    }

    /** Whether a row of the screen's list (all rows, laid out) shows the text. */
    private static boolean hasText(View view, String text) {
        if (view instanceof ListView) {
            // Rows of a ListView are laid out before its children are walked, so off-screen
            // summaries are found too.
            shadowOf((ListView) view).populateItems();
        }
        // Only an exact match of a TextView's whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void parsesNameLanguagesAndFilesOfEachFamily() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        // Built with the app's own package and resources, so a displayname that names a string
        // resource, font_style_title here, resolves to that string.
        HtcFontStyleParser parser = new HtcFontStyleParser(mContext, mContext.getPackageName(), mContext.getResources());
        reader.setContentHandler(parser);
        // The sans family has a droidname and the serif family has none. C.ttf sits outside any
        // family, and the languages list mixes cases.
        reader.parse(new InputSource(new StringReader("<font displayname=\"font_style_title\"><languages>EN,Fr</languages>"
                + "<sans><file><filename>A.ttf</filename><droidname>DroidSans.ttf</droidname></file></sans>"
                + "<serif><file><filename>B.ttf</filename></file></serif><file><filename>C.ttf</filename></file></font>")));

        HtcFontStyle style = parser.getParsedData();
        // Fonts is the app's text for the font_style_title resource.
        assertEquals("Fonts", style.getName());
        assertEquals("A.ttf", style.mSansFonts.get(0).getFileName());
        assertEquals("DroidSans.ttf", style.mSansFonts.get(0).getDroidName());
        assertEquals("B.ttf", style.mSerifFonts.get(0).getFileName());
        // One sans font and no monospace fonts: the file outside any family is counted in neither
        // list.
        assertEquals(1, style.mSansFonts.size() + style.mMonospaceFonts.size());
        // Matching ignores case, so FR matches Fr. de is not in the list.
        assertTrue(style.isSelectableLanguage("FR"));
        assertFalse(style.isSelectableLanguage("de"));
    }

    @Test
    public void currentFontIsTheOneOfTheSystemHashCode() {
        SystemProperties.set("persist.sys.flipfont_hashcode", FontStyleActivityTest.FONT_HASH_CODE);
        HtcFontStyleManager.initializeFontStyle(mContext);
        // Index 1 is the test font's position after Default. The argument -1 is what comes back
        // when no style matches, as the unknown code below shows.
        assertEquals(1, HtcFontStyleManager.getCurrentFontStyleIndex(-1));
        assertEquals("Test Sans", HtcFontStyleManager.getCurrentFontTitle(mContext, null));

        SystemProperties.set("persist.sys.flipfont_hashcode", "12345");
        // A reload is requested again before initializing, so the changed property is read anew.
        HtcFontStyleManager.setReloadFontStyle(true);
        HtcFontStyleManager.initializeFontStyle(mContext);
        assertEquals(-1, HtcFontStyleManager.getCurrentFontStyleIndex(-1));
        assertEquals("Default", HtcFontStyleManager.getCurrentFontTitle(mContext, null));
    }

    @Test
    public void unknownHashCodeAppliesTheDefaultFont() {
        SystemProperties.set("persist.sys.flipfont_hashcode", FontStyleActivityTest.FONT_HASH_CODE);
        HtcFontStyleManager.initializeFontStyle(mContext);

        // 12345 names no installed style, so the commit writes the default values to both
        // flip-font properties.
        HtcFontStyleManager.commitFontStyle(mContext, 12345);

        assertEquals(HtcFontStyleManager.DEFAULT_FLIPFONT_STR_VALUE, SystemProperties.get("persist.sys.flipfont_hashcode"));
        assertEquals("default", SystemProperties.get("persist.sys.flipfontpath"));
    }

    /** The current theme's folder holds no Font.apk: the font list is still built, without that theme. */
    @Test
    public void currentThemeWithoutFontApkIsLeftOut() throws Exception {
        // The theme folder is empty, so it has no Font.apk.
        Settings.System.putString(mContext.getContentResolver(), "htc_current_theme", mTemp.newFolder("theme").getPath());
        Robolectric.setupContentProvider(CurrentThemeProvider.class, Utilities.CURRENT_THEME_AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(Utilities.COLUMN_NAME_FONT_THEME_ID, "blue");
        values.put(Utilities.COLUMN_NAME_FONT_TITLE, "Blue");
        mContext.getContentResolver().update(Utilities.CURRENT_THEME_CONTENT_URI, values, null, null);
        SystemProperties.set("persist.sys.flipfont_hashcode", FontStyleActivityTest.FONT_HASH_CODE);

        HtcFontStyleManager.initializeFontStyle(mContext);

        // The list still has the test font at index 1, so the missing theme font neither fails the
        // build nor adds a row.
        assertEquals(1, HtcFontStyleManager.getCurrentFontStyleIndex(-1));
        assertEquals("Test Sans", HtcFontStyleManager.getCurrentFontTitle(mContext, null));
    }
}
