/*
 * Reacts to broadcasts that can change which font style should be active: an explicit apply
 * request, font packages being added or removed, and a locale change. Each branch either applies a
 * style through HtcFontStyleManager.applyFontStyle or asks FontStyleActivity to reload its list.
 * For removal and locale changes, the result of that reload request decides the last argument
 * passed to applyFontStyle. Package events do any work only when the package name starts with one
 * of the two font prefixes.
 */
package com.htc.font.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.font.util.helper.Logger;
import com.htc.font.util.style.FontStyleActivity;
import com.htc.font.util.style.FontStyleIntentService;
import com.htc.font.util.style.HtcFontStyleManager;

public class ApplyFontStyleReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = Logger.getLogTag(ApplyFontStyleReceiver.class);

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        String strAction = intent.getAction();

        Logger.d(LOG_TAG, "onReceive+: " + strAction);

        if(FontStyleIntentService.ACTION_APPLY_FONT_STYLE.equals(strAction))
        {
            int nHashCode = intent.getIntExtra(FontStyleIntentService.EXTRA_FONT_HASH_CODE, 0);
            Logger.d(LOG_TAG, "onReceive: nHashCode: " + nHashCode);
            // A missing extra yields 0, and only 0 sets the last argument of applyFontStyle to
            // true.
            boolean bResetDefaultFont = (nHashCode == 0) ? true : false;
            HtcFontStyleManager.applyFontStyle(context, nHashCode, bResetDefaultFont);
        }
        else if(Intent.ACTION_PACKAGE_REMOVED.equals(strAction))
        {
            // Package broadcasts carry a "package:" URI, so the scheme-specific part is the bare
            // package name.
            String strPackageName = intent.getData().getSchemeSpecificPart();
            if(strPackageName != null && (strPackageName.startsWith("com.monotype.android.font") ||
                    strPackageName.startsWith("com.htc.theme.font")))
            {
                Logger.d(LOG_TAG, "Check current font style is removed or not.");
                Logger.d(LOG_TAG, "onReceive: strPackageName: " + strPackageName);

                // A live activity reloads its own list and returns true, so false is passed; with
                // no activity the reload request has been recorded instead and true is passed.
                boolean bResult = FontStyleActivity.reloadFontStyle(true);
                HtcFontStyleManager.applyFontStyle(context, FontStyleIntentService.CHECK_CURRENT_FONT_EXIST_HASH_CODE, !bResult);
            }
        }
        else if(Intent.ACTION_PACKAGE_ADDED.equals(strAction))
        {
            String strPackageName = intent.getData().getSchemeSpecificPart();
            if(strPackageName != null && (strPackageName.startsWith("com.monotype.android.font") ||
                    strPackageName.startsWith("com.htc.theme.font")))
            {
                Logger.d(LOG_TAG, "onReceive: strPackageName: " + strPackageName);

                FontStyleActivity.reloadFontStyle(true);
            }
        }
        else if(Intent.ACTION_LOCALE_CHANGED.equals(strAction))
        {
            Logger.d(LOG_TAG, "Check current font style is supported by current language or not.");

            // Same pairing as the removal branch: the list is reloaded first, then the current
            // style is checked so that the new locale is taken into account.
            boolean bResult = FontStyleActivity.reloadFontStyle(true);
            HtcFontStyleManager.applyFontStyle(context, FontStyleIntentService.CHECK_CURRENT_FONT_EXIST_HASH_CODE, !bResult);
        }

        Logger.d(LOG_TAG, "onReceive-");
    }
}
