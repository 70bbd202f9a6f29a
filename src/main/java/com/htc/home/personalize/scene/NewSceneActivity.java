package com.htc.home.personalize.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.htc.home.personalize.R;
import com.htc.home.personalize.SceneProvider.Scene;
import com.htc.home.personalize.SceneProvider.SceneManager;
import com.htc.home.personalize.util.Logger;

/**
 * Names a new scene, or renames one. A name that another scene already has is asked about first:
 * replacing deletes that scene.
 */
public class NewSceneActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = Logger.getLogTag(NewSceneActivity.class);

    static final String EXTRA_LAUNCH_MODE = "launch_mode";
    static final int MODE_NEW = 0;
    static final int MODE_RENAME = 1;

    EditText mEditText;
    int mLaunchMode;
    private int mSceneId;
    private SceneManager mSceneManager;

    /** The name a new scene gets when none is typed: the first free "Custom scene N". */
    public static String generateHint(Context context) {
        return SceneManager.generateDefaultSceneName(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_scene);
        mSceneManager = SceneManager.getInstance(this);
        mLaunchMode = getIntent().getIntExtra(EXTRA_LAUNCH_MODE, MODE_NEW);
        mSceneId = getIntent().getIntExtra(SceneDefines.EXTRA_DOWNLOAD_SCENE_ID, -1);
        mEditText = (EditText) findViewById(R.id.new_scene_name);
        findViewById(R.id.new_scene_ok).setOnClickListener(this);
        findViewById(R.id.new_scene_cancel).setOnClickListener(this);
        if (mLaunchMode == MODE_RENAME) {
            setTitle(R.string.scene_menu_rename);
            Scene scene = mSceneManager.getSceneById(mSceneId);
            if (scene != null) {
                String name = SceneManager.getSceneName(scene, this);
                mEditText.setText(name);
                mEditText.setHint(name);
            }
        } else {
            setTitle(R.string.scene_menu_new);
            mEditText.setHint(generateHint(this));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.new_scene_ok) {
            finish();
            return;
        }
        String name = getSceneName();
        int sameNameId = mSceneManager.findSceneByName(name);
        if (sameNameId != -1 && sameNameId != mSceneId) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.duplicate_scene_title)
                    .setMessage(getString(R.string.duplicate_scene_msg, name))
                    .setPositiveButton(R.string.duplicate_scene_replace, new DuplicateSceneReplaceListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel_label, new DuplicateSceneCancelListener(this))
                    .show();
        } else if (mLaunchMode == MODE_RENAME) {
            renameScene();
        } else {
            createNewScene();
        }
    }

    /** The typed name, or the hint when nothing is typed. */
    private String getSceneName() {
        String name = mEditText.getText().toString().trim();
        return name.isEmpty() && mEditText.getHint() != null ? mEditText.getHint().toString() : name;
    }

    /** Deletes another scene that has the name, for the name to go to this one. */
    private void replaceSameName(String name) {
        int sameNameId = mSceneManager.findSceneByName(name);
        if (sameNameId != -1 && sameNameId != mSceneId) {
            mSceneManager.removeScene(sameNameId);
        }
    }

    void createNewScene() {
        String name = getSceneName();
        replaceSameName(name);
        int sceneId = mSceneManager.createNewScene(name);
        Logger.d(LOG_TAG, "createNewScene %s: %d", name, sceneId);
        finishWithScene(sceneId);
    }

    /** The new name is shown as typed, not as a translated default name. */
    void renameScene() {
        String name = getSceneName();
        replaceSameName(name);
        Scene scene = mSceneManager.getSceneById(mSceneId);
        if (scene != null) {
            scene.setName(name);
            scene.setTranslateId(-1);
            mSceneManager.updateSceneToDB(getContentResolver(), scene, new Scene.SceneDbColumn[] {
                    Scene.SceneDbColumn.NAME, Scene.SceneDbColumn.TRANSLATE_ID
            });
        }
        Logger.d(LOG_TAG, "renameScene %d: %s", mSceneId, name);
        finishWithScene(mSceneId);
    }

    private void finishWithScene(int sceneId) {
        Intent result = new Intent();
        result.putExtra(SceneDefines.EXTRA_DOWNLOAD_SCENE_ID, sceneId);
        setResult(sceneId == -1 ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }
}
