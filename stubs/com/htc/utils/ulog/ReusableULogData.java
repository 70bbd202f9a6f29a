/* Stand-in for HTC's com.htc.utils.ulog.ReusableULogData (the maker's usage logging library, not available here): one usage record, an app id, a category and key/value data, taken from and given back to a pool. */
package com.htc.utils.ulog;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReusableULogData {
    private static final ArrayDeque<ReusableULogData> sPool = new ArrayDeque<ReusableULogData>();

    String mAppId;
    String mCategory;
    final Map<String, String> mData = new LinkedHashMap<String, String>();

    private ReusableULogData() {
    }

    public static synchronized ReusableULogData obtain() {
        ReusableULogData data = sPool.poll();
        return data == null ? new ReusableULogData() : data;
    }

    public ReusableULogData setAppId(String appId) {
        mAppId = appId;
        return this;
    }

    public ReusableULogData setCategory(String category) {
        mCategory = category;
        return this;
    }

    public ReusableULogData addData(String key, String value) {
        mData.put(key, value);
        return this;
    }

    public void recycle() {
        mAppId = null;
        mCategory = null;
        mData.clear();
        synchronized (ReusableULogData.class) {
            sPool.push(this);
        }
    }
}
