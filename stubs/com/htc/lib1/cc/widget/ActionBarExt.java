/* Stand-in for HTC's com.htc.lib1.cc.widget.ActionBarExt (framework library not available here): wraps the activity's android.app.ActionBar and gives it an ActionBarContainer as custom view. */
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ActionBarExt {
    private final ActionBar mActionBar;
    private Drawable mBackground;

    public ActionBarExt(Window window, ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /** The action bar's ActionBarContainer, set as its custom view on first call; null without an action bar. */
    public ActionBarContainer getCustomContainer() {
        if (mActionBar == null) {
            return null;
        }
        View custom = mActionBar.getCustomView();
        if (custom instanceof ActionBarContainer) {
            return (ActionBarContainer) custom;
        }
        ActionBarContainer container = new ActionBarContainer(mActionBar.getThemedContext());
        mActionBar.setCustomView(container, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        return container;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mBackground = drawable;
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(drawable);
        }
    }

    /** A transparent bar shows what lies below; turning it off puts the last background back. */
    public void setTransparentEnabled(boolean enabled) {
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(enabled ? new ColorDrawable(Color.TRANSPARENT) : mBackground);
        }
    }
}
