/*
 * Drives the online skin screen in Robolectric against a StoresHost built on a temporary folder,
 * whose Skin/Themes files are what the screen lists. setUp clears the static fields of
 * SkinDatabase and OnlineSkinRetriever, then copies one prebuilt apk into Skin/Themes, so every
 * test starts from a first page of one skin. Listing, downloading, installing and broadcast
 * replies finish off the test thread, so each step polls the screen through host.waitFor before
 * asserting. tearDown stops the host after each test.
 */
package com.htc.home.personalize.onlineskin;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.onlineskinmanager.OnlineSkinRetriever;
import com.htc.home.personalize.onlineskinmanager.SkinDatabase;
import com.htc.home.personalize.storedatamanager.StoresHost;
import com.htc.util.skin.HtcSkinUtil;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineSkinTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoresHost host;

    @Before
    public void setUp() throws Exception {
        // a new process for each test, as the singletons live in one
        ReflectionHelpers.setStaticField(SkinDatabase.class, "mInstance", null);
        // These static fields sit beside the instance, so clearing only mInstance would leave an
        // earlier test's skin list and next-page flag in place.
        ReflectionHelpers.setStaticField(OnlineSkinRetriever.class, "mInstance", null);
        ReflectionHelpers.setStaticField(OnlineSkinRetriever.class, "mSkinList", null);
        ReflectionHelpers.setStaticField(OnlineSkinRetriever.class, "mbNext", false);
        host = new StoresHost(tmp.getRoot());
        // The file name without ".apk" is the name the tests expect on the label, the list row and
        // the install session: com.example.skin.
        File skin = new File(tmp.getRoot(), "Skin/Themes/com.example.skin.apk");
        skin.getParentFile().mkdirs();
        // target/skin.apk must already exist; setUp fails with an IOException before any test runs
        // if it is missing.
        Files.copy(new File("target/skin.apk").toPath(), skin.toPath());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listsDownloadsInstallsAndAnswersTheSkinPicker() throws Exception {
        ActivityController<OnlineSkin> controller = Robolectric.buildActivity(OnlineSkin.class,
                new Intent("com.htc.skinpicker.action.ONLINESKIN"));
        // Set on the unstarted activity, so it is in place before setup runs the lifecycle and the
        // picker action is handled.
        shadowOf(controller.get()).setCallingPackage("com.htc.home.personalize");
        OnlineSkin screen = controller.setup().get();
        TextView header = screen.findViewById(R.id.headerText);
        // The header ends in "(position/count)", so "(1/1)" means the first and only skin is shown
        // and the list has loaded.
        host.waitFor(() -> header.getText().toString().endsWith("(1/1)"));
        assertEquals("Online skins (1/1)", header.getText().toString());
        assertEquals("com.example.skin", ((TextView) screen.findViewById(R.id.panel_item_label)).getText().toString());

        // Menu.FIRST switches the screen from the gallery to the list, which must then be shown
        // and hold the same skin.
        shadowOf(screen).clickMenuItem(Menu.FIRST);
        ListView list = screen.findViewById(R.id.htclist);
        assertTrue(list.isShown());
        // A null convertView makes the adapter build the row now, whether or not the list has laid
        // it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.skin", ((TextView) row.findViewById(R.id.list_item_name)).getText().toString());

        Button action = screen.findViewById(R.id.footerButtonRight);
        assertEquals("Download", action.getText().toString());
        // One tap starts the download, and the same button now offers to cancel it.
        action.performClick();
        assertEquals("Cancel download", action.getText().toString());

        // the host's installer succeeds on commit; the package it installs
        PackageInstaller installer = host.app.getPackageManager().getPackageInstaller();
        // A session appears once the download is handed to the installer; its package name must
        // match the skin's.
        host.waitFor(() -> !installer.getAllSessions().isEmpty());
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals("com.example.skin", sessions.get(0).getAppPackageName());
        // The shadow installer does not add the package itself, so the test installs it, with
        // version metadata "0"; the screen waits for this before changing the button to Go to.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.skin";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(HtcSkinUtil.SENSE_VERSION, "0");
        shadowOf(host.app.getPackageManager()).installPackage(info);
        host.waitFor(() -> "Go to".contentEquals(action.getText()));
        assertEquals("Go to", action.getText().toString());
        // Exactly one notification is expected once the install has completed.
        assertEquals(1, shadowOf(host.app.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().size());

        action.performClick();
        assertTrue(screen.isFinishing());
        // With the picker action and a calling package, Go to finishes the screen with result code
        // 61 and the skin's package in the PackageName extra.
        assertEquals(61, shadowOf(screen).getResultCode());
        assertEquals("com.example.skin", shadowOf(screen).getResultIntent().getStringExtra("PackageName"));
        // Runs the rest of the lifecycle so the activity is destroyed before tearDown stops the
        // host.
        controller.pause().stop().destroy();
    }

    @Test
    public void reachingTheLastSkinFetchesTheNextPage() throws Exception {
        // Ten more files, skin01 to skin10, give eleven skins in all, one more than a first page
        // holds.
        for (int i = 1; i <= 10; i++) {
            host.file(String.format("Skin/Themes/com.example.skin%02d.apk", i), "S");
        }
        OnlineSkin screen = Robolectric.buildActivity(OnlineSkin.class).setup().get();
        TextView header = screen.findViewById(R.id.headerText);
        host.waitFor(() -> header.getText().toString().endsWith("(1/11)"));
        // Ten skins plus one loading item make eleven entries, so the header reads (1/11).
        assertEquals("a page of ten and the loading item", "Online skins (1/11)", header.getText().toString());

        DeckControl deck = (DeckControl) ((ViewGroup) screen.findViewById(R.id.gallery)).getChildAt(0);
        // Index 10 is the eleventh entry, the loading item; reaching it fetches the next page.
        deck.setSelection(10, false);
        // "/11)" alone already matched before the fetch, so the test also waits for hasNextPage to
        // turn false; after the fetch eleven real skins replace ten skins plus the loader.
        host.waitFor(() -> header.getText().toString().endsWith("/11)") && !OnlineSkinRetriever.hasNextPage());
        assertEquals("Online skins (11/11)", header.getText().toString());
    }

    @Test
    public void theDetailPageHearsThatASkinMissingFromTheListIsNotDownloaded() throws Exception {
        OnlineSkin screen = Robolectric.buildActivity(OnlineSkin.class).setup().get();
        TextView header = screen.findViewById(R.id.headerText);
        host.waitFor(() -> header.getText().toString().endsWith("(1/1)"));

        List<Intent> sent = new java.util.ArrayList<Intent>();
        host.app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                sent.add(intent);
            }
        }, new android.content.IntentFilter("com.htc.store.action.UPDATE_DOWNLOAD_STATUS"));
        // The item id com.example.gone is not in the listed page, which holds only
        // com.example.skin.
        host.app.sendBroadcast(new Intent("com.htc.store.action.NOTIFY_OAD").putExtra("online_item_content_type", "Skin")
                .putExtra("online_item_id", "com.example.gone").putExtra("online_item_action", 0));
        host.waitFor(() -> !sent.isEmpty());

        assertEquals(1, sent.size());
        assertEquals("com.example.gone", sent.get(0).getStringArrayListExtra("online_item_ids").get(0));
        // An item missing from the list is reported with download_status 0; -1 here would mean the
        // extra was absent.
        assertEquals(0, sent.get(0).getIntExtra("download_status", -1));
    }
}
