/*
 * Registers three apps that answer ACTION_SET_WALLPAPER, opens the wallpaper chooser dialog and
 * checks which labels it lists and in what order. It then taps a row and checks the intent started
 * for it and that the dialog has closed. addWallpaperApp gives each app an exported activity and
 * an intent filter, so a package manager query for the set-wallpaper action finds it.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ListView;

import com.htc.home.personalize.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseWallpaperDialogFragmentTest {

    private static void addWallpaperApp(ShadowPackageManager pm, String pkg, String cls, String label) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = cls;
        // nonLocalizedLabel gives the activity its label without any resources in a package.
        info.nonLocalizedLabel = label;
        info.exported = true;
        ComponentName component = new ComponentName(pkg, cls);
        pm.addOrUpdateActivity(info);
        // Without this filter the activity exists but no query for ACTION_SET_WALLPAPER returns
        // it.
        pm.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_SET_WALLPAPER));
    }

    @Test
    public void listsSetWallpaperAppsInOrderAndStartsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        addWallpaperApp(pm, "com.example.gallery", "com.example.gallery.SetWallpaper", "Gallery");
        // The live picker is registered like the others, so its absence from the list shows the
        // dialog filters it out.
        addWallpaperApp(pm, "com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity", "Live");
        addWallpaperApp(pm, "com.htc.album", "com.htc.album.PickWallpaper", "Album");

        ChooseWallpaperDialogFragment.newInstance().show(activity.getFragmentManager(), "chooser");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = TestScreens.find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TestScreens.texts(list.getAdapter().getView(i, null, list), labels);
        }
        // The app's own pickers first, then the album's before other apps; Android's live wallpaper
        // picker is filtered out.
        assertEquals(List.of("Wallpaper", "Live wallpapers", "Album", "Gallery"), labels);

        // Position 3 is the fourth label, "Gallery", after the two built-in pickers and "Album".
        list.performItemClick(null, 3, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.gallery", "com.example.gallery.SetWallpaper"), started.getComponent());
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
        // The started intent carries launch_from "personalize" besides the chosen component and
        // action.
        assertEquals("personalize", started.getStringExtra("launch_from"));
        // Lets the dismissal posted by the click run before checking that the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
