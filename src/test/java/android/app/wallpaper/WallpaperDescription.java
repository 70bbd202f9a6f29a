// Host fix, not the app's: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
// in its fields and methods, and SDK 35's framework lacks it, so WallpaperManager could not load.
// Only the member the shadow calls; SDK 35 code never passes one.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<Rect>();
    }
}
