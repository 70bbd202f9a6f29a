/*
 * Supplies grid or gallery items for a wallpaper picker, each decoded from a file or a drawable
 * resource. Positions run first over the network wallpapers, then over either the gallery entries
 * (customized) or the system wallpaper resource ids; in delete mode only the network wallpapers
 * are counted. getView reuses views and uses each view's tag to remember whether it was last drawn
 * as deleted, so that a change of state plays a delete or undelete animation. The setters must
 * supply the data and modes before the adapter is used, because getCount and getView read them
 * directly.
 */
package com.htc.home.personalize.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.DeleteAnimation;
import com.htc.home.personalize.R;
import com.htc.home.personalize.WallpaperPicker;
import com.htc.home.personalize.config.GalleryData;
import com.htc.home.personalize.util.BitmapUtils;

import java.util.ArrayList;

public class WallpaperGridAdapter extends BaseAdapter {
	private static final String TAG = "WallpaperGridAdapter";

	private LayoutInflater mInflater;
	private int mItemResource;
    private ArrayList<Integer> mWallpapers;
    private GalleryData mGalleryData;
    private GalleryData mNetworkData;

    public static final String ITEM_DELETED = "deleted";
    public static final String ITEM_NOT_DELETE = "not_delete";
	private boolean mCustomized;
	private WallpaperPicker mContext;
    /**
     * Deleted flags indexed by position; read in getView only in delete mode, where it must cover
     * every network position.
     */
    protected boolean[] mDeletedIndex=null;
	private BitmapFactory.Options mOptions;
    /**
     * When false, delete state changes are drawn without animation.
     */
    private boolean mAnimation=false;
    private boolean mDeleteMode=false;
    /**
     * Grid mode draws gallery thumbnails instead of previews and skips the alpha dimming and the
     * checkBitmap step.
     */
    private boolean mGridMode=false;
    
    public static boolean localLOGV = true;
    /**
     * Built by reset with one null entry per item and handed to BitmapUtils helpers.
     */
    protected ArrayList<Bitmap> mBitmapList;

    public WallpaperGridAdapter(WallpaperPicker context) {
        mContext = context;
        mInflater = context.getLayoutInflater();
        mOptions = BitmapUtils.getWallpaperOptions();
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
        mNetworkData =data;
    }

    public void setWallpaperData(ArrayList<Integer> data) {
        mWallpapers = data;
    }
    
    public void setDeletedIndex(boolean[] index){
        mDeletedIndex=index;
    }
    
    public void setDeleteAnimation(boolean animation){
        mAnimation=animation;
    }
    public void setDeleteMode(boolean deleteMode){
        mDeleteMode=deleteMode;
    }
    
    public void setGridMode(boolean gridMode){
        mGridMode=gridMode;
    }

    /**
     * Example: 3 network items and 5 gallery items give 8 when customized; in delete mode the same
     * data gives 3.
     */
    public int getCount() {
        if(mDeleteMode)
            return mNetworkData.size();
        else
            return mCustomized ? mNetworkData.size() + mGalleryData.size() : mNetworkData.size() + mWallpapers.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = null;
        ImageView delete_cross ;
        ImageView wallpaper;
        boolean deleted=false; 
        boolean useContvertView=false;
        
        // A TextView is never reused as an item layout; a fresh one is inflated instead.
        if (convertView != null && !(convertView instanceof TextView)) {
            layout = convertView;
            wallpaper = (ImageView) layout.findViewById(R.id.wallpaper);
            delete_cross = (ImageView) layout.findViewById(R.id.delete_cross);
            // Clears the cross left from the view's last use; it is set again below only for
            // deleted items.
            delete_cross.setImageResource(0);
            Object obj = layout.getTag();
            // The tag holds the state this recycled view was last drawn in, used to detect a
            // change of delete state.
            if (obj != null  ) {
                deleted=obj.equals(ITEM_DELETED);
            } 
            useContvertView=true;
        } else {
            layout = mInflater.inflate(mItemResource, parent, false);
            delete_cross = (ImageView) layout.findViewById(R.id.delete_cross);
            wallpaper = (ImageView) layout.findViewById(R.id.wallpaper);
        }

        if (!mGridMode) {
            BitmapUtils.checkReleaseBitmap(mBitmapList, position, 8);
        }
	setWallpaperImage(position,wallpaper,layout);
            
        // when delete mode, deal with animation effect
        if(mDeleteMode){
            if(mDeletedIndex[position]) {
                delete_cross.setImageResource(R.drawable.delete_select);
                // A newly marked item animates once; a view already tagged deleted stays still.
                if(!deleted){
                    //trigger the animation
                    if(mAnimation){
                        // Pivot is the layout's centre; the undelete animations below pass the
                        // same values in reverse order.
                        safeStartAnimation(layout, new DeleteAnimation(1.0f,0.85f,1.0f,0.5f,layout.getWidth()/2,layout.getHeight()/2
                            ,true,0,true,true), 0, true);
                    }
                }
                delete_cross.setVisibility(View.VISIBLE);
                if (!mGridMode) {
                    // Marked items are dimmed to alpha 127 out of 255, except in grid mode.
                    wallpaper.setAlpha(127);
                }
                layout.setTag(ITEM_DELETED);
            } else {
                // Unmarking animates only on a recycled view that was drawn as deleted.
                if(deleted && useContvertView && mAnimation){
                    //trigger the animation
                    safeStartAnimation(layout, new DeleteAnimation(0.85f,1.0f,0.5f,1.0f,layout.getWidth()/2,layout.getHeight()/2
                        ,true,0,true,true), 0, true);
                }
                if (!mGridMode) {
                    wallpaper.setAlpha(255);
                }
                layout.setTag(ITEM_NOT_DELETE);
            }
        } else {
            // Leaving delete mode plays the undelete animation on views that were still tagged
            // deleted.
            if(deleted && useContvertView && mAnimation){//current mode is normal mode from delete mode
                safeStartAnimation(layout, new DeleteAnimation(0.85f, 1.0f, 0.5f, 1.0f, layout.getWidth()/2, layout.getHeight()/2, true, 0, true, true), 0, true);
            }
            if (!mGridMode) {
                wallpaper.setAlpha(255);
            }
            layout.setTag(ITEM_NOT_DELETE);
        }
        return layout;
    }
    
    /**
     * Chooses the image source by position. With 3 network items, positions 0 to 2 use network
     * thumbnails and position 4 maps to local entry 1. A failed file decode falls back to the
     * default wallpaper icon.
     */
    private void setWallpaperImage(int position,ImageView wallpaper,View layout){
        // for network wallpaper ,use local cache
        int network = mNetworkData.size();
        int local = mCustomized ? mGalleryData.size() : mWallpapers.size();
        int allCount =  network + local;
        Resources r = mContext.getResources();
        Bitmap result = null;
        if (position < network) {
            String path = mNetworkData.getThumbPath(position);
            result = BitmapFactory.decodeFile(path, mOptions);
            if (result != null) {
                wallpaper.setImageBitmap(result);
            } else {
                wallpaper.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.home_picker_wallpaper_default_icon, mOptions));
            }
        } else if (mCustomized) {
            String path;
            if (mGridMode)
                path = mGalleryData.getThumbPath(position - network);
            else
                path = mGalleryData.getPreviewPath(position - network);
            result = BitmapFactory.decodeFile(path, mOptions);
            if (result != null) {
                wallpaper.setImageBitmap(result);
            } else {
                wallpaper.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.home_picker_wallpaper_default_icon, mOptions));
            }
        } else {

            // A resource id of 0 also falls back to the default icon.
            int res = mWallpapers.get(position - network);// System wallpaper
            if (res == 0) {
                res = R.drawable.home_picker_wallpaper_default_icon;
            }
            
            wallpaper.setImageBitmap(BitmapFactory.decodeResource(r, res, mOptions));
        }
    }
    
    /**
     * Rebuilds mBitmapList with one null per current item, so it should be called after the data
     * and delete mode are set, since getCount depends on them.
     */
    public void reset() {
        int nCount = getCount();
        BitmapUtils.release(mBitmapList);
        mBitmapList = new ArrayList<Bitmap>(nCount);
        for(int i=0; i<nCount; i++) {
            mBitmapList.add(null);
        }
    }

    public void release() {
        BitmapUtils.release(mBitmapList);
    }
    
    /**
     * With cancel true the animation starts at once via startAnimation; otherwise setAnimation
     * only attaches it. startOffset is not used.
     */
    private void safeStartAnimation(View view, Animation anim, int startOffset, boolean cancel) {
        if (view != null && anim != null) {
            if (cancel) {
                view.startAnimation(anim);
            } else {
                view.setAnimation(anim);
            }
        }
    }
}
