/*
 * Holds the settings of one scene together with the list of its launcher items. Home screen, page
 * count and feed index start as the string "-1", the grid starts at 4 by 4 cells, and the feed
 * flag starts at 1. Name, version, style and item list stay null until their setters run. Setters
 * only store values and getters only return them, with no checks or copying.
 */
package com.htc.home.personalize.BackupManager.XmlGenerator;

import java.util.List;

public class SceneItem {
    private String m_strSceneName;
    private String m_strSceneHomeScreen = "-1";
    private String m_strSceneVersion;
    private String m_strScenePageCount = "-1";
    private String m_strSceneFeedIndex = "-1";
    private String m_strSceneHomeScreenStyle;
    private List<FavoriteItemFromRosie> m_favoriteItemFromRosie;

    private int m_nCellCountX = 4;
    private int m_nCellCountY = 4;
    private int m_nFeedEnable = 1;


    public SceneItem() {

    }

    public void setSceneName(String strSceneName) {
        m_strSceneName = strSceneName;
    }

    /**
     * Sets all four together, so passing null for one replaces its "-1" default with null.
     */
    public void setSceneHomeScreenAndPageCount(String strSceneHomeScreen, String strScenePageCount, String strSceneFeedIndex, String strSceneHomeScreenStyle) {
        m_strSceneHomeScreen = strSceneHomeScreen;
        m_strScenePageCount = strScenePageCount;
        m_strSceneFeedIndex = strSceneFeedIndex;
        m_strSceneHomeScreenStyle = strSceneHomeScreenStyle;

    }

    /**
     * Stores the list itself, so later changes to it by the caller show up here.
     */
    public void setfavoriteItemFromRosie(List<FavoriteItemFromRosie> favoriteItemFromRosie) {
        m_favoriteItemFromRosie = favoriteItemFromRosie;
    }

    public void setSceneVersion(String strSceneVersion) {
        m_strSceneVersion = strSceneVersion;
    }

    public void setCellCountX(int nCellCountX) {
        m_nCellCountX = nCellCountX;
    }

    public void setCellCountY(int nCellCountY) {
        m_nCellCountY = nCellCountY;
    }

    public void setFeedEnable(int nFeedEnable) {
        m_nFeedEnable = nFeedEnable;
    }

    public String getSceneVersion() {
        return m_strSceneVersion;
    }

    public String getSceneName() {
        return m_strSceneName;
    }

    public String getSceneHomeScreen() {
        return m_strSceneHomeScreen;
    }

    public String getScenePageCount() {
        return m_strScenePageCount;
    }

    public String getSceneFeedIndex() {
        return m_strSceneFeedIndex;
    }

    public String getSceneHomeScreenStyle() {
        return m_strSceneHomeScreenStyle;
    }

    public List<FavoriteItemFromRosie> getFavoriteItemFromRosie() {
        // Returns null if setfavoriteItemFromRosie was never called.
        return m_favoriteItemFromRosie;
    }

    public int getCellCountX() {
        // Returns 4 unless setCellCountX changed it.
        return m_nCellCountX;
    }

    public int getCellCountY() {
        return m_nCellCountY;
    }

    public int getFeedEnable() {
        // Returns 1 unless setFeedEnable changed it.
        return m_nFeedEnable;
    }

}
