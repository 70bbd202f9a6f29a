/*
 * Adapts a DataManager's items to a ListView of rows, each with a two-line label, a left icon and
 * a radio button that is checked for the manager's selected position. The adapter registers an
 * observer on its current manager and turns each change callback into notifyDataSetChanged, so the
 * list asks again for count, items and views. getView reuses a recycled row or inflates one in
 * createView, which stores a ListItemViewHolder as the view tag. bindViewWithData then reads that
 * tag and fills it from the manager. Every position is typed as a radio-button row, and
 * out-of-range positions yield null items and views.
 */
package com.htc.home.personalize.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.home.personalize.R;
import com.htc.home.personalize.picker.datamanager.DataManager;
import com.htc.home.personalize.util.Logger;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.cc.widget.HtcRadioButton;

public class PickerListAdapter extends BaseAdapter {

	private Context m_Context;
	private DataManager mDataManager;

	private LayoutInflater mLayoutInflater;
	private final String LOG_TAG = Logger.getLogTag(PickerListAdapter.class);

	/**
	 * The observer for listening to Data Change. Implement the methods to reflect different situations.
	 */
	private DataManager.DataManagerChangeObserver mDataManagerChangeObserver = new DataManager.DataManagerChangeObserver() {
		// Both callbacks redraw the whole list and ignore the changed position; a single-item
		// change is ignored once no manager is attached.
		@Override public void onDatumChanged(int nPosition) {
			if (mDataManager != null) {
				notifyDataSetChanged();
			}
		}
		@Override public void onDataChanged() {
			notifyDataSetChanged();
		}
	};

	/**
	 * A null manager leaves the adapter empty until changeDataManager supplies one.
	 */
	public PickerListAdapter(Context context, DataManager dataManager) {
		m_Context      = context;
		mLayoutInflater = LayoutInflater.from(context);
		changeDataManager(dataManager);
	}

	/**
	 * Alters the implementation of {@link DataManager} from the Fragment
	 *
	 * @param newDataManager The data manager
	 */
	public void changeDataManager(DataManager newDataManager) {

		Logger.d(LOG_TAG, "changeDataManager(). Old data manager: " + mDataManager
				+ ", new data manager: " + newDataManager);

		// Detaching first unregisters the observer so the old manager's callbacks stop reaching
		// this adapter. Invalidating while the field is null makes the list see a count of zero.
		// Passing the same manager again unregisters and then re-registers it.
		if (mDataManager != null) {
			mDataManager.unregisterDataChangeObserver(mDataManagerChangeObserver);
			mDataManager = null;
			notifyDataSetInvalidated();
		}

		// A null argument only detaches, which is how an owner releases the adapter.
		if (newDataManager != null) {
			mDataManager = newDataManager;
			mDataManager.registerDataChangeObserver(mDataManagerChangeObserver);
			notifyDataSetChanged();
		}
	}

	/**
	 * Bounds are checked against the live count: with 3 items, positions 0 to 2 pass and 3 or -1
	 * fail. With no manager every position fails.
	 */
	private boolean isValidPosition(int nPos) {
		return (0 <= nPos && nPos < getCount());
	}

	@Override
	public int getCount() {

		int nCount = 0;
		// A missing manager reports an empty list instead of throwing, because the ListView may
		// still ask for the count after the manager was detached.
		if (mDataManager == null) {
			Logger.w(LOG_TAG, "mDataManager is null. It may be after notifyDataSetInvalidated()");
		} else {
			nCount = mDataManager.getCount();
		}
		return nCount;
	}

	@Override
	public DataManager.DataItem getItem(int position) {
		DataManager.DataItem item;
		if (!isValidPosition(position)) {
			Logger.w(LOG_TAG, "getItem: Not valid position");
			item = null;
		} else {
			item = mDataManager.getPickerItem(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Returns 3, one per enum constant. ListView needs each getItemViewType result to be below
		// this count, so any new view type must be added to the enum.
		return ListItemViewType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		int nViewType;
		if (!isValidPosition(position)) {
			Logger.w(LOG_TAG, "getItemViewType: Not valid position");
			// Out-of-range positions still get a valid type index, which isNeedDrawDivider relies
			// on when it asks about the position after the last row.
			nViewType = ListItemViewType.TYPE_RADIOBUTTON.ordinal();
		} else {
			nViewType = getListItemType(position).ordinal();
		}
		return nViewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		if (!isValidPosition(position)) {
			Logger.w(LOG_TAG, "getView: Not valid position");
			view = null;
		} else {

			// A recycled view is reused without checking its holder type; this relies on ListView
			// recycling only views of the same getItemViewType.
			if (convertView != null){
				view = convertView;
			} else {
				view = createView(position, parent);
			}

			// createView returns null for a type it does not handle, and that null is then
			// returned to the list.
			if (view != null) {
				bindViewWithData(position, view);
			} else {
				Logger.w(LOG_TAG, "Fail to getView().");
			}

		}
		return view;
	}

	private ListItemViewType getListItemType(int position) {
		// Every position, valid or not, maps to the radio-button type, so the normal and separator
		// branches are never selected.
		ListItemViewType type = ListItemViewType.TYPE_RADIOBUTTON;
		return type;
	}

	// This enumeration represents all possible types of view in this list.
	private enum ListItemViewType {
		TYPE_NORMAL,
		TYPE_SEPERATOR,
		TYPE_RADIOBUTTON
	}

	/**
	 * Caches a row's child views in its tag so binding avoids findViewById on every scroll. The
	 * stored type lets binding check that the tag matches the branch it takes.
	 */
	private static class ListItemViewHolder{

		private ListItemViewType mListItemViewType;

		HtcListItem2LineText mText2Line;
		HtcRadioButton mRadioButton;
		HtcListItemColorIcon mIcon;

		private ListItemViewHolder(ListItemViewType type) {
			mListItemViewType = type;
		}

		public boolean isForType(ListItemViewType type) {
			// A holder built for one type fails isForType for any other type, and the null check
			// covers a holder with no type.
			return (mListItemViewType != null) && (mListItemViewType.equals(type));
		}

		///
		// Following methods are for ListItemViewType.TYPE_NORMAL.
		///
		public boolean isValidNormal() {
			return isForType(ListItemViewType.TYPE_NORMAL) && (mText2Line != null);
		}

		public static ListItemViewHolder getForNormal(HtcListItem2LineText text2Line) {
			ListItemViewHolder holder = new ListItemViewHolder(ListItemViewType.TYPE_NORMAL);
			holder.mText2Line = text2Line;
			return holder;
		}

		///
		// Following methods are for ListItemViewType.TYPE_RADIOBUTTON.
		///
		public boolean isValidRadioButton() {
			return isForType(ListItemViewType.TYPE_RADIOBUTTON) && (mText2Line != null) && (mRadioButton != null);
		}

		public static ListItemViewHolder getForRadioButton(HtcListItem2LineText text2Line, HtcRadioButton radioButton, HtcListItemColorIcon Icon) {
			ListItemViewHolder holder = new ListItemViewHolder(ListItemViewType.TYPE_RADIOBUTTON);
			holder.mText2Line = text2Line;
			holder.mRadioButton = radioButton;
			holder.mIcon = Icon;

			return holder;
		}

		public HtcRadioButton getRadioButton() {
			return mRadioButton;
		}

		public HtcListItem2LineText getText() {
			return mText2Line;
		}

		public HtcListItemColorIcon getIcon() {
			return mIcon;
		}

	}

	// create view according to position of listitem
	private View createView(int position, ViewGroup parent) {
		View view = null;

		ListItemViewType type = getListItemType(position);

		switch (type) {
			case TYPE_NORMAL: {

				// Both branches inflate the same radio layout; the normal holder keeps only the
				// text view from it.
				view = mLayoutInflater.inflate(R.layout.common_personalize_list_item_radio, parent, false);
				HtcListItem2LineText text = (HtcListItem2LineText) view
						.findViewById(R.id.list_2line_text);
				ListItemViewHolder holder = ListItemViewHolder
						.getForNormal(text);
				view.setTag(holder);

				break;
			}
			case TYPE_RADIOBUTTON: {

				view = mLayoutInflater.inflate(R.layout.common_personalize_list_item_radio, parent, false);
				HtcListItem2LineText text = (HtcListItem2LineText) view
						.findViewById(R.id.list_2line_text);


				HtcRadioButton radioButton = (HtcRadioButton) view
						.findViewById(R.id.radio);

				// The holder keeps the icon view so binding can replace or clear its drawable.
				HtcListItemColorIcon icon = (HtcListItemColorIcon) view.findViewById(R.id.list_image_left);

				ListItemViewHolder holder = ListItemViewHolder
						.getForRadioButton(text, radioButton, icon);
				view.setTag(holder);
				break;
			}
			default:
				break;
		}
		return view;
	}

	// according type of list item and dataManager to update UI
	private void bindViewWithData(int position, View view) {

		ListItemViewType type = getListItemType(position);
		// getItem repeats the range check, so a position that went out of range after a data
		// change yields null and the row is left unbound.
		DataManager.DataItem dataItem = getItem(position);


		if (dataItem == null) {
			Logger.w(LOG_TAG, "dataItem is null");
		} else {
			// The tag is the holder set in createView; a view without one is only logged.
			ListItemViewHolder holder = (ListItemViewHolder) view.getTag();
			if (holder == null) {
				Logger.e(LOG_TAG, "holder is null");
			} else {

				switch (type) {
					case TYPE_NORMAL:

						if (!holder.isValidNormal()) {
							Logger.e(LOG_TAG, "Not valid for normal");
							break;
						}

						holder.getText().setPrimaryText(mDataManager.getItemLabel(m_Context, position));
						holder.getText().setSecondaryTextVisibility(View.GONE);


						break;
					case TYPE_RADIOBUTTON:

						if (!holder.isValidRadioButton()) {
							Logger.e(LOG_TAG, "Not valid for radioButton");
							break;
						}

						holder.getText().setPrimaryText(mDataManager.getItemLabel(m_Context, position));
						holder.getText().setSecondaryTextVisibility(View.GONE);

						// Both states are set because a recycled row may still show the check from
						// its previous item. For example, with selected position 2, only row 2 is
						// checked and every other row is unchecked.
						if(mDataManager.getSelectedPosition() == position){
							holder.getRadioButton().setChecked(true);
						}else{
							holder.getRadioButton().setChecked(false);
						}

						// Clearing the icon when there is no drawable keeps a reused row from
						// showing the previous item's image.
						if(mDataManager.getItemDrawable(m_Context, position) != null){
							holder.getIcon().setColorIconImageDrawable(mDataManager.getItemDrawable(m_Context, position));
						}else{
							holder.getIcon().setColorIconImageDrawable(null);
						}
						break;
					default:
						Logger.e(LOG_TAG, "It should not run here");
						break;
				}
			}
		}

	}

	// return whether there is a divider between list items, not include section item.
	public boolean isNeedDrawDivider(int nPosition){
		// On the last row, nPosition + 1 is out of range and falls back to the radio-button type.
		// Since every position is typed as a radio button, the separator test never matches and a
		// divider is reported for every row.
		int nCurrentItemType = getItemViewType(nPosition);
		int nNextItemType    = getItemViewType(nPosition + 1);

		return !(nCurrentItemType == ListItemViewType.TYPE_SEPERATOR.ordinal()
				|| nNextItemType == ListItemViewType.TYPE_SEPERATOR.ordinal());
	}
}
