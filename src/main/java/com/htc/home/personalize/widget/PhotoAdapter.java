/*
 * Shows an array of bitmaps one per position by loading each into the convertView it is handed,
 * cast to FullScreenView.ImageViewTouch, rather than inflating a view. getView keeps that view in
 * mViewTouch, and reset and clear act on it, so getView must have run before either is called.
 */
package com.htc.home.personalize.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.home.personalize.opensense.FullScreenView;

public class PhotoAdapter extends BaseAdapter {
    
    /**
     * Last view prepared by getView; reset and clear work on this one view only.
     */
    private FullScreenView.ImageViewTouch mViewTouch;
    private Bitmap[] mPhotoBitmaps = null;
    
    public PhotoAdapter(Context context) {
    }
    
    public void setPhotoBitmaps(Bitmap[] bitmaps) {
        mPhotoBitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        // With no array set, the adapter reports zero items.
        return mPhotoBitmaps == null ? 0 : mPhotoBitmaps.length;
    }

    @Override
    public Object getItem(int position) {
        return mPhotoBitmaps == null ? null : mPhotoBitmaps[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The incoming view is returned as it is when there is no array or no bitmap at this
        // position.
        mViewTouch = (FullScreenView.ImageViewTouch) convertView;
        if (mPhotoBitmaps == null)
            return mViewTouch;
        Bitmap bmp = mPhotoBitmaps[position];
        if(bmp == null)
            return mViewTouch;
        mViewTouch.setImageInfo("image/jpeg", position, bmp.getWidth(), bmp.getHeight(), false, false);
        mViewTouch.setImageBitmapResetBase(bmp, true, true);
        return mViewTouch;
    }
    
    public void reset() {
        if(mPhotoBitmaps != null) {
            // Goes back to the first bitmap of the array, whichever position is showing.
            mViewTouch.setImageBitmapResetBase(mPhotoBitmaps[0], true, true);
        }
    }
    
    public void clear() {
        mViewTouch.clear();
    }

}
