/*
 * Exercises the older scene handlers by sending the broadcasts they take and checking the scene
 * store, files on disk and follow-up broadcasts. Setup resets the scene manager and registers the
 * scene and launcher providers before each test. Helpers create scenes, optionally as the
 * launcher's current workspace, write small PNGs and install a proxy wallpaper service. Two
 * classes are named SceneManager: the package's own one, written fully qualified, creates scenes,
 * and the imported one reads them.
 */
package com.htc.home.personalize.SceneProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.htc.home.personalize.TestScreens;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;
import com.htc.launcher.LauncherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The older scene handlers, each from the broadcast its manifest entry takes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OlderSceneHandlersTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        SceneServiceTest.resetSceneManager();
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
    }

    /** A scene in the store, made the launcher's current workspace. */
    public static int addCurrentScene(Application app, String name) {
        // Deleting first leaves this scene's id as the only entry in current_workspace_id.
        int id = addScene(app, name);
        ContentValues current = new ContentValues();
        current.put("_id", id);
        app.getContentResolver().delete(Uri.parse("content://com.htc.launcher.settings/current_workspace_id"), null, null);
        app.getContentResolver().insert(Uri.parse("content://com.htc.launcher.settings/current_workspace_id"), current);
        return id;
    }

    public static int addScene(Application app, String name) {
        // The scene is created through the package's own manager, then the imported manager is
        // flagged with setSceneUpdate(true) before tests read through it.
        int id = com.htc.home.personalize.SceneProvider.SceneManager.getInstance(app).createNewScene(name);
        SceneManager.getInstance(app).setSceneUpdate(true);
        return id;
    }

    /**
     * Broadcasts with the given action, in send order; an empty list if none.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Idling after sending lets receivers registered on the main looper run before this returns.
     */
    private void deliver(Intent broadcast) {
        mApp.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(String path, int color) throws Exception {
        // A 4x4 image filled with one color; the quality of 100 has no effect on lossless PNG
        // output.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Parent folders are created because preview and wallpaper paths may point into folders
        // that do not yet exist.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The host's wallpaper service: it gives the file as the system wallpaper. */
    private static void serveWallpaper(File file) {
        // getWallpaperWithFeature opens the given file read-only. Any other boolean method returns
        // true only for isWallpaperSupported, int methods return 0, and all others return null.
        IWallpaperManager service = (IWallpaperManager) Proxy.newProxyInstance(IWallpaperManager.class.getClassLoader(),
                new Class<?>[] { IWallpaperManager.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getWallpaperWithFeature")) {
                        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                    return method.getReturnType() == boolean.class ? method.getName().equals("isWallpaperSupported")
                            : method.getReturnType() == int.class ? 0 : null;
                });
        ShadowServiceManager.addBinderService(Context.WALLPAPER_SERVICE, IWallpaperManager.class, service);
        // WallpaperManager may already hold its service in the static sGlobals; that cached
        // reference is replaced too when present.
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        if (globals != null) {
            ReflectionHelpers.setField(globals, "mService", service);
        }
    }

    @Test
    public void changedWallpaperIsSavedForTheCurrentSceneAndItsPreviewDrawn() throws Exception {
        int sceneId = addCurrentScene(mApp, "Work");
        File wallpaper = new File(mApp.getCacheDir(), "system_wallpaper.png");
        writePng(wallpaper.getPath(), Color.BLUE);
        serveWallpaper(wallpaper);
        // A red preview is written at the current scene's preview path before the wallpaper change
        // is sent.
        writePng(SceneManager.getCurrentScenePreviewPath(true), Color.RED);

        deliver(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The wallpaper-changed broadcast must have started the save service; its handler is run
        // directly on the test thread.
        Intent started = shadowOf(mApp).getNextStartedService();
        SaveHomeWallpaperService service = Robolectric.buildService(SaveHomeWallpaperService.class, started).create().get();
        service.onHandleIntent(started);

        Scene scene = SceneManager.getInstance(mApp).getSceneById(sceneId);
        // The blue system wallpaper is saved under the scene's home wallpaper path and also under
        // the path for id -1, and the portrait preview is drawn.
        assertEquals(Scene.getHomeWallpaper(mApp, sceneId), scene.getStaticWallpaperPath());
        assertTrue(new File(scene.getStaticWallpaperPath()).exists());
        assertTrue(new File(Scene.getHomeWallpaper(mApp, -1)).exists());
        assertTrue(new File(scene.getPreviewPathPort()).exists());
        // Exactly one finishCreatePreview broadcast is expected for one wallpaper change.
        assertEquals(1, broadcasts("com.htc.home.personalize.finishCreatePreview").size());
    }

    @Test
    public void sceneChangeIsRebroadcastAsTheSceneList() {
        // Type 3 and id array {4} must come back unchanged in the scene list broadcast.
        deliver(new Intent("com.htc.home.personalize.SceneProvider.ACTION_SCENE_CHANGED")
                .putExtra("scene_changed_type", 3).putExtra("scene_changed_id", new int[] {4}));

        Intent list = broadcasts("com.htc.home.personalize.updateSceneList").get(0);
        assertEquals(3, list.getIntExtra("scene_changed_type", -1));
        assertArrayEquals(new int[] {4}, list.getIntArrayExtra("scene_changed_id"));
    }

    @Test
    public void launcherDataClearedDeletesTheScenesAndTheirFiles() throws Exception {
        int sceneId = addCurrentScene(mApp, "Work");
        SceneManager manager = SceneManager.getInstance(mApp);
        Scene scene = manager.getSceneById(sceneId);
        writePng(scene.getPreviewPathPort(), Color.RED);
        writePng(Scene.getHomeWallpaper(mApp, sceneId), Color.RED);
        // Registering the wallpaper path with the scene lets the clear step find and delete that
        // file.
        manager.updateSceneWallpaper(sceneId, false, null, Scene.getHomeWallpaper(mApp, sceneId));

        // Robolectric does not deliver a broadcast with data to a manifest receiver.
        new UpdateSceneReceiver().onReceive(mApp,
                new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.htc.launcher")));
        // The clearing is waited for instead of assumed done when onReceive returns.
        TestScreens.waitFor(() -> manager.getSceneList().isEmpty());

        assertTrue(manager.getSceneList().isEmpty());
        assertFalse(new File(scene.getPreviewPathPort()).exists());
        assertFalse(new File(Scene.getHomeWallpaper(mApp, sceneId)).exists());
    }

    @Test
    public void downloadedSceneIsAdded() throws Exception {
        deliver(new Intent("com.htc.launcher.scene.ACTION_DOWNLOAD_COMPLETE")
                .putExtra("com.htc.launcher.scene.ONLINE_SCENE_ID", "guid-1")
                .putExtra("com.htc.launcher.scene.LOCALIZED_SCENE_NAME", "Travel"));
        // The saved broadcast marks the end of the download handling, so the test waits for it.
        TestScreens.waitFor(() -> !broadcasts("com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED").isEmpty());

        Intent saved = broadcasts("com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED").get(0);
        // The new scene's id comes from the saved broadcast; -1 is used if the extra is missing.
        Scene scene = SceneManager.getInstance(mApp).getSceneById(
                saved.getIntExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", -1));
        assertEquals("Travel", scene.getName());
        assertEquals("guid-1", scene.getOnlineSceneId());
        assertEquals(com.htc.home.personalize.SceneProvider.SceneManager.SceneType.DOWNLOAD_SCENE, scene.getSceneType());
    }
}
