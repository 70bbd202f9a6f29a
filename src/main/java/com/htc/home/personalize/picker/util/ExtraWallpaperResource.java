/*
 * Describes a downloaded wallpaper by a resource path, an id and an optional display name, and
 * stores the id and name in a details file next to the resource. Related files are named by
 * appending a ResourceConst name to the resource path with no separator, such as path + "DETAILS".
 * exportExtraWallpaperResource writes the details file as six lines. importExtraWallpaperResource
 * reads it back and gets the resource path by cutting the DETAILS suffix off the file path. Both
 * clear methods delete the resource file and its three suffixed files.
 */
package com.htc.home.personalize.picker.util;

import android.content.Context;
import android.os.Environment;

import com.htc.home.personalize.util.FileHelper;
import com.htc.home.personalize.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;

public class ExtraWallpaperResource {
	private static final String LOG_TAG = Logger.getLogTag(ExtraWallpaperResource.class);

	/**
	 * The placeholder is written for unused lines and missing values, and on import it becomes
	 * null again only for the display name.
	 */
	private static final String DETAIL_LINE_NULL = "null";
	private static final int LINE_PRODUCT_ID = 2;
	private static final int LINT_WALLPAPER_NAME = 6;

	private static final String DOWNLOADS_WALLPAPER = ".data/downloads/wallpaper/";
	public static final String WALLPAPER_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DOWNLOADS_WALLPAPER;

	private String m_strResourcePath;
	private String m_strExtraResourcId;
	private String m_strDisplayName;

	public enum ResourceConst {
		THUMBNAIL_LANDSCAPE, THUMBNAIL_PORTRAIT, DETAILS
	}

	public ExtraWallpaperResource(String strResourcePath, String strExtraResourceId, String strDisplayName) {
		m_strResourcePath = strResourcePath;
		m_strExtraResourcId = strExtraResourceId;
		m_strDisplayName = strDisplayName;
	}

	public String getResourcePath() { return m_strResourcePath; }

	public String getExtraResourceId() { return m_strExtraResourcId; }

	public String getDisplayName() { return m_strDisplayName; }

	public String getResourcePath(ResourceConst aspect) {
		return null == aspect ? getResourcePath() : getResourcePath() + aspect.name();
	}

	public void clearExtraWallpaperResources() {
		FileHelper.DeleteFile(getResourcePath());
		FileHelper.DeleteFile(getResourcePath(ResourceConst.DETAILS));
		FileHelper.DeleteFile(getResourcePath(ResourceConst.THUMBNAIL_PORTRAIT));
		FileHelper.DeleteFile(getResourcePath(ResourceConst.THUMBNAIL_LANDSCAPE));
	}

	/**
	 * Does the same as clearExtraWallpaperResources for callers that hold only a path.
	 * Concatenating the enum uses its name, so the file names are the same.
	 */
	public static void clearExtraResourcesByResourcePath(String strResourcePath) {
		if (null == strResourcePath) {
			Logger.w(LOG_TAG, "Null resource path.");
		} else {
			FileHelper.DeleteFile(strResourcePath);
			FileHelper.DeleteFile(strResourcePath + ResourceConst.DETAILS);
			FileHelper.DeleteFile(strResourcePath + ResourceConst.THUMBNAIL_PORTRAIT);
			FileHelper.DeleteFile(strResourcePath + ResourceConst.THUMBNAIL_LANDSCAPE);
		}
	}

	public static ExtraWallpaperResource importExtraWallpaperResource(File details) {
		Logger.d(LOG_TAG, "importExtraWallpaperResource");
		ExtraWallpaperResource exRes = null;
		LineNumberReader reader = null;
		try {
			String strDetailsPath = null == details ? null : details.getAbsolutePath();
			// Only paths ending in DETAILS are accepted, because the resource path comes from
			// cutting off that suffix.
			if (null == details || !strDetailsPath.endsWith(ResourceConst.DETAILS.name())) {
				Logger.d(LOG_TAG, "Detail file name format error: " + strDetailsPath);
				return null;
			}

			String strCurrentLineText;
			reader = new LineNumberReader(new FileReader(details));
			// For example, "/w/123DETAILS" has length 13 and the suffix has length 7, which leaves
			// "/w/123".
			String strResourcePath = strDetailsPath.substring(0, strDetailsPath.length() - ResourceConst.DETAILS.name().length());
			String productID = null;
			String displayName = null;
			while ((strCurrentLineText = reader.readLine()) != null) {
				int lineNumber = reader.getLineNumber();
				switch (lineNumber) {
					case LINE_PRODUCT_ID:
						productID = strCurrentLineText;
						break;

					case LINT_WALLPAPER_NAME:
						displayName = DETAIL_LINE_NULL.equals(strCurrentLineText) ? null : strCurrentLineText;
						break;
				}
			}

			Logger.d(LOG_TAG, "ResourcePath: " + strResourcePath
					+ ", Product Id: " + productID + ", Display Name: " + displayName);
			// Requires a non-empty product id, but the display name may stay null. Export writes a
			// missing value as the text "null"; a "null" display name is read back as null, while
			// the product id is kept as written (it is the file name, and "null" is a valid one).
			if (!(null == productID || productID.isEmpty())) {
				exRes = new ExtraWallpaperResource(strResourcePath, productID, displayName);
			} else {
				Logger.d(LOG_TAG, "Error detail format, productID: " + productID);
			}
		} catch (IOException e) {
			// An IO failure leaves exRes null, so callers get the same null as for a malformed
			// file.
			Logger.e(LOG_TAG, "doImport: IOException details=" + details);
			e.printStackTrace();
		} finally {
			// The reader is closed on every path; on the early return for a bad file name it is
			// still null.
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e2) {
					Logger.w(LOG_TAG, "IOException at close LineNumberReader", e2);
				}
			}
		}

		return exRes;
	}

	/**
	 * Returns true only when all six lines are written and the writer closes without error. The
	 * details file is overwritten, and on failure any file at that path is deleted.
	 */
	public static boolean exportExtraWallpaperResource(Context context, ExtraWallpaperResource extraResource) {
		boolean isExportOk = false;

		if (null != extraResource && null != extraResource.getResourcePath(ResourceConst.DETAILS)) {
			File details = new File(extraResource.getResourcePath(ResourceConst.DETAILS));
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(details));
				ExtraWallpaperResource.exportUnusedLine(writer);
				// extra resource id
				ExtraWallpaperResource.exportLineText(writer, extraResource.getExtraResourceId());
				ExtraWallpaperResource.exportUnusedLine(writer);
				ExtraWallpaperResource.exportUnusedLine(writer);
				ExtraWallpaperResource.exportUnusedLine(writer);
				// displayName
				ExtraWallpaperResource.exportLineText(writer, extraResource.getDisplayName());
				isExportOk = true;
			} catch (IOException e) {
				Logger.e(LOG_TAG, "doExport detail=" + details, e);
			} catch (RuntimeException e) {
				Logger.e(LOG_TAG, "doExport detail=" + details, e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						Logger.w(LOG_TAG, "doExport: IOException details=" + details);
						// A failed close may mean buffered lines never reached the file, so the
						// export counts as failed.
						isExportOk = false;
					}
				}
			}

			// Remove a partially written details file
			if (!isExportOk && details.exists()) {
				if(!details.delete()) {
					Logger.w(LOG_TAG, "doExport: fail to delete details=" + details.getAbsolutePath());
				}
			}
		} else {
			Logger.d(LOG_TAG, "Invalid ExtraWallpaperResource: " + extraResource);
		}

		return isExportOk;
	}

	private static void exportLineText(BufferedWriter bufWriter, String strLineText) throws IOException {
		if (null == bufWriter) {
			Logger.w(LOG_TAG, "Null BufferedWriter at exportLineText.");
		} else if (null == strLineText || strLineText.isEmpty()){
			ExtraWallpaperResource.exportUnusedLine(bufWriter);
		} else {
			bufWriter.write(strLineText);
			bufWriter.newLine();
		}
	}

	private static void exportUnusedLine(BufferedWriter bufWriter) throws IOException {
		if (null == bufWriter) {
			Logger.w(LOG_TAG, "Null BufferedWriter at exportUnusedLine.");
		} else {
			bufWriter.write(DETAIL_LINE_NULL);
			bufWriter.newLine();
		}
	}

	@Override
	public String toString() {
		String strInfo = "Resource Path: " + m_strResourcePath
				+ ", Resource Id: " + m_strExtraResourcId
				+ ", Display Name: " + m_strDisplayName;
		return strInfo;
	}
}
