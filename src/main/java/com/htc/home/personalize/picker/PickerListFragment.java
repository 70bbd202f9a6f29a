/*
 * Hosts the picker list. It creates a DefaultLauncherDataManager in onCreate, wraps it in a
 * PickerListAdapter once the activity exists, and sets the ListView to single choice with styled
 * selector and divider. On each resume it sets the action-bar title and schedules a one-time data
 * load for when the UI thread's message queue goes idle. A click records and applies the chosen
 * item, may start the launcher, and then finishes the activity. onDestroy detaches the adapter
 * before deinitialising and dropping the manager.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ListView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.DefaultLauncherDataManager;
import com.htc.home.personalize.picker.datamanager.LocalDataManager;
import com.htc.home.personalize.picker.util.PickerIntentFactory;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.UIModeUtil;
import com.htc.lib1.cc.app.HtcListFragment;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.IDividerController;

public class PickerListFragment extends HtcListFragment {

	private static final String LOG_TAG = Logger.getLogTag(PickerListFragment.class);

	private PickerListAdapter m_ListAdapter = null;

	private LocalDataManager mDataManager = null;

	private boolean m_bDataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Context context = getActivity();

		mDataManager = new DefaultLauncherDataManager(context, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Logger.v(LOG_TAG, "onActivityCreated()");
		// The manager from onCreate must exist here, since the adapter registers its observer on
		// it.
		final PickerListAdapter listAdapter = new PickerListAdapter(getActivity(), mDataManager);
		setPickerListAdapter(listAdapter);

		TypedArray a = getActivity().getApplicationContext().obtainStyledAttributes(R.style.HtcListView, R.styleable.HtcListView);

		// index 0: list selector, index 1: divider
		Drawable up     = a.getDrawable(0);
		Drawable divide = a.getDrawable(1);

		// Both drawables are read before recycling, because the TypedArray must not be used
		// afterwards.
		a.recycle();

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setSelector(up);
		getListView().setDivider(divide);
		getListView().setDividerController(new IDividerController() {
			@Override
			public int getDividerType(int nPosition) {
				// Reports 1 when the adapter says a divider is needed after nPosition, otherwise
				// 0.
				return listAdapter.isNeedDrawDivider(nPosition) ? 1 : 0;
			}
		});

	}

	@Override
	public void onResume() {

		Logger.d(LOG_TAG, "PickerListFragment onResume");

		super.onResume();
		updateUI();
		requestDataWhenIdle();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The adapter is detached first so its observer is unregistered before the manager is
		// deinitialised.
		closeListAdapter();

		mDataManager.deInit(getActivity());
		mDataManager = null;

	}

	/** Replaces {@link android.widget.ListAdapter} with Fragment */
	private void setPickerListAdapter(PickerListAdapter listAdapter) {
		// Closing the previous adapter unregisters its observer, so a replaced adapter stops
		// receiving updates from the manager.
		closeListAdapter();
		m_ListAdapter = listAdapter;
		setListAdapter ( m_ListAdapter );
	}

	private void closeListAdapter(){
		if (m_ListAdapter != null) {
			m_ListAdapter.changeDataManager(null);
			m_ListAdapter = null;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int nPosition, long id) {

		Logger.d(LOG_TAG, "onListItemClick: " + nPosition);

		// Mark the clicked item as the current one
		mDataManager.setCurrentUsedItem(nPosition);
		// Notifying the adapter rebinds the rows so the radio check moves to the clicked item.
		m_ListAdapter.notifyDataSetChanged();

		if (mDataManager != null)
		{
			mDataManager.onApply(getActivity(), nPosition);
		}

		updatePersonalizeAndLaunchHomeAndFinish();
	}

	/**
	 * Launch Home unless docked in desk mode, then finish
	 */
	private void updatePersonalizeAndLaunchHomeAndFinish() {

		Logger.d(LOG_TAG, "updatePersonalizeAndLaunchHomeAndFinish");


		// read the dock type
		final int dockStateValue = getActivity().getSharedPreferences(
				"PersonalizeSummary",
				Context.MODE_PRIVATE).getInt("dock_type", -1);
		// The launcher is started unless the stored dock type is 0 and the UI mode is desk. With
		// no stored value, the default of -1 always leads to a launch.
		if(dockStateValue != 0
				|| !UIModeUtil.isUIModeTypeDesk(getActivity())){
			final Activity activity = getActivity();
			Intent intent = PickerIntentFactory.getIntentToLaunchLauncher(activity);
			startActivity(intent);
		}

		// The activity finishes in both cases, so every click ends the picker.
		getActivity().finish();

	}

	/**
	 * Request data when the {@link Looper} of this thread is idle
	 */
	private void requestDataWhenIdle() {
		MessageQueue uiMessageQueue = Looper.myQueue();
		// Each resume adds a new handler, and returning false removes it after one run.
		// m_bDataLoaded limits loading to the first idle pass for this fragment, so later resumes
		// do not reload.
		uiMessageQueue.addIdleHandler(new MessageQueue.IdleHandler(){
			@Override
			public boolean queueIdle() {

				final LocalDataManager localManager = getLocalDataManager();
				// The manager is null after onDestroy, so a handler that runs after that only
				// logs.
				if ( localManager != null ) {

					if ( !m_bDataLoaded ) {
						localManager.requestToLoadData(getActivity());
						m_bDataLoaded = true;
					}
				} else {
					Logger.w(LOG_TAG, "Fail to get LocalDataManager for queuing idle.");
				}

				return false;
			}
		});
	}

	protected LocalDataManager getLocalDataManager() {
		return mDataManager;
	}

	//////////////////////////////////////////
	// UI
	//

	private void updateUI() {

		updateTitle();
	}

	private void updateTitle() {
		ActionBarDropDown titleText = getActionBarText();

		if (titleText != null) {
			String primaryText = getHeaderText();
			titleText.setPrimaryText(primaryText);
		}
	}

	private ActionBarDropDown getActionBarText() {

		ActionBarDropDown actionBarText = null;

		Activity activity = getActivity();
		// Only a StandAlonePicker host supplies an action-bar title view; any other activity gets
		// null and the title is left unchanged.
		if ( activity instanceof StandAlonePicker) {
			actionBarText = ((StandAlonePicker)activity).getActionBarText();
		}

		return actionBarText;
	}

	private int getTitleResourceID() {

		return R.string.home_screen_experience;
	}

	private String getHeaderText() {

		int titleID = getTitleResourceID();
		String text = "";

		// A zero resource id gives an empty title instead of a failed lookup.
		if ( titleID != 0 ) {
			text = getString(titleID);
		} else {
			Logger.w(LOG_TAG, "titleID is 0.");
		}

		return text;
	}
}
