package com.htc.home.personalize.widget;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.lockscreen.idlescreen.IdleScreenInfo;
import com.htc.widget.DeckControlAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * The adapter to show the preview of live wallpapers in a panel.
 */

public class LiveWallpaperPanelAdapter extends DeckControlAdapter {

    public static boolean localLOGV = true;
    private static final String TAG = "LiveWallpaperPanelAdapter";
    private int mItemResource;
    private ArrayList<?> mLiveData;
    private LayoutInflater mInflater;
    private BitmapFactory.Options mOptions;
    private Bitmap mPreloadBackground;
    private Context mContext;
    private WallpaperUpdateCallback mWallpaperUpdateCallback;
    protected boolean[] mDeletedIndex = null;
    /**
     * Keyed by service name. Weak references let cached bitmaps be reclaimed at any time, so every
     * lookup checks get() for null.
     */
    private Map<String, WeakReference<Bitmap>> mImageCaches;
    private boolean[] mScrolling;

    /**
     * Interface callback to update the live wallpaper.
     */
    public interface WallpaperUpdateCallback {
        /**
         * Updates the live wallpaper at the position.
         * @param position Displaying wallpaper position.
         */
        void onWallpaperUpdate(int position);
    }

    /**
     * The placeholder is decoded once here with the shared wallpaper options. It is reused for
     * every uncached panel until deInit().
     */
    public LiveWallpaperPanelAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOptions = BitmapUtils.getWallpaperOptions();
        Resources res = mContext.getResources();
        mPreloadBackground = BitmapFactory.decodeResource(res, R.drawable.home_picker_wallpaper_default, mOptions);
    }

    /**
     * Sets wallpaper update callback.
     * @param callback Wallpaper update callback.
     */
    public void setWallpaperUpdateCallback(WallpaperUpdateCallback callback) {
        mWallpaperUpdateCallback = callback;
    }

    /**
     * Sets wallpaper item resource ID.
     * @param resId Resource ID.
     */
    public void setItemResource(int resId) {
        mItemResource = resId;
    }

    /**
     * Sets live wallpaper data.
     * @param data Live wallpaper data.
     */
    public void setLiveData(ArrayList<?> data) {
        mLiveData = data;
    }

    /**
     * Sets the delete indicators of the live wallpaper items.
     * @param index True for an item selected to delete. False for not.
     */
    public void setDeletedIndex(boolean[] index) {
        mDeletedIndex = index;
    }

    /**
     * Sets image cache for the list.
     * @param imageCaches Image cache.
     */
    public void setImageCache(Map<String, WeakReference<Bitmap>> imageCaches) {
        // Must be set before the first getView(), which reads the cache unconditionally.
        mImageCaches = imageCaches;
    }

    /**
     * Sets scrolling states.
     * @param scroll Scroll state.
     */
    public void setScrolling(boolean[] scroll) {
        mScrolling = scroll;
    }

    /**
     * A null data list counts as empty.
     */
    public int getCount() {
        int size = 0;
        if (mLiveData != null) {
            size += mLiveData.size();
        }
        return size;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View layout;
        ImageView wallpaper;
        if (convertView == null) {
            layout = mInflater.inflate(mItemResource, parent, false);
            wallpaper = (ImageView) layout.findViewById(R.id.panel_picker_preview);
        } else {
            layout = convertView;
            wallpaper = (ImageView) layout.findViewById(R.id.panel_picker_preview);
        }
        TextView view = (TextView) layout.findViewById(R.id.description);
        String strWallpaperImage = "";
        if (mLiveData == null) {
            Log.w(TAG, "mLiveData == null");
        } else if (position >= 0 && position < mLiveData.size()) {
            // Only WallpaperInfo and IdleScreenInfo entries provide a service name to key the
            // cache.
            if (mLiveData.get(position) instanceof WallpaperInfo)
                strWallpaperImage = ((WallpaperInfo) mLiveData.get(position)).getServiceName();
            else if (mLiveData.get(position) instanceof IdleScreenInfo)
                strWallpaperImage = ((IdleScreenInfo) mLiveData.get(position)).getServiceName();
        } else {
            Log.w(TAG, "Incorrect position = " + position + ", mLiveData.size() = " + mLiveData.size());
        }
        // A cache miss or a cleared reference shows the placeholder and asks the callback to
        // produce the bitmap for this position. Without a callback, the placeholder stays.
        WeakReference<Bitmap> bmpWallpaper = mImageCaches.get(strWallpaperImage);
        if (bmpWallpaper != null && bmpWallpaper.get() != null) {
            wallpaper.setImageBitmap(bmpWallpaper.get());
        }else {
            wallpaper.setImageBitmap(mPreloadBackground);
            if (mWallpaperUpdateCallback != null) {
                mWallpaperUpdateCallback.onWallpaperUpdate(position);
            }
        }

        return layout;
    }

    /**
     * Deinitializes this class.
     */
    public void deInit() {
        // After this the placeholder is recycled and can no longer be drawn, so no more rows may
        // be bound.
        if (mPreloadBackground != null) {
            mPreloadBackground.recycle();
        }
    }

}
