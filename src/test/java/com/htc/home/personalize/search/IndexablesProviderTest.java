/*
 * Checks that the search-indexables provider's raw-data rows each open the personalize main
 * activity in this package, that the app's own title comes first, and that the listed screen
 * titles are among the rows.
 */
package com.htc.home.personalize.search;

import android.app.Application;
import android.database.Cursor;
import android.provider.SearchIndexablesContract;

import com.htc.home.personalize.main.PersonalizeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexablesProviderTest {

    @Test
    public void rawDataRowsOpenTheMainScreen() {
        IndexablesProvider provider = Robolectric.setupContentProvider(IndexablesProvider.class);
        Cursor cursor = provider.queryRawData(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);

        List<String> titles = new ArrayList<String>();
        // Columns follow INDEXABLES_RAW_COLUMNS: 1 is the title, 10 the intent target package and
        // 11 the intent target class, so every row is checked for its launch target.
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(1));
            assertEquals("com.htc.home.personalize", cursor.getString(10));
            assertEquals(PersonalizeMainActivity.class.getName(), cursor.getString(11));
        }
        assertEquals("Personalize", titles.get(0));
        // containsAll ignores order and extra rows; the titles list is the failure message, so a
        // miss shows what came back.
        assertTrue(titles.toString(), titles.containsAll(List.of("Home screen", "Home screen wallpaper", "Ringtone", "Font size")));
    }
}
