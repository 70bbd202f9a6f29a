/*
 * Turns an image file into a bitmap center-cropped to a target height and width, then writes it
 * out compressed. getCropBitmap first reads only the bounds. setOptions picks a subsample and a
 * density ratio from them, the second decode applies those options, and the middle is cut out.
 * adjust then hands the result to saveFile. The public static fields are shared settings that
 * every call reads.
 */
package com.htc.home.personalize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageAdjuster {
	private static final String LOG_TAG = Logger.getLogTag(ImageAdjuster.class);

	public static int targetDensity = DisplayMetrics.DENSITY_DEFAULT;
	public static int compressQuality = 85;
	public static boolean downSampling = true;
	public static boolean scaleByDensity = true;
	public static boolean dither = false;
	public static Bitmap.Config config = Bitmap.Config.RGB_565;
	public static Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

	/**
	 * Nothing is written when decoding or cropping yields null.
	 */
	public static void adjust(String inFilePath, String outFilePath, int targetHeight, int targetWidth) throws IOException {
		Bitmap finalBitmap = getCropBitmap(inFilePath, targetHeight, targetWidth);

		if (finalBitmap != null) {
			saveFile(finalBitmap, outFilePath);
		}
	}

	public static void saveFile(Bitmap finalBitmap, String outFilePath) throws IOException {
		OutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFilePath));
		try {
			finalBitmap.compress(format, compressQuality, outStream);
		} finally {
			outStream.close();
		}
	}

	// crop image to target height and width
	public static Bitmap getCropBitmap(String inFilePath, int targetHeight, int targetWidth) throws IOException {
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		Bitmap finalBitmap = null;

		// get org file bitmap option, it won't return bitmap, just options
		mOptions.inJustDecodeBounds = true;
		BitmapUtils.decodeFile(inFilePath, mOptions);
		mOptions.inJustDecodeBounds = false;

		Logger.d(LOG_TAG, "adjust: org dimension=%dx%d", mOptions.outHeight, mOptions.outWidth);
		setOptions(mOptions, mOptions.outHeight, mOptions.outWidth, targetHeight, targetWidth);
		Bitmap bitmap1 = BitmapUtils.decodeFile(inFilePath, mOptions);
		// get the final bitmap
		if (bitmap1 == null) {
			Logger.w(LOG_TAG, "bitmap is null: %s", inFilePath);
		} else {
			Logger.d(LOG_TAG, "adjust: new dimension=%dx%d", bitmap1.getHeight(), bitmap1.getWidth());
			int x = 0;
			int y = 0;
			// A side already at or below its target keeps its full length, so the result can be
			// smaller than requested. For example, a 1000x750 decode with a 1000x600 target gives
			// x=75, y=0 and a 1000x600 crop.
			if (bitmap1.getWidth() > targetWidth) {
				x = (bitmap1.getWidth() - targetWidth) / 2;
			} else {
				targetWidth = bitmap1.getWidth();
			}
			if (bitmap1.getHeight() > targetHeight) {
				y = (bitmap1.getHeight() - targetHeight) / 2;
			} else {
				targetHeight = bitmap1.getHeight();
			}
			Logger.d(LOG_TAG, "adjust: x=%d y=%d h=%d w=%d ", x, y, targetHeight, targetWidth);
			finalBitmap = BitmapUtils.createBitmap(bitmap1, x, y, targetWidth, targetHeight);
			if (finalBitmap == null) {
				Logger.w(LOG_TAG, "finalBitmap is null");
			}
		}

		return finalBitmap;

	}

	/**
	 * The sample size is the smaller of the two integer ratios, so neither side drops below its
	 * target, and it never goes below 1. For example, 4000x3000 to 2000x1200 gives ratios 2 and 2,
	 * so the sample is 2. Both targets must be nonzero, or the division throws.
	 */
	private static void setOptions(BitmapFactory.Options options, int inHeight, int inWidth, int outHeight, int outWidth) {
		int sample = 1;
		if (downSampling) {
			int sampleH = inHeight / outHeight;
			int sampleW = inWidth / outWidth;
			sample = sampleH < sampleW ? sampleH : sampleW;
			sample = (sample == 0 ? 1 : sample);
		}
		options.inSampleSize = sample;
		inHeight = inHeight / sample;
		inWidth = inWidth / sample;

		Logger.d(LOG_TAG, "setOptions: sample=%d", sample);

		options.inDither = dither;

		options.inPreferredConfig = config;

		if (scaleByDensity) {
			// zoom-in
			if ((inHeight > outHeight) && (inWidth > outWidth)) {
				float scaleH = (float) inHeight / outHeight;
				float scaleW = (float) inWidth / outWidth;
				float scale = scaleH < scaleW ? scaleH : scaleW;
				options.inDensity = (int) (targetDensity * scale);
				options.inTargetDensity = targetDensity;
				options.inScaled = true;
				Logger.d(LOG_TAG, "setOptions: inDensity=%d inTargetDensity=%d scale=%.2f", options.inDensity, options.inTargetDensity, scale
						+ 0);
			}
		}
	}
}
