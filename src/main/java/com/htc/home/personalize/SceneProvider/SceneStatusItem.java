package com.htc.home.personalize.SceneProvider;

import android.net.Uri;

public class SceneStatusItem {
	public static final String AUTHORITY = "com.htc.home.personalize.SceneProvider.SceneProvider";
	public static final int DEFAULT_SCENE_VERSION = 0;
	/**
	 * These strings are the values stored in the status column.
	 */
	public static final String LOADING_STATUS_INIT = "STATUS_INIT";
	public static final String LOADING_STATUS_LOADING = "STATUS_LOADING";
	public static final String LOADING_STATUS_COMPLETE = "STATUS_COMPLETE";

	public static final String LOADING_STATUS = "status";
	public static final String SCENE_VERSION = "scene_version";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + LOADING_STATUS);
	public static final String PREFERENCE_NAME = "SceneProvider";
	public static final String PREFERENCE_KEY_LOADING_STATUS = "LoadingStatus";
	public static final String PREFERENCE_KEY_SCENE_VERSION = "SceneVersion";
	public static final String PREFERENCE_KEY_PREVIOUS_SCENEID = "PreviousSceneId";

}
