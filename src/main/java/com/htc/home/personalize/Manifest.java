/*
 * Holds the custom permission names the app uses as string constants, grouped in a nested class
 * named permission so they read as Manifest.permission.X.
 */
package com.htc.home.personalize;

public final class Manifest {


    public final static class permission {

        public static final String UPDATE_SCENE = "com.htc.home.personalize.permission.UPDATE_SCENE";

        public static final String UPDATE_EXTRA_RESOURCE =
                "com.htc.home.personalize.permission.UPDATE_EXTRA_RESOURCE";

        public static final String READ_SCENES = "com.htc.home.personalize.permission.READ_SCENES";

        public static final String WRITE_SCENES = "com.htc.home.personalize.permission.WRITE_SCENES";

        /**
         * This is the only name here that uses the com.htc.launcher prefix rather than this
         * package's.
         */
        public static final String SETUP_HOME_LAYOUT = "com.htc.launcher.permission.SETUP_HOME_LAYOUT";

        public static final String LAUNCH_MAIN = "com.htc.home.personalize.permission.LAUNCH_MAIN";

        public static final String LAUNCH_PICKER = "com.htc.home.personalize.permission.LAUNCH_PICKER";

        public static final String UPDATE_SUMMARY = "com.htc.home.personalize.permission.UPDATE_SUMMARY";

        public static final String SCENE_SERVICE = "com.htc.home.personalize.permission.SCENE_SERVICE";

        public static final String DOCK_MODE_UI = "com.htc.home.personalize.permission.DOCK_MODE_UI";
    }
}
