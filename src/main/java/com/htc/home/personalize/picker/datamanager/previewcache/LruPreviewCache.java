/*
 * Keeps preview bitmaps in memory under string keys, with a size limit of a quarter of the app's
 * memory class, counted in bitmap bytes. The constructor calls init, which sizes and builds the
 * LRU map, and every other method relies on that map existing. Calling init again replaces the map
 * and drops all cached previews. Once the summed byte counts pass the limit, the least recently
 * used bitmaps are evicted, and each removal is logged.
 */
package com.htc.home.personalize.picker.datamanager.previewcache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.htc.home.personalize.util.Logger;

public class LruPreviewCache implements PickerPreviewCache {
	private static final String LOG_TAG = LruPreviewCache.class.getSimpleName();
	private static final int MEGA_TO_BYTE = 1048576;

	private LruCache<String, Bitmap> m_PreviewCache;

	public LruPreviewCache(Context context) {
		init(context);
	}

	@Override
	public void setPreview(String strKey, Bitmap preview) {
		// Null keys and bitmaps are dropped here because android.util.LruCache.put rejects either
		// with a NullPointerException.
		if (null == strKey || null == preview) return;

		m_PreviewCache.put(strKey, preview);
	}

	@Override
	public Bitmap getPreview(String strKey) { return m_PreviewCache.get(strKey); }

	/**
	 * Does nothing here, because an entry in the LRU map only exists once a bitmap has been
	 * stored.
	 */
	@Override
	public void setEntry(String strKey) { }

	@Override
	public void resetPreview(String strKey) { m_PreviewCache.remove(strKey); }

	@Override
	public void resetAllPreviews() { m_PreviewCache.evictAll(); }

	@Override
	public void init(Context context) {
		int nCacheSize = getPreviewCacheSize(context);
		m_PreviewCache = new LruCache<String, Bitmap>(nCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes turns the constructor's limit into a byte budget rather than an
				// entry count, which matches the value from getPreviewCacheSize.
				return bitmap.getByteCount();
			}

			@Override
			protected void entryRemoved(
					boolean evicted, String strKey, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, strKey, oldValue, newValue);
				Logger.d(LOG_TAG, "entryRemoved evicted: " + evicted
						+ ", strKey: " + strKey + ", newValue: " + newValue);
			}
		};
	}

	@Override
	public void unInit() { resetAllPreviews(); }

	private int getPreviewCacheSize(Context context) {
		int nMemClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The memory class is given in megabytes, so a class of 192 gives 1048576 × 192 / 4 =
		// 50331648 bytes, which is 48 MB.
		int nCacheSize = (MEGA_TO_BYTE * nMemClass) / 4;

		Logger.d(LOG_TAG, "nMemClass: " + nMemClass + ", nCacheSize: " + nCacheSize);
		return nCacheSize;
	}
}
