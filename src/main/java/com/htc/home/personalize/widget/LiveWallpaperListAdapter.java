package com.htc.home.personalize.widget;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.lockscreen.idlescreen.IdleScreenInfo;

import java.util.ArrayList;

/**
 * The adapter to show the preview and information of live wallpapers in a list.
 */

public class LiveWallpaperListAdapter extends BaseAdapter {

    public static boolean localLOGV = true;
    private static final String TAG = "LiveWallpaperListAdapter";

    private int mItemResource;
    private ArrayList<?> mLiveData;
    private LayoutInflater mInflater;

    /* Indicator for each item; true if the item has been selected to delete. */
    protected boolean[] mDeletedIndex = null;
    private PackageManager mPackageManager;

    public LiveWallpaperListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mPackageManager = context.getPackageManager();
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
     * @param data Wallpaper data.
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
     * A null data list counts as empty rather than failing.
     */
    public int getCount() {
        int size = 0;
        if (mLiveData != null) {
            size += mLiveData.size();
        }
        return size;
    }

    /**
     * No item object is exposed; the row id is simply the position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View layout;
        // Recycled rows are reused without re-inflating, so they must come from the same item
        // resource for the id lookups below to succeed.
        if (convertView == null) {
            layout = mInflater.inflate(mItemResource, parent, false);
        } else {
            layout = convertView;
        }
        TextView description = (TextView) layout.findViewById(R.id.description);
        ImageView live_wallpaper = (ImageView) layout.findViewById(R.id.thumbnail);
        TextView titleAuthor = (TextView) layout.findViewById(R.id.title_author);
        setWallpaperImage(position, live_wallpaper, description, titleAuthor, layout);
        return layout;
    }

    /**
     * Sets live wallpaper images.
     * @param position Wallpaper position.
     * @param live_wallpaper Live wallpaper.
     * @param description Live wallpaper description.
     * @param titleAuthor Live wallpaper title.
     * @param layout List item at the position of live wallpaper list.
     */
    @SuppressWarnings("deprecation")
    private void setWallpaperImage(int position, ImageView live_wallpaper, TextView description,
            TextView titleAuthor, View layout) {
        String desc = "";
        Drawable thumb;
        String label;
        // Null data or an out-of-range position only logs, so the row keeps whatever it showed
        // before.
        if (mLiveData == null) {
            Log.w(TAG, "mLiveData == null");
        } else if (position >= 0 && position < mLiveData.size()) {
            // Entries of any other type return early, again leaving a recycled row's old contents
            // in place.
            if (mLiveData.get(position) instanceof WallpaperInfo) {
                WallpaperInfo info = (WallpaperInfo) mLiveData.get(position);
                thumb = info.loadThumbnail(mPackageManager);
                live_wallpaper.setPadding(0, 0, 0, 0);
                // A failed description load leaves desc empty instead of skipping the row.
                try {
                    desc = info.loadDescription(mPackageManager).toString();
                } catch (Exception e) {
                }
                label = info.loadLabel(mPackageManager).toString();
            } else if (mLiveData.get(position) instanceof IdleScreenInfo) {
                IdleScreenInfo info = (IdleScreenInfo) mLiveData.get(position);
                thumb = info.loadThumbnail(mPackageManager);
                // Only idle-screen items get a 25-pixel top inset on the thumbnail.
                live_wallpaper.setPadding(0, 25, 0, 0);
                try {
                    desc = info.loadDescription(mPackageManager).toString();
                } catch (Exception e) {
                }
                label = info.loadLabel(mPackageManager).toString();
            } else
                return;
            live_wallpaper.setImageDrawable(thumb);
            live_wallpaper.setVisibility(View.VISIBLE);

            // Descriptions are parsed as HTML; if parsing throws, the text is cleared instead.
            try {
                description.setText(Html.fromHtml(desc));
            } catch (Exception e) {
                description.setText("");
            }
            description.setVisibility(View.VISIBLE);

            titleAuthor.setText(label);
        } else {
            Log.w(TAG, "Incorrect position = " + position + ", mLiveData.size() = " + mLiveData.size());
        }
    }
}
