/*
 * Drives the category chooser activity under Robolectric against a StoresHost rooted in a
 * temporary folder, where files placed under Wallpaper/<category>/ are expected to appear as the
 * listed categories. Each of the first two tests builds the activity with the online-wallpaper
 * category action and then calls runStoreService. The first checks the listed names, their text
 * colour, a category icon and the picker intent a tap starts. The second checks the error dialog
 * and no-data view shown when the devices file names another device. The third checks that an
 * account-error broadcast starts a dialog only while the activity is resumed.
 */
package com.htc.home.personalize.catechooser;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.home.personalize.TestScreens;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoresHost;
import com.htc.home.personalize.olrespicker.OnlineResPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryChooserTest {
    /**
     * A fresh folder for each test, so one test's files never show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoresHost host;

    @Before
    public void setUp() throws Exception {
        // Built before each test and stopped in tearDown, so every test runs against its own host.
        host = new StoresHost(tmp.getRoot());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listsTheServersCategoriesAndOpensThePickerForTheChosenOne() throws Exception {
        host.file("Wallpaper/City/d.png", "D");
        host.file("Wallpaper/Nature/a.png", "A");
        CategoryChooser chooser = Robolectric.buildActivity(CategoryChooser.class,
                new Intent(CategoryChooser.ACTION_ONLINE_WALLPAPER_CATEGORY)).setup().get();
        // Runs only after setup(), once the chooser has been created, started and resumed.
        host.runStoreService();

        ListView list = chooser.findViewById(com.htc.home.personalize.R.id.olrescatchooser_mainlist);
        List<String> names = new ArrayList<String>();
        // Collects the texts of each row as the adapter draws it, whether or not the list has laid
        // that row out; they are expected in the order City, Nature.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TestScreens.texts(list.getAdapter().getView(i, null, list), names);
        }
        assertEquals(List.of("City", "Nature"), names);
        // The names are drawn light on the list's black background.
        shadowOf(list).populateItems();
        // populateItems lays out real children so getChildAt(0) exists; luminance above 0.5 means
        // a light colour, for example white gives 1.0.
        TextView name = TestScreens.find(list.getChildAt(0), TextView.class);
        assertTrue(Color.luminance(name.getCurrentTextColor()) > 0.5f);
        // Item 1 is Nature; waitFor polls until its icon file exists instead of asserting at once.
        File icon = new File(((CategoryAdapter) list.getAdapter()).getItem(1).generateIconImagePath(chooser));
        TestScreens.waitFor(icon::exists);
        assertTrue(icon.exists());

        // Clicks position 1 (Nature); the started intent must carry the picker action, the
        // category id Nature and TYPE 2.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(OnlineResPicker.ACTION_ONLINE_ONLINERESPICKER_WALLPAPER, next.getAction());
        assertEquals("Nature", next.getStringExtra(OnlineResPicker.CATE_ID));
        assertEquals(2, next.getIntExtra(OnlineResPicker.TYPE, -1));
    }

    @Test
    public void aDeviceTheServerDoesNotKnowOpensTheAccountErrorDialog() throws Exception {
        host.file("Wallpaper/City/d.png", "D");
        // The devices file names only another device, so this device is one the server does not
        // know.
        host.file("devices", "another-device\n");
        CategoryChooser chooser = Robolectric.buildActivity(CategoryChooser.class,
                new Intent(CategoryChooser.ACTION_ONLINE_WALLPAPER_CATEGORY)).setup().get();
        host.runStoreService();

        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(StoreDataConsts.ACTION_CS_DEVICE_DISCONNECTED, next.getAction());
        assertEquals(StoreDataConsts.CSErrorHandlingDialog, next.getComponent().getClassName());
        // Besides starting the dialog, the chooser must show its no-data view with the no-data
        // string.
        TextView noData = chooser.findViewById(com.htc.home.personalize.R.id.olrespicker_nodata_view);
        assertTrue(noData.isShown());
        assertEquals(chooser.getString(com.htc.home.personalize.R.string.olrespicker_nodata), noData.getText().toString());
    }

    @Test
    public void anAccountErrorOpensOneDialogAfterTheScreenWasResumedAgainAndNoneWhilePaused() throws Exception {
        org.robolectric.android.controller.ActivityController<CategoryChooser> controller = Robolectric.buildActivity(
                CategoryChooser.class, new Intent(CategoryChooser.ACTION_ONLINE_WALLPAPER_CATEGORY)).setup();
        CategoryChooser chooser = controller.get();
        // The same broadcast is sent twice, once while paused and once after resuming, each
        // followed by an idle of the main looper.
        Intent error = new Intent(StoreDataConsts.ACTION_MYCSEXCEPTION)
                .putExtra("storedata_type", 3).putExtra("error_code", -3);

        // While paused, the broadcast must start no activity.
        controller.pause();
        chooser.sendBroadcast(error);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());

        // After resuming, exactly one dialog intent is expected; the second read returning null
        // shows that nothing was queued for the paused broadcast.
        controller.resume();
        chooser.sendBroadcast(error);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(StoreDataConsts.ACTION_CS_DEVICE_DISCONNECTED, shadowOf(chooser).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }
}
