/*
 * Holds the string constants for intent actions, extra keys and customization reasons that the
 * scene code uses to address intents and to read them.
 */
package com.htc.home.personalize.scene;

/**
 * Define constants
 */
public class SceneDefines{
	public static final String ACTION_INIT_WALLPAPER = "com.htc.home.personalize.initWallpaper";
	public static final String ACTION_SAVE_HOME_WALLPAPER = "com.htc.home.personalize.saveWallpaper";

	public static final String ACTION_COPY_FILE = "com.htc.home.personalize.copyFile";

	public static final String ACTION_FINISH_INIT = "com.htc.home.personalize.initFinish";

	public static final String ACTION_FINISH_CREATE_PREVIEW = "com.htc.home.personalize.finishCreatePreview";

	public static final String ACTION_SET_WALLPAPER_COMPONENT
		= "com.htc.rosie.ACTION_SET_WALLPAPER_COMPONENT";

	public static final String ACTION_UPDATE_SCENE =
			"com.htc.launcher.scene.ACTION_UPDATE_SCENE";
	public static final String ACTION_DOWNLOAD_SCENE_SAVED =
			"com.htc.launcher.scene.ACTION_DOWNLOAD_SCENE_SAVED";

	public static final String ACTION_UPDATE_SCENE_LIST = "com.htc.home.personalize.updateSceneList";

	public static final String ACTION_THEME_CHANGE = "com.htc.launcher.ThemeChooser.action.theme_change";

	public static final String EXTRA_IS_OOBE =
			"com.htc.home.personalize.isOOBE";

	public static final String EXTRA_WALLPAPER_COMPONENT = "wallpaper_component";
	public static final String EXTRA_BUILDER_SCENE_GUID = "com.htc.home.personalize."
								  +"builderSceneGuid";
	public static final String EXTRA_MODULE_BUNDLE = "com.htc.home.personalize.moduleBundle";
	public static final String EXTRA_FILE_SRC = "com.htc.home.personalize.fileSrc";
	public static final String EXTRA_FILE_DEST = "com.htc.home.personalize.fileDest";
	public static final String EXTRA_DOWNLOAD_SCENE_ID = "com.htc.launcher.scene.EXTRA_SCENE_ID";
	public static final String EXTRA_UPDATE_SCENE_ID = "com.htc.home.personalize.current_scene_id";
	public static final String EXTRA_WALLPAPER_KEY = "com.htc.home.personalize.wallpaperKey";
	public static final String EXTRA_AUTO_SAVE = "extra_auto_save";
	public static final String EXTRA_WORKSPACE_ID = "workspace_id";
	public static final String EXTRA_INIT_SCENE_ID = "com.htc.home.personalize.init_scene_id";
	public static final String EXTRA_INTENT_SERVICE = "extra_intent_service";

	/**
	 * The service handles this action as a customization: it updates version info, may save the
	 * default bottom-bar apps on API 14 or later, and with FOTA_UPGRADE as its reason may redraw
	 * previews.
	 */
	public static final String ACTION_CUSTOMIZATION = "android.htc.intent.action.CUSTOMIZATION_CHANGE";
	/**
	 * The receiver forwards this action to the service; with FOTA_UPGRADE as its reason it also
	 * forces the preview redraw flag on.
	 */
	public static final String ACTION_CUSTOMIZATION_SCENE_GB2ICS
			= "android.htc.intent.action.CUSTOMIZATION_CHANGE_SCENE_GB2ICS";
	/**
	 * Value of the CUSTOMIZED_REASON extra that marks a firmware upgrade; the service compares it
	 * with equals, so it must match exactly.
	 */
	public static final String FOTA_UPGRADE = "com.htc.FOTA_UPGRADE";
	public static final String CUSTOMIZED_REASON = "com.htc.CUSTOMIZED_REASON";
	/**
	 * Holds the same key as CUSTOMIZED_REASON, so the receiver reading with this name and the
	 * service reading with the other find the same extra.
	 */
	public static final String CUSTOMIZED_REASON_SceneManager = "com.htc.CUSTOMIZED_REASON";

}
