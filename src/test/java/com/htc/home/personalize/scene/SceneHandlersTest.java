/*
 * Robolectric tests for scene broadcasts handled by SceneCustomizeService and for finished
 * builder-scene preview downloads. setUp resets the shared scene manager and registers the scene
 * and launcher providers, so each test starts from fresh data. deliverToService sends a broadcast,
 * takes the service the receiver started, and runs onHandleIntent on the test thread. The download
 * tests instead fill in a download row and call BuilderSceneDownloadReceiver directly, then wait
 * until the downloaded file is gone. Assertions then read preview files, preferences and posted
 * notifications.
 */
package com.htc.home.personalize.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Downloads;

import com.android.providers.downloads.DownloadProvider;
import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.BuilderSceneDatabase;
import com.htc.home.personalize.SceneProvider.DefaultBottomApps;
import com.htc.home.personalize.SceneProvider.OlderSceneHandlersTest;
import com.htc.home.personalize.SceneProvider.SceneProvider;
import com.htc.home.personalize.SceneProvider.SceneServiceTest;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The scene customization handlers and the builder scene download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneHandlersTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // SceneManager keeps state between tests, so it is reset before the providers are
        // registered.
        SceneServiceTest.resetSceneManager();
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
    }

    /** Runs the SceneCustomizeService that the broadcast's receiver starts. */
    private void deliverToService(Intent broadcast) {
        mApp.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // Checking the started service's class makes a broadcast routed elsewhere fail here rather
        // than later.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(SceneCustomizeService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly, so its effects are visible as soon as this returns.
        Robolectric.buildService(SceneCustomizeService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * Writes a size by size solid green PNG at path; it is used for scene previews and for
     * downloaded pictures.
     */
    private static void writePng(String path, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void customizationChangeSavesTheDefaultBottomApps() {
        deliverToService(new Intent("android.htc.intent.action.CUSTOMIZATION_CHANGE"));

        // CUSTOMIZATION_CHANGE must leave the flag recording that the default bottom-bar apps were
        // saved.
        assertTrue(DefaultBottomApps.getIsSaveBottomBarApps(mApp));
    }

    @Test
    public void fotaUpgradeRedrawsTheScenePreviews() throws Exception {
        int sceneId = OlderSceneHandlersTest.addCurrentScene(mApp, "Work");
        String preview = ScenePickerAdapter.getSceneFileName(true, sceneId);
        // A 40-pixel preview that the upgrade handler is expected to redraw at picker_item_width.
        writePng(preview, 40);

        deliverToService(new Intent(SceneDefines.ACTION_CUSTOMIZATION_SCENE_GB2ICS)
                .putExtra("com.htc.CUSTOMIZED_REASON", SceneDefines.FOTA_UPGRADE));

        Bitmap redrawn = BitmapFactory.decodeFile(preview);
        assertEquals((int) mApp.getResources().getDimension(R.dimen.picker_item_width), redrawn.getWidth());
        // The default is true, so reading false shows the handler cleared the redraw flag; the key
        // is spelled as stored.
        assertFalse(mApp.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE)
                .getBoolean("NeedRedrawScenePreivewImage", true));
    }

    /** Adds a builder scene with its preview URLs; returns the scene's id. */
    private int addBuilderScene(String guid, String portraitUrl, String landscapeUrl) {
        ContentValues row = new ContentValues();
        row.put("scene_name", "Builder");
        row.put("scene_type", "BUILDER_SCENE");
        row.put("online_scene_id", guid);
        int sceneId = Integer.parseInt(mApp.getContentResolver()
                .insert(com.htc.home.personalize.SceneProvider.Scene.CONTENT_URI, row).getLastPathSegment());
        BuilderSceneInfo info = new BuilderSceneInfo();
        info.id = guid;
        info.portraitPreviewImageUrl = portraitUrl;
        info.landscapePreviewImageUrl = landscapeUrl;
        BuilderSceneDatabase.getInstance(mApp).insertBuilderSceneInfo(info);
        return sceneId;
    }

    /** Completes the download of a preview picture named fileName for the scene guid; returns its bytes. */
    private byte[] completePreviewDownload(String guid, String fileName) throws Exception {
        File downloaded = new File(mApp.getCacheDir(), fileName);
        writePng(downloaded.getPath(), 8);
        byte[] image = Files.readAllBytes(downloaded.toPath());
        // Registering DownloadProvider lets the Downloads.Impl content URI resolve for the insert
        // and update below.
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadProvider.AUTHORITY);
        ContentValues download = new ContentValues();
        download.put("mimetype", "image/png");
        download.put("title", "Builder");
        Uri uri = mApp.getContentResolver().insert(Downloads.Impl.CONTENT_URI, download);
        ContentValues data = new ContentValues();
        data.put("_data", downloaded.getPath());
        mApp.getContentResolver().update(uri, data, null, null);

        // Robolectric does not deliver a broadcast with data to a manifest receiver.
        new BuilderSceneDownloadReceiver().onReceive(mApp, new Intent(Downloads.Impl.ACTION_DOWNLOAD_COMPLETED, uri)
                .putExtra("notificationextras", guid));
        TestScreens.waitFor(() -> !downloaded.exists());
        return image;
    }

    @Test
    public void downloadedBuilderScenePreviewIsCopiedAndNotified() throws Exception {
        int sceneId = addBuilderScene("guid-7", "http://127.0.0.1/scenes/port_preview.png",
                "http://127.0.0.1/scenes/land_preview.png");
        // The scene is fetched before the download so its preview paths are known.
        Scene scene = SceneManager.getInstance(mApp).getSceneById(sceneId);

        byte[] image = completePreviewDownload("guid-7", "port_preview.png");

        // Byte equality shows the file named after the portrait URL was copied unchanged to the
        // portrait preview path.
        assertTrue(java.util.Arrays.equals(image, Files.readAllBytes(new File(scene.getPreviewPathPort()).toPath())));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is tagged with the guid and numbered with the scene id. Its content
        // intent opens ScenePicker carrying the guid.
        Notification notification = shadowOf(nm).getNotification("guid-7", sceneId);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScenePicker.class.getName(), open.getComponent().getClassName());
        assertEquals("guid-7", open.getStringExtra(SceneDefines.EXTRA_BUILDER_SCENE_GUID));
    }

    @Test
    public void builderScenePreviewWithoutExtensionIsCopiedToItsOwnOrientationOnly() throws Exception {
        // The portrait URL has no extension, and its name ends the landscape one.
        int sceneId = addBuilderScene("guid-8", "http://127.0.0.1/scenes/preview",
                "http://127.0.0.1/scenes/land_preview.png");
        Scene scene = SceneManager.getInstance(mApp).getSceneById(sceneId);

        // land_preview.png ends with "preview", the portrait URL's last segment, yet only the
        // landscape path may receive it.
        byte[] image = completePreviewDownload("guid-8", "land_preview.png");

        assertTrue(java.util.Arrays.equals(image, Files.readAllBytes(new File(scene.getPreviewPathLand()).toPath())));
        assertFalse(new File(scene.getPreviewPathPort()).exists());
    }
}
