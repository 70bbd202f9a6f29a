/*
 * Previews an image file as a full-screen wallpaper and applies it on request. onCreate reads the
 * file path from the intent and, on phones, shows a footer with an Apply button. Each creation or
 * configuration change starts a thread that decodes the image at display size and sets it,
 * centered, as the window's root background. Tapping the preview shows or hides the footer and
 * action bar together. Apply, from the footer or the menu, calls the wallpaper utility once and
 * closes with RESULT_OK on success.
 */
package com.htc.home.personalize;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.htc.home.personalize.app.HtcActionBarActivity;
import com.htc.home.personalize.util.BitmapUtils;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.home.personalize.util.StorageFullDialogUtil;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;

public class WallpaperPreview extends HtcActionBarActivity {
	/**
	 * Intent extra keys under which callers put the image path and its label.
	 */
	public static final String PREVIEW_FILE_PATH = "preview_file_path";
	public static final String PREVIEW_WALLPAPER_LABEL = "preview_wallpaper_label";

	public static boolean localLOGV = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final String LOG_TAG = Logger.getLogTag(WallpaperPreview.class);

	private ImageView mWidgetPreview;
	private String mFilePath;
	private String mWallpaperLabel;
	/**
	 * Set on the first apply attempt and never cleared, so a wallpaper is applied at most once per
	 * activity instance.
	 */
	private boolean mIsWallpaperSet;

	private HtcFooter mFooterBar = null;
	private HtcFooterButton footerButtonLeft = null;
	private HtcFooterButton footerButtonRight = null;

	public void setupHeaderFooter() {
		mFooterBar = (HtcFooter) this.findViewById(R.id.preview_footerbar);
		footerButtonLeft = (HtcFooterButton) this.findViewById(R.id.footerButtonLeft);
		footerButtonRight = (HtcFooterButton) this.findViewById(R.id.footerButtonRight);
	}

	private View.OnClickListener mWallpaperClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			toggleHeaderFooter();

		}
	};

	private View.OnClickListener mCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mApplyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Below the storage threshold, the low-storage dialog is shown instead of applying.
			if (StorageFullDialogUtil.isUnderStorageThreshold()) {
				StorageFullDialogUtil.showStorageLowDialog(WallpaperPreview.this, false);
			} else {
				selectWallpaper();
			}
		}
	};

	private void setupHeaderFooterVisibility() {
		if (SettingUtil.isTabletDevice()) {
			mFooterBar.setVisibility(View.GONE);
		} else {
			mFooterBar.setVisibility(View.VISIBLE);
		}
	}

	private void setupFooterButtonsActionInfo() {
		footerButtonRight.setText(R.string.apply);
		footerButtonRight.setOnClickListener(this.mApplyClick);
		footerButtonLeft.setText(R.string.va_cancel);
		footerButtonLeft.setOnClickListener(this.mCancelClick);
		// Only Apply is visible on the footer; Cancel is wired but hidden.
		footerButtonLeft.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before super.onCreate and setContentView. Phones get
		// an overlaid, fullscreen action bar so the preview fills the screen, while tablets get a
		// regular one.
		if (SettingUtil.isTabletDevice()) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} else {
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(icicle);

		setActionBarLooksLikeRosie(true);
		initHtcStyleActionBar();
		if (!SettingUtil.isTabletDevice()) {
			getActionBarExt().setTransparentEnabled(true);
		}

		setContentView(R.layout.main_wallpaper_preview);

		setupHeaderFooter();
		Intent intent = getIntent();
		mFilePath = intent.getStringExtra(PREVIEW_FILE_PATH);
		mWallpaperLabel = intent.getStringExtra(PREVIEW_WALLPAPER_LABEL);

		setupHeaderFooterVisibility();
		// Tablets skip the footer wiring. Their footer starts hidden, and applying goes through
		// the options menu.
		if (!SettingUtil.isTabletDevice()) {
			setupFooterButtonsActionInfo();
		}
		setupWidgetPreviewImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected int getAppTitleResourceId() {
		return R.string.wallpaper_preview;
	}

	@Override
	protected int getMenuResouceId() {
		return R.menu.preview_menu;
	}

	private void toggleHeaderFooter() {
		// The footer's current visibility decides the direction, and the action bar follows it.
		if (mFooterBar.getVisibility() == View.VISIBLE) {
			mFooterBar.setVisibility(View.GONE);
			getActionBar().hide();
		} else {
			mFooterBar.setVisibility(View.VISIBLE);
			getActionBar().show();
		}
	}

	private void selectWallpaper() {
		if (!mIsWallpaperSet) {
			// To prevent duplicated set wallpaper.
			mIsWallpaperSet = true;
			// Only a result of 1 closes the activity; any other result leaves it open.
			int applyResult = Utilities.applyWallpaper(this, mFilePath);
			if (applyResult == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Runs on a worker thread. The image is decoded through regionDecodeFile with the display
	 * size, then inset by half the size difference on each side, which centers it and clips any
	 * overflow. For example, a 1440-wide image on a 1080-wide display gives insets of -180. An odd
	 * difference loses one pixel to integer division.
	 */
	private void initialPreviewImage() {
		final WindowManager manager = getWindowManager();
		final Display display = manager.getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);

		final Bitmap bitmapWallpaper = BitmapUtils.regionDecodeFile(mFilePath, displaySize.x, displaySize.y);
		final Drawable drawableWallpaper = bitmapWallpaper != null ? new BitmapDrawable(getResources(), bitmapWallpaper) : null;

		if (drawableWallpaper != null) {
			Logger.v(LOG_TAG, "Wallpaper size: " + drawableWallpaper.getIntrinsicWidth() + ", " + drawableWallpaper.getIntrinsicHeight());
			Logger.v(LOG_TAG, "Display size: " + displaySize.x + ", " + displaySize.y);
			int diff_DisplaySize_Wallpaper_Width = displaySize.x - drawableWallpaper.getIntrinsicWidth();
			int diff_DisplaySize_Wallpaper_Height = displaySize.y - drawableWallpaper.getIntrinsicHeight();
			final LayerDrawable drawableRoot = new LayerDrawable(new Drawable[] { drawableWallpaper });
			drawableRoot.setLayerInset(0, diff_DisplaySize_Wallpaper_Width / 2,
					diff_DisplaySize_Wallpaper_Height / 2, diff_DisplaySize_Wallpaper_Width / 2, diff_DisplaySize_Wallpaper_Height / 2);
			Logger.v(LOG_TAG, "Result drawable size: " + drawableRoot.getIntrinsicWidth() + ", " + drawableRoot.getIntrinsicHeight());
			// The background is set on the UI thread because views may only be touched there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View viewRoot = mWidgetPreview.getRootView();
					viewRoot.setBackground(drawableRoot);
				}
			});
		} else {
			Logger.e(LOG_TAG, "It fails to new wallpaper(" + drawableWallpaper + ")");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (SettingUtil.isTabletDevice()) {
			MenuItem item = menu.findItem(R.id.menu_settings);
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Applying from the menu skips the storage check that the footer button makes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int nId = item.getItemId();
		switch (nId) {
		case R.id.menu_apply:
			selectWallpaper();
			break;
		default:
			Logger.w(LOG_TAG, "Uknown menu item id...");
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		// Each configuration change decodes again on a new thread, so the insets match the new
		// display size.
		doPostDrawWidgetPreview();
	}

	private void setupWidgetPreviewImage() {
		doPostDrawWidgetPreview();
		if (mWidgetPreview != null) {
			mWidgetPreview.setOnClickListener(mWallpaperClickListener);
		} else {
			Logger.w(LOG_TAG, "mWidgetPreview is null!");
		}
	}

	private void doPostDrawWidgetPreview() {
		// The view is looked up lazily on the first call and reused on later ones.
		if (mWidgetPreview == null) {
			Logger.d(LOG_TAG, "mWidgetPreview == null");
			mWidgetPreview = (ImageView) this.findViewById(R.id.widget_preview);
		}

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						initialPreviewImage();
					} else {
						initialPreviewImage();
					}
				} catch (OutOfMemoryError ex) {
					Logger.e(LOG_TAG, "OutOfMemoryErrorr while in LiveWallpaperPreview.onCreate()", ex);
					ex.printStackTrace();
					System.gc();
					finish();
				}
			}
		});
		thread.start();
	}
}
