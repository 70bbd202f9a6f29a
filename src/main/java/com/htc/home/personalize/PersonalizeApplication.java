package com.htc.home.personalize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.htc.home.personalize.util.Logger;
import com.htc.lib0.HDKLib0Util;

/**
 * On a device that is neither the maker's nor an ODM's, every screen is replaced by
 * ForbiddenActivity's dialog.
 */
public class PersonalizeApplication extends Application {
    private static final String LOG_TAG = Logger.getLogTag(PersonalizeApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();
        if (!HDKLib0Util.isHTCDevice() && !HDKLib0Util.isODMDevice(this)) {
            Logger.w(LOG_TAG, "unauthorized device");
            registerActivityLifecycleCallbacks(new ForbiddenActivity.ForbiddenActivityLifecycleCallbacks());
        }
    }

    /**
     * Lifecycle callbacks that do nothing; subclasses override what they need.
     */
    public static class ActivityLifecycleCallbackAdapter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
