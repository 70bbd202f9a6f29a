package com.htc.home.personalize.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.home.personalize.R;
import com.htc.home.personalize.util.Logger;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcRadioButton;

import java.util.List;

public class PersonalizeListAdapter extends BaseAdapter {

    private final String LOG_TAG = Logger.getLogTag(PersonalizeListAdapter.class);
    private List<ViewItemInfo> mViewItemInfoList ;
    private LayoutInflater      mLayoutInflater = null;

    private enum ListItemViewType {
        TYPE_NORMAL,
        TYPE_CHECKBOX,
        TYPE_SEPERATOR,
        TYPE_RADIOBUTTON,
    }

    /**
     * A wrapper which group ListView related view info for storing to holder.
     */
    private static class ListItemViewHolder {

        private ListItemViewType mListItemViewType ;
        private HtcListItem2LineText mText2Line ;
        private HtcCheckBox mCheckBox ;
        private HtcRadioButton mRadioButton ;
        private HtcListItemSeparator mSeperatorItem ;

        private ListItemViewHolder(ListItemViewType listItemViewType) {
            mListItemViewType = listItemViewType ;
        }

        /**
         * Indicates whether this is for certain type;
         * @param listItemViewType
         * @return a boolean value;
         */
        public boolean isForType(ListItemViewType listItemViewType) {
            // A holder without a type matches nothing.
            return mListItemViewType != null && mListItemViewType.equals(listItemViewType) ;
        }

        /**
         * Indicates whether this is for two lines text item;
         * @return a boolean value;
         */
        public boolean isValidNormal() {
            // The isValid checks guard binding: a holder of another type, or with a missing
            // widget, is skipped.
            return isForType(ListItemViewType.TYPE_NORMAL) && mText2Line != null ;
        }

        /**
         * Indicates whether this is for two lines text item with checkbox;
         * @return a boolean value;
         */
        public boolean isValidCheckBox() {
            return isForType(ListItemViewType.TYPE_CHECKBOX) && mText2Line != null &&
                mCheckBox != null ;
        }

        /**
         * Indicates whether this is for two lines text item with radio button;
         * @return a boolean value;
         */
        public boolean isValidRadioButton() {
            return isForType(ListItemViewType.TYPE_RADIOBUTTON) && mText2Line != null &&
                mRadioButton != null ;
        }

        /**
         * Indicates whether this is for seperator item;
         * @return a boolean value;
         */
        public boolean isValidSeperator() {
            return isForType(ListItemViewType.TYPE_SEPERATOR) && mSeperatorItem != null ;
        }

        /**
         * A factory method to create a holder for two lines text item;
         * @param text2Line
         * @return a ListItemViewHolder object.
         */
        public static ListItemViewHolder getForNormal(HtcListItem2LineText text2Line) {
            final ListItemViewHolder newHolder = new ListItemViewHolder(ListItemViewType.TYPE_NORMAL) ;

            newHolder.mText2Line = text2Line ;
            return newHolder ;
        }

        /**
         * A factory method to create a holder for two lines text item with checkbox;
         * @param text2Line
         * @param checkBox
         * @return a ListItemViewHolder object.
         */
        public static ListItemViewHolder getForCheckBox(HtcListItem2LineText text2Line,
                HtcCheckBox checkBox) {
            final ListItemViewHolder newHolder = new ListItemViewHolder(ListItemViewType.TYPE_CHECKBOX) ;

            newHolder.mText2Line = text2Line ;
            newHolder.mCheckBox = checkBox ;

            return newHolder ;
        }

        /**
         * A factory method to create a holder for two lines text item with radio button;
         * @param text2Line
         * @param radioButton
         * @return a ListItemViewHolder object.
         */
        public static ListItemViewHolder getForRadioButton(HtcListItem2LineText text2Line,
                HtcRadioButton radioButton) {
            final ListItemViewHolder newHolder = new ListItemViewHolder(ListItemViewType.TYPE_RADIOBUTTON) ;

            newHolder.mText2Line = text2Line ;
            newHolder.mRadioButton = radioButton ;

            return newHolder ;
        }

        /**
         * A factory method to create a holder for seperator item;
         * @param seperatorItem
         * @return a ListItemViewHolder object.
         */
        public static ListItemViewHolder getForSeperator(HtcListItemSeparator seperatorItem) {
            final ListItemViewHolder newHolder = new ListItemViewHolder(ListItemViewType.TYPE_SEPERATOR) ;

            newHolder.mSeperatorItem = seperatorItem ;

            return newHolder ;
        }

        /**
         * Get seperator item;
         * @return a list seperator.
         */
        public HtcListItemSeparator getSeperator() {
            return mSeperatorItem ;
        }

        /**
         * Get text of two lines item;
         * @return a two lines text item;
         */
        public HtcListItem2LineText getText() {
            return mText2Line ;
        }

        /**
         * Get checkbox of two lines content item;
         * @return a checkbox of two lines content item;
         */
        public HtcCheckBox getCheckBox() {
            return mCheckBox ;
        }

        /**
         * Get radiobutton of two lines content item;
         * @return a RadioButton of two lines content item;
         */
        public HtcRadioButton getRadioButton() {
            return mRadioButton ;
        }
    }

    /**
     * PersonalizeListAdapter constructor;
     * @param context The context of PersonalizeListAdapter.
     * @param viewItemInfoList The ViewItemInfo instance And it is main DataSource for PersonalizeListAdapter.
     */
    public PersonalizeListAdapter(Context context, List<ViewItemInfo> viewItemInfoList) {
        // The list is kept by reference, so later changes to it show up in this adapter.
        mViewItemInfoList = viewItemInfoList ;
        mLayoutInflater = LayoutInflater.from(context) ;
    }

    /**
     * Update ViewItemList;
     * @param viewItemInfoList The list of ViewItemInfo object;
     */
    public void updateList(List<ViewItemInfo> viewItemInfoList) {
        // This only swaps the reference. The list view is not told, so a redraw needs
        // notifyDataSetChanged.
        mViewItemInfoList = viewItemInfoList ;
    }

    /**
     * Indicates whether the position is valid for owner ListAdapter;
     * @param position The certain position in owner ListAdapter;
     * @return a boolean value;
     */
    private boolean isValidPosition(int position) {
        return position >= 0 && position < mViewItemInfoList.size()  ;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but the other accessors still expect a non-null list.
        return mViewItemInfoList != null ? mViewItemInfoList.size() : 0 ;
    }

    /**
     * Update the descriptions of all items in ViewItemList;
     * @param context Application context;
     */
    public void updateViewItemInfo(Context context) {
        // This refreshes descriptions in the data only. Views show them after the next bind.
        for (final ViewItemInfo viewItemInfo : mViewItemInfoList) {
            viewItemInfo.updateDescription(context)   ;
        }
    }

    /**
     * Clear all HomeScreenExperience to none;
     */
    public void clearHomeScreenExperienceSelect() {
        // This resets the selection in the data for every item. Rows redraw their radio state only
        // when bound again.
        for (final ViewItemInfo viewItemInfo : mViewItemInfoList) {
            viewItemInfo.cleanHomeScreenExperienceSelect()   ;
        }
    }

    @Override
    public ViewItemInfo getItem(int position) {
        ViewItemInfo item = null ;
        // An invalid position returns null with a warning, never an exception.
        if( !isValidPosition(position)) {
            Logger.w(LOG_TAG, "getItem: Not valid position");
            return item ;
        }

        if(mViewItemInfoList != null) {
            item = mViewItemInfoList.get(position) ;
        }
        else {
            Logger.w(LOG_TAG, "mViewItemInfoList == null");
        }

        return item ;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Type ids are the enum ordinals, so the count is the enum size (four values give ids 0 to
        // 3). Reordering the enum changes every id, and each value adds a recycle pool.
        return ListItemViewType.values().length  ;
    }

    @Override
    public int getItemViewType(int pos) {
        int viewType = 0 ;
        // An out-of-range position reports the normal type instead of failing, which lets
        // isNeedDrawDivider look one past the last row.
        if( !isValidPosition(pos)) {
            Logger.w(LOG_TAG, "getItemViewType: Not valid position");
            viewType = ListItemViewType.TYPE_NORMAL.ordinal() ;
        }
        else {
            viewType = getListItemType(pos).ordinal() ;
        }

        return viewType ;
    }

    @Override
    public boolean isEnabled (int pos) {
        boolean bIsForSeperator = false ;
        boolean bEnable = false ;	// make the seperator title not enable
        if( !isValidPosition(pos)) {
            Logger.w(LOG_TAG, "isEnabled: Not valid position");
            return bEnable ;
        }

        // A row is enabled only if its info is enabled and it is not a separator. Invalid
        // positions are disabled.
        if(mViewItemInfoList.get(pos).isEnabled()) {
            bIsForSeperator = mViewItemInfoList.get(pos).isForSeperator();
            bEnable = !bIsForSeperator ;
        }

        return bEnable ;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View outView = null ;
        if( !isValidPosition(position)) {
            Logger.w(LOG_TAG, "getView: Not valid position");
            return outView ;
        }

        // The list only hands back a recycled view of the same type id, so the holder in its tag
        // should match this position's type.
        if( convertView != null ) {
            outView = convertView ;
        }

        else {
            outView = createView(position, parent) ;
        }

        if( outView != null ) {
            bindViewWithData(position, outView);
        }
        else {
            Logger.w(LOG_TAG, "Fail to getView().");
        }

        return outView ;
    }


    /**
     * Get the list item type for certain position;
     * @param position The certain position in mViewItemList;
     * @return the corresponding ListItemViewType;
     */
    private ListItemViewType getListItemType(int position) {
        ListItemViewType viewType = ListItemViewType.TYPE_NORMAL ;


        final ViewItemInfo viewItemInfo = mViewItemInfoList.get(position) ;
        // The separator check comes first, so a separator is never a radio row even if its data
        // item is a home screen experience item. Other rows must have a non-null data item.
        if( viewItemInfo.isForSeperator() ) {
            viewType = ListItemViewType.TYPE_SEPERATOR ;
        }
        else  if( viewItemInfo.getDataItem().isForHomeScreenExperienceItem()) {
            viewType = ListItemViewType.TYPE_RADIOBUTTON ;
        }
        else {
            viewType = ListItemViewType.TYPE_NORMAL ;
        }

        return viewType ;
    }

    /**
     * Create the corresponding view for certain position;
     * Only seperator, normal and radio button items get a view, other types return null.
     * @param position The certain position in mViewItemList;
     * @return the corresponding view for certain position;
     */
    private View createView(int position, ViewGroup parent) {
        View outView = null ;
        final ListItemViewType viewType = getListItemType(position) ;

        parent.getContext() ;
        switch (viewType) {
        case TYPE_SEPERATOR:
            outView = mLayoutInflater.inflate(R.layout.common_common_list_item_seperator,
                    parent, false) ;
            final HtcListItemSeparator seperatorItem = (HtcListItemSeparator)
                outView.findViewById(R.id.separator) ;

            final ListItemViewHolder itemSeperatorHolder = ListItemViewHolder.getForSeperator(
                    seperatorItem)   ;
            outView.setTag(itemSeperatorHolder)  ;

            break;

        case TYPE_NORMAL:
            outView = mLayoutInflater.inflate(R.layout.common_personalize_list_item,
                    parent, false) ;

            final HtcListItem2LineText text = (HtcListItem2LineText)
                outView.findViewById(R.id.list_2line_text) ;

            final ListItemViewHolder itemHolder = ListItemViewHolder.getForNormal(text) ;
            outView.setTag(itemHolder)  ;
            break;

        case TYPE_RADIOBUTTON:
            outView = mLayoutInflater.inflate(R.layout.common_personalize_list_item_radio,
                    parent, false) ;

            final ListItemViewHolder itemRadioHolder = ListItemViewHolder.getForRadioButton(
                    (HtcListItem2LineText) outView.findViewById(R.id.list_2line_text),
                    (HtcRadioButton) outView.findViewById(R.id.radio)) ;
            outView.setTag(itemRadioHolder)  ;
            break;

        default:
            outView = null ;
            break;
        }
        return outView ;
    }

    /**
     * Bind certain view for certain position with DataItemInfo(mViewItemList[pos]);
     * @param position The certain position in mViewItemList;
     * @param view The certain view in mViewItemList;
     */
    private void bindViewWithData(int position, View view)
    {

        final ListItemViewType viewType = getListItemType(position) ;
        final ViewItemInfo viewItemInfo = mViewItemInfoList.get(position) ;
        final ListItemViewHolder holder = (ListItemViewHolder)(view.getTag()) ;
        // A view whose tag is not set by createView has no holder and is left unbound.
        if( holder == null ) {
            Logger.e(LOG_TAG, "holder is null") ;
            return ;
        }



        switch (viewType) {
        case TYPE_NORMAL:
            // If the holder does not match the type, the row keeps whatever it showed before.
            if( !holder.isValidNormal())  {
                Logger.e(LOG_TAG, "Not valid for normal") ;
                return ; // skip this one if not valid
            }
            final String strName = viewItemInfo.getName() ;
            // A null or empty name falls back to the name resource id.
            if(strName != null && !strName.isEmpty()) {
                holder.getText().setPrimaryText(strName)  ;
            }
            else {
                holder.getText().setPrimaryText(viewItemInfo.getNameResourceId()) ;
            }

            final String strDescription = viewItemInfo.getDescription() ;
            // An empty or null description hides the second line instead of showing blank text.
            if( strDescription != null && !strDescription.isEmpty() ) {
                holder.getText().setSecondaryText(strDescription)  ;
                holder.getText().setSecondaryTextVisibility(View.VISIBLE) ;
            }
            else {
                holder.getText().setSecondaryTextVisibility(View.GONE) ;
            }


            holder.getText().setEnabled(viewItemInfo.isEnabled()) ;

            break;

        case TYPE_CHECKBOX:
            if( !holder.isValidCheckBox())
            {
                Logger.e(LOG_TAG, "Not valid for checkbox") ;
                return ; // skip this one if not valid
            }
            holder.getText().setPrimaryText(viewItemInfo.getNameResourceId()) ;
            holder.getText().setSecondaryText(viewItemInfo.getDescription())  ;
            Logger.d(LOG_TAG, "setChecked : " + viewItemInfo.getActivateStatus());
            // The checkbox only reflects the activate status. It never toggles itself, so state
            // changes must come from the data.
            holder.getCheckBox().setClickable(false); // Use HtcListView's event
            holder.getCheckBox().setChecked(viewItemInfo.getActivateStatus() == DataItemInfo.PersonalizeDataItemActivateStatus.ACTIVATE ? true : false);

            break;

        case TYPE_RADIOBUTTON:
            if( !holder.isValidRadioButton())
            {
                Logger.e(LOG_TAG, "Not valid for radioButton") ;
                return ; // skip this one if not valid
            }
            holder.getText().setPrimaryText(viewItemInfo.getNameResourceId()) ;
            holder.getText().setSecondaryTextVisibility(View.GONE);
            Logger.d(LOG_TAG, "setRadioShow : " + viewItemInfo.isHomeScreenExperienceSelected());
            // The radio button only mirrors isHomeScreenExperienceSelected and does not take its
            // own clicks.
            holder.getRadioButton().setClickable(false); // Use HtcListView's event
            holder.getRadioButton().setChecked(viewItemInfo.isHomeScreenExperienceSelected());

            break;

        case TYPE_SEPERATOR:
            if( !holder.isValidSeperator()) {
                Logger.e(LOG_TAG, "Not valid for seperator") ;
                return ; // skip this one if not valid
            }
            holder.getSeperator().setText(0, viewItemInfo.getNameResourceId()) ;
            break;
        default:
            Logger.e(LOG_TAG, "It should not run here") ;
            break;
        }
    }

    /**
     * Return true if the item in nPosition need show divider. It needs show divider for non-separator item.
     * @param nPosition The absolute position in ListAdapter.
     * @return a boolean value;
     */
    public boolean isNeedDrawDivider(int nPosition) {
        // A divider is drawn only when neither this row nor the next is a separator. For rows
        // [separator, A, B, separator, C], A gets one, B does not, and C does, because position 5
        // is out of range and counts as normal.
        boolean bIsNeeded = false ;
        final int nCurrentItemType = getItemViewType(nPosition) ;
        final int nNextItemType = getItemViewType(nPosition +1) ;

        bIsNeeded = nCurrentItemType != ListItemViewType.TYPE_SEPERATOR.ordinal() &&
        nNextItemType != ListItemViewType.TYPE_SEPERATOR.ordinal() ;

        return bIsNeeded ;
    }
}
