/*
 * Checks what happens to an online wallpaper after a download is asked for through an
 * ACTION_DETAIL_TO_PICKER broadcast. setUp places good.png and gone.png in the Nature category,
 * broadcasts a GETITEMLIST request for that category and runs the store service before any test
 * asks for a download. told scans every broadcast sent so far for an ACTION_PICKER_TO_DETAIL that
 * names exactly that guid with the given status. One test lets the download finish and checks the
 * local resource, its bytes and the notification. The other deletes the file once the request has
 * started and expects the failure to be reported.
 */
package com.htc.home.personalize.olrespicker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.localresource.LocalResource;
import com.htc.home.personalize.localresource.LocalResourceList;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoresHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusSyncerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoresHost host;

    @Before
    public void setUp() throws Exception {
        host = new StoresHost(tmp.getRoot());
        host.file("Wallpaper/Nature/good.png", "GOOD");
        host.file("Wallpaper/Nature/gone.png", "GONE");
        Intent list = new Intent(StoreDataConsts.ACTION_GETITEMLIST);
        list.putExtra(StoreDataConsts.EXTRA_DATATYPE, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER);
        list.putExtra(StoreDataConsts.EXTRA_ID, "Nature");
        host.app.sendBroadcast(list);
        host.runStoreService();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void askDownload(String guid) {
        Intent oad = new Intent(StoreDataConsts.ACTION_DETAIL_TO_PICKER);
        oad.putExtra(StoreDataConsts.EXTRA_DETAIL_ITEM_TYPE, "Wallpaper");
        oad.putExtra(StoreDataConsts.EXTRA_DETAIL_ITEM_ID, guid);
        oad.putExtra(StoreDataConsts.EXTRA_DETAIL_ACTION, StoreDataConsts.OAD_DOWNLOAD);
        host.app.sendBroadcast(oad);
    }

    /** Whether the detail page has been told this status of guid. */
    private boolean told(String guid, int status) {
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            // The ids extra must be a list holding exactly this guid; a missing status reads as
            // -9, which matches none of the statuses checked here.
            if (StoreDataConsts.ACTION_PICKER_TO_DETAIL.equals(sent.getAction())
                    && List.of(guid).equals(sent.getStringArrayListExtra(StoreDataConsts.EXTRA_DETAIL_ITEM_IDS))
                    && status == sent.getIntExtra(StoreDataConsts.EXTRA_DETAIL_STATUS, -9)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void finishedDownloadBecomesLocalIsBroadcastAndNotifiesThePicker() throws Exception {
        askDownload("good");
        host.waitFor(() -> told("good", StoreDataConsts.DOWNLOADED));
        assertTrue(told("good", StoreDataConsts.DOWNLOADED));

        // The finished item is looked up by guid in the local list for the same data type, and its
        // file must hold the bytes GOOD that the host served.
        LocalResource local = LocalResourceList.getInstance2(StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER, host.app).getByGuid("good");
        assertEquals(Resource.Const.DOWNLOADED, local.getStatus());
        assertEquals("GOOD", new String(Files.readAllBytes(new File(local.getResourcePath()).toPath()), "UTF-8"));

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under tag good and id 2; its content intent must open
        // WALLPAPER_PICKER_CLASS with the guid in the GUID extra.
        host.waitFor(() -> shadowOf(nm).getNotification("good", 2) != null);
        Notification notification = shadowOf(nm).getNotification("good", 2);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StatusSyncer.WALLPAPER_PICKER_CLASS, open.getComponent().getClassName());
        assertEquals("good", open.getStringExtra("GUID"));
    }

    @Test
    public void failedDownloadLeavesNoLocalResourceAndReportsOnline() throws Exception {
        askDownload("gone");
        // Idles the main looper every 20 ms, at most 250 times (about 5 s), until the host has run
        // a started request, so the file is deleted only once the download is under way.
        for (int i = 0; i < 250 && host.runStartedStoreRequests() == 0; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // With the served file gone, the download is expected to fail; DOWNLOADING and then
        // NOTDOWNLOAD must both have been reported, and no local resource may remain.
        new File(tmp.getRoot(), "Wallpaper/Nature/gone.png").delete();
        host.waitFor(() -> told("gone", StoreDataConsts.NOTDOWNLOAD));
        assertTrue(told("gone", StoreDataConsts.DOWNLOADING));
        assertTrue(told("gone", StoreDataConsts.NOTDOWNLOAD));
        assertNull(LocalResourceList.getInstance2(StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER, host.app).getByGuid("gone"));
    }
}
