/*
 * Defines the download_scene table, which maps a text product id (the primary key) to an integer
 * scene id. It also supplies the column names, the read projection and the SQL to create or drop
 * the table; running that SQL is left to the caller.
 */
package com.htc.home.personalize.SceneProvider;

public class DownloadedScene {
    public static final String TABLE_NAME = "download_scene";
    public static final String[] DOWNLOADED_SCENE_PROJECTION = new String[] {
        DownloadedSceneColumn.PRODUCT_ID,
        DownloadedSceneColumn.SCENE_ID
    };
    public static final class DownloadedSceneColumn {
        public static final String PRODUCT_ID = "productID";
        public static final String SCENE_ID = "sceneID";
    }
    public static String getCreateTableSQL() {
        StringBuilder sqlCreate = new StringBuilder();
        sqlCreate.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sqlCreate.append(DownloadedSceneColumn.PRODUCT_ID).append(" TEXT PRIMARY KEY,");
        sqlCreate.append(DownloadedSceneColumn.SCENE_ID).append(" INTEGER");
        sqlCreate.append(")");
        return sqlCreate.toString();
    }

    /**
     * Together with getCreateTableSQL, this lets the table be rebuilt from empty; IF EXISTS keeps
     * the drop from failing when the table is absent.
     */
    public static String DropDownloadedSceneTableSQL() {
        StringBuilder sqlCreate = new StringBuilder();
        sqlCreate.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        return sqlCreate.toString();
    }
}
