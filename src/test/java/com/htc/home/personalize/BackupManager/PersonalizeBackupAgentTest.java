/*
 * Tests the backup agent against Robolectric content providers. Workspace and favorites rows put
 * into the launcher provider are what onBackup writes into currentSceneBackup.xml. onRestore,
 * followed by the apply-restore broadcast, reinstalls them as scene favorites and sends a
 * favorites update marked as a scene apply. Other tests keep the set live wallpaper for restore,
 * keep exporting favorites past a widget row without data, and give a widget without stored data
 * an empty options bundle.
 */
package com.htc.home.personalize.BackupManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.htc.home.personalize.BackupManager.XmlGenerator.AppWidgetDataHelper;
import com.htc.home.personalize.BackupManager.XmlGenerator.FavoritesData;
import com.htc.home.personalize.SceneProvider.ClientSetupUtils;
import com.htc.home.personalize.SceneProvider.FavoriteItem;
import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneProvider;
import com.htc.home.personalize.SceneProvider.SceneServiceTest;
import com.htc.home.personalize.SceneProvider.SceneStatusItemManager;
import com.htc.home.personalize.picker.LiveWallpaperPickerTest;
import com.htc.launcher.LauncherProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersonalizeBackupAgentTest {
    /**
     * Table names are appended to this base to form each launcher table's URI.
     */
    private static final String LAUNCHER = "content://com.htc.launcher.settings/";
    /**
     * The intent URI of the app's main screen. The backup XML is searched for its class name to
     * count shortcuts.
     */
    private static final String APP_INTENT =
            "#Intent;component=com.htc.home.personalize/.main.PersonalizeMainActivity;end";
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * pairs alternate column name and value. Integers are stored as ints and everything else goes
     * through the String cast, so null is stored as null and any other type throws
     * ClassCastException.
     */
    private void launcherRow(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        mApp.getContentResolver().insert(Uri.parse(LAUNCHER + table), values);
    }

    /** Adds launcher favorites; each row gives the leading columns, the rest stay null. */
    private void addFavorites(Object[][] rows) {
        // The order of the columns is the order of the values in each favorites row array.
        String[] columns = {"_id", "workspaceId", "itemType", "title", "intent", "screen", "cellX", "cellY",
                "spanX", "spanY", "container", "uri", "icon", "appWidgetId"};
        for (Object[] row : rows) {
            Object[] pairs = new Object[columns.length * 2];
            for (int i = 0; i < columns.length; i++) {
                pairs[2 * i] = columns[i];
                // A row shorter than the column list gets null for every column after its last
                // value.
                pairs[2 * i + 1] = i < row.length ? row[i] : null;
            }
            launcherRow("favorites", pairs);
        }
    }

    /** The launcher's current workspace 1: six pages, home on page 1, BlinkFeed. */
    private void addWorkspace() {
        launcherRow("current_workspace_id", "_id", 1);
        // Gives page_count 6 and home_screen_style BlinkFeed, which the backup XML is later
        // checked for.
        launcherRow("workspaceConfig", "_id", 1, "homeIndex", 1, "feedIndex", 0, "pageCount", 6,
                "homeScreenStyle", "BlinkFeed", "feedEnable", 1);
    }

    private ParcelFileDescriptor state(String name) throws Exception {
        // The file stands in the app's cache dir and is created if missing, so it can serve as the
        // new-state descriptor.
        return ParcelFileDescriptor.open(new File(mApp.getCacheDir(), name),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Test
    public void backupWritesCurrentSceneXmlAndRestoreReinstallsIt() throws Exception {
        // Clears the scene manager's state from other tests before scenes are set up.
        SceneServiceTest.resetSceneManager();
        ContentResolver resolver = mApp.getContentResolver();
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        Robolectric.setupContentProvider(LauncherProvider.class, "com.htc.launcher.settings");
        ContentValues scene = new ContentValues();
        scene.put("scene_name", "Main");
        scene.put("home_screen_style", "BlinkFeed");
        resolver.insert(Scene.CONTENT_URI, scene);
        SceneStatusItemManager.updateLoadingStatus(mApp, "STATUS_COMPLETE");
        addWorkspace();
        // Rows 11 and 13 are app shortcuts in workspace 1, with row 13 inside container 12. Row 12
        // has itemType 3 and the title Tools. Row 14 belongs to workspace 2.
        Object[][] favorites = {
            {11, 1, 0, null, APP_INTENT, 1, 0, 0, 1, 1, -100},
            {12, 1, 3, "Tools", null, 1, 1, 0, 1, 1, -100},
            {13, 1, 0, null, APP_INTENT, 0, 0, 0, 1, 1, 12},
            {14, 2, 0, null, APP_INTENT, 1, 2, 0, 1, 1, -100}};
        addFavorites(favorites);

        PersonalizeBackupAgent agent = BackupAgentController.of(new PersonalizeBackupAgent()).create().get();
        // No old state is passed, so this is a first backup.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state("new"));

        String xml = new String(Files.readAllBytes(new File(mApp.getFilesDir(), "currentSceneBackup.xml").toPath()));
        assertTrue(xml, xml.contains("page_count=\"6\"") && xml.contains("home_screen_style=\"BlinkFeed\""));
        // Folder row 12 is written with the folder id folder12, and its child row 13 points back
        // to it with parent.
        assertTrue(xml, xml.contains("itemType=\"folder\" folderId=\"folder12\" title=\"Tools\""));
        assertTrue(xml, xml.contains("parent=\"folder12\""));
        // Splitting on the class name gives 3 pieces, that is 2 shortcuts: rows 11 and 13. Row 14
        // of workspace 2 is not backed up.
        assertEquals(xml, 3, xml.split("PersonalizeMainActivity").length);

        // Restore: the agent asks the launcher setup to install the backed-up scene, then the
        // launcher tells it to apply the restored scene.
        resolver.delete(Uri.parse(LAUNCHER + "favorites"), null, null);
        // Empty backup data with app version 1. The restore works from the XML file left by the
        // backup.
        agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, state("restored"));
        // Posted work runs first, so the scene service start is queued before it is run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SceneServiceTest.runStartedService(mApp);
        try (Cursor c = resolver.query(Uri.withAppendedPath(FavoriteItem.CONTENT_URI, "1"), null, null, null, null)) {
            // Scene 1 gets 3 favorites back: the two workspace-1 shortcuts and the folder.
            assertEquals(3, c.getCount());
        }
        Intent apply = new Intent(ClientSetupUtils.ACTION_APPLY_RESTORE_SCENE)
                .putExtra(ClientSetupUtils.EXTRA_SCENE_ID, 1)
                .putExtra(ClientSetupUtils.EXTRA_SCENETYPE, "CLIENT_SETUP_SCENE");
        SceneServiceTest.broadcastAndRunService(mApp, apply);
        Intent update = null;
        // The last update broadcast is kept. If none was sent, update stays null and the next
        // assert throws NullPointerException.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.htc.home.personalize.ACTION_UPDATE_FAVORITE".equals(sent.getAction())) {
                update = sent;
            }
        }
        assertTrue(update.getBooleanExtra("scene_apply", false));
    }

    @Test
    public void backupStoresTheLiveWallpaperThatIsSet() throws Exception {
        LiveWallpaperPickerTest.installLiveWallpaper();
        // setWallpaperComponent needs this permission, so it is granted before the call.
        shadowOf(mApp).grantPermissions(android.Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(mApp).setWallpaperComponent(LiveWallpaperPickerTest.WAVES);
        Robolectric.setupContentProvider(LauncherProvider.class, "com.htc.launcher.settings");
        addWorkspace();

        PersonalizeBackupAgent agent = BackupAgentController.of(new PersonalizeBackupAgent()).create().get();
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state("new"));

        // The backup stores the component in its flattened string form for restore.
        assertEquals(LiveWallpaperPickerTest.WAVES.flattenToString(),
                BackupPreference.getRestoreLiveWallpaperComponentName(mApp));
    }

    @Test
    public void htcWidgetWithoutDataDoesNotEndTheFavoritesExport() {
        Robolectric.setupContentProvider(LauncherProvider.class, "com.htc.launcher.settings");
        Object[][] favorites = {
            {21, 1, 5, null, "#Intent;action=com.htc.widget.CLOCK;end", 1, 0, 0, 4, 2, -100},
            {22, 1, 0, null, APP_INTENT, 1, 0, 2, 1, 1, -100}};
        addFavorites(favorites);

        assertEquals(2, FavoritesData.getFavoritesDataFromDB(mApp, 1).size());
    }

    @Test
    public void widgetWithoutStoredDataKeepsTheOtherWidgetsOptions() {
        // The same provider class also serves the widget data authority.
        Robolectric.setupContentProvider(LauncherProvider.class, "com.htc.launcher.AppWidgetDataProvider");
        Uri widgets = Uri.parse("content://com.htc.launcher.AppWidgetDataProvider/widget");
        ContentValues values = new ContentValues();
        values.put("APP_WIDGET_ID", 7);
        // The stored data is an XML map, so the entry key size becomes a bundle string.
        values.put("APP_WIDGET_DATA", "<map><entry key=\"size\">big</entry></map>");
        mApp.getContentResolver().insert(widgets, values);
        values.put("APP_WIDGET_ID", 8);
        // The ContentValues object is reused: the id is changed and the data is set to null for
        // widget 8.
        values.putNull("APP_WIDGET_DATA");
        mApp.getContentResolver().insert(widgets, values);

        Map<Integer, Bundle> options = AppWidgetDataHelper.queryAllAppWidgetData(mApp);

        assertEquals("big", options.get(7).getString("size"));
        // A widget with null data still gets an entry, an empty bundle, and widget 7's options
        // stay as they were.
        assertTrue(options.get(8).isEmpty());
    }
}
