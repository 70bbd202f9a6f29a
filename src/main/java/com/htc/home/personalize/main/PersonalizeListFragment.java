/*
 * Shows a list of personalization entries, and which entries appear depends on a data-source
 * string that the static factory methods put in the fragment's arguments. onCreate builds an empty
 * adapter and a PersonalizeSummaryManager whose listener does the reloading: onLoadPersonalizeItem
 * builds the new item list, onPersonalizeItemUpdated hands it to the adapter and then asks for a
 * summary refresh, and the summary callbacks refresh and redraw the rows. onResume starts that
 * reload through notifyUpdatePersonalizeItem. A click opens a dialog, launches a picker or item
 * intent, or marks a selection in place. A static weak reference and a static font-title listener
 * let a finished font-title lookup start another reload on the live fragment.
 */
package com.htc.home.personalize.main;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.htc.font.util.style.HtcFontStyleManager;
import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.ChooseFontSizeDialogFragment;
import com.htc.home.personalize.picker.ChooseWallpaperDialogFragment;
import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.UIModeUtil;
import com.htc.lib1.cc.app.HtcListFragment;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.IDividerController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalizeListFragment extends HtcListFragment {
	private static final String LOG_TAG = "HomePersonalize.PersonalizeListFragment";
	
	private PersonalizeListAdapter mAdapter;
	/**
	 * Argument key that getItemInfoList reads; its value, one of the constants below, picks which
	 * DataItemSet list is shown.
	 */
	private final static String KEY_DATA_SOURCE = "KEY_DATA_SOURCE";
	private final static String VALUE_DATA_SOURCE_HOME_SCREEN = "VALUE_DATA_SOURCE_HOME_SCREEN";
	private final static String VALUE_DATA_SOURCE_LOCK_SCREEN = "VALUE_DATA_SOURCE_LOCK_SCREEN";
	private final static String VALUE_DATA_SOURCE_HOME_SCREEN_ON_PHONE = "VALUE_DATA_SOURCE_HOME_SCREEN_ON_PHONE";
	private final static String VALUE_DATA_SOURCE_LOCK_SCREEN_ON_PHONE = "VALUE_DATA_SOURCE_LOCK_SCREEN_ON_PHONE";
	private final static String VALUE_DATA_SOURCE_SOUND = "VALUE_DATA_SOURCE_SOUND";
	private final static String VALUE_DATA_SOURCE_TABLET = "VALUE_DATA_SOURCE_TABLET";
	private final static String VALUE_DATA_SOURCE_PHONE = "VALUE_DATA_SOURCE_PHONE";
	private final static String VALUE_DATA_SOURCE_MIRROR_MODE = "VALUE_DATA_SOURCE_MIRROR_MODE";
	private final static String VALUE_DATA_SOURCE_HOME_SCREEN_EXPERIENCE = "VALUE_DATA_SOURCE_HOME_SCREEN_EXPERIENCE";
	
	/**
	 * Global setting read by updateDefaultLauncherItemState; a stored 1 disables default-launcher
	 * items, and a missing setting counts as 0.
	 */
	private final static String HTC_EXTREME_POWER_SAVER_STATE = "htc_extreme_power_saver_state";
    private final static int DEFAULT_HTC_EXTREME_POWER_SAVER_STATE = 0;
    private final static int ON_HTC_EXTREME_POWER_SAVER_STATE = 1;
    
	/**
	 * Each factory returns a one-entry Bundle for setArguments, which must be set before the list
	 * loads because getItemInfoList reads getArguments().
	 */
	public static Bundle getArgumentsForHomeScreen() {
		Bundle args = new Bundle();
		args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_HOME_SCREEN);
		return args;
	}
	
	public static Bundle getArgumentsForLockScreen() {
		Bundle args = new Bundle();
		args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_LOCK_SCREEN);
		return args;
	}
	
	public static Bundle getArgumentsForDisplayOnPhone() {
		Bundle args = new Bundle();
		args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_PHONE);
		return args;
	}
	
	public static Bundle getArgumentsForDisplayOnMirrorMode() {
		Bundle args = new Bundle();
		args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_MIRROR_MODE);
		return args;
	}
	
	public static Bundle getArgumentsForSound() {
		Bundle args = new Bundle();
		args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_SOUND);
		return args;
	}
	
	public static Bundle getArgumentsForTablet() {
		Bundle args = new Bundle();
		args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_TABLET);
		return args;
	}
	
	public static Bundle getArgumentsForHomeScreenExperience() {
        Bundle args = new Bundle();
        args.putString(KEY_DATA_SOURCE, VALUE_DATA_SOURCE_HOME_SCREEN_EXPERIENCE);
        return args;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static and weak, so the static font-title listener can reach this instance without
		// keeping it alive; onDestroy sets it to null.
		s_PersonalizeListFragmentRef = new WeakReference<PersonalizeListFragment>(this);
		
		DataItemSet.setupPersonalizeListItems(getActivity());

		// The adapter starts empty; rows appear only after onPersonalizeItemUpdated or
		// updateItemList supplies a list.
		List<ViewItemInfo> itemInfoList = new ArrayList<ViewItemInfo>();
		mAdapter = new PersonalizeListAdapter(getActivity(), itemInfoList);
		
		mUpdateSummaryRunnable = new PersonalizeSummaryManager.UpdatePersonalizeSummaryListener() {			

            // Holds the list built in onLoadPersonalizeItem until onPersonalizeItemUpdated passes
            // it to the adapter; if an update comes before any load, the adapter receives this
            // empty list.
            List<ViewItemInfo> m_itemInfoList = new ArrayList<ViewItemInfo>();

            @Override
			public void onPersonalizeSummaryUpdated() {
				mAdapter.notifyDataSetChanged();				
			}
            
            @Override
            public void onLoadPersonalizeSummary () {
                Context context = getActivity();
                // getActivity() returns null once the fragment is detached, so a late callback
                // returns without touching the adapter.
                if (context == null) {
                    Logger.d(LOG_TAG, " onLoadPersonalizeSummary(), context = " + context);
                    return;
                }
                mAdapter.updateViewItemInfo(context);
            }
            
            @Override
            public void onLoadPersonalizeItem() {
                Context context = getActivity();
                if (context == null) {
                    Logger.d(LOG_TAG, " onLoadPersonalizeItem(), context = " + context);
                    return;
                }
                DataItemSet.setupPersonalizeListItems(context);
                
                m_itemInfoList = getItemInfoList(context);

                updateDefaultLauncherItemState(m_itemInfoList);
            }
            
            private void updateDefaultLauncherItemState(List<ViewItemInfo> itemInfoList) {
                Context context = getActivity();
                if(context != null) {
    				// Example: a setting of 1 gives setEnabled(false) on every default-launcher
    				// item, while 0 or a missing setting gives setEnabled(true); other items keep
    				// their state.
    				int state = Settings.Global.getInt(context.getContentResolver(), HTC_EXTREME_POWER_SAVER_STATE, DEFAULT_HTC_EXTREME_POWER_SAVER_STATE);
    		        for (ViewItemInfo item : itemInfoList) {
		                if (item.isForDefaultLauncher()) {
		                	item.setEnabled(state != ON_HTC_EXTREME_POWER_SAVER_STATE);
		                }
    		        }
                }
            }            
            

			@Override
			public void onPersonalizeItemUpdated() {
                // Order matters: the adapter gets the new list and redraws before the manager is
                // asked to refresh summaries for those rows.
                mAdapter.updateList(m_itemInfoList);
                mAdapter.notifyDataSetChanged();
				m_PersonalizeSummaryManager.notifyUpdatePersonalizeSummary();
			}
			
		};
		// The listener is registered as soon as the manager exists, so the first
		// notifyUpdatePersonalizeItem from onResume is delivered.
		m_PersonalizeSummaryManager = new PersonalizeSummaryManager();
		m_PersonalizeSummaryManager.setUpdatePersonalizeSummaryListener(mUpdateSummaryRunnable);		
	}

	/**
	 * Both are null until onCreate runs; onResume, onDestroy and notifyUpdatePersonalizeItem
	 * dereference the manager.
	 */
	private PersonalizeSummaryManager m_PersonalizeSummaryManager = null;
	private PersonalizeSummaryManager.UpdatePersonalizeSummaryListener mUpdateSummaryRunnable = null;

	public boolean isNeedUpdateItemList = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears both static hooks so a later font-title callback cannot reach this fragment, and
		// detaches the listener before stopping the manager's thread.
		s_PersonalizeListFragmentRef = null;
		destroyCurrentFontTitleFinishedListener();
		m_PersonalizeSummaryManager.resetUpdatePersonalizeSummaryListener();
		m_PersonalizeSummaryManager.stopThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A fresh listener is created on each resume for callers of
		// getCurrentFontTitleFinishedListener; the item reload follows right after.
		createCurrentFontTitleFinishedListener();
		
		notifyUpdatePersonalizeItem();		
	}

    /**
     * Only asks the manager to reload; the list actually changes later, when the manager calls
     * onLoadPersonalizeItem and onPersonalizeItemUpdated.
     */
    public void notifyUpdatePersonalizeItem() {
        m_PersonalizeSummaryManager.notifyUpdatePersonalizeItem();
    }

    /**
     * Rebuilds and applies the list directly on the calling thread, unlike
     * notifyUpdatePersonalizeItem; it does nothing while detached.
     */
    public void updateItemList() {
        Context context = getActivity();
        if(context != null) {
	        DataItemSet.setupPersonalizeListItems(context);
	        List<ViewItemInfo> itemInfoList = getItemInfoList(context);
	        mAdapter.updateList(itemInfoList);
	        mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts from the home-screen tab list and replaces it when the argument matches a branch; for
     * example, VALUE_DATA_SOURCE_PHONE, set by PersonalizeMainActivity, yields
     * getDescriptionsForPhone, while null or any unmatched value keeps the home-screen list.
     */
    private List<ViewItemInfo> getItemInfoList(Context context) {
        List<ViewItemInfo> itemInfoList = DataItemSet.getDescriptionsForHomeScreenTab(context);
        String dataSource = getArguments().getString(KEY_DATA_SOURCE);
        if (VALUE_DATA_SOURCE_HOME_SCREEN.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForHomeScreenTab(context);
        }
        if (VALUE_DATA_SOURCE_LOCK_SCREEN.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForLockScreenTab(context);
        } else if (VALUE_DATA_SOURCE_HOME_SCREEN_ON_PHONE.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForHomeScreenTabOnPhone(context);
        } else if (VALUE_DATA_SOURCE_LOCK_SCREEN_ON_PHONE.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForLockScreenTabOnPhone(context);
        } else if (VALUE_DATA_SOURCE_SOUND.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForSoundSetTab(context);
        } else if (VALUE_DATA_SOURCE_TABLET.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForTablet(context);
        }else if (VALUE_DATA_SOURCE_PHONE.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForPhone(context);
        }else if (VALUE_DATA_SOURCE_HOME_SCREEN_EXPERIENCE.equals(dataSource)) {
            itemInfoList = DataItemSet.getDescriptionsForHomeScreenExperience(context);
        }
        return itemInfoList;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Logger.v(LOG_TAG, "onActivityCreated()");		
		
		TypedArray listViewStyleAttrs = null;
		Drawable selector = null;
		Drawable divider = null;
		
		// getDrawable(0) and getDrawable(1) read the first two attributes of the HtcListView
		// styleable array; the TypedArray is recycled once both are read.
		Context context = getActivity().getApplicationContext();
		listViewStyleAttrs = context.obtainStyledAttributes(R.style.HtcListView, R.styleable.HtcListView);
		selector = listViewStyleAttrs.getDrawable(0);
		divider = listViewStyleAttrs.getDrawable(1);
		listViewStyleAttrs.recycle();
		
		setListAdapter(mAdapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setSelector(selector);
		getListView().setDivider(divider);
		// Divider type 1 is returned where the adapter says a divider is needed, 0 everywhere
		// else.
		getListView().setDividerController(new IDividerController() {
		    public int getDividerType(int nPosition) {
			return (mAdapter.isNeedDrawDivider(nPosition)) ? 1 : 0;
		    }
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mAdapter != null) {
			ViewItemInfo itemInfo = mAdapter.getItem(position);
			
			// A null item for the clicked position is logged and ignored.
			if (itemInfo == null) {
				Logger.w(LOG_TAG, "itemInfo == null, position = " + position);
				return;
			}
			
			Intent intent = null;
			
			// Branches are checked in order and the first flag that matches wins; only the
			// add-to-home, panel-edit and fallback branches produce an intent.
			if (itemInfo.isForWallpaper()) {			    
				showDialog();
			} else if (itemInfo.isForAddToHome()) {
			    // A missing preference reads as -1, so only a stored 0 in desk UI mode blocks; the
			    // dialog finishes the activity when OK is pressed.
			    int dockTypeValue = getActivity().getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getInt("dock_type", -1);
		        if (dockTypeValue == 0 && UIModeUtil.isUIModeTypeDesk(getActivity())) {
		            PersonalizeMainActivity.showCanNotLaunchHomePersonalizeDialog(getActivity());
		            return;
		        }			    
				intent = PickerIntentFactory.getIntentToLaunchAddToHome(getActivity());
		      }else if (itemInfo.isForPanelEdit()) {
                    int dockTypeValue = getActivity().getSharedPreferences("PersonalizeSummary", Context.MODE_PRIVATE).getInt("dock_type", -1);
                    if (dockTypeValue == 0 && UIModeUtil.isUIModeTypeDesk(getActivity())) {
                        PersonalizeMainActivity.showCanNotLaunchHomePersonalizeDialog(getActivity());
                        return;
                    }                   
                    intent = PickerIntentFactory.getIntentToLaunchPanelEdit(getActivity());
              }else if (itemInfo.isForHomeScreenExperienceItem()) {
                    // Single selection: every home-screen-experience mark is cleared, the clicked
                    // item is marked, and the list redraws without launching anything.
                    mAdapter.clearHomeScreenExperienceSelect();
                    itemInfo.setHomeScreenExperienceSelect(getActivity(), DataItemInfo.PersonalizeHomeScreenExperienceSelect.SELECTED);
                    mAdapter.notifyDataSetChanged();
              }else if (itemInfo.isForFontSize()) {
			    showFontSizeDialog();
			  }else {
				// Fallback for any other item; if its intent is null, nothing starts.
				intent = itemInfo.getIntent();
			}
			
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			// After the add-to-home picker is launched, the host activity closes, even if
			// startActivity failed; the earlier desk-mode return skips this.
			if (itemInfo.isForAddToHome()) {
				getActivity().finish();
			}
		} else {
			Logger.w(LOG_TAG, "mAdapter == null");
		}
	}
	
   /**
    * The dialog's simple class name is used as the fragment-manager tag.
    */
   void showDialog() {
       DialogFragment newFragment = ChooseWallpaperDialogFragment.newInstance();
       newFragment.show(getFragmentManager(),ChooseWallpaperDialogFragment.class.getSimpleName());
   }
   
   void showFontSizeDialog() {
       DialogFragment newFragment = ChooseFontSizeDialogFragment.newInstance();
       newFragment.show(getFragmentManager(),ChooseFontSizeDialogFragment.class.getSimpleName());
   }
	
    private void notifyToUpdateActionBarText() {
        Logger.d(LOG_TAG, "activity isn't instanceof PersonalizeMfMainActivity...");
    }
	
	private void setupActionBarAppInfo(ActionBarDropDown titleText) {
		if (titleText == null) {
			Logger.w(LOG_TAG, "titleText is null...");
			return;
		}

		titleText.setPrimaryText(R.string.menu_personalize);
	}

	private static GetCurrentFontTitleFinishedListener s_Listener = null;
	private static WeakReference<PersonalizeListFragment> s_PersonalizeListFragmentRef = null;

	/**
	 * Replaces any listener left from an earlier resume.
	 */
	static void createCurrentFontTitleFinishedListener() {
		s_Listener = new GetCurrentFontTitleFinishedListener();
	}

	static void destroyCurrentFontTitleFinishedListener() {
		s_Listener = null;
	}

	static GetCurrentFontTitleFinishedListener getCurrentFontTitleFinishedListener() {
		return s_Listener;
	}

	static class GetCurrentFontTitleFinishedListener implements
			HtcFontStyleManager.GetCurrentFontTitleFinishedListener {
		
		@Override
		public void onGetCurrentFontTitleFinished() {
			// One-shot callback: the reload is forwarded only if the fragment is still reachable,
			// and the listener then clears itself, so the getter returns null until the next
			// onResume.
			if (s_PersonalizeListFragmentRef != null) {
				PersonalizeListFragment instance = s_PersonalizeListFragmentRef.get();
				
				if (instance != null) {
					instance.notifyUpdatePersonalizeItem();
				}
			}
			
			destroyCurrentFontTitleFinishedListener();
		}

	} // GetCurrentFontTitleFinishedListener
	
} // class
