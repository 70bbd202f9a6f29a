/*
 * Adds an ActionBarHelper to the base activity. The helper is built in onCreate after the parent's
 * setup, exposed through the Getter interface, and sent each configuration change, so it is null
 * until onCreate has run.
 */
package com.htc.font.util.app;

import android.content.res.Configuration;
import android.os.Bundle;

import com.htc.font.util.widget.ActionBarHelper;

public class ActionBarActivity extends BaseActivity implements ActionBarHelper.Getter {
	protected ActionBarHelper mActionBarHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper = new ActionBarHelper(this);
	}

	@Override
	public ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mActionBarHelper.onConfigurationChanged(newConfig);
	}
}
