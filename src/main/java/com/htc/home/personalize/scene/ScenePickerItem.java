package com.htc.home.personalize.scene;

/**
 * A scene as the picker shows it: its id, its shown name, its preview file and whether it is
 * marked for delete.
 */
public class ScenePickerItem {
    private final int mId;
    private final String mName;
    private final String mPreviewPath;
    boolean mChecked;

    public ScenePickerItem(int id, String name, String previewPath) {
        mId = id;
        mName = name;
        mPreviewPath = previewPath;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPreviewPath() {
        return mPreviewPath;
    }
}
