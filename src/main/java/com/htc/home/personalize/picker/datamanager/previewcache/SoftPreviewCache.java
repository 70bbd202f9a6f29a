/*
 * Keeps preview bitmaps through soft references in a hash map keyed by string, so the garbage
 * collector may reclaim a bitmap under memory pressure while its key stays mapped. There is no
 * size limit: entries leave only through resetPreview, resetAllPreviews or unInit, and init
 * replaces the map.
 */
package com.htc.home.personalize.picker.datamanager.previewcache;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftPreviewCache implements PickerPreviewCache {
	private static final String LOG_TAG = SoftPreviewCache.class.getSimpleName();

	private Map<String, SoftReference<Bitmap>> m_SoftCache;

	public SoftPreviewCache(Context context) { init(context); }

	@Override
	public void setPreview(String strKey, Bitmap preview) {
		m_SoftCache.put(strKey, new SoftReference<Bitmap>(preview));
	}

	@Override
	public Bitmap getPreview(String strKey) {
		Bitmap preview = null;
		if (m_SoftCache.containsKey(strKey)) {
			// A mapped key can still give null when its bitmap has been reclaimed or was stored as
			// null by setEntry.
			preview = m_SoftCache.get(strKey).get();
		}

		return preview;
	}

	/**
	 * Registers the key with a reference to null, so containsKey holds for it but getPreview
	 * returns null.
	 */
	@Override
	public void setEntry(String strKey) { setPreview(strKey, null); }

	@Override
	public void resetPreview(String strKey) { m_SoftCache.remove(strKey); }

	@Override
	public void resetAllPreviews() { m_SoftCache.clear(); }

	@Override
	public void init(Context context) { m_SoftCache = new HashMap<>(); }

	@Override
	public void unInit() { resetAllPreviews(); }
}
