/*
 * Loads wallpaper preview bitmaps on a background handler thread and keeps them in a map of weak
 * references. The map is keyed by file path, service name or resource id string. Callers set the
 * data sources, either network data with gallery data or a resource id list, or a single live
 * list. They then call initHandler and queue loads with setPosition. Each successful decode is
 * cached and reported by position through UIUpdateCallback. removeCaches queues recycling of every
 * cached bitmap on the same thread, and unInitHandler drops pending work and quits the looper.
 */
package com.htc.home.personalize;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.htc.home.personalize.config.GalleryData;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.htcjavaflag.HtcBuildFlag;
import com.htc.lockscreen.idlescreen.IdleScreenInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provide function for set/remove wallpaper image for activity where scroll the wallpaper has not done yet.
 * Regardless Wallpaper type(Live wallpaper or Still wallpaper).
 */
public class WallpaperLoader
{
	private static String TAG = "WallpaperLoader";
	
	/**
	 * Created and started by initHandler; unInitHandler quits the looper but keeps these
	 * references.
	 */
	protected HandlerThread mHandlerThread = null;
    protected Looper mLooper = null;
	
	private int mSelectedPosition = -1;		// Wallpaper position which user request.
	private int mImagePosition = -1;		// Wallpaper position which loaded.
	private boolean mDeleteMode = false;
	private boolean mCustomized;
    private boolean mDockMode = false;
	/**
	 * The caller's array is stored by reference, so its later writes to element 0 are seen here;
	 * it stays null until setScrolling is called.
	 */
	private boolean[] mScrolling; 			// Scrolling state of the activity, read from index 0.
	private GalleryData mGalleryData;
	private ArrayList<Integer> mWallpapers;
	private ArrayList<?> mLiveData;
	private GalleryData mNetworkData;
	private Context mContext;
	private Resources mRes;
	
	private BitmapFactory.Options mOptions;
	
	/**
	 * Public and not final; it is the directory prefix for the live and idle-screen preview images
	 * built in setImageView.
	 */
	public static String WALLPAPER_PATH = "/system/customize/resource/";
    
    private UIUpdateCallback mUIUpdateCallback;
	
	/**
	 * Weak references let the collector reclaim bitmaps; isWallpaperExist treats a cleared
	 * reference as absent, so that position is decoded again on its next load.
	 */
	public final Map<String, WeakReference<Bitmap>> mImageCaches =
			new HashMap<String, WeakReference<Bitmap>>();
	
	/** Used to control the processes of background thread. */
	private Handler mNonUIHandler = null;
	private final int WHAT_ON_IMAGE_FILE = 1;
	private final int WHAT_ON_REMOVE_CACHES = 2;
	/**
	 * Read once at construction; landscape selects the "_land.jpg" preview file in setImageView,
	 * and later rotations are not picked up.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	public WallpaperLoader( Context ctx ) {
		mContext = ctx;
		mOptions = BitmapUtils.getWallpaperOptions();
		mRes = mContext.getResources();
		mOrientation = mRes.getConfiguration().orientation;
	}
	
	public void setCustomized( boolean customized ) { mCustomized = customized; }
	
	public void setNetworkData( GalleryData network ) { mNetworkData = network;	}
	
	public void setGalleryData( GalleryData gallery ) { mGalleryData = gallery; }
	
	public void setWallpaperData( ArrayList<Integer> wallpapers ) { mWallpapers = wallpapers; }
	
	public void setLiveData( ArrayList<?> datas ) { mLiveData = datas; }
	
	public void setDeleteMode( boolean set ) { mDeleteMode = set; }
	
	public void setDockMod (boolean dockmode) {
	    mDockMode = dockmode;
	}
	
	/**
	 * Clears the loaded position and the preStart and preEnd markers back to -1.
	 */
	public void reset() { 
		mImagePosition = -1;
		preStart = -1;
		preEnd = -1;
	}
	
	/**
	 * Always records the selection, but only queues a load, with pos as arg1, while a handler
	 * exists, that is, between initHandler and unInitHandler.
	 */
	public void setPosition( int pos ) {
		mSelectedPosition = pos;
		if ( mNonUIHandler != null ){
			mNonUIHandler.sendMessage( mNonUIHandler.obtainMessage( 
					WHAT_ON_IMAGE_FILE, pos, -1 ) );
		}
	}
	
	/**
	 * Pending load messages are removed first, so rapid calls with, say, a 300 ms delay leave only
	 * the last position to load.
	 */
	public void setPosition( int pos, int delay ) {
		mSelectedPosition = pos;
		if ( mNonUIHandler != null ) {
			mNonUIHandler.removeMessages( WHAT_ON_IMAGE_FILE );
			mNonUIHandler.sendMessageDelayed( mNonUIHandler.obtainMessage( 
					WHAT_ON_IMAGE_FILE, pos, -1 ), delay );
		}
	}
	
	/**
	 * Called on the loader thread when the load came through a queued message, so implementations
	 * must post any view changes to the UI thread.
	 */
	interface UIUpdateCallback {
	    public void onUIUpdate(int index);
	}
	public void setUIUpdateCallback( UIUpdateCallback cb ) {
	    mUIUpdateCallback = cb;
	}
	
	public void setScrolling( boolean[] scrolling ){ mScrolling = scrolling; }
	
	public void initHandler() {
        mHandlerThread = new HandlerThread("WallpaperLoader", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        
        // The handler is bound to the background looper, so both message kinds run off the UI
        // thread, one at a time in queue order.
        mNonUIHandler = new Handler( mLooper ) {
			public void handleMessage( Message msg ) {
				super.handleMessage( msg );
				switch ( msg.what ) {
					// The queued position is loaded directly through setImageView, without the
					// scrolling check or the mImagePosition update done by onImageFile.
					case WHAT_ON_IMAGE_FILE:
						setImageView( msg.arg1 );
						return;
						
					case WHAT_ON_REMOVE_CACHES:
						// Any further queued removals are dropped, since this pass already clears
						// the whole cache.
						removeMessages( WHAT_ON_REMOVE_CACHES );
						onRemoveCaches();
						System.gc();
						return;
						
				}
			}
		};
	}
	
	public void unInitHandler() {        
        if ( mNonUIHandler != null ) {
        	mNonUIHandler.removeMessages( WHAT_ON_REMOVE_CACHES );
			mNonUIHandler.removeMessages( WHAT_ON_IMAGE_FILE );
			// With the handler null, setPosition and removeCaches stop queueing work.
			mNonUIHandler = null;
		}
        
		if (mLooper != null){
		    // Quitting the looper discards messages still queued and ends the thread.
		    mLooper.quit();
		}
	}
	
	/**
	 * The message of loading image file is processing in handler thread.
	 */
	private void onImageFile() {
		// Needs mScrolling set first. While element 0 is true, the current selection is re-queued
		// every 500 ms until scrolling stops; otherwise it is marked as loaded and decoded.
		if ( mSelectedPosition != mImagePosition ){
			if ( mScrolling[ 0 ] && mNonUIHandler != null ){
	    		// The activity is scrolling, delay to do image loading immediately.
				mNonUIHandler.sendMessageDelayed( mNonUIHandler.obtainMessage( 
						WHAT_ON_IMAGE_FILE, mSelectedPosition, -1 ), 500 );
	    	} else {
	    		// The activity is not scrolling, let's work.
	    		mImagePosition = mSelectedPosition;
	    		setImageView(mSelectedPosition);
	    	}
		}
	}
	
	int preStart = -1;
	int preEnd = -1;
	public void onRemoveCaches(){
	    List<String> removeList = new LinkedList<String>();
	    // Keys are copied out first because removing from the map while iterating its entry set
	    // would throw ConcurrentModificationException.
	    Iterator<Map.Entry<String, WeakReference<Bitmap>>> itr = mImageCaches.entrySet().iterator();
	    while ( itr.hasNext() ){
	        Map.Entry<String, WeakReference<Bitmap>> pairs = itr.next();
	        removeList.add( pairs.getKey() );
	    }
	    
	    for (String removeKey : removeList) {
	        WeakReference<Bitmap> wallpaper = mImageCaches.remove(removeKey);
	        if (wallpaper != null) {
	            // Only live bitmaps are recycled; references the collector has already cleared are
	            // simply dropped from the map.
	            if (wallpaper.get() != null) {
	                wallpaper.get().recycle();
	                wallpaper.clear();
	            }
	        }
	    }
	}
	
	/**
	 * Resolves the source for a position and picks a branch by its type: a file path, live
	 * wallpaper info, idle-screen info or a resource id. Nothing is decoded when the cache already
	 * holds a live bitmap under the matching key. The callback fires only after a successful
	 * decode.
	 */
	public void setImageView( int position ) {
		Log.d( TAG, "setImageView : " + position );
		Object url = null;
		try {
			// Lookup failures, such as an out-of-range index in the network branch, are swallowed
			// and leave url null, so nothing is loaded.
			url = getWallpaperPath( position );
		} catch ( Exception ex ) { }

		// Set Image
		if ( url instanceof String ){
		    String filePath = (String)url;

			if ( !isWallpaperExist( filePath ) ){
				Bitmap image = null;
				// Decode failures, including OutOfMemoryError, trigger a gc and leave image null,
				// so no cache entry and no callback result.
				try {
					image = BitmapUtils.decodeFile( filePath, mOptions );
				} catch (OutOfMemoryError oom) {
                    System.gc();
				} catch (NullPointerException npe) {
                    System.gc();
				} catch (Exception e) {
                    System.gc();
				} catch (Error error) {
                    System.gc();
				}

				if ( image != null ){
					mImageCaches.put( filePath, new WeakReference<Bitmap>( image ) );
					if (mUIUpdateCallback != null) mUIUpdateCallback.onUIUpdate( position );
				}
			}
		} else if ( url instanceof WallpaperInfo) {
            // The cache key is the service name, not the file path. For service "a.b.Live" in
            // landscape the file tried is "/system/customize/resource/a.b.Live_land.jpg".
            String filePath = ((WallpaperInfo) url).getServiceName();

            if ( !isWallpaperExist( filePath ) ) {
                String path;
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    path = WALLPAPER_PATH + filePath + ".jpg";
                } else {
                    path = WALLPAPER_PATH + filePath + "_land.jpg";
                }
                Log.d(WallpaperLoader.class.getSimpleName(), path);
                Bitmap image = BitmapUtils.decodeFile(path, mOptions);

                // If no preview file decoded, the thumbnail from the package manager is used. A
                // missing thumbnail or one that is not a BitmapDrawable throws inside the try and
                // leaves image null.
                if (image == null) {
                    try {
                        image = ((BitmapDrawable)((WallpaperInfo)url).loadThumbnail(mContext.getPackageManager())).getBitmap();
                        if (image != null)
                            Log.d(TAG, "WallpaperInfo = " + ((WallpaperInfo) url).getServiceName() + "  image isRecycled() = " + image.isRecycled());
                    } catch (OutOfMemoryError oom) {
                        System.gc();
                    } catch (NullPointerException npe) {
                        System.gc();
                    } catch (Exception e) {
                        System.gc();
                    } catch (Error error) {
                        System.gc();
                    }
                }

                if ( image != null ) {
                    mImageCaches.put( filePath, new WeakReference<Bitmap>( image ) );
                    if (mUIUpdateCallback != null) mUIUpdateCallback.onUIUpdate( position );
                }
            }
        } else if (url instanceof IdleScreenInfo) {
            // Same file-then-thumbnail scheme as the WallpaperInfo branch, keyed by the idle
            // screen's service name.
            String filePath = ((IdleScreenInfo)url).getServiceName();

            if ( !isWallpaperExist( filePath ) ) {
                String path;
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    path = WALLPAPER_PATH + filePath + ".jpg";
                } else {
                    path = WALLPAPER_PATH + filePath + "_land.jpg";
                }
                Bitmap image = BitmapUtils.decodeFile(path, mOptions);

                if (image == null) {
                    try {
                        image = ((BitmapDrawable)((IdleScreenInfo)url).loadThumbnail(mContext.getPackageManager())).getBitmap();
                        if (image != null)
                            Log.d(TAG, "IdleScreenInfo = " + ((IdleScreenInfo) url).getServiceName() + "  image isRecycled() = " + image.isRecycled());
                    } catch (OutOfMemoryError oom) {
                        System.gc();
                    } catch (NullPointerException npe) {
                        System.gc();
                    } catch (Exception e) {
                        System.gc();
                    } catch (Error error) {
                        System.gc();
                    }
                }

                if ( image != null ) {
                    mImageCaches.put( filePath, new WeakReference<Bitmap>( image ) );
                    if (mUIUpdateCallback != null) mUIUpdateCallback.onUIUpdate( position );
                }
            }
		} else if ( url != null ) {
			// Any other non-null source is cast to Integer as a drawable resource id; its cache
			// key is the decimal text, so id 42 is keyed "42".
			int resId = ( Integer ) url;

			if ( !isWallpaperExist( Integer.toString( resId ) ) ) {
				Bitmap image = BitmapFactory.decodeResource( mContext.getResources(), resId );

				if ( image != null ){
					mImageCaches.put( Integer.toString( resId ), 
				                      new WeakReference<Bitmap>( image ) );
					if (mUIUpdateCallback != null) mUIUpdateCallback.onUIUpdate( position );
				}
			}
		}
	}
	
	/**
	 * Asynchronous: the clearing happens later on the loader thread, and nothing happens without a
	 * handler.
	 */
	public void removeCaches(){
		if ( mNonUIHandler != null ) {
			mNonUIHandler.sendEmptyMessage( WHAT_ON_REMOVE_CACHES );
		}
	}
	
	/**
	 * With network data, positions below its size index network previews; higher ones are shifted
	 * down by that size into gallery data when customized, or into the resource id list otherwise.
	 * For example, network size 3 and position 5 read entry 2. Without network data, the live list
	 * is bounds-checked and a bad position gives null.
	 */
	private Object getWallpaperPath( int position ) {
		Object url = null;

		// Get Wallpaper path or resource id
		if ( mNetworkData != null ) {
			int networkSize = mNetworkData.size();
			url = ( position < networkSize ) ? mNetworkData.getPreviewPath( position ) :
				( mCustomized ) ? mGalleryData.getPreviewPath( position - networkSize ) :
					mWallpapers.get( position - networkSize );
		} else {
			if ( mLiveData == null ) {
				Log.w( TAG, "mLiveData == null" );
			} else if( position >= 0 && position < mLiveData.size() ) {
				url = mLiveData.get( position );
			} else
			{
				Log.w( TAG, "Incorrect position = " + position + ", mLiveData.size() = " + mLiveData.size() );
			}					

		}
		return url;
	}
	
	/**
	 * Mirrors getWallpaperPath but returns string keys. Customized gallery entries use
	 * getPreviewPath only when the device flag is 0 or 168 or dock mode is set, and
	 * getPreviewInCache otherwise. The result stays "" when nothing matches.
	 */
	private String getWallpaperKey( int position ) {
		String key = "";

		// Get Wallpaper key
		if ( mNetworkData != null ) {
			int networkSize = mNetworkData.size();
            key = ( position < networkSize ) ? ( mNetworkData.getPreviewPath( position ) ) :
	      	      ( mCustomized ) ?
	      				( (HtcBuildFlag.Htc_DEVICE_flag == 0 || HtcBuildFlag.Htc_DEVICE_flag == 168 || mDockMode) ?
	      						mGalleryData.getPreviewPath( position - networkSize ) :
	      						mGalleryData.getPreviewInCache( mContext,
	      								position - networkSize ) ) :
	      					Integer.toString( mWallpapers.get( position - networkSize ) );
		} else {
			if ( mLiveData == null ) {
				Log.w( TAG, "mLiveData == null" );
			} else if( position >= 0 && position < mLiveData.size() ) {
			    if ( mLiveData.get( position ) instanceof WallpaperInfo) {
			        WallpaperInfo x = (WallpaperInfo) mLiveData.get( position );
			        key = x.getServiceName();
			    } else if (mLiveData.get( position ) instanceof IdleScreenInfo){
			        IdleScreenInfo x = (IdleScreenInfo) mLiveData.get( position );
			        key = x.getServiceName();			        
			    }
			} else {
				Log.w( TAG, "Incorrect position = " + position + ", mLiveData.size() = " + mLiveData.size() );
			}					

		}
		return key;
	}
	
	/**
	 * Delete mode counts only network entries. Customized mode adds gallery entries, and the
	 * default adds resource ids. Without network data, mLiveData must already be set.
	 */
	public int getCount() {
		int count = 0;

		if ( mNetworkData != null ) {
			count = ( mDeleteMode ) ? mNetworkData.size() :
				( mCustomized ) ? ( mNetworkData.size() + mGalleryData.size() ) :
					( mNetworkData.size() + mWallpapers.size() );
		} else {
			count = mLiveData.size();
		}
		return count;
	}
	
	/**
	 * A missing key and a reference the collector has cleared both count as absent.
	 */
	private boolean isWallpaperExist( String key ) {
		WeakReference<Bitmap> bmpRef = mImageCaches.get( key );
		return ( bmpRef != null && bmpRef.get() != null );
	}

	/**
	 * A path starting with the separator is returned as is, while "foo.jpg" becomes
	 * "/system/customize/resource/foo.jpg"; a null url is concatenated as the text "null".
	 */
	public static String manipulateCustomizePath(String url) {
		if (url == null)
			return "/system/customize/resource/" + url;
		if (url.startsWith(File.separator)) {
			return url;
		} else {
			return "/system/customize/resource/" + url;
		}
	}
	
}
