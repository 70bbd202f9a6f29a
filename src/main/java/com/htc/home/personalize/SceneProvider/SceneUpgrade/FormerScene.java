/*
 * Holds one row of the scene table as read during a database upgrade: id, portrait and landscape
 * preview paths, static wallpaper path, and whether the row is the current scene.
 * FORMER_SCENE_DB_COLUMNS is built from the SceneDbColumn names. SceneUpgradeManager uses it as
 * the query projection and fills each instance through the setters.
 */
package com.htc.home.personalize.SceneProvider.SceneUpgrade;

import com.htc.home.personalize.util.Logger;

public class FormerScene {

	public static final String[] FORMER_SCENE_DB_COLUMNS = {
			FormerScene.SceneDbColumn._ID.name,
			FormerScene.SceneDbColumn.PREVIEW_PORT.name,
			FormerScene.SceneDbColumn.PREVIEW_LAND.name,
			FormerScene.SceneDbColumn.STATICWALLPAPER_PATH.name,
			FormerScene.SceneDbColumn.IS_CURRENT_SCENE.name};

	/**
	 * Value of the current_scene column that marks the current scene; any other value reads as not
	 * current.
	 */
	static final int CURRENT_SCENE = 1;

	private static final String LOG_TAG = Logger.getLogTag(FormerScene.class);

	private int mId;
	private String mPreviewPathPort;
	private String mPreviewPathLand;
	private String mStaticWallpaperPath;
	private boolean mIsCurrentScene;

	public FormerScene() {
		// Stays -1 when the _id column is missing from the cursor.
		mId = -1;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setPreviewPathPort(String port) {
		mPreviewPathPort = port;
	}

	public void setPreviewPathLand(String land) {
		mPreviewPathLand = land;
	}

	public void setStaticWallpaperPath(String staticWallpaperPath) {
		mStaticWallpaperPath = staticWallpaperPath;
	}

	public void setCurrentScene(boolean state) {
		mIsCurrentScene = state;
	}

	public int getId() {
		return mId;
	}

	public String getPreviewPathPort() {
		return mPreviewPathPort;
	}

	public String getPreviewPathLand() {
		return mPreviewPathLand;
	}

	public String getStaticWallpaperPath() {
		return mStaticWallpaperPath;
	}

	public boolean getCurrentScene() {
		return mIsCurrentScene;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder
				.append("id: ").append(mId)
				.append(", mPreviewPathPort: ").append(mPreviewPathPort)
				.append(", mPreviewPathLand: ").append(mPreviewPathLand)
				.append(", mStaticWallpaperPath: ").append(mStaticWallpaperPath)
				.append(", mIsCurrentScene: ").append(mIsCurrentScene);

		return strBuilder.toString();
	}

	public enum SceneDbColumn {
		_ID("_id"),
		PREVIEW_PORT("preview_port"),
		PREVIEW_LAND("preview_land"),
		STATICWALLPAPER_PATH("static_wallpaper_path"),
		IS_CURRENT_SCENE("current_scene");

		public final String name;

		SceneDbColumn(String name) {
			this.name = name;
		}
	}
}
