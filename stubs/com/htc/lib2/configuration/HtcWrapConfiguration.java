/* Stand-in for HTC's com.htc.lib2.configuration.HtcWrapConfiguration (framework library not available here): the HTC font scale and mode flags are kept in memory; nothing is applied to the system. */
package com.htc.lib2.configuration;

import android.content.Context;

import com.htc.lib0.HDKLib0Util.HDKException;

import java.util.HashMap;
import java.util.Map;

public class HtcWrapConfiguration {
    /** 0 means no HTC-specific font scale is set. */
    private static volatile float sHtcFontScale = 0f;
    private static final Map<Integer, Boolean> sModes = new HashMap<>();

    /** The HTC font scale is never pushed into resources here: the context keeps its own fontScale. */
    public static void applyHtcFontscale(Context context) {
    }

    /** True when the context's current fontScale differs from the given one. */
    public static boolean checkHtcFontscaleChanged(Context context, float fontScale) {
        return context.getResources().getConfiguration().fontScale != fontScale;
    }

    /** The HTC-specific font scale last set, or 0 when none is set. */
    public static float getHtcFontscale(Context context) {
        return sHtcFontScale;
    }

    /** Keeps the HTC-specific scale (0 for none); the standard fontScale is the caller's to apply. */
    public static void setHtcFontscale(Context context, float htcFontScale, float fontScale) {
        sHtcFontScale = htcFontScale;
    }

    /** A mode flag (1 is simple mode); unset flags read false. */
    public static boolean getMode(Context context, int mode) throws HDKException {
        synchronized (sModes) {
            Boolean value = sModes.get(mode);
            return value != null && value;
        }
    }

    public static void setMode(Context context, int mode, boolean enabled) throws HDKException {
        synchronized (sModes) {
            sModes.put(mode, enabled);
        }
    }
}
