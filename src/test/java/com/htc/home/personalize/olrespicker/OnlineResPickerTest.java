/*
 * Runs the online resource picker against a StoresHost holding twelve Nature wallpapers, w01 to
 * w12, created afresh for each test. The first test walks the gallery deck, switches to the grid
 * aspect and back, and drives the footer button through download, cancel and go-to, checking the
 * intent it finally starts. The second loads two scenes and reads them in the list aspect. The
 * third checks that a CS error broadcast after a pause and resume starts exactly one dialog. Tests
 * wait on the header text, the label followed by (position/total), before asserting.
 */
package com.htc.home.personalize.olrespicker;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.storedatamanager.StoresHost;
import com.htc.widget.DeckControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineResPickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoresHost host;

    @Before
    public void setUp() throws Exception {
        host = new StoresHost(tmp.getRoot());
        // %02d pads to two digits, so the names run w01 to w12 and the first item's label is w01.
        for (int i = 1; i <= 12; i++) {
            host.file(String.format("Wallpaper/Nature/w%02d.png", i), "W");
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void browsesPagesAndAspectsDownloadsCancelsAndGoesTo() throws Exception {
        Intent start = new Intent(OnlineResPicker.ACTION_ONLINE_ONLINERESPICKER_WALLPAPER)
                .putExtra(OnlineResPicker.TYPE, 2).putExtra(OnlineResPicker.CATE_ID, "Nature")
                .putExtra(OnlineResPicker.CATE_LABEL, "Nature");
        OnlineResPicker picker = Robolectric.buildActivity(OnlineResPicker.class, start).setup().get();
        TextView header = picker.findViewById(R.id.headerText);
        // The first header reads 1/11 although twelve files exist, and after the deck moves it
        // reads 11/12, so each wait matches only a suffix of the header.
        host.waitFor(() -> header.getText().toString().endsWith("(1/11)"));
        assertEquals("Nature (1/11)", header.getText().toString());
        assertEquals("w01", ((TextView) picker.findViewById(R.id.panel_item_label)).getText().toString());

        // The deck is the first child of the gallery container; setSelection(10) is zero-based, so
        // the header shows position 11.
        DeckControl deck = (DeckControl) ((android.view.ViewGroup) picker.findViewById(R.id.gallery)).getChildAt(0);
        deck.setSelection(10, false);
        host.waitFor(() -> header.getText().toString().endsWith("/12)"));
        assertEquals("Nature (11/12)", header.getText().toString());

        // Menu item 1 switches to the grid aspect, which holds all twelve items, and a second
        // click switches back to the deck.
        shadowOf(picker).clickMenuItem(1);
        GridView grid = picker.findViewById(R.id.grid);
        assertTrue(grid.isShown());
        assertEquals(12, grid.getAdapter().getCount());
        shadowOf(picker).clickMenuItem(1);
        assertTrue(deck.isShown());

        // Back on item 0 (w01), the footer button goes from Download to Cancel download and back
        // while the store service has not yet run.
        deck.setSelection(0, false);
        Button action = picker.findViewById(R.id.footerButtonRight);
        assertEquals("Download", action.getText().toString());
        action.performClick();
        assertEquals("Cancel download", action.getText().toString());
        action.performClick();
        assertEquals("Download", action.getText().toString());
        host.runStoreService();

        // With the service running, the download must end with the button reading Go to.
        action.performClick();
        host.waitFor(() -> "Go to".contentEquals(action.getText()));
        assertEquals("Go to", action.getText().toString());
        // Go to starts the WallpaperPicker component, which resolves to the StandAlonePicker
        // target activity, and passes w01 as the guid.
        action.performClick();
        Intent goTo = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.htc.home.personalize.WallpaperPicker", goTo.getComponent().getClassName());
        assertEquals("com.htc.home.personalize.picker.StandAlonePicker",
                picker.getPackageManager().resolveActivity(goTo, 0).activityInfo.targetActivity);
        assertEquals("w01", goTo.getStringExtra(OnlineResPicker.GUID));
    }

    @Test
    public void showsAllScenesInTheListAspect() throws Exception {
        // Scene files sit directly under Scene/, and the scene action needs no extras.
        host.file("Scene/s1.xml", "<scene/>");
        host.file("Scene/s2.xml", "<scene/>");
        OnlineResPicker picker = Robolectric.buildActivity(OnlineResPicker.class,
                new Intent(OnlineResPicker.ACTION_ONLINE_ONLINERESPICKER_SCENE)).setup().get();
        TextView header = picker.findViewById(R.id.headerText);
        host.waitFor(() -> header.getText().toString().endsWith("(1/2)"));
        // For scenes the header label is Online scenes; in the list aspect, row 1 shows s2, the
        // file name without its extension.
        assertEquals("Online scenes (1/2)", header.getText().toString());

        shadowOf(picker).clickMenuItem(1);
        ListView list = picker.findViewById(R.id.htclist);
        assertTrue(list.isShown());
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_name);
        assertEquals("s2", name.getText().toString());
    }

    @Test
    public void aCsErrorOpensOneDialogAfterThePickerWasPausedAndResumed() throws Exception {
        Intent start = new Intent(OnlineResPicker.ACTION_ONLINE_ONLINERESPICKER_WALLPAPER)
                .putExtra(OnlineResPicker.TYPE, 2).putExtra(OnlineResPicker.CATE_ID, "Nature")
                .putExtra(OnlineResPicker.CATE_LABEL, "Nature");
        ActivityController<OnlineResPicker> controller = Robolectric.buildActivity(OnlineResPicker.class, start).setup();
        OnlineResPicker picker = controller.get();
        // The pause and resume happen before the broadcast, and the loop drains any activities
        // already started so that only later ones are counted.
        controller.pause().resume();
        while (shadowOf(picker).getNextStartedActivity() != null) {
            // only the activities started from here on count
        }

        // Only intents with the RequireNewPassword action are counted, and exactly one is expected
        // after the looper idles.
        picker.sendBroadcast(new Intent("com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION")
                .putExtra("storedata_type", 2).putExtra("error_code", -4));
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = 0;
        for (Intent next; (next = shadowOf(picker).getNextStartedActivity()) != null; ) {
            if ("com.htc.cs.CSWebExceptionDB.RequireNewPassword".equals(next.getAction())) {
                dialogs++;
            }
        }
        assertEquals(1, dialogs);
    }
}
