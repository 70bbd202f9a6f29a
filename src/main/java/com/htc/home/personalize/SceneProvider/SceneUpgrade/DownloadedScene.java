package com.htc.home.personalize.SceneProvider.SceneUpgrade;

public class DownloadedScene {

    public static final String TABLE_NAME = "download_scene";

    /**
     * Builds "DROP TABLE IF EXISTS download_scene", which does nothing when the table is absent.
     */
    public static String DropDownloadedSceneTableSQL() {
        StringBuilder sqlCreate = new StringBuilder();

        sqlCreate.append("DROP TABLE IF EXISTS ").append(DownloadedScene.TABLE_NAME);

        return sqlCreate.toString();
    }
}
