/*
 * Wraps a DataItemInfo as one row of a personalize list: either a separator or a data row, plus an
 * enabled flag. Rows are built only through the two static factories. Nearly every getter
 * delegates to the wrapped item. Guarded accessors fall back to 0, an empty string, null or
 * NONE_INITED when the item is null, but the isFor type checks call the item directly and so need
 * a non-null item.
 */
package com.htc.home.personalize.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.home.personalize.main.DataItemInfo.PersonalizeDataItemActivateStatus;
import com.htc.home.personalize.main.DataItemInfo.PersonalizeHomeScreenExperienceSelect;

public class ViewItemInfo
{
    /**
     * Starts true; within this class only getDisplayItemByDataItem turns it off, for
     * default-launcher rows.
     */
    private boolean m_bIsEnable = true;

	/**
	 * Decides between isForSeperator and isForData, which are always opposites.
	 */
	private boolean mIsForSeperator = false;
    private DataItemInfo mDataItem;

    private ViewItemInfo(DataItemInfo dataItem)
    {
        mDataItem = dataItem;
        mIsForSeperator = false;
    }

    private ViewItemInfo(DataItemInfo dataItem, boolean isForSeperator)
    {
        mDataItem = dataItem;
        mIsForSeperator = isForSeperator;
    }

    /**
     * A separator still keeps its data item, so the delegating getters keep working on it.
     */
    public static ViewItemInfo getSeperator(DataItemInfo dataItem)
    {
    	return new ViewItemInfo(dataItem, true);
    }

    /**
     * Needs a non-null item, because isForDefaultLauncher is called on it. A default-launcher item
     * yields a disabled row, and every other item yields an enabled one.
     */
    public static ViewItemInfo getDisplayItemByDataItem(DataItemInfo dataItem)
    {
    	ViewItemInfo displayItem = new ViewItemInfo(dataItem);
    	if (dataItem.isForDefaultLauncher())
    	{
    		displayItem.setEnabled(false);
    	}
    	return displayItem;
    }

    public DataItemInfo getDataItem()
    {
        return mDataItem;
    }

    public boolean isForSeperator()
    {
        return mIsForSeperator;
    }

    public boolean isForData()
    {
        return !mIsForSeperator;
    }

    public boolean isEnabled()
    {
    	return m_bIsEnable;
    }

    /**
     * Gives 0 when there is no wrapped item, as does getIconResourceId.
     */
    public int getNameResourceId()
	{
		int nNameId = 0;

		if (mDataItem !=  null)
		{
			nNameId = mDataItem.getNameResourceId();
		}

		return nNameId;
	}

    public int getIconResourceId()
	{
		int nIconId = 0;

		if (mDataItem !=  null)
		{
			nIconId = mDataItem.getIconResourceId();
		}

		return nIconId;
	}

    public Intent getIntent()
    {
    	Intent intent = null;
    	if (mDataItem != null)
    	{
        	intent = mDataItem.getIntent();
    	}
    	return intent;
    }

    /**
     * This check and the other isFor checks up to isForFontSize have no null guard, unlike the
     * resource and text accessors.
     */
    public boolean isForAddToHome()
    {
    	return mDataItem.isForAddToHome();
    }

    public boolean isForPanelEdit()
    {
    	return mDataItem.isForPanelEdit();
    }

    public boolean isForWallpaper()
    {
    	return mDataItem.isForWallpaper();
    }

    public boolean isForHomeScreenExperienceItem()
    {
    	return mDataItem.isForHomeScreenExperienceItem();
    }

    public boolean isForLockScreenWallpaper()
    {
    	return mDataItem.isForLockScreenWallpaper();
    }

    public boolean isForTheme()
    {
    	return mDataItem.isForTheme();
    }

    public boolean isForDefaultLauncher()
    {
    	return mDataItem.isForDefaultLauncher();
    }

    public boolean isForFontSize()
    {
    	return mDataItem.isForFontSize();
    }

    /**
     * False when there is no wrapped item.
     */
    public boolean isFragmentInExternalPackage()
    {
    	boolean bIsInExternalPackage = false;

		if (mDataItem != null)
		{
			bIsInExternalPackage = mDataItem.isFragmentInExternalPackage();
		}

		return bIsInExternalPackage;
    }

    /**
     * An empty string, not null, when there is no item; getFragmentPackageName does the same.
     */
    public String getFragmentName()
    {
        String strName = "";
        if (mDataItem != null) {
            strName = mDataItem.getFragmentName();
        }
        return strName;
    }

    public String getFragmentPackageName()
    {
        String strName = "";
        if (mDataItem != null) {
            strName = mDataItem.getFragmentPackageName();
        }
        return strName;
    }

    /**
     * Null when there is no item.
     */
    public Bundle getFragmentArguments()
    {
        Bundle varBundle = null;
        if (mDataItem != null)
        {
            varBundle = mDataItem.getFragmentArguments();
        }
        return varBundle;
    }

    /**
     * Refreshes the item's description text from the context; getDescription then returns the
     * refreshed value.
     */
    public void updateDescription(Context context)
    {
    	if (mDataItem != null)
		{
    		mDataItem.updateDescription(context);
		}
    }

    public String getDescription()
    {
    	String strDescription = "";
    	if (mDataItem != null)
		{
    		strDescription = mDataItem.getDescription();
		}
    	return strDescription;
    }

    public String getName()
    {
    	String strName = "";
    	if (mDataItem != null)
		{
    		strName = mDataItem.getName();
		}
    	return strName;
    }

    /**
     * Only this wrapper's flag changes; the wrapped item is not touched.
     */
    public void setEnabled(boolean bIsEnabled)
    {
    	m_bIsEnable = bIsEnabled;
    }

    /**
     * NONE_INITED when there is no item, so callers can tell "not loaded" from a real status.
     */
    public PersonalizeDataItemActivateStatus getActivateStatus()
    {
        PersonalizeDataItemActivateStatus itemStatus = PersonalizeDataItemActivateStatus.NONE_INITED;

		if (mDataItem != null)
		{
			itemStatus = mDataItem.getItemActivateStatus();
		}

		return itemStatus;

    }

    /**
     * Does nothing when there is no item; otherwise the context is passed on so the item can store
     * the status.
     */
    public void setActivateStatus(Context context, PersonalizeDataItemActivateStatus itemStatus)
    {
    	if (mDataItem != null)
		{
			mDataItem.setItemActivateStatus(context, itemStatus);
		}
    }

    /**
     * True only for SELECTED. A missing item counts as NONE_INITED, so it gives false.
     */
    public boolean isHomeScreenExperienceSelected()
    {
    	PersonalizeHomeScreenExperienceSelect itemSelect = PersonalizeHomeScreenExperienceSelect.NONE_INITED;
    	if (mDataItem != null)
    	{
    		itemSelect = mDataItem.getHomeScreenExperienceSelected();
    	}

    	return (itemSelect == PersonalizeHomeScreenExperienceSelect.SELECTED);
    }

    /**
     * Does nothing when there is no item.
     */
    public void setHomeScreenExperienceSelect(Context context, PersonalizeHomeScreenExperienceSelect itemSelect)
    {
		if (mDataItem != null)
		{
			mDataItem.setItemHomeScreenExperienceSelected(context, itemSelect);
		}

    }

    /**
     * Has the item clear its experience selection; it does nothing when there is no item.
     */
    public void cleanHomeScreenExperienceSelect()
    {
    	if (mDataItem != null)
		{
			mDataItem.cleanHomeScreenExperienceSelect();
		}
    }

}
