/*
 * Holds one row of the scene table as a mutable object and builds the SQL that creates the table
 * and adds its later columns. SceneDbColumn pairs each column name with its SQLite type, and
 * SCENE_DB_COLUMNS sets which columns follow the _id key in the CREATE statement, and in what
 * order. Unset integer fields start at -1, except the feed-enable flag, which starts at 1.
 * getTitle picks a display name for the current locale from a Bundle and falls back to the plain
 * name. The URI constants address the table and the current and previous scene entries under one
 * authority.
 */
package com.htc.home.personalize.SceneProvider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.htc.home.personalize.util.Logger;

/**
 * Stand for a scene in SceneProvider.
 * <p> this file map all the columns exist in the Scene table of SceneProvider.
 *
 * @see SceneManager
 *
 */
public class Scene {

    /**
     * Each constant keeps its database column name and SQL type in the fields name and type. The
     * field differs from Enum.name(): NAME.name is scene_name while NAME.name() is NAME, so the
     * SQL builders must use the field.
     */
    public enum SceneDbColumn {
        _ID("_id", "INTEGER"),
        NAME("scene_name", "TEXT"),
        DISPLAY_NAME("display_name", "BLOB"),
        TRANSLATE_ID("translate_id", "INTEGER"),
        TYPE("scene_type", "TEXT"),
        ONLINE_SCENE_ID("online_scene_id", "TEXT"),
        HOME_SCREEN("home_screen", "INTEGER"),
        PAGE_COUNT("page_count", "INTEGER"),
        FEED_INDEX("feed_index", "INTEGER"),
        HOME_SCREEN_STYLE("home_screen_style", "TEXT"),
        FEED_ENABLE("feedEnable", "INTEGER");
        public final String name;
        public final String type;
        SceneDbColumn(String n, String t) {
            name = n;
            type = t;
        }
    };

    public static final String SCENE_TABLE_NAME = "scene";
    /**
     * _ID is left out because CreateSceneTableSQL writes it separately as the INTEGER PRIMARY KEY;
     * the order of this array is the column order of a newly created table.
     */
    public static final SceneDbColumn[] SCENE_DB_COLUMNS = {
            SceneDbColumn.NAME,
            SceneDbColumn.DISPLAY_NAME,
            SceneDbColumn.TRANSLATE_ID,
            SceneDbColumn.TYPE,
            SceneDbColumn.ONLINE_SCENE_ID,
            SceneDbColumn.HOME_SCREEN,
            SceneDbColumn.PAGE_COUNT,
            SceneDbColumn.FEED_INDEX,
            SceneDbColumn.HOME_SCREEN_STYLE,
            SceneDbColumn.FEED_ENABLE
        };

    public final static String LOG_TAG = Logger.getLogTag(Scene.class);
    /**
     * Same authority string as GlobalSceneInfoColumns, so the scene, current-scene and scene-info
     * URIs all resolve to one provider.
     */
    public static final String AUTHORITY = "com.htc.home.personalize.SceneProvider.SceneProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SCENE_TABLE_NAME);
    public static final Uri CURRENT_SCNEN_URI = Uri.parse("content://" + AUTHORITY + "/current_scene");
    public static final Uri CURRENT_SCNEN_ID_URI = Uri.parse("content://" + AUTHORITY + "/current_scene_id");
    public static final Uri PREVIOUS_SCENE_ID_URI = Uri.parse("content://" + AUTHORITY + "/previous_scene_id");
    public static final String PATAMETER_CURRENT_SCENE = "current_scene";
    public static final String PATAMETER_CURRENT_SCENE_ID = "current_scene_id";
    public static final String PATAMETER_PREVIOUS_SCENE_ID = "previous_scene_id";
    public static final String PARAMETER_NOTIFY = "notify";
    
    /**
     * Stays -1 until setId is called, and toString prints whatever value it holds.
     */
    private int m_nId = -1;
    private String m_strName;
    /**
     * Maps locale strings such as en_US to localized titles for getTitle; when null, getTitle
     * returns only m_strName.
     */
    private Bundle m_displayName;
    private int m_nTranslateId = -1;
    private SceneManager.SceneType m_type;
    private String m_strOnlineSceneId;
    private int m_nHomeScreen = -1;
    private int m_nPageCount = -1;
    private int m_nFeedIndex = -1;
    /**
     * Defaults to 1 while the other integer fields default to -1, so getFeedEnable reports 1 for a
     * Scene whose flag was never set.
     */
    private int m_nFeedEnable = 1;
    private String m_strHomeScreenStyle;

    public Scene() { }

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setDisplayName(Bundle displayName) {
        m_displayName = displayName;
    }

    public void setId(int nID) {
        m_nId = nID;
    }

    public void setSceneType(SceneManager.SceneType type) {
        m_type = type;
    }

    public void setTranslateId(int nTrnslateID) {
        m_nTranslateId = nTrnslateID;
    }

    public int getId() {
        return m_nId;
    }

    public String getName() {
        return m_strName;
    }

    public Bundle getDisplayName() {
        return m_displayName;
    }

    public SceneManager.SceneType getSceneType() {
        return m_type;
    }

    public int getTranslateId() {
        return m_nTranslateId;
    }
    
    public String getOnlineSceneId() {
        return m_strOnlineSceneId;
    }
    
    public void setOnlineSceneId(String onlineId) {
        m_strOnlineSceneId = onlineId;
    }

    public void setHomeScreen(int nHomeScreen) {
        m_nHomeScreen = nHomeScreen;
    }

    public int getHomeScreen() {
        return m_nHomeScreen;
    }

    public void setPageCount(int nPageCount) {
        m_nPageCount = nPageCount;
	}

    public int getPageCount() {
        return m_nPageCount;
    }

    public void setFeedIndex(int nFeedIndex) {
        m_nFeedIndex = nFeedIndex;
	}

    public int getFeedIndex() {
        return m_nFeedIndex;
    }
    
    public void setHomeScreenStyle(String strHomeScreenStyle) {
        m_strHomeScreenStyle = strHomeScreenStyle;
    }

    public String getHomeScreenStyle() {
        return m_strHomeScreenStyle;
    }

    public void setFeedEnable(int nFeedEnable) {
        m_nFeedEnable = nFeedEnable;
    }

    public int getFeedEnable() {
        return m_nFeedEnable;
    }

    public String getTitle(Context context) {
        // Locale.toString gives forms such as en_US, so Bundle keys must match that exact form,
        // and an entry stored under en alone is not found for en_US. When the Bundle is null or
        // has no such key, the plain name is returned, which may itself be null.
        String currentlocale = context.getResources().getConfiguration().locale.toString();

        String name = null;

        if (m_displayName != null) {
            name = m_displayName.getString(currentlocale);

            if (name != null) {
                return name;
            }
        }
        return m_strName;
    }

    @Override
    public String toString() {
        String str = "id: " + m_nId + ", name: " + m_strName + ", translate: " + m_nTranslateId + ", type: " + m_type + ", onlineSceneId: " + m_strOnlineSceneId + 
        ", home screen: " + m_nHomeScreen + ", page count: " + m_nPageCount + ", feed index: " + m_nFeedIndex + ", home screen style: " + m_strHomeScreenStyle + ", feed enable: " + m_nFeedEnable;
        return str;
    }

    /**
    * @return SQL command to create the scene table
    */
    public static String CreateSceneTableSQL() {
        // Builds the statement from _ID followed by SCENE_DB_COLUMNS, e.g. CREATE TABLE IF NOT
        // EXISTS scene (_id INTEGER PRIMARY KEY,scene_name TEXT,display_name BLOB,...,feedEnable
        // INTEGER); because of IF NOT EXISTS, running it against an existing table changes
        // nothing, and columns missing from that table are not added.
        Logger.d(LOG_TAG, "CreateSceneTableSQL");

        final StringBuilder createCmdForScene = new StringBuilder();
        createCmdForScene.append("CREATE TABLE IF NOT EXISTS ");
        createCmdForScene.append(SCENE_TABLE_NAME);
        createCmdForScene.append(" (");
        createCmdForScene.append(SceneDbColumn._ID.name);
        createCmdForScene.append(" INTEGER PRIMARY KEY,");

        final int N = SCENE_DB_COLUMNS.length;
        for (int i = 0; i < N; i++) {
            final SceneDbColumn col = SCENE_DB_COLUMNS[i];
            createCmdForScene.append(col.name);
            createCmdForScene.append(' ');
            createCmdForScene.append(col.type);
            // A comma goes only between columns, so the closing parenthesis comes straight after
            // the last column's type.
            if (i < N - 1) {
                createCmdForScene.append(',');
            }
        }

        createCmdForScene.append(");");
        return createCmdForScene.toString();
    }

    /**
     * @return SQL command for add new HOME_SCREEN column in SceneTable
     */
    public static String AddHomeScreenColumnSQL() {
        // Gives ALTER table scene ADD COLUMN home_screen INTEGER. This builder and the other
        // Add…ColumnSQL builders suit a table created before that column existed: CREATE already
        // includes every column, and SQLite rejects adding one that is already there. Rows present
        // at the time get NULL in the new column.
        Logger.d(LOG_TAG, "AddHomeScreenColumnSQL");

        final StringBuilder AddColForScene = new StringBuilder();
        AddColForScene.append("ALTER table ");
        AddColForScene.append(SCENE_TABLE_NAME);
        AddColForScene.append(" ADD COLUMN ");
        AddColForScene.append(SceneDbColumn.HOME_SCREEN.name);
        AddColForScene.append(' ');
        AddColForScene.append(SceneDbColumn.HOME_SCREEN.type);
        return AddColForScene.toString();
    }

    /**
     * @return SQL command for add new PAGE_COUNT column in SceneTable
     */
    public static String AddPageCountColumnSQL() {
        // Gives ALTER table scene ADD COLUMN page_count INTEGER.
        Logger.d(LOG_TAG, "AddPageCountColumnSQL");

        final StringBuilder AddColForScene = new StringBuilder();
        AddColForScene.append("ALTER table ");
        AddColForScene.append(SCENE_TABLE_NAME);
        AddColForScene.append(" ADD COLUMN ");
        AddColForScene.append(SceneDbColumn.PAGE_COUNT.name);
        AddColForScene.append(' ');
        AddColForScene.append(SceneDbColumn.PAGE_COUNT.type);
        return AddColForScene.toString();

    }

    /**
     * @return SQL command for add new FEED_INDEX column in SceneTable
     */
    public static String AddFeedIndexColumnSQL() {
        // Gives ALTER table scene ADD COLUMN feed_index INTEGER.
        Logger.d(LOG_TAG, "AddFeedIndexColumnSQL");

        final StringBuilder AddColForScene = new StringBuilder();
        AddColForScene.append("ALTER table ");
        AddColForScene.append(SCENE_TABLE_NAME);
        AddColForScene.append(" ADD COLUMN ");
        AddColForScene.append(SceneDbColumn.FEED_INDEX.name);
        AddColForScene.append(' ');
        AddColForScene.append(SceneDbColumn.FEED_INDEX.type);
        return AddColForScene.toString();
    }
    
    /**
     * @return SQL command for add new HOME_SCREEN_STYLE column in SceneTable
     */
    public static String AddHomeScreenStyleColumnSQL() {
        // Gives ALTER table scene ADD COLUMN home_screen_style TEXT.
        Logger.d(LOG_TAG, "AddHomeScreenStyleColumnSQL");

        final StringBuilder AddColForScene = new StringBuilder();
        AddColForScene.append("ALTER table ");
        AddColForScene.append(SCENE_TABLE_NAME);
        AddColForScene.append(" ADD COLUMN ");
        AddColForScene.append(SceneDbColumn.HOME_SCREEN_STYLE.name);
        AddColForScene.append(' ');
        AddColForScene.append(SceneDbColumn.HOME_SCREEN_STYLE.type);
        return AddColForScene.toString();
    }

    /**
     * @return SQL command for add new FEED_ENABLE column in SceneTable
     */
    public static String AddFeedEnableColumnSQL() {
        // Gives ALTER table scene ADD COLUMN feedEnable INTEGER; rows that exist when it runs get
        // NULL, not the 1 a new Scene object starts with.
        Logger.d(LOG_TAG, "AddFeedEnableColumnSQL");

        final StringBuilder AddColForScene = new StringBuilder();
        AddColForScene.append("ALTER table ");
        AddColForScene.append(SCENE_TABLE_NAME);
        AddColForScene.append(" ADD COLUMN ");
        AddColForScene.append(SceneDbColumn.FEED_ENABLE.name);
        AddColForScene.append(' ');
        AddColForScene.append(SceneDbColumn.FEED_ENABLE.type);
        return AddColForScene.toString();
    }
}
