/* Stand-in for HTC's scene manager library (com.htc.htcSceneManager.scene.SceneManager): the launcher's customization module bundle, read from the customization_settings provider as the app's own PreSceneLoader does. */
package com.htc.htcSceneManager.scene;

import android.content.Context;
import android.os.Bundle;

import com.htc.home.personalize.SceneProvider.PreSceneLoader;

public class SceneManager {

    /** The launcher module of the device customization; empty when there is none. */
    public Bundle getModuleBundle(Context context) {
        return PreSceneLoader.getModuleBundle(context, PreSceneLoader.CUSTOMIZATION_URI_STRING_LAUNCHER);
    }
}
