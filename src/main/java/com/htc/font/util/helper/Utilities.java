/*
 * Gathers static helpers for theme colours and textures, hidden system properties, the font title
 * and hashcode kept in SharedPreferences, file permissions and copying, and queries to the
 * theme-picker content providers. copyFontAPK builds a fontapk URI with generateFunctionApkUri,
 * opens it through the resolver and streams it through the copy overloads into Font.apk under an
 * external-files folder named by the theme id; fontApkExists then checks for that file.
 * getLocalThemePath reads the fontlist URI, while the current theme id and title come from
 * CurrentThemeProvider. The nested Config keeps one string in a per-folder .ini properties file.
 */
package com.htc.font.util.helper;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.htc.font.util.R;
import com.htc.font.util.style.HtcFontStyleManager;
import com.htc.lib1.cc.util.HtcCommonUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Properties;

public class Utilities {
	private static final String LOG_TAG = Logger.getLogTag(Utilities.class);
	private static final String LOCAL_THEME_AUTHORITY = "com.htc.themepicker.settings";
	public static final Uri CURRENT_THEME_CONTENT_URI = Uri.parse("content://" + "com.htc.themepicker.CurrentThemeProvider" + "/" + "currentTheme");
	public static final String CURRENT_THEME_AUTHORITY = "com.htc.themepicker.CurrentThemeProvider";
	public static final String COLUMN_NAME_FONT_THEME_ID = "FontThemeId";
	public static final String COLUMN_NAME_FONT_TITLE = "FontTitle";
	private static final String TABLE_APK = "fontapk";
	private static final String PARAM_THEME_ID = "param_theme_id";
	private static final String TABLE_LIST = "fontlist";
	private static final String PARAM_PATH_ONLY = "param_path_only";
	public static final String KEY_PATH = "local_theme_path";
	private static final String FONT_STYLE_PREFERENCE = "font_style_preference";
	private static final String FONT_STYLE_TITLE = "font_style_title";
	private static final String FONT_STYLE_HASHCODE = "font_style_hashcode";

	/**
	 * Each of the four colour getters reads a single attribute of the common theme through
	 * HtcCommonUtil, so they differ only in the styleable index.
	 */
	public static int getMultiplyColor(Context context) {
		int color = HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_multiply_color);
		return color;
	}

	public static int getOverlayColor(Context context) {
		int color = HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_overlay_color);
		return color;
	}

	public static int getCategoryColor(Context context) {
		int color = HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_category_color);
		return color;
	}

	public static int getApBackgroundColor(Context context) {
		int color = HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_ap_background_color);
		return color;
	}

	/**
	 * The system theme path is passed only on API levels above LOLLIPOP_MR1 (22) and when it is
	 * non-empty. For example, SDK 23 with a set path uses the three-argument overload, while SDK
	 * 22 or a null path falls back to the default theme texture.
	 */
	public static Drawable getStatusBarTexture(Context context) {
		String strCustomPath = Utilities.getSysCurrentThemePath(context);
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && strCustomPath != null && !strCustomPath.isEmpty()) ?
			HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_windowBackground, strCustomPath) :
			HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_windowBackground);
	}

	/**
	 * Same choice as getStatusBarTexture, but for the header background attribute.
	 */
	public static Drawable getActionBarTexture(Context context) {
		String strCustomPath = Utilities.getSysCurrentThemePath(context);
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && strCustomPath != null && !strCustomPath.isEmpty()) ?
			HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_headerBackground, strCustomPath) :
			HtcCommonUtil.getCommonThemeTexture(context, R.styleable.CommonTexture_android_headerBackground);
	}

	/**
	 * android.os.SystemProperties is not public API, so its static get(String, String) is found
	 * and called by reflection. The receiver argument is ignored for a static method. Any failure,
	 * including a missing class or method, is logged and def is returned.
	 */
	public static String getSystemProperties(String key, String def) {
		String ret = def;
		try {
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");

			Class[] paramTypes = {
					String.class, String.class
			};
			Method method_get = SystemProperties.getMethod("get", paramTypes);
			Object[] params = {
					new String(key), new String(def)
			};
			ret = (String) method_get.invoke(SystemProperties, params);
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Fail get SystemProperties: " + e);
		}
		return ret;
	}

	/**
	 * Failures are only logged, so callers get no sign that the value was not written.
	 */
	public static void setSystemProperties(String key, String val) {
		try {
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");

			Class[] paramTypes = {
					String.class, String.class
			};
			Method method_set = SystemProperties.getMethod("set", paramTypes);
			Object[] params = {
					new String(key), new String(val)
			};
			method_set.invoke(SystemProperties, params);
		} catch (Exception e) {
			Logger.w(LOG_TAG, "Fail set SystemProperties: " + e);
		}
	}

	/**
	 * apply() commits asynchronously, but getCurrentFontTitle reads the same preferences object
	 * and sees the new value at once.
	 */
	public static void setCurrentFontTitle(Context context, String strTitle) {
		SharedPreferences pref = context.getSharedPreferences(FONT_STYLE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(FONT_STYLE_TITLE, strTitle);
		editor.apply();
	}

	/**
	 * Falls back to the localized default font name when no title has been stored.
	 */
	public static String getCurrentFontTitle(Context context) {
		SharedPreferences pref = context.getSharedPreferences(FONT_STYLE_PREFERENCE, Context.MODE_PRIVATE);
		return pref.getString(FONT_STYLE_TITLE, context.getString(R.string.font_style_default_font));
	}

	public static void setCurrentFontHashcode(Context context, String strHashcode) {
		SharedPreferences pref = context.getSharedPreferences(FONT_STYLE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(FONT_STYLE_HASHCODE, strHashcode);
		editor.apply();
	}

	public static String getCurrentFontHashcode(Context context) {
		SharedPreferences pref = context.getSharedPreferences(FONT_STYLE_PREFERENCE, Context.MODE_PRIVATE);
		// Falls back to HtcFontStyleManager.DEFAULT_FLIPFONT_STR_VALUE when no hashcode has been
		// stored.
		return pref.getString(FONT_STYLE_HASHCODE, HtcFontStyleManager.DEFAULT_FLIPFONT_STR_VALUE);
	}

	/**
	 * Makes the path readable and executable by everyone (ownerOnly false) but writable only by
	 * the owner. It returns false for a null, empty or missing path. The results of the set calls
	 * are ignored, so true means only that the file existed.
	 */
	public static boolean setFilesDirPermissions(String strPath) {
		boolean result = false;
		if (null != strPath && !strPath.isEmpty()) {
			File file = new File(strPath);
			if (file.exists()) {
				file.setReadable(true, false);
				file.setWritable(true, true);
				file.setExecutable(true, false);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Same rules as setFilesDirPermissions, except that execute is cleared for everyone.
	 */
	public static boolean setFilePermissions(String strPath) {
		boolean result = false;

		if (null != strPath && !strPath.isEmpty()) {
			File file = new File(strPath);
			if (file.exists()) {
				file.setReadable(true, false);
				file.setWritable(true, true);
				file.setExecutable(false, false);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Opens src and hands the stream to the next overload, which takes over closing it.
	 */
	public static void copy(File src, File dst) throws IOException {
		copy(new FileInputStream(src), dst);
	}

	/**
	 * Closes inStream also when dst can't be opened.
	 */
	public static void copy(FileInputStream inStream, File dst) throws IOException {
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(dst);
		} catch (IOException e) {
			inStream.close();
			throw e;
		}
		// Ownership of both streams passes to the three-argument copy, which closes them.
		copy(inStream, outStream);
	}

	/**
	 * Copies the whole input in one transferTo from position 0. The nested finally closes
	 * outStream even when closing inStream throws.
	 */
	public static void copy(FileInputStream inStream, FileOutputStream outStream) throws IOException {
		try {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			try {
				inStream.close();
			} finally {
				outStream.close();
			}
		}
	}

	/**
	 * Opens the URI read-only. It returns null when the open throws FileNotFoundException or
	 * yields no descriptor, and otherwise returns the raw descriptor held by the
	 * ParcelFileDescriptor.
	 */
	public static FileDescriptor getFileFromContentProvider(Context context, Uri sourceUri) {
		ContentResolver resolver = context.getContentResolver();
		Logger.d(LOG_TAG, "getFileFromContentProvider");
		ParcelFileDescriptor parcelFileDescriptor = null;
		try {
			parcelFileDescriptor = resolver.openFileDescriptor(sourceUri, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		FileDescriptor fd = null;
		if (null != parcelFileDescriptor) {
			Logger.d(LOG_TAG, "not null");
			fd = parcelFileDescriptor.getFileDescriptor();
		} else {
			Logger.w(LOG_TAG, "Get null ParcelFileDescriptor.");
		}
		return fd;
	}

	public static Uri generateFunctionApkUri(String strThemeId) {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("content");
		uriBuilder.authority(LOCAL_THEME_AUTHORITY);
		uriBuilder.appendPath(TABLE_APK);
		uriBuilder.appendQueryParameter(PARAM_THEME_ID, strThemeId);
		return uriBuilder.build();
	}

	/**
	 * Queries with a null projection and turns every row into a two-element {id, title} array in
	 * cursor order. A null or empty cursor gives an empty list.
	 */
	public static ArrayList<String[]> getListFromContentProvider(Context context, Uri sourceUri) {
		ArrayList<String[]> arrLists = new ArrayList<String[]>();
		String[] columns = {
				"id", "title"
		};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor;
		Logger.d(LOG_TAG, "getListFromContentProvider");
		cursor = resolver.query(sourceUri, null, null, null, null);
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String strId;
				String strTitle;
				do {
					strId = cursor.getString(cursor.getColumnIndex(columns[0]));
					strTitle = cursor.getString(cursor.getColumnIndex(columns[1]));
					arrLists.add(new String[] {
							strId, strTitle
					});
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return arrLists;
	}

	public static Uri generateFunctionListUri(boolean bPathOnly) {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("content");
		uriBuilder.authority(LOCAL_THEME_AUTHORITY);
		uriBuilder.appendPath(TABLE_LIST);
		uriBuilder.appendQueryParameter(PARAM_PATH_ONLY, Boolean.toString(bPathOnly));
		return uriBuilder.build();
	}

	/**
	 * The target is <external files dir>/<themeId>/Font.apk. The results of mkdir and
	 * createNewFile are ignored, so an empty Font.apk can exist before the copy. Open and copy
	 * errors are only printed, and the folder path is returned whether or not the copy worked.
	 */
	public static String copyFontAPK(Context context, String strThemeId) {
		Uri sourceUri = Utilities.generateFunctionApkUri(strThemeId);
		File dstDir = new File(context.getExternalFilesDir(null), strThemeId);
		File dst = new File(dstDir, "Font.apk");
		try {
			dstDir.mkdir();
			dst.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(sourceUri, "r");
			if (null == pfd) {
				throw new FileNotFoundException("Null file descriptor for " + sourceUri);
			}
			// Closing this stream also closes the provider's descriptor.
			Utilities.copy(new ParcelFileDescriptor.AutoCloseInputStream(pfd), dst);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dstDir.getAbsolutePath();
	}

	/**
	 * Asks the fontlist table in path-only mode and scans the rows for the first id equal to
	 * KEY_PATH. It returns null for a null cursor or when no row matches. The finally block closes
	 * the cursor on the early return as well.
	 */
	public static String getLocalThemePath(Context context) {
		String[] columns = {
				"id", "title"
		};
		Uri sourceUri = Utilities.generateFunctionListUri(true);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		cursor = resolver.query(sourceUri, null, null, null, null);
		if (null != cursor) {
			try {
				// the row whose id is KEY_PATH carries the path in its title column
				if (cursor.getCount() > 0) {
					String title = null;
					String strId;
					cursor.moveToFirst();
					do {
						strId = cursor.getString(cursor.getColumnIndex(columns[0]));
						title = cursor.getString(cursor.getColumnIndex(columns[1]));
						if (strId.equals(KEY_PATH)) {
							return title;
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return null;
	}

	/**
	 * Each call runs its own provider query, so getCurrentThemeId and getCurrentThemeTitle called
	 * in turn may read different rows if the theme changes between them.
	 */
	public static String getCurrentThemeId(Context context) {
		return getCurrentThemeInfo(context, COLUMN_NAME_FONT_THEME_ID, COLUMN_NAME_FONT_TITLE)[0];
	}

	public static String getCurrentThemeTitle(Context context) {
		return getCurrentThemeInfo(context, COLUMN_NAME_FONT_THEME_ID, COLUMN_NAME_FONT_TITLE)[1];
	}

	/**
	 * Only the first row is read, giving {themeId, title}. An unstable client keeps a dying
	 * provider from taking this process down. If no provider is found the client is null, and the
	 * query's exception is caught like any other. Every failure or an empty result yields {null,
	 * null}, and both cursor and client are released in finally.
	 */
	private static String[] getCurrentThemeInfo(Context activity_, String themeid, String title) {
		Cursor cursor = null;
		String[] currentThemeInfo;

		ContentProviderClient providerClient = activity_.getContentResolver().acquireUnstableContentProviderClient(Utilities.CURRENT_THEME_CONTENT_URI);

		try {
			cursor = providerClient.query(Utilities.CURRENT_THEME_CONTENT_URI, null, null, null, null);

			if ((null != cursor) && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String strThemeId = cursor.getString(cursor.getColumnIndex(themeid));
				String strTitle = cursor.getString(cursor.getColumnIndex(title));
				currentThemeInfo = new String[] {
						strThemeId, strTitle
				};
				return currentThemeInfo;
			}

		} catch (Exception e) {
			Logger.w(LOG_TAG, "Exception at queryCurrentThemeInfo", e);
		} finally {
			if (cursor != null) { // release the cursor
				cursor.close();
			}
			if (providerClient != null) { // release the client
				providerClient.release();
			}
		}

		currentThemeInfo = new String[] {
				null, null
		};

		return currentThemeInfo;
	}

	/**
	 * True only when <strPath>/Font.apk exists as a regular file, not a folder.
	 */
	public static boolean fontApkExists(String strPath) {
		File file = new File(strPath, "Font.apk");
		return (file.exists() && file.isFile());
	}

	/**
	 * Keeps a single string under key "data" in <root>/<name>.ini. One Properties object is shared
	 * by every setConfig and getConfig call on an instance.
	 */
	public static class Config {
		private static final String PROP_KEY = "data";
		private static final String PROP_EXTENSION = ".ini";
		private String m_strRootPath;
		private String m_strPropFile;
		private Properties m_Properties;

		public Config(String strRootPath, String strPropFile) {
			m_Properties = new Properties();
			m_strRootPath = strRootPath;
			m_strPropFile = strPropFile + PROP_EXTENSION;
		}

		public boolean exists() {
			File file = new File(m_strRootPath, m_strPropFile);
			return (file.exists() && file.isFile());
		}

		/**
		 * Null is stored as an empty string. Each call rewrites the whole file from m_Properties,
		 * and write errors are only printed.
		 */
		public void setConfig(String strData) {
			String data = strData;
			if (null == data) {
				data = "";
			}

			File dstFile = new File(m_strRootPath, m_strPropFile);

			m_Properties.setProperty(PROP_KEY, data);
			FileOutputStream out;
			try {
				out = new FileOutputStream(dstFile);
				try {
					m_Properties.store(out, null);
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A missing file gives "". If loading fails, the value already in m_Properties is
		 * returned, which may be one set earlier or null.
		 */
		public String getConfig() {
			File srcFile = new File(m_strRootPath, m_strPropFile);
			String strConfig;

			if (srcFile.exists() && srcFile.isFile()) {
				FileInputStream in;
				try {
					in = new FileInputStream(srcFile);
					try {
						m_Properties.load(in);
					} finally {
						in.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				strConfig = m_Properties.getProperty(PROP_KEY);
			} else {
				strConfig = "";
			}

			return strConfig;
		}
	}

	/**
	 * Settings.System.getString returns null when "htc_current_theme" has never been set.
	 */
	public static String getAppCurrentThemePath(Context context) {
		return Settings.System.getString(context.getContentResolver(), "htc_current_theme");
	}

	/**
	 * The "_sys" path read here is the one the texture getters pass to HtcCommonUtil.
	 */
	public static String getSysCurrentThemePath(Context context) {
		return Settings.System.getString(context.getContentResolver(), "htc_current_theme_sys");
	}
}
