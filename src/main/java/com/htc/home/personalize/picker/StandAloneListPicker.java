/*
 * Sets up the picker activity's window and content: a translucent status bar over the app
 * background drawable, and the list layout whose overlap layout is told to show the action bar and
 * inset the status bar. The fragment returned by getPickerListFragment is then added into the
 * layout's fragment container. setWindowBackground builds a theme-coloured background, which can
 * be layered under the app image.
 */
package com.htc.home.personalize.picker;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.WindowManager;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.Logger;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

public class StandAloneListPicker extends StandAlonePicker {

	private static final String LOG_TAG            = Logger.getLogTag(StandAloneListPicker.class);
	/**
	 * Layer index of the app image in the background built by setWindowBackground; the theme
	 * colour sits below it at index 0.
	 */
	private static final int    APP_BACKGROUND_INDEX = 1;

	private boolean mAutoApplyWindowBackground = true;

	@Override
	protected void setupWindowFeature() {

		int window_background_image = R.drawable.common_app_bkg;

		getWindow().setBackgroundDrawableResource(window_background_image);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setStatusBarBackground(getResources().getConfiguration().orientation);

		setContentView(R.layout.main_personalize_list_view);
		// The casts assume the view with id mycontent is an HtcOverlapLayout.
		View layout = findViewById (R.id.mycontent);
		((HtcOverlapLayout)layout).isActionBarVisible(true);
		((HtcOverlapLayout)layout).setInsetStatusBar(true);
	}

	@Override
	protected void setupContentFragment() {
		Fragment pickerListFragment = getPickerListFragment();
		getFragmentManager().beginTransaction().add(R.id.simple_fragment, pickerListFragment).commit();
	}

	private void setWindowBackground(boolean bStatusbarTranslucent) {

		int    themeColor     = HtcCommonUtil.getCommonThemeColor(this, R.styleable.ThemeColor_multiply_color);
		Drawable backLayer      = new ColorDrawable(themeColor);

		// With auto-apply off, only the theme colour fills the window.
		if (!mAutoApplyWindowBackground) {

			getWindow().setBackgroundDrawable(backLayer);

		} else {

			Drawable frontLayer     = getResources().getDrawable(R.drawable.common_app_bkg);

			Drawable[] layers      = new Drawable[2];
			layers[0]              = backLayer;
			layers[APP_BACKGROUND_INDEX] = frontLayer;


			LayerDrawable layerDrawable = new LayerDrawable(layers);
			// When the status bar is translucent, the app image is inset 75 pixels from the top,
			// which leaves the theme colour visible above it.
			layerDrawable.setLayerInset(APP_BACKGROUND_INDEX, 0, bStatusbarTranslucent ? 75 : 0, 0, 0);


			getWindow().setBackgroundDrawable(layerDrawable);
		}

	}

}
