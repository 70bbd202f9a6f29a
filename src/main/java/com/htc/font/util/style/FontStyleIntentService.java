/*
 * Applies a font style named by a hash code from an intent, one request at a time on the
 * IntentService worker thread. -1 is first mapped to the default flip-font value, and any positive
 * code is committed directly. -2 reinitializes the styles and commits the default when the current
 * one cannot be found. 0 reads the current theme's font config, preferring the app's copy over the
 * system's. Any other value is only logged.
 */
package com.htc.font.util.style;

import android.app.IntentService;
import android.content.Intent;

import com.htc.font.util.helper.Logger;
import com.htc.font.util.helper.Utilities;

public class FontStyleIntentService extends IntentService
{
    public static final int RESET_DEFAULT_FONT_HASH_CODE     = -1;
    public static final int CHECK_CURRENT_FONT_EXIST_HASH_CODE = -2;
    public static final int CURRENT_THEME_FONT_HASH_CODE     = 0;

    public static final String ACTION_APPLY_FONT_STYLE = "com.htc.font.util.intent.action.ACTION_APPLY_FONT_STYLE";
    public static final String EXTRA_FONT_HASH_CODE = "extra_font_hash_code";
    public static final String EXTRA_NEED_RELOAD_FONT  = "extra_need_reload_font";

    private final String LOG_TAG = FontStyleIntentService.class.getSimpleName();

    public FontStyleIntentService() {
        super(FontStyleIntentService.class.getSimpleName());
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // delivers the same intent again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An intent without the extra is treated as a reset to the default font.
        int nHashCode = intent.getIntExtra(EXTRA_FONT_HASH_CODE, RESET_DEFAULT_FONT_HASH_CODE);
        boolean bNeedReloadFont = intent.getBooleanExtra(EXTRA_NEED_RELOAD_FONT, false);

        Logger.d(LOG_TAG, "onHandleIntent(), nHashCode = " + nHashCode + ", bNeedReloadFont = " + bNeedReloadFont);

        if(nHashCode == RESET_DEFAULT_FONT_HASH_CODE)
        {
            nHashCode = HtcFontStyleManager.DEFAULT_FLIPFONT_INT_VALUE;
        }

        if(nHashCode > 0)
        {
            // Styles are initialized before the commit, as in the other branches.
            HtcFontStyleManager.initializeFontStyle(this);
            HtcFontStyleManager.commitFontStyle(this, nHashCode);
        }
        else if(nHashCode == CHECK_CURRENT_FONT_EXIST_HASH_CODE)
        {
            HtcFontStyleManager.setReloadFontStyle(bNeedReloadFont);
            HtcFontStyleManager.initializeFontStyle(this);

            int nIndex = HtcFontStyleManager.getCurrentFontStyleIndex(-1);
            if(nIndex == -1) // Cannot get index, it's possible the CurrentFontStyle is not available
            {
                HtcFontStyleManager.commitFontStyle(this, HtcFontStyleManager.DEFAULT_FLIPFONT_INT_VALUE);
            }
        }
        else if (nHashCode == CURRENT_THEME_FONT_HASH_CODE)
        {
            HtcFontStyleManager.setReloadFontStyle(bNeedReloadFont);

            Utilities.Config clConfig = HtcFontStyleManager.getAppCurrentThemeFontConfig(this);
            // Falls back from the app config to the system config; only when neither exists is the
            // theme font style committed with null values.
            if (!clConfig.exists()) {
                clConfig = HtcFontStyleManager.getSysCurrentThemeFontConfig(this);

                if(!clConfig.exists()) {
                    HtcFontStyleManager.commitThemeFontStyle(this, null, null, null);
                }
            }
            // Reached with whichever config was fetched last. Its text must be a decimal integer,
            // since parseInt throws NumberFormatException otherwise.
            if (clConfig.exists()) {
                String strFontConfigs = clConfig.getConfig();
                nHashCode = Integer.parseInt(strFontConfigs);
                HtcFontStyleManager.initializeFontStyle(this);
                HtcFontStyleManager.commitFontStyle(this, nHashCode);
            }
        }
        else
        {
            Logger.w(LOG_TAG, "Invalid nHashCode: " + nHashCode + " . Can't apply font style.");
        }
    }
}
