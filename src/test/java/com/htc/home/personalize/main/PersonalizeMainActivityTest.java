/*
 * Exercises the main personalize screen: its sections and items with their summaries, item taps,
 * the Tips & Help menu entry and the desk-dock refusal dialog. start builds the activity and polls
 * until the ringtone row shows Bells or Silent. rows and click read and tap the list of the
 * PersonalizeListFragment in R.id.simple_fragment, matching rows by the texts each one draws.
 * MediaProvider answers queries for the media authority so that a ringtone setting pointing at
 * media id 7 resolves to a title.
 */
package com.htc.home.personalize.main;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.TestScreens;
import com.htc.home.personalize.picker.ChooseFontSizeDialogFragment;
import com.htc.home.personalize.picker.ChooseWallpaperDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalizeMainActivityTest {

    /** The media provider's audio table, as the ringtone summary reads it. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds the cursor from the projection asked for; only a URI ending in 7 gets a row
            // (id, path, title Bells), and any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("7".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {7, "/system/media/audio/ringtones/Bells.ogg", "Bells"});
            }
            return cursor;
        }

        /**
         * The write operations do nothing; the tests only read from this provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PersonalizeMainActivity start() throws InterruptedException {
        // setup() takes the activity through create, start and resume before any row is read.
        PersonalizeMainActivity activity = Robolectric.buildActivity(PersonalizeMainActivity.class).setup().get();
        // Polls until the ringtone summary is drawn, as either Bells or Silent, the two outcomes
        // these tests arrange.
        TestScreens.waitFor(() -> rows(activity).contains("Bells") || rows(activity).contains("Silent"));
        return activity;
    }

    private static ListView list(PersonalizeMainActivity activity) {
        PersonalizeListFragment fragment = (PersonalizeListFragment) activity.getFragmentManager().findFragmentById(R.id.simple_fragment);
        return fragment.getListView();
    }

    /** The texts of every row, drawn by the list's adapter. */
    private static List<String> rows(PersonalizeMainActivity activity) {
        ListView list = list(activity);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TestScreens.texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void click(PersonalizeMainActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the first row whose drawn texts contain name, passing its position as the id;
            // a name that is not listed fails the test.
            if (TestScreens.texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()).contains(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void listsSectionsAndItemsWithTheirSummaries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/7");
        Configuration configuration = context.getResources().getConfiguration();
        // A font scale of 1.15 is expected to read as Large in the Font size summary.
        configuration.fontScale = 1.15f;
        context.getResources().updateConfiguration(configuration, null);

        List<String> texts = rows(start());

        // Each summary is the text right after its item's title in the collected texts;
        // Notification sound is left unset here and must read Silent.
        assertTrue(texts.toString(), texts.containsAll(List.of("Home screen", "Home screen wallpaper", "Sound", "Font")));
        assertEquals("Bells", texts.get(texts.indexOf("Ringtone") + 1));
        assertEquals("Silent", texts.get(texts.indexOf("Notification sound") + 1));
        assertEquals("Large", texts.get(texts.indexOf("Font size") + 1));
    }

    @Test
    public void homeScreenExperienceRowsShowARadioButton() throws Exception {
        PersonalizeMainActivity activity = start();
        // Builds an adapter over the home-screen-experience descriptions alone; it must have two
        // rows, each with a radio view.
        PersonalizeListAdapter adapter = new PersonalizeListAdapter(activity,
                DataItemSet.getDescriptionsForHomeScreenExperience(activity));

        for (int i = 0; i < adapter.getCount(); i++) {
            assertNotNull(adapter.getView(i, null, list(activity)).findViewById(R.id.radio));
        }
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void tapStartsTheItemsIntentOrOpensItsDialog() throws Exception {
        PersonalizeMainActivity activity = start();

        click(activity, "Ringtone");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Ringtone must start the sound picker action with SDMListType 2.
        assertEquals("com.htc.soundpicker.SoundPicker", started.getAction());
        assertEquals(2, started.getIntExtra("SDMListType", 0));

        click(activity, "Home screen wallpaper");
        // Dialog fragments are added through transactions, so pending ones are executed before
        // each is looked up by its class's simple name.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(ChooseWallpaperDialogFragment.class.getSimpleName()));

        click(activity, "Font size");
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(ChooseFontSizeDialogFragment.class.getSimpleName()));
    }

    @Test
    public void tipsAndHelpShowsOnlyWhereItsActivityResolves() throws Exception {
        PersonalizeMainActivity activity = start();
        Menu menu = new RoboMenu(activity);
        // With no activity installed for the help intent, the menu must have no Tips & Help item.
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_tips_help));

        ComponentName guide = new ComponentName("com.htc.guide", "com.htc.showme.ui.Search");
        // Adding the guide activity with an ACTION_VIEW filter makes the help intent resolve; a
        // fresh menu is built because the first was filled without the item.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(guide);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(guide, new IntentFilter(Intent.ACTION_VIEW));
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem help = menu.findItem(R.id.action_tips_help);
        assertEquals("Tips & Help", help.getTitle().toString());

        // Selecting the item must start exactly the guide component.
        activity.onMenuItemSelected(0, help);
        assertEquals(guide, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void deskDockModeShowsTheCanNotLaunchDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // The preference and the desk UI mode are both set before the activity is built, so its
        // creation already sees desk mode.
        context.getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).edit().putInt("dock_type", 0).commit();
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_DESK);

        PersonalizeMainActivity activity = Robolectric.buildActivity(PersonalizeMainActivity.class).setup().get();

        // Desk mode shows the refusal dialog and leaves the main content view uninflated, but the
        // activity finishes only after the positive button is clicked and the main looper idles.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestScreens.texts(dialog.getWindow().getDecorView(), new ArrayList<String>())
                .contains(activity.getString(R.string.text_can_not_launch_homepersonalize_message)));
        assertNull(activity.findViewById(R.id.mycontent));
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
