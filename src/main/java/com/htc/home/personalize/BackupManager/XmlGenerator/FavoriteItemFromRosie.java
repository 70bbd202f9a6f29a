/*
 * Holds what is known about one launcher item: its grid position and size, fixed at construction,
 * plus optional type names, title, folder data, serialized intent, icon and widget properties
 * filled in through setters. FavoritesData creates these from database rows and later reads them
 * back to write one XML item element each. Every field except the position may stay null, so
 * readers must check before use.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import android.graphics.Bitmap;

import java.util.Properties;

public class FavoriteItemFromRosie {

    private int      m_nScreenId;
    private int      m_nCellX;
    private int      m_nCellY;
    private int      m_nSpanX;
    private int      m_nSpanY;
    /**
     * Holds an int container id. It stays 0 unless setContainer is called, and
     * cursorToItem calls it only for values other than -100 and 0.
     */
    private int m_nContainer;
    private String   m_strTitle;
    private String   m_strFolderId;
    private String   m_folderParent;
    private String   m_intentSerialized;
    private String   m_itemType;
    private String   m_packageName;
    private String   m_className;
    private String   m_providerName;
    private String   m_widgetName;
    private boolean  m_isNoneAppShortcut = false;
    /**
     * Widget properties written out as property-prefixed XML attributes; null unless setProp is
     * called.
     */
    private Properties m_props;
    private Bitmap m_icon;


    /**
     * Position and span are set only here and have no setters, so they cannot change after
     * construction.
     */
    public FavoriteItemFromRosie(int nScreenId, int nCellX, int nCellY, int nSpanX, int nSpanY) {
        m_nScreenId = nScreenId;
        m_nCellX = nCellX;
        m_nCellY = nCellY;
        m_nSpanX = nSpanX;
        m_nSpanY = nSpanY;
    }

    /**
     * Replaces all five type fields together, so a null argument clears the value that was there
     * before.
     */
    public void setItemType(String strItemType, String strPackageName, String strClassName, String strProviderName, String strWidgetName) {
        m_itemType = strItemType;
        m_className = strClassName;
        m_packageName = strPackageName;
        m_providerName = strProviderName;
        m_widgetName = strWidgetName;
    }

    /**
     * Keeps the given object itself, so later changes by the caller show up in this item.
     */
    public void setProp(Properties props) {
        m_props = props;
    }

    public void setContainer(int container){
        m_nContainer = container;
    }

    public void setTitle(String strTitle){
        m_strTitle = strTitle;
    }

    public void setFolderId(String strFolderId) {
        m_strFolderId = strFolderId;
    }

    public void setFolderParent(String strFolderParent) {
        m_folderParent = strFolderParent;
    }

    public int getScreenId() {
        return m_nScreenId;
    }

    public int getCellX() {
        return m_nCellX;
    }

    public int getCellY() {
        return m_nCellY;
    }

    public int getSpanX() {
        return m_nSpanX;
    }

    public int getSpanY() {
        return m_nSpanY;
    }

    public int getContainer() {
        return m_nContainer;
    }
    
    public String getItemType() {
        return m_itemType;
    }

    public String getPackageName() {
        return m_packageName;
    }

    public String getClassName() {
        return m_className;
    }

    public String getProviderName() {
        return m_providerName;
    }

    public String getWidgetName() {
        return m_widgetName;
    }

    public Properties getProps() {
        // May return null when setProp was never called; the XML writer checks for null and empty
        // before using it.
        return m_props;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getFolderId() {
        // May return null, which String.valueOf later writes as the text "null".
        return m_strFolderId;
    }

    public String getFolderParent() {
        return m_folderParent;
    }

    public void setIntentSerialized (final String intentDescription) {
        m_intentSerialized = intentDescription;
    }

    public String getIntentSerialized () {
        return m_intentSerialized;
    }

    /**
     * Only sets the flag; isNoneAppShortcut also requires the item type to match the application
     * value from Utils.
     */
    public void setNoneAppShortcut (final boolean isNoneAppShortcut) {
        this.m_isNoneAppShortcut = isNoneAppShortcut;
    }

    public boolean isNoneAppShortcut () {
        // True only when both hold: the type equals the application constant from Utils and the
        // flag was set. A flagged item of any other type reports false.
        return Utils.XML_VALUE_APPLICATION.equals(getItemType()) && m_isNoneAppShortcut;
    }

    public void setIcon (final Bitmap icon) {
        m_icon = icon;
    }

    /**
     * Returns the icon stored by setIcon, or null when none was set or decoding failed.
     */
    public Bitmap getBitmap() {
        return m_icon;
    }
}
