/*
 * Holds the provider authority, the scene_info content URI and the count and storage_size column
 * names, with a private constructor that blocks instantiation from outside the class.
 */
package com.htc.home.personalize.SceneProvider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 *
 */
public class GlobalSceneInfoColumns implements BaseColumns {

	public static final String AUTHORITY = "com.htc.home.personalize.SceneProvider.SceneProvider";
	public static final String COUNT = "count";
	public static final String STORAGE_SIZE = "storage_size";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/scene_info");

	static final String[] COLUMN_NAMES = {
		COUNT,
		STORAGE_SIZE};
	
	private GlobalSceneInfoColumns() {
	}
}
