/*
 * Hosts a carousel of three personalization tabs. All three tabs open the same
 * ACTION_HOMEPERSONALIZE_MAIN action and differ only in their personalize_tab_id extra. On
 * creation it sets the group id, applies a skin-resolved window background and builds the tabs. If
 * the widget table query yields no cursor or no rows, it broadcasts a widget scan request. A
 * receiver registered in onCreate and unregistered in onDestroy finishes the activity on
 * ACTION_FINISH_PERSONALIZE, and the static launchHome starts the home screen that fits the
 * current UI mode.
 */
package com.htc.home.personalize;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.htc.home.personalize.fusionwidget.FxWigetProviderMetaData;
import com.htc.util.skin.HtcSkinUtil;
import com.htc.widget.CarouselActivity;
import com.htc.widget.CarouselHost;
import com.htc.widget.CarouselWidget;

import java.util.ArrayList;

public class PersonalizeCarousel extends CarouselActivity {
    /**
     * Same string as PersonalizeCarouselProvider.AUTHORITY; the constructor passes it to
     * CarouselActivity.
     */
    static final String AUTHORITY = "com.htc.home.personalize.PersonalizeCarouselProvider";
    static final String GID     = "com.htc.home.personalize";
    public static final String KEY_APPLY_SKIN = "key_apply_skin";
    public static final String EXTRA_APPLY_SKIN = "extra_apply_skin";
    public static final String EXTRA_SKIN_PACKAGE_NAME = "extra_skin_package_name";
    public static final String EXTRA_SKIN_APPLY_INTENT = "extra_skin_apply_intent";

    public static final String ACTION_FINISH_PERSONALIZE = "com.htc.home.personalize.ACTION_FINISH_AND_LAUNCH_HOME";

    private static final String TAG = "PersonalizeCarousel";
    private CarouselHost mPanelHost;
    private CarouselWidget mCarouselWidget;
    private boolean mIsOnPause = false;

    public PersonalizeCarousel() {
        super(AUTHORITY);
    }

    // This creates and puts some standard tabs in the carousel
    public void onCreate(Bundle bd) {
        
        setGId(GID);
        super.onCreate(bd);

        // Resolves the window background through the skin utility by resource name, with a fixed
        // resource id given as the second argument.
        int bkgRes = HtcSkinUtil.getDrawableResIdentifier(this, "common_app_bkg",
                34080439);
        getWindow().setBackgroundDrawableResource(bkgRes);
        // Created here because onPause and onDestroy call clear() on it without a null check.
        listUpdatedTabID = new ArrayList<Integer>();
        initTab();

        // Ask for a widget scan when no widgets are known yet
        Cursor cursor = getContentResolver().query(FxWigetProviderMetaData.FxWidgetTableMedata.CONTENT_URI, null, null,
                null, null);
        // A null cursor and an empty table both count as no known widgets, so either case sends
        // the scan broadcast; nothing here waits for the scan to finish.
        if (cursor == null || cursor.getCount() <= 0) {
            Intent scanIntent= new Intent("com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET");
            sendBroadcast(scanIntent);
        }
        // The cursor is closed whether or not the broadcast was sent.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH_PERSONALIZE);
        // Paired with unregisterReceiver in onDestroy, so the finish action only acts while this
        // instance is between the two calls.
        registerReceiver(mBroadcastReceiver, intentFilter);        
    }
    private void initTab() {
        mPanelHost = getCarouselHost();
        mCarouselWidget = getCarouselWidget();

        // The ids 2001, 2002 and 2003 in these three intents are the only difference between the
        // tabs' launch targets.
        Intent addToHomeIntent = new Intent("com.htc.personalize.ACTION_HOMEPERSONALIZE_MAIN");
        addToHomeIntent.putExtra("personalize_tab_id", 2001);
        mPanelHost.addTab("add_to_home", this, R.string.personalize_list_add_items_to_home, 34080805,
                        34080804, 34081460, addToHomeIntent, 101);

        Intent displayIntent = new Intent("com.htc.personalize.ACTION_HOMEPERSONALIZE_MAIN");
        displayIntent.putExtra("personalize_tab_id", 2002);
        mPanelHost.addTab("display", this, R.string.personalize_list_personalize_display, 34080867,
                34080866, 34081467, displayIntent, 101);

        Intent soundIntent = new Intent("com.htc.personalize.ACTION_HOMEPERSONALIZE_MAIN");
        soundIntent.putExtra("personalize_tab_id", 2003);
        mPanelHost.addTab("sound", this, R.string.personalize_list_personalize_sound, 34081502,
                        34081501, 34081489, soundIntent, 101);
    }
    
    /**
     * Does nothing until initTab has stored the widget; false uses GONE, so the widget also gives
     * up its layout space instead of only turning invisible.
     */
    public void setCarouselWidgetVisibility(boolean value) {
        if (mCarouselWidget != null)
            mCarouselWidget.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public ArrayList<Integer> listUpdatedTabID = null;

    /**
     * Picks the category from the UI mode: desk mode gives CATEGORY_DESK_DOCK, car mode gives
     * CATEGORY_CAR_DOCK, and any other mode gives CATEGORY_HOME. FLAG_ACTIVITY_NEW_TASK lets the
     * call work from a context that is not an activity.
     */
    public static void launchHome(Context context) {
        Log.d("Personalize", "launchHome()");
        UiModeManager uiModeMgr = (UiModeManager)context.getSystemService( Context.UI_MODE_SERVICE);
        String dockCategory;
        switch (uiModeMgr.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_DESK:
                dockCategory = Intent.CATEGORY_DESK_DOCK;
                break;
            case Configuration.UI_MODE_TYPE_CAR:
                dockCategory = Intent.CATEGORY_CAR_DOCK;
                break;
            default:
                dockCategory = Intent.CATEGORY_HOME;
        }

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(dockCategory);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Empties the list and removes the receiver before the base class tears the activity down.
        listUpdatedTabID.clear();
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        listUpdatedTabID.clear();
        super.onPause();
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { 
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction(); 
            // Any other action is ignored.
            if (ACTION_FINISH_PERSONALIZE.equals(action)) {
                Log.d("Personalize", "onReceive ACTION_FINISH_AND_LAUNCH_HOME");
                finish();
            }
        } 
    };      
}
