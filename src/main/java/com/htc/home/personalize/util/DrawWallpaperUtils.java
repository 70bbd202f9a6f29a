/*
 * Renders a scaled preview image of the current scene and saves it as a PNG. The scene's wallpaper
 * is drawn first, then the saved screen capture of that scene is drawn over it, and the file's
 * path is recorded on the scene. drawWallpaper does the sizing, compositing, file writing and
 * notification. drawWallpaperOnCanvas chooses a live-wallpaper image, a live-wallpaper thumbnail
 * or the static wallpaper file, and draws it centred. Live-wallpaper image paths come from
 * getCurrentLiveWallpaperFileName, which uses manipulateResourcePath to place relative names under
 * the system resource directory.
 */
package com.htc.home.personalize.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.util.Log;

import com.htc.home.personalize.R;
import com.htc.home.personalize.scene.ScenePickerAdapter;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DrawWallpaperUtils {

	private static String TAG = DrawWallpaperUtils.class.getSimpleName();
	

	private static final String WALLPAPER_ROOT_PATH = "/system/customize/resource/";



	/**
	 * Returns after logging when the scene's capture file is missing; drawing and writing failures
	 * are logged and swallowed rather than thrown.
	 */
	public static void drawWallpaper(Context context) {
        Log.d(TAG, "drawWallpaper+");

        SceneManager mSceneManager = SceneManager.getInstance(context);

        Resources res = context.getResources();

        // Fixed to true, so only the portrait branches run: width is the short screen axis and
        // height the long one.
        boolean isPortrait = true;
        int screenWidth;
        if (isPortrait) {
            screenWidth = SettingUtil.getScreenShortAxisLength();
        } else {
            screenWidth = SettingUtil.getScreenLongAxisLength();
        }
        int screenHeight;
        if (isPortrait) {
            screenHeight = SettingUtil.getScreenLongAxisLength();
        } else {
            screenHeight = SettingUtil.getScreenShortAxisLength();
        }

        // If either length is zero, settings are loaded from the context and both are read again;
        // a zero here would otherwise make the scale factors below infinite.
        if (screenWidth == 0 || screenHeight == 0) {
            SettingUtil.loadSettings(context);
            if (isPortrait) {
                screenWidth = SettingUtil.getScreenShortAxisLength();
            } else {
                screenWidth = SettingUtil.getScreenLongAxisLength();
            }
            if (isPortrait) {
                screenHeight = SettingUtil.getScreenLongAxisLength();
            } else {
                screenHeight = SettingUtil.getScreenShortAxisLength();
            }
        }
        Log.d(TAG, "screenWidth:" + screenWidth);
        Log.d(TAG, "screenHeight:" + screenHeight);

        int sceneId = mSceneManager.getCurrentSceneId();
        String sceneFileName = ScenePickerAdapter.getSceneFileName(isPortrait, sceneId);
        // sceneFileName is where the finished preview is written; sceneCacheName is the screen
        // capture that is read and drawn on top.
        String sceneCacheName = SceneManager.getCurrentScenePreviewPath(isPortrait);
        Log.d(TAG, "sceneFileName:" + sceneFileName);
        Log.d(TAG, "sceneCacheName:" + sceneCacheName);
        
        File screenCacheFile = new File(sceneCacheName);
        boolean canRun = true;
        // Without the capture there is nothing to overlay and no timestamp to copy later, so the
        // whole render is skipped.
        if(!screenCacheFile.exists()) {
        	canRun = false;
        	Log.d(TAG, "return directly due to no screen capture");
        }
        
        if(canRun) {
        try {

            // create the preview image with wallpaper drawable
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            float panelWidth = res.getDimension(R.dimen.picker_item_width);
            float panelHeight = res.getDimension(R.dimen.picker_item_height);
            // Maps full-screen coordinates onto the picker panel, e.g. a 1080-pixel screen width
            // and a 270-pixel panel give scaleX 0.25, so the wallpaper can be drawn at screen
            // size.
            float scaleX = panelWidth / screenWidth;
            float scaleY = panelHeight / screenHeight;

            // setup canvas to draw wallpaper.
            Bitmap previewBitmap = Bitmap.createBitmap(
                    (int) panelWidth, (int) panelHeight, Bitmap.Config.ARGB_8888);
            Canvas previewCanvas = new Canvas(previewBitmap);
            // The save count from before scaling is kept so that a capture already matching the
            // panel can be drawn unscaled.
            int saveStateOriginal = previewCanvas.save();
            previewCanvas.scale(scaleX, scaleY);

            drawWallpaperOnCanvas(context, previewCanvas, screenWidth, screenHeight);

            // draw the screen capture over the wallpaper
	            Log.d(TAG, "BitmapFactory.decodeFile+");
            Bitmap cache = BitmapFactory.decodeFile(sceneCacheName);
        	Log.d(TAG, "BitmapFactory.decodeFile-, cache="+cache);
	            if (cache != null) {
	                // ratio stretches the capture's width to the screen width, and the panel scale
	                // then shrinks it to the panel; a 540-wide capture on a 1080 screen gives
	                // ratio 2.
	                float ratio = (float) screenWidth / cache.getWidth();
	                int saveState = previewCanvas.save();
	                // A capture exactly the size of the preview bitmap is drawn 1:1 by restoring
	                // the canvas to its unscaled state; otherwise the ratio scale is added on top
	                // of the panel scale.
	                if (cache.getHeight() == previewCanvas.getHeight() &&
	                        cache.getWidth() == previewCanvas.getWidth()) {
	                    previewCanvas.restoreToCount(saveStateOriginal);
	                } else {
	                    previewCanvas.scale(ratio, ratio);
	                }
	                Log.d(TAG, "previewCancas.drawBimap+");
	                previewCanvas.drawBitmap(cache, 0, 0, paint);
	                Log.d(TAG, "previewCancas.drawBimap-");

	                previewCanvas.restoreToCount(saveState);
	                cache.recycle();
	                Log.d(TAG, "cache.recycle()");
	            }
            
            // Lower the thread priority while writing the preview.
            int currentPriority = Process.getThreadPriority(Process.myTid());
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                File filesDir = context.getFilesDir();
                if(!filesDir.exists()) {
                	filesDir.mkdir();
                }
                FileOutputStream out = new FileOutputStream(sceneFileName);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                previewBitmap.recycle();
                
                Scene scene = mSceneManager.getSceneById(sceneId);

                String portPath = scene.getPreviewPathPort();
                String landPath = scene.getPreviewPathLand();
                // Only the stored path for the current orientation is compared; the other
                // orientation's path is passed back unchanged.
                boolean bFileNameChange = false;
                if (isPortrait) {
                    if (portPath == null || !portPath.equals(sceneFileName)) {
                        portPath = sceneFileName;
                        bFileNameChange = true;
                    }
                } else {
                    if (landPath == null || !landPath.equals(sceneFileName)) {
                        landPath = sceneFileName;
                        bFileNameChange = true;
                    }
                }
                // The scene record is updated and listeners notified only when the stored path
                // differs, so repeated renders to the same file send no change notification.
                if (bFileNameChange) {
                    Log.d(TAG, "update preview path to: " + sceneFileName);
                    mSceneManager.updateScenePreviewPath(sceneId, portPath, landPath);
                    mSceneManager.notifySceneChanged(3,
                            new int[] { sceneId });
                }
                
                
                File scenePickerFile = new File(sceneFileName);
	           
                // Copies the capture's modification time onto the preview, so the preview file
                // carries the timestamp of the capture it was built from.
                long screenCacheTime = screenCacheFile.lastModified();
                Log.d(TAG, "screenCacheTime1:"+screenCacheTime);
                scenePickerFile.setLastModified(screenCacheTime);
	            
                // Sent only after the PNG is written and the scene path is updated, so receivers
                // can read the finished file.
                Intent intent = new Intent();
                intent.setAction("com.htc.home.personalize.finishCreatePreview");
                Log.d(TAG, "sendBroadcast+, intent="+intent);
                context.sendBroadcast(intent);
                Log.d(TAG, "sendBroadcast-");
                
            } catch (Exception e) {
                Log.e(TAG, "write failed");
                e.printStackTrace();
            } finally {
                Process.setThreadPriority(currentPriority);
            }
	    } catch (RuntimeException ex) {
	        Log.e(TAG, "draw failed : " + ex);
	        ex.printStackTrace();
	    } catch (OutOfMemoryError ex) {
	        Log.e(TAG, "OutOfMemory : " + ex);
	        System.gc();
	        ex.printStackTrace();
	    }
        Log.d(TAG, "drawWallpaper-");
        }
    }

	/**
     * Draws the wallpaper of the current scene. It always tries to get the
     * live wallpaper first. If there is no live wallpaper, the static
     * wallpaper is used instead.
     * 
     * @param context App context.
     * @param canvas The canvas context to draw wallpaper
     * @param width width
     * @param height height
     */
    private static void drawWallpaperOnCanvas(Context context, Canvas canvas,
            int width, int height) {
        BitmapDrawable wallpaperDrawable = null;
        Scene currentScene = SceneManager.getCurrentScene(context);
        String wallpaperComponent = currentScene.getLiveWallpaperComponent();
        boolean isLiveWallpaper = false;
        boolean isLoadThumbnailFromWallpaperInfo = false;
        
        Log.d(TAG, "currentScene : " + currentScene);
        
        // Only a scene with a live-wallpaper component looks up wallpaper services; otherwise the
        // static wallpaper path is used.
        if (wallpaperComponent != null) {
            ComponentName componentName = ComponentName.unflattenFromString(wallpaperComponent);
            PackageManager pm = context.getPackageManager();

            ResolveInfo info = null;
            Intent intent = new Intent("android.service.wallpaper.WallpaperService");
            // Scans every installed wallpaper service and keeps the last one whose service class
            // name equals the component's class name; package names are not compared.
            List<ResolveInfo> list = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
            final int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                ResolveInfo resolveInfo = list.get(i);
                if (resolveInfo != null && componentName != null &&
                        (componentName.getClassName().equals(resolveInfo.serviceInfo.name))) {
                    info = resolveInfo;
                }
            }

            if (info != null) {
                try {
                    WallpaperInfo wallpaperInfo = new WallpaperInfo(context, info);
                    if (wallpaperInfo != null) {
                        wallpaperInfo.loadLabel(pm); 

                        // A pre-rendered image named after the service is preferred; if it cannot
                        // be decoded, the service thumbnail is used and flagged so it is not
                        // recycled later.
                        Bitmap liveWallpaperImageBitmap = BitmapFactory.decodeFile(
                                getCurrentLiveWallpaperFileName(wallpaperInfo.getServiceName()));
                        if (liveWallpaperImageBitmap == null) {
                            wallpaperDrawable = (BitmapDrawable) wallpaperInfo.loadThumbnail(pm);
                            isLoadThumbnailFromWallpaperInfo = true;
                        } else {
                            wallpaperDrawable = new BitmapDrawable(context.getResources(), liveWallpaperImageBitmap);
                        }
                        isLiveWallpaper = true;
                    } else {
                    	wallpaperDrawable = (BitmapDrawable) WallpaperManager.getInstance(
                    			context).getDrawable();
                    	isLiveWallpaper = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when there is no live component, no matching service, or WallpaperInfo threw
        // while parsing; if the static file fails to decode, the drawable has no bitmap and
        // nothing is drawn.
        if (!isLiveWallpaper) {
            wallpaperDrawable = new BitmapDrawable(
                    context.getResources(), BitmapFactory.decodeFile(currentScene.getStaticWallpaperPath()));
        }
        Bitmap wallpaperBitmap = wallpaperDrawable != null ? wallpaperDrawable.getBitmap() : null;
        if (wallpaperDrawable != null && wallpaperBitmap != null) {
            Rect srcRect = new Rect(
                    0, 0, wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight());
            Rect dstRect = new Rect(0, 0, width, height);
            
            // center 
            int dx = (srcRect.width() - dstRect.width()) / 2;
            int dy = (srcRect.height() - dstRect.height()) / 2;
            Log.d(TAG, "dx:"+dx+" dy:" + dy);
            srcRect.inset(Math.max(0, dx), Math.max(0, dy));
            canvas.drawBitmap(wallpaperBitmap, srcRect, dstRect, null);
            if (!isLoadThumbnailFromWallpaperInfo) {
                // recycle the wallpaper exclude the bitmap loaded from wallpaperInfo
                wallpaperBitmap.recycle();
            }
        }
    }

    /**
     * The root is prefixed before formatting, which works because the root path has no '%';
     * service com.example.Foo gives /system/customize/resource/com.example.Foo.jpg.
     */
    public static String getCurrentLiveWallpaperFileName(String serviceName) {
        String liveWallpaperFormat =
                manipulateResourcePath("%s.jpg");
        String staticWallpaperFileName =
                String.format(liveWallpaperFormat, serviceName);

        return staticWallpaperFileName;
    }

    /**
     * Prefixes the wallpaper root path unless the file name is already absolute.
     * @param postfixFileName file name or absolute path
     * @return the resource path
     */
    public static String manipulateResourcePath(String postfixFileName) {
        // check whether postfixFileName start with '/' or not
        if (postfixFileName != null && postfixFileName.startsWith(File.separator)) {
            return postfixFileName;
        } 
        
        // A null name also ends up here and is appended as the text "null".
        return WALLPAPER_ROOT_PATH + postfixFileName;
    }
}
