/*
 * Bitmap helpers for decoding, creating, releasing, encoding and painting images. The decode and
 * create wrappers share one pattern. They make up to DECODE_BITMAP_RETRY_TIMES attempts while the
 * result is null and run a garbage collection after each OutOfMemoryError. Any other exception
 * makes them return null at once. The list helpers recycle bitmaps and null or clear their slots.
 * The drawing helpers paint on the source bitmap itself when it is mutable, and otherwise on an
 * RGB_565 copy.
 */
package com.htc.home.personalize.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.htc.home.personalize.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class BitmapUtils {
    private static final String LOG_TAG = Logger.getLogTag(BitmapUtils.class);

    private static BitmapFactory.Options mOptions = null;
    private static Matrix matrix = new Matrix();
    private static Paint paint = new Paint();
    private static final int nReflectionRatio = 4;
    private static final int ALPHAFF_RGB_MASK = 0xff000000;
    private static final int DECODE_BITMAP_RETRY_TIMES = 3;

    public static class ReflectConfig {
        public int ReflectWidth;
        public int DisplayHeight;
        public int DisplayWidth;
        public int ReflectHeight;
        public int MaskColor;
    };

    /**
     * Centre-crops a file to at most itemWidth by itemHeight, in a 16-bit format without
     * dithering.
     */
    public static Bitmap regionDecodeFile(String pathName, int itemWidth, int itemHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return regionDecodeFile(pathName, itemWidth, itemHeight, options);
    }

    private static Bitmap regionDecodeFile(String pathName, int itemWidth, int itemHeight,BitmapFactory.Options options){
        Bitmap regionBitmap = null;
        // A fresh decoder is made on each attempt because the finally block recycles it after
        // every pass.
        for(int i = 0; i < DECODE_BITMAP_RETRY_TIMES && regionBitmap == null; i++){
            BitmapRegionDecoder regionDecoder = null;
            try {
                regionDecoder = BitmapRegionDecoder.newInstance(pathName, false);
                int bmpWidth = regionDecoder.getWidth();
                int bmpHeight = regionDecoder.getHeight();
                Logger.w(LOG_TAG, "regionDecode itemWidth: " + itemWidth + ", itemHeight: " + itemHeight
                        + ", bmpWidth: " + bmpWidth + ", bmpHeight: " + bmpHeight);

                int offsetX = 0, offsetY = 0;

                // The offsets centre the crop: a 1080x1920 file with a 720x1280 item gives offsets
                // 180 and 320 and the rect (180, 320, 900, 1600).
                if(bmpWidth > itemWidth){
                    offsetX = (bmpWidth - itemWidth) / 2;
                }
                if(bmpHeight > itemHeight){
                    offsetY = (bmpHeight - itemHeight) / 2;
                }
                // A side smaller than the item is decoded whole from offset 0, so a 500-wide file
                // for a 720-wide item gives a 500-wide bitmap with no scaling.
                int decodeWidth = bmpWidth < itemWidth ? bmpWidth : itemWidth;
                int decodeHeight = bmpHeight < itemHeight ? bmpHeight : itemHeight;

                Rect rect = new Rect(offsetX, offsetY, offsetX + decodeWidth, offsetY + decodeHeight);
                regionBitmap = regionDecoder.decodeRegion(rect, options);
            } catch(OutOfMemoryError e){
                Logger.w(LOG_TAG, "OutOfMemoryError", e);
                System.gc();
            } catch(Exception e){
                Logger.w(LOG_TAG, "Exception", e);
                // Only OutOfMemoryError is retried; any other failure, such as an unreadable path,
                // returns null at once.
                return regionBitmap;
            } finally {
                if (regionDecoder != null) {
                    regionDecoder.recycle();
                }
            }
        }
        return regionBitmap;
    }

    public static Bitmap decodeFile(String pathName) {
        Bitmap image = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // BitmapFactory returns null instead of throwing for undecodable data, and a null result
        // also starts another attempt, so a bad file is tried three times.
        for (int i = 0; i < DECODE_BITMAP_RETRY_TIMES && image == null; i++) {
            try {
                image = BitmapFactory.decodeFile(pathName, options);
            } catch (OutOfMemoryError e) {
                Logger.w(LOG_TAG, "OutOfMemoryError", e);
                System.gc();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Exception", e);
                return image;
            }
        }
        return image;
    }

    /**
     * Same retry pattern, with the caller's options passed unchanged to every attempt.
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        Bitmap image = null;
        for (int i = 0; i < DECODE_BITMAP_RETRY_TIMES && image == null; i++) {
            try {
                image = BitmapFactory.decodeFile(pathName, opts);
            } catch (OutOfMemoryError e) {
                Logger.w(LOG_TAG, "OutOfMemoryError", e);
                System.gc();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Exception", e);
                return image;
            }
        }
        return image;
    }

    public static Bitmap decodeResource(Resources res, int nResId, BitmapFactory.Options options) {
        Bitmap image = null;
        for (int i = 0; i < DECODE_BITMAP_RETRY_TIMES && image == null; i++) {
            try {
                image = BitmapFactory.decodeResource(res, nResId, options);
            } catch (OutOfMemoryError e) {
                Logger.w(LOG_TAG, "OutOfMemoryError", e);
                System.gc();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Exception", e);
                return image;
            }
        }
        return image;
    }

    /**
     * Invalid sizes such as a zero width throw IllegalArgumentException, which returns null
     * without a retry.
     */
    public static Bitmap createBitmap(int nWidth, int nHeight, Bitmap.Config config) {
        Bitmap image = null;
        for (int i = 0; i < DECODE_BITMAP_RETRY_TIMES && image == null; i++) {
            try {
                image = Bitmap.createBitmap(nWidth, nHeight, config);
            } catch (OutOfMemoryError e) {
                Logger.w(LOG_TAG, "OutOfMemoryError", e);
                System.gc();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Exception", e);
                return image;
            }
        }
        return image;
    }

    /**
     * Copies a sub-rectangle of bitmap; a rectangle outside the source throws and yields null
     * without a retry.
     */
    public static Bitmap createBitmap(Bitmap bitmap, int nX, int nY, int nWidth, int nHeight) {
        Bitmap image = null;
        for (int i = 0; i < DECODE_BITMAP_RETRY_TIMES && image == null; i++) {
            try {
                image = Bitmap.createBitmap(bitmap, nX, nY, nWidth, nHeight);
            } catch (OutOfMemoryError e) {
                Logger.w(LOG_TAG, "OutOfMemoryError", e);
                System.gc();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Exception", e);
                return image;
            }
        }
        return image;
    }

    /**
     * Wallpaper decodes use RGB_565 to halve memory and turn dithering on to soften the banding of
     * the 16-bit format.
     */
    public static BitmapFactory.Options getWallpaperOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return options;
    }

    // recycles bitmaps that are keepSize or more away from the current position
    public static void checkReleaseBitmap(final ArrayList<Bitmap> list, int position, int keepSize) {
        // check forward
        int pos = position - keepSize;
        // With 10 bitmaps, position 5 and keepSize 2, pos is 3, so slots 0 to 3 are recycled here;
        // the backward pass clears 7 to 9, leaving 4, 5 and 6.
        if (pos >= 0) {
            for (int i = 0; i <= pos; i++) {
                Bitmap data = list.get(i);
                if (data != null) {
                    data.recycle();
                    // Setting the slot to null keeps the list size, so indexes still match
                    // positions, and prevents a second recycle of the same slot.
                    list.set(i, null);
                }
            }
        }
        // check backward
        pos = position + keepSize;
        if (pos < list.size()) {
            for (int i = pos; i < list.size(); i++) {
                Bitmap data = list.get(i);
                if (data != null) {
                    data.recycle();
                    list.set(i, null);
                }
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent release calls do not interleave; already recycled
     * entries are skipped and the list is emptied afterwards.
     */
    public static synchronized void release(ArrayList<Bitmap> list) {
        if (list != null) {
            for (Bitmap bmp : list) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            list.clear();
            System.gc();
        }
    }

    /**
     * Returns a new options object on every call: 32-bit colour with dithering, marked purgeable.
     */
    public static BitmapFactory.Options getDecodeOptions() {
        BitmapFactory.Options mOpt = null;

        if (mOpt == null) {
            mOpt = new BitmapFactory.Options();
            mOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            mOpt.inDither = true;
            mOpt.inPurgeable = true;
        }

        return mOpt;
    }

    public static String convertBitmapToString(Bitmap bitmapPicture) {
        String s = null;
        if (bitmapPicture != null) {
            // PNG is lossless, so the encoder ignores the quality value.
            final int COMPRESSION_QUALITY = 100;
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bitmapPicture.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            // NO_WRAP keeps the Base64 text on one line; a null bitmap gives a null string.
            s = Base64.encodeToString(b, Base64.NO_WRAP);
        } else {
            Logger.e(LOG_TAG, "convertBitmapToString(): bitmapPicture is null.");
        }
        return s;
    }

    private static final int GRADIENT_MASK_70 = 0x70FFFFFF;
    private static final int GRADIENT_MASK_FF = 0xffffffff;

    public static Bitmap generateGradientBitmap(Context context, Bitmap srcBitmap) {
        Bitmap bitmap = null;
        if (srcBitmap == null) {
            Logger.w(LOG_TAG, "mergeGradientBitmap with null srcBitmap.");
        } else {
            Drawable gradientDrawable =context.getResources()
                    .getDrawable(R.drawable.common_feed_gradient);
            // A mutable source is drawn on directly, so the caller's bitmap changes; an immutable
            // one is copied to RGB_565, which drops any alpha.
            if (srcBitmap.isMutable()) {
                bitmap = srcBitmap;
            } else {
                bitmap = srcBitmap.copy(Bitmap.Config.RGB_565, true);
            }
            Canvas canvas = new Canvas(bitmap);
            gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradientDrawable.draw(canvas);
        }
        return bitmap;
    }


    public static Bitmap generateThemeColorBitmap(Context context, Bitmap srcBitmap, int[] colorList) {
        Bitmap bitmap = null;
        if (srcBitmap == null) {
            Logger.w(LOG_TAG, "mergeGradientBitmap with null srcBitmap.");
        } else {
            if (srcBitmap.isMutable()) {
                bitmap = srcBitmap;
            } else {
                bitmap = srcBitmap.copy(Bitmap.Config.RGB_565, true);
            }
            Canvas canvas = new Canvas(bitmap);
            // Each entry of theme_color_width is the pixel width of one strip; colorList needs at
            // least that many entries, or indexing it throws.
            TypedArray colorWidthArray = context.getResources().obtainTypedArray(R.array.theme_color_width);
            int nBottom = (int) context.getResources().getDimension(R.dimen.theme_color_item_height);
            Rect rectDst;
            int nWidth, nLeft = 0, nRight;
            Paint p = new Paint();
            int nSize = colorWidthArray.length();
            int i = 0;
            // Strips are laid left to right from the top edge, each nBottom tall: widths 10 and 20
            // give spans 0 to 10 and 10 to 30.
            while (i < nSize) {
                nWidth = colorWidthArray.getDimensionPixelSize(i, 0);
                nRight = nLeft + nWidth;
                rectDst = new Rect(nLeft, 0, nRight, nBottom);
                p.setColor(colorList[i]);
                canvas.drawRect(rectDst, p);
                nLeft += nWidth;
                ++i;
            }
            // The TypedArray is recycled after use so the resources system can reuse it.
            colorWidthArray.recycle();
        }
        return bitmap;
    }
}
