/*
 * Provides static storage helpers for the picker: free space in kilobytes on internal or external
 * storage, a check of whether a download size string fits into that space, whether external
 * storage is mounted writable, and a count of scenes that are not of the download type. The
 * RESULT_ constants are status codes for callers, and none of the methods here return them.
 */
package com.htc.home.personalize.picker.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneManager;
import com.htc.home.personalize.util.Logger;

import java.util.ArrayList;

public class ContentUtils {
	public final static int RESULT_UNKNOWN = -1;
	public final static int RESULT_OK = 0;
	public final static int RESULT_FAIL = 1;
	public final static int RESULT_STORAGE_LOW = 10;
	public final static int RESULT_SD_CARD_NOT_READY = 11;
	public final static int RESULT_OVER_LIMIT_SIZE = 12;
	public final static int RESULT_NO_STORE_DATA = 13;

	private static final String LOG_TAG = Logger.getLogTag(ContentUtils.class);

	public static double getAvailableKbSpace(boolean isInternalStorage) {
		String strStorage;
		if (isInternalStorage) {
			strStorage = Environment.getDataDirectory().getAbsolutePath();
		} else {
			strStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		long blockSize;
		long availableBlocks;

		StatFs stat = new StatFs(strStorage);
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		// Casting to double before multiplying keeps fractions of a kilobyte. For example, 1000
		// free blocks of 4096 bytes give 4096000 bytes, reported as 4000.0.
		return ((double)availableBlocks * blockSize) / 1024L;
	}

	/**
	 * Answers false only when a parsed number is larger than the free space. Input with neither
	 * unit, or a number that fails to parse, counts as available, and a null string throws
	 * NullPointerException.
	 */
	public static boolean IsAvailableKbSpace(String strContentSize, boolean isInternalStorage) {
		boolean isAvailable = true;

		Logger.v(LOG_TAG, "Download content size :" + strContentSize);

		String strSize = null;

		// Check kb size
		int nIndex = strContentSize.toLowerCase().indexOf("kb");
		// The kb unit is tried before mb, and the text is cut at the first match, so anything
		// after the unit is ignored.
		if (nIndex != -1 && nIndex < strContentSize.length()) {
			strContentSize = strContentSize.substring(0, nIndex);
			strSize = "kb";
		}

		// Check Mb size
		if (null == strSize) {
			nIndex = strContentSize.toLowerCase().indexOf("mb");

			if (nIndex != -1 && nIndex < strContentSize.length()) {
				strContentSize = strContentSize.substring(0, nIndex);
				strSize = "mb";
			} else {
				Logger.w(LOG_TAG, "can not get content size");
				return isAvailable;
			}
		}

		try {
			float fContentSize = Float.parseFloat(strContentSize.trim());
			double fAvaiableSize = getAvailableKbSpace(isInternalStorage);

			if (strSize.equals("mb")) {
				// For example, "1.5 MB" is cut to "1.5 ", trimmed, parsed as 1.5 and scaled to
				// 1536 KB so it compares with getAvailableKbSpace.
				fContentSize *= 1024F;
			}

			Logger.v(LOG_TAG, (isInternalStorage ? "Internal" : "External") + " space :"
					+ fAvaiableSize + " content:" + fContentSize + "(in KB)");

			if (fAvaiableSize < fContentSize) {
				isAvailable = false;
			}
		} catch (NumberFormatException e) {
			Logger.e(LOG_TAG, "Exception occurs during parse float " + strContentSize + ", error = " + e);
		}

		return isAvailable;
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
	 */
	public static boolean IsSDCardReady() {
		// Check mounted status.
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other
			// states, but all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}

		return mExternalStorageWriteable;
	}
	
	public static int getTotalAvailableSceneCount(Context context) {
		int nCountTotal = 0;
		ArrayList<Scene> localSceneList = SceneManager.getInstance(context).getSceneList();
		if(localSceneList != null) {
			ArrayList<Scene> localNotFromOnlineSceneList = new ArrayList<>();
			for(Scene scene : localSceneList) {
				// Scenes of type DOWNLOAD_SCENE are left out, and the total stays 0 when the scene
				// list is null.
				if(!scene.getSceneType().equals(SceneManager.SceneType.DOWNLOAD_SCENE)) {
					localNotFromOnlineSceneList.add(scene);
				}
			}
			nCountTotal += localNotFromOnlineSceneList.size();
		}
		Logger.d(LOG_TAG, "getTotalAvailableSceneCount nCountTotal = " + nCountTotal);
		return nCountTotal;
	}
}
