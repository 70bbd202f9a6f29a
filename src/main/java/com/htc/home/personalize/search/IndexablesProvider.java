/*
 * Publishes entries for the system settings search index. The XML-resource and non-indexable-key
 * queries return empty cursors with the contract's columns, so only raw rows are indexed.
 * queryRawData adds one row for the app name, then one per item description for phone. Every row
 * uses the same icon and opens PersonalizeMainActivity.
 */
package com.htc.home.personalize.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.htc.home.personalize.R;
import com.htc.home.personalize.main.DataItemSet;
import com.htc.home.personalize.main.PersonalizeMainActivity;
import com.htc.home.personalize.main.ViewItemInfo;
import com.htc.home.personalize.util.Logger;

import java.util.List;

public class IndexablesProvider extends SearchIndexablesProvider {
	private static final String TAG = "IndexablesProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        // This row is added before the try block, so the cursor holds at least this row even if
        // loading the item descriptions fails.
        cursor.addRow(createRawRow(getContext(), R.string.app_name, R.drawable.icon_btn_personalize_light_xl, PersonalizeMainActivity.class));

        try {
	        // The item set is set up on every query, before its descriptions are read.
	        DataItemSet.setupPersonalizeListItems(getContext());
	        List<ViewItemInfo> items = DataItemSet.getDescriptionsForPhone(getContext());
	        for (ViewItemInfo item : items) {
	        	cursor.addRow(createRawRow(getContext(), item.getNameResourceId(), R.drawable.icon_btn_personalize_light_xl, PersonalizeMainActivity.class));
			}
        } catch (Exception e) {
        	Logger.e(TAG, "getDescriptionsForPhone failed", e);
        }

        return cursor;
    }

    // Builds a row in the column order of SearchIndexablesContract.INDEXABLES_RAW_COLUMNS
    private static Object[] createRawRow(Context context, int titleId, int iconId, Class<?> clazz) {
        // The resolved title fills two columns, slots 1 and 6.
        String title = context.getResources().getString(titleId);
        Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
        ref[0] = 0;
        ref[1] = title;
        ref[2] = null;
        ref[3] = null;
        ref[4] = null;
        ref[5] = null;
        ref[6] = title;
        ref[7] = null;
        ref[8] = iconId;
        // Slots 9 to 11 hold the action, this app's package name and the class name, the parts of
        // an intent aimed at the given class.
        ref[9] = Intent.ACTION_MAIN;
        ref[10] = context.getApplicationContext()
                .getPackageName();
        ref[11] = clazz.getName();
        ref[12] = null;
        ref[13] = -1;
        return ref;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        return cursor;
    }

}
