/*
 * Hosts one full-screen picker fragment whose kind is chosen from the launching intent. onCreate
 * first runs initByIntent, which turns the action, the component, this activity's meta-data and
 * the extras into mPickerResourceType and a set of launch flags. Only after that does it call the
 * base onCreate, set window features and set up the action bar. When the launch came from LSW or
 * LSCW the activity finishes straight away. setupContentFragment puts a PickerListFragment or a
 * grid or panel picker fragment into android.R.id.content, with the parsed flags in its arguments,
 * and the menu, back-key and up-button handlers look the fragment up by that id and give it the
 * first chance to act.
 */
package com.htc.home.personalize.picker;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.htc.home.personalize.R;
import com.htc.home.personalize.app.HtcActionBarActivity;
import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.picker.widget.PickerResourceType;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SettingUtil;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class StandAlonePicker extends HtcActionBarActivity {
	
	private static final String LOG_TAG = Logger.getLogTag(StandAlonePicker.class);

    /**
     * Extra names and expected values read from the launching intent, followed by the keys under
     * which getFragment and getPickerConfigBundle pass the parsed results on to the fragment.
     */
    private static String EXTRA_CALL_FROM = "EXTRA_CALL_FROM";
    private static String EXTRA_LAUNCH_FROM = "launch_from";
	private static String VALUE_LSW = "LSW";
	private static String VALUE_LSCW = "LSCW";
    private static String VALUE_DOCKMODE = "dock_mode";
    private static String VALUE_MESSAGEMODE = "message_mode";
    private static String VALUE_FRAGMENT = "fragment";
    private static String VALUE_PERSONALIZE = "personalize";
    private static String KEY_LAUNCH_FROM_PERSONALIZE = "KEY_LAUNCH_FROM_PERSONALIZE";
    private static String KEY_STANDALONE_CALL_BY_FRAGMENT = "KEY_STANDALONE_CALL_BY_FRAGMENT";
    private static String KEY_LSW = "KEY_LSW";
    private static String KEY_LSCW = "KEY_LSCW";
    private static String KEY_PICKER_CONFIG = "KEY_PICKER_CONFIG";
    private static String KEY_PICKER_TITLE = "KEY_PICKER_TITLE";
    private static String KEY_WALLPAPER_SOURCE = "KEY_WALLPAPER_SOURCE";

    /**
     * Launch mode codes stored under KEY_LAUNCHMODE in the fragment arguments;
     * parsePickerLaunchMode maps the EXTRA_CALL_FROM value to one of them.
     */
    public static String KEY_LAUNCHMODE = "KEY_LAUNCHMODE";
	public static int LAUNCHMODE_NORMAL     = 0;
	public static int LAUNCHMODE_DOCKMODE   = 1;
	public static int LAUNCHMODE_MESSAGE    = 2;

	/**
	 * Fully qualified class name compared with the launching component in initByComponentName, so
	 * an ACTION_MAIN launch through that component selects the home screen style picker.
	 */
	private static final String ACTIVITY_NAME_HOME_SCREEN_STYLE_PICKER = "com.htc.home.personalize.picker.HomeScreenStylePicker";

    /**
     * Starts as the default type; initByIntent replaces it, and if it is still the default
     * afterwards the activity finishes.
     */
    private PickerResourceType mPickerResourceType = PickerResourceType.getDefault();

    /**
     * Static, so it is shared by every instance and each initByIntent overwrites it with the mode
     * of the latest launch.
     */
    private static int m_nPickerLaunchMode = LAUNCHMODE_NORMAL;
    /**
     * Flags parsed from the intent extras in initByIntent and copied into the fragment arguments
     * by getFragment.
     */
    private boolean m_bIsFromFrgment = false;
    private boolean m_bIsFromLSW = false;
    private boolean m_bIsFromLSCW = false;
    private boolean m_bIsCalledAfterFOTA = false;
    private boolean m_bIsFromPersonalize = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG, "StandAlonePicker onCreate");

        // initByIntent runs before super.onCreate so the resource type and flags are already set
        // when the base class's creation code runs.
        Intent intent = getIntent();
        initByIntent(intent);

        super.onCreate(savedInstanceState);

        setupWindowFeature();

        initHtcStyleActionBar();

        // The LSW and LSCW check comes after the base setup, so the window and action bar are
        // still initialised before the activity closes.
        if (isToIgnoreLaunch()) {
            finish();
            return;
        }

    }

    /**
     * Requests the action bar feature (overlay on phones), sets the app background
     * and a translucent status bar.
     */
    protected void setupWindowFeature() {
        // Tablets get a regular action bar; phones get an overlay bar, so the content extends
        // beneath the bar.
        if (SettingUtil.isTabletDevice()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        }
        else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.common_app_bkg);
        // The translucent status flag lets the window draw behind the status bar; the current
        // orientation is then passed to setStatusBarBackground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setStatusBarBackground(getResources().getConfiguration().orientation);


    }

    /**
     * Index of the app background layer in the two-layer drawable built below; layer 0 holds the
     * theme color.
     */
    private static final int APP_BACKGROUND_INDEX = 1;
    /**
     * When true the window gets the layered background, when false only the flat theme color.
     */
    private boolean mAutoApplyWindowBackground = true;
    /**
     * Builds the window background from the theme multiply color. In layered mode the app
     * background sits on top of the color, and with insetStatusBar its top edge is pushed down by
     * 75, leaving a band of plain theme color at the top; with insetStatusBar false the app
     * background covers the whole window.
     */
    private void setWindowBackground(boolean insetStatusBar) {

        int themeColor = HtcCommonUtil.getCommonThemeColor(this, R.styleable.ThemeColor_multiply_color);
        ColorDrawable themeColorDrawable = new ColorDrawable(themeColor);
            if (!mAutoApplyWindowBackground) {
                getWindow().setBackgroundDrawable(themeColorDrawable);
            } else {
                Drawable  backgroundOnForegroundLayer = getResources().getDrawable(R.drawable.common_app_bkg);

                Drawable[] layers = new Drawable[2];
                layers[0] = themeColorDrawable; // main Color
                layers[APP_BACKGROUND_INDEX] = backgroundOnForegroundLayer;
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                // shift the app background below the status bar when requested
                layerDrawable.setLayerInset( APP_BACKGROUND_INDEX, 0, insetStatusBar ? 75 : 0 , 0, 0);

            getWindow().setBackgroundDrawable(layerDrawable);
            }

    }

    /**
     * check if the launch should be ignored (when launched from LSW or LSCW)
     */
    private boolean isToIgnoreLaunch() {
        // Both sources give the same result; the branches differ only in the log message.
        boolean bIsIgnoreLaunch = false;

        if ( m_bIsFromLSW ) {
            Logger.d(LOG_TAG, "ignore launch because LSW");
            bIsIgnoreLaunch = true;
        } else if ( m_bIsFromLSCW) {
            Logger.d(LOG_TAG, "ignore launch because LSCW");
            bIsIgnoreLaunch = true;
        }
        return bIsIgnoreLaunch;
    }

    @Override
    protected void setupContentFragment() {
        Fragment fragment;
        // Default-launcher pickers use a list fragment and every other type goes through
        // getFragment. The fragment is added, not replaced, into android.R.id.content, the id that
        // the menu and key handlers look up.
        if (mPickerResourceType.isForDefaultLauncher()) {
            fragment = getPickerListFragment();
        } else {
            fragment = getFragment();
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG, "StandAlonePicker onCreateOptionsMenu");
        // The activity passes its own menu and inflater to the content fragment directly, then
        // lets the base class add its items.
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's return value is ignored; the base handler's result decides what is
        // reported.
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected int getAppTitleResourceId() {
		return R.string.menu_personalize;
	}

	/**
	 * Maps EXTRA_CALL_FROM to a launch mode: "dock_mode" gives 1, "message_mode" gives 2, and a
	 * missing extra or any other value, including "fragment", gives 0.
	 */
	private static int parsePickerLaunchMode(Intent intent) {
		int nLaunchMode = LAUNCHMODE_NORMAL;
		if (intent.hasExtra(EXTRA_CALL_FROM)) {
			if (intent.getStringExtra(EXTRA_CALL_FROM).equals(VALUE_DOCKMODE)) {
				nLaunchMode = LAUNCHMODE_DOCKMODE;
			} else if (intent.getStringExtra(EXTRA_CALL_FROM).equals(VALUE_MESSAGEMODE)) {
				nLaunchMode = LAUNCHMODE_MESSAGE;
			}
		}
		Logger.d(LOG_TAG, "PickerLaunchMode: " + nLaunchMode);
		return nLaunchMode;
	}
	
    /**
     * True only when EXTRA_CALL_FROM is "fragment"; the same extra also feeds
     * parsePickerLaunchMode, so a fragment caller always runs in LAUNCHMODE_NORMAL.
     */
    public static boolean isCallFromFragment(Intent intent) {
        boolean bFromFragment = false;
        if (intent.hasExtra(EXTRA_CALL_FROM) &&
                intent.getStringExtra(EXTRA_CALL_FROM).equals(VALUE_FRAGMENT)) {
            bFromFragment = true;
        }
        return bFromFragment;
    }


    /**
     * The LSW, LSCW and personalize checks all read the one launch_from extra, so at most one of
     * them can be true for a given intent.
     */
    public static boolean isLaunchFromLSW(Intent intent) {
        boolean bFromLSW = false;
        if (intent.hasExtra(EXTRA_LAUNCH_FROM) &&
                intent.getStringExtra(EXTRA_LAUNCH_FROM).equals(VALUE_LSW)) {
            bFromLSW = true;
        }
        return bFromLSW;
    }

    public static boolean isLaunchFromLSCW(Intent intent) {
        boolean bFromLSW = false;
        if (intent.hasExtra(EXTRA_LAUNCH_FROM) &&
                intent.getStringExtra(EXTRA_LAUNCH_FROM).equals(VALUE_LSCW)) {
            bFromLSW = true;
        }
        return bFromLSW;
    }

    /**
     * Reads a boolean extra; a missing extra gives false.
     */
    private static boolean isCalledAfterFOTA(Intent intent) {
        boolean bCalledAfterFOTA = false;
        if (intent.hasExtra("EXTRA_CALLED_AFTER_FOTA")) {
            bCalledAfterFOTA = intent.getBooleanExtra(
                    "EXTRA_CALLED_AFTER_FOTA", false);
        }
        return bCalledAfterFOTA;
    }


    public static boolean isLaunchFromPersonalize(Intent intent) {
        boolean bFromLSW = false;
        if (intent.hasExtra(EXTRA_LAUNCH_FROM) &&
                intent.getStringExtra(EXTRA_LAUNCH_FROM).equals(VALUE_PERSONALIZE)) {
            bFromLSW = true;
        }
        return bFromLSW;
    }


    /**
     * The checks run in order and each match overwrites mPickerResourceType, so a later test wins.
     * ACTION_SET_WALLPAPER defers to this activity's manifest meta-data and ACTION_MAIN to the
     * component's class name; if nothing matches, the type stays default and
     * AssertDefaultPickerResourceType finishes the activity.
     */
    private void initByIntent(Intent intent) {
        String action = intent.getAction();
        ComponentName component = intent.getComponent();
        Logger.v(LOG_TAG, "action: " + action + ", ComponentName: " + component);
		m_nPickerLaunchMode = parsePickerLaunchMode(intent);
        m_bIsFromLSW = isLaunchFromLSW(intent);
        m_bIsFromLSCW = isLaunchFromLSCW(intent);
        m_bIsFromFrgment = isCallFromFragment(intent);
        m_bIsCalledAfterFOTA = isCalledAfterFOTA(intent);
        m_bIsFromPersonalize = isLaunchFromPersonalize(intent);

        if("com.htc.intent.ACTION_PERSONALIZE_SCENE".equals(action)) {
            mPickerResourceType = PickerResourceType.getScene();
        }
        if("com.htc.intent.ACTION_PERSONALIZE_WALLPAPER".equals(action)) {
            mPickerResourceType = PickerResourceType.getWallpaper();
        }

        if (PickerIntentFactory.IsActionToLaunchLiveWallpaperPicker(action)) {
            mPickerResourceType = PickerResourceType.getLiveWallpaper();
        }

        if (PickerIntentFactory.IsActionToLauncherHomeScreenStylePicker(action)) {
            mPickerResourceType = PickerResourceType.getHomeScreenStyle();
        }

        if (PickerIntentFactory.IsActionToLauncherHomeScreenStylePicker(action)) {
            mPickerResourceType = PickerResourceType.getHomeScreenStyle();
        }

        if (PickerIntentFactory.IsActionToLauncherThemePicker(action)) {
            mPickerResourceType = PickerResourceType.getTheme();
        }

        if (PickerIntentFactory.IsActionToLaunchDefaultLauncherPicker(action)) {
            mPickerResourceType = PickerResourceType.getDefaultLauncher();
        }

        if(Intent.ACTION_SET_WALLPAPER.equals(action)) {
            initByActivityMetaData();
        }

        if (Intent.ACTION_MAIN.equals(action)) {
            initByComponentName(intent);
        }
        Logger.v(LOG_TAG, "action: " + action + ", mResourceType: " + mPickerResourceType.getTypeName());

        AssertDefaultPickerResourceType();
    }

    /**
     * finish() only marks the activity to close and the caller keeps running, so onCreate still
     * goes through the base setup after this.
     */
    private void AssertDefaultPickerResourceType() {
        if (mPickerResourceType.isDefaultResourceType()) {
            Logger.w(LOG_TAG, "Default resource type...");
            finish();
        }
    }

    /**
     * Looks up this activity's own meta-data entry named by R.string.picker_type. A value equal to
     * the wallpaper or live-wallpaper type string sets that type; missing meta-data, a missing
     * entry, any other value or a failed lookup leave the type unchanged.
     */
    private void initByActivityMetaData() {
        String pickerType = null;
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String tagPickerType = getString(R.string.picker_type);
            Bundle metaData = activityInfo.metaData;
            if (metaData != null) {
                pickerType = metaData.getString(tagPickerType);
            } else {
                Logger.w(LOG_TAG, "no meta data.");
            }
            if (pickerType != null) {
                if (pickerType.equals(getString(R.string.picker_type_wallpaper))) {
                    mPickerResourceType = PickerResourceType.getWallpaper();
                } else if (pickerType.equals(getString(R.string.picker_type_live_wallpaper))) {
                    mPickerResourceType = PickerResourceType.getLiveWallpaper();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the type only when the action is ACTION_MAIN and the component class is the home
     * screen style picker; otherwise it logs or does nothing and keeps the type set earlier.
     */
    private void initByComponentName(Intent intent) {
        if (intent == null) {
            Logger.w(LOG_TAG, "Null intent to initByComponentName.");
        } else {
            String strAction = intent.getAction();
            if (!Intent.ACTION_MAIN.equals(strAction)) {
                Logger.w(LOG_TAG, "Not called by ACTION_MAIN. Shouldn't init by component name.");
            } else {
                ComponentName component = intent.getComponent();

                Logger.d(LOG_TAG, "initByComponentName component: " + component);
                // check component to determine picker resource type
                if (ACTIVITY_NAME_HOME_SCREEN_STYLE_PICKER.equals(component.getClassName())) {
                    mPickerResourceType = PickerResourceType.getHomeScreenStyle();
                }
            }
        }
    }

    /**
     * Uses a grid fragment by default and a panel fragment for home screen style. Each handled
     * type gets its base arguments from LocalPickerFragment, then the launch mode, the parsed
     * flags, the picker config and a FullScreen launch mode string are added. A type that matches
     * none of these branches gets a grid fragment with no arguments.
     */
    protected PickerFragment getFragment() {
        PickerFragment fragment = new GridPickerFragment();
        Bundle argument = null;
        if(mPickerResourceType.isForScene()) {
            argument = LocalPickerFragment.getArgumentsForScene();
        } else if(mPickerResourceType.isForWallpaper()) {
            argument = LocalPickerFragment.getArgumentsForWallpaper();
        } else if(mPickerResourceType.isForLiveWallpaper()) {
            argument = LocalPickerFragment.getArgumentsForLiveWallpaper();
        } else if(mPickerResourceType.isForHomeScreenStyle()) {
            fragment = new PanelPickerFragment();
            argument = LocalPickerFragment.getArgumentsForHomeScreenStyle();
        } else if(mPickerResourceType.isForTheme()) {
            argument = LocalPickerFragment.getArgumentsForTheme();
		}
        if (argument != null) {
            argument.putInt(StandAlonePicker.KEY_LAUNCHMODE, m_nPickerLaunchMode);
            argument.putBoolean(KEY_STANDALONE_CALL_BY_FRAGMENT, m_bIsFromFrgment);
            argument.putBoolean(KEY_LSW, m_bIsFromLSW);
            argument.putBoolean(KEY_LSCW, m_bIsFromLSCW);
            argument.putBoolean("KEY_CALLED_AFTER_FOTA", m_bIsCalledAfterFOTA);
            argument.putBoolean(KEY_LAUNCH_FROM_PERSONALIZE, m_bIsFromPersonalize); 
            Bundle bundlePickerConfig = getPickerConfigBundle();
            if (bundlePickerConfig != null) {
                argument.putBundle(KEY_PICKER_CONFIG, bundlePickerConfig);
            }
            // Tells the fragment it fills the whole activity, passing the enum constant's name as
            // a string.
            argument.putString("launch_mode", PickerFragment.eLaunchMode.FullScreen.toString());
            fragment.setArguments(argument);
        }
        return fragment;
    }

    protected PickerListFragment getPickerListFragment() {
        return new PickerListFragment();
    }

    /**
     * Copies KEY_PICKER_TITLE from the intent, storing it even when the extra is absent (as null),
     * and copies KEY_WALLPAPER_SOURCE only when it is present. Always returns a new bundle.
     */
    public Bundle getPickerConfigBundle() {
        Intent intent = this.getIntent();
        Bundle bundlePickerConfig = new Bundle();
        String title = intent.getStringExtra(KEY_PICKER_TITLE);
        bundlePickerConfig.putString(KEY_PICKER_TITLE, title);
        String wallpaper_source = intent.getStringExtra(KEY_WALLPAPER_SOURCE);
        if (wallpaper_source != null) {
            bundlePickerConfig.putString(KEY_WALLPAPER_SOURCE, wallpaper_source);
        }
        return bundlePickerConfig;
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event)
    {
        Logger.d(LOG_TAG, "StandAlonePicker.onKeyUp: " + keyCode );

        boolean bFragmentHandled = false;

        // Only the back key is offered to the fragment. If a PickerFragment returns true from
        // onBackPressed, the base handler is skipped and true is returned; other keys, or an
        // unhandled back, go to super.onKeyUp.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);

            if ( fragment != null) {
                if ( fragment instanceof PickerFragment ) {
                    PickerFragment pickerFragment = (PickerFragment)fragment;
                    bFragmentHandled = pickerFragment.onBackPressed();
                }
            }
        }
        if ( !bFragmentHandled ) {
            bFragmentHandled = super.onKeyUp(keyCode, event);
        }
        return bFragmentHandled;
    }

    @Override
    protected void onActionBarBackUpClicked()
    {
        Logger.d(LOG_TAG, "StandAlonePicker.onActionBarBackUpClicked" );

        boolean bFragmentHandled = false;

        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if ( fragment != null) {
            if ( fragment instanceof PickerFragment ) {
                PickerFragment pickerFragment = (PickerFragment)fragment;
                bFragmentHandled = pickerFragment.onBackPressed();
            }
        }

        if (!bFragmentHandled) {
            super.onActionBarBackUpClicked();
        }
    }
}
