/*
 * Connects an HtcConfigurationHelper (created with 0) to the activity lifecycle, calling its
 * create, resume, pause, destroy and configuration-change hooks from the matching callbacks.
 * Whenever a layout resource is set, it also tells a root overlap layout to inset the status bar.
 * Subclasses keep this wiring only if their overrides call super.
 */
package com.htc.font.util.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.font.util.R;
import com.htc.font.util.helper.Logger;
import com.htc.font.util.widget.HtcConfigurationHelper;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

public class BaseActivity extends Activity {
	private final static String LOG_TAG = BaseActivity.class.getSimpleName();
	private HtcConfigurationHelper mHtcConfigController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "onCreate");
		// The helper is created and told of the create before super.onCreate, so it runs ahead of
		// the framework's own creation work, and every later hook relies on this field being set
		// here.
		mHtcConfigController = new HtcConfigurationHelper(this, 0);
		mHtcConfigController.onActivityCreate();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Logger.d(LOG_TAG, "onResume");
		super.onResume();
		mHtcConfigController.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHtcConfigController.onActivityPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHtcConfigController.onActivityDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(LOG_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		mHtcConfigController.onActivityConfigurationChanged();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only a view with id root_container is touched, and layouts without one are left alone. A
		// root_container that is not an HtcOverlapLayout would throw ClassCastException on this
		// cast.
		HtcOverlapLayout layout = (HtcOverlapLayout) findViewById(R.id.root_container);
		if (layout != null) {
			layout.setInsetStatusBar(true);
		}
	}

	public void unregisterThemeObserver() {
		mHtcConfigController.unregisterThemeObserver();
	}
}
