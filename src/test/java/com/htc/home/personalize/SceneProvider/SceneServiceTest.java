/*
 * Tests SceneService end to end in Robolectric. Each test seeds the SceneProvider content provider
 * and the loading status, then sends a broadcast that the manifest routes to a receiver, which
 * starts SceneService. The started service's onHandleIntent is then run on the test thread.
 * Afterwards the test checks provider rows, the loading status, the broadcasts sent and the
 * activities started. One test instead binds the service and calls it through a raw Binder
 * transaction. The two helpers that send and run the service are public static so other test
 * classes can drive the service the same way.
 */
package com.htc.home.personalize.SceneProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.htc.home.personalize.receiver.PackageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The plain platform Application is used in place of any application class the manifest names, so
 * only the components under test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneServiceTest {
    /**
     * The current test's application; setUp assigns it before any test body runs.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The singleton is cleared before the provider is attached, so the provider and the tests
        // below start from a new SceneManager for this application.
        resetSceneManager();
        // Creates SceneProvider and registers it under its authority, so every getContentResolver
        // call in these tests reaches it.
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
    }

    /** SceneManager is a process-wide singleton; each test runs in a new application. */
    public static void resetSceneManager() throws Exception {
        // The field is private and static, so reflection is the only way to clear it.
        Field instance = SceneManager.class.getDeclaredField("mSceneManager");
        instance.setAccessible(true);
        // The first argument is null because the field is static and there is no instance to set
        // it on.
        instance.set(null, null);
    }

    /** Delivers a broadcast to the manifest's receivers and runs the SceneService they start. */
    public static void broadcastAndRunService(Application app, Intent broadcast) {
        // sendBroadcast only queues the intent; nothing reaches a receiver until the main looper
        // runs.
        app.sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast, and the receivers call startService.
        // Robolectric records that start instead of running the service.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(app);
    }

    public static void runStartedService(Application app) {
        // Takes the oldest recorded startService intent. If nothing was started it is null, and
        // the next line fails the test with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SceneService.class.getName(), started.getComponent().getClassName());
        // create() runs the service's onCreate. onHandleIntent is then called directly, so all of
        // its work is done before the caller's assertions rather than on a worker thread.
        SceneService service = Robolectric.buildService(SceneService.class, started).create().get();
        service.onHandleIntent(started);
    }

    /**
     * Returns every broadcast the application has sent since the test began, in send order, that
     * has the given action; intents with a null action are skipped.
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

    private int count(Uri uri) {
        // An unfiltered query over the whole URI; try-with-resources closes the cursor even when
        // the assertion that uses the count fails.
        try (Cursor c = mApp.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Builds the nested customization bundle: module, then "scene_list", then "plenty_set1", then
     * one scene named Main. Its page count is stored as the string "5", not as an int.
     */
    private static Bundle customizationWithOneScene() {
        Bundle scene = new Bundle();
        scene.putString("scenename", "Main");
        scene.putString("pages_count", "5");
        Bundle list = new Bundle();
        list.putBundle("plenty_set1", scene);
        Bundle module = new Bundle();
        module.putBundle("scene_list", list);
        return module;
    }

    /**
     * A scene row and a complete status exist first, so the test can show that clearing the
     * launcher package's data removes the row and resets the status to STATUS_INIT.
     */
    @Test
    public void launcherDataClearedWipesScenes() {
        ContentValues values = new ContentValues();
        values.put("scene_name", "Work");
        mApp.getContentResolver().insert(Scene.CONTENT_URI, values);
        SceneStatusItemManager.updateLoadingStatus(mApp, "STATUS_COMPLETE");

        // Robolectric does not deliver a broadcast with data to a manifest receiver, though the
        // package manager resolves it to PackageReceiver; the system would call it so.
        new PackageReceiver().onReceive(mApp,
                new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.htc.launcher")));
        // The receiver's onReceive only started the service, so the started intent is run here to
        // do the wipe.
        runStartedService(mApp);

        assertEquals(0, count(Scene.CONTENT_URI));
        assertEquals("STATUS_INIT", SceneStatusItemManager.getLoadingStatus(mApp));
    }

    /**
     * Applying the default scene loads the customization, saves its one scene, sends a theme
     * change for it, shows home and marks OOBE finished. A second request afterwards only shows
     * home.
     */
    @Test
    public void applyDefaultSceneLoadsCustomizationAppliesItAndGoesHome() {
        SceneProviderTest.putCustomization(customizationWithOneScene());

        broadcastAndRunService(mApp, new Intent("com.htc.home.personalize.ACTION_APPLY_DEFAULT_SCENE"));

        assertEquals("STATUS_COMPLETE", SceneStatusItemManager.getLoadingStatus(mApp));
        // The provider starts empty in each test, so the one scene from the customization is
        // expected under id 1.
        assertEquals("Main", SceneManager.getInstance(mApp).getSceneById(1).getName());
        assertEquals(1, broadcasts("com.htc.launcher.ThemeChooser.action.theme_change").get(0)
                .getIntExtra("workspace_id", -1));
        assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(mApp.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getBoolean("OOBE_FINISHED", false));

        // Once OOBE has finished, a repeated request only shows the home screen again.
        broadcastAndRunService(mApp, new Intent("com.htc.home.personalize.ACTION_APPLY_DEFAULT_SCENE"));
        // broadcasts() counts everything sent since the test began, so a size of 1 means the
        // second request sent no theme change.
        assertEquals(1, broadcasts("com.htc.launcher.ThemeChooser.action.theme_change").size());
        // getNextStartedActivity removes what it returns; the home start checked at the first
        // assertion is gone, so this one is the second request's.
        assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void boundRequestDefaultSceneAnswersOverBinder() throws Exception {
        SceneProviderTest.putCustomization(customizationWithOneScene());
        // onBind returns the service's binder without starting the service, so this path does not
        // go through onHandleIntent.
        IBinder binder = Robolectric.buildService(SceneService.class).create().get().onBind(new Intent());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token must match the descriptor the service's stub checks, or the call is
        // rejected before it reaches the method.
        data.writeInterfaceToken("com.htc.home.personalize.SceneProvider.IRemoteSceneService");
        // FIRST_CALL_TRANSACTION selects the first method of the remote interface.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // The reply begins with the exception header, which must be read, and throws if the call
        // failed, before the int result can be read.
        reply.readException();

        assertEquals(1, reply.readInt());
        // The call also saved the customization's one scene in the provider.
        assertEquals(1, count(Scene.CONTENT_URI));
    }

    @Test
    public void setupHomeLayoutParsesClientSceneAndAppliesIt() throws Exception {
        ContentValues values = new ContentValues();
        values.put("scene_name", "First");
        mApp.getContentResolver().insert(Scene.CONTENT_URI, values);
        values.put("scene_name", "Main");
        values.put("home_screen_style", "BlinkFeed");
        // insert returns the new row's URI, and its last path segment is that row's id.
        int sceneId = Integer.parseInt(mApp.getContentResolver().insert(Scene.CONTENT_URI, values).getLastPathSegment());
        SceneStatusItemManager.updateLoadingStatus(mApp, "STATUS_COMPLETE");
        // These attributes name this package's own main activity, which the package manager can
        // resolve, so the item is kept; "com.absent" resolves to nothing.
        String app = "packageName=\"com.htc.home.personalize\" className=\"com.htc.home.personalize.main.PersonalizeMainActivity\"";
        File xml = new File(mApp.getFilesDir(), "client.xml");
        try (FileWriter writer = new FileWriter(xml)) {
            writer.write("<scene home_screen_style=\"BlinkFeed\" page_count=\"5\"><HomeScreenSetting>"
                    + "<item itemType=\"application\" " + app + " screen=\"1\" cell_x=\"0\" cell_y=\"0\"/>"
                    + "<item itemType=\"application\" packageName=\"com.absent\" className=\"com.absent.A\" screen=\"1\" cell_x=\"1\" cell_y=\"0\"/>"
                    + "<item itemType=\"folder\" folderId=\"f1\" title=\"Tools\" screen=\"1\" cell_x=\"2\" cell_y=\"0\"/>"
                    + "<item itemType=\"application\" parent=\"f1\" " + app + " screen=\"0\" cell_x=\"0\" cell_y=\"0\"/>"
                    + "<item itemType=\"app_widget\" packageName=\"com.b\" className=\"com.b.W\" screen=\"2\" cell_x=\"0\" cell_y=\"0\" span_x=\"4\" span_y=\"2\" property.size=\"big\"/>"
                    + "<item itemType=\"htc_widget\" packageName=\"com.c\" widgetName=\"Clock\" screen=\"2\" cell_x=\"0\" cell_y=\"2\" span_x=\"5\" span_y=\"2\"/>"
                    + "</HomeScreenSetting></scene>");
        }
        Intent setup = new Intent(ClientSetupUtils.ACTION_SETUP_HOME_LAYOUT);
        // The layout file's location travels as a string extra, not as intent data.
        setup.putExtra(ClientSetupUtils.EXTRA_URI, Uri.fromFile(xml).toString());

        broadcastAndRunService(mApp, setup);

        List<String> rows = new ArrayList<String>();
        // Starts at -1 so that, until the folder row is read, containers print as their raw
        // numbers.
        long folderId = -1;
        try (Cursor c = mApp.getContentResolver().query(Uri.withAppendedPath(FavoriteItem.CONTENT_URI, "" + sceneId),
                null, null, null, "_id")) {
            // Rows come back in _id order, and the folder row is read before its child, so a
            // child's container can be matched to the folder's id.
            while (c.moveToNext()) {
                String type = c.getString(c.getColumnIndex(FavoriteItem.TYPE));
                long container = c.getLong(c.getColumnIndex(FavoriteItem.CONTAINER));
                if ("folder".equals(type)) {
                    folderId = c.getLong(c.getColumnIndex("_id"));
                }
                rows.add(type + "@" + (container == folderId ? "folder" : container)
                        + ":" + c.getInt(c.getColumnIndex(FavoriteItem.SCREEN)));
            }
        }
        // The missing app and the widget wider than the 4-cell grid are dropped; the contextual
        // widget page goes into this scene as screen 1 and shifts the parsed items by one.
        assertEquals("[shortcut@-100:2, app_widget@-100:3, folder@-100:2, shortcut@folder:1, "
                + "app_widget@-100:1, htc_widget@-100:1]", rows.toString());
        // Only the scene whose home_screen_style matches the file ("Main") gets rows; scene
        // "First" has no style and stays empty.
        assertEquals(0, count(Uri.withAppendedPath(FavoriteItem.CONTENT_URI, "1")));
        assertEquals(sceneId, broadcasts("com.htc.launcher.ThemeChooser.action.theme_change").get(0)
                .getIntExtra("workspace_id", -1));
        // The favorites update names the same scene id as the theme change, so both point at the
        // scene that was filled.
        assertEquals(sceneId, broadcasts("com.htc.home.personalize.ACTION_UPDATE_FAVORITE").get(0)
                .getIntExtra("scene_id", -1));
    }

    /**
     * The first file's style "Other" matches no scene, so nothing from it is saved. The second
     * file then fills "Main", which ends up with the same contextual page as in the test above and
     * nothing from the failed file.
     */
    @Test
    public void clientSceneThatFailsDoesNotChangeTheNextOne() throws Exception {
        ContentValues values = new ContentValues();
        values.put("scene_name", "Main");
        values.put("home_screen_style", "BlinkFeed");
        int sceneId = Integer.parseInt(mApp.getContentResolver().insert(Scene.CONTENT_URI, values).getLastPathSegment());
        SceneStatusItemManager.updateLoadingStatus(mApp, "STATUS_COMPLETE");
        String app = "packageName=\"com.htc.home.personalize\" className=\"com.htc.home.personalize.main.PersonalizeMainActivity\"";
        // No scene has this style, so the first file is not saved; it names the contextual widget.
        File failed = new File(mApp.getFilesDir(), "failed.xml");
        try (FileWriter writer = new FileWriter(failed)) {
            writer.write("<scene home_screen_style=\"Other\" page_count=\"5\"><HomeScreenSetting>"
                    + "<item itemType=\"htc_widget\" packageName=\"com.htc.launcher.htcwidget\" widgetName=\"C\" screen=\"1\" cell_x=\"0\" cell_y=\"0\" span_x=\"4\" span_y=\"3\"/>"
                    + "</HomeScreenSetting></scene>");
        }
        File xml = new File(mApp.getFilesDir(), "client.xml");
        try (FileWriter writer = new FileWriter(xml)) {
            writer.write("<scene home_screen_style=\"BlinkFeed\" page_count=\"5\"><HomeScreenSetting>"
                    + "<item itemType=\"application\" " + app + " screen=\"1\" cell_x=\"0\" cell_y=\"0\"/>"
                    + "</HomeScreenSetting></scene>");
        }

        broadcastAndRunService(mApp, new Intent(ClientSetupUtils.ACTION_SETUP_HOME_LAYOUT)
                .putExtra(ClientSetupUtils.EXTRA_URI, Uri.fromFile(failed).toString()));
        // Each call runs its service to the end before returning, so the failed request is fully
        // done before the second one starts.
        broadcastAndRunService(mApp, new Intent(ClientSetupUtils.ACTION_SETUP_HOME_LAYOUT)
                .putExtra(ClientSetupUtils.EXTRA_URI, Uri.fromFile(xml).toString()));

        List<String> rows = new ArrayList<String>();
        try (Cursor c = mApp.getContentResolver().query(Uri.withAppendedPath(FavoriteItem.CONTENT_URI, "" + sceneId),
                null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex(FavoriteItem.TYPE)) + ":" + c.getInt(c.getColumnIndex(FavoriteItem.SCREEN)));
            }
        }
        // The contextual widget page is added as screen 1 and the parsed item moves to screen 2.
        assertEquals("[shortcut:2, app_widget:1, htc_widget:1]", rows.toString());
    }
}
