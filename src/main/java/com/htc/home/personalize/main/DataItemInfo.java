/*
 * Models one entry of a personalization settings list: its kind, name resource, launch target (an
 * intent or a fragment) and the summary text and selection state shown under it. Each constructor
 * fills description and name with empty strings. updateDescription(context) then refreshes all
 * derived state by dispatching on mItemType: it reads themes and colors from a content provider,
 * sounds from RingtoneManager and the media provider, font size and home-screen view type from
 * helper utilities. Each provider helper falls back to a string resource when nothing can be read.
 * Selecting a home-screen-experience entry starts an asynchronous database write, and a lock flag
 * ignores further selections until that write finishes.
 */
package com.htc.home.personalize.main;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.htc.font.util.style.HtcFontStyleManager;
import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.util.FontSizeUtils;
import com.htc.home.personalize.util.HomeScreenExperienceUtilities;
import com.htc.home.personalize.util.Logger;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib3.media.HtcRingtoneManager;

/**
 * Instances are plain holders; nothing here is synchronized, so they are meant to be read and
 * updated from one thread, except for the lock flag that the async task's callback resets.
 */
public class DataItemInfo {

    /**
     * An item carries at most one of these in mItemType, so the isFor* tests below are mutually
     * exclusive and at most one branch of each query method applies.
     */
    public static enum PersonalizeDataItemType {
        HOME_SCREEN_STYLE,
        WALLPAPER,
        SOUND_SET,
        RINGTONE,
        NOTIFICATION_SOUND,
        ALARM,
        ADD_TO_HOME,
        RINGTONE_GSM,
        RINGTONE_CDMA,
        RINGTONE_WCDMA,
        RING_BACK_TONE,
        PERSONALIZE_FROM_COMPUTER,
        HOME_SCREEN_EXPERIENCE,
        HOME_SCREEN_EXPERIENCE_APPS,
        HOME_SCREEN_EXPERIENCE_FEED_AND_WIDGETS,
        LOCK_SCREEN_WALLPAPER,
        PANEL_EDIT,
        THEME,
        DEFAULT_LAUNCHER,
        DOTVIEW,
        COLOR,
        FONT_STYLE,
        FONT_SIZE,
        NAVIGATION_BAR,
        KEYBOARD_COLOR, 
        DIALER_COLOR,
        ALL_APPS_STYLE,
        ADS_CONFIG,
    }
    
    /**
     * Tri-state so callers can tell "never computed" apart from an explicit active or inactive
     * value.
     */
    public static enum PersonalizeDataItemActivateStatus {
        NONE_INITED,
        ACTIVATE,
        INACTIVATE,
    }
    
    /**
     * Only HOME_SCREEN_EXPERIENCE_APPS and HOME_SCREEN_EXPERIENCE_FEED_AND_WIDGETS items ever move
     * out of NONE_INITED through the queries in this class.
     */
    public static enum PersonalizeHomeScreenExperienceSelect {
        NONE_INITED,
        SELECTED,
        UNSELECTED,
    }
    
    /**
     * True while an asynchronous home-screen view-type write is in flight; set before the task
     * starts and cleared only by the task's onPostExecute callback.
     */
    private boolean mIsLockClick = false;
    private PersonalizeDataItemActivateStatus m_ItemActivateStatus = PersonalizeDataItemActivateStatus.NONE_INITED;
    private PersonalizeHomeScreenExperienceSelect m_ItemHomeScreenExperienceSelect = PersonalizeHomeScreenExperienceSelect.NONE_INITED;
    
    private static final String LOG_TAG = Logger.getLogTag(DataItemInfo.class);
    /**
     * Gates only the Logger.e calls in the provider helpers; printStackTrace runs regardless of
     * this flag.
     */
    private static boolean localLOGV = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Leaves mItemType null, so every isFor* check is false and updateDescription yields an empty
     * description and name.
     */
    public DataItemInfo(int nNameResID) {
        mNameResrouceId = nNameResID;
        mDescription = getDefaultDescription();
        mName = getDefaultName();
    }

    public DataItemInfo(PersonalizeDataItemType type, int nNameResID) {
        mItemType = type;
        mNameResrouceId = nNameResID;
        mDescription = getDefaultDescription();
        mName = getDefaultName();
    }

    public boolean isForHomeScreenStyle() {
        return mItemType == PersonalizeDataItemType.HOME_SCREEN_STYLE;
    }

    public boolean isForWallpaper() {
        return mItemType == PersonalizeDataItemType.WALLPAPER;
    }

    public boolean isForSoundSet() {
        return mItemType == PersonalizeDataItemType.SOUND_SET;
    }

    public boolean isForRingtone() {
        return mItemType == PersonalizeDataItemType.RINGTONE;
    }

    public boolean isForRingtoneGSM() {
        return mItemType == PersonalizeDataItemType.RINGTONE_GSM;
    }

    public boolean isForRingtoneCDMA() {
        return mItemType == PersonalizeDataItemType.RINGTONE_CDMA;
    }

    public boolean isForRingtoneWCDMA() {
        return mItemType == PersonalizeDataItemType.RINGTONE_WCDMA;
    }

    public boolean isForNotificationSound() {
        return mItemType == PersonalizeDataItemType.NOTIFICATION_SOUND;
    }

    public boolean isForAlarm() {
        return mItemType == PersonalizeDataItemType.ALARM;
    }

    public boolean isForAddToHome() {
        return mItemType == PersonalizeDataItemType.ADD_TO_HOME;
    }

    public boolean isForDefaultLauncher() {
        return mItemType == PersonalizeDataItemType.DEFAULT_LAUNCHER;
    }

    public boolean isForPanelEdit() {
        return mItemType == PersonalizeDataItemType.PANEL_EDIT;
    }

    public boolean isForFontStyle() {
        return mItemType == PersonalizeDataItemType.FONT_STYLE;
    }

    public boolean isForFontSize() {
        return mItemType == PersonalizeDataItemType.FONT_SIZE;
    }

    public boolean isForColor() {
        return mItemType == PersonalizeDataItemType.COLOR;
    }

    public boolean isForLockScreenWallpaper() {
        return mItemType == PersonalizeDataItemType.LOCK_SCREEN_WALLPAPER;
    }

    public boolean isForRingBackTone() {
        return mItemType == PersonalizeDataItemType.RING_BACK_TONE;
    }

    public boolean isForPersonalizeFromComputer() {
        return mItemType == PersonalizeDataItemType.PERSONALIZE_FROM_COMPUTER;
    }

    public boolean isForHomeScreenExperience() {
        return mItemType == PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE;
    }
    
    /**
     * Groups the two selectable view-type entries, as opposed to HOME_SCREEN_EXPERIENCE, which is
     * the parent row showing the current choice.
     */
    public boolean isForHomeScreenExperienceItem() {
        return mItemType == PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE_APPS
                || mItemType == PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE_FEED_AND_WIDGETS;
    }

    public boolean isForTheme() {
        return mItemType == PersonalizeDataItemType.THEME;
    }

    public boolean isForAllAppsStyle() {
        return mItemType == PersonalizeDataItemType.ALL_APPS_STYLE;
    }

    public int getNameResourceId() {
        return mNameResrouceId;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Does not touch mFragmentPackageName, so a package set earlier through the three-argument
     * overload stays in effect.
     */
    public void setFragment(String fragmentName, Bundle fragmentArguments) {
        mFragmentName = fragmentName;
        mFragmentArguments = fragmentArguments;
    }

    public void setFragment(String fragmentPackgeName, String fragmentName, Bundle fragmentArguments) {
        mFragmentPackageName = fragmentPackgeName;
        mFragmentName = fragmentName;
        mFragmentArguments = fragmentArguments;
    }

    /**
     * An empty string counts the same as null, meaning the fragment lives in this app's own
     * package.
     */
    public boolean isFragmentInExternalPackage() {
        return mFragmentPackageName != null && !mFragmentPackageName.isEmpty();
    }

    public String getFragmentName() {
        return mFragmentName;
    }

    public String getFragmentPackageName() {
        return mFragmentPackageName;
    }

    public Bundle getFragmentArguments() {
        return mFragmentArguments;
    }

    private String getDefaultDescription() {
        return "";
    }

    public final String getDescription() {
        return mDescription;
    }

    private String getDefaultName() {
        return "";
    }

    public final String getName() {
        return mName;
    }
    
    public final PersonalizeDataItemActivateStatus getItemActivateStatus() {
        return m_ItemActivateStatus;
    }

    /**
     * Overwritten with NONE_INITED on the next updateDescription call, because queryActivateStatus
     * always returns that value.
     */
    public final void setItemActivateStatus(Context context, PersonalizeDataItemActivateStatus activeStatus) {
        m_ItemActivateStatus = activeStatus;
    }
    
    public final PersonalizeHomeScreenExperienceSelect getHomeScreenExperienceSelected() {
        return m_ItemHomeScreenExperienceSelect;
    }
    
    public final void setItemHomeScreenExperienceSelected(Context context,
            PersonalizeHomeScreenExperienceSelect selected) {
        
        // While a previous write is pending, the whole call is dropped, including the in-memory
        // selection change, so rapid taps cannot queue competing writes.
        if (!mIsLockClick) {
            m_ItemHomeScreenExperienceSelect = selected;
            if (isForHomeScreenExperienceItem()) {
                // Yields 2 for the apps item and 1 for the feed-and-widgets item. This is the
                // value the task stores and the value queryHomeScreenExperienceSelect later
                // compares against.
                int homeScreenExperienceviewType = getHomeScreenExperienceTypeValue(mItemType);
                // The lock must be set before execute() so a second click arriving before the task
                // runs is already rejected.
                mIsLockClick = true;
                HomeScreenExperienceUtilities.AsyncWirteDBTask asyncWirteDBTask = new HomeScreenExperienceUtilities.AsyncWirteDBTask(context, 
                        homeScreenExperienceviewType);
                asyncWirteDBTask.setAyncWriteDBListener(new HomeScreenExperienceUtilities.AsyncWirteDBTask.OnAsyncWriteDBDataListener() {
                    @Override
                    public void onPostExecute() {
                        // Reopens selection once the database write has completed; if the task
                        // never reaches onPostExecute, the lock stays set for this instance.
                        mIsLockClick = false;
                    }
                });
                asyncWirteDBTask.execute();
            }
        }
    }
    
    /**
     * Changes only the in-memory flag and writes nothing to the database; a later
     * updateDescription reloads the stored selection.
     */
    public final void cleanHomeScreenExperienceSelect() {
        m_ItemHomeScreenExperienceSelect = PersonalizeHomeScreenExperienceSelect.UNSELECTED;
    }

    /**
     * The order of the four queries does not matter, as each reads only the context and mItemType.
     * Callers must run this before showing the item, because until then description and name are
     * empty strings.
     */
    public final void updateDescription(Context context) {
        mDescription = queryDescription(context);
        mName = queryName(context);
        m_ItemActivateStatus = queryActivateStatus(context);
        m_ItemHomeScreenExperienceSelect = queryHomeScreenExperienceSelect(context);
    }

    /**
     * Starts from an empty string, so item types with no branch here (wallpaper, sound set, panel
     * edit and others) show no summary. Each following if-block is independent, but only the one
     * matching mItemType changes the result.
     */
    private final String queryDescription(Context context) {
        String strSummary = "";

        Resources res = context.getResources();
        // Created on every call; only the per-slot ringtone lookups below use it.
        RingtoneManager mRingtoneManager = new RingtoneManager(context);;

        if (this.isForTheme()) {
            Uri uri = Uri.parse("content://com.htc.themepicker.CurrentThemeProvider/currentTheme");
            if (uri == null) {
                strSummary = "";
            } else {
                strSummary = getThemeTitle(context, uri);
            }
        }
        // The default-launcher row deliberately returns null rather than an empty string, so
        // callers must handle a null description.
        if (this.isForDefaultLauncher()) {
            strSummary = null;
        }
        if (this.isForFontStyle()) {
            // The font title comes from the font style manager, and the listener it receives is
            // taken from PersonalizeListFragment.
            strSummary = HtcFontStyleManager.getCurrentFontTitle(context, 
                PersonalizeListFragment.getCurrentFontTitleFinishedListener());
        }
        if (this.isForFontSize()) {
            final float fontSize = FontSizeUtils.getCurrentFontSize(context);
            // These are exact float comparisons against the five preset scales. For example, 1.15
            // maps to the large label, while a value such as 1.1 matches none of them and shows
            // the unknown label.
            if (fontSize == 0.85F) {
                strSummary = res.getString(R.string.font_size_small);
            } else if (fontSize == 1.0F) {
                strSummary = res.getString(R.string.font_size_medium);
            } else if (fontSize == 1.15F) {
                strSummary = res.getString(R.string.font_size_large);
            } else if (fontSize == 1.3F) {
                strSummary = res.getString(R.string.font_size_extra_large);
            } else if (fontSize == 1.45F) {
                strSummary = res.getString(R.string.font_size_huge);
            } else {
                strSummary = res.getString(R.string.font_size_unknown);
            }
        }
        if (this.isForColor()) {
            Uri uri = Uri.parse("content://com.htc.themepicker.CurrentThemeProvider/currentColor");

            if (uri == null) {
                strSummary = "";
            } else {
                strSummary = getColorTitle(context, uri);
            }
        }
        if (this.isForRingtone()) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

            if (uri == null) {
                strSummary = res.getString(R.string.label_silent);
            } else {
                strSummary = getSoundTitle(context, uri, true, RingtoneManager.TYPE_RINGTONE);
            }
        }
        if (this.isForRingtoneGSM()) {
            Uri uri = null;
            try {
                // The per-slot lookup goes through the platform-extension ringtone manager with a
                // mode string; the GSM, CDMA and WCDMA blocks differ only in that string.
                uri = HtcRingtoneManager.getActualDefaultRingtoneUri(mRingtoneManager, context,
                    RingtoneManager.TYPE_RINGTONE, "mode_gsm");
            } catch (HDKLib0Util.HDKException e) {
                e.printStackTrace();
            }

            // A null default ringtone URI means no sound is set, which is shown as silent.
            if (uri == null) {
                strSummary = res.getString(R.string.label_silent);
            } else {
                strSummary = getSoundTitle(context, uri, true, RingtoneManager.TYPE_RINGTONE);
            }
        }
        if (this.isForRingtoneCDMA()) {
            Uri uri = null;
            try {
                uri = HtcRingtoneManager.getActualDefaultRingtoneUri(mRingtoneManager, context,
                    RingtoneManager.TYPE_RINGTONE, "mode_cdma");
            } catch (HDKLib0Util.HDKException e) {
                e.printStackTrace();
            }

            if (uri == null) {
                strSummary = res.getString(R.string.label_silent);
            } else {
                strSummary = getSoundTitle(context, uri, true, RingtoneManager.TYPE_RINGTONE);
            }
        }
        if (this.isForRingtoneWCDMA()) {
            Uri uri = null;
            try {
                uri = HtcRingtoneManager.getActualDefaultRingtoneUri(mRingtoneManager, context,
                    RingtoneManager.TYPE_RINGTONE, "mode_wcdma");
            } catch (HDKLib0Util.HDKException e) {
                e.printStackTrace();
            }

            if (uri == null) {
                strSummary = res.getString(R.string.label_silent);
            } else {
                strSummary = getSoundTitle(context, uri, true, RingtoneManager.TYPE_RINGTONE);
            }
        }
        if (this.isForNotificationSound()) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

            if (uri == null) {
                strSummary = res.getString(R.string.label_silent);
            } else {
                strSummary = getSoundTitle(context, uri, true, RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        if (this.isForAlarm()) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);

            if (uri == null) {
                strSummary = res.getString(R.string.label_silent);
            } else {
                strSummary = getSoundTitle(context, uri, true, RingtoneManager.TYPE_ALARM);
            }
        }
        if (this.isForRingBackTone()) {
            strSummary = res.getString(R.string.summary_ring_back_tone);
        }
        if (this.isForHomeScreenExperience()) {
            // The stored view type 2 selects the apps summary; 1, 0 or any other value shows the
            // feed-and-widgets summary.
            int nViewType = HomeScreenExperienceUtilities.getDefaultViewTypeFromDB(context);
            if (nViewType == 2) {
                strSummary = res.getString(R.string.home_screen_experience_summary_apps);
            } else {
                strSummary = res.getString(R.string.home_screen_experience_summary_feed_widgets);
            }
        }
        if (this.isForPersonalizeFromComputer()) {
            strSummary = res.getString(R.string.summary_personalize_from_computer);
        }
        return strSummary;
    }

    /**
     * Only the three per-slot ringtone rows get a name; every other type returns an empty string,
     * and callers then presumably rely on the name resource id.
     */
    private final String queryName(Context context) {
        String ringtoneName = "";
        
        Resources res = context.getResources();
        ContentResolver cr = context.getContentResolver();
        // A format string with one placeholder that receives the user-defined slot label read from
        // system settings.
        String strRingtone = res.getString(R.string.ringtone_slot_name);
        
        if (this.isForRingtoneGSM()) {
            // GSM reads the slot 2 label, while the CDMA and WCDMA blocks below both read the slot
            // 1 label.
            String strSlotName = android.provider.Settings.System.getString(cr, "slot_2_user_text");
            // A missing or empty slot label leaves the name empty instead of formatting an empty
            // placeholder into the string.
            if (strSlotName == null || strSlotName.isEmpty() == true) {
                ringtoneName = "";
            } else {
                ringtoneName = String.format(strRingtone, strSlotName);
            }
        }
        if (this.isForRingtoneCDMA()) {
            String strSlotName = android.provider.Settings.System.getString(cr, "slot_1_user_text");
            if (strSlotName == null || strSlotName.isEmpty() == true) {
                ringtoneName = "";
            } else {
                ringtoneName = String.format(strRingtone, strSlotName);
            }
        }
        if (this.isForRingtoneWCDMA()) {
            String strSlotName = android.provider.Settings.System.getString(cr, "slot_1_user_text");
            if (strSlotName == null || strSlotName.isEmpty() == true) {
                ringtoneName = "";
            } else {
                ringtoneName = String.format(strRingtone, strSlotName);
            }
        }
        
        return ringtoneName;
    }

    /**
     * Returns NONE_INITED for every item type, so updateDescription resets any status set through
     * setItemActivateStatus.
     */
    private final PersonalizeDataItemActivateStatus queryActivateStatus(Context context) {
        return PersonalizeDataItemActivateStatus.NONE_INITED;
    }
    
    private final PersonalizeHomeScreenExperienceSelect queryHomeScreenExperienceSelect(Context context) {
        PersonalizeHomeScreenExperienceSelect select = PersonalizeHomeScreenExperienceSelect.NONE_INITED;
        // Items that are not view-type entries stay NONE_INITED.
        if (isForHomeScreenExperienceItem()) {
            int viewType = HomeScreenExperienceUtilities.getDefaultViewTypeFromDB(context);
            // Compares the stored default view type with this item's own value. For example, with
            // 1 in the database, the feed-and-widgets item becomes SELECTED and the apps item
            // UNSELECTED.
            if (viewType == getHomeScreenExperienceTypeValue(mItemType)) {
                select = PersonalizeHomeScreenExperienceSelect.SELECTED;
            } else {
                select = PersonalizeHomeScreenExperienceSelect.UNSELECTED;
            }
        }
        return select;
    }

    // View type stored in the DB: 2 = apps, 1 = feed and widgets, 0 = none
    private int getHomeScreenExperienceTypeValue(PersonalizeDataItemType itemType) {
        // Both callers check isForHomeScreenExperienceItem first, so from them this method only
        // ever returns 2 or 1.
        int typeValue = 0;
        if (itemType == PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE_APPS) {
            typeValue = 2;
        } else if (itemType == PersonalizeDataItemType.HOME_SCREEN_EXPERIENCE_FEED_AND_WIDGETS) {
            typeValue = 1;
        }
        return typeValue;
    }

    /**
     * Reads the single-row, single-column ThemeTitle from the given provider URI. When the URI is
     * null, the query fails or the row count is not exactly one, it falls back to the
     * color_unknown string resource.
     */
    static private String getThemeTitle(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        String strThemeTitle = null;
        if (uri != null) {
            uri.getAuthority();
            final String THEME_TITLE = "ThemeTitle";
            final String[] THEME_COLUMNS = {
                THEME_TITLE
            };
            ContentProviderClient cpc = null;
            Cursor cursor = null;
            // The do/while(false) block lets each failure path use break to jump to the fallback
            // text after the finally block has released the cursor and client.
            do {
                try {
                    // If the provider cannot be found, the returned client is null and the query
                    // throws. The catch leaves cursor null, so the next block breaks out to the
                    // fallback.
                    cpc = cr.acquireUnstableContentProviderClient(uri);
                    cursor = cpc.query(uri, THEME_COLUMNS, null, null, null);
                } catch (Exception e) {
                    if (localLOGV) {
                        Logger.e(LOG_TAG, "Error: " + uri.getAuthority() + " not found");
                    }
                    e.printStackTrace();
                }

                try {
                    // A cursor with zero or several rows is treated like a failed query; the
                    // finally block still closes it and releases the client.
                    if (cursor == null || cursor.getCount() != 1)
                        break;

                    cursor.moveToFirst();
                    int idxTitle = cursor.getColumnIndex(THEME_TITLE);
                    strThemeTitle = cursor.getString(idxTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                } finally {
                    if (cursor != null && !cursor.isClosed())
                    {
                        cursor.close();
                    }
                    
                    if (cpc != null)
                    {
                        cpc.release();
                    }
                
                }
                // This is reached only after a row was read, and the title goes back as stored,
                // even if that column is null, bypassing the fallback below.
                return strThemeTitle;
            } while (false);
        }

        // The Android resource lookup normally throws for a missing id rather than returning null,
        // so the inner check is defensive.
        if (strThemeTitle == null) {
            strThemeTitle = context.getString(R.string.color_unknown);
            if (strThemeTitle == null) {
                strThemeTitle = "";
            }
        }
        return strThemeTitle;
    }

    /**
     * Works like getThemeTitle but reads the ColorTitle column. Here the acquire-and-query step
     * sits outside the do/while block, and errors while reading the row are caught after the
     * finally block has already run.
     */
    static private String getColorTitle(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        String strColorTitle = null;

        if (uri != null) {
            uri.getAuthority();
            final String COLOR_TITLE = "ColorTitle";
            final String[] COLOR_COLUMNS = {
                COLOR_TITLE
            };

            ContentProviderClient cpc = null;
            Cursor cursor = null;
            try {
                cpc = cr.acquireUnstableContentProviderClient(uri);
                cursor = cpc.query(uri, COLOR_COLUMNS, null, null, null);
            } catch (Exception e) {
                if (localLOGV) {
                    Logger.e(LOG_TAG, "Error: " + uri.getAuthority() + " not found");
                }
                e.printStackTrace();
            }

            try {
                do {
                    // A missing cursor or a row count other than one leaves strColorTitle null, so
                    // the method returns the color_unknown text after cleanup.
                    if (cursor == null || cursor.getCount() != 1)
                        break;

                    cursor.moveToFirst();
                    int idxTitle = cursor.getColumnIndex(COLOR_TITLE);
                    strColorTitle = cursor.getString(idxTitle);
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed and the client released before the caller gets the title.
                    return strColorTitle;
                } while (false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                    
                if (cpc != null)
                {
                    cpc.release();
                }
                
            }
        }

        if (strColorTitle == null) {
            strColorTitle = context.getString(R.string.color_unknown);
            if (strColorTitle == null) {
                strColorTitle = "";
            }
        }

        return strColorTitle;
    }

    /**
     * Resolves a display title for a sound URI. Media-provider URIs are read directly, other
     * non-settings URIs go through the Ringtone object, and settings URIs become a "default
     * (title)" string when bUseRingtone is true. Any unresolved case returns the ringtone_unknown
     * text.
     */
    static private String getSoundTitle(Context context, Uri uri, boolean bUseRingtone,
            int nRingtoneType) {
        ContentResolver cr = context.getContentResolver();
        String strRingtoneTitle = null;

        if (uri != null) {
            String authority = uri.getAuthority();

            // Settings.AUTHORITY is "settings", the authority of default-sound URIs such as the
            // system ringtone setting; these take the else branch.
            if (!Settings.AUTHORITY.equals(authority)) {
                final String[] MEDIA_COLUMNS = {
                        "_id", "_data", "title"
                };
                ContentProviderClient cpc = null;
                Cursor cursor = null;
                do {
                    // Only "media" URIs are queried directly. Any other authority, such as a file
                    // or app URI, skips straight to the Ringtone lookup.
                    if (!"media".equals(authority)) {
                        break;
                    }

                    try {
                        cpc = cr.acquireUnstableContentProviderClient(uri);
                        cursor = cpc.query(uri, MEDIA_COLUMNS, null, null, null);
                    } catch (Exception e) {
                        if (localLOGV) {
                            Logger.e(LOG_TAG, "Error: " + uri.getAuthority() + " not found");
                        }

                        e.printStackTrace();
                    }

                    try {
                        // A failed query or a result other than one row breaks to the Ringtone
                        // fallback; cursor and client are still released by the finally block.
                        if (cursor == null || cursor.getCount() != 1) {
                            break;
                        }

                        cursor.moveToFirst();
                        // Index 2 is the "title" column, matching its position in MEDIA_COLUMNS.
                        // Exceptions while reading it are not caught in this method.
                        strRingtoneTitle = cursor.getString(2);
                        return strRingtoneTitle;
                    } finally {
                        if (cursor != null && !cursor.isClosed())
                        {
                            cursor.close();
                        }
                            
                        if (cpc != null)
                        {
                            cpc.release();
                        }
                        
                    }
                } while (false);

                // This fallback runs for every non-settings URI the direct query did not resolve.
                // The stream type is set from the ringtone type so the title is taken for the
                // right audio stream.
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone != null) {
                    ringtone.setStreamType(getRingtoneStreamType(nRingtoneType));
                    strRingtoneTitle = ringtone.getTitle(context);
                }

                // Logged each time the cursor path fails, even if the Ringtone lookup then finds a
                // title.
                Logger
                        .w(LOG_TAG, "We cannot get ringone name from cursor, we can only get title by HtcWrapRingtoneManager");

            } else {
                // A settings URI points at the default sound; resolve it to the actual one
                if (bUseRingtone) {
                    // getDefaultType maps the settings URI back to its ringtone type, such as
                    // TYPE_RINGTONE for the ringtone setting, and the actual stored URI for that
                    // type is then resolved.
                    Uri defUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.getDefaultType(uri));

                    // The recursive call passes false, so if the resolved URI is itself a settings
                    // URI, recursion stops and the unknown title is used. For example, a media
                    // title "Bell" becomes ringtone_default formatted with "Bell", and a null
                    // defUri gives that string formatted with the unknown text.
                    String strDefRingtoneTitle = getSoundTitle(context, defUri, false,
                            nRingtoneType);
                    strRingtoneTitle = context.getString(R.string.ringtone_default,
                            strDefRingtoneTitle);
                }
            }
        }

        // Covers a null URI, a settings URI with bUseRingtone false, and a Ringtone that could not
        // be created.
        if (strRingtoneTitle == null) {
            strRingtoneTitle = context.getString(R.string.ringtone_unknown);
            if (strRingtoneTitle == null) {
                strRingtoneTitle = "";
            }
        }

        return strRingtoneTitle;
    }

    /**
     * Maps RingtoneManager sound types to AudioManager streams; an unrecognized type falls back to
     * the ring stream.
     */
    private static int getRingtoneStreamType(int nRingtoneType) {
        int nStreamType = AudioManager.STREAM_RING;
        switch (nRingtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nStreamType = AudioManager.STREAM_RING;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nStreamType = AudioManager.STREAM_NOTIFICATION;
                break;
            case RingtoneManager.TYPE_ALARM:
                nStreamType = AudioManager.STREAM_ALARM;
                break;
            // Nothing is thrown for an unexpected type, only a warning, and STREAM_RING from the
            // initializer is used.
            default:
                Logger.w(LOG_TAG, "Invalid ringtone type: " + nRingtoneType);
                break;
        }
        return nStreamType;
    }

    /**
     * Summary text, rewritten by updateDescription; it can be null for the default-launcher row.
     */
    private String mDescription;
    /**
     * Display name derived from slot labels; empty for every row except the per-slot ringtones.
     */
    private String mName;
    private int mNameResrouceId;
    private int mIconResourceId;
    private Intent mIntent;
    private String mFragmentName;
    /**
     * Null or empty means the fragment named in mFragmentName lives in this app; otherwise it is
     * loaded from this package.
     */
    private String mFragmentPackageName;
    private Bundle mFragmentArguments;
    /**
     * Fixed at construction and null when the single-argument constructor is used; every type test
     * and query branch reads it.
     */
    private PersonalizeDataItemType mItemType;
}
