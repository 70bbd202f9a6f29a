/*
 * Collects shared constants for the skin picker: preference keys, intent actions and extras,
 * request and result codes, event codes, view types and font sizes. It also holds a process-wide
 * application Context, set by SetAppContext and read by GetAppContext. Some numeric values repeat
 * across groups, for example REQUEST_ONLINESKIN and DL_RESULT_PREVIEW_OK are both 20, and
 * DIALOG_INSTALLING and VIEW_TYPE_PANEL are both 100. Codes are therefore distinct only within
 * their own group and should be compared only against codes of the same kind.
 */
package com.htc.home.personalize.util;

import android.content.Context;

public class SkinPickerDefines {

    public static final String SelectedSkinId = "Selected_SkinId";

    /**
     * Holds the Context last passed to SetAppContext; it stays null until then, and GetAppContext
     * returns null in that case.
     */
    private static Context mAppContext = null; 
    
    public static final String FIELD_PRESKIN = "preskinpackage";

    public static final String FIELD_UNINSTALLSKIN = "uninstallskin";
    
    public static final String PREIVEW_FILE_SUFFIX = "_preview.png";
    
    public static final String PREIVEW_LANDSCAPE_FILE_SUFFIX = "_preview_landscape.png";
    
    public static final String CALLER_SKINPICKER = "com.htc.home.personalize";

    public static final String ACTION_CUSTOMIZATION = "android.htc.intent.action.CUSTOMIZATION_CHANGE";

    public static final String CUSTOMIZED_REASON = "com.htc.CUSTOMIZED_REASON";
        
    public static final String ACTION_SKINPICKER = "com.htc.intent.ACTION_PERSONALIZE_SKIN";

    public static final String ACTION_SKINPICKER_FROM_ONLINESKIN = "com.htc.intent.ACTION_ONLINE_GOTO";

    public static final String ACTION_ONLINESKIN = "com.htc.skinpicker.action.ONLINESKINFROMSKINPICKER";

    public static final String ACTION_SKINPICKER_EXTRA_FOCUSEDID = "com.htc.skinpicker.EXTRA_FOCUSEDID";
  

    public static final String ACTION_LAUNCHER_LOADING_COMPLETE = "com.htc.launcher.intent.LOADING_COMPLETE";

    /**
     * Request code for the online-skin activity; it shares the value 20 with DL_RESULT_PREVIEW_OK,
     * so results must be checked against the right group.
     */
    public static final int REQUEST_ONLINESKIN =  20;

    public static final int DL_RESULT_PREVIEW_OK =  20;

    public static final int DL_RESULT_ERROR      =  21;

    public static final int DL_RESULT_USERCANCEL =  22;

    public static final int DL_RESULT_SKINLIST_OK=  30;

    public static final int DL_RESULT_SKINLIST_FAIL=  31;
    
    public static final int RESULT_ONLINESKIN_NOUPDATE = 60;

    public static final int RESULT_ONLINESKIN_WITHUPDATE = 61;

    public static final int ACTIVITY_RESULT_LOGIN_CS_ACCOUNT = 3278;

    public static final int DIALOG_INSTALLING = 100;

    public static final int VIEW_TYPE_PANEL = 100;

    public static final int VIEW_TYPE_LIST = 101;

    public static final int VIEW_TYPE_UNKNOWN = 102;

    public static final float VISION_TITLE_FONT_SIZE = 26f;

    public static final float VISION_NAME_FONT_SIZE = 22f;

    public static final float VISION_INDEX_FONT_SIZE = 20f;

    public static final String PREFERENCE_SKINPICKER = "pref_skinpicker";
 
    public static final String PREF_KEY_UIMODE = "ui_mode";

    /**
     * Online-skin events use 40 to 42 and skin-picker events use 140 to 143, so the two groups
     * cannot collide.
     */
    public static final int ONLINESKIN_EVENT_XMLRETRIVAL = 40;

    public static final int ONLINESKIN_EVENT_PREVIEWDOWNLOAD = 41;

    public static final int ONLINESKIN_EVENT_DOWNLOADSTATUSCHANGED = 42;

    public static final int SKINPICKER_EVENT_SKIN_DELETED  = 140;
    
    public static final int SKINPICKER_EVENT_SKIN_APPLIED = 141;
    
    public static final int SKINPICKER_EVENT_APPLY_SKIN = 142;
    public static final int SKINPICKER_EVENT_APPLY_FAIL = 143;
    
    public static final String FOTA_UPGRADE = "com.htc.FOTA_UPGRADE";

    /**
     * Replaces any earlier context, and passing null clears it.
     */
    public static void SetAppContext(Context context){
    	mAppContext = context;
    }
    
    public static Context GetAppContext(){
    	return mAppContext;
    }

}
