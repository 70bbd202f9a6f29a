/* Stand-in for HTC's com.htc.util.skin.HtcSkinUtil (framework library not available here): resolves a skin drawable by name among the app's resources, as the HTC framework does among its skin's, else gives the default id. */
package com.htc.util.skin;

import android.content.Context;

public class HtcSkinUtil {
    public static int getDrawableResIdentifier(Context context, String name, int defaultId) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : defaultId;
    }
}
