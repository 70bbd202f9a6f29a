/*
 * Builds preview bitmaps for live wallpapers and file paths inside the launcher package's files
 * directory. A preview first looks for a custom thumbnail resource named in the wallpaper's
 * meta-data XML. It falls back to the wallpaper's standard thumbnail and then sizes the result to
 * the grid picker item dimensions. The path helpers resolve the launcher package's context and add
 * a portrait or landscape preview file name to its files directory.
 */
package com.htc.home.personalize.util;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.htc.home.personalize.R;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LiveWallpaperUtils {
    
    private static final String LOG_TAG = Logger.getLogTag(LiveWallpaperUtils.class);
    
    private static final String META_DATA_TAG_WALLPAPER = "android.service.wallpaper";
    
    
    private static final String TAG_WALLPAPER = "wallpaper";

    private static final String ATTRIBUTE_HTC_THUMBNAIL = "htc_thumbnail";
    
    private static final String LAUNCHER_PACKAGE = "com.htc.launcher";
    
    private static final String WIDGET_PREVIEW_PORT = "scene_preview_port.png";
    private static final String WIDGET_PREVIEW_LAND = "scene_preview_land.png";

    
    
    /**
     * Returns null on any failure, including when no thumbnail drawable is found, so callers must
     * handle a null bitmap.
     */
    public static Bitmap getLiveWallpaperPreview(Context context, WallpaperInfo wpi)
    {
        PackageManager packageManager = context.getPackageManager();
        Drawable preview = null;
        
        Bitmap bmPreview = null;
        try {
            preview = getHtcThumbnail(context, wpi);
            if (preview == null) {
                // Used only when the meta-data names no custom thumbnail or the wallpaper package
                // cannot be loaded.
                preview = wpi.loadThumbnail(packageManager);
            }
            
            Resources res = context.getResources();
            // Every preview is forced to these two dimensions, whatever the drawable's own aspect
            // ratio.
            int width = res.getDimensionPixelSize(R.dimen.grid_picker_item_width);
            int height = res.getDimensionPixelSize(R.dimen.grid_picker_item_height);
            
            bmPreview = getScaledThumbnail(preview, width, height);
            
        } catch (OutOfMemoryError oome) {
            Logger.e(LOG_TAG, "", oome);
            System.gc();
            
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception in getPreviewBitmap()", e);
            
        } catch (Error err) {
            Logger.e(LOG_TAG, "Error in getPreviewBitmap()", err);
        }
        
        return bmPreview;
    }
    
    /**
     * The resource id belongs to the wallpaper's package, so it has to be resolved through that
     * package's context and not through this application's Resources.
     */
    private static Drawable getHtcThumbnail(Context context, WallpaperInfo wpi) {
        Drawable runtimeThumb = null;
        Context otherContext = null;
        
        try {
            otherContext = context.createPackageContext(wpi.getPackageName(), 0);
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        int resId = getHtcThumbnailResId(context, wpi);
        
        // A resId of 0 means no custom thumbnail was declared, and the caller then falls back to
        // the standard thumbnail.
        if (otherContext != null && resId != 0) {
            runtimeThumb = otherContext.getResources().getDrawable(resId);  
        }
        
        return runtimeThumb;
    }
    
    // Reads the htc_thumbnail attribute of the wallpaper meta-data tag
    private static int getHtcThumbnailResId(Context context, WallpaperInfo wpi) {
        int resId = 0;
        
        PackageManager packageManager = context.getPackageManager();
        // Reads the XML that the wallpaper service declares under the platform's wallpaper
        // meta-data name.
        final XmlResourceParser xml = wpi.getServiceInfo().loadXmlMetaData(packageManager,
                META_DATA_TAG_WALLPAPER);
        
        try {
            try {
                int event = xml.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    event = xml.getEventType();
                    // Only attributes on the wallpaper start tag are checked. If the attribute
                    // appears more than once, the last match wins.
                    if ((event == XmlPullParser.START_TAG) && (TAG_WALLPAPER.equals(xml.getName()))) {
                        int count = xml.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String name = xml.getAttributeName(i);
                            if (ATTRIBUTE_HTC_THUMBNAIL.equals(name)) {
                                // The default of 0 is returned when the attribute is not a
                                // resource reference, and that leaves the method's "none found"
                                // result.
                                resId = xml.getAttributeResourceValue(i, 0);
                            }
                        }
                    }
                    // Advancing at the end of each pass makes the next loop test see the new
                    // event, so the loop stops once END_DOCUMENT is reached.
                    xml.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (xml != null) {
                // Closing the parser in finally releases it even when parsing throws.
                xml.close();
            }
        }
        
        return resId;
    }
    
    
    private static Bitmap getScaledThumbnail(Drawable previewDrawable, int desWidth, int desHeight) throws Exception {
        Bitmap bmPreview = null;
        
        if (previewDrawable == null) {
            Logger.w(LOG_TAG, "getScaledThumbnail null preview drawable.");
        } else {
            int previewWidth = previewDrawable.getIntrinsicWidth();
            int previewHeight = previewDrawable.getIntrinsicHeight();
            
            // A BitmapDrawable can hand its bitmap over directly, so rendering it through a canvas
            // is needed only for other drawable types.
            if (previewDrawable instanceof BitmapDrawable) {
                BitmapDrawable previewBMDrawable = (BitmapDrawable)previewDrawable;
                
                if ( previewWidth != desWidth || previewHeight != desHeight) {
                    Bitmap orgBitmap = previewBMDrawable.getBitmap();
                    // The final false turns off filtering during scaling.
                    bmPreview = Bitmap.createScaledBitmap(orgBitmap, desWidth, desHeight, false);
                } else {
                    // When the size already matches, the drawable's own bitmap is returned instead
                    // of a copy.
                    bmPreview = previewBMDrawable.getBitmap();
                }
            } else {
                Bitmap.Config config =
                    Bitmap.Config.RGB_565;
                bmPreview = Bitmap.createBitmap(desWidth, desHeight, config);
                
                Canvas canvas = new Canvas(bmPreview);
                if ( previewWidth != desWidth || previewHeight != desHeight) {
                    // The canvas is scaled instead of the bounds. For example, an intrinsic size
                    // of 200x100 drawn into 100x100 gives scale factors of 0.5 and 1.0, so the
                    // full drawable fills the bitmap.
                    canvas.scale(((float )desWidth)/previewWidth, ((float )desHeight)/previewHeight);
                }
                // The bounds are set to the intrinsic size so that the canvas scale above maps
                // them exactly onto the destination size.
                previewDrawable.setBounds(0, 0, previewWidth, previewHeight);
                previewDrawable.draw(canvas);
            }
        }
        
        return bmPreview;
    }
    
    public static String getLauncherFilesPath(Context context)
    {
        Context launcherContext = null;
        try {
            // CONTEXT_IGNORE_SECURITY is needed to create a context for the other package without
            // the security checks that a plain package context applies.
            launcherContext = context.createPackageContext(LAUNCHER_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.w(LOG_TAG, "Can't create Launcher package Context, " + ex);
        }

        // Stays empty when the launcher package cannot be resolved.
        String mFilePath = "";
        if (launcherContext != null) {
            mFilePath = launcherContext.getFilesDir().getAbsolutePath();
        }
        
        return mFilePath;
    }
    
    public static String getWidgetPreviewPath(Context context, boolean bPortrait) {
        String scrProviderFile = getLauncherFilesPath(context);
        // The file name is chosen by orientation, and the directory comes from
        // getLauncherFilesPath.
        String path = scrProviderFile + File.separator + 
            (bPortrait ? WIDGET_PREVIEW_PORT : WIDGET_PREVIEW_LAND);
        
        return path;
    }
}
