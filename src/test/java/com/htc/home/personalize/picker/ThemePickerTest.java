/*
 * Robolectric tests for the theme picker, opened through StandAlonePicker with the
 * personalize-theme action. setUp writes two JPEG wallpapers into an app-private folder and points
 * the static SYSTEM_RESOURCE_DIR at it, and tearDown puts the captured value back, so the redirect
 * does not outlive a test. openThemePicker waits for the grid to finish loading, and applyTheme
 * then taps a theme, presses apply and answers the dialog. The tests read the result from the
 * wallpaper manager shadow, from a reopened picker's selection, or from the footer button's state.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.util.SystemWallpaperUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme grid, and apply with or without the theme's wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePickerTest {
    /**
     * Read when the test instance is built, before setUp overwrites the static, so tearDown can
     * restore the real folder.
     */
    private final String mSystemResourceDir = SystemWallpaperUtils.SYSTEM_RESOURCE_DIR;

    @Before
    public void setUp() throws Exception {
        // Gives the data directory nonzero block counts, so any free-space check the picker makes
        // finds room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The system wallpapers folder of this host: the themes' wallpapers (arrays.xml) in it.
        File dir = RuntimeEnvironment.getApplication().getDir("system_resource", 0);
        // Redirects the static folder the picker reads from to this directory; because it is
        // static, tearDown must restore it.
        SystemWallpaperUtils.SYSTEM_RESOURCE_DIR = dir.getAbsolutePath() + File.separator;
        // Width 60 is what applyWithWallpaperSetsTheThemesWallpaper checks on the set wallpaper,
        // which ties that wallpaper back to these files.
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff884422);
        // One file per theme, so the grid shows two themes; a test deletes the first file to leave
        // only one.
        for (String name : new String[] {"htc_wallpaper_01.jpg", "htc_wallpaper_02.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    @After
    public void tearDown() {
        SystemWallpaperUtils.SYSTEM_RESOURCE_DIR = mSystemResourceDir;
    }

    /**
     * Builds and resumes the picker, then idles the main looper in at most 200 rounds with a 10 ms
     * sleep each, about 2 s in all, until the grid has items and the loading layout is GONE. The
     * sleeps give background work time to progress. If the loop runs out, the count assertion
     * fails instead of hanging.
     */
    private static Activity openThemePicker(int themes) throws Exception {
        Activity activity = Robolectric.buildActivity(StandAlonePicker.class,
                new Intent("com.htc.personalize.action.PERSONALIZE_THEME")).setup().get();
        GridView grid = activity.findViewById(R.id.panel_picker_grid);
        for (int i = 0; i < 200 && (grid.getAdapter().getCount() == 0
                || activity.findViewById(R.id.loading_layout).getVisibility() != View.GONE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(themes, grid.getAdapter().getCount());
        return activity;
    }

    /**
     * answer is a DialogInterface button constant for the apply dialog, and position is the grid
     * item to pick. After the answer, the same polling budget waits for the activity to finish,
     * and the next started activity must carry the home category.
     */
    private static Activity applyTheme(int answer, int position) throws Exception {
        Activity activity = openThemePicker(2);
        ((GridView) activity.findViewById(R.id.panel_picker_grid)).performItemClick(null, position, position);
        activity.findViewById(R.id.footerButtonRight).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        return activity;
    }

    @Test
    public void applyWithWallpaperSetsTheThemesWallpaper() throws Exception {
        Activity activity = applyTheme(DialogInterface.BUTTON_POSITIVE, 0);
        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // 60 is the width of the bitmaps written in setUp, so the system wallpaper came from theme
        // 0's file.
        assertEquals(60, set.getWidth());
    }

    @Test
    public void applyWithoutWallpaperLeavesTheWallpaper() throws Exception {
        Activity activity = applyTheme(DialogInterface.BUTTON_NEGATIVE, 1);
        // Declining the wallpaper leaves the system wallpaper unset, so the shadow returns null.
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Both themes have theme id 0; the recorded theme is the one marked current on reopening.
        PickerFragment picker = (PickerFragment) openThemePicker(2).getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(1, picker.getPanelSelection());
    }

    @Test
    public void currentThemeIsMarkedWhenAnEarlierThemesWallpaperIsMissing() throws Exception {
        // With the first file deleted, only one theme remains, so the stored current theme, whose
        // uid names the second file, sits at position 0.
        new File(SystemWallpaperUtils.SYSTEM_RESOURCE_DIR, "htc_wallpaper_01.jpg").delete();
        // The uid joins theme id 0 and the wallpaper file name with an underscore.
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "current_theme_uid", "0_htc_wallpaper_02.jpg");
        Activity activity = openThemePicker(1);
        PickerFragment picker = (PickerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((com.htc.home.personalize.picker.datamanager.LocalDataManager) picker.getDataManager())
                .isCurrentUsedItem(activity, 0));
        // With the current theme the only entry, the apply button stays disabled.
        org.junit.Assert.assertFalse(activity.findViewById(R.id.footerButtonRight).isEnabled());
    }
}
