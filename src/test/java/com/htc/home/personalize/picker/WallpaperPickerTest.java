/*
 * Robolectric tests for the wallpaper picker opened through StandAlonePicker. setUp supplies one
 * built-in wallpaper through a bundle stored in the customization settings provider, and one
 * downloaded wallpaper as three files in ExtraWallpaperResource.WALLPAPER_DIR. Together they give
 * a two-item grid, downloaded first. start launches the picker and waits for loading. The tests
 * then tap items and check the preview launch, the dock-mode broadcast, the message-mode result,
 * deletion of the downloaded files, and DETAILS files whose lines are all "null".
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.WallpaperPreview;
import com.htc.home.personalize.picker.util.ExtraWallpaperResource;
import com.htc.customization.CustomizationSettingsProvider;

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
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Built-in and downloaded wallpapers in the grid, preview, delete, dock and message modes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPickerTest {
    /**
     * The built-in picture in the cache directory; preview and message mode must hand back this
     * path.
     */
    private File mBuiltin;
    /**
     * The downloaded picture "w1"; dock mode and delete act on it.
     */
    private File mDownloaded;

    @Before
    public void setUp() throws Exception {
        // Room on internal storage: the picker refuses to apply or delete below 5 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The built-in wallpaper is declared as nested bundles: launcher, then "extra_wallpapers",
        // then "plenty_set1", then the "image" path.
        mBuiltin = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "builtin.png"));
        Bundle set = new Bundle();
        set.putString("image", mBuiltin.getAbsolutePath());
        Bundle wallpapers = new Bundle();
        wallpapers.putBundle("plenty_set1", set);
        Bundle launcher = new Bundle();
        launcher.putBundle("extra_wallpapers", wallpapers);
        // The launcher bundle is marshalled into a Parcel, and its bytes become the "value" column
        // of the application_Launcher row.
        Parcel parcel = Parcel.obtain();
        launcher.writeToParcel(parcel, 0);
        ContentValues values = new ContentValues();
        values.put("value", parcel.marshall());
        // The provider must be registered before the insert below can reach it.
        Robolectric.setupContentProvider(CustomizationSettingsProvider.class, "customization_settings");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://customization_settings/SettingTable/application_Launcher"), values);

        // A downloaded wallpaper: the picture, its thumbnail and its DETAILS file side by side.
        new File(ExtraWallpaperResource.WALLPAPER_DIR).mkdirs();
        // The picture, a portrait thumbnail and a DETAILS file share the prefix "w1". DETAILS
        // holds six lines, here "id1" on the second and "Sunset" on the sixth, with the rest
        // "null".
        mDownloaded = picture(new File(ExtraWallpaperResource.WALLPAPER_DIR, "w1"));
        picture(new File(ExtraWallpaperResource.WALLPAPER_DIR, "w1THUMBNAIL_PORTRAIT"));
        try (FileWriter details = new FileWriter(new File(ExtraWallpaperResource.WALLPAPER_DIR, "w1DETAILS"))) {
            details.write("null\nid1\nnull\nnull\nnull\nSunset\n");
        }
    }

    /**
     * Writes a 40x60 solid PNG to file and returns the same File, so callers can keep it for later
     * checks.
     */
    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Same wait as ThemePickerTest.openThemePicker, at most 200 rounds of 10 ms, but it returns
     * without asserting, so callers check the count. InterruptedException is wrapped because the
     * method declares no checked exceptions.
     */
    static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(StandAlonePicker.class, intent).setup().get();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            GridView grid = activity.findViewById(R.id.panel_picker_grid);
            if (grid.getAdapter().getCount() > 0 && activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return activity;
    }

    @Test
    public void gridListsDownloadedAndBuiltinWallpapersAndTapOpensPreview() {
        Activity activity = start(new Intent("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER"));
        GridView grid = activity.findViewById(R.id.panel_picker_grid);
        // Two items: w1 and the built-in picture.
        assertEquals(2, grid.getAdapter().getCount());
        // Loading the built-in entry writes a panel copy of its picture under files/wallpaper.
        assertTrue(new File(activity.getFilesDir(), "wallpaper/builtin_panel.png").exists());
        // The count a tablet's two-panel header shows.
        assertEquals("2 in total", ((PickerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getSecondaryText());

        // Position 1 is the built-in item; the downloaded one sits at 0, as the dock test shows.
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(mBuiltin.getAbsolutePath(), preview.getStringExtra(WallpaperPreview.PREVIEW_FILE_PATH));
    }

    @Test
    public void dockModeBroadcastsThePath() {
        // Dock mode comes in as ACTION_SET_WALLPAPER with EXTRA_CALL_FROM "dock_mode". Tapping
        // position 0 then broadcasts the downloaded path and finishes instead of opening a
        // preview.
        Activity activity = start(new Intent(Intent.ACTION_SET_WALLPAPER).putExtra("EXTRA_CALL_FROM", "dock_mode")
                .setClassName(RuntimeEnvironment.getApplication(), "com.htc.home.personalize.picker.WallpaperPicker"));
        ((GridView) activity.findViewById(R.id.panel_picker_grid)).performItemClick(null, 0, 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast recorded is the one the tap sent.
        Intent dock = sent.get(sent.size() - 1);
        assertEquals("com.htc.intent.ACTION_SET_WALLPAPER_DOCKMODE", dock.getAction());
        assertEquals(mDownloaded.getAbsolutePath(), dock.getStringExtra("EXTRA_WALLPAPER_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageModeReturnsThePath() {
        // In message mode, a tap returns the path as RESULT_OK and finishes rather than starting a
        // preview.
        Activity activity = start(new Intent("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER").putExtra("EXTRA_CALL_FROM", "message_mode"));
        ((GridView) activity.findViewById(R.id.panel_picker_grid)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mBuiltin.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("EXTRA_WALLPAPER_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheDownloadedWallpaper() throws Exception {
        Activity activity = start(new Intent("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER"));
        GridView grid = activity.findViewById(R.id.panel_picker_grid);
        // Delete mode lists only the downloaded wallpaper, so the built-in one cannot be selected
        // for deletion.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.footerButtonRight).performClick();
        // Deletion completes asynchronously, so the loop polls until the picture file is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && mDownloaded.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(mDownloaded.exists());
        // The DETAILS file is removed with the picture, while the built-in file stays.
        assertFalse(new File(ExtraWallpaperResource.WALLPAPER_DIR, "w1DETAILS").exists());
        assertTrue(mBuiltin.exists());
    }

    @Test
    public void downloadedWallpaperWithoutNameHasNoLabelAndOneWithIdNullIsKept() throws Exception {
        // A second downloaded wallpaper whose file name and all six DETAILS lines are the text
        // "null".
        File named = picture(new File(ExtraWallpaperResource.WALLPAPER_DIR, "null"));
        File details = new File(ExtraWallpaperResource.WALLPAPER_DIR, "nullDETAILS");
        try (FileWriter writer = new FileWriter(details)) {
            writer.write("null\nnull\nnull\nnull\nnull\nnull\n");
        }
        try {
            Activity activity = start(new Intent("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER"));
            GridView grid = activity.findViewById(R.id.panel_picker_grid);
            // Three items, so an entry whose id line reads "null" still appears in the grid.
            assertEquals(3, grid.getAdapter().getCount());
            assertTrue(named.exists());
            PickerFragment picker = (PickerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
            for (int i = 0; i < picker.getDataManager().getCount(); i++) {
                // No label may be the literal text "null", so a missing name yields no label
                // rather than that word.
                org.junit.Assert.assertNotEquals("null", picker.getDataManager().getItemLabel(activity, i));
            }
        } finally {
            // WALLPAPER_DIR is shared by every test in the class, so the extra files are removed
            // even if an assertion fails.
            named.delete();
            details.delete();
        }
    }
}
