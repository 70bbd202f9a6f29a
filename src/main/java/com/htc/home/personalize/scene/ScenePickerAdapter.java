/*
 * Backs the scene picker list with one row per scene from ScenePicker.mSceneManager. reload
 * rebuilds the rows, picking portrait or landscape previews by the current orientation. In delete
 * mode each row shows a check box: toggle flips a row's mark, and onDelete removes the marked
 * scenes from the manager, deletes both their preview files and drops their rows. Every method
 * that changes rows or mode calls notifyDataSetChanged so the list redraws. Rows hold the id, name
 * and path read at the last reload, so they only change when reload runs again.
 */
package com.htc.home.personalize.scene;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.FileHelper;
import com.htc.home.personalize.util.Logger;
import com.htc.htcSceneManager.scene.Scene;
import com.htc.htcSceneManager.scene.SceneManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The scenes of the picker with their previews; in delete mode each row shows whether it is
 * marked.
 */
public class ScenePickerAdapter extends BaseAdapter {
    private static final String LOG_TAG = Logger.getLogTag(ScenePickerAdapter.class);

    private final Context mContext;
    private final ArrayList<ScenePickerItem> mItems = new ArrayList<ScenePickerItem>();
    /**
     * Read by getView to show or hide each check box; setDeleteMode clears all marks on every
     * call, whether entering or leaving.
     */
    private boolean mDeleteMode;

    public ScenePickerAdapter(Context context) {
        mContext = context;
    }

    /**
     * The preview file of a scene in the app's files, e.g. scenes_picker_7.png in portrait and
     * scenes_picker_land_7.png in landscape.
     */
    public static String getSceneFileName(boolean isPortrait, int sceneId) {
        // Goes through the process's application rather than an instance context, so this static
        // method needs no adapter; the result is an absolute path under the app's files directory.
        File filesDir = ActivityThread.currentApplication().getFilesDir();
        String name = (isPortrait ? "scenes_picker_" : "scenes_picker_land_") + sceneId + ".png";
        return new File(filesDir, name).getPath();
    }

    /** Reads the scenes again from the scene manager. */
    public void reload() {
        // Any orientation other than landscape, including undefined, counts as portrait here.
        boolean isPortrait = mContext.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
        mItems.clear();
        // Row order follows getSceneList, and positions passed to toggle, getItem and getView
        // index into this list.
        for (Scene scene : ScenePicker.mSceneManager.getSceneList()) {
            mItems.add(new ScenePickerItem(scene.getId(),
                    com.htc.home.personalize.SceneProvider.SceneManager.getSceneName(scene, mContext),
                    isPortrait ? scene.getPreviewPathPort() : scene.getPreviewPathLand()));
        }
        notifyDataSetChanged();
    }

    /**
     * Linear search by scene id; returns -1 when no row has it, for example after that scene was
     * deleted or before the first reload.
     */
    public int getPosition(int sceneId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == sceneId) {
                return i;
            }
        }
        return -1;
    }

    /** Leaving delete mode clears the marks. */
    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        for (ScenePickerItem item : mItems) {
            item.mChecked = false;
        }
        notifyDataSetChanged();
    }

    public void toggle(int position) {
        // position must be a valid row index, or ArrayList throws IndexOutOfBoundsException.
        mItems.get(position).mChecked = !mItems.get(position).mChecked;
        notifyDataSetChanged();
    }

    /**
     * Deletes the marked scenes and their previews.
     *
     * @return true when the current scene was among them, so another one must become current
     */
    public boolean onDelete() {
        int currentSceneId = ScenePicker.mSceneManager.getCurrentSceneId();
        ArrayList<ScenePickerItem> marked = new ArrayList<ScenePickerItem>();
        for (ScenePickerItem item : mItems) {
            if (item.mChecked) {
                marked.add(item);
            }
        }
        int[] sceneIds = new int[marked.size()];
        boolean currentDeleted = false;
        for (int i = 0; i < sceneIds.length; i++) {
            sceneIds[i] = marked.get(i).getId();
            // The OR keeps the flag once any marked id matches; with marked ids {3, 7} and current
            // 7 the result is true.
            currentDeleted |= sceneIds[i] == currentSceneId;
            // Scans the whole scene list for each marked id and deletes both orientation previews,
            // not only the one shown, so work grows as marked times scenes.
            for (Scene scene : ScenePicker.mSceneManager.getSceneList()) {
                if (scene.getId() != sceneIds[i]) {
                    continue;
                }
                if (scene.getPreviewPathPort() != null) {
                    FileHelper.DeleteFile(scene.getPreviewPathPort());
                }
                if (scene.getPreviewPathLand() != null) {
                    FileHelper.DeleteFile(scene.getPreviewPathLand());
                }
            }
        }
        Logger.d(LOG_TAG, "onDelete %d scenes, current deleted: %b", sceneIds.length, currentDeleted);
        // With nothing marked the manager is not called, the rows stay as they are and false is
        // returned.
        if (sceneIds.length > 0) {
            ScenePicker.mSceneManager.removeScenes(sceneIds);
            // ScenePickerItem does not override equals, so removeAll matches by identity, which
            // works because marked holds these same objects.
            mItems.removeAll(marked);
            notifyDataSetChanged();
        }
        return currentDeleted;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The scene id serves as the row id.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are safe to reuse because every widget below is set on each call, so
        // no earlier row's state carries over.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.scene_picker_item, parent, false);
        ScenePickerItem item = mItems.get(position);
        ImageView preview = (ImageView) view.findViewById(R.id.scene_preview);
        // Decodes the file on every bind with no caching; a null path, or a file BitmapFactory
        // cannot decode, leaves the image empty.
        preview.setImageBitmap(item.getPreviewPath() == null ? null : BitmapFactory.decodeFile(item.getPreviewPath()));
        ((TextView) view.findViewById(R.id.scene_name)).setText(item.getName());
        CheckBox check = (CheckBox) view.findViewById(R.id.scene_check);
        // GONE so the check box takes no space outside delete mode.
        check.setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);
        check.setChecked(item.mChecked);
        return view;
    }
}
