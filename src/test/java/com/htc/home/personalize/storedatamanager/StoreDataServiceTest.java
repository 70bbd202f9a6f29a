/*
 * Drives StoreDataService end to end through broadcasts. Each test sends a request intent, lets
 * StoresHost run the started service and the main looper, and picks the response broadcast out of
 * what was sent. The host's stores server is built over the temporary folder, so category and item
 * answers follow the files written there: two categories under Wallpaper, and three items in
 * Nature. Results are checked both in the response extras and in what StoreDataManager reads back
 * afterwards. setUp builds a fresh host for each test and tearDown stops its server.
 */
package com.htc.home.personalize.storedatamanager;

import android.app.Application;
import android.content.Intent;

import com.htc.cslib.restHelper.CSRestProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDataServiceTest {
    /**
     * The host's served files are written here; a new folder per test keeps tests from sharing
     * content.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StoresHost host;

    @Before
    public void setUp() throws Exception {
        // The StoresHost constructor clears StoreDataDB, so lists cached by an earlier test are
        // not seen.
        host = new StoresHost(tmp.getRoot());
        // Nature gets items of 1, 2 and 3 bytes and City one item, so paging Nature by two gives a
        // full page and then a last page of one.
        host.file("Wallpaper/Nature/a.png", "A");
        host.file("Wallpaper/Nature/b.png", "BB");
        host.file("Wallpaper/Nature/c.png", "CCC");
        host.file("Wallpaper/City/d.png", "D");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds a request carrying the data type the service should answer for.
     */
    private Intent ask(String action, int type) {
        Intent intent = new Intent(action);
        intent.putExtra(StoreDataConsts.EXTRA_DATATYPE, type);
        return intent;
    }

    /**
     * Returns the last broadcast with the wanted action, or null when none was sent, so a missing
     * response fails as a NullPointerException at the caller.
     */
    private Intent send(Intent request, String responseAction) {
        host.app.sendBroadcast(request);
        Intent found = null;
        for (Intent sent : host.runStoreService()) {
            if (responseAction.equals(sent.getAction())) found = sent;
        }
        return found;
    }

    /**
     * base is the zero-based start index and size the page length: base 0 and size 2 ask for items
     * 0 and 1.
     */
    private Intent itemPage(String cateId, int base, int size) {
        Intent intent = ask(StoreDataConsts.ACTION_GETITEMLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER);
        intent.putExtra(StoreDataConsts.EXTRA_ID, cateId);
        intent.putExtra(StoreDataConsts.EXTRA_BASEIDX, base);
        intent.putExtra(StoreDataConsts.EXTRA_PAGESIZE, size);
        return intent;
    }

    @Test
    public void answersCategoriesItemPagesAndDownloadUrls() {
        // Result 0 means success; -9 is a default that no response uses, so a missing extra fails
        // the check.
        Intent cats = send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        assertEquals(0, cats.getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));
        assertEquals(StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER, cats.getIntExtra(StoreDataConsts.EXTRA_DATATYPE, -9));
        List<String> names = new ArrayList<String>();
        // Category order is not fixed, so the names are sorted before comparing.
        for (Category c : StoreDataManager.getWallpaperCategory(host.app)) names.add(c.displayName);
        names.sort(null);
        assertEquals(List.of("City", "Nature"), names);

        Intent page = send(itemPage("Nature", 0, 2), StoreDataConsts.ACTION_GETITEMLIST_RESPONSE);
        assertEquals(0, page.getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));
        // Items 0 and 1 of three leave one more, so hasNext is true.
        assertTrue(page.getBooleanExtra(StoreDataConsts.EXTRA_RETHASNEXT, false));
        assertEquals(2, new StoreDataManager(host.app, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER).getStoreItem("Wallpaper").size());

        // Base 2 with size 2 reaches past the third item, so hasNext turns false; the stored list
        // grows from 2 to 3, showing pages are added to what was stored.
        page = send(itemPage("Nature", 2, 2), StoreDataConsts.ACTION_GETITEMLIST_RESPONSE);
        assertFalse(page.getBooleanExtra(StoreDataConsts.EXTRA_RETHASNEXT, true));
        assertEquals(3, new StoreDataManager(host.app, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER).getStoreItem("Wallpaper").size());
        // Item c holds 3 bytes, reported as "3 B".
        assertEquals("3 B", StoreDataManager.loadStoreItemByProductId(host.app, "c").contentSize);

        Intent buy = ask(StoreDataConsts.ACTION_GETDOWNLOADURL, 2);
        buy.putExtra(StoreDataConsts.EXTRA_PRODUCTID, "b");
        Intent url = send(buy, StoreDataConsts.ACTION_GETDOWNLOADURL_RESPONSE);
        assertEquals(0, url.getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));
        assertEquals("b", url.getStringExtra(StoreDataConsts.EXTRA_PRODUCTID));
        // The download URL names the served file by its path under the data folder.
        assertEquals(host.server.baseUrl() + "stores/files/Wallpaper/Nature/b.png", url.getStringExtra(StoreDataConsts.EXTRA_URL));
    }

    @Test
    public void aProxyBuiltWithAUrlAndNoAppTypeSendsToThatUrl() throws Exception {
        // The stores server's setup answer mentions itemlistURI, which shows the request reached
        // the given base URL.
        String setup = new CSRestProxy(host.app, host.server.baseUrl() + "stores/").httpGet("setup", "");
        assertTrue(setup, setup.contains("itemlistURI"));
    }

    @Test
    public void keepsListsUntilTheirTtlPasses() throws Exception {
        send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        // A second identical request while the list is fresh must make no new server request.
        int asked = host.server.requests().size();
        send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        assertEquals(asked, host.server.requests().size());

        // After the ttl file is set to 0s and the cached data cleared, a repeat request must reach
        // the server for the Wallpaper category list again.
        host.file("ttl", "0s");
        StoreDataDB.getInstance(host.app).clearAllData();
        send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        asked = host.server.requests().size();
        send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        // Only requests made by the last send are checked, by slicing from the count taken before
        // it.
        assertTrue(host.server.requests().subList(asked, host.server.requests().size()).contains("/stores/categorylist/Wallpaper"));
    }

    @Test
    public void reportsTheErrorCodesAndTheSignInBroadcasts() throws Exception {
        Intent buy = ask(StoreDataConsts.ACTION_GETDOWNLOADURL, 2);
        buy.putExtra(StoreDataConsts.EXTRA_PRODUCTID, "nothing");
        // An unknown product id gives result -1.
        assertEquals(-1, send(buy, StoreDataConsts.ACTION_GETDOWNLOADURL_RESPONSE).getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));

        // A good page is stored first, so the size check below shows the failed "retry" page (-2)
        // leaves no items stored.
        send(itemPage("Nature", 0, 2), StoreDataConsts.ACTION_GETITEMLIST_RESPONSE);
        assertEquals(-2, send(itemPage("retry", 0, 2), StoreDataConsts.ACTION_GETITEMLIST_RESPONSE)
                .getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));
        assertEquals(0, new StoreDataManager(host.app, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER).getStoreItem("Wallpaper").size());

        // A devices file not naming this device makes the category request fail with -3, sent as
        // ACTION_MYCSEXCEPTION carrying the category-list data type rather than the requested one.
        host.file("devices", "another-serial\n");
        Intent error = send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_MYCSEXCEPTION);
        assertEquals(-3, error.getIntExtra(StoreDataConsts.EXTRA_ERRORCODE, -9));
        assertEquals(StoreDataConsts.DATATYPE_CATEGORYLIST, error.getIntExtra(StoreDataConsts.EXTRA_DATATYPE, -9));

        // With the serial listed, the item page fails with -4 both as the response result and as
        // an exception broadcast; each send issues a fresh request, so the page is asked twice.
        ShadowSystemProperties.override("ro.serialno", "SN1");
        host.file("devices", "SN1 some-key\n");
        Intent response = send(itemPage("Nature", 0, 2), StoreDataConsts.ACTION_GETITEMLIST_RESPONSE);
        assertEquals(-4, response.getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));
        error = send(itemPage("Nature", 0, 2), StoreDataConsts.ACTION_MYCSEXCEPTION);
        assertEquals(-4, error.getIntExtra(StoreDataConsts.EXTRA_ERRORCODE, -9));
        assertEquals(StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER, error.getIntExtra(StoreDataConsts.EXTRA_DATATYPE, -9));
    }

    @Test
    public void listsTheWallpaperCategoriesAgainAfterTheSceneCategoriesWereAsked() throws Exception {
        // A Scene category gets its own list; the third request checks the Wallpaper categories
        // are still just City and Nature after the Scene request.
        host.file("Scene/Beach/s.png", "S");
        send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_SCENE), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        Intent cats = send(ask(StoreDataConsts.ACTION_GETSUBCATLIST, StoreDataConsts.DATATYPE_WALLPAPER_ATG_SERVER), StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
        assertEquals(0, cats.getIntExtra(StoreDataConsts.EXTRA_RESULT, -9));
        List<String> names = new ArrayList<String>();
        for (Category c : StoreDataManager.getWallpaperCategory(host.app)) names.add(c.displayName);
        names.sort(null);
        assertEquals(List.of("City", "Nature"), names);
    }
}
