/*
 * Tests the home screen style picker, whose cover flow lists each scene in SceneProvider plus an
 * easy mode item. setUp registers the provider, lets PreSceneLoader seed the store, adds a second
 * scene with id 2, installs a package under the simple launcher's name and turns mode 1 off. start
 * opens StandAlonePicker and polls until the flow has entries and the loading layout is gone. With
 * this state the flow holds three entries: the seeded scene, "Widgets" and easy mode.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.htc.home.personalize.HPDecorFlow.HtcDecorFlow2;
import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.PreSceneLoader;
import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneProvider;
import com.htc.home.personalize.util.DefaultLauncherUtil;
import com.htc.home.personalize.util.IntentUtil;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen styles (each scene, and easy mode) in the cover flow, and apply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeScreenStylePickerTest {
    @Before
    public void setUp() throws Exception {
        // Registers the provider under its authority, so content resolver inserts and queries for
        // Scene.CONTENT_URI reach it.
        Robolectric.setupContentProvider(SceneProvider.class, SceneProvider.AUTHORITY);
        // First start of the scene store: with no customization on this host it holds one scene.
        PreSceneLoader.loadCustomization(RuntimeEnvironment.getApplication());
        // Id 2 is the value the applied theme change must carry as workspace_id.
        addScene(2, "Widgets", "WidgetHome");
        PackageInfo simpleLauncher = new PackageInfo();
        simpleLauncher.packageName = DefaultLauncherUtil.SIMPLE_LAUNCHER.getPackageName();
        // Only the simple launcher's package name is registered; the listing test counts an easy
        // mode item among its three entries with this in place.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(simpleLauncher);
        HtcWrapConfiguration.setMode(RuntimeEnvironment.getApplication(), 1, false);
    }

    /**
     * Writes one row through the content resolver; TRANSLATE_ID -1 and type DEFAULT_SCENE are set
     * the same for every scene added here.
     */
    private static void addScene(int id, String name, String style) {
        ContentValues values = new ContentValues();
        values.put(Scene.SceneDbColumn._ID.name, id);
        values.put(Scene.SceneDbColumn.NAME.name, name);
        values.put(Scene.SceneDbColumn.TRANSLATE_ID.name, -1);
        values.put(Scene.SceneDbColumn.TYPE.name, "DEFAULT_SCENE");
        values.put(Scene.SceneDbColumn.HOME_SCREEN_STYLE.name, style);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Scene.CONTENT_URI, values);
    }

    /**
     * The activity goes out through a one-slot array because the method already returns the flow.
     */
    private static HtcDecorFlow2 start(Intent intent, Activity[] out) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(StandAlonePicker.class, intent).setup().get();
        HtcDecorFlow2 flow = activity.findViewById(R.id.panel_picker_decorflow);
        for (int i = 0; i < 200 && (flow.getAdapter().getCount() == 0
                || activity.findViewById(R.id.loading_layout).getVisibility() != android.view.View.GONE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        out[0] = activity;
        return flow;
    }

    @Test
    public void sceneActionOpensThePickerWithItsLaunchArguments() {
        Activity activity = Robolectric.buildActivity(StandAlonePicker.class, new Intent(IntentUtil.ACTION_PERSONALIZE_SCENE)
                .setClass(RuntimeEnvironment.getApplication(), StandAlonePicker.class)).setup().get();
        PickerFragment picker = (PickerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The scene action must hand PickerFragment the "FullScreen" launch mode in its arguments.
        assertEquals("FullScreen", picker.getArguments().getString(PickerFragment.KEY_LAUNCH_MODE));
    }

    @Test
    public void listsEachSceneAndEasyModeAndAppliesTheTappedScene() throws Exception {
        Activity[] activity = new Activity[1];
        HtcDecorFlow2 flow = start(new Intent("com.htc.personalize.action.PERSONALIZE_HOME_SCREEN_STYLE"), activity);
        assertEquals(3, flow.getAdapter().getCount());
        // Entry 0 is the seeded scene and entry 1 is "Widgets", whose label then heads the panel.
        flow.setSelection(1, false);
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) activity[0].findViewById(R.id.panel_item_label)).getText().toString().startsWith("Widgets"));

        flow.performItemClick(null, 1, 1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The apply is the last broadcast sent, so earlier ones from setup do not matter.
        Intent applied = sent.get(sent.size() - 1);
        assertEquals("com.htc.launcher.ThemeChooser.action.theme_change", applied.getAction());
        // The workspace_id is the scene's _ID from addScene.
        assertEquals(2, applied.getIntExtra("workspace_id", -1));
    }

    @Test
    public void easyModeItemEntersEasyMode() throws Exception {
        // The picker is opened by its component instead of the action, and must list the same
        // entries.
        HtcDecorFlow2 flow = start(new Intent(Intent.ACTION_MAIN).setComponent(Utilities.HOME_SCREEN_STYLE_COMPONENT), new Activity[1]);
        // Position 2 is the last entry, the easy mode item.
        flow.performItemClick(null, 2, 2);
        assertTrue(HtcWrapConfiguration.getMode(RuntimeEnvironment.getApplication(), 1));
    }
}
