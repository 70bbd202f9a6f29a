/*
 * Builds a cached catalog of selectable font styles and applies a chosen one across the system.
 * initializeFontStyle fills three static structures that share one index: the style list, its
 * display entries and its flip-font hash codes. The built-in default comes first, then styles
 * found in installed font packages, then styles read from theme font APKs listed by a content
 * provider. commitFontStyle and commitThemeFontStyle find a style by hash and copy its font assets
 * into one of two alternating data folders. They then point sans.loc at that folder, store the
 * hash in a persistent system property, push it into the global Configuration by reflection and
 * broadcast the change; lookups such as getCurrentFontStyleIndex assume initializeFontStyle has
 * already filled the arrays, and a separate preference entry keeps a ';'-separated list of font
 * package names.
 */
package com.htc.font.util.style;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import com.htc.font.util.R;
import com.htc.font.util.helper.Logger;
import com.htc.font.util.helper.Utilities;
import com.htc.lib1.cc.util.HtcCommonUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * All state is static and shared by every caller in the process; only initializeFontStyle and
 * setReloadFontStyle are synchronized, so readers and the commit methods see whatever the last
 * initialization left behind.
 */
public class HtcFontStyleManager {

    private static final String LOG_TAG = HtcFontStyleManager.class.getSimpleName();

    /**
     * Written into sans.loc in place of a folder path when the default style is committed.
     */
    public static final String DEFAULT_FLIPFONT_PATH = "default";
    /**
     * Built from the system root directory, so the default style's preview typeface comes from a
     * platform font file rather than from any installed package.
     */
    public static final String DEFAULT_FLIPFONT_FILE =
            Environment.getRootDirectory() + "/fonts/Roboto-Regular.ttf";
    public static final String DEFAULT_FLIPFONT_TYPEFACE_FILENAME = "default";

    /**
     * Each prefix is tested with startsWith against every installed package name in loadFontStyle;
     * THEME_FONT_PACKAGE is also the package name handed to the parser and stored on styles read
     * from theme font APKs.
     */
    public static final String PREFIX_FONT_PACKAGE = "com.monotype.android.font";
    public static final String PREFIX_FONT_PACKAGE_MOPPO = "com.monotype.android.font.moppo";
    public static final String THEME_FONT_PACKAGE = "com.htc.theme.font";

    /**
     * Sent once the new Configuration has been pushed, with COM_HTC_PERMISSION_APP_PLATFORM as the
     * receiver permission, so only receivers holding that permission get it.
     */
    private static final String ACTION_FONT_STYLE_CHANGED = "com.htc.intent.action.FONT_STYLE_CHANGED";

    /**
     * The two folder names are used in turn: a commit writes into whichever one is free and
     * deletes the other afterwards.
     */
    private static final String FONT_FOLDER_NAME_1 = "fontFolderName_1";
    private static final String FONT_FOLDER_NAME_2 = "fontFolderName_2";
    /**
     * Appended after '#' to the folder path that is written into sans.loc.
     */
    private static final String FONT_FILE_NAME = "fontFileName";

    private static final String COM_HTC_PERMISSION_APP_PLATFORM = "com.htc.permission.APP_PLATFORM";

    /**
     * Index 0 of the catalog is the built-in default style, and commitFontStyle falls back to it
     * when no entry matches the requested hash.
     */
    public static final int INDEX_FONT_STYLE_DEFAULT = 0;
    public static final int INDEX_FONT_STYLE_NOT_FOUND = -1;

    /**
     * Takes the magnitude of the hash of "default" and adds one: a negative hash h gives -h + 1
     * and a non-negative one gives h + 1. Its string form is the fallback whenever the
     * persist.sys.flipfont_hashcode property is unset.
     */
    public static final int DEFAULT_FLIPFONT_INT_VALUE = ("default".hashCode() < 0 ? -1 * "default".hashCode() + 1 : "default".hashCode() + 1 );
    public static final String DEFAULT_FLIPFONT_STR_VALUE = Integer.toString(DEFAULT_FLIPFONT_INT_VALUE);

    /**
     * The entries, the hash codes and the style list share one index and are rebuilt together in
     * initializeFontStyle; all three stay null until it first runs.
     */
    public static String[] mHtcFontStyleEntries = null;
    public static int[] mHtcFontStyleHashCode = null;
    public static ArrayList<HtcFontStyle> mHtcFontStyles = null;
    /**
     * Flip-font hash believed to be in effect. It is re-read from the system property on each
     * initialization and commit, and a commit sets it to the new style's hash inside its
     * reflection block.
     */
    private static int mCurrentFlipFont = 0;
    /**
     * Set through setReloadFontStyle to make the next initializeFontStyle call rebuild instead of
     * keeping the cached list.
     */
    private static boolean mIsNeedToReloadFontStyle = false;

    /**
     * Number of leading catalog entries that came from loadFontStyle. Indexes at or above it
     * belong to theme styles and map to s_ThemeIds at index - s_nSystemFontCount.
     */
    private static int s_nSystemFontCount = 0;
    private static ArrayList<String> s_ThemeIds = null;
    /**
     * Sum of String.hashCode() over s_ThemeIds. reloadThemeFontStyleIfNeed compares it, together
     * with the list size, to detect a changed set of themes.
     */
    private static int s_nThemeIdsHashValue = 0;
    /**
     * Used as the theme id by commitThemeFontStyle when the current theme id cannot be read.
     */
    public static final String UNKNOWN_CURRENT_THEME_ID_NAME = "unknown_current_theme_id";

    /**
     * Private preference file that holds the saved font package list managed by saveFontPackage
     * and removeFontPackage.
     */
    private static final String NAME_FONT_STYLE_PACKAGE_SHARED_PREFERENCES =
            "font_style_package_shared_preferences";

    /**
     * FONT_APK_NAME is the resource name passed to HtcCommonUtil.getResources when a theme's font
     * APK is opened, and it is the file name in the Config objects built below.
     */
    public static final String
            FONT_APK = "Font.apk",
            FONT_APK_NAME = "Font",
            APK_EXTENSION = ".apk";

    /**
     * Wrapping the stored string with this separator on both sides lets saveFontPackage and
     * removeFontPackage match whole entries only.
     */
    private static final String SEPARATOR = ";";

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; a style is not offered if any of its font assets is
     * larger than this.
     */
    private static final int FONT_STYLE_FILE_SIZE_MAX = 100 * 1024 * 1024;

    /**
     * getCurrentFontTitle calls this on its own worker thread after initializeFontStyle finishes,
     * so the implementation does not run on the thread that asked for the title.
     */
    public interface GetCurrentFontTitleFinishedListener {
        void onGetCurrentFontTitleFinished();
    }

    /**
     * Rebuilds the catalog when nothing is cached or a reload was requested; otherwise it only
     * logs the cached count. System styles are gathered first and theme styles after them, and the
     * entry and hash arrays are then filled index by index from the combined list.
     */
    public static synchronized void initializeFontStyle(Context context) {
        Logger.i(LOG_TAG, "initializeFontStyle()+ NeedToReload = " + mIsNeedToReloadFontStyle);

        // The flag is cleared before the rebuild starts, so one reload request leads to one
        // rebuild.
        if (null == mHtcFontStyles || mIsNeedToReloadFontStyle) {
            mIsNeedToReloadFontStyle = false;

            // Integer.parseInt throws NumberFormatException if the property holds a non-numeric
            // value, and that exception is not caught here.
            mCurrentFlipFont = Integer.parseInt(Utilities.getSystemProperties("persist.sys.flipfont_hashcode",
                                                                               DEFAULT_FLIPFONT_STR_VALUE));

            // The old list object is emptied before it is replaced, so a caller still holding the
            // reference from getFontStyleList sees an empty list rather than the old styles.
            if (null != mHtcFontStyles) {
                mHtcFontStyles.clear();
            }
            if (null != s_ThemeIds) {
                s_ThemeIds.clear();
            }

            ArrayList<HtcFontStyle> systemFontStyles = loadFontStyle(context);

            ArrayList<String> themeTitleList = new ArrayList<String>();
            ArrayList<String> themeIdList = new ArrayList<String>();
            // One-element array used as an out-parameter, so loadThemeFontStyle can return the sum
            // of theme id hashes alongside its list.
            int[] nThemeIdsHashValue = new int[1];
            nThemeIdsHashValue[0] = 0;
            ArrayList<HtcFontStyle> themeFontStyles = loadThemeFontStyle(context, themeTitleList, themeIdList, nThemeIdsHashValue);

            // Recorded before merging, so later code can tell system entries from theme entries by
            // index alone.
            s_nSystemFontCount = systemFontStyles.size();

            mHtcFontStyles = new ArrayList<HtcFontStyle>();
            mHtcFontStyles.addAll(systemFontStyles);
            mHtcFontStyles.addAll(themeFontStyles);

            s_ThemeIds = themeIdList;
            s_nThemeIdsHashValue = nThemeIdsHashValue[0];

            mHtcFontStyleEntries = new String[mHtcFontStyles.size()];
            mHtcFontStyleHashCode = new int[mHtcFontStyles.size()];

            for (int i = 0; i < mHtcFontStyles.size(); ++i) {
                HtcFontStyle fontStyle = mHtcFontStyles.get(i);
                if (null != fontStyle) {
                    // System entries show the style's sans name, and theme entries put the theme
                    // title in front. With 3 system styles, index 4 uses themeTitleList.get(1),
                    // giving for example "Ocean - Serif".
                    mHtcFontStyleEntries[i] = (i < s_nSystemFontCount)
                                                ? (fontStyle.getSansName())
                                                : (themeTitleList.get(i-s_nSystemFontCount) + " - " + fontStyle.getSansName());
                    // A null style leaves its entry null and its hash 0 at this index.
                    mHtcFontStyleHashCode[i] = fontStyle.getFlipFontValue();
                }
            }
            Logger.i(LOG_TAG, "initializeFontStyle()- FontStyle count = " + mHtcFontStyles.size());
        }else {
            Logger.i(LOG_TAG, "initializeFontStyle()= FontStyle count = " + mHtcFontStyles.size());
        }
    }

    /**
     * Only sets the flag; the rebuild happens on the next initializeFontStyle call.
     */
    public static synchronized void setReloadFontStyle(boolean bNeedReloadFont){
        mIsNeedToReloadFontStyle = bNeedReloadFont;
    }

    public static boolean getReloadFontStyle(){
        return mIsNeedToReloadFontStyle;
    }

    /**
     * Returns the live cached list that this class keeps mutating, or null before the first
     * initialization.
     */
    public static ArrayList<HtcFontStyle> getFontStyleList() {
        return mHtcFontStyles;
    }

    public static String[] getFontStyleEntry() {
        return mHtcFontStyleEntries;
    }

    public static int[] getFontStyleHashCode() {
        return mHtcFontStyleHashCode;
    }

    /**
     * Pairs the application-side path of the current theme with FONT_APK_NAME;
     * getSysCurrentThemeFontConfig does the same for the system-side path.
     */
    public static Utilities.Config getAppCurrentThemeFontConfig(Context context) {
        String strPath = Utilities.getAppCurrentThemePath(context);
        String strFile = FONT_APK_NAME;
        Utilities.Config config = new Utilities.Config(strPath, strFile);
        return config;
    }

    public static Utilities.Config getSysCurrentThemeFontConfig(Context context) {
        String strPath = Utilities.getSysCurrentThemePath(context);
        String strFile = FONT_APK_NAME;
        Utilities.Config config = new Utilities.Config(strPath, strFile);
        return config;
    }

    /**
     * Applies a theme font style. When commitFontStyle passes in a theme id and a style, it opens
     * that theme's font APK under the local theme path. If either is null, it resolves the current
     * theme instead, opens its font APK from the application path or else the system path, and
     * parses the style out of it. The copy, sans.loc, property and Configuration steps then match
     * the system branch of commitFontStyle, except that font assets come from the theme APK's
     * Resources.
     */
    public static void commitThemeFontStyle(Context context, String strThemeId, String strTitle,HtcFontStyle fontStyle) {
        Logger.d(LOG_TAG, "-commitThemeFontStyle(), strThemeId = " + strThemeId + ", " + strTitle);

        Resources res = null;
        // Either null check leads here, and any strTitle the caller passed is replaced by the
        // current theme's title.
        if (null == strThemeId || null == fontStyle) {
            strThemeId = Utilities.getCurrentThemeId(context);
            if (null == strThemeId) {
                Logger.w(LOG_TAG, "Unknown current theme id.");
                strThemeId = UNKNOWN_CURRENT_THEME_ID_NAME;
            }
            String strPath = Utilities.getAppCurrentThemePath(context);
            // The application-side path is tried first and the system-side path second; if neither
            // holds the APK, nothing is written.
            if (false == Utilities.fontApkExists(strPath)) {
                Logger.w(LOG_TAG, "Not found AppPath font.apk file. Retry SysPath font.apk file.");
                strPath = Utilities.getSysCurrentThemePath(context);
                if (false == Utilities.fontApkExists(strPath)) {
                    Logger.w(LOG_TAG, "Not found SysPath font.apk file. Can't apply current Theme font style.");
                    return;
                }
            }
            res = HtcCommonUtil.getResources(context, FONT_APK_NAME, strPath);
            if (null == res) {
                Logger.w(LOG_TAG, "getResources is null. Can't apply font style.");
                return;
            }
            // getThemeFontStyle may return null here; that case reaches the null check below and
            // nothing is applied.
            fontStyle = getThemeFontStyle(context, res, strThemeId);
            strTitle = Utilities.getCurrentThemeTitle(context);

            if (null != fontStyle) {
                fontStyle.setFontStyleType(HtcFontStyle.FontStyleType.CURRENT_THEME);
                // Builds the same "title - sans name" form that initializeFontStyle uses for theme
                // entries. If fontStyle is null the title stays bare, but it is then unused
                // because nothing is applied.
                strTitle = strTitle + " - " + fontStyle.getSansName();
            }
        } else {
            // The theme id and a separator are appended to the local theme path; for a base of
            // "/themes/" and id "t1" this gives "/themes/t1/".
            String strPath = Utilities.getLocalThemePath(context) + strThemeId + File.separator;
            if (false == Utilities.fontApkExists(strPath)) {
                Logger.w(LOG_TAG, "Not found font.apk file. Can't apply font style.");
                return;
            }
            res = HtcCommonUtil.getResources(context, FONT_APK_NAME, strPath);
            if (null == res) {
                Logger.w(LOG_TAG, "getResources is null. Can't apply font style.");
                return;
            }
        }

        Logger.d(LOG_TAG, "-commitThemeFontStyle(), final strThemeId = " + strThemeId + ", " + strTitle);

        // Re-read so that the unchanged check compares against the hash actually stored in the
        // property, not a cached value that may be out of date.
        mCurrentFlipFont = Integer.parseInt(Utilities.getSystemProperties("persist.sys.flipfont_hashcode",
                                                                           DEFAULT_FLIPFONT_STR_VALUE));

        if (null == fontStyle) {
            Logger.w(LOG_TAG, "Font style is null. Can't apply font style.");
        }else if(fontStyle.getFlipFontValue() == mCurrentFlipFont){
            Logger.d(LOG_TAG, "Font style not changed, no need to apply it.");
        }else{
            HtcFontWriter fontWriter = new HtcFontWriter();
            // Picks a folder: if fontFolderName_1 already exists in the fixed data folder, new
            // files go into fontFolderName_2 and _1 is deleted at the end; otherwise _1 is written
            // and _2 deleted. The folder in use is removed only after sans.loc has been rewritten
            // and the Configuration update has been attempted.
            String targetFolderName = FONT_FOLDER_NAME_1;
            String deleteFolderName = FONT_FOLDER_NAME_2;
            File f = new File("/data/data/HTCFonts", FONT_FOLDER_NAME_1);
            if (f.exists()) {
                targetFolderName = FONT_FOLDER_NAME_2;
                deleteFolderName = FONT_FOLDER_NAME_1;
            }

            // Every copied font in this commit goes into the folder returned here for the chosen
            // name.
            final File fontDir = fontWriter.createFontDirectory(context, targetFolderName);

            HtcFontStyle sansTypeface = fontStyle;

            InputStream in = null;

            // Each sans font is copied on its own. A failure on one file is logged and the loop
            // moves on, so the folder can end up with only part of the set.
            if (null != sansTypeface) {
                for (int i = 0; i < sansTypeface.mSansFonts.size(); ++i) {
                    HtcTypefaceFile tpf = sansTypeface.mSansFonts.get(i);
                    try {
                        // Fonts are read from the APK's assets under fonts/, and each one is
                        // stored under its droid name, cleaned by removeIllegalCharsForFilePath.
                        // Setting in to null after a successful copy means finally closes the
                        // stream only when the copy threw after it was opened.
                        AssetManager assetManager = res.getAssets();
                        in = assetManager.open("fonts/" + tpf.getFileName());
                        fontWriter.copyFontFile(fontDir, in, removeIllegalCharsForFilePath(tpf.getDroidName(), true));
                        in = null;
                    } catch (Exception e) {
                        Logger.w(LOG_TAG, "-applyFontStyle():Check point#1:" + e);
                        e.printStackTrace();
                    } finally {
                        if (null != in) {
                            try {
                                in.close();
                                in = null;
                            } catch (Exception e) {
                                Logger.w(LOG_TAG, "-applyFontStyle():Check point#3:" + e);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // sans.loc receives the folder's absolute path followed by "#fontFileName".
            fontWriter.writeLoc(context, "sans.loc", fontDir.getAbsolutePath() + "#" + FONT_FILE_NAME);

            try {
                // ActivityManagerNative is reached by reflection. Any exception in this block
                // skips the steps after it, so if getDefault fails, the property, the saved hash
                // and title, the Configuration and the broadcast all stay unchanged.
                Class clazz = Class.forName("android.app.ActivityManagerNative");
                Method method_getDefault = clazz.getMethod("getDefault");
                Object IActivityManager = method_getDefault.invoke(null);

                // The property and the saved hash and title are written before the Configuration
                // update, so they change even if getConfiguration or updateConfiguration fails
                // later.
                mCurrentFlipFont = fontStyle.getFlipFontValue();
                String strHashCode = Integer.toString(mCurrentFlipFont);
                Utilities.setSystemProperties("persist.sys.flipfont_hashcode", strHashCode);
                Utilities.setCurrentFontHashcode(context, strHashCode);
                Utilities.setCurrentFontTitle(context, strTitle);

                Method method_getConfiguration = IActivityManager.getClass().getMethod("getConfiguration");
                Configuration config = (Configuration)method_getConfiguration.invoke(IActivityManager);
                Field field = null;
                try {
                    // Two field names are tried, "fontChange" first and "FlipFont" second. If
                    // neither exists, the NoSuchFieldException from the second lookup leaves the
                    // block before updateConfiguration is called.
                    field = Configuration.class.getDeclaredField("fontChange");
                }catch(NoSuchFieldException e) {
                    Logger.w(LOG_TAG, "-applyFontStyle():Check point#4:" + e);
                    field = Configuration.class.getDeclaredField("FlipFont");
                }
                field.setAccessible(true);
                // setAccessible allows the write through a field found with getDeclaredField; the
                // int hash is boxed and stored in the fetched Configuration.
                field.set(config, mCurrentFlipFont);

                Method method_updateConfiguration = IActivityManager.getClass().getMethod("updateConfiguration", Configuration.class);
                // Hands the modified Configuration back through updateConfiguration, so the new
                // hash reaches the shared configuration and not just this process's copy.
                method_updateConfiguration.invoke(IActivityManager, config);

                Intent intent = new Intent(ACTION_FONT_STYLE_CHANGED);
                context.sendBroadcast(intent, COM_HTC_PERMISSION_APP_PLATFORM);
            } catch (Exception e) {
                Logger.w(LOG_TAG, "-applyFontStyle():Check point#2:" + e);
                e.printStackTrace();
            }

            // Runs even when the reflection block failed, and removes the folder that was not
            // written in this commit.
            fontWriter.deleteFontDirectory(context, deleteFolderName);
        }
    }

    /**
     * Applies the catalog style whose hash equals nHashCode, falling back to the default at index
     * 0 when none matches. Theme entries go to commitThemeFontStyle with their id, display title
     * and style, while system entries are handled here. It indexes the cached arrays directly, so
     * initializeFontStyle must have run first.
     */
    public static void commitFontStyle(Context context, int nHashCode) {
        Logger.d(LOG_TAG, "-commitFontStyle(), nHashCode = " + nHashCode);

        int nWhich = INDEX_FONT_STYLE_NOT_FOUND;

        for (int i = 0; i < mHtcFontStyleHashCode.length; ++i) {
            if (mHtcFontStyleHashCode[i] == nHashCode) {
                nWhich = i;
                break;
            }
        }
        if (nWhich == INDEX_FONT_STYLE_NOT_FOUND) {
            Logger.d(LOG_TAG, "Latest font style item not exist, apply default font.");
            nWhich = INDEX_FONT_STYLE_DEFAULT;
        }

        // Example: with 3 system styles and nWhich 4, the theme id is s_ThemeIds.get(1), and the
        // title is the full "theme - font" entry at index 4.
        if (nWhich >= s_nSystemFontCount) {
            String strThemeId = s_ThemeIds.get(nWhich-s_nSystemFontCount);
            String strTitle = mHtcFontStyleEntries[nWhich];
            HtcFontStyle fontStyle = mHtcFontStyles.get(nWhich);
            commitThemeFontStyle(context, strThemeId, strTitle, fontStyle);
        } else {
            mCurrentFlipFont = Integer.parseInt(Utilities.getSystemProperties("persist.sys.flipfont_hashcode",
                                                                               DEFAULT_FLIPFONT_STR_VALUE));

            // Compared against the freshly read property, so choosing the style already in effect
            // does nothing.
            if(mHtcFontStyleHashCode[nWhich] == mCurrentFlipFont){
                Logger.d(LOG_TAG, "Font style not changed, no need to apply it.");
            }else{
                HtcFontStyle fontStyle = mHtcFontStyles.get(nWhich);

                HtcFontWriter fontWriter = new HtcFontWriter();
                String targetFolderName = FONT_FOLDER_NAME_1;
                String deleteFolderName = FONT_FOLDER_NAME_2;
                File f = new File("/data/data/HTCFonts", FONT_FOLDER_NAME_1);
                if (f.exists()) {
                    targetFolderName = FONT_FOLDER_NAME_2;
                    deleteFolderName = FONT_FOLDER_NAME_1;
                }

                // The default style copies nothing: the target folder is deleted and sans.loc gets
                // DEFAULT_FLIPFONT_PATH. Once the other folder is deleted at the end, no font
                // folder remains.
                if (INDEX_FONT_STYLE_DEFAULT == nWhich) {
                    fontWriter.deleteFontDirectory(context, targetFolderName);
                    fontWriter.writeLoc(context, "sans.loc", DEFAULT_FLIPFONT_PATH);
                }else{
                    PackageManager pm = context.getPackageManager();

                    final File fontDir = fontWriter.createFontDirectory(context, targetFolderName);

                    HtcFontStyle sansTypeface = fontStyle;

                    InputStream in = null;

                    if (null != sansTypeface) {
                        for (int i = 0; i < sansTypeface.mSansFonts.size(); ++i) {
                            HtcTypefaceFile tpf = sansTypeface.mSansFonts.get(i);
                            try {
                                // The application info is looked up again for every font file, so
                                // an unknown package makes each iteration throw and log and leaves
                                // the folder empty. publicSourceDir is overwritten with sourceDir
                                // before the Resources are built, so both fields give the same APK
                                // path.
                                String apkName = sansTypeface.getFontPackageName();
                                ApplicationInfo appInfo = pm.getApplicationInfo(apkName, PackageManager.GET_META_DATA);
                                appInfo.publicSourceDir = appInfo.sourceDir;
                                AssetManager assetManager = pm.getResourcesForApplication(appInfo).getAssets();
                                in = assetManager.open("fonts/" + tpf.getFileName());
                                fontWriter.copyFontFile(fontDir, in, removeIllegalCharsForFilePath(tpf.getDroidName(), true));
                                in = null;
                            } catch (Exception e) {
                                Logger.w(LOG_TAG, "-applyFontStyle():Check point#1:" + e);
                                e.printStackTrace();
                            } finally {
                                if (null != in) {
                                    try {
                                        in.close();
                                        in = null;
                                    } catch (Exception e) {
                                        Logger.w(LOG_TAG, "-applyFontStyle():Check point#3:" + e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Written even if every copy failed, so sans.loc can point at an empty folder.
                    fontWriter.writeLoc(context, "sans.loc", fontDir.getAbsolutePath() + "#" + FONT_FILE_NAME);
                }

                try {
                    Class clazz = Class.forName("android.app.ActivityManagerNative");
                    Method method_getDefault = clazz.getMethod("getDefault");
                    Object IActivityManager = method_getDefault.invoke(null);

                    // The new hash is taken from the cached array, whereas commitThemeFontStyle
                    // takes it from the style object.
                    mCurrentFlipFont = mHtcFontStyleHashCode[nWhich];
                    String strHashCode = Integer.toString(mCurrentFlipFont);
                    Utilities.setSystemProperties("persist.sys.flipfont_hashcode", strHashCode);
                    Utilities.setCurrentFontHashcode(context, strHashCode);

                    // When the chosen hash equals DEFAULT_FLIPFONT_STR_VALUE, the saved title is
                    // cleared to null; any other style saves its entry text.
                    String strTitle = DEFAULT_FLIPFONT_STR_VALUE.equals(strHashCode) ?
                                      null : mHtcFontStyleEntries[nWhich];
                    Utilities.setCurrentFontTitle(context, strTitle);

                    Method method_getConfiguration = IActivityManager.getClass().getMethod("getConfiguration");
                    Configuration config = (Configuration)method_getConfiguration.invoke(IActivityManager);
                    Field field = null;
                    try {
                        field = Configuration.class.getDeclaredField("fontChange");
                    }catch(NoSuchFieldException e) {
                        Logger.w(LOG_TAG, "-applyFontStyle():Check point#4:" + e);
                        field = Configuration.class.getDeclaredField("FlipFont");
                    }
                    field.setAccessible(true);
                    field.set(config, mCurrentFlipFont);

                    Method method_updateConfiguration = IActivityManager.getClass().getMethod("updateConfiguration", Configuration.class);
                    method_updateConfiguration.invoke(IActivityManager, config);

                    Intent intent = new Intent(ACTION_FONT_STYLE_CHANGED);
                    context.sendBroadcast(intent, COM_HTC_PERMISSION_APP_PLATFORM);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "-applyFontStyle():Check point#2:" + e);
                    e.printStackTrace();
                }

                fontWriter.deleteFontDirectory(context, deleteFolderName);
            }
        }
    }

    /**
     * Does no work itself: it starts FontStyleIntentService with the hash under
     * "extra_font_hash_code" and the reload flag under "extra_need_reload_font", and the service
     * does the rest.
     */
    public static void applyFontStyle(Context context, int nHashCode, boolean bNeedReloadFont){
        Logger.d(LOG_TAG, "-applyFontStyle()");

        Intent service_intent = new Intent(context, FontStyleIntentService.class);
        service_intent.putExtra("extra_font_hash_code", nHashCode);
        service_intent.putExtra("extra_need_reload_font", bNeedReloadFont);
        context.startService(service_intent);
    }

    /**
     * Returns the first index whose hash equals mCurrentFlipFont, or defValue if there is none.
     * mCurrentFlipFont holds the value from the last initialization or commit and is not re-read
     * from the property here.
     */
    public static int getCurrentFontStyleIndex(int defValue) {
        for (int i = 0; i < mHtcFontStyleHashCode.length; ++i) {
            if (mHtcFontStyleHashCode[i] == mCurrentFlipFont) {
                return i;
            }
        }
        return defValue;
    }

    // Function to check if there is a current theme in local theme list.
    public static boolean hasCurrentThemeFontStyle() {
        // Within the catalog, CURRENT_THEME is set only by loadThemeFontStyle, on the current
        // theme that is appended when its id is not among the local themes. A current theme
        // already listed as a local theme therefore yields false.
        boolean bExist = false;
        for (int i = 0; i < mHtcFontStyles.size(); ++i) {
            HtcFontStyle fontStyle = mHtcFontStyles.get(i);
            if (fontStyle.getFontStyleType() == HtcFontStyle.FontStyleType.CURRENT_THEME) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    // Function to check if the selected font style comes from the current theme.
    public static boolean isCurrentThemeFontStyleSelected() {
        boolean bSelected = false;

        // Finds the first index whose hash matches mCurrentFlipFont; -1 fails the range check
        // below and gives false.
        int nWhich = INDEX_FONT_STYLE_NOT_FOUND;
        for (int i = 0; i < mHtcFontStyleHashCode.length; ++i) {
            if (mHtcFontStyleHashCode[i] == mCurrentFlipFont) {
                nWhich = i;
                break;
            }
        }

        // Checking against the list size as well keeps the lookup inside the list even if the hash
        // array and the list differ in length.
        if (nWhich >= 0 && nWhich < mHtcFontStyles.size()) {
            HtcFontStyle fontStyle = mHtcFontStyles.get(nWhich);
            if (null != fontStyle && fontStyle.getFontStyleType() == HtcFontStyle.FontStyleType.CURRENT_THEME) {
                bSelected = true;
            }
        }

        return bSelected;
    }

    /**
     * Parses a theme font APK's Resources into one style. Each asset under xml/ is tried in
     * listing order, and the first one that parses, keeps all its sans fonts within
     * FONT_STYLE_FILE_SIZE_MAX and passes the language check wins. Returns null for null Resources
     * or when no asset qualifies.
     */
    public static HtcFontStyle getThemeFontStyle(Context context, Resources res, String strThemeId) {
        HtcFontStyle htcFontStyle = null;
        if (null == res) {
            return null;
        }

        String fontPackageName = THEME_FONT_PACKAGE;

        String[] xmlfiles = null;
        // An empty string if the language cannot be read by reflection.
        String lang = getConfigLanguage();
        AssetManager am = res.getAssets();
        try {
            xmlfiles = am.list("xml");
        } catch (Exception e) {
            Logger.w(LOG_TAG, "-loadFontStyle():Check point#1:" + e);
            e.printStackTrace();
        }
        InputStream inForXml = null;
        InputStream inForFontSize = null;
        try {
            for (int j = 0; j < xmlfiles.length; j++) {

                try {
                    inForXml = am.open("xml/" + xmlfiles[j]);

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    // Parsing is namespace-aware with external general and parameter entities
                    // turned off, so an XML asset cannot pull in content from outside itself; a
                    // parser that rejects these features keeps its defaults.
                    spf.setNamespaceAware(true);
                    try {
                        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // Parser does not support these features; keep its defaults.
                    }
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // HtcFontStyleParser receives the SAX events and is tied to the package name
                    // and Resources given here.
                    HtcFontStyleParser fontParser = new HtcFontStyleParser(context, fontPackageName, res);
                    xr.setContentHandler(fontParser);
                    xr.parse(new InputSource(inForXml));

                    htcFontStyle = fontParser.getParsedData();

                    // Each listed font file is read to the end in 1024-byte chunks to count its
                    // bytes, and the first file over the limit stops the check. For example, a 150
                    // MiB file counts 157,286,400 bytes, which is above 104,857,600, so the style
                    // is rejected.
                    boolean isFontSizeTooLarge = false;
                    String fontStyleFileName;
                    // Check font size
                    for(int k = 0; k < htcFontStyle.mSansFonts.size(); ++k){
                        fontStyleFileName = htcFontStyle.mSansFonts.get(k).getFileName();
                        inForFontSize = am.open("fonts/" + fontStyleFileName);
                        int length = 0;
                        byte[] buffer = new byte[1024];
                        for (int count = 0; (count = inForFontSize.read(buffer)) > 0;) {
                            length += count;
                        }
                        // Closed on each pass, so no stream stays open into the next file; finally
                        // closes it only if an exception left it open.
                        if (null != inForFontSize) {
                            inForFontSize.close();
                            inForFontSize = null;
                        }
                        if(length > FONT_STYLE_FILE_SIZE_MAX){
                            Logger.w(LOG_TAG, "Font style:"+fontStyleFileName+" size is too large.");
                            isFontSizeTooLarge = true;
                            break;
                        }
                    }

                    if(htcFontStyle.isSelectableLanguage(lang) && !isFontSizeTooLarge){
                        htcFontStyle.setFontStyleType(HtcFontStyle.FontStyleType.LOCAL_THEME);
                        // For theme styles the typeface file name is the theme id, while
                        // loadFontStyle uses the XML asset name.
                        htcFontStyle.setTypefaceFilename(strThemeId);
                        htcFontStyle.setFontPackageName(fontPackageName);
                        htcFontStyle.setTypeface(xmlfiles[j], am);
                        break;
                    }
                    // Reached when the candidate failed the language or size test. Clearing it
                    // lets the loop move to the next asset, and if no asset qualifies, null is
                    // returned instead of the rejected style.
                    htcFontStyle = null;

                } catch (Exception e) {
                    // A parse or read failure also discards the candidate, and the loop moves on
                    // to the next asset.
                    htcFontStyle = null;
                    Logger.w(LOG_TAG, "-loadFontStyle():Check point#2:" + e);
                    e.printStackTrace();
                } finally {
                    if(null != inForXml){
                        inForXml.close();
                        inForXml = null;
                    }
                    if(null != inForFontSize){
                        inForFontSize.close();
                        inForFontSize = null;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, "-loadFontStyle():Check point#3:" + e);
            e.printStackTrace();
        }

        return htcFontStyle;
    }

    /**
     * Builds catalog entry 0 as a SYSTEM style. It has one default-constructed HtcTypefaceFile in
     * mSansFonts and takes its typeface from the file in DEFAULT_FLIPFONT_FILE.
     */
    private static HtcFontStyle getDefaultFontStyle(Context context) {
    	HtcFontStyle defFontStyle = new HtcFontStyle();
        defFontStyle.mSansFonts.add(new HtcTypefaceFile());
        int resId = R.string.font_style_default_font; 
        defFontStyle.setName(context.getString(resId));
        defFontStyle.setFontStyleType(HtcFontStyle.FontStyleType.SYSTEM);
        defFontStyle.setTypefaceFilename(DEFAULT_FLIPFONT_TYPEFACE_FILENAME);
        defFontStyle.setTypeface(Typeface.createFromFile(DEFAULT_FLIPFONT_FILE));
        return defFontStyle;
    }

    /**
     * Collects system styles: the default first, then one style for each qualifying XML asset in
     * every installed package whose name matches a prefix. Unlike getThemeFontStyle, one package
     * can add several styles, because the loop does not stop at the first match. An exception
     * outside the per-asset try ends the scan of the remaining packages but keeps the styles
     * already collected.
     */
    private static ArrayList<HtcFontStyle> loadFontStyle( Context context ) {
        PackageManager pm = context.getPackageManager();

        ArrayList<HtcFontStyle> list = new ArrayList<HtcFontStyle>();
        HtcFontStyle defFontStyle = getDefaultFontStyle(context);
        list.add(defFontStyle);

        String[] xmlfiles = null;
        try {
            String lang = getConfigLanguage();
            List<ApplicationInfo> mInstalledApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < mInstalledApplications.size(); ++i) {
                String fontPackageName = mInstalledApplications.get(i).packageName;
                // PREFIX_FONT_PACKAGE_MOPPO begins with PREFIX_FONT_PACKAGE, so any name the
                // second test accepts is already accepted by the first.
                if (fontPackageName.startsWith(PREFIX_FONT_PACKAGE) ||
                    fontPackageName.startsWith(PREFIX_FONT_PACKAGE_MOPPO) ||
                    fontPackageName.startsWith(THEME_FONT_PACKAGE))
                {
                    ApplicationInfo appInfo = pm.getApplicationInfo(fontPackageName, PackageManager.GET_META_DATA);
                    appInfo.publicSourceDir = appInfo.sourceDir;
                    Resources res = pm.getResourcesForApplication(appInfo);
                    AssetManager am = res.getAssets();
                    try {
                        xmlfiles = am.list("xml");
                    } catch (Exception e) {
                        Logger.w(LOG_TAG, "-loadFontStyle():Check point#1:" + e);
                        e.printStackTrace();
                    }
                    InputStream inForXml = null;
                    InputStream inForFontSize = null;
                    for (int j = 0; j < xmlfiles.length; j++) {

                        try {
                            inForXml = am.open("xml/" + xmlfiles[j]);

                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            spf.setNamespaceAware(true);
                            try {
                                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            } catch (Exception ignored) {
                                // Parser does not support these features; keep its defaults.
                            }
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            HtcFontStyleParser fontParser = new HtcFontStyleParser(context, fontPackageName, res);
                            xr.setContentHandler(fontParser);
                            xr.parse(new InputSource(inForXml));

                            HtcFontStyle htcFontStyle = fontParser.getParsedData();

                            // Same byte-counting size check as in getThemeFontStyle: the first
                            // font file over 104,857,600 bytes rejects the style.
                            boolean isFontSizeTooLarge = false;
                            String fontStyleFileName;
                            // Check font size
                            for(int k = 0; k < htcFontStyle.mSansFonts.size(); ++k){
                                fontStyleFileName = htcFontStyle.mSansFonts.get(k).getFileName();
                                inForFontSize = am.open("fonts/" + fontStyleFileName);
                                int length = 0;
                                byte[] buffer = new byte[1024];
                                for (int count = 0; (count = inForFontSize.read(buffer)) > 0;) {
                                    length += count;
                                }
                                if (null != inForFontSize) {
                                    inForFontSize.close();
                                    inForFontSize = null;
                                }
                                if(length > FONT_STYLE_FILE_SIZE_MAX){
                                    Logger.w(LOG_TAG, "Font style:"+fontStyleFileName+" size is too large.");
                                    isFontSizeTooLarge = true;
                                    break;
                                }
                            }

                            if(htcFontStyle.isSelectableLanguage(lang) && !isFontSizeTooLarge){
                                htcFontStyle.setFontStyleType(HtcFontStyle.FontStyleType.SYSTEM);
                                // Here the typeface file name is the XML asset name, for example
                                // "font.xml".
                                htcFontStyle.setTypefaceFilename(xmlfiles[j]);
                                htcFontStyle.setFontPackageName(fontPackageName);
                                htcFontStyle.setTypeface(xmlfiles[j], am);

                                list.add(htcFontStyle);
                            }
                        } catch (Exception e) {
                            Logger.w(LOG_TAG, "-loadFontStyle():Check point#2:" + e);
                            e.printStackTrace();
                        } finally {
                            if(null != inForXml){
                                inForXml.close();
                                inForXml = null;
                            }
                            if(null != inForFontSize){
                                inForFontSize.close();
                                inForFontSize = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG, "-loadFontStyle():Check point#3:" + e);
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads theme rows from the content provider and parses each local theme's font APK.
     * themeTitleList and themeIdList are filled in step with the returned styles, and each
     * accepted id's hash is added to nThemeIdsHashValue[0]. Each row is a String[] with the id at
     * 0 and the title at 1, except that a row whose first value is "local_theme_path" carries the
     * base path in its second value. The current theme is then appended as CURRENT_THEME if its id
     * is not already present.
     */
    private static ArrayList<HtcFontStyle> loadThemeFontStyle(Context context,
                                                              ArrayList<String> themeTitleList,
                                                              ArrayList<String> themeIdList,
                                                              int[] nThemeIdsHashValue) {
        Uri uri = Utilities.generateFunctionListUri(false);

        ArrayList<String[]> fontList = Utilities.getListFromContentProvider(context, uri);

        // Cleared first, so the three lists stay aligned by index with the returned style list.
        themeTitleList.clear();
        themeIdList.clear();

        ArrayList<HtcFontStyle> fontStyleList = new ArrayList<HtcFontStyle>();

        String strLocalThemePath = null;
        // Rows that come before the "local_theme_path" row are skipped because the base path is
        // still null, and a later row of that kind replaces the base for the rows after it.
        for (String[] font : fontList) {
            String strThemeId;
            String strThemeTitle;
            if (null == font) {
                Logger.w(LOG_TAG, "-loadThemeFontStyle(), font is null");
                continue;
            } else if (null != font[0] && font[0].equals("local_theme_path")) {
                strLocalThemePath = font[1];
                Logger.d(LOG_TAG, "-loadThemeFontStyle(), strLocalThemePath = " + strLocalThemePath);
                continue;
            } else if (null == strLocalThemePath) {
                Logger.w(LOG_TAG, "-loadThemeFontStyle(), strLocalThemePath is null");
                continue;
            }

            strThemeId = font[0];
            strThemeTitle = font[1];

            if(strThemeId == null){
                Logger.w(LOG_TAG, "-loadThemeFontStyle(), strThemeId is null");
                continue;
            }

            // For example, base "/themes/" and id "abc" give "/themes/abc/".
            String strPath = strLocalThemePath + strThemeId + File.separator;

            Resources res = HtcCommonUtil.getResources(context, FONT_APK_NAME, strPath);
            HtcFontStyle fontStyle = getThemeFontStyle(context, res, strThemeId);
            if (null != fontStyle) {
                fontStyle.setFontStyleType(HtcFontStyle.FontStyleType.LOCAL_THEME);

                themeTitleList.add(strThemeTitle);
                themeIdList.add(strThemeId);
                fontStyleList.add(fontStyle);
                // Summing the hashes makes the total independent of row order.
                // reloadThemeFontStyleIfNeed recomputes the same total, and since only equality of
                // the sums is compared, int overflow only wraps the value.
                nThemeIdsHashValue[0] += strThemeId.hashCode();

                Logger.d(LOG_TAG, "-loadThemeFontStyle(), add LocalTheme FontStyle: " + strThemeTitle + ", " + strThemeId);
            } else {
                Logger.w(LOG_TAG, "Fail to load fontStyle: " + strThemeTitle + ", " + strThemeId);
            }
        }

        String strCurrentThemeId = Utilities.getCurrentThemeId(context);
        String strCurrentThemeTitle = Utilities.getCurrentThemeTitle(context);
        if(strCurrentThemeId == null){
            Logger.w(LOG_TAG, "-loadThemeFontStyle(), strCurrentThemeId is null");
        } else if (false == themeIdList.contains(strCurrentThemeId)) {
            String strPath = Utilities.getAppCurrentThemePath(context);
            if (false == Utilities.fontApkExists(strPath)) {
                Logger.w(LOG_TAG, "Not found AppPath font.apk. Retry SysPath font.apk.");
                strPath = Utilities.getSysCurrentThemePath(context);
            }

            Resources res = HtcCommonUtil.getResources(context, FONT_APK_NAME, strPath);
            HtcFontStyle fontStyle = getThemeFontStyle(context, res, strCurrentThemeId);
            if (null != fontStyle) {
                fontStyle.setFontStyleType(HtcFontStyle.FontStyleType.CURRENT_THEME);

                themeTitleList.add(strCurrentThemeTitle);
                themeIdList.add(strCurrentThemeId);
                fontStyleList.add(fontStyle);
                nThemeIdsHashValue[0] += strCurrentThemeId.hashCode();

                Logger.d(LOG_TAG, "-loadThemeFontStyle(), add CurrentTheme FontStyle: " + strCurrentThemeTitle + ", " + strCurrentThemeId);
            } else {
                Logger.w(LOG_TAG, "Fail to load fontStyle: " + strCurrentThemeTitle + ", " + strCurrentThemeId);
            }
        } else {
            Logger.w(LOG_TAG, "-loadThemeFontStyle(), CurrentTheme FontStyle is duplicate: " + strCurrentThemeTitle + ", " + strCurrentThemeId);
        }

        return fontStyleList;
    }

    // Reads the language from the current configuration through ActivityManagerNative.
    private static String getConfigLanguage(){
        // Starts as an empty string, so the caller gets "" if any reflective step throws.
        String language = "";
        try {
            Class clazz = Class.forName("android.app.ActivityManagerNative");
            Method method_getDefault = clazz.getMethod("getDefault");
            Object IActivityManager = method_getDefault.invoke(null);
            Method method_getConfiguration = IActivityManager.getClass().getMethod("getConfiguration");
            Configuration config = (Configuration)method_getConfiguration.invoke(IActivityManager);
            language = config.locale.getLanguage();
        } catch (Exception e) {
            Logger.w(LOG_TAG, "-getConfigLanguage():Check point#1:" + e);
            e.printStackTrace();
        }
        return language;
    }

    private static String removeIllegalCharsForFilePath(String fname, boolean isFile) {
        // Removes every '.', '~' and '/', and for files replaces the last three characters with
        // ".ttf". "Sans-Bold.ttf" becomes "Sans-Boldttf" and then "Sans-Bold.ttf"; "a/b~c.otf"
        // becomes "abcotf" and then "abc.ttf", so a file name always ends in .ttf.
        String s = fname.replace(".", "").replace("~", "").replace("/", "");
        return isFile
                ? s.substring(0, s.length() - 3) + ".ttf"
                : s;
    }

    /**
     * Keeps a ';'-separated list under "monotype_fonts", e.g. "a.b" then "c.d" gives "a.b;c.d".
     * Presence is tested by an exact match against the list entries; if found, false is returned and
     * nothing is written. apply() writes asynchronously.
     */
    public static boolean saveFontPackage(Context context, String packageName) {
        boolean result = false;

        Logger.d(LOG_TAG, "-saveFontPackage()");

        SharedPreferences pref = context.getSharedPreferences(NAME_FONT_STYLE_PACKAGE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String key = "monotype_fonts";
        String fonts = pref.getString(key, null);
        StringBuilder sb = new StringBuilder();
        if (null != fonts) {
            // Wrapping both sides with ';' matches whole entries only. For list "ab;c" and name
            // "a", ";ab;c;" does not contain ";a;", so "a" is appended, giving "ab;c;a".
            if (-1 != (SEPARATOR + fonts + SEPARATOR).indexOf(SEPARATOR + packageName + SEPARATOR)) {
                return result;
            }
            sb.append(fonts).append(SEPARATOR).append(packageName);
        } else {
            sb.append(packageName);
        }
        editor.putString(key, sb.toString());
        editor.apply();

        result = true;

        Logger.d(LOG_TAG, "package name = "+ packageName +"\npackage list = " + sb.toString());

        return result;
    }

    /**
     * Removes the entry equal to the name, collapses ";;" and trims a leading or trailing ';'.
     * For example, removing "b" from "a;b;c" gives "a;c", and removing "a" gives "b;c". It returns
     * true whenever a list exists, even if the name was absent.
     */
    public static boolean removeFontPackage(Context context, String packageName) {
        boolean result = false;

        Logger.d(LOG_TAG, "-removeFontPackage()");

        SharedPreferences pref = context.getSharedPreferences(NAME_FONT_STYLE_PACKAGE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String key = "monotype_fonts";
        String fonts = pref.getString(key, null);
        if (null != fonts) {
            // Wrapping first lets the first and last entries match the same way middle ones do. A
            // second pass then collapses ";;", and any leading or trailing ';' is dropped below.
            fonts = (SEPARATOR + fonts + SEPARATOR).replace(SEPARATOR + packageName + SEPARATOR, SEPARATOR);
            fonts = fonts.replace(SEPARATOR + SEPARATOR, SEPARATOR);
            int start = 0;
            int end = fonts.length();
            if( 0 == fonts.indexOf(SEPARATOR) ){
                start = 1;
            }
            // The length check stops start and end from crossing when only ";" is left. Removing
            // "a" from "a" gives ";", start becomes 1 and end stays 1, so an empty string is
            // stored and the key is kept.
            if( fonts.length() > start && fonts.length() - 1 == fonts.lastIndexOf(SEPARATOR) ){
                end = fonts.length() - 1;
            }
            fonts = fonts.substring(start, end);
            editor.putString(key, fonts);
            editor.apply();
            result = true;

            Logger.d(LOG_TAG, "package name = "+ packageName +"\npackage list = " + fonts);
        }

        return result;
    }

    // Returns the font packages saved by saveFontPackage().
    public static String[] getFontPackages(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_FONT_STYLE_PACKAGE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String[] result = null;
        String key = "monotype_fonts";
        String fonts = pref.getString(key, null);
        if (null != fonts) {
            // An empty stored string splits into one empty element, not an empty array; null is
            // returned only when no list has been saved.
            result = fonts.split(SEPARATOR);
        }
        return result;
    }

    /**
     * With a listener, it returns the loading text at once, runs initializeFontStyle on a new
     * thread and notifies the listener on that thread when done. Without a listener, it reads the
     * title from the cached arrays. It uses the default-font string when the arrays are missing,
     * differ in length or have no entry for mCurrentFlipFont.
     */
    public static String getCurrentFontTitle(final Context context, GetCurrentFontTitleFinishedListener listener) {

        String strTitle;
        strTitle = context.getString(R.string.font_style_loading);

        if (null != listener) {
            final GetCurrentFontTitleFinishedListener finalListener = listener;
            Thread thread = new Thread(new Runnable(){
                public void run() {
                    initializeFontStyle(context);
                    if(null != finalListener){
                        finalListener.onGetCurrentFontTitleFinished();
                    }
                }
            });
            thread.start();
        } else {
            strTitle = context.getString(R.string.font_style_default_font);

            if (null == mHtcFontStyleEntries || null == mHtcFontStyleHashCode ||
                mHtcFontStyleEntries.length != mHtcFontStyleHashCode.length) {
                Logger.w(LOG_TAG, "The font style list not initialize, use default font name.");
            } else {
                int nWhich = INDEX_FONT_STYLE_NOT_FOUND;

                for (int i = 0; i < mHtcFontStyleHashCode.length; ++i) {
                    if (mHtcFontStyleHashCode[i] == mCurrentFlipFont) {
                        nWhich = i;
                        break;
                    }
                }

                if (nWhich == INDEX_FONT_STYLE_NOT_FOUND) {
                    Logger.w(LOG_TAG, "Latest font style item not exist, use default font name.");
                } else {
                    strTitle = mHtcFontStyleEntries[nWhich];
                }
            }
        }

        Logger.d(LOG_TAG, "getCurrentFontTitle = " + strTitle);

        return strTitle;
    }

    // true -> cache font style and the current application & sys theme font style is different
    public static boolean reloadThemeFontStyleIfNeed(Context context) {
        // Rebuilds the set of theme ids the way loadThemeFontStyle does, but only checks that each
        // font APK exists instead of parsing it, then compares the count and the hash sum with the
        // cache. Returns true when nothing is cached yet or when either value differs. For
        // example, cached ids A and B against current ids A and C give equal counts, so the result
        // depends on whether hash(A)+hash(B) equals hash(A)+hash(C).
        boolean bNeedReload = true;

        if (null != s_ThemeIds) {
            int nCacheThemeIdsHashValue = s_nThemeIdsHashValue;
            // A copy is taken because initializeFontStyle clears the cached list in place before
            // replacing it.
            ArrayList<String> cacheThemeIdList = new ArrayList<String>(s_ThemeIds);

            int nThemeIdsHashValue = 0;
            ArrayList<String> themeIdList = new ArrayList<String>();
            Uri uri = Utilities.generateFunctionListUri(false);
            ArrayList<String[]> fontList = Utilities.getListFromContentProvider(context, uri);
            String strLocalThemePath = null;
            for (String[] font : fontList) {
                if (null == font) {
                    continue;
                } else if (null != font[0] && font[0].equals("local_theme_path")) {
                    strLocalThemePath = font[1];
                    continue;
                } else if (null == strLocalThemePath) {
                    continue;
                }

                String strThemeId = font[0];

                if(null == strThemeId){
                    continue;
                }

                String strPath = strLocalThemePath + strThemeId + File.separator;

                // Here the test is only that the APK exists, while the cache holds only themes
                // that parsed into a style. A theme whose APK exists but yields no style is
                // therefore counted here and not in the cache, which makes the counts differ and
                // the result true.
                if (false == Utilities.fontApkExists(strPath)) {
                    continue;
                }

                themeIdList.add(strThemeId);
                nThemeIdsHashValue += strThemeId.hashCode();
            }

            String strCurrentThemeId = Utilities.getCurrentThemeId(context);

            if (null != strCurrentThemeId && false == themeIdList.contains(strCurrentThemeId)) {
                String strPath = Utilities.getAppCurrentThemePath(context);
                if (false == Utilities.fontApkExists(strPath)) {
                    strPath = Utilities.getSysCurrentThemePath(context);
                }
                if (Utilities.fontApkExists(strPath)) {
                    themeIdList.add(strCurrentThemeId);
                    nThemeIdsHashValue += strCurrentThemeId.hashCode();
                }
            }

            Logger.d(LOG_TAG, "Total size: %d : %d ; Total hash: %d : %d",
                             cacheThemeIdList.size(), themeIdList.size(),
                             nCacheThemeIdsHashValue, nThemeIdsHashValue);

            // The cache is kept only when both the size and the hash sum match.
            if (cacheThemeIdList.size() == themeIdList.size() &&
                nCacheThemeIdsHashValue == nThemeIdsHashValue)
            {
                bNeedReload = false;
            }

        } else {
            Logger.d(LOG_TAG, "m_ThemeIds is null");
        }

        Logger.d(LOG_TAG, "reloadThemeFontStyleIfNeed = " + bNeedReload);

        return bNeedReload;
    }
}
