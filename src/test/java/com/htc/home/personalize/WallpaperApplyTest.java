/*
 * Tests three ways of setting a wallpaper. WallpaperPreview decodes a file and sets it as the
 * system wallpaper, which is read back from the shadow WallpaperManager. LiveWallpaperPreview and
 * a broadcast receiver each set a live wallpaper component. Those calls are seen through
 * setComponents, which registers a dynamic proxy as the wallpaper system service and records each
 * component passed to setWallpaperComponent. setUp registers storage figures for the data
 * directory before every test.
 */
package com.htc.home.personalize;

import android.app.Activity;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallpaper preview, live wallpaper preview, SetWallpaperComponent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperApplyTest {
    /** Components the wallpaper service was asked to set. */
    static List<ComponentName> setComponents(Context context) {
        // The list the proxy fills; the caller keeps it to see which components were set.
        List<ComponentName> set = new ArrayList<ComponentName>();
        IWallpaperManager service = (IWallpaperManager) Proxy.newProxyInstance(IWallpaperManager.class.getClassLoader(),
                new Class<?>[] { IWallpaperManager.class }, (proxy, method, args) -> {
                    // Only setWallpaperComponent is recorded, and only its first argument, the
                    // component.
                    if (method.getName().equals("setWallpaperComponent")) {
                        set.add((ComponentName) args[0]);
                    }
                    // Every call gets a neutral answer for its return type: false for boolean, 0
                    // for int and null for anything else.
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                });
        // Registers the proxy under the wallpaper service name, so service lookups made after this
        // point get it.
        ShadowServiceManager.addBinderService(Context.WALLPAPER_SERVICE, IWallpaperManager.class, service);
        // WallpaperManager keeps the service it met first in a static, which outlives one test.
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        // Null means no WallpaperManager globals exist in this process yet, so there is no cached
        // service to replace.
        if (globals != null) {
            ReflectionHelpers.setField(globals, "mService", service);
        }
        return set;
    }

    @Before
    public void setUp() {
        // Gives the data directory 100000 blocks, with all of them free and available, for StatFs
        // queries.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void wallpaperPreviewAppliesTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "w.png");
        // A 30x50 bitmap of one colour, so the width read back can be matched to this file.
        Bitmap bitmap = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00ff00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(WallpaperPreview.PREVIEW_FILE_PATH, file.getAbsolutePath());
        Activity preview = Robolectric.buildActivity(WallpaperPreview.class, intent).setup().get();
        // The right footer button applies the previewed file.
        preview.findViewById(R.id.footerButtonRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        Bitmap set = shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // A width of 30 ties the stored wallpaper to the file written above.
        assertEquals(30, set.getWidth());
    }

    @Test
    public void liveWallpaperPreviewSetsTheComponent() {
        // The proxy is installed before the activity starts, so the activity's calls reach it.
        List<ComponentName> set = setComponents(RuntimeEnvironment.getApplication());
        ComponentName live = new ComponentName("com.example.live", "com.example.live.Waves");
        // The extras carry the live wallpaper service intent with its component, and the label
        // shown in the preview.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.htc.home.personalize.LiveWallpaperPreview")
                .putExtra("android.live_wallpaper.intent", new Intent("android.service.wallpaper.WallpaperService").setComponent(live))
                .putExtra("android.live_wallpaper.label", "Waves");
        Activity preview = Robolectric.buildActivity(LiveWallpaperPreview.class, intent).setup().get();
        // The left footer button is hidden in the live preview.
        assertEquals(View.GONE, preview.findViewById(R.id.footerButtonLeft).getVisibility());
        preview.findViewById(R.id.footerButtonRight).performClick();
        // Exactly one setWallpaperComponent call, made with the component from the extra.
        assertEquals(List.of(live), set);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void setWallpaperComponentReceiverSetsTheExtra() {
        Context context = RuntimeEnvironment.getApplication();
        List<ComponentName> set = setComponents(context);
        // setPackage limits delivery to this app's receivers. The extra uses the short
        // "package/.Class" form, and the assertion below expects the class name joined to the
        // package.
        context.sendBroadcast(new Intent("com.htc.rosie.ACTION_SET_WALLPAPER_COMPONENT").setPackage(context.getPackageName())
                .putExtra("wallpaper_component", "com.example.live/.Waves"));
        // Delivers the queued broadcast to the receiver before the recorded calls are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(new ComponentName("com.example.live", "com.example.live.Waves")), set);
    }
}
