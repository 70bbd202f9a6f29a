/*
 * Builds tables of theme style ids from resource arrays and turns them into color sets, one per
 * wallpaper. generateThemes reads a two-level typed array into rows of style ids, falling back to
 * a one-row default table. getThemeColor walks the wallpaper list and picks each wallpaper's row
 * by its theme index. It applies the four category styles in turn to a ContextThemeWrapper, reads
 * one color from each, and wraps the result in a ThemeColor. The list is built on the first call
 * and kept in a static field, so later calls return the same list without reading resources again.
 */
package com.htc.home.personalize.picker.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.home.personalize.R;

import java.util.ArrayList;

public class HtcThemeUtil {

    /**
     * Column indexes into a theme row: 0 is the base style and 1 to 4 are the category styles, in
     * the same order as DEFAULTTHEMES.
     */
    public static final int BASELINE = 0;
    public static final int CATEGORYONE = 1;
    public static final int CATEGORYTWO = 2;
    public static final int CATEGORYTHREE = 3;
    public static final int CATEGORYFOUR = 4;
    static final String TAG = "HtcThemeUtil";
    private static final int CATEGORY_COUNT = 4;
    private static final int MIN_THEME_ID = 0;
    private static final int MAX_THEME_ID = 3;
    /**
     * One row whose columns follow BASELINE through CATEGORYFOUR.
     */
    private static final int[][] DEFAULTTHEMES = new int[][] {
        {R.style.HtcDeviceDefault, R.style.HtcDeviceDefault_CategoryOne,
            R.style.HtcDeviceDefault_CategoryTwo, R.style.HtcDeviceDefault_CategoryThree,
            R.style.HtcDeviceDefault_CategoryFour,},
    }; //  Default themes for when any of the defined themes are not applicable

    // themeColor access by get
    static ArrayList<ThemeColor> mThemeColorItems = null;

    /**
     * Each entry of the outer array is the resource id of an inner array of style ids, and row i
     * is sized to inner array i. Example: three inner arrays of five styles give an int[3][5]. A
     * missing inner id leaves its row null, a missing style id leaves its slot at 0, and an empty
     * outer array returns DEFAULTTHEMES.
     */
    public static int[][] generateThemes(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The Context is null");
        }
        int[][] tmpThemes = null;
        Resources res = context.getResources();
        TypedArray outerArray = res.obtainTypedArray(R.array.multipleColorThemes);

        if (outerArray == null) {
            Log.d(TAG, "Can't parse the typedArray");
            tmpThemes = DEFAULTTHEMES;
        } else {

            for (int i = 0; i < outerArray.length(); i++) {
                // The container is allocated on the first pass, sized to the outer array length.
                if ((tmpThemes == null) && (tmpThemes == null)) {
                    // Assign default theme array and assign it into container array
                    tmpThemes = new int[outerArray.length()][];
                }

                int innerArrayId = outerArray.getResourceId(i, -1);
                if (innerArrayId != -1) {

                    TypedArray innerArray = res.obtainTypedArray(innerArrayId);

                    if (innerArray != null) {
                        for (int j = 0; j < innerArray.length(); j++) {
                            // The row is sized on the first inner entry, so an empty inner array
                            // leaves its row null.
                            if (tmpThemes[i] == null) {
                                tmpThemes[i] = new int[innerArray.length()];
                            }
                            int colorId = innerArray.getResourceId(j, -1);
                            if (colorId != -1) {
                                tmpThemes[i][j] = colorId;
                            } else {
                                Log.d(TAG, "Can't get resource base on id = " + j);
                            }
                        }
                    }
                    innerArray.recycle();
                }
            }
            outerArray.recycle();
            if (tmpThemes != null) {
                return tmpThemes;
            } else {
                Log.d(TAG, "Can't find resources");
                Log.d(TAG, "Can't parse the typedArray");
                return DEFAULTTHEMES;
            }

        }
        return tmpThemes;
    }

    public static ArrayList<ThemeColor> getThemeColor(Context c) {
        if (mThemeColorItems == null) {
            // save theme color item into mThemeColorItems to provide color
            // access for each theme
            mThemeColorItems = new ArrayList<ThemeColor>();
            int index = 0;
            // load wallpaper configuration
            TypedArray wallpapersTypedArray = c.getResources().obtainTypedArray(R.array.wallpapers);
            TypedArray wallpaperThemesTypedArray = c.getResources().obtainTypedArray(R.array.wallpaper_themes);
            if (wallpapersTypedArray == null) {
                Log.e(TAG, "wallpapersTypedArray is null.");
                return null;
            }

            int WallpapersCount = wallpapersTypedArray.length();
            if (wallpaperThemesTypedArray == null) {
                Log.e(TAG, "wallpaperThemesTypedArray is null.");
                return null;
            }

            // load theme list
            int[][] themetable;
            themetable = generateThemes(c);
            // ThemeColor is an inner class, so constructing it needs an enclosing instance.
            HtcThemeUtil themeUtil = new HtcThemeUtil();
            // find all color theme;
            while (index < WallpapersCount) {
                int[] theme;
                // A theme index from 0 to 3 picks that row. Any other value, or a missing entry
                // read as 0, falls back to row 0. Example: 5 selects row 0.
                if ((wallpaperThemesTypedArray.getInt(index, 0) >= 0)
                        && (wallpaperThemesTypedArray.getInt(index, 0) <= 3)) {
                    theme = themetable[wallpaperThemesTypedArray.getInt(index, 0)];
                } else {
                    // avoid an undefined theme index in array.xml, which would
                    // crash
                    theme = themetable[0];
                }

                // get the context with specific theme
                Context context = new ContextThemeWrapper(c, theme[CATEGORYONE]);
                int[] colorList = new int[CATEGORY_COUNT];
                // get four category alias color
                for (int j = 1; j <= CATEGORY_COUNT; j++) {
                    TypedArray themeColorsTypedArray;
                    context.setTheme(theme[j]);
                    themeColorsTypedArray = context.obtainStyledAttributes(com.htc.lib1.cc.R.styleable.ThemeColor);

                    if (themeColorsTypedArray != null) {
                        // Reads the color at index 8 of the ThemeColor styleable, with 0 when it
                        // is unset.
                        colorList[j - 1] = themeColorsTypedArray.getColor(8, 0);
                    } else {
                        Log.e(TAG, "themeColorsTypedArray is null.");
                        colorList[j - 1] = 0;
                    }
                    themeColorsTypedArray.recycle();
                }

                // create themecolor list
                HtcThemeUtil.ThemeColor tc = themeUtil.new ThemeColor(colorList,
                        wallpaperThemesTypedArray.getInt(index, 0), wallpapersTypedArray.getString(index));
                mThemeColorItems.add(tc);
                index++;
            }

            wallpapersTypedArray.recycle();
            wallpaperThemesTypedArray.recycle();
        }
        return mThemeColorItems;

    }

    /**
     * Holds one wallpaper's four category colors, its theme index and its wallpaper file name.
     */
    public class ThemeColor {
        private int[] colorlist;
        private int mThemeID = 0;
        private String mFileName = null;

        public ThemeColor(int color1, int color2, int color3, int color4, int themeId, String fileName) {
            colorlist = new int[CATEGORY_COUNT];
            colorlist[0] = color1;
            colorlist[1] = color2;
            colorlist[2] = color3;
            colorlist[3] = color4;

            // ID from theme array index
            if (themeId >= 0) {
                mThemeID = themeId;
            }
            mFileName = fileName;
        }

        public ThemeColor(int[] colors, int themeId, String fileName) {
            // Stores the array reference itself, so later changes to the caller's array show
            // through getColor.
            colorlist = colors;

            // ID from theme array index
            if (themeId >= 0) {
                mThemeID = themeId;
            }

            mFileName = fileName;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public int[] getColor() {
            return colorlist;
        }

        public int getThemeID() {
            return mThemeID;
        }

        public String getFileName() {
            return mFileName;
        }

        /**
         * Tells apart themes that share a theme id: the id with the wallpaper file.
         */
        public String getThemeUID() {
            // Example: id 2 and file a.jpg give 2_a.jpg.
            return mThemeID + "_" + mFileName;
        }

    }
}
