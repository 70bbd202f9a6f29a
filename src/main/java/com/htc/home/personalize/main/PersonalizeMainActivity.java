/*
 * Hosts the personalization list under a custom action bar, or only a blocking dialog when the
 * stored dock_type preference is 0 and the UI mode is desk. In the allowed case onCreate makes the
 * status bar translucent and lays out an overlap container, and setupContentFragment adds a
 * PersonalizeListFragment with the phone data source. The same dock check runs again on a new
 * intent. The options menu holds a help entry only when the guide activity resolves, and selecting
 * that entry launches it.
 */
package com.htc.home.personalize.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.home.personalize.R;
import com.htc.home.personalize.app.HtcActionBarActivity;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.UIModeUtil;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeMainActivity extends HtcActionBarActivity {

	private static final String LOG_TAG = Logger.getLogTag(PersonalizeMainActivity.class);
	
	/**
	 * Index of the app-background layer in the layer array built by setWindowBackground; only that
	 * layer is inset.
	 */
	private static final int APP_BACKGROUND_INDEX = 1;
	/**
	 * When true, setWindowBackground layers the app background over the theme color; when false,
	 * it uses the plain theme color.
	 */
	private boolean mAutoApplyWindowBackground = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		initHtcStyleActionBar();
		{			
			int backgroundResId = R.drawable.common_app_bkg;
			getWindow().setBackgroundDrawableResource(backgroundResId);
            // A missing preference reads as -1, so only a stored 0 combined with desk UI mode
            // blocks the screen.
            int dockTypeValue = getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getInt("dock_type", -1);
            if (dockTypeValue == 0 && UIModeUtil.isUIModeTypeDesk(this)) {
                showCanNotLaunchHomePersonalizeDialog(this);
            } else {
    			// The translucent status bar lets the window draw beneath it; the overlap layout
    			// is then told to inset for the status bar and the visible action bar so the list
    			// is not covered.
    			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    			setStatusBarBackground(getResources().getConfiguration().orientation);    		
    			setContentView(R.layout.main_personalize_list_view);
    			
    			View v = findViewById(R.id.mycontent);
    			// The cast assumes the view with id mycontent in this layout is an
    			// HtcOverlapLayout.
    			HtcOverlapLayout hol = (HtcOverlapLayout)v;	    			
    			hol.isActionBarVisible(true);
    			hol.setInsetStatusBar(true);
            }
		}
	}	
	
	private void setWindowBackground(boolean insetStatusBar) {
		int commonThemeColor = HtcCommonUtil.getCommonThemeColor(this, R.styleable.ThemeColor_multiply_color);
		ColorDrawable windowBackground = new ColorDrawable(commonThemeColor);
		
	    if (!mAutoApplyWindowBackground) {
	        getWindow().setBackgroundDrawable(windowBackground);
	    } else {
	        // Theme color behind, app background drawable on top
	        Drawable appBackground = getResources().getDrawable(R.drawable.common_app_bkg);
	        Drawable layers[] = {windowBackground, appBackground};
	        LayerDrawable layerDrawable = new LayerDrawable(layers);
	        int left = 0;
	        // Example: with insetStatusBar true, only the app-background layer is pushed down 75
	        // pixels, so the theme color shows in that top band; with false, both layers cover the
	        // whole window.
	        int top = insetStatusBar ? 75 : 0;
	        int right = 0;
	        int bottom = 0;
	        layerDrawable.setLayerInset(APP_BACKGROUND_INDEX, left, top, right, bottom);
	        getWindow().setBackgroundDrawable(layerDrawable);
	    }
	}

	@Override
	protected void setupContentFragment() {
		// In desk dock mode onCreate sets no content view, so there is no container for the list.
		if (getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getInt("dock_type", -1) == 0
				&& UIModeUtil.isUIModeTypeDesk(this)) {
			return;
		}
		// The phone data source makes the fragment show the getDescriptionsForPhone list, which
		// goes into the simple_fragment container.
		Bundle bundle = PersonalizeListFragment.getArgumentsForDisplayOnPhone();
		PersonalizeListFragment fragment = new PersonalizeListFragment();
		fragment.setArguments(bundle);
		
		getFragmentManager().beginTransaction().add(R.id.simple_fragment, fragment).commit();
	}
	
	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG, "onDestroy");
		super.onDestroy();		
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
	protected int getAppTitleResourceId() {
		return R.string.menu_personalize;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The help menu is inflated only when the guide activity resolves; the check runs each
        // time the menu is created.
        if(isHelpAvailable())
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	  @Override
	  public boolean onMenuItemSelected (int featureId, MenuItem item) {
              // The help item launches the guide, and the selection is still passed to the
              // superclass.
              if (item.getItemId() == R.id.action_tips_help)
	      {
	            launchShowMe();
	      }
	      return super.onMenuItemSelected(featureId, item);
	  }
	  
    @Override  
    protected void onNewIntent(Intent intent)  
    {  
        // The dock check runs again because a new intent can arrive at this existing instance
        // while the blocking conditions hold.
        int dockTypeValue = getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getInt("dock_type", -1);
        if (dockTypeValue == 0 && UIModeUtil.isUIModeTypeDesk(this)) {
            showCanNotLaunchHomePersonalizeDialog(this);
        }
        super.onNewIntent(intent);  
    } 
      
    /**
     * Static so the list fragment can call it too; OK finishes the given activity, and a touch
     * outside the dialog does not cancel it.
     */
    public static void showCanNotLaunchHomePersonalizeDialog(final Activity activity){
       HtcAlertDialog.Builder builder =
           new HtcAlertDialog.Builder(activity);
       builder.setTitle(R.string.app_name);
       builder.setMessage(R.string.text_can_not_launch_homepersonalize_message);
       builder.setPositiveButton(
           R.string.dialog_button_ok_label ,
           new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   activity.finish();
               }
           }
           );
       HtcAlertDialog dialog = builder.create();
       dialog.setCanceledOnTouchOutside(false);
       dialog.show();
    }
    
    /**
     * Shared by isHelpAvailable and launchShowMe, so the intent that is probed is the same one
     * that is launched.
     */
    private static final String GUIDE_PACKAGE_NAME = "com.htc.guide";
    private static final String GUIDE_CLASS_NAME = "com.htc.showme.ui.Search";
    private static final String GUIDE_EXTRA = "personalizing";
      
    private boolean isHelpAvailable()
	{
	    
	        boolean available = false; 
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setComponent(new ComponentName(GUIDE_PACKAGE_NAME,GUIDE_CLASS_NAME));
		intent.putExtra(Intent.EXTRA_SUBJECT, GUIDE_EXTRA);
		// A non-empty result means at least one activity resolves the explicit guide component.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if (list.size() > 0) {
			available = true;
			Logger.d(LOG_TAG, "Tips & Help application exists.");
		} else {
			available = false;
			Logger.d(LOG_TAG, "Tips & Help application does not exist.");
		}
		return available;
    }
    
	private void launchShowMe()
	{
		// Reached only from the help menu item, which exists only when isHelpAvailable found the
		// guide activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(GUIDE_PACKAGE_NAME,GUIDE_CLASS_NAME));
		intent.putExtra(Intent.EXTRA_SUBJECT, GUIDE_EXTRA);
		startActivity(intent);
	}
	
	private class MenuDropDownAdapter extends BaseAdapter 
    {
        /**
         * Parallel lists: index i holds a row's text resource in m_item and its id in m_itemId, so
         * addItem must append to both.
         */
        private ArrayList<Integer> m_item;
        private ArrayList<Integer> m_itemId;
        private Context m_context;
        public MenuDropDownAdapter(Context context) 
        {
            m_context = context;
            m_item = new ArrayList<Integer>();      
            m_itemId = new ArrayList<Integer>(); 
        }
        
        public void addItem(int menuDropDownitem, int nContentId) 
        {
     
            m_item.add(menuDropDownitem);       
            m_itemId.add(nContentId); 
            
        }
      
        public int getCount() 
        {
            return m_item.size();
        }

        public Integer getItem(int nPosition) 
        {    
            return m_item.get(nPosition);    
        }

     
        public long getItemId(int nPosition) 
        {   
           
            // The stored Integer id is widened to the long that the adapter contract returns.
            return  m_itemId.get(nPosition);
        }
      
        public View getView(int nPosition, View convertView, ViewGroup parent) 
        {   
            if ( null == convertView ) {
                HtcListItem listItem = new HtcListItem (m_context); 
                final HtcListItem2LineText textview = new HtcListItem2LineText(m_context, 1);                 
                textview.setPrimaryText(getItem(nPosition).intValue());
                textview.setSecondaryTextVisibility(View.GONE);
                listItem.addView(textview);
                convertView = listItem; 
            }

            return convertView;
        }    
    }    	
}
