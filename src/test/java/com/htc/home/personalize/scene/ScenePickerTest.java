/*
 * Robolectric tests for ScenePicker and NewSceneActivity, started from the intents that open them.
 * setUp resets the scene manager, registers the scene and launcher providers, and adds a current
 * "Home" scene and a "Work" scene. The picker therefore starts with two scenes, and its title
 * reads like "Work (1/2)". The helpers open the picker, read its title, collect theme-change
 * broadcasts, press dialog buttons and run delete mode. The tests check which scene a theme_change
 * broadcast applies through its workspace_id extra, whether the wallpaper is restored, and how
 * renames and deletions change the list.
 */
package com.htc.home.personalize.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.htc.home.personalize.R;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The scene picker and the new-scene screen, from the intents that open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScenePickerTest {
    private Application mApp;
    /**
     * Scene ids from the provider inserts in setUp; Home is current and Work is not.
     */
    private int mHome;
    private int mWork;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        SceneServiceTest.resetSceneManager();
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        mHome = OlderSceneHandlersTest.addCurrentScene(mApp, "Home");
        mWork = OlderSceneHandlersTest.addScene(mApp, "Work");
    }

    /** As the online picker's go-to and the download notifications open it. */
    private ScenePicker open(Intent intent) {
        // The component is set by name and must resolve, so the intent would also reach the picker
        // as declared in the manifest.
        intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.scene.ScenePicker");
        assertNotNull(mApp.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(ScenePicker.class, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.scene_title)).getText().toString();
    }

    /**
     * Keeps only theme_change broadcasts, in the order they were sent, so get(0) is the first
     * scene applied.
     */
    private List<Intent> themeChanges() {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.htc.launcher.ThemeChooser.action.theme_change".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Idling after the click lets work posted by the button's handler run before the caller
     * asserts.
     */
    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Marks the scenes at the positions in delete mode and confirms the delete. */
    private static void delete(ScenePicker picker, int... positions) {
        // Opens delete mode through the menu item with id 3. Each position is marked with null
        // views, and the action button then asks for confirmation.
        shadowOf(picker).clickMenuItem(3);
        for (int position : positions) {
            picker.onItemClick(null, null, position, 0);
        }
        picker.findViewById(R.id.scene_action).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void goToOpensThePickerOnTheSceneAndApplyRestoresItsWallpaper() throws Exception {
        // Writes a 4x4 JPEG at Work's wallpaper path and records it for Work, so applying Work has
        // a wallpaper to restore.
        String wallpaper = Scene.getHomeWallpaper(mApp, mWork);
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SceneManager.getInstance(mApp).updateSceneWallpaper(mWork, false, null, wallpaper);

        ScenePicker picker = open(new Intent().putExtra("GUID", "guid-1")
                .putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", mWork));
        assertEquals("Work (1/2)", title(picker));

        // Applying broadcasts theme_change for Work and finishes the picker. The wallpaper is set
        // later, hence the wait.
        picker.findViewById(R.id.scene_action).performClick();
        assertEquals(mWork, themeChanges().get(0).getIntExtra("workspace_id", -1));
        assertTrue(picker.isFinishing());
        WallpaperManager wm = WallpaperManager.getInstance(mApp);
        TestScreens.waitFor(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void builderSceneNotificationOpensOnTheBuilderScene() {
        ContentValues values = new ContentValues();
        values.put("scene_name", "Builder");
        // The builder scene makes a third entry, so the title reads "(1/3)".
        values.put("translate_id", -1);
        values.put("scene_type", "BUILDER_SCENE");
        values.put("online_scene_id", "guid-7");
        mApp.getContentResolver().insert(com.htc.home.personalize.SceneProvider.Scene.CONTENT_URI, values);
        SceneManager.getInstance(mApp).setSceneUpdate(true);

        ScenePicker picker = open(new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKEDguid-7")
                .putExtra("com.htc.home.personalize.builderSceneGuid", "guid-7"));

        assertEquals("Builder (1/3)", title(picker));
    }

    @Test
    public void newSceneIsNamedInNewSceneActivityAndShown() {
        // Menu item 1 opens a dialog whose first item starts NewSceneActivity for a result. That
        // intent drives a real NewSceneActivity, and its result is fed back to the picker.
        ScenePicker picker = open(new Intent());
        shadowOf(picker).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = shadowOf(picker).getNextStartedActivityForResult().intent;

        NewSceneActivity newScene = Robolectric.buildActivity(NewSceneActivity.class, started).setup().get();
        // With the field left empty, OK takes the suggested hint as the name, so the new scene
        // appears as "Custom scene 1".
        assertEquals("Custom scene 1", newScene.mEditText.getHint().toString());
        newScene.findViewById(R.id.new_scene_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(newScene).getResultCode());
        shadowOf(picker).receiveResult(started, Activity.RESULT_OK, shadowOf(newScene).getResultIntent());

        assertEquals("Custom scene 1 (1/3)", title(picker));
    }

    @Test
    public void deletingAnotherSceneKeepsTheCurrentOne() {
        ScenePicker picker = open(new Intent());
        // getPosition maps a scene id to its adapter position.
        delete(picker, picker.mAdapter.getPosition(mWork));

        assertEquals(1, picker.mAdapter.getCount());
        assertNull(SceneManager.getInstance(mApp).getSceneById(mWork));
        // Deleting a scene that is not current applies nothing, so no theme_change is sent.
        assertTrue(themeChanges().isEmpty());
    }

    @Test
    public void deletingTheCurrentSceneAppliesTheFirstLeftWithoutAutoSave() {
        ScenePicker picker = open(new Intent());
        delete(picker, picker.mAdapter.getPosition(mHome));

        // Home was current, so Work, the first left, is applied with extra_auto_save false, and
        // the title becomes "Work (1/1)".
        Intent change = themeChanges().get(0);
        assertEquals(mWork, change.getIntExtra("workspace_id", -1));
        assertFalse(change.getBooleanExtra("extra_auto_save", true));
        assertEquals("Work (1/1)", title(picker));
    }

    @Test
    public void deletingEveryScenesMakesANewOneCurrent() {
        ScenePicker picker = open(new Intent());
        // Positions 0 and 1 cover both scenes. The picker then creates "Custom scene 1", applies
        // it and lists only it.
        delete(picker, 0, 1);

        assertEquals(1, picker.mAdapter.getCount());
        ScenePickerItem created = (ScenePickerItem) picker.mAdapter.getItem(0);
        assertEquals("Custom scene 1", created.getName());
        assertEquals(created.getId(), themeChanges().get(0).getIntExtra("workspace_id", -1));
    }

    @Test
    public void renamingToAnotherScenesNameReplacesItOnlyWhenAsked() {
        // launch_mode 1 with a scene id opens NewSceneActivity to rename Work. Typing "Home", an
        // existing name, brings up a dialog: the negative button keeps the activity open, and the
        // positive one deletes Home and renames Work.
        Intent rename = new Intent().putExtra("launch_mode", 1).putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", mWork);
        NewSceneActivity activity = Robolectric.buildActivity(NewSceneActivity.class, rename).setup().get();
        activity.mEditText.setText("Home");
        activity.findViewById(R.id.new_scene_ok).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.new_scene_ok).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        SceneManager manager = SceneManager.getInstance(mApp);
        assertNull(manager.getSceneById(mHome));
        assertEquals("Home", manager.getSceneById(mWork).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renamingWithAnEmptyFieldKeepsTheName() {
        Intent rename = new Intent().putExtra("launch_mode", 1).putExtra("com.htc.launcher.scene.EXTRA_SCENE_ID", mWork);
        NewSceneActivity activity = Robolectric.buildActivity(NewSceneActivity.class, rename).setup().get();
        // An empty field on rename keeps the old name, unlike a new scene, where the hint is used.
        activity.mEditText.setText("");
        activity.findViewById(R.id.new_scene_ok).performClick();

        assertEquals("Work", SceneManager.getInstance(mApp).getSceneById(mWork).getName());
    }
}
