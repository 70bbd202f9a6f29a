/*
 * Supplies wallpaper thumbnails to a deck control. Positions list the network entries first,
 * followed by either gallery entries (in customized mode) or built-in wallpapers. Each thumbnail
 * is looked up by preview path in a shared cache of weak bitmap references. When a bitmap is
 * missing or has been cleared, a placeholder is shown and the update callback is told the
 * position. Delete mode shows only the network entries and marks the selected ones. The data,
 * cache and item-layout setters must all be called before the control asks for a count or a view.
 */
package com.htc.home.personalize.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.WallpaperPicker;
import com.htc.home.personalize.config.GalleryData;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.widget.DeckControlAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class WallpaperPanelAdapter extends DeckControlAdapter {
    private static final String TAG = "WallpaperPanelAdapter";
    private LayoutInflater mInflater;
    private Bitmap mPreloadBackground;
    private int mItemResource;
    private GalleryData mNetworkData;
    private ArrayList<Integer> mWallpapers;
    private GalleryData mGalleryData;
    /**
     * Keyed by preview path. The references are weak, so a bitmap can disappear at any time and
     * has to be reloaded through the update callback.
     */
    private Map<String,WeakReference<Bitmap>> mImageCaches;
    private boolean[] mScrolling;
    private boolean mCustomized;
    /**
     * Holds one flag per position, read only in delete mode. It must have at least getCount()
     * entries.
     */
    protected boolean[] mDeletedIndex = null;
    private boolean mDeleteMode = false;
    private BitmapFactory.Options mOptions;
    private int mPreviewW, mPreviewH;
    private Resources mResource;
    private Context mContext;
    private WallpaperUpdateCallback mWallpaperUpdateCallback;

    public static boolean localLOGV = true;
    
    /**
     * Called from getView with the item position whose preview is not in the cache.
     */
    public interface WallpaperUpdateCallback {
        void onWallpaperUpdate(int newImageId);
    }
    
    public void setWallpaperUpdateCallback(WallpaperUpdateCallback callback) {
        mWallpaperUpdateCallback = callback;
    }
    
    /**
     * Takes a WallpaperPicker because it needs that object's layout inflater. The placeholder
     * bitmap is decoded once, using the wallpaper decode options.
     */
    public WallpaperPanelAdapter(WallpaperPicker context) {
        super(context);
        
        mContext=context;
        mResource = mContext.getResources();
        mInflater = context.getLayoutInflater();
        mOptions = BitmapUtils.getWallpaperOptions();
        Resources res = mContext.getResources();
        mPreloadBackground = BitmapFactory.decodeResource(res, R.drawable.home_picker_wallpaper_default, mOptions);      
        mPreviewW=mResource.getDimensionPixelSize(R.dimen.picker_item_width);
        mPreviewH=mResource.getDimensionPixelSize(R.dimen.picker_item_height);
    }
    
    public void setItemResource(int resId) {
        mItemResource = resId;
    }
    
    public void setCustomized(boolean customized) {
        mCustomized = customized;
    }
    
    public void setGalleryData(GalleryData data) {
        mGalleryData = data;
    }
    
    public void setNetworkData(GalleryData data) {
        mNetworkData = data;
    }
    
    public void setWallpaperData(ArrayList<Integer> data) {
        mWallpapers = data;
    }
    
    public void setDeletedIndex(boolean[] index) {
        mDeletedIndex = index;
    }

    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
    }

    public void setImageCache(Map<String,WeakReference<Bitmap>> imageCaches) {
        mImageCaches = imageCaches;
    }
    
    public void setScrolling(boolean[] scroll) {
        mScrolling = scroll;
    }
    
    /**
     * Network entries always come first. Delete mode counts only those. Otherwise the gallery size
     * (customized) or the wallpaper list size is added, so 3 network entries plus 5 wallpapers
     * gives 8.
     */
    public int getCount() {
        int iTotal = 0;
        if (mDeleteMode) {
            iTotal = mNetworkData.size();
        } else if (mCustomized) {
            iTotal = mNetworkData.size() + mGalleryData.size();
        } else {
            iTotal = mNetworkData.size() + mWallpapers.size();
        }
        return iTotal;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Item ids are simply the positions.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned untouched only when its tag equals this position's preview
        // path. Any other case rebuilds the image and delete marks.
        if (convertView == null || (convertView.getTag() == null)
                || !convertView.getTag().equals(getWallpaperImagePath(position))){
            View layout = null;
            ImageView wallpaper;
            ImageView delete_cross;
            
            // A TextView is not the item layout, so a fresh item is inflated. When a layout is
            // reused, its cross image is cleared so an earlier selection mark does not carry over.
            if (convertView == null || convertView instanceof TextView) {
                layout = mInflater.inflate(mItemResource, parent, false);
                delete_cross = (ImageView) layout.findViewById(R.id.panel_picker_delete);
                wallpaper = (ImageView) layout.findViewById(R.id.panel_picker_preview);
            } else {
                layout = convertView;
                wallpaper = (ImageView) layout.findViewById(R.id.panel_picker_preview);
                delete_cross = (ImageView)layout.findViewById(R.id.panel_picker_delete);
                delete_cross.setImageResource(0);
            }
            String strWallpaperImage = getWallpaperImagePath(position);
            WeakReference<Bitmap> bmpWallpaper = mImageCaches.get(strWallpaperImage);
           
            // The cache can hold a reference whose bitmap has already been cleared, so both the
            // reference and its contents are checked.
            if(bmpWallpaper != null && (bmpWallpaper.get() != null)){
                wallpaper.setImageBitmap(bmpWallpaper.get());
            }else{
                // Show the placeholder until the real preview is loaded
                wallpaper.setImageBitmap(mPreloadBackground);
                if (mWallpaperUpdateCallback != null) {
                    mWallpaperUpdateCallback.onWallpaperUpdate(position);
                } 
            }
            
            if (mDeleteMode) {
                // Selected items are drawn at alpha 127 of 255 over black, with the selection
                // cross visible. Unselected items get full opacity and no background.
                if (mDeletedIndex[position]) {
                    delete_cross.setImageResource(R.drawable.delete_select);
                    delete_cross.setVisibility(View.VISIBLE);
                    wallpaper.setAlpha(127);
                    wallpaper.setBackgroundColor(Color.BLACK);
                } else {
                    delete_cross.setVisibility(View.GONE);
                    wallpaper.setAlpha(255);
                    wallpaper.setBackgroundDrawable(null);
                }
            } else {
                delete_cross.setVisibility(View.GONE);
                wallpaper.setAlpha(255);
                wallpaper.setBackgroundDrawable(null);
            }
            return layout;   
        }
        return convertView;
    }
    
    /**
     * Positions below the network size index into the network data. Later positions index into the
     * gallery, shifted by that size: with 3 network entries, position 4 maps to gallery index 1.
     * Outside customized mode, later positions keep the initial empty path.
     */
    private String getWallpaperImagePath(int position) {
        int index = position;
        int networkSize = mNetworkData.size();
        String strImagePath = "";
        if (index < networkSize) {
            strImagePath = mNetworkData.getPreviewPath(index);
        } else {
            if (mCustomized) {
                strImagePath = mGalleryData.getPreviewPath(index - networkSize);
            }
        }
        return strImagePath;
    }
    
    /**
     * Recycles the placeholder bitmap. It must run only after getView will no longer be called,
     * because getView hands that bitmap to image views.
     */
    public void deInit() {
        if (mPreloadBackground != null){
            mPreloadBackground.recycle();
        }
    }
}
