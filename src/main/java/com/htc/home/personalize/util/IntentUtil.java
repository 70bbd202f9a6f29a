/*
 * Holds constant component names, intent actions and one extra key that other code uses to start
 * screens in other packages. There is no logic and no state, only static final values.
 */
package com.htc.home.personalize.util;

import android.content.ComponentName;

public class IntentUtil {
    /**
     * A ComponentName names an exact package and activity class, so an intent given this component
     * goes straight to that class instead of being resolved by action.
     */
    public static final ComponentName NAVIGATION_REARRANGE_COMPONENT = new ComponentName("com.android.systemui",
            "com.android.systemui.navigation.NavigationRearrange");
    
    public static final ComponentName IME_THEMEAPPLY_COMPONET = new ComponentName("com.htc.sense.ime",
            "com.htc.sense.ime.settings.KeyboardSettingsThemeApply");
    
    public static final String ACTION_FONT_STYLE = "com.htc.font.util.intent.ACTION_FONT_STYLE";
    
    public static final String ACTION_PERSONALIZE_WALLPAPER = "com.htc.intent.ACTION_PERSONALIZE_WALLPAPER";
    public static final String ACTION_PERSONALIZE_SCENE = "com.htc.intent.ACTION_PERSONALIZE_SCENE";
            
    /**
     * The key string is the same as the constant's name.
     */
    public static final String EXTRA_CALLED_AFTER_FOTA = "EXTRA_CALLED_AFTER_FOTA";
    
    
    public static final String ACTION_PERSONALIZE_THEME = "com.htc.personalize.action.PERSONALIZE_THEME";            
    public static final String ACTION_PERSONALIZE_HOME_SCREEN_STYLE = "com.htc.personalize.action.PERSONALIZE_HOME_SCREEN_STYLE";
    public static final String ACTION_PICK_COLOR = "com.htc.themepicker.ACTION_PICK_COLOR";
    public static final String ACTION_THEME_SELECTOR = "com.htc.themepicker.ACTION_THEME_SELECTOR";
    public static final String ACTION_DOTVIEW_SETTING = "com.htc.dotmatrix.DOTVIEW_SETTING";
    /**
     * Unlike the other actions here, this one is in the platform's android.settings namespace.
     */
    public static final String ACTION_SETTINGS_HOME_SETTINGS = "android.settings.HOME_SETTINGS";
    public static final String ACTION_FONT_SIZE = "com.htc.intent.ACTION_FONT_SIZE";
    public static final String ACTION_PERSONALIZE_DEFAULT_LAUNCHER = "com.htc.intent.ACTION_PERSONALIZE_DEFAULT_LAUNCHER";
    
    public static final String ACTION_DIALER_KEYPAD_THEME = "com.htc.dialer.dialer_keypad_theme";
}
