/*
 * Tests the live wallpaper picker against one live wallpaper registered in the shadow package
 * manager. installLiveWallpaper builds a small real apk with aapt holding an empty wallpaper XML,
 * loads it into its own Resources, and registers a service whose metadata points at that XML, so
 * the picker has a real description resource to read. The test then opens WallpaperLivePicker
 * through StandAlonePicker, waits for its grid, taps the one entry and checks the preview activity
 * it starts.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.GridView;

import com.htc.home.personalize.LiveWallpaperPreview;
import com.htc.home.personalize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpapers this host's package manager holds, and the preview a tap opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveWallpaperPickerTest {
    /**
     * The wallpaper service's component, used both to register it and to check the preview intent.
     */
    public static final ComponentName WAVES = new ComponentName("com.example.live", "com.example.live.Waves");

    /**
     * Installs a live wallpaper app: its service answers WallpaperService and names its wallpaper
     * description, an XML resource of the app's own package (built here with aapt).
     */
    public static void installLiveWallpaper() throws Exception {
        File dir = Files.createTempDirectory("livewallpaper").toFile();
        new File(dir, "res/xml").mkdirs();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.live\"/>");
        Files.writeString(new File(dir, "res/xml/waves.xml").toPath(),
                "<wallpaper xmlns:android=\"http://schemas.android.com/apk/res/android\"/>");
        File apk = new File(dir, "live.apk");
        // Needs aapt on the PATH and the framework resources at the given path; the -I flag lets
        // the android: namespace in the XML resolve.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit means no apk was built, so the test fails here rather than later with a
        // missing resource.
        assertEquals(0, aapt.waitFor());
        // Reached by reflection because this constructor is not part of the SDK's public API.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        assets.addAssetPath(apk.getPath());
        Resources resources = new Resources(assets, null, null);

        ServiceInfo service = new ServiceInfo();
        service.packageName = WAVES.getPackageName();
        service.name = WAVES.getClassName();
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = WAVES.getPackageName();
        service.metaData = new Bundle();
        // The metadata holds the resource id of xml/waves, looked up by name in the package the
        // apk declares.
        service.metaData.putInt(WallpaperService.SERVICE_META_DATA, resources.getIdentifier("waves", "xml", WAVES.getPackageName()));
        PackageInfo app = new PackageInfo();
        app.packageName = WAVES.getPackageName();
        // The package and its service share one ApplicationInfo, so both name com.example.live.
        app.applicationInfo = service.applicationInfo;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app);
        pm.addOrUpdateService(service);
        // A query for WallpaperService.SERVICE_INTERFACE is what finds the service as a live
        // wallpaper.
        pm.addIntentFilterForService(WAVES, new IntentFilter(WallpaperService.SERVICE_INTERFACE));
        // Resources requested for com.example.live then come from the built apk, where the
        // metadata id is valid.
        ShadowPackageManager.resources.put(WAVES.getPackageName(), resources);
    }

    @Test
    public void listsHostLiveWallpapersAndTapOpensTheirPreview() throws Exception {
        installLiveWallpaper();
        Activity activity = Robolectric.buildActivity(StandAlonePicker.class,
                new Intent(Intent.ACTION_SET_WALLPAPER).setClassName(RuntimeEnvironment.getApplication(),
                        "com.htc.home.personalize.picker.WallpaperLivePicker")).setup().get();
        GridView grid = activity.findViewById(R.id.panel_picker_grid);
        // Polls for up to 200 rounds of 10 ms, until the grid has entries and the loading layout
        // is gone.
        for (int i = 0; i < 200 && (grid.getAdapter().getCount() == 0
                || activity.findViewById(R.id.loading_layout).getVisibility() != View.GONE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // The preview is started for a result, so it sits in the shadow's started-for-result
        // queue.
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LiveWallpaperPreview.class.getName(), preview.getComponent().getClassName());
        // The preview receives the chosen wallpaper's service intent under
        // "android.live_wallpaper.intent".
        Intent service = preview.getParcelableExtra("android.live_wallpaper.intent");
        assertEquals(WAVES, service.getComponent());
    }
}
