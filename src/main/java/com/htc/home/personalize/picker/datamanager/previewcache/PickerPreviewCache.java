/*
 * Sets the contract for a keyed store of preview bitmaps: init prepares storage, set, get and
 * reset work per key, and unInit drops every entry.
 */
package com.htc.home.personalize.picker.datamanager.previewcache;

import android.content.Context;
import android.graphics.Bitmap;

public interface PickerPreviewCache {
	public void setPreview(String strKey, Bitmap preview);

	public Bitmap getPreview(String strKey);

	public void setEntry(String strKey);

	public void resetPreview(String strKey);

	public void resetAllPreviews();

	public void init(Context context);

	public void unInit();
}
