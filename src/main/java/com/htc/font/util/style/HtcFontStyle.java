/*
 * Describes one font style: its display name, source package, typeface file name, loaded Typeface
 * and origin type, the font files for the sans, serif and monospace families, and the languages it
 * supports. HtcFontStyleParser fills the name and the public lists while it reads a style's XML.
 * FontStyleActivity displays each row with getTypeface.
 */
package com.htc.font.util.style;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.htc.font.util.helper.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The class for defining a font style. A font style contains font package name,
 * title name, type of font style and all font files it uses.
 */
public class HtcFontStyle {

    private final String LOG_TAG = HtcFontStyle.class.getSimpleName();
    private String mName = null;
    private String mFontPackageName = null;
    private String mTypefaceFilename = null;
    private Typeface mTypeface = null;
    private FontStyleType mFontStyleType = FontStyleType.SYSTEM;

    public final List<HtcTypefaceFile> mSansFonts = new ArrayList<HtcTypefaceFile>();
    public final List<HtcTypefaceFile> mSerifFonts = new ArrayList<HtcTypefaceFile>();
    public final List<HtcTypefaceFile> mMonospaceFonts = new ArrayList<HtcTypefaceFile>();
    public final List<String> mLanguages = new ArrayList<String>();

    public enum FontStyleType
    {
        SYSTEM,
        LOCAL_THEME,
        CURRENT_THEME
    };

    public String getFontPackageName() {
        return mFontPackageName;
    }

    public void setFontPackageName(String strFontPackageName) {
        this.mFontPackageName = strFontPackageName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTypefaceFilename() {
        return mTypefaceFilename;
    }

    public void setTypefaceFilename(String typefaceFilename) {
        this.mTypefaceFilename = typefaceFilename;
    }

    /**
     * A null or empty locale, an empty language list or an "all" entry accepts any language.
     * Otherwise the lowercased locale must match an entry exactly; the parser stores entries
     * lowercased, so a list of "en" and "fr" accepts "FR".
     */
    public boolean isSelectableLanguage(String locale) {
        boolean allLang = false;

        if (locale == null || locale.equals(""))
            allLang = true;
        else if (mLanguages.size() == 0 || mLanguages.contains("all"))
            allLang = true;
        else
            allLang = mLanguages.contains(locale.toLowerCase());

        return allLang;
    }

    /**
     * A family reports the style's name only when at least one file was parsed for it; otherwise
     * it reports null.
     */
    public String getSansName() {
        if (mSansFonts.isEmpty()) {
            return null;
        } else {
            return mName;
        }
    }

    public String getSerifName() {
        if (mSerifFonts.isEmpty()) {
            return null;
        } else {
            return mName;
        }
    }

    public String getMonospaceName() {
        if (mMonospaceFonts.isEmpty()) {
            return null;
        } else {
            return mName;
        }
    }

    /**
     * Needs the typeface file name to be set. Adding 1 keeps the result from ever being 0, which
     * FontStyleIntentService treats as the current-theme code.
     */
    public int getFlipFontValue() {
        return Math.abs(mTypefaceFilename.hashCode()) + 1;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setTypeface(String fileName, AssetManager am){
        String loadTypeface =null;
        // Strips the directory and the extension, then the spaces: "dir/My Font.otf" becomes
        // "MyFont" and loads "fonts/MyFont.ttf" from the given assets. If there is no dot after
        // the last slash, the whole remainder is used. A load failure is logged and leaves the
        // previous typeface in place.
        int start_pos = fileName.lastIndexOf("/");
        int end_pos = fileName.lastIndexOf(".");
        if (end_pos <= start_pos)
            end_pos = fileName.length();
        loadTypeface = fileName.substring(start_pos+1, end_pos);
        loadTypeface = loadTypeface.replaceAll(" ", "");
        try {
            mTypeface = Typeface.createFromAsset(am, "fonts/" + loadTypeface + ".ttf");
        } catch(Exception e) {
            Logger.w(LOG_TAG, "-setTypeface():Check point#1:" + e);
            e.printStackTrace();
        }
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setFontStyleType(FontStyleType fontStyleType)
    {
        this.mFontStyleType = fontStyleType;
    }

    public FontStyleType getFontStyleType()
    {
        return this.mFontStyleType;
    }
}
