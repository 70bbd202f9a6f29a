/*
 * Holds the online resources of one view type in a list for position lookups and a map for
 * product-ID lookups, and passes each change to its Observers as an Object array of old status,
 * resource, action code and result. The list also covers one category, unless the category is
 * "all_category". reload checks the list against the store database, discards entries no longer
 * found there, reads the paging flag and then fires action 14. Between onCreate and onDestroy a
 * receiver relays status-change broadcasts for the same type to the observers. The list, map and
 * paging flag are guarded by this object's monitor.
 */
package com.htc.home.personalize.onlineresource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Log;

import com.htc.home.personalize.abstractresource.Resource;
import com.htc.home.personalize.olrespicker.StatusSyncer;
import com.htc.home.personalize.storedatamanager.StoreDataConsts;
import com.htc.home.personalize.storedatamanager.StoreDataDB;
import com.htc.home.personalize.storedatamanager.StoreItem;
import com.htc.home.personalize.storedatamanager.StoreItemListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class OnlineResourceList extends Observable {

    // List of online resources
    private final List<OnlineResource> list = new ArrayList<OnlineResource>();
    /**
     * Keyed by product ID; add and discard change it together with list, so getByGuid and
     * indexOfGuid see the same entries as get.
     */
    private final Map<String, OnlineResource> map = new HashMap<String, OnlineResource>();
    private final Context appCtx;
    private final String category;
    private final int type;
    private static final String TAG = OnlineResourceList.class.getSimpleName();
    /**
     * Paging code read from the hasNext column in reload; hasMorePages is true only when it is 1,
     * and it stays 0 until a matching list-info row is read.
     */
    private int next = 0;

    public OnlineResourceList(Context context, String cate, boolean isLocalList, int type) {
        // Only the application context is kept; it serves both the receiver registration and the
        // database queries.
        appCtx = context.getApplicationContext();
        category = cate;
        this.type = type;
    }

    public void onCreate() {
        // Must be balanced by onDestroy, since Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        IntentFilter iFilter = new IntentFilter(StatusSyncer.ACTION_RES_STATUSCHANGED);
        appCtx.registerReceiver(receiver, iFilter);
    }

    public void onDestroy() {
        appCtx.unregisterReceiver(receiver);
    }

    public void reload() {
        // first, remove all in list which doesn't exist in db
        List<OnlineResource> tmpList;
        synchronized (OnlineResourceList.this) {
            // The snapshot lets the database work below run without the lock; resources found in
            // the database are struck from it, and whatever remains is discarded.
            tmpList = new ArrayList<OnlineResource>(list);
        }
        String where = "viewType = '" + StoreDataConsts.toStringType(type) + "'";
        // With category "all_category" the filter is on view type alone.
        if (!"all_category".equals(category)) {
            where += " AND cateID = '" + escapeSql(category) + "'";
        }
        Log.d(TAG, "loadOnline: where=" + where);
        Cursor cursor = StoreDataDB.getInstance(appCtx).queryData(StoreItem.class, where);
        if ((null != cursor) && cursor.moveToFirst()) {
            Log.d(TAG, "loadOnline: count=" + cursor.getCount());
            do {
                OnlineResource or = OnlineResource.import_(cursor, this, appCtx);
                if (null != or) {
                    // Only rows imported with a non-null status count as present; a row with a
                    // null status leaves its resource in the snapshot, so it is discarded below.
                    if (null != or.getStatus()) {
                        tmpList.remove(or);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        for (OnlineResource or : tmpList) {
            // Each discard fires its own action 13 notification before the final action 14.
            discard(or);
        }

        where = "viewType = '" + StoreDataConsts.toStringType(type) + "'";
        // Here the category is matched against the id column of StoreItemListInfo, not cateID.
        if (!"all_category".equals(category)) {
            where += " AND id = '" + escapeSql(category) + "'";
        }
        cursor = StoreDataDB.getInstance(appCtx).queryData(StoreItemListInfo.class, where);
        if ((null != cursor) && cursor.moveToFirst()) {
            synchronized (OnlineResourceList.this) {
                // Only the first matching row is read; when none matches, next keeps its previous
                // value.
                next = cursor.getInt(cursor.getColumnIndex("hasNext"));
            }
            Log.d(TAG, "loadOnline: next="+next);
        }
        else {
            Log.d(TAG, "can not find corresponding type item");
        }
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }

        // Fired even when nothing was discarded, with a null resource and old status.
        fireDataChanged(null, null, 14, 0);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The local type shadows the field; broadcasts with another TYPE, or none (read as
            // -1), are ignored.
            final int type = intent.getIntExtra("TYPE", -1);
            if (type == OnlineResourceList.this.type) {
                // A missing ACTION reads as 1, which is logged as UNKNOWN below; a missing RESULT
                // reads as -1.
                final int action = intent.getIntExtra("ACTION", 1);
                final int result = intent.getIntExtra("RESULT", -1);
                switch (action) {
                case 1:
                case 10:
                case 12:
                case 13: {
                    String guid = intent.getStringExtra("GUID");
                    // For a GUID not in this list's map, no notification is sent for these
                    // actions.
                    OnlineResource res = getByGuid(guid);
                    String sOldStatus = intent.getStringExtra("OLD_STATUS");
                    // An extra that is not a Resource.Const name is logged and read as null.
                    Resource.Const oldStatus = null;
                    if (null != sOldStatus) {
                        try {
                            oldStatus = Resource.Const.valueOf(sOldStatus);
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, "receiver.onReceive: unknown oldStatus=" + sOldStatus);
                        }
                    }
                    if (1 == action) {
                        Log.d(TAG, "receiver.onReceive: action=UNKNOWN type=" + type + " result=" + result + " guid="
                                + guid + " oldStatus=" + oldStatus + " status=" + (null == res ? null : res.getStatus()));
                    }
                    if (null != res) {
                        fireDataChanged(res, oldStatus, action, result);
                    }
                }
                    break;
                case 14:
                    // Forwarded with no resource, the same shape as the notification reload fires.
                    fireDataChanged(null, null, action, result);
                    break;
                default:
                    break;
                }
            }
        }
    };

    private synchronized void discard(OnlineResource or) {
        // Removes the resource from both collections and reports action 13 with its current status
        // as the old status.
        list.remove(or);
        map.remove(or.getProductID());
        fireDataChanged(or, or.getStatus(), 13, 0);
    }

    synchronized void add(OnlineResource res) {
        // If a second resource shares a product ID, the map entry is replaced but both stay in the
        // list; action 11 is reported with no old status.
        list.add(res);
        map.put(res.getProductID(), res);
        fireDataChanged(res, null/* no oldStatus for ADD */, 11, 0);
    }

    void fireDataChanged(OnlineResource resource, Resource.Const oldStatus, int action, int result) {
        Object[] tmp = new Object[] { oldStatus, resource, action, result };
        // setChanged must come first, because Observable notifies only while its changed flag is
        // set; observers run on the calling thread, which inside add and discard still holds this
        // lock.
        setChanged();
        notifyObservers(tmp);
    }

    public String getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public synchronized OnlineResource getByGuid(String guid) {
        return map.get(guid);
    }
    
    public synchronized OnlineResource get(int i) {
        // An out-of-range index is logged and gives null instead of an exception.
        OnlineResource ret = null;
        try {
            ret = list.get(i);
        } catch(IndexOutOfBoundsException e) {
            Log.w(TAG, "get: IndexOutOfBoundsException i=" + i + " list.size=" + (null == list ? null : list.size()) + " e=" + e);
        }
        return ret;
    }

    public synchronized int indexOfGuid(String guid) {
        // -1 when the product ID is unknown; otherwise the list position that indexOf finds for
        // the mapped resource.
        int ret = -1;
        OnlineResource res = map.get(guid);
        if (null != res) {
            ret = list.indexOf(res);
        }
        return ret;
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized boolean hasMorePages() {
        return next==1;
    }
    
    public synchronized int getNextCode() {
        return next;
    }

    public static OnlineResource getOnlineResourceByGuid(String guid, int type, Context appCtx) {
        Log.d(TAG, "OnlineResourceList.getOnlineResourceByGuid: type=" + type + " guid=" + guid);
        // Reads straight from the database, apart from any list instance: only the first matching
        // row is imported, with no owning list, and null comes back when nothing matches.
        Cursor cursor = query(type, guid, appCtx);
        OnlineResource res = null;
        if ((null != cursor) && cursor.moveToFirst()) {
            Log.d(TAG, "OnlineResourceList.getOnlineResourceByGuid: got it");
            res = OnlineResource.import_(cursor, null, appCtx);
        }
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        Log.d(TAG, "OnlineResourceList.getOnlineResourceByGuid: done");
        return res;
    }

    private static Cursor query(int type, String guid, Context appCtx) {
        // Filters StoreItem rows by view type and product ID; the caller owns and must close the
        // returned cursor.
        String where = "viewType = '" + StoreDataConsts.toStringType(type) + "'";
        where += " AND productID = '" + escapeSql(guid) + "'";
        Log.d(TAG, "query: where=" + where);
        Cursor cursor = StoreDataDB.getInstance(appCtx).queryData(StoreItem.class, where);
        return cursor;
    }

    // Doubles single quotes so the value stays inside its quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
