/*
 * Answers store data requests on the IntentService worker thread, one intent at a time. Each known
 * action goes to a helper that returns a result code and fills extras on a response intent, which
 * is broadcast unless the intent is null or the action unknown. The helpers first run checkSetup
 * to refresh the setup document when due, then, where needed, getRoot to find the type's top id.
 * They consult the StoreDataDB cache through isCached before calling CSHelper, parse replies with
 * Gson, convert each ttl with computeCacheExpireTTL and insert the rows. Missing device and
 * invalid credentials results also raise a separate ACTION_MYCSEXCEPTION broadcast.
 */
package com.htc.home.personalize.storedatamanager;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.htc.home.personalize.util.Logger;

/**
 * Answers the store data requests one at a time: fetches through CSHelper what the cache in
 * StoreDataDB lacks or holds past its ttl, stores it, and broadcasts the matching _RESPONSE with
 * result_code (0, or -1 to -4 as CSHelper returns them) and storedata_type. -3 and -4 also send
 * ACTION_MYCSEXCEPTION with error_code.
 */
public class StoreDataService extends IntentService {
    private static final String LOG_TAG = Logger.getLogTag(StoreDataService.class);

    /**
     * Used only by parse, on the single worker thread.
     */
    private final Gson mGson = new Gson();

    public StoreDataService() {
        super("StoreDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is broadcast for a null intent.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // Echoed in the response, and used to pick the root id and the view type; DATATYPE_UNKNOWN
        // when the extra is absent.
        final int type = intent.getIntExtra(StoreDataConsts.EXTRA_DATATYPE, StoreDataConsts.DATATYPE_UNKNOWN);
        Logger.d(LOG_TAG, "onHandleIntent %s type=%d", action, type);

        CSHelper helper = null;
        try {
            // A failed construction is logged, not rethrown: helper stays null and each known
            // action answers STORE_RESULT_FAIL instead of stopping the worker.
            helper = new CSHelper(this, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            Logger.w(LOG_TAG, "no CS connection", e);
        }

        Intent response = new Intent();
        response.putExtra(StoreDataConsts.EXTRA_DATATYPE, type);
        // The error broadcast carries the requested type, except for subcategory requests, which
        // report DATATYPE_CATEGORYLIST.
        int errorType = type;
        int result;
        if (StoreDataConsts.ACTION_GETSUBCATLIST.equals(action)) {
            response.setAction(StoreDataConsts.ACTION_GETSUBCATLIST_RESPONSE);
            errorType = StoreDataConsts.DATATYPE_CATEGORYLIST;
            result = helper == null ? StoreDataConsts.STORE_RESULT_FAIL
                    : getCategoryList(helper, type, response);
        } else if (StoreDataConsts.ACTION_GETITEMLIST.equals(action)) {
            response.setAction(StoreDataConsts.ACTION_GETITEMLIST_RESPONSE);
            result = helper == null ? StoreDataConsts.STORE_RESULT_FAIL
                    : getItemList(helper, type, intent.getStringExtra(StoreDataConsts.EXTRA_ID),
                            intent.getIntExtra(StoreDataConsts.EXTRA_BASEIDX, StoreDataConsts.DEFAULT_BASEIDX),
                            intent.getIntExtra(StoreDataConsts.EXTRA_PAGESIZE, StoreDataConsts.DEFAULT_PAGESIZE),
                            response);
        } else if (StoreDataConsts.ACTION_GETDOWNLOADURL.equals(action)) {
            response.setAction(StoreDataConsts.ACTION_GETDOWNLOADURL_RESPONSE);
            String productId = intent.getStringExtra(StoreDataConsts.EXTRA_PRODUCTID);
            response.putExtra(StoreDataConsts.EXTRA_PRODUCTID, productId);
            result = helper == null ? StoreDataConsts.STORE_RESULT_FAIL
                    : getDownloadUrl(helper, productId, response);
        } else {
            // Returns without any response broadcast, so a caller waiting for one hears nothing.
            Logger.w(LOG_TAG, "unknown action %s", action);
            return;
        }

        response.putExtra(StoreDataConsts.EXTRA_RESULT, result);
        // Only these two codes also send ACTION_MYCSEXCEPTION, and it goes out before the
        // response.
        if (result == StoreDataConsts.STORE_RESULT_MISSINGDEVICE
                || result == StoreDataConsts.STORE_RESULT_INVALIDCREDENTIALS) {
            Intent error = new Intent(StoreDataConsts.ACTION_MYCSEXCEPTION);
            error.putExtra(StoreDataConsts.EXTRA_DATATYPE, errorType);
            error.putExtra(StoreDataConsts.EXTRA_ERRORCODE, result);
            sendBroadcast(error);
        }
        Logger.d(LOG_TAG, "%s result=%d", response.getAction(), result);
        sendBroadcast(response);
    }

    private int getCategoryList(CSHelper helper, int type, Intent response) {
        // root[0] is the id and root[1] the level; getRoot can leave root[1] null when the cached
        // row has no level.
        String[] root = new String[2];
        int ret = getRoot(helper, type, root);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        response.putExtra(StoreDataConsts.EXTRA_RETID, root[0]);
        response.putExtra(StoreDataConsts.EXTRA_RETLEVEL, root[1]);
        // On a cache hit only the id and level go into the response, and no list is fetched or
        // written.
        if (isCached(CategoryListInfo.TABLE_NAME, root[0])) {
            return StoreDataConsts.STORE_RESULT_OK;
        }
        StringBuffer out = new StringBuffer();
        // Always asks for the first page with default sizes, so category lists are never paged.
        ret = helper.doGetSubcategoryList(StoreDataUtils.getUriByFunction(this, StoreDataConsts.CATCALL),
                root[0], StoreDataConsts.DEFAULT_BASEIDX, StoreDataConsts.DEFAULT_PAGESIZE, out);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        CategoryListInfo info = parse(out, CategoryListInfo.class);
        if (info == null) {
            return StoreDataConsts.STORE_RESULT_FAIL;
        }
        StoreDataDB db = StoreDataDB.getInstance(this);
        info.ttl = StoreDataUtils.computeCacheExpireTTL(info.ttl);
        // Drops all Category and CategoryListInfo rows first, so the cache holds only the latest
        // root's category list.
        db.clearData(Category.class, null);
        db.getWritableDatabase().delete(CategoryListInfo.TABLE_NAME, null, null);
        db.insertData(info);
        if (info.getCategories() != null) {
            for (Category category : info.getCategories()) {
                db.insertData(category);
            }
        }
        return StoreDataConsts.STORE_RESULT_OK;
    }

    private int getItemList(CSHelper helper, int type, String id, int baseIdx, int pageSize, Intent response) {
        int setup = checkSetup(helper);
        if (setup != StoreDataConsts.STORE_RESULT_OK) {
            return setup;
        }
        // A null, empty or ALL_CATEGORY id is replaced by the type's root id.
        if (id == null || id.isEmpty() || StoreDataConsts.ALL_CATEGORY.equals(id)) {
            String[] root = new String[2];
            int ret = getRoot(helper, type, root);
            if (ret != StoreDataConsts.STORE_RESULT_OK) {
                return ret;
            }
            id = root[0];
        }
        response.putExtra(StoreDataConsts.EXTRA_RETID, id);
        // baseIdx of 0 or below counts as the first page; only the first page may use the cache or
        // clear old rows.
        boolean firstPage = baseIdx <= 0;
        if (firstPage && isCached(StoreItemListInfo.TABLE_NAME, id)) {
            // hasNext comes from the stored list info row, not from the server.
            response.putExtra(StoreDataConsts.EXTRA_RETHASNEXT, hasNext(id));
            return StoreDataConsts.STORE_RESULT_OK;
        }
        StringBuffer out = new StringBuffer();
        int ret = helper.doGetItemList(StoreDataUtils.getUriByFunction(this, StoreDataConsts.ITEMLISTCALL),
                id, baseIdx, pageSize, out);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        StoreItemListInfo info = parse(out, StoreItemListInfo.class);
        if (info == null) {
            return StoreDataConsts.STORE_RESULT_FAIL;
        }
        String viewType = StoreDataConsts.toStringType(type);
        StoreDataDB db = StoreDataDB.getInstance(this);
        if (firstPage) {
            // Clears only this category's rows for this view type, so other categories and types
            // keep their cache; later pages append to these.
            db.getWritableDatabase().delete(StoreItem.TABLE_NAME, StoreItem.StoreItemColumn.CATE_ID + " = ? AND "
                    + StoreItem.StoreItemColumn.VIEW_TYPE + " = ?", new String[] {id, viewType});
        }
        // The reply's id and view type are overwritten with the request's, so isCached and hasNext
        // later find the row by the id that was asked for.
        info.id = id;
        info.viewType = viewType;
        info.ttl = StoreDataUtils.computeCacheExpireTTL(info.ttl);
        db.insertData(info);
        if (info.getItemList() != null) {
            for (StoreItem item : info.getItemList()) {
                item.viewType = viewType;
                item.cateID = id;
                db.insertData(item);
            }
        }
        // Only a value of exactly 1 means another page exists.
        response.putExtra(StoreDataConsts.EXTRA_RETHASNEXT, info.hasNext == 1);
        return StoreDataConsts.STORE_RESULT_OK;
    }

    private int getDownloadUrl(CSHelper helper, String productId, Intent response) {
        int ret = checkSetup(helper);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        StringBuffer out = new StringBuffer();
        ret = helper.doPurchaseCall(StoreDataUtils.getUriByFunction(this, StoreDataConsts.PURCHASECALL), productId, out);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        PurchaseItem purchase = parse(out, PurchaseItem.class);
        // A reply that parses but lacks downloadURL still counts as a failure.
        if (purchase == null || purchase.downloadURL == null) {
            return StoreDataConsts.STORE_RESULT_FAIL;
        }
        response.putExtra(StoreDataConsts.EXTRA_URL, purchase.downloadURL);
        return StoreDataConsts.STORE_RESULT_OK;
    }

    /** Fills root with the type's top id and level, from the cache while its ttl holds. */
    private int getRoot(CSHelper helper, int type, String[] root) {
        int ret = checkSetup(helper);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        // A non-null id from StoreDataUtils skips the network; the level then comes from the first
        // GetMoreItem row of this type, or stays null when there is none.
        root[0] = StoreDataUtils.getValidIDfromGetMoreTable(this, type);
        if (root[0] != null) {
            Cursor c = StoreDataDB.getInstance(this).getWritableDatabase().query(GetMoreItem.TABLE_NAME,
                    new String[] {GetMoreItem.GetMoreItemColumn.NAVIGATE_TO}, GetMoreItem.GetMoreItemColumn.TYPE + " = ?",
                    new String[] {String.valueOf(type)}, null, null, null);
            if (c.moveToFirst()) {
                root[1] = c.getString(0);
            }
            c.close();
            return StoreDataConsts.STORE_RESULT_OK;
        }
        StringBuffer out = new StringBuffer();
        ret = helper.doGetMore(type, out);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        GetMoreItem item = parse(out, GetMoreItem.class);
        if (item == null || item.id == null) {
            return StoreDataConsts.STORE_RESULT_FAIL;
        }
        // Stores the computed expiry and the requested type so this type's next lookup can be
        // answered from the cache.
        item.setData(StoreDataUtils.computeCacheExpireTTL(item.ttl), item.navigateTo, item.id, type);
        StoreDataDB.getInstance(this).insertData(item);
        root[0] = item.id;
        root[1] = item.navigateTo;
        return StoreDataConsts.STORE_RESULT_OK;
    }

    /** Fetches the setup document when none is cached or its ttl has passed. */
    private int checkSetup(CSHelper helper) {
        // When the cursor is null or has no rows, ttl stays null and checkNeedUpdateByTTL alone
        // decides whether to fetch.
        Cursor c = StoreDataDB.getInstance(this).queryData(SetupItem.class, null);
        String ttl = null;
        if (c != null) {
            if (c.moveToFirst()) {
                ttl = c.getString(c.getColumnIndex(SetupItem.SetupItemColumn.TTL));
            }
            c.close();
        }
        if (!StoreDataUtils.checkNeedUpdateByTTL(ttl)) {
            return StoreDataConsts.STORE_RESULT_OK;
        }
        StringBuffer out = new StringBuffer();
        int ret = helper.doSetup(out);
        if (ret != StoreDataConsts.STORE_RESULT_OK) {
            return ret;
        }
        SetupItem setup = parse(out, SetupItem.class);
        if (setup == null) {
            return StoreDataConsts.STORE_RESULT_FAIL;
        }
        // Stored as the computed expiry, which checkSetup reads back on later calls to decide
        // freshness.
        setup.ttl = StoreDataUtils.computeCacheExpireTTL(setup.ttl);
        StoreDataDB.getInstance(this).insertData(setup);
        return StoreDataConsts.STORE_RESULT_OK;
    }

    /** True when the table holds a row for id whose ttl has not passed. */
    private boolean isCached(String table, String id) {
        SQLiteDatabase db = StoreDataDB.getInstance(this).getWritableDatabase();
        Cursor c = db.query(table, new String[] {"ttl"}, "id = ?", new String[] {id}, null, null, null);
        // Short-circuits: with no row for id the ttl is not read and the result is false; only the
        // first matching row counts.
        boolean cached = c.moveToFirst() && !StoreDataUtils.checkNeedUpdateByTTL(c.getString(0));
        c.close();
        return cached;
    }

    private boolean hasNext(String id) {
        Cursor c = StoreDataDB.getInstance(this).getWritableDatabase().query(StoreItemListInfo.TABLE_NAME,
                new String[] {StoreItemListInfo.StoreItemListInfoColumn.HAS_NEXT}, "id = ?", new String[] {id},
                null, null, null);
        // False when there is no row, or when HAS_NEXT is anything but 1.
        boolean next = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        return next;
    }

    private <T> T parse(StringBuffer json, Class<T> cls) {
        try {
            // Gson returns null for empty input, which callers treat the same as a parse failure.
            return mGson.fromJson(json.toString(), cls);
        } catch (JsonParseException e) {
            // Malformed JSON is logged and mapped to null, which every caller turns into
            // STORE_RESULT_FAIL.
            Logger.w(LOG_TAG, "can not parse %s", cls.getSimpleName(), e);
            return null;
        }
    }
}
